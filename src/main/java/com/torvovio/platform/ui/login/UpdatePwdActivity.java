/*
 * Sets a new password for an account whose phone number arrives in the launching Intent's "phone"
 * extra. onClick checks that both fields are filled and equal, and then requestData posts the
 * number and the trimmed new password through HttpThreadTask. Each outcome becomes a toast via the
 * main-thread Handler, and only a reply with status "1" closes the page.
 */
package com.torvovio.platform.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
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

/**
 * 用户-修改密码页面
 * **/
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener{

	private EditText pwd,pwdagain;
	private Button completbtn;
	private String phone = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_update);
		initView();
		initData();
		setListener();
	}
	
	private void initView(){
		pwd = (EditText)findViewById(R.id.userpwd);
		pwdagain = (EditText)findViewById(R.id.pwd_again);
		completbtn = (Button)findViewById(R.id.completbtn);
	}
	
	private void initData(){
		// getStringExtra returns null when the extra is absent, replacing the "" default, and that
		// value is then sent as loginname.
		phone = getIntent().getStringExtra("phone");
	}
	
	private void setListener(){
		completbtn.setOnClickListener(this);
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
	 * 修改密码
	 * **/
	private void requestData(){
		showLoadDialog("正在修改密码，请稍候。。。");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginname", phone);
		map.put("newpwd", pwd.getText().toString().trim());
		new HttpThreadTask(constants.UPDATEPWD, map, new ResponseListener() {
			@Override
			public void onSuccess(String responseData) {
				closeLoadDialog();
				// Empty replies, replies that are not JSON or have no "status", and a non-"1"
				// reply without "msg" all fall back to the generic failure toast.
				if(!"".equals(responseData)){
					try {
						JSONObject json = new JSONObject(responseData);
						if("1".equals(json.getString("status"))){
							Message msg = handler.obtainMessage();
							msg.obj = "修改密码成功";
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
						msg.obj = "修改密码失败";
						handler.sendMessage(msg);
					}
				}else{
					Message msg = handler.obtainMessage();
					msg.obj = "修改密码失败";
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.completbtn:
			// Checks stop at the first failure: new password, then confirmation, then equality; a
			// mismatch clears both fields and refocuses the first before any request is sent.
			if(isInputEmpty(pwd)){
				showToast("请输入密码");
				pwd.requestFocus();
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
						requestData();
					}
				}
			}
			break;
		}
	}
	
}
