/*
 * Shows the driver's job applications in a pull-to-refresh list, loaded from DRIVER_APPLY_LIST in
 * pages of 10 rows, and lets a row be opened in RecruitDetailActivity or deleted. List requests
 * run on HttpThreadTask, whose onSuccess and onFailure callbacks post what=1 or what=0 messages to
 * handler, so parsing and adapter updates run on the handler's thread. Deletes go through
 * HttpClientTask, and the same handler receives their result as what=8003. The list field is
 * shared by the adapter, the click handlers and the handler. The host activity must be a
 * JobRecruitManagerActivity, because user_id is read from it.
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
import com.torvovio.platform.bean.RecruitManagerBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseFragment;
import com.torvovio.platform.ui.home.talent.fragment.RecruitDetailActivity;
import com.torvovio.platform.ui.mine.driver.JobRecruitManagerActivity;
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
 * 描述 : 机手应聘管理Fragment
 */
@SuppressLint("SimpleDateFormat")
public class DriverRecruitFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener {

	/** 列表视图 */
	private PullToRefreshListView pullview;
	private ListView listview;
	private BeanAdapter adapter;
	/**
	 * Rows backing the adapter; the same instance is given to BeanAdapter, so changes here show
	 * only after notifyDataSetChanged.
	 */
	private List<RecruitManagerBean> list;
	
	/**
	 * Formats the last-updated label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	//标题及返回栏
	private LinearLayout layleft,layright;//标题左,右
	private TextView title,title_right;
	
	/**
	 * Next page to request; pull-down resets it to 0, and parseData increments it only after a
	 * full page of 10 rows.
	 */
	private int page = 0; // 分页参数
	/** Rows whose delete request is in flight, keyed by the id passed to setExtraParam. */
	private HashMap<Integer, RecruitManagerBean> deleting = new HashMap<Integer, RecruitManagerBean>();
	/**
	 * Source of delete request ids; it grows by one per delete, so deletes running at the same
	 * time get distinct keys in deleting.
	 */
	private int deleteSeq = 0;
	private String user_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_driver_jobrecruit, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must run first because initData and setListener use the views it looks up.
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
		pullview = (PullToRefreshListView) getView().findViewById(R.id.refushlistView);
	}
	
	private void initData() {
		title.setText("应聘管理");
		
	    // Scroll loading means that reaching the bottom of the list calls onPullUpToRefresh
	    // instead of a pull-up gesture doing so.
	    pullview.setPullLoadEnabled(false);
        pullview.setScrollLoadEnabled(true);
        listview = pullview.getRefreshableView();
        
		list = new ArrayList<RecruitManagerBean>();
        adapter = new BeanAdapter<RecruitManagerBean>(getActivity(), list, R.layout.item_driver_recruit_list);
        adapter.setOnClickListener(this);
        listview.setAdapter(adapter);
        setLastUpdateTime();
        // 开始自动下拉刷新
        pullview.doPullRefreshing(true, 500L);
        // The cast fails unless the fragment sits in a JobRecruitManagerActivity.
        user_id = ((JobRecruitManagerActivity)getActivity()).user_id;
	}
	//设置监听
    private void setListener() {
    	layleft.setOnClickListener(this);
    	layright.setOnClickListener(this);
        listview.setOnItemClickListener(this); // 条目点击
        pullview.setOnRefreshListener(this); // 刷新监听
    }
	/** 监听回调 */
	@Override
	public void onClick(View view) {
		// The release and delete buttons in each row carry that row's position in the TAG_FIRST
		// tag.
		switch (view.getId()) {
		case R.id.driver_jobrecruit_list_release:
			recruitRelease((Integer)view.getTag(R.id.TAG_FIRST));
			break;
		case R.id.driver_jobrecruit_list_delete:
			recruitDelete((Integer)view.getTag(R.id.TAG_FIRST));
			break;
		case R.id.titlelay_left:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 描述 : 删除
	 */
	private void recruitDelete(int pos) {
		// Sends the delete for the row at pos and records the row object rather than its index, so
		// the later result removes that row even if the list has shifted in the meantime.
		HttpClientTask task = new HttpClientTask(getActivity(), handler);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("recruitment_id", list.get(pos).getRecruitmentId());
		// A request id travels with the request so the 8003 result can be matched to the row it
		// deletes.
		int key = deleteSeq++;
		deleting.put(key, list.get(pos));
		task.setExtraParam(key);
		// The result reaches handler with what=8003.
		task.getJSONData(constants.DRIVER_APPLY_LIST_DELETE, map, 8003);
	}
	
	/**
	 * 描述 : 重发
	 */
	private void recruitRelease(int pos) {
	}

	/** 条目点击事件 跳转到详请界面 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Passes the tapped row's recruitment id to the detail screen.
		Intent intent = new Intent(getActivity(),RecruitDetailActivity.class);
		intent.putExtra("recruitment_id", list.get(position).getRecruitmentId());
		startActivity(intent);
	}

	/** 下拉刷新 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing before the request makes the first page replace the list instead of appending
		// to it.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", new StringBuilder(String.valueOf(page)).toString());
		map.put("user_id", user_id);
		new HttpThreadTask(constants.DRIVER_APPLY_LIST, map, this).start();
	}

	/** 上拉刷新 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Requests the current page value, which parseData has already advanced past the last full
		// page.
		map.put("page", new StringBuilder(String.valueOf(page)).toString());
		map.put("user_id", user_id);
		new HttpThreadTask(constants.DRIVER_APPLY_LIST, map, this).start();
	}

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			// Only status "1" counts as success, and its data string is forwarded; any other
			// status becomes a failure with a null message, which shows no toast.
			if("1".equals(json.getString("status"))){
				Message msg = new Message();
		        msg.what = 1;
		        msg.obj = json.getString("data");
		        handler.sendMessage(msg);
			} else {
				onFailure(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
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
	/** 异步消息处理机制 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://正常
				parseData(msg.obj);
				break;
				case 8003://删除
					// The row is looked up by msg.arg2 as the request id and removed from deleting
					// even when the delete failed, so the map keeps no finished entries; on
					// failure the list stays unchanged and no toast is shown.
					RecruitManagerBean deleted = deleting.remove(msg.arg2);
					if(msg.arg1 == HttpClientTask.SUCCESS){
						list.remove(deleted);
						adapter.notifyDataSetChanged();
						showToast("删除成功");
					}
					break;
				case 8004://重新发布
					if(msg.arg1 == HttpClientTask.SUCCESS){
						showToast("重新发布成功");
							}
					break;
		// Covers what=0 failures: it shows the message if there is one and ends the refresh while
		// still allowing more loading.
		default:
			if(msg.obj != null){
				showToast(msg.obj.toString());
			}
			refushView(true);
		}
		}
	};

	/** 解析json数据 */
	private void parseData(Object obj) {
		// A null payload skips parsing and ends the refresh with more data allowed.
		if (obj != null) {
			List<RecruitManagerBean> newlist = new Gson().fromJson(obj.toString(),new TypeToken<List<RecruitManagerBean>>() {}.getType());
			if (newlist == null) {
				newlist = new ArrayList<RecruitManagerBean>();
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			// Any count other than 10 is treated as the last page; for example, 7 rows stop scroll
			// loading with page unchanged, while 10 rows advance page from 0 to 1 for the next
			// pull-up.
			if(newlist.size() != 10){
				refushView(false);
				return;
			}
			page += 1;
		}
		refushView(true);
	}
	private void refushView(boolean hasMoreData){
		// Both indicators are ended because this runs after either kind of refresh; passing false
		// stops further scroll loading.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}
	private void setLastUpdateTime() {
    	String text = formatDateTime(System.currentTimeMillis());
    	pullview.setLastUpdatedLabel(text);
    }
	private String formatDateTime(long time) {
        // A time of 0 gives an empty label.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
}
