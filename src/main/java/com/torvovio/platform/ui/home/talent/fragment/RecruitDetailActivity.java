/*
 * Shows one recruitment posting, fetched by the id passed in the "recruitment_id" intent extra,
 * and lets the viewer share it or apply with a résumé. onCreate wires the views, starts the detail
 * request and then sets click listeners. The HTTP reply arrives in onSuccess or onFailure, which
 * only post a message to the handler. The handler then parses the JSON into bean on its own thread
 * and fills the text views.
 */
package com.torvovio.platform.ui.home.talent.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.RecruitDetailBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.common.ShareDialog;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.dialog.DialogResume;
import com.google.gson.Gson;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 招聘详情
 */
public class RecruitDetailActivity extends BaseActivity implements View.OnClickListener ,ResponseListener{

	private LinearLayout layleft, layright;
	private TextView title;
	private TextView title_right;
	private TextView texttitle, textpernum, textmoney, textaddress,
			texttime, texttype, textbrand, textton, textother,
			textcompany, textcall, textphone, textemail;
	
	private Button releaseButton;
	
	 /**
	  * Null until parseData runs. The apply and share clicks both read it, so a tap made before
	  * the reply arrives gets a toast instead of a dialog.
	  */
	 RecruitDetailBean bean;
	 Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruit_details);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		layright = (LinearLayout) findViewById(R.id.titlelay_right);
		title = (TextView) findViewById(R.id.title);
		title_right = (TextView) findViewById(R.id.title_right);
		
		texttitle = (TextView) findViewById(R.id.recruit_title);
		textpernum = (TextView) findViewById(R.id.recruit_number);
		textmoney = (TextView) findViewById(R.id.recruit_money);
		textaddress = (TextView) findViewById(R.id.recruit_address);
		texttime = (TextView) findViewById(R.id.recruit_createtime);
		texttype = (TextView) findViewById(R.id.recruit_type);
		textbrand = (TextView) findViewById(R.id.recruit_brand);
		textton = (TextView) findViewById(R.id.recruit_ton);
		textother = (TextView) findViewById(R.id.recruit_other);
		textcompany = (TextView) findViewById(R.id.recruit_company);
		textcall = (TextView) findViewById(R.id.recruit_call);
		textphone = (TextView) findViewById(R.id.recruit_phone);
		textemail = (TextView) findViewById(R.id.recruit_email);
		
		// 立即投简历
		releaseButton = (Button) findViewById(R.id.apply);
		// Identity type "1" never sees the apply button. parseData can also hide it later, and
		// nothing in this class makes it visible again.
		if("1".equals(getPersonalInfo().getIdentitytype())){
			releaseButton.setVisibility(View.GONE);
		}
	}

	private void initData() {
		title.setText("信息详情");
		
		title_right.setText("分享");
		title_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_fenxiang), null, null, null);
		
		String recruitment_id=getIntent().getStringExtra("recruitment_id");
		// Without an id there is nothing to load, so the screen closes instead of sending a
		// request.
		if(!Utils.isEmpty(recruitment_id)){
			showLoadDialog("正在加载...");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("recruitment_id", recruitment_id);
		// The activity itself is the ResponseListener, so the reply lands in onSuccess or
		// onFailure below.
		new HttpThreadTask(constants.RECRUIT_DETAILS, map, this).start();
		}else {
			finish();
		}
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	private void setListener() {
		layleft.setOnClickListener(RecruitDetailActivity.this);
		layright.setOnClickListener(RecruitDetailActivity.this);
		releaseButton.setOnClickListener(RecruitDetailActivity.this);
	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.apply:
			// Applying needs a logged-in user id and a parsed posting with a non-empty
			// recruitment_id, which DialogResume receives. Otherwise the user gets the login
			// prompt or an error toast.
			if(!Utils.isEmpty(getLoginUserId())){
				if(bean!=null&&!Utils.isEmpty(bean.getRecruitment_id())){
					DialogResume dialog = new DialogResume(this, bean.getRecruitment_id());
					dialog.show();
				}else {
					showToast("招聘信息异常，无法投递简历");
				}
				
			}else {
				DialogPrompt.showDialogPromptHasNO(this, "请先登录 !",
						 new DialogPrompt.OnPromptDialogListener() {
							
							@Override
							public void backPromptDialog(int data) {
								// The prompt's int value is ignored; any callback opens the login
								// screen.
								startActivity(LoginActivity.class);
							}
						});
			}
			break;
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.titlelay_right:
			if(bean!=null&&!Utils.isEmpty(bean.getShareurl())){
				// The share title is address, tonnage, "吨", type and "机手招聘" joined with no
				// separators. For example, address "A", tonnage "25" and type "B" give
				// "A25吨B机手招聘".
				ShareDialog dialog = new ShareDialog(this, mTencent,bean.getAddress()+bean.getTonnage()+"吨"+bean.getType()+"机手招聘", "", "", bean.getShareurl());
				dialog.show();
			}else {
				showToast("找不到分享链接，分享失败");
			}
			break;
		}
	}

	// 服务器返回看信息详情
	@Override
	public void onSuccess(final String responseData) {
		super.closeLoadDialog();
		
		try {
			JSONObject json=new JSONObject(responseData);
			// Status "1" sends the "data" string to the handler as what 1, and any other status
			// sends the server's "msg" as what 0. A missing key or malformed JSON throws
			// JSONException, which is routed to onFailure with a fixed text.
			String status=json.getString("status");
			if("1".equals(status)){
				handler.obtainMessage(1, json.getString("data")).sendToTarget();
			}else {
				handler.obtainMessage(0, json.getString("msg")).sendToTarget();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
		
	}
	
	@Override
	public void onFailure(final String responseData) {
		super.closeLoadDialog();
		// Reached both from the HTTP task and from the catch block in onSuccess. Either way, the
		// text is posted as what 0 and the handler shows it as a toast.
		handler.obtainMessage(0, responseData).sendToTarget();
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					parseData(msg.obj.toString());
				}
				break;
			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				
				break;
			}
		}
	};
	/** 请求网络后解析对象数据 */
	private void parseData(final String str) {
		Gson gson = new Gson();
		bean = gson.fromJson(str, RecruitDetailBean.class);
		if(bean!=null){
			setData(bean);
		}
		// The apply button is also hidden when the logged-in user id equals the posting's user_id.
		// A logged-out user, with an empty id, keeps the button.
		if(bean!=null&&!Utils.isEmpty(getLoginUserId())&&getLoginUserId().equals(bean.getUser_id())){
			releaseButton.setVisibility(View.GONE);
		}
	}
	
	/** 设置值 */
	private void setData(RecruitDetailBean bean) {
		// For example, tonnage "25" and type "B" give "25吨B机手招聘". Only number and tonnage are
		// guarded by isEmpty and keep their layout text when empty; the other fields are set
		// unconditionally.
		texttitle.setText(bean.getTonnage()+"吨"+bean.getType()+"机手招聘");
		if(!Utils.isEmpty(bean.getNumber())){
			// For example, number "3" shows "3人".
			textpernum.setText(bean.getNumber()+"人");
		}
		textmoney.setText(bean.getSalaryid());
		// Province and city are joined with no separator.
		textaddress.setText(bean.getProvice()+bean.getCity());
		texttime.setText(bean.getCreatedate());
		texttype.setText(bean.getType());
		textbrand.setText(bean.getBrand());
		if(!Utils.isEmpty(bean.getTonnage()))
		textton.setText(bean.getTonnage()+"吨");
		textother.setText(bean.getOther());
		textcompany.setText(bean.getCompany());
		textcall.setText(bean.getUsername());
		textphone.setText(bean.getTel());
		textemail.setText(bean.getEmail());
	}
}
