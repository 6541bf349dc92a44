/*
 * Shows the signed-in user's recruitment posts in a paged pull-to-refresh list and lets each row
 * be republished, opened or deleted. A pull-down clears the list and requests page 0, while
 * loading more requests the current page; both replies arrive in onSuccess or onFailure, which
 * post a message to handler. The handler then runs parseData or the failure path, and both update
 * the shared list and adapter and end the refresh through refushView. Republish and delete use
 * HttpUtil.post and reload from the first page when the server reports success.
 */
package com.torvovio.platform.ui.mine.owner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.OwnerCommonAdapter;
import com.torvovio.platform.bean.RecruitBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘管理
 *
 *
 */
@SuppressLint("SimpleDateFormat")
public class OwnerRecruitActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener, OwnerCommonAdapter.RefushListener {
	/**
	 * Built with this activity as its RefushListener, so per-row actions come back to onReplay,
	 * onDetail and onDelete.
	 */
	private OwnerCommonAdapter<RecruitBean> adapter;
	private PullToRefreshListView pullview;
	/**
	 * Backing list shared with the adapter; each change to it is followed by notifyDataSetChanged
	 * so the ListView matches it.
	 */
	private List<RecruitBean> list;
	private ListView listview;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Index of the next page to request; a pull-down resets it to 0 and parseData advances it only
	 * after a full page arrives.
	 */
	private int page = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_owner_rental);
		// initView must run first because initData and setListener both dereference pullview.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
		((TextView) findViewById(R.id.title)).setText("招聘管理");
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		pullview.setPullRefreshEnabled(true);
		listview = pullview.getRefreshableView();
		list = new ArrayList<RecruitBean>();
		adapter = new OwnerCommonAdapter<RecruitBean>(this, list, 2,this);
		listview.setAdapter(adapter);
		setLastUpdateTime();
		pullview.doPullRefreshing(true, 500);
	}

	private void setListener() {
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		pullview.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing first keeps a reload from mixing old rows with page 0, and the immediate notify
		// stops the list from showing rows that are already gone.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		new HttpThreadTask(constants.RECRUIT_MINE_LIST, map, this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		// page is sent unchanged here, so a failed or short load leaves it as is and the next
		// load-more asks for the same page again.
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		new HttpThreadTask(constants.RECRUIT_MINE_LIST, map, this).start();
	}

	
	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			// Only status "1" counts as success: its data string is sent to handler as message 1,
			// while any other status or a JSON error becomes message 0 through onFailure.
			if("1".equals(json.getString("status"))){
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			}else{
				onFailure("服务器数据异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
	}
	

	@Override
	public void onFailure(String responseData) {
		// Message 0 carries the text to show; handler displays it and ends the refresh with more
		// data still allowed.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}


	@Override
	public void onReplay(Object obj) {
		RequestParams params = new RequestParams();
		RecruitBean bean = (RecruitBean) obj;
		params.put("recruitment_id", bean.getRecruitmentId());
		// createdate is reformatted to yyyy-MM-dd before it is sent along with the post id.
		params.put("createdate", DateUtils.getStringByFormat(bean.getCreatedate(),"yyyy-MM-dd"));
		HttpUtil.post(constants.RECRUIT_REPLAY, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						try {
							if ("1".equals(response.getString("status"))) {
								// A successful republish reloads from page 0; passing null works
								// because onPullDownToRefresh never reads its argument.
								onPullDownToRefresh(null);
								showToast("重新发布成功");
							} else {
								// Shows the server's msg text; if msg is absent, getString throws
								// and the catch shows the generic failure toast instead.
								showToast(response.getString("msg"));
							}
						} catch (Exception e) {
							showToast("重新发布失败");
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						showToast("重新发布失败");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	@Override
	public void onDetail(Object obj) {
		// Only a RecruitBean opens the resume screen, passed whole under the "recruitbean" extra;
		// anything else only shows a toast.
		if(obj instanceof RecruitBean){
			RecruitBean bean = (RecruitBean) obj;
			Intent intent = new Intent(this, OwnerResumeActivity.class);
			intent.putExtra("recruitbean", bean);
			startActivity(intent);
		}else
			showToast("数据异常");
	}

	@Override
	public void onDelete(Object obj) {
		RecruitBean bean = (RecruitBean) obj;
		RequestParams params = new RequestParams();
		params.put("recruitment_id", bean.getRecruitmentId());
		HttpUtil.post(constants.RECRUIT_DELETE, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						try {
							if ("1".equals(response.getString("status"))) {
								onPullDownToRefresh(null);
								showToast("删除成功");
							} else {
								showToast("删除失败");
							}
						} catch (Exception e) {
							showToast("删除失败");
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						showToast("删除失败");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/**
	 * Created along with the activity, so messages run on that thread's looper, where list and
	 * view changes are made.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			default:
				if(null != msg.obj)
					showToast(msg.obj.toString());
				// The failure path keeps hasMoreData true so the user can try loading again.
				refushView(true);
				break;
			}
		};
	};

	private void parseData(Object obj) {
		if (obj != null) {
			@SuppressWarnings("serial")
			List<RecruitBean> newlist = new Gson().fromJson(obj.toString(),new TypeToken<List<RecruitBean>>() {}.getType());
			// Gson yields null for a "null" or empty data string; treating that as an empty page
			// ends further loading.
			if (newlist == null) {
				newlist = new ArrayList<RecruitBean>();
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			// Ten rows is treated as a full page: ten rows on page 0 moves page to 1 and keeps
			// loading on, while seven or zero rows leaves page unchanged and turns loading off.
			if (newlist.size() != 10) {
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}
	private void refushView(boolean hasMoreData) {
		// Both completion calls are made because either a pull-down or a load-more may be the one
		// in progress.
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
		// A zero time yields an empty label instead of a formatted one.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}


}
