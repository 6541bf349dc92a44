/*
 * Loads one work report, keyed by the report_id intent extra, and fills a layout whose views are
 * collected once into two maps: by id for the title bar and by tag for data fields. onCreate runs
 * initViews before initDatas and initListener because both read those maps. getDatas sends a GET
 * request; on success the data object is flattened to string pairs, and each pair is written to
 * the view whose tag equals its key.
 */
package com.torvovio.platform.ui.home.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.JSONUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.open.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a work report's details. Views are found by id (title bar) and by tag;
 * each tag names the data field that is shown in that view.
 */
public class ReportDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept so the anonymous response handler can reach this activity's helpers.
	 */
	private ReportDetailActivity _this=this;
	private String title="工作报告详情";
	private String title_right="";
	private String getdata_url=constants.REPORT_DETAIL;
	private HashMap<String, String> requestMap;
	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;
	
	private HashMap<String, String> datasMap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_details);
		initViews();
		initDatas();
		initListener();
	}
	
	/**
	 * Builds both maps from the views that getAllChildViews returns. A view with an id above
	 * View.NO_ID goes into the id map, and a view with a tag goes into the tag map, so one view
	 * can sit in both. When two views share a tag, the later one in the list wins.
	 */
	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap=new HashMap<Integer, View>();
		tagViewsMap=new HashMap<String, View>();
		List<View> list = this.getAllChildViews();
		for (View v : list) {
			if (v.getId()>View.NO_ID) {
				idViewsMap.put(v.getId(), v);
			}
			if (v.getTag()!=null) {
				tagViewsMap.put(v.getTag().toString(), v);
			}
		}
		
	}
	
	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		requestMap=new HashMap<String, String>();
		requestMap.put("report_id", this.getIntent().getStringExtra("report_id"));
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
		RequestParams rp=new RequestParams(requestMap);
		HttpUtil.get(getdata_url, rp, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.e(_this.getClass().getSimpleName()+" getdata onfailure ", "--"+statusCode+"--"+throwable.getMessage());
				_this.showToast("错误代码:"+statusCode+"请联系客服人员");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// A status of 1, compared without case, means success, and data must then be a
					// JSON object. Any other status shows the server's msg. A missing field falls
					// into the catch, which shows the generic data-error string.
					if (response.getString("status").equalsIgnoreCase("1")) {
						JSONObject data=response.getJSONObject("data");
						_this.showNetData(data);
					}else{
						_this.showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					_this.showToast(_this.getString(R.string.net_response_dataerror));
				}
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onRetry(int retryNo) {
				Log.d(_this.getClass().getSimpleName()+" getdata retry ", retryNo+" times");
				super.onRetry(retryNo);
			}
			
		});
	}
	private void showNetData(JSONObject data) {
		datasMap = JSONUtils.JSONObjet2Map(data);
		for (Map.Entry<String, String> en : datasMap.entrySet()) {
			// Empty values are skipped, so the view keeps whatever text the layout gave it.
			if(Util.isEmpty(en.getValue())){
				continue;
			}
			if (tagViewsMap.containsKey(en.getKey())) {
				View v=tagViewsMap.get(en.getKey());
				// The createdate value is reformatted to yyyy-MM-dd through DateUtils. Every other
				// tagged key is shown as received, and keys with no matching tag are only logged.
				if ("createdate".equalsIgnoreCase(en.getKey())) {
					setViewContent(v, DateUtils.getStringByFormat(en.getValue(), "yyyy-MM-dd"));
					continue;
				}
				setViewContent(v, en.getValue());
			}else{
				Log.d("showData", "data---"+en.getKey()+"----  not  use");
			}
		}
	}

}
