/*
 * Shows one vehicle's details and links to its work, monthly-check and maintenance logs. onCreate
 * indexes the layout's views by id and by tag, reads the car_id extra and fetches the vehicle
 * record. On success, showNetData fills each view whose tag matches a returned key and keeps the
 * record in datasMap. The three log buttons pass that map on as the vehicleData extra, together
 * with the flag extra. On each onResume, unless the flag is "driver", a second request asks for
 * new-entry markers, and mHandler hands the reply to parseNews to show or hide three badges.
 */
package com.torvovio.platform.ui.mine.driver.log;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.mine.driver.maintenancelog.MaintenancelogListActivity;
import com.torvovio.platform.ui.mine.driver.monthlycheck.MonthyCheckListActivity;
import com.torvovio.platform.ui.mine.driver.worklog.WorklogListActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.open.utils.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleLogDetailActivity extends BaseActivity implements View.OnClickListener {

	private VehicleLogDetailActivity _this = this;
	private String title = "日志分类列表";
	private String title_right = "";

	private HashMap<String, String> requestMap;
	/**
	 * Null until the vehicle request succeeds; the three log buttons check it to choose between
	 * opening a list and showing a wait toast.
	 */
	private HashMap<String, String> datasMap;
	private String hasnew;

	private Map<Integer, View> idViewsMap;
	/**
	 * Views keyed by their tag text; a tag doubles as the JSON key whose value fills that view in
	 * showNetData.
	 */
	private Map<String, View> tagViewsMap;

	private final String GETDATA_URL = constants.DRIVER_VEHICLELOG_DETAIL;
	
	/**
	 * Stays empty unless the flag extra is present; "driver" turns off the new-entry check, and
	 * the value is forwarded to every log list.
	 */
	private String userflag="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driverlog_vehicledetail);
		initViews();
		initDatas();
		initListener();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View ptView : list) {
			// View.NO_ID is -1, so only views given an id are indexed, and any Button among them
			// gets this activity as its click listener.
			if (ptView.getId() > View.NO_ID) {
				idViewsMap.put(ptView.getId(), ptView);
				if (ptView instanceof Button) {
					ptView.setOnClickListener(_this);
				}
			}
			if(null != ptView.getTag()){
				tagViewsMap.put(ptView.getTag().toString(), ptView);
			}
		}
	}

	private void initDatas()
	{
		if(getIntent().getStringExtra("flag") != null){
			userflag = getIntent().getStringExtra("flag");
		}
		// These lookups need idViewsMap filled, which is why onCreate runs initViews before
		// initDatas.
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		requestMap = new HashMap<String, String>();
		requestMap.put("car_id", getIntent().getStringExtra("car_id"));
		getDatas();
	}

	@Override
	protected void onResume() {
		// onCreate runs before the first onResume, so userflag is already set here; because this
		// runs on every resume, the badges are refreshed each time a child log screen closes.
		if(!"driver".equals(userflag)){
			getNews();
		}
		super.onResume();
	}
	
	private void initListener() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.driverlog_vehicledetail_worklog).setOnClickListener(this);
		idViewsMap.get(R.id.driverlog_vehicledetail_monthlychecklog).setOnClickListener(this);
		idViewsMap.get(R.id.driverlog_vehicledetail_maintenancelog).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.driverlog_vehicledetail_worklog:
			// Until getDatas has delivered the record, a tap only shows a wait toast; if that
			// request fails, datasMap stays null and every tap keeps giving the toast.
			if(null == datasMap){
				showToast("正在获取车辆信息,请稍等...");
			}else{
				Intent it1 = new Intent(_this, WorklogListActivity.class);
				it1.putExtra("vehicleData", datasMap);
				it1.putExtra("flag", userflag);
				startActivity(it1);
			}
			break;
		case R.id.driverlog_vehicledetail_monthlychecklog:
			if(null == datasMap){
				showToast("正在获取车辆信息,请稍等...");
			}else{
				Intent it2 = new Intent(_this, MonthyCheckListActivity.class);
				it2.putExtra("vehicleData", datasMap);
				it2.putExtra("flag", userflag);
				startActivity(it2);
			}
			break;
		case R.id.driverlog_vehicledetail_maintenancelog:
			if(null == datasMap){
				showToast("正在获取车辆信息,请稍等...");
			}else{
				Intent it3 = new Intent(_this, MaintenancelogListActivity.class);
				it3.putExtra("vehicleData", datasMap);
				it3.putExtra("flag", userflag);
				startActivity(it3);
			}
			break;
		}
	}

	
	private void getNews() {
		HttpClientTask hc = new HttpClientTask(_this, mHandler);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("car_id", getIntent().getStringExtra("car_id"));
		// 8001 is the what code mHandler switches on to route this reply to parseNews.
		hc.getJSONData(constants.DRIVER_NEWS, params, 8001);
	}
	
	private void getDatas() {
		RequestParams params = new RequestParams(requestMap);
		HttpUtil.get(GETDATA_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onRetry(int retryNo) {
				Log.d(_this.getClass().getSimpleName() + " getdata retry ", retryNo + " times");
				super.onRetry(retryNo);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only a status of "1" counts as success; any other status shows the server's
					// msg, and a missing key or a non-object data field falls into the catch and
					// shows a generic error.
					if (response.getString("status").equalsIgnoreCase("1")) {
						_this.showNetData(response.getJSONObject("data"));
					} else {
						_this.showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					_this.showToast(_this.getString(R.string.net_response_dataerror));
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(_this.getClass().getSimpleName() + " getdata onfailure ", "--" + statusCode + "--" + throwable.getMessage());
				_this.showToast("错误代码:" + statusCode + "请联系客服人员");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void showNetData(JSONObject datas) {
		// Replaces datasMap with the string map built from the data object; this same map is what
		// the log buttons later pass on.
		datasMap = JSONUtils.JSONObjet2Map(datas);
		Iterator<Entry<String, String>> it = datasMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			// Empty values are skipped, so their views keep whatever text the layout gave them.
			if(!Util.isEmpty(entry.getValue())){
				if(tagViewsMap.containsKey(entry.getKey()))
				{
					View content = tagViewsMap.get(entry.getKey());
					if ("createdate".equalsIgnoreCase(entry.getKey())) {
						setViewContent(content, DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
					} else if ("tonnage".equals(entry.getKey()) && !Utils.isEmpty(entry.getValue())) {
						setViewContent(content, entry.getValue() +"吨");
					} else {
						setViewContent(content, entry.getValue());
					}
				}else
				{
					// Keys with no matching tagged view are only logged.
					Log.d("showData", "data---" + entry.getKey() + "----  not  use");
				}
			}
		}
	}
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					parseNews(msg.obj);
				} else
				{
					// On failure, the reply object is shown as a toast if there is one; a null
					// reply shows nothing.
					if(null != msg.obj){
						showToast(msg.obj.toString());
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	protected void parseNews(Object obj) {
		JSONObject objdetail;
		try {
			// An empty reply becomes an empty object, which hides all three badges.
			if(Utils.isEmpty(obj.toString())){
				objdetail = new JSONObject("{}");
			}else{
				objdetail = new JSONObject(obj.toString());
			}
			// Only the presence of each hasnewN key matters, not its value: a reply holding just
			// hasnew2 shows the second badge and hides the other two. INVISIBLE keeps the hidden
			// badge's space in the layout.
			if(objdetail.has("hasnew1")){
					idViewsMap.get(R.id.hasnew1).setVisibility(View.VISIBLE);
			}else{
				idViewsMap.get(R.id.hasnew1).setVisibility(View.INVISIBLE);
			}
			if(objdetail.has("hasnew2")){
					idViewsMap.get(R.id.hasnew2).setVisibility(View.VISIBLE);
			}else{
				idViewsMap.get(R.id.hasnew2).setVisibility(View.INVISIBLE);
			}
			if(objdetail.has("hasnew3")){
					idViewsMap.get(R.id.hasnew3).setVisibility(View.VISIBLE);
			}else{
				idViewsMap.get(R.id.hasnew3).setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
