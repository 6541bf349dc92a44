/*
 * Shows the signed-in user's name, avatar and posts as a paged list that loads more on scroll.
 * Both pull directions send the same request to CIRCLE_PERONAL_DETAIL and differ only in the page
 * sent and whether the list is cleared first. Responses pass through the handler into parseData,
 * which appends a page, advances the page counter and tells the pull view whether more pages
 * exist. Opening a post uses request code 1001, and the edited post that comes back replaces the
 * entry at the same position.
 */
package com.torvovio.platform.ui.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.CircleMyPersonalAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.vo.CirclePersonVo;
import com.torvovio.platform.vo.CircleVo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MyInfoActivity extends BaseActivity implements View.OnClickListener,
		ResponseListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private ListView listview;
	private ImageView header;
	private TextView personname;
	private PullToRefreshListView pullview;

	/**
	 * Index of the next page to request. It is reset to 0 on pull-down and incremented only after
	 * a full page of 10 arrives.
	 */
	private int page = 0;
	private CircleMyPersonalAdapter adapter;
	private List<CircleVo> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_mypersonal);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		header = (ImageView) findViewById(R.id.circel_header);
		personname = (TextView) findViewById(R.id.personal_name);
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
		((TextView) findViewById(R.id.title)).setText("个人主页");
		personname.setText(getPersonalInfo().getUsername());
		ImageOpera.getInstance(this).loadImage(getPersonalInfo().getImghead(),
				header);
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		pullview.setPullRefreshEnabled(false);
		listview = pullview.getRefreshableView();
		listview.setDividerHeight(0);
		list = new ArrayList<CircleVo>();
		adapter = new CircleMyPersonalAdapter(this, list);
		listview.setAdapter(adapter);
		setLastUpdateTime();
	}

	private void setListener() {
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		header.setOnClickListener(this);
		pullview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		// Starts the first load once per creation. onResume adds no reload of its own.
		pullview.doPullRefreshing(true, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			MyInfoActivity.this.finish();
			break;
		case R.id.circel_header:
			if (!Utils.isEmpty(getPersonalInfo().getImghead())) {
				showImageDetail(getPersonalInfo().getImghead());
			} else {
				showImageDetail(String.valueOf(R.drawable.icon_default_head));
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PostDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putSerializable("circlebean", list.get(position));
		intent.putExtra("data", bundle);
		MyInfoActivity.this.startActivityForResult(intent, 1001);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is cleared before the request, so a failed refresh leaves the screen empty
		// rather than showing stale posts.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", 	"0");
		map.put("user_id", 	getPersonalInfo().getUserId());
		// The same user id is sent under both "user_id" and "userid".
		map.put("userid", 	getPersonalInfo().getUserId());
		HttpThreadTask task = new HttpThreadTask(
				constants.CIRCLE_PERONAL_DETAIL, map, this);
		task.start();
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the current counter. After a full first page this is "1", and a further request
		// sends the next index.
		map.put("page", page+"");
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("userid", getPersonalInfo().getUserId());
		HttpThreadTask task = new HttpThreadTask(
				constants.CIRCLE_PERONAL_DETAIL, map, this);
		task.start();
	}

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			if ("1".equals(json.getString("status"))) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			} else {
				onFailure("服务器数据异常");
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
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
			switch (msg.what) {
			case 1:
				try {
					// A failed parse still ends the refresh with hasMoreData true, so the user can
					// scroll to retry.
					parseData(msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
					refushView(true);
				}
				break;
			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				// Errors also keep hasMoreData true, so loading more stays possible.
				refushView(true);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code OK with non-null data updates the list, so backing out of the detail
		// screen changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (data != null) {
					updateItemData(data.getBundleExtra("data"));
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新条目数据
	 */
	private void updateItemData(Bundle bundleExtra) {
		int pos = bundleExtra.getInt("position");
		CircleVo circlebean = (CircleVo) bundleExtra.getSerializable("circlebean");
		// Relies on the returned position still being valid for the list, which a refresh while
		// the detail screen was open could change.
		list.set(pos, circlebean);
		adapter.notifyDataSetChanged();
	}

	private void parseData(Object obj) {
		if (obj != null) {
			// The raw data text is checked for a quoted "[]" before Gson runs; such a response
			// marks the end of the data.
			if (obj.toString().contains("\"[]\"")) {
				refushView(false);
				return;
			}
			CirclePersonVo newvo = new Gson().fromJson(obj.toString(),
					CirclePersonVo.class);
			if (newvo != null && newvo.getDatalist() != null){
				list.addAll(newvo.getDatalist());
			}
			adapter.notifyDataSetChanged();
			// Any page that is not exactly 10 items, including an empty or missing data list,
			// stops further loading. For example, pages of 10 and then 4 end paging after the
			// second request.
			if (newvo == null || newvo.getDatalist() == null || newvo.getDatalist().size() != 10) {
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}

	/**
	 * 数据加载完成刷新数据
	 */
	private void refushView(boolean hasMoreData) {
		// Both refresh states are closed because this is called after either a pull-down or a
		// pull-up load.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}

	/**
	 * 刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label. Any other time is formatted as month-day hour:minute.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

}
