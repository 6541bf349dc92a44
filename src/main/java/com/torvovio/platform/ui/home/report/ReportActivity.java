/*
 * Shows the logged-in user's work reports as a paged list with pull-down refresh and
 * load-on-scroll. Each refresh or load posts page and user_id through HttpThreadTask. The
 * ResponseListener callbacks turn the reply into Handler messages, so parsing and view updates run
 * on the thread that created the handler. parseData appends each page and moves the page counter
 * on only when a full page of 10 arrives. Tapping an item opens its detail, the add button opens
 * ReportAddActivity, and a successful add triggers a fresh reload.
 */
package com.torvovio.platform.ui.home.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.ReportAdapter;
import com.torvovio.platform.bean.ReportBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.AndroidUtil;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener,
	AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener {

	private ReportActivity _this = this;
	
	private String user_id;
	/**
	 * Every child view that has an assigned id, filled in initView and used in place of repeated
	 * findViewById calls.
	 */
	private Map<Integer, View> idViewsMap;
	private ListView listview;
	private PullToRefreshListView pullview;
	private ReportAdapter adapter;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Index of the next page to request; reset to 0 on pull-down and increased by parseData after
	 * each full page.
	 */
	private int page = 0;
	/**
	 * Backs the adapter directly, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ReportBean> reportList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_list);
		// initView must run first because initData and setListener read listview and idViewsMap;
		// the final call requests an initial pull-down refresh so the list loads on opening.
		initView();
		setListener();
		initData();
		setLastUpdateTime();
		pullview.doPullRefreshing(true, 500);
	}
	
	private void initView() {
		idViewsMap =  new HashMap<Integer, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			// NO_ID is -1, so this keeps only views with an id; every Button among them gets this
			// activity as its click listener, which is how the add button reaches onClick.
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
				if (view instanceof Button) {
					view.setOnClickListener(this);
				}
			}
		}
		pullview=(PullToRefreshListView)idViewsMap.get(R.id.report_list_refushlistView);
		// The pull-up gesture is off; further pages load instead when the list scrolls to its end.
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview=pullview.getRefreshableView();
		listview.setDividerHeight(AndroidUtil.dip2px(_this, 5));
		// The divider keeps its 5dp height but is made fully transparent, which leaves a gap
		// between items.
		listview.getDivider().setAlpha(0);
	}
	
	private void initData() {
		setViewContent(idViewsMap.get(R.id.title), "工作报告");
		user_id=getLoginUserId();
		
		reportList=new ArrayList<ReportBean>();
		adapter=new ReportAdapter(this, reportList);
		listview.setAdapter(adapter);
	}
	
	private void setListener() {
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.report_list_add:
			Intent intent1=new Intent(this,ReportAddActivity.class);
			intent1.putExtra("user_id", user_id);
			// 6001 is matched in onActivityResult to reload the list after an add.
			startActivityForResult(intent1, 6001);
			break;
		case R.id.titlelay_left:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this,ReportDetailActivity.class);
		intent.putExtra("report_id",reportList.get(position).getReport_id());
		startActivity(intent);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the list and resetting page first means a pull-down always rebuilds the list
		// from page 0.
		reportList.clear();
		adapter.notifyDataSetChanged();
		page=0;
		// 下拉
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("page", page+"");
		map.put("user_id", user_id);
		new HttpThreadTask(constants.REPORT_LIST,map, this).start();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉
		HashMap<String, String> map=new HashMap<String, String>();
		// Requests the current page value, which parseData has already moved past the last full
		// page.
		map.put("page", page+"");
		map.put("user_id", user_id);
		new HttpThreadTask(constants.REPORT_LIST,map, this).start();
	}

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json=new JSONObject(responseData);
			// The result goes to the handler rather than touching views here; a status other than
			// "1" is treated as a failure carrying the server's msg.
			if ("1".equals(json.getString("status"))) {
				Message msg=new Message();
				msg.what=1;
				msg.obj=json.getString("data");
				handler.sendMessage(msg);
			} else {
				onFailure(json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON is reported through the same failure path with a fixed message.
			onFailure("服务器数据异常");
		}
	}

	@Override
	public void onFailure(String responseData) {
		Message msg=new Message();
		msg.what=0;
		msg.obj=responseData;
		handler.sendMessage(msg);
	}
	
	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity
	 * and its messages are handled there. what 1 carries the data string; any other value carries
	 * a message to show.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 有数据
				parseData(msg.obj);
				break;

			default:
				if (msg.obj!=null) {
					showToast(msg.obj.toString());
				}
				// After a failure hasMore stays true, so the user can scroll or pull again.
				refushView(true);
				break;
			}
		};
	};
	
	/**
	 * 加载数据
	 * @param obj
	 */
	private void parseData(Object obj) {
		// A missing data string keeps loading enabled and does not move page.
		if (obj != null) {// 有数据
			List<ReportBean> newlist = new Gson().fromJson(obj.toString(),
					new TypeToken<List<ReportBean>>() {
					}.getType());
			if (newlist == null) {
				newlist = new ArrayList<ReportBean>();
			}
			reportList.addAll(newlist);
			adapter.notifyDataSetChanged();
			// 10 is taken as the page size. A reply of 10 items moves page from 0 to 1 and leaves
			// loading on, while a reply of 4 items turns further loading off and leaves page
			// unchanged.
			if (newlist.size() != 10) {// 没有更多数据
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}

	private void refushView(boolean hasMore) {
		// Both completion calls are made because this one method ends either kind of refresh.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMore);
		setLastUpdateTime();
	}

	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	/**
	 * 将系统时间戳转化成固定格式
	 * @param time
	 * @return
	 */
	private String formatDateTime(long time) {
		// Zero gives an empty label; any other time is shown as month-day hour:minute.
		if (0 == time) {
			return "";
		}
		return  mDateFormat.format(new Date(time));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the add screen, which it sets after a successful submit, triggers
		// the reload.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 6001:
				setLastUpdateTime();
				pullview.doPullRefreshing(true, 500);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
