/*
 * Loads one customer's details from CUSTOMER_DETAILS by the member_id passed in the Intent and
 * shows them in the layout's customer_details_ views. showNetData turns the data object into a
 * string map. For each key it finds, by reflection, the R.id field named by the prefix plus the
 * key, then fills the matching view from viewsMap: text for a TextView, a loaded image for an
 * ImageView. The title's right button hands the same map to CustomerEditActivity, and a RESULT_OK
 * from there fetches the details again.
 */
package com.torvovio.platform.ui.home.customer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.open.utils.Util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *<p>描述：客户信息详情</p>
 */
public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Keyed by view id, which is why showNetData turns each data key into an id through R.id
	 * before the lookup.
	 */
	private HashMap<Integer, View> viewsMap;//界面的所有组件	
	private String modelName="customer_details_";
	private TextView titleView;
	private LinearLayout leftTitleView;
	private TextView	rightTitleView;	
	private String member_id;
	
	/**
	 * Replaced on each successful load, and passed as the Intent extra to the edit screen.
	 */
	private HashMap<String , String> datasMap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_details);
		
		initViews();//初始化界面
		
		initDatas();//数据初始化
	}

	private void initDatas() {
		titleView.setText("信息详情");
		
		Intent intent=getIntent();
		member_id=intent.getStringExtra("member_id");
		
		// Called after initViews because the response fills views taken from viewsMap.
		getDatas();
		
	}

	private void initViews() {
		titleView=(TextView) findViewById(R.id.title);
		leftTitleView=(LinearLayout) findViewById(R.id.titlelay_left);
		rightTitleView=(TextView) findViewById(R.id.title_right);
		viewsMap=getViewsByIds(this,modelName);
		
		leftTitleView.setOnClickListener(this);
		rightTitleView.setText("编辑");
		rightTitleView.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.title_right:
			// The loaded details go to the edit form, and its RESULT_OK reloads them (8200).
			if (datasMap != null) {
				Intent editintent = new Intent(this, CustomerEditActivity.class);
				editintent.putExtra("datasMap", datasMap);
				startActivityForResult(editintent, 8200);
			}
			break;
		default:
			break;
		}
	}
	
	/****
	 * 网络请求数据
	 */
	private void getDatas(){
		//请求网上数据
		RequestParams requestParams = new RequestParams("member_id",member_id);
		HttpUtil.get(constants.CUSTOMER_DETAILS, requestParams,
				new JsonHttpResponseHandler() {					

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.e(modelName + " getdata onfailure ", "--"
								+ statusCode + "--" + throwable.getMessage());
						showToast("错误代码:" + statusCode+"请联系客服人员");
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onRetry(int retryNo) {
						Log.d(modelName + " getdata retry ", retryNo + " times");
						super.onRetry(retryNo);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Any status other than "1" only shows msg, and the views and datasMap
							// keep their current contents.
							if (response.getString("status").equalsIgnoreCase("1")) {
								
								showNetData(response.getJSONObject("data"));
							} else {
								showToast(response.getString("msg"));

							}

						} catch (JSONException e) {
							e.printStackTrace();
							showToast(getString(R.string.net_response_dataerror));
						}
						super.onSuccess(statusCode, headers, response);
					}
				});

	}

	/**************
	 * 解析网络返回的数据
	 * @param data
	 */
	private void showNetData(JSONObject data) {
		// Each load replaces the whole map, so the edit screen always gets the latest copy from
		// the server.
		datasMap = JSONUtils.JSONObjet2Map(data);
		//图片加载
		ImageOpera imageOpera = ImageOpera.getInstance(this);
		for (Map.Entry<String, String> entry : datasMap.entrySet()) {
			// Empty values are skipped, so on a reload a view whose value has become empty keeps
			// its earlier text.
			if (Util.isEmpty(entry.getValue()))
				continue;
			try {
				// For a key such as tel, this looks up the field customer_details_tel.
				// getInt(null) works because R.id fields are static ints.
				Field field = R.id.class.getDeclaredField(modelName
						+ entry.getKey());
				View view = viewsMap.get(field.getInt(null));
				// A key that has an id but no entry in viewsMap gives null, which matches neither
				// type below and is only logged.
				if (view instanceof TextView) {
					((TextView) view).setText(entry.getValue());
				} else if (view instanceof ImageView) {
					imageOpera.loadImage(entry.getValue(), (ImageView) view);
				} else {
					Log.d("showData", "data---" + entry.getKey()
							+ "----  not  use");
				}
			} catch (NoSuchFieldException e) {
				Log.d("showData", "没有找到与id=" + modelName + entry.getKey()
						+ "相对应的控件");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.e("showData", "非法访问id=" + modelName + entry.getKey()
						+ "属性值");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Log.d("showData", "没有找到与id=" + modelName + entry.getKey()
						+ "相对应的id值");
				e.printStackTrace();
			}

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 8200:
				//重新获取数据
				getDatas();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
