/*
 * Shows the current user's received job applications as a paged list, fetched from the server in
 * pages of ten. A pull-down gesture clears the list and asks for page 0. Scrolling to the end asks
 * for the page held in the page field. Server callbacks post a Message to the handler, so parsing
 * and list updates run on the thread that created the activity. The list, the adapter and the page
 * counter are shared between the refresh callbacks and parseData.
 */
package com.torvovio.platform.ui.mine.owner;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.OwnerCommonAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.mine.driver.ResumeDetailActivity;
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

@SuppressLint("SimpleDateFormat")
/**
 * 车主雇主端（我的）应聘简历.
 */
public class OwnerApplyforActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener, OwnerCommonAdapter.RefushListener {

	private PullToRefreshListView pullview;
	private ListView listview;
	private OwnerCommonAdapter<ApplyForBean> adapter;
	private List<ApplyForBean> list;
	/**
	 * Used for the "last updated" label; for example, 5 March at 14:07 renders as "03-05 14:07".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Index of the next page to request; it only grows in parseData, after a full page of ten
	 * arrives.
	 */
	private int page = 0;// 当前页数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_owner_rental);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
		((TextView) findViewById(R.id.title)).setText("应聘简历");
		// Pull-up is off and scroll loading is on, so more rows are fetched by scrolling to the
		// bottom rather than by a pull gesture.
		pullview.setPullLoadEnabled(false);// 设置上拉功能是否允许
		pullview.setScrollLoadEnabled(true);// 设置滑到底部自动载入更多数据
		pullview.setPullRefreshEnabled(true);// 设置下拉功能是否允许
		listview = pullview.getRefreshableView();
		list = new ArrayList<ApplyForBean>();
		// The adapter shares this list instance, so every change to the list must be followed by
		// notifyDataSetChanged. Passing this makes the activity receive the adapter's onDetail,
		// onReplay and onDelete callbacks.
		adapter = new OwnerCommonAdapter<ApplyForBean>(this, list, 4, this);
		listview.setAdapter(adapter);
		setLastUpdateTime();
		// Starts the first load as if the user had pulled down, after a 500 ms delay.
		pullview.doPullRefreshing(true, 500);
	}

	private void setListener() {
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		pullview.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:// 返回
			finish();
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
		// Clearing first removes stale rows at once; resetting page makes the response be treated
		// as page 0.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		new HttpThreadTask(constants.MINE_APPLY_LIST, map, this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉加载
		// Sends the current page unchanged; if a request fails, page does not advance, so the next
		// scroll asks for the same page again.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		new HttpThreadTask(constants.MINE_APPLY_LIST, map, this).start();
	}

	@Override
	public void onReplay(Object resume_id) {

	}

	@Override
	public void onDetail(Object resume_id) {
		// Opens the detail screen with the id as a string extra under the key "resume_id".
		startActivity(ResumeDetailActivity.class, new String[] { "resume_id" },
				new String[] { resume_id.toString() });
	}

	@Override
	public void onDelete(Object resume_id) {

	}

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			// Only a status of "1" counts as success, and its "data" string is handed on for
			// parsing. Any other status, or JSON without these keys, ends in onFailure with a
			// generic message.
			if ("1".equals(json.getString("status"))) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			} else {
				onFailure("服务器数据异常");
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What value 1 carries data to parse. Any other value is a failure: it shows the text
			// and keeps loading more enabled so the user can retry.
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				refushView(true);
				break;
			}
		}
	};

	// 解析收到的数据
	private void parseData(Object obj) {
		// A null payload appends nothing, leaves page unchanged and keeps loading more enabled.
		if (obj != null) {
			List<ApplyForBean> newlist = new Gson().fromJson(obj.toString(),
					new TypeToken<List<ApplyForBean>>() {
					}.getType());
			// Gson can return null, for example for a literal JSON null, so an empty list is used
			// instead.
			if (newlist == null) {
				newlist = new ArrayList<ApplyForBean>();
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			// A full page of 10 rows advances page and keeps loading enabled. A page of 7 rows, or
			// of 0, stops further loading.
			if (newlist.size() != 10) {// 不等于10条数据，说明下页没有数据了，不再加载更多
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}

	// 结束刷新状态，并设置是否还有更多数据
	private void refushView(boolean canloadmore) {
		// Both completion calls are made because either a pull-down or a scroll load may be in
		// progress.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(canloadmore);
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of zero gives an empty label, but the only caller passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Gson fills this bean by matching its field names to the JSON keys, including the upper-case
	 * BRAND, so renaming a field would leave that value null.
	 */
	public class ApplyForBean {

		private String resumerec_id;
		private String resume_id;
		private String title;
		private String username;
		private String tonnage;
		private String BRAND;
		private String createdate;
		private String createuserid;
		private String type;

		public String getCreateuserid() {
			return createuserid;
		}

		public void setCreateuserid(String createuserid) {
			this.createuserid = createuserid;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTonnage() {
			return tonnage;
		}

		public void setTonnage(String tonnage) {
			this.tonnage = tonnage;
		}

		public String getBRAND() {
			return BRAND;
		}

		public void setBRAND(String bRAND) {
			BRAND = bRAND;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getResumerec_id() {
			return resumerec_id;
		}

		public void setResumerec_id(String resumerec_id) {
			this.resumerec_id = resumerec_id;
		}

		public String getResume_id() {
			return resume_id;
		}

		public void setResume_id(String resume_id) {
			this.resume_id = resume_id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getCreatedate() {
			return createdate;
		}

		public void setCreatedate(String createdate) {
			this.createdate = createdate;
		}

	}
}
