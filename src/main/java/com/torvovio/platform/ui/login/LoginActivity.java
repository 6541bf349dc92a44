/*
 * Login screen that checks the phone and password fields, then posts them to constants.LOGIN
 * through HttpThreadTask, with the activity itself as the ResponseListener. On status "1" it saves
 * the returned data as a PersonalBean, reports the sign-in to MobclickAgent and moves to
 * MainActivity. Other links lead to guest entry, password recovery and registration. If a stored
 * user id already exists, initData opens MainActivity at once. Result messages are shown as toasts
 * through handler.
 */
package com.torvovio.platform.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.PersonalBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//登录页面
public class LoginActivity extends BaseActivity implements View.OnClickListener,ResponseListener{
	private Button loginbtn;
	private EditText phone;
	private EditText pwd;
	private TextView forget,regist,guest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
		setListener();
	}
	
	private void initView() {
		phone = (EditText) findViewById(R.id.userphone);
		pwd = (EditText) findViewById(R.id.pwd);
		loginbtn = (Button) findViewById(R.id.loginbtn);
		forget = (TextView) findViewById(R.id.login_forget);
		regist = (TextView) findViewById(R.id.regist);
		guest = (TextView) findViewById(R.id.login_guest);
	}
	
	private void initData() {
		PersonalBean bean=getPersonalInfo();
		// A non-empty stored user id counts as already logged in. MainActivity is started, but
		// this activity is not finished here.
		if(!Utils.isEmpty(bean.getUserId())){
			startActivity(MainActivity.class);
		}
	}

	private void setListener() {
		loginbtn.setOnClickListener(this);
		forget.setOnClickListener(this);
		regist.setOnClickListener(this);
		guest.setOnClickListener(this);
	}

	private void RequestData(){
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("loginname", phone.getText().toString().trim());
		map.put("password", pwd.getText().toString().trim());
		// Passing this as the listener routes the result to onSuccess or onFailure below.
		new HttpThreadTask(constants.LOGIN, map, this).start();
	}
	
	@Override	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_guest:
			// A guest enters MainActivity with no user id, so its circle and mine tabs will ask
			// for login.
			startActivity(MainActivity.class);
			finish();
			break;
		case R.id.login_forget:
			startActivity(ForgetActivity.class);
			break;
		case R.id.loginbtn:
			if(isInputEmpty(phone)){
				showToast("请输入您的手机号码");   
				return;
			}
			// The raw field text must pass Utils.isMobileNO; the request itself sends the trimmed
			// text.
			if(!Utils.isMobileNO(phone.getText().toString())){
				showToast("请输入正确的手机号码");
				return;
			}
			if(isInputEmpty(pwd)){
				showToast("请输入密码");
				return;
			}
			// Accepts 6 to 20 characters inclusive. A 5-character password is rejected, and a
			// 20-character one passes.
			if(pwd.getText().toString().length()<6 || pwd.getText().toString().length()>20){
				showToast("请输入6~20位密码");
				return;
			}
			// The loading dialog opened here is closed at the start of both onSuccess and
			// onFailure.
			showLoadDialog("正在登录，请稍候。。。");
			RequestData();
			break;
		case R.id.regist:
			startActivity(RegisterActivity.class);
			break;
		default:
			break;
		}
		
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
		}
	};

	@Override
	public void onSuccess(String responseData) {
		// Closed before parsing, so every outcome, including a JSON error, dismisses the dialog.
		closeLoadDialog();
		if("".equals(responseData)){
			Message msg=handler.obtainMessage();
			msg.obj="登录失败";
			handler.sendMessage(msg);
		}else{
			try {
				JSONObject json = new JSONObject(responseData);
				if(("1").equals(json.getString("status"))){
					// The "data" field is parsed with Gson into PersonalBean and stored before
					// anything reads the user id.
					setPersonalfo(new Gson().fromJson(json.getString("data"), PersonalBean.class));
					Message msg=handler.obtainMessage();
					msg.obj="登录成功";
					// Runs after setPersonalfo, so the sign-in is reported only once the profile
					// has been saved.
					MobclickAgent.onProfileSignIn(getLoginUserId());
					handler.sendMessage(msg);
					startActivity(MainActivity.class);
					finish();
				}else{
					Message msg=handler.obtainMessage();
					msg.obj=json.getString("msg");
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg=handler.obtainMessage();
				msg.obj="登录失败";
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onFailure(String responseData) {
		closeLoadDialog();
		Message msg=handler.obtainMessage();
		msg.obj=responseData;
		handler.sendMessage(msg);
	}
}
