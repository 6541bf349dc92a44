/*
 * Shows the driver's job-seeking posts in a pull-to-refresh list inside JobRecruitManagerActivity,
 * loading pages of ten. Tapping a row opens its detail, and each row has delete and re-publish
 * buttons. List loads go through HttpThreadTask, whose callbacks post what 1 or 0 to the handler.
 * Delete and re-publish go through HttpClientTask, with codes 8003 and 8004 routed to that same
 * handler. page, list and adapter are shared by the refresh callbacks and parseData, and deleting
 * holds each delete's row until its reply arrives.
 */
package com.torvovio.platform.ui.mine.driver.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.BeanAdapter;
import com.torvovio.platform.bean.JobManagerBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseFragment;
import com.torvovio.platform.ui.home.talent.fragment.JobDetailActivity;
import com.torvovio.platform.ui.mine.driver.JobRecruitManagerActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：求职管理
 */
@SuppressLint("SimpleDateFormat")
public class DriverJobFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener {

	private ListView listview;
	private TextView title, title_right;
	private LinearLayout layleft, layright;
	private PullToRefreshListView pullview;
	private BeanAdapter adapter;
	private List<JobManagerBean> list;
    private String user_id;
	/**
	 * Produces the pull view's last-updated label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Page index sent on the next pull-up. Pull-down resets it to 0, and only parseData advances
	 * it, after a full page.
	 */
	private int page = 0;
	/** Rows whose delete request is in flight, keyed by the id passed to setExtraParam. */
	private HashMap<Integer, JobManagerBean> deleting = new HashMap<Integer, JobManagerBean>();
	/**
	 * Supplies keys for deleting, giving each delete in flight a distinct key even when two target
	 * the same position.
	 */
	private int deleteSeq = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_driver_jobrecruit, container,
				false);
	}

	/**
	 * Views are looked up here because getView() returns the layout inflated in onCreateView.
	 * initView must run before initData and setListener.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		layleft = (LinearLayout) getView().findViewById(R.id.titlelay_left);
		layright = (LinearLayout) getView().findViewById(R.id.titlelay_right);
		title = (TextView) getView().findViewById(R.id.title);
		title_right = (TextView) getView().findViewById(R.id.title_right);
		pullview = (PullToRefreshListView) getView().findViewById(
				R.id.refushlistView);
	}

	@SuppressWarnings({ "unchecked" })
	private void initData() {
		title.setText("求职管理");
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
		list = new ArrayList<JobManagerBean>();
		adapter = new BeanAdapter(getActivity(), list,
				R.layout.item_driver_job_list);
		// Row buttons report to onClick, which tells delete from re-publish by view id and reads
		// the row position from tag R.id.TAG_FIRST.
		adapter.setOnClickListener(this);
		listview.setAdapter(adapter);
		setLastUpdateTime();
		pullview.doPullRefreshing(true, 500);
        // Requires the host to be JobRecruitManagerActivity, because any other host throws
        // ClassCastException at this cast.
        user_id=((JobRecruitManagerActivity)getActivity()).user_id;
	}

	private void setListener() {
		layleft.setOnClickListener(this);
		layright.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driver_jobrecruit_list_release:
			jobRelease((Integer) v.getTag(R.id.TAG_FIRST));
			break;
		case R.id.driver_jobrecruit_list_delete:
			jobDelete((Integer) v.getTag(R.id.TAG_FIRST));
			break;
		case R.id.titlelay_left:
			getActivity().finish();
			break;
		}
	}

	/**
	 * 删除求职信息
	 */
	private void jobDelete(int pos) {
		// Only a successful reply removes the row. A failed reply shows nothing and leaves the
		// list as it was.
		HttpClientTask task = new HttpClientTask(getActivity(), handler);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("findjob_id", list.get(pos).getFindjob_id());
		// A request id is sent along with the request so the 8003 handler case can find the row
		// it deletes.
		int key = deleteSeq++;
		deleting.put(key, list.get(pos));
		task.setExtraParam(key);
		task.getJSONData(constants.DRIVER_JOB_LIST_DELETE, map, 8003);

	}

	/**
	 * 重新发布
	 */
	private void jobRelease(int pos) {
		// Sends the post id with its creation date reformatted as yyyy-MM-dd. No key is stored,
		// because success reloads the whole list instead of editing one row.
		HttpClientTask task = new HttpClientTask(getActivity(), handler);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("findjob_id", list.get(pos).getFindjob_id());
		map.put("createdate",DateUtils.getStringByFormat( list.get(pos).getRealCreatedate(),"yyyy-MM-dd"));

		task.getJSONData(constants.DRIVER_JOB_LIST_RELEASE, map, 8004);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), JobDetailActivity.class);
		intent.putExtra("findjob_id", list.get(position).getFindjob_id());
		startActivity(intent);
	}

	/**
	 * Empties the rows and resets page before the request, so the list is blank until parseData
	 * appends page 0.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", user_id);
		new HttpThreadTask(constants.DRIVER_JOB_LIST, map, this).start();
	}

	/**
	 * Sends the page that parseData last advanced to. For example, after two full pages of 10 rows
	 * it requests page 2.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", user_id);
		new HttpThreadTask(constants.DRIVER_JOB_LIST, map, this).start();
	}

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			// Only status "1" posts the data; any other status only resets the indicators.
			if ("1".equals(json.getString("status"))) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			} else {
				onFailure(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparsable JSON shows this message, while a non-1 status shows none.
			onFailure("服务器数据异常");
		}
	}

	@Override
	public void onFailure(String responseData) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);// 解析联网获取的数据
				break;
			case 8003:
				// Removed from deleting whatever the outcome, so failed deletes leave no entries.
				// arg2 carries the key that jobDelete set.
				JobManagerBean deleted = deleting.remove(msg.arg2);
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					list.remove(deleted);
					adapter.notifyDataSetChanged();
					showToast("删除成功");
				} 
				break;
			case 8004:
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					showToast("重新发布成功");	
					// After a successful re-publish, reloads the list from page 0. A failed
					// re-publish is silent.
					pullview.doPullRefreshing(true, 500);
				} 
				break;
			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				refushView(true);
				break;
			}
		};
	};

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void parseData(Object obj) {
		if (obj != null) {
			List<JobManagerBean> newlist = new Gson().fromJson(obj.toString(),
					new TypeToken<List<JobManagerBean>>() {
					}.getType());
			// Gson returns null for an empty or null JSON string, and that is treated as an empty
			// page, which turns loading more off.
			if (newlist == null) {
				newlist = new ArrayList<JobManagerBean>();
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			if (newlist.size() != 10) {// 若一页数据未满，则不可再上拉加载更多
				refushView(false);
				return;
			}
			page++;// 否则，则成功加载一页，页面增加
		}
		refushView(true);
	}

	/**
	 * 恢复界面，并设置可否加载更多
	 * 
	 * @param hasMoreData
	 *            是否还可以加载更多
	 */
	private void refushView(boolean hasMoreData) {
		// Ends both indicators, because the caller does not know whether a pull-down or a pull-up
		// started the request.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	/**
	 * 日期格式化
	 */
	private String formatDateTime(long time) {
		// 0 yields an empty label. The only caller passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

}
