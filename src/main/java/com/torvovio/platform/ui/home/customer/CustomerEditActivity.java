/*
 * Edits an existing customer record. The caller passes the current fields as a string map. That
 * map is shown in the screen's views, and on submit each EditText's text is written back into it
 * before the whole map is posted to the customer-edit endpoint. viewsMap and datasMap share keys,
 * so one key links one field view to one request parameter. isSubmit blocks a second post while
 * one is in flight. The server reply decides the toast and whether RESULT_OK is set before the
 * screen closes.
 */
package com.torvovio.platform.ui.home.customer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.open.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Prefix of the view id names gathered into viewsMap, and also the prefix of the log tags
	 * below.
	 */
	private String modelName = "customer_edit_";

	private TextView titleView;
	private LinearLayout leftTitleView;
	private TextView rightTitleView;

	private String user_id;

	/**
	 * Set before a post and cleared by the failure and success callbacks below, so a tap during a
	 * request shows a toast instead of posting again.
	 */
	private boolean isSubmit = false;

	private HashMap<String, View> viewsMap;
	private HashMap<String, String> datasMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_edit);
		initViews();
		initDatas();
	}

	private void initDatas() {
		titleView.setText("编辑客户信息");
		// The caller must put a serializable HashMap under "datasMap" because showData iterates it
		// directly. Entries with no matching EditText are kept and later sent unchanged.
		datasMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"datasMap");
		showData();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		leftTitleView = (LinearLayout) findViewById(R.id.titlelay_left);
		rightTitleView = (TextView) findViewById(R.id.title_right);

		// The keys of this map are matched against datasMap keys. The "add" entry is the submit
		// button that onClick handles as R.id.customer_edit_add.
		viewsMap = getViewsByIdNames(this, modelName);

		leftTitleView.setOnClickListener(this);
		viewsMap.get("add").setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_edit_add:
			// Validation runs before the duplicate check, so rejected input never sets isSubmit.
			if (getDatas()) {
				if (!isSubmit) {
					isSubmit = true;
					sendDatas();
				} else {
					showToast("不能重复提交");
				}
			}
			break;

		case R.id.titlelay_left:
			finish();
			break;
		}
	}

	private void sendDatas() {

		// Sends the whole map: both the values the user edited and the entries the caller passed
		// in.
		RequestParams params = new RequestParams(datasMap);
		HttpUtil.post(constants.CUSTOMER_EDIT, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.e(modelName + " getdata onfailure ", "--"
								+ statusCode + "--" + throwable.getMessage());
						showToast("错误代码:" + statusCode + "请联系客服人员");
						isSubmit = false;
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(modelName + " getdata onfailure ", "--"
								+ statusCode + "--" + responseString);
						showToast("错误代码:" + statusCode + "请联系客服人员");
						isSubmit = false;
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Any status other than "1" still closes the screen, but without
						// RESULT_OK, so the caller can tell a saved edit from a rejected one. Only
						// a missing status or msg key keeps the screen open.
						try {
							if (response.getString("status")
									.equalsIgnoreCase("1")) {
								showToast(response.getString("msg"));
								setResult(RESULT_OK);
							} else {
								showToast(response.getString("msg"));
							}
							isSubmit = false;
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(getString(R.string.net_response_dataerror));
							isSubmit = false;
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onRetry(int retryNo) {
						Log.d(modelName + " getdata retry ", retryNo + " times");
						super.onRetry(retryNo);
					}
				});

	}

	/**
	 * Copies each EditText's text, empty text included, into datasMap under its view key. It
	 * returns false at the first value checkData rejects, leaving the fields before it already
	 * written. Other view types are skipped.
	 */
	private boolean getDatas() {

		EditText et;
		String value;

		for (Map.Entry<String, View> entry : viewsMap.entrySet()) {
			View v = entry.getValue();
			if (v instanceof EditText) {
				et = (EditText) v;
				value = et.getText().toString();
				if (!checkData(entry.getKey(), value)) {
					return false;
				}
				datasMap.put(entry.getKey(), value);
			} else {
				Log.d("showData",
						"data---" + entry.getKey() + "----  not  need");

			}
		}
		return true;
	}

	private boolean checkData(String key, String value) {

		return true;
	}

	/**
	 * Fills each view whose key has a non-empty value. EditText is a TextView, so input fields and
	 * labels are both filled, while empty values leave the layout's own text in place.
	 */
	private void showData() {

		for (Map.Entry<String, String> entry : datasMap.entrySet()) {

			if (!Util.isEmpty(entry.getValue())) {
				View v = viewsMap.get(entry.getKey());
				if (v instanceof TextView) {
					((TextView) v).setText(entry.getValue());
				} else {
					Log.d("showData",
							"data---" + entry.getKey() + "----  not  use");
				}
			}

		}

	}

}
