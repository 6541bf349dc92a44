/*
 * Shows one monthly check record read-only, fetched from the server by its id. onCreate indexes
 * the views that are not RadioButtons by id and by tag, then builds requestMap from the
 * "monthlycheck_id" extra and starts the fetch through HttpUtil.get. When status is "1",
 * showNetData turns the "data" object into a map and writes each non-empty value into the view
 * whose tag equals its key. For a RadioGroup it also checks the button whose tag matches the
 * value. Other statuses, unparsable replies and HTTP failures each show a toast instead.
 */
package com.torvovio.platform.ui.mine.driver.monthlycheck;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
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
 * 月检单详情
 */
public class MonthyCheckDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private MonthyCheckDetailActivity _this = this;
	private String title = "月检表详情";
	private String title_right = "";

	private String getdata_url = constants.DRIVER_MONTHLYCHECK_DETAIL;

	private Map<Integer, View> idViewsMap;

	private Map<String, View> tagViewsMap;

	private HashMap<String, String> vehicleData;

	/**
	 * Holds the last fetched record, flattened to string values.
	 */
	private HashMap<String, String> datasMap;

	private HashMap<String, String> requestMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_monthycheck_detail);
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
			// Unlike the add form, RadioButtons are kept out of both maps;
			// setRadioGroupCheckedButton finds them later by walking the group's children.
			if (!(view instanceof RadioButton)) {
				if (view.getId() > View.NO_ID) {
					idViewsMap.put(view.getId(), view);
				}
				if (view.getTag() != null)
					tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		requestMap = new HashMap<String, String>();
		requestMap.put("monthlycheck_id",
				getIntent().getStringExtra("monthlycheck_id"));
		// Any flag other than "driver", including a missing one, adds machineid=1 to the query.
		if (!"driver".equalsIgnoreCase(getIntent().getStringExtra("flag"))) {
			requestMap.put("machineid", "1");
		}
		vehicleData = (HashMap<String, String>) getIntent()
				.getSerializableExtra("vehicleData");

		// The fetch starts here, so the views must already be indexed by initViews.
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
		}
	}

	/**
	 * 从服务器端获取月检表详情
	 */
	private void getDatas() {
		RequestParams requestParams = new RequestParams(requestMap);
		HttpUtil.get(getdata_url, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonResult) {
				try {
					// If "status", "data" or "msg" is missing, getString and getJSONObject throw
					// JSONException, which falls through to the generic data-error toast.
					if (jsonResult.getString("status").equalsIgnoreCase("1")) {
						_this.showNetData(jsonResult.getJSONObject("data"));
					} else {
						_this.showToast(jsonResult.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					_this.showToast(_this.getString(R.string.net_response_dataerror));
				}
				super.onSuccess(statusCode, headers, jsonResult);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.e(_this.getClass().getSimpleName() + " getdata onfailure ",
						"--" + statusCode + "--" + throwable.getMessage());
				// Shows the HTTP status code in the toast so the user can report it.
				_this.showToast("错误代码:" + statusCode + "请联系客服人员");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onRetry(int retryNo) {
				Log.d(_this.getClass().getSimpleName() + " getdata retry ",
						retryNo + " times");
				super.onRetry(retryNo);
			}
		});
	}

	/**
	 * 获取网络数据,刷新界面
	 * 
	 * @param jsonObject
	 */
	private void showNetData(JSONObject jsonObject) {
		datasMap = JSONUtils.JSONObjet2Map(jsonObject);
		// Empty values are skipped, so the view keeps its layout default, and keys with no view
		// tagged with that name are only logged.
		for (Map.Entry<String, String> entry : datasMap.entrySet()) {
			if (!Util.isEmpty(entry.getValue())) {
				if (tagViewsMap.containsKey(entry.getKey())) {
					View view = tagViewsMap.get(entry.getKey());
					if (view instanceof RadioGroup)
						setRadioGroupCheckedButton((RadioGroup) view,
								entry.getValue());
					if ("checkdate".equalsIgnoreCase(entry.getKey())) {
						setViewContent(view, entry.getValue());
					} else
						setViewContent(view, entry.getValue());
				} else
					Log.d("showData", "data---" + entry.getKey() + "----  not  use");
			}
		}
	}

	/**
	 * 设置Radio队列中选中的值
	 * 
	 * @param p
	 * @param check
	 */
	private void setRadioGroupCheckedButton(RadioGroup p, String check) {
		// Tags are compared case-insensitively and the first match is checked; every RadioButton
		// examined before the match needs a tag, because getTag() is dereferenced.
		List<View> list = getAllChildViews(p);
		for (View view : list) {
			if (view instanceof RadioButton
					&& view.getTag().toString().equalsIgnoreCase(check)) {
				((RadioButton) view).setChecked(true);
				break;
			}
		}
	}

}
