/*
 * Lists the owner's vehicles in a pull-to-refresh list and opens either a vehicle's details or the
 * add-vehicle screen. A pull-down clears the list and requests page 0. The HttpThreadTask reply
 * comes back through onSuccess or onFailure, which post it to handler. parseData then appends the
 * parsed CarBean items and decides from the page size whether more pages exist. A successful
 * return from the add screen starts another pull-down, so the new vehicle appears.
 */
package com.torvovio.platform.ui.mine.owner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.OwnerCarsAdapter;
import com.torvovio.platform.bean.CarBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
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
public class OwnerCarsActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener, AdapterView.OnItemClickListener {

	private TextView titleText;
	private LinearLayout layleft;
	private OwnerCarsAdapter adapter;
	private PullToRefreshListView pullview;
	private ListView listview;
	private List<CarBean> list;
	/**
	 * Formats the last-update label as month-day hour:minute, with no year.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Next page to request; reset to 0 on pull-down and advanced only after a full page of 10
	 * arrives.
	 */
	private int page = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_owner_cars);
		initView();
		initDatas();
		setListener();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title);
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initDatas() {
		titleText.setText("车辆信息");
		// Only pull-down refresh is enabled; loading further pages by pulling up or scrolling is
		// switched off here.
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(false);
		pullview.setPullRefreshEnabled(true);
		listview = pullview.getRefreshableView();
		listview.setDividerHeight(0);
		list = new ArrayList<CarBean>();
		adapter = new OwnerCarsAdapter(this, list);
		listview.setAdapter(adapter);
		setLastUpdateTime();
		// The first load is started through the pull view instead of by requesting directly, so
		// the refresh indicator and the request stay in step.
		pullview.doPullRefreshing(true, 500);
	}
	
	private void setListener() {
		layleft.setOnClickListener(this);
		pullview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		findViewById(R.id.car_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.car_add:
			Intent intent = new Intent(this, OwnerCarAddActivity.class);
			// Request code 6001 is checked in onActivityResult to reload the list.
			startActivityForResult(intent, 6001);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case 6001:
				pullview.doPullRefreshing(true, 500);
				break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OwnerCarDetailActivity.class);
		// Passes the tapped car's id and hasnew value to the detail screen.
		intent.putExtra("car_id", list.get(position).getCar_id());
		intent.putExtra("hasnew", list.get(position).getHasnew());
		startActivity(intent);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied before the request, so page 0 results are not appended to stale
		// rows.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("userid", getPersonalInfo().getUserId());
		new HttpThreadTask(constants.MINE_CARLIST, map, this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("userid", getPersonalInfo().getUserId());
		new HttpThreadTask(constants.MINE_CARLIST, map, this).start();
	}

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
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
		Message msg = new Message();
		msg.what = 0;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			default:
				// A failure shows its message and ends the refresh with hasMore true, so the user
				// can pull again.
				if(msg.obj != null){
					showToast(msg.obj.toString());
				}
				refushView(true);
				break;
			}
		}
	};
	private void parseData(Object obj) {
		if(obj != null){
			Gson gson = new Gson();
			List<CarBean> newlist = gson.fromJson(obj.toString(), new TypeToken<List<CarBean>>() {}.getType());
			// Gson yields null for empty input, so an empty list stands in to keep the size check
			// below working.
			if (newlist == null) {
				newlist = new ArrayList<CarBean>();
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			// 不满一页说明没有更多数据
			if(newlist.size() != 10){
				refushView(false);
				return;
			}else{
				page++;
			}
		}
		refushView(true);
	}
	/**
	 * Ends both refresh indicators whichever one was active, so one method serves pull-down and
	 * pull-up replies.
	 */
	private void refushView(boolean hasMore){
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMore);
		setLastUpdateTime();
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label.
		if (0 == time) return "";
		return mDateFormat.format(new Date(time));
	}
}
