/*
 * Shows one work log read-only. initDatas builds the request from the "log_id" intent extra, adds
 * machineid "1" unless the "flag" extra is "driver", and fetches the record. mHandler passes a
 * successful 8001 reply to showNetData. showNetData flattens the JSON into datasMap and writes
 * each non-blank value into the view tagged with the same key, while attachedphotos fills the
 * image grid.
 */
package com.torvovio.platform.ui.mine.driver.worklog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.SimpleImageGridViewAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;
import com.tencent.open.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WorklogDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private WorklogDetailActivity _this = this;
	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;
	private String title = "施工日志详情";
	private String title_right = "";

	private String getdata_url = constants.DRIVER_WORKLOG_DETAIL;
	private HashMap<String, String> requestMap;
	private HashMap<String, String> datasMap;
	private HashMap<String, String> vehicleData;

	private SimpleImageGridViewAdapter imageAdapter;
	private List<String> imagePathList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_worklog_detail);
		initViews();
		initDatas();
		initListener();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			// Only views with an assigned id are indexed, and no click listeners are attached
			// here; initListener wires only the back control.
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
			}
			if (view.getTag() != null) {
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		requestMap = new HashMap<String, String>();
		imagePathList = new ArrayList<String>();
		imageAdapter = new SimpleImageGridViewAdapter(this,
				imagePathList);
		// No adapter state is set here, unlike the add screen.
		imageAdapter.setMaxNumber(6);
		((GridView)idViewsMap.get(R.id.attachedphotos)).setAdapter(imageAdapter);
		requestMap.put("log_id", getIntent().getStringExtra("log_id"));
		// The comparison ignores case, and a missing flag also adds machineid.
		if (!"driver".equalsIgnoreCase(getIntent().getStringExtra("flag"))) {
			requestMap.put("machineid", "1");
		}
		vehicleData = (HashMap<String, String>) getIntent()
				.getSerializableExtra("vehicleData");

		// The request is sent last, once requestMap holds every parameter.
		getDatas();
	}

	private void initListener() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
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

	private void getDatas() {
		HttpClientTask task = new HttpClientTask(this, mHandler);
		task.getJSONData(getdata_url, requestMap, 8001);
	}

	/**
	 * createdate is reformatted to yyyy-MM-dd and tonnage gets a unit suffix, so "20" shows as
	 * "20吨". Keys without a tagged view are only logged. Invalid JSON prints a stack trace and
	 * leaves the views unchanged.
	 */
	private void showNetData(String jsonString) {
		try {
			JSONObject data = new JSONObject(jsonString);
			datasMap = JSONUtils.JSONObjet2Map(data);
			for (Map.Entry<String, String> data_each : datasMap.entrySet()) {
				if (Util.isEmpty(data_each.getValue())) {
					continue;
				}
				// Photos are handled before the tag lookup, so their value is never written into a
				// view.
				if ("attachedphotos".equalsIgnoreCase(data_each.getKey())) {
					parseImagePath(data_each.getValue());
					continue;
				}
				if (tagViewsMap.containsKey(data_each.getKey())) {
					View view = tagViewsMap.get(data_each.getKey());
					if ("createdate".equalsIgnoreCase(data_each.getKey())) {
						setViewContent(
								view,
								DateUtils.getStringByFormat(
										data_each.getValue(),
										"yyyy-MM-dd"));
					} else if ("tonnage".equals(data_each.getKey())
							&& !Utils.isEmpty(data_each.getValue())) {
						setViewContent(view, data_each.getValue() + "吨");
					} else {
						setViewContent(view, data_each.getValue());
					}
				} else {
					Log.d("showData", "data---" + data_each.getKey()
							+ "----  not  use");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:
				// A failed request shows nothing, and the fields stay empty.
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					showNetData(msg.obj.toString());
				}
				break;
			}
		}
	};

	// image paths arrive as one comma-separated string
	public void parseImagePath(String value) {
		// Clearing first keeps repeated calls from stacking entries; "a.jpg,b.jpg" gives two
		// entries, and String.split drops trailing empty strings.
		imagePathList.clear();
		imagePathList.addAll(Arrays.asList(value.split(",")));
		imageAdapter.notifyDataSetChanged();
	}

	private void showVehicleData() {
		for (Map.Entry<String, String> data : vehicleData.entrySet()) {
			if (Util.isEmpty(data.getValue())) {
				continue;
			}
			if (tagViewsMap.containsKey(data.getKey())) {
				View view = tagViewsMap.get(data.getKey());
				if ("createdate".equalsIgnoreCase(data.getKey())) {
					setViewContent(
							view,
							DateUtils.getStringByFormat(data.getValue(),
									"yyyy-MM-dd"));
				} else {
					setViewContent(view, data.getValue());
				}
			} else {
				Log.d("showData", "data---" + data.getKey() + "----  not  use");
			}
		}
	}
}
