/*
 * Runs user registration: the phone number is checked, a verification code is requested and the
 * code from the reply is kept in memory, and then a chain of field checks in onClick must pass
 * before the login name and password are posted. Both network calls go through HttpThreadTask with
 * a ResponseListener, and every result message is routed through one Handler that shows it as a
 * toast. capphone and capnumber are shared between the code request and the register check, and a
 * 60-second TimeCount keeps the code button locked between requests.
 */
package com.torvovio.platform.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户-注册页面
 * **/
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private EditText phone,pwd,pwdagain,captchas;
	private Button getcaptchas,regist;
	private TextView registrationProtocol;
	/**
	 * Both stay empty until a code request succeeds; capnumber then holds the reply's "data" value
	 * and capphone the number it was requested for.
	 */
	private String capphone = "",capnumber = "";
	/**
	 * Counts down 60 000 ms in 1 000 ms steps; onDestroy cancels it so its callbacks stop changing
	 * the button after the page is gone.
	 */
	TimeCount timeCount = new TimeCount(60000, 1000);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		setListener();
	}

	@Override
	public void onDestroy() {
		timeCount.cancel();
		super.onDestroy();
	}

	private void initView(){
		phone = (EditText)findViewById(R.id.userphone);
		pwd = (EditText)findViewById(R.id.pwd);
		pwdagain = (EditText)findViewById(R.id.pwd_agein);
		captchas = (EditText)findViewById(R.id.captchas);
		getcaptchas = (Button)findViewById(R.id.getcaptchas);
		registrationProtocol = (TextView)findViewById(R.id.registration_protocol);
		regist = (Button)findViewById(R.id.registbtn);
	}
	
	private void setListener(){
		getcaptchas.setOnClickListener(this);
		regist.setOnClickListener(this);
		registrationProtocol.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.obj != null){
				showToast(msg.obj.toString());
			}
		}
	};
	
	/**
	 * 注册功能
	 * **/
	private void requestData(){
		showLoadDialog("正在注册，请稍候。。。");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginname", phone.getText().toString().trim());
		map.put("password", pwd.getText().toString().trim());
		new HttpThreadTask(constants.REGISTERED, map, new ResponseListener() {
			@Override
			public void onSuccess(String responseData) {
				closeLoadDialog();
				// An empty reply, a reply that is not JSON or has no "status", and a non-"1"
				// status without "msg" each end in the generic failure toast; only status "1"
				// closes the page.
				if(!"".equals(responseData)){
					try {
						JSONObject json = new JSONObject(responseData);
						if("1".equals(json.getString("status"))){
							Message msg = handler.obtainMessage();
							msg.obj = "注册成功";
							handler.sendMessage(msg);
							finish();
						}else{
							Message msg = handler.obtainMessage();
							msg.obj = json.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = handler.obtainMessage();
						msg.obj = "注册失败";
						handler.sendMessage(msg);
					}
				}else{
					Message msg = handler.obtainMessage();
					msg.obj = "注册失败";
					handler.sendMessage(msg);
				}
			}
			@Override
			public void onFailure(String responseData) {
				closeLoadDialog();
				Message msg = handler.obtainMessage();
				msg.obj = responseData;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 获取验证码
	 * **/
	private void requestCaptchas(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile_num", phone.getText().toString().trim());
		map.put("dowhat", "");
		new HttpThreadTask(constants.CAPTCHAS, map, new ResponseListener() {
			@Override
			public void onSuccess(String responseData) {
				if(!"".equals(responseData)){
					try {
						JSONObject json = new JSONObject(responseData);
						if("1".equals(json.getString("status"))){
							// The number is read from the field again when the reply arrives, so
							// the field's text at that moment becomes capphone.
							capphone = phone.getText().toString().trim();
							capnumber = json.getString("data");
						}else{
							Message msg = handler.obtainMessage();
							msg.obj = json.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = handler.obtainMessage();
						msg.obj = "验证码发送失败";
						handler.sendMessage(msg);
					}
				}else{
					Message msg = handler.obtainMessage();
					msg.obj = "验证码发送失败";
					handler.sendMessage(msg);
				}
			}
			@Override
			public void onFailure(String responseData) {
				Message msg = handler.obtainMessage();
				msg.obj = responseData;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcaptchas://获取验证码
			if(isInputEmpty(phone)){
				showToast("请输入您的手机号码");
				phone.requestFocus();
			}else{
				if(Utils.isMobileNO(phone.getText().toString())){
					// The button is locked and the countdown started as soon as the request is
					// sent, without waiting for the reply, so a failed request also leaves it
					// locked until onFinish.
					requestCaptchas();
					getcaptchas.setClickable(false);
					timeCount.start();
				}else{
					showToast("请输入正确的手机号码");
				}
			}
			break;
		case R.id.registration_protocol://注册协议
			startActivity(RegistrationProtocolActivity.class);
			break;
		case R.id.registbtn://注册
			// Checks stop at the first failure in this order: phone present and valid, password
			// present and 6 to 20 characters, confirmation present and equal, a code already
			// fetched for this same number, a code typed, and a match with capnumber; only then is
			// requestData called.
			if(isInputEmpty(phone)){
				showToast("请输入您的手机号码");
				phone.requestFocus();
			}else{
				if(!Utils.isMobileNO(phone.getText().toString())){
					showToast("请输入正确的手机号码");
				}else{
					if(isInputEmpty(pwd)){
						showToast("请输入密码");
						pwd.requestFocus();
					}else if(pwd.getText().toString().length() < 6 || pwd.getText().toString().length () > 20){
						showToast("请输入6~20位密码");
					}else{
						if(isInputEmpty(pwdagain)){
							showToast("请再次输入密码");
							pwdagain.requestFocus();
						}else{
							if(!pwd.getText().toString().equals(pwdagain.getText().toString())){
								showToast("您两次输入输入的密码不一致，请重新输入");
								pwd.setText("");
								pwdagain.setText("");
								pwd.requestFocus();
							}else{
								if("".equals(capnumber)){
									showToast("请先获取验证码");
								}else if(!"".equals(capphone) && !capphone.equals(phone.getText().toString().trim())){
									showToast("验证码对应的手机号码发生改变，请先获取验证码");
								}else{
									if(isInputEmpty(captchas)){
										showToast("请输入验证码");
										captchas.requestFocus();
									}else{
										// The trimmed input must equal the stored code exactly,
										// e.g. " 1234 " matches "1234".
										if(capnumber.equals(captchas.getText().toString().trim())){
											requestData();
										}else{
											showToast("输入的验证码不正确");
										}
									}
								}
							}
						}
					}
				}
			}
			break;
		}
	}
	
	// 定义内部类,重写onTick和onFinish方法 
	class TimeCount extends CountDownTimer { 
		public TimeCount(long millisInFuture, long countDownInterval) { 
			super(millisInFuture, countDownInterval); 
		} 
	 	@Override 
	 	public void onFinish() { 
	 		getcaptchas.setClickable(true); 
			getcaptchas.setText("获取"); 
	     	this.cancel(); 
		} 
		@Override
	   	public void onTick(long millisUntilFinished) { 
	 	   	getcaptchas.setClickable(false); 
	 	   	getcaptchas.setText(millisUntilFinished / 1000+ "秒"); 
		} 
	}
	
}
