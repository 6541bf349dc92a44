/*
 * Verifies a phone number before a password reset. It asks the server for an SMS code for the
 * typed number, and stores both the code the server returns and the number it was sent to. On
 * "next", it compares the typed code with the stored one and opens UpdatePwdActivity with that
 * number. capphone and capnumber are written by the network callback and read by the click
 * handler. While a code is pending, TimeCount keeps the request button disabled for 60 seconds.
 * Server messages and parse errors become toasts through handler.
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

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//忘记密码
public class ForgetActivity extends BaseActivity implements View.OnClickListener{
	private EditText phone;
	private EditText captchas;
	private Button getcaptchas;
	/**
	 * Number the last code was sent to. It is set in the same success branch as capnumber, so both
	 * are empty until a request succeeds.
	 */
	private String capphone = "";
	/**
	 * Code returned by the server. An empty value means no code has been received yet, and the
	 * next button refuses to continue.
	 */
	private String capnumber = "";
	private Button nextbtn;
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initView();
		setListener();
	}
	
	private void initView() {
		phone = (EditText) findViewById(R.id.userphone);
		captchas = (EditText) findViewById(R.id.captchas);
		getcaptchas = (Button) findViewById(R.id.getcaptchas);
		nextbtn = (Button) findViewById(R.id.nextbtn);
	}
	
	private void setListener() {
		getcaptchas.setOnClickListener(this);
		nextbtn.setOnClickListener(this);
	}
	
	/*下一步*/
	private void startNext(){
		// Passes capphone rather than the field text; the check in onClick has already made them
		// equal.
		startActivity(UpdatePwdActivity.class,new String[]{"phone"},new String[]{capphone});
		finish();
	}
	
	/*获取验证码*/
	private void requestCaptchas() {
		// "dowhat" is sent as "update" next to the trimmed number, for the constants.CAPTCHAS
		// endpoint.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("mobile_num",phone.getText().toString().trim());
		map.put("dowhat", "update");
		new HttpThreadTask(constants.CAPTCHAS, map, new ResponseListener() {
			@Override
			public void onSuccess(String responseData) {
				// An empty response and a JSON parse error both show the same "sending failed"
				// toast.
				if("".equals(responseData)){
					Message msg=handler.obtainMessage();
					msg.obj="验证码发送失败";
					handler.sendMessage(msg);
				}else{
					try {
						JSONObject json = new JSONObject(responseData);
						// Only status "1" stores the number and code; any other status shows the
						// server's msg text instead.
						if(("1").equals(json.getString("status"))){
							capphone = phone.getText().toString().trim();
							capnumber = json.getString("data");
						}else{
							Message msg=handler.obtainMessage();
							msg.obj=json.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg=handler.obtainMessage();
						msg.obj="验证码发送失败";
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(String responseData) {
				Message msg=handler.obtainMessage();
				msg.obj=responseData;
				handler.sendMessage(msg);
			}

		}).start();
	}

	
	@Override	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcaptchas:
			if(isInputEmpty(phone)){
				showToast("请输入您的手机号码");
				phone.requestFocus();
				return;
			}
			requestCaptchas();
			// The button is disabled as soon as the request starts, whether or not it succeeds,
			// and stays disabled until TimeCount finishes.
			getcaptchas.setClickable(false);
			timeCount.start();// 开始计时
			break;
		case R.id.nextbtn:
			if(isInputEmpty(phone)){
				showToast("请输入您的手机号码");
				phone.requestFocus();
				return;
			}
			if("".equals(capnumber)){
				showToast("请先获取验证码");
				return;
			}else{
				// Rejects a code that was sent to a different number. For example, if a code was
				// requested for number A and the field was then edited to B, the user must request
				// again.
				if(!"".equals(capphone) && !capphone.equals(phone.getText().toString().trim())){
					showToast("验证码对应的手机号码发生改变，请先获取验证码");
					return;
				}
			}
			if(isInputEmpty(captchas)){
				showToast("请输入验证码");
				captchas.requestFocus();
				return;
			}
			// The code is checked on the device against the value stored from the server response,
			// after trimming the typed text.
			if(capnumber.equals(captchas.getText().toString().trim())){
				startNext();
				finish();
			}else{
				showToast("输入的验证码不正确");
			}
			break;
		default:
			break;
		}
		
	}
	
	
	/* 验证码按钮的倒计时 */
	TimeCount timeCount = new TimeCount(60000, 1000);

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override	
		public void onFinish() {
			getcaptchas.setClickable(true);
			getcaptchas.setText("获取");
			cancel();
		}

		@Override	
		public void onTick(long millisUntilFinished) {
			getcaptchas.setClickable(false);
			// Shows whole seconds left; with 59999 ms remaining, integer division gives 59.
			getcaptchas.setText(millisUntilFinished / 1000 + "秒");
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
	public void onDestroy() {
		// Stops the countdown so no further onTick or onFinish calls touch the button after the
		// activity is destroyed.
		timeCount.cancel();
		super.onDestroy();
	}
	
}
