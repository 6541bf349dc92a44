/*
 * Shows one job seeker's details, fetched by the findjob_id intent extra, and lets the user share
 * them or open the two photos. initData starts an HttpThreadTask with this activity as its
 * listener. onSuccess and onFailure turn the reply into a message for the handler, which parses
 * the data with Gson into bean and fills the text and image views. bean stays null until that
 * parse succeeds, so the share and photo clicks have nothing to act on before then.
 */
package com.torvovio.platform.ui.home.talent.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.JobDetailBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.common.ShareDialog;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.google.gson.Gson;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends BaseActivity implements View.OnClickListener, ResponseListener{
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private TextView title,title_right,textname,textsex,textmoney,textaddress,textphone,textemail;
	private TextView textborth,textdrivlife,texttype,textbrand,textton,textother;
	private ImageView imageoperation,imagedriving;
	private LinearLayout layleft,layright;
	Tencent mTencent;
	JobDetailBean bean;
	/**
	 * Messages with what 1 carry the data JSON string to parse, and any other what carries text to
	 * show as a toast. A null obj is ignored in both cases. The handler is created with the
	 * activity, so its work runs on that thread's looper rather than on the thread that posts the
	 * message.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj!=null) {
					parseData(msg.obj.toString());
				}
				break;
			default:
				if (msg.obj!=null) {
					showToast(msg.obj.toString());
				}
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_details);
		initView();
		initData();
		setListener();
	}
	private void initView() {
		layleft=(LinearLayout)findViewById(R.id.titlelay_left);
		layright=(LinearLayout)findViewById(R.id.titlelay_right);
		title=(TextView)findViewById(R.id.title);
		title_right=(TextView)findViewById(R.id.title_right);
		textname=(TextView)findViewById(R.id.job_detail_name);
		textsex=(TextView)findViewById(R.id.job_detail_sex);
		textmoney=(TextView)findViewById(R.id.job_detail_money);
		findViewById(R.id.job_detail_money_lay).setVisibility(View.VISIBLE);
		textaddress=(TextView)findViewById(R.id.job_detail_address);
		findViewById(R.id.job_detail_address_lay).setVisibility(View.VISIBLE);
		textphone=(TextView)findViewById(R.id.job_detail_phone);
		textemail=(TextView)findViewById(R.id.job_detail_email);
		textborth=(TextView)findViewById(R.id.job_detail_borthdate);
		textdrivlife=(TextView)findViewById(R.id.job_detail_drivinglife);
		texttype=(TextView)findViewById(R.id.job_detail_type);
		textbrand=(TextView)findViewById(R.id.job_detail_brand);
		textton=(TextView)findViewById(R.id.job_detail_ton);
		imageoperation=(ImageView)findViewById(R.id.job_detail_operation);
		imagedriving=(ImageView)findViewById(R.id.job_detail_driving);
		textother=(TextView)findViewById(R.id.job_detail_other);
	}
	private void initData() {
		title.setText("信息详情");
		title_right.setText("分享");
		title_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fenxiang), null, null, null);
		// Created here so the share dialog and onActivityResult use the same instance.
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		String recruitment_id=this.getIntent().getStringExtra("findjob_id");
		// Without an id there is nothing to load, so the screen closes at once instead of sending
		// a request.
		if (!Utils.isEmpty(recruitment_id)) {
			showLoadDialog("正在加载...");
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("findjob_id", recruitment_id);
			new HttpThreadTask(constants.JOB_DETAIL, map, this).start();
		}else{
			this.finish();
		}
	}
	private void setListener() {
		layleft.setOnClickListener(this);
		layright.setOnClickListener(this);
		imageoperation.setOnClickListener(this);
		imagedriving.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.job_detail_operation:
			showImage(0);
			break;
		case R.id.job_detail_driving:
			showImage(1);
			break;
		case R.id.titlelay_left:
			this.finish();
			break;
		case R.id.titlelay_right:
			if (bean!=null&&!Utils.isEmpty(bean.getShareurl())) {
				// 分享
				ShareDialog shareDialog = new ShareDialog(this, mTencent, bean.getAddress()+bean.getTonnage()+"吨"+bean.getType()+"机手求职", "", "", bean.getShareurl());
				shareDialog.show();
			} else {
				showToast("找不到分享链接，分享失败");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * pos picks which photo the viewer opens first: 0 for the operation photo, 1 for the driving
	 * photo. The viewer opens only when both URLs are non-empty, so the list always holds the
	 * operation photo at index 0 and the driving photo at index 1.
	 */
	private void showImage(int pos) {
		if (bean==null) {
			return;
		}
		ArrayList<String> imageUris=new ArrayList<String>();
		if (!Utils.isEmpty(bean.getImgoperation())) {
			imageUris.add(bean.getImgoperation());
			if (!Utils.isEmpty(bean.getImgdrive())) {
				imageUris.add(bean.getImgdrive());
				showImageDetail(pos, imageUris);
			}
		}
	}
	@Override
	public void onSuccess(String responseData) {
		closeLoadDialog();
		try {
			JSONObject json=new JSONObject(responseData);
			// Only status "1" counts as success. data is passed on as a string and parsed later on
			// the handler's thread, while a JSON error is reported through onFailure with a fixed
			// message.
			if ("1".equals(json.getString("status"))) {
				
				handler.obtainMessage(1, json.getString("data")).sendToTarget();
			}else{
				handler.obtainMessage(0, json.getString("msg")).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
	}
	@Override
	public void onFailure(String responseData) {
		closeLoadDialog();
		handler.obtainMessage(0, responseData).sendToTarget();
	}
	
	private void parseData(String str){
		bean=new Gson().fromJson(str, JobDetailBean.class);
		if (bean!=null) {
			setData(bean);
		}
	}
	private void setData(JobDetailBean bean){
		textname.setText(bean.getUsername());
		textsex.setText(bean.getSex());
		textmoney.setText(bean.getSalaryid());
		textaddress.setText(bean.getAddress());
		textphone.setText(bean.getPhone());
		textemail.setText(bean.getEmail());
		textborth.setText(bean.getBirthdata());
		textdrivlife.setText(bean.getDriverdate());
		texttype.setText(bean.getType());
		textbrand.setText(bean.getBrand());
		// The ton suffix is added only when tonnage is non-empty, so an empty value leaves the
		// view as laid out.
		if (!Utils.isEmpty(bean.getTonnage())) {
			textton.setText(bean.getTonnage()+"吨");
		}
		ImageOpera.getInstance(this).loadImage(bean.getImgoperation(), imageoperation);
		ImageOpera.getInstance(this).loadImage(bean.getImgdrive(), imagedriving);
		textother.setText(bean.getOther()+"");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the SDK instance so the outcome of a share started from
		// ShareDialog can be delivered.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
}
