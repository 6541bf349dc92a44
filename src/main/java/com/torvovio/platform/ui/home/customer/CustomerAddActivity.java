/*
 * Collects a new customer's fields from the layout, checks them, and posts them to CUSTOMER_ADD.
 * getViewsByIdNames supplies the views keyed by string, with the add button under "add". Each
 * EditText's key is sent as its parameter name, together with user_id taken from the starting
 * Intent. The add button runs getDatas and then, if validation passes and no request is pending,
 * sendDatas. isSubmit stays true until the request fails or a response is parsed, and any parsed
 * response closes the screen with RESULT_OK.
 */
package com.torvovio.platform.ui.home.customer;

import android.content.Intent;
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
import com.torvovio.platform.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *<p>描述：添加客户</p>
 */
public class CustomerAddActivity extends BaseActivity implements View.OnClickListener {

	private HashMap<String, View> viewsMap;//界面的所有组件	
	/**
	 * Prefix handed to getViewsByIdNames, and also the start of the log tags in sendDatas.
	 */
	private String modelName="customer_add_";
	private TextView titleView;
	private LinearLayout leftTitleView;
	private TextView	rightTitleView;	
	private String user_id;
	
	/**
	 * Request parameters, rebuilt by each getDatas call; sendDatas wraps the map as it stands at
	 * that moment.
	 */
	private HashMap<String , String> datasMap;
	/**
	 * Blocks a second post while one is pending; each failure and parse-error path sets it back to
	 * false.
	 */
	private boolean isSubmit=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_add);
		
		initViews();//初始化界面
		
		initDatas();//数据初始化
	}

	private void initDatas() {
		titleView.setText("添加客户");
		
		Intent intent=getIntent();
		// getDatas checks this with Utils.isEmpty before every submit and refuses to post when it
		// is empty.
		user_id=intent.getStringExtra("user_id");
		
		datasMap=new HashMap<String, String>();
		
	}

	private void initViews() {
		titleView=(TextView) findViewById(R.id.title);
		leftTitleView=(LinearLayout) findViewById(R.id.titlelay_left);
		rightTitleView=(TextView) findViewById(R.id.title_right);
		viewsMap=getViewsByIdNames(this,modelName);
		
		leftTitleView.setOnClickListener(this);
		// Only the add button and the back view are wired here; the other views are read only at
		// submit time.
		viewsMap.get("add").setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.customer_add_add:
			// Validation runs before the isSubmit check, so bad input still shows field errors
			// while a request is pending.
			if(getDatas()){
				//提交数据
				if(!isSubmit){
					isSubmit=true;
					showLoadDialog("正在提交...");
					sendDatas();
				}else{
					showToast("不能重复提交");
				}
								 
			}
			break;
		case R.id.titlelay_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/****
	 * 提交数据
	 */
	private void sendDatas(){
		RequestParams requestParams = new RequestParams(datasMap);
		HttpUtil.post(constants.CUSTOMER_ADD, requestParams,
				new JsonHttpResponseHandler() {
					

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.e(modelName + " getdata onfailure ", "--"
								+ statusCode + "--" + throwable.getMessage());
						showToast("错误代码:" + statusCode+"请联系客服人员");
						isSubmit=false;
						closeLoadDialog();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e(modelName + " getdata onfailure ", "--"
								+ statusCode + "--" + responseString);
						showToast("错误代码:" + statusCode+"请联系客服人员");
						isSubmit=false;
						closeLoadDialog();
						super.onFailure(statusCode, headers, responseString, throwable);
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
							if (response.getString("status").equalsIgnoreCase("1")) {
								showToast(response.getString("msg"));
								
							} else {
								showToast(response.getString("msg"));

							}
							// Both status branches reach this point: the message is shown, and the
							// screen closes with RESULT_OK, so the list screen reloads even when
							// status is not "1".
							isSubmit=false;
							closeLoadDialog();
							//关闭界面
							setResult(RESULT_OK);
							finish();
						} catch (JSONException e) {
							// A missing status or msg keeps the screen open and allows another
							// submit.
							e.printStackTrace();
							showToast(getString(R.string.net_response_dataerror));
							isSubmit=false;
							closeLoadDialog();
						}
						super.onSuccess(statusCode, headers, response);
					}
				});

	}
	
	/******
	 * 从各组件收集数据
	 */
	private boolean getDatas(){
		
		if(!Utils.isEmpty(user_id)){
			// Cleared first so that a value from an earlier failed attempt cannot linger.
			datasMap.clear();
			datasMap.put("user_id", user_id);
			boolean isok=false;
			String measureContent;
			// HashMap order is unspecified, so when several fields are invalid, which toast
			// appears first is not fixed. The loop stops at the first failure.
			for (Map.Entry<String ,View> entry: viewsMap.entrySet()) {
				View value=entry.getValue();
				if( value instanceof EditText){
					measureContent=((EditText)value).getText().toString();
					isok=checkData(entry.getKey(),measureContent);
						if(isok){
							datasMap.put(entry.getKey(), measureContent);
						}else{
							return false;
						}					
				}else{
					// Views other than EditText, such as the add button, are not sent.
					Log.d("showData", "data---" + entry.getKey() + "----  not  need");
				}
				
			}	
			
			return true;
		}else{
			showToast("非法用户,禁止操作");
			return false;
		}
	
		
	}
	private boolean checkData(String key,String value){
		// Keys are compared without case. Any other key passes with any value, including an empty
		// one.
		if("membernae".equalsIgnoreCase(key)){
			if(Utils.isEmpty(value)){
				showToast("联系人不能为空");
				return false;
			}else if (value.length()>10) {
				showToast("联系人不超过10个字");
				return false;
			}
		}else if("company".equalsIgnoreCase(key)){
			if(Utils.isEmpty(value)){
				showToast("公司名称不能为空");
				return false;
			}else if (value.length()>30) {
				showToast("公司名称不超过30个字");
				return false;
			}
		}else if("address".equalsIgnoreCase(key)){
			if(Utils.isEmpty(value)){
				showToast("公司地址不能为空");
				return false;
			}else if (value.length()>30) {
				showToast("公司地址不超过30个字");
				return false;
			}			
		}else if("tel".equalsIgnoreCase(key)){
			if(Utils.isEmpty(value)){
				showToast("联系手机不能为空");
				return false;
			}else if (!Utils.isMobileNO(value)) {
				showToast("请输入正确手机号码");
				return false;
			}
		}else if("email".equalsIgnoreCase(key)){
			if(Utils.isEmpty(value)){
				// An empty email is accepted; only a non-empty value has to pass Utils.isMail.
				return true;
			}else if (!Utils.isMail(value)) {
				showToast("邮箱格式不正确");
				return false;
			}
		}						
		return true;
	}
}
