/*
 * Shows one driver resume, fetched by the "resume_id" intent extra; if that extra is empty, the
 * screen closes without a request. The background task reports through onSuccess and onFailure,
 * which forward results to the handler so view updates run on the handler's thread. A status of
 * "1" makes Gson parse the data into the bean field, which fills the views. Before that, the share
 * and image taps read the bean and do nothing useful while it is null.
 */
package com.torvovio.platform.ui.mine.driver;

import android.annotation.SuppressLint;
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

/**
 * 简历详情
 */
public class ResumeDetailActivity extends BaseActivity implements
		View.OnClickListener, ResponseListener {

	private LinearLayout layleft;
	private LinearLayout layright;
	private TextView title;
	private TextView title_right;
	private TextView textname;
	private TextView textsex;
	private TextView textmoney;
	private TextView textaddress;
	private TextView textphone;
	private TextView textemail;
	private TextView textborth;
	private TextView textdrivlife;
	private TextView texttype;
	private TextView textbrand;
	private TextView textton;
	private ImageView imageoperation;
	private ImageView imagedriving;
	private TextView textother;
	/**
	 * Stays null until parseData runs; onClick and showImage both check it before use.
	 */
	private JobDetailBean bean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_details);
		initView();
		initData();
		setListener();
	}

	private void initView() {

		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		layright = (LinearLayout) findViewById(R.id.titlelay_right);
		title = (TextView) findViewById(R.id.title);
		title_right = (TextView) findViewById(R.id.title_right);

		textname = (TextView) findViewById(R.id.job_detail_name);
		textsex = (TextView) findViewById(R.id.job_detail_sex);
		textmoney = (TextView) findViewById(R.id.job_detail_money);
		textaddress = (TextView) findViewById(R.id.job_detail_address);
		textphone = (TextView) findViewById(R.id.job_detail_phone);
		textemail = (TextView) findViewById(R.id.job_detail_email);
		textborth = (TextView) findViewById(R.id.job_detail_borthdate);
		textdrivlife = (TextView) findViewById(R.id.job_detail_drivinglife);
		texttype = (TextView) findViewById(R.id.job_detail_type);
		textbrand = (TextView) findViewById(R.id.job_detail_brand);
		textton = (TextView) findViewById(R.id.job_detail_ton);
		imageoperation = (ImageView) findViewById(R.id.job_detail_operation);
		imagedriving = (ImageView) findViewById(R.id.job_detail_driving);
		textother = (TextView) findViewById(R.id.job_detail_other);
	}

	private void initData() {
		title.setText("简历详情");

		title_right.setText("分享");
		// Places the share icon to the left of the "分享" text, with no drawable on the other three
		// sides.
		title_right.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.icon_fenxiang), null,
				null, null);

		String resume_id = getIntent().getStringExtra("resume_id");
		// An empty id closes the screen at once, so no request is made.
		if (!Utils.isEmpty(resume_id)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("resume_id", resume_id);
			// This activity is passed as the ResponseListener that receives the reply.
			HttpThreadTask task = new HttpThreadTask(
					constants.DRIVER_RESUME_DETAIL, map, this);
			task.start();

		} else {
			finish();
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
		case R.id.job_detail_operation:// 操作证
			showImage(0);
			break;
		case R.id.job_detail_driving:// 行驶证
			showImage(1);
			break;
		case R.id.titlelay_left: // 返回
			finish();
			break;
		case R.id.titlelay_right: // 分享
			// Sharing needs both a parsed bean and a non-empty share URL; otherwise the toast
			// below is shown.
			if (bean != null && !Utils.isEmpty(bean.getShareurl())) {
				Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
						getApplicationContext());
				// The share title joins province, city, tonnage, "吨", type and "机手简历", leaving
				// out tonnage with "吨" and type when missing. For
				// example, a tonnage of "25" gives "…25吨…机手简历".
				ShareDialog shareDialog = new ShareDialog(this, mTencent, bean
						.getProvice()
						+ bean.getCity()
						+ (Utils.isEmpty(bean.getTonnage()) ? "" : bean.getTonnage() + "吨")
						+ (bean.getType() == null ? "" : bean.getType()) + "机手简历", "", "", bean.getShareurl());
				shareDialog.show();
			} else {
				showToast("找不到分享链接，分享失败");
			}
			break;
		}
	}

	// 显示照片
	private void showImage(int index) {
		// Always holds two entries, so index 0 (operation) and index 1 (driving) stay aligned with
		// the values passed from onClick; a missing URL becomes "".
		ArrayList<String> arrayList = new ArrayList<String>();
		if (bean != null) {
			if (!Utils.isEmpty(bean.getImgoperation())) {
				arrayList.add(bean.getImgoperation());// 操作证
			} else {
				arrayList.add("");// 操作证
			}
			if (!Utils.isEmpty(bean.getImgdrive())) {
				arrayList.add(bean.getImgdrive());// 行驶证
			} else {
				arrayList.add("");// 行驶证
			}
			showImageDetail(index, arrayList);
		}
	}

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject jsonObject = new JSONObject(responseData);
			// Status "1" sends message 1 carrying the data string; anything else sends message 0
			// carrying the server's msg.
			if ("1".equals(jsonObject.getString("status"))) {
				handler.obtainMessage(1, jsonObject.getString("data"))
						.sendToTarget();
			} else {
				handler.obtainMessage(0, jsonObject.getString("msg"))
						.sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
	}

	@Override
	public void onFailure(String responseData) {
		// Message 0 shows the text as a toast in the handler's default branch.
		handler.obtainMessage(0, responseData).sendToTarget();
	}

	// 处理
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 parses the data; any other code only shows its text.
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

	private void parseData(String data) {
		Gson gson = new Gson();
		// Replaces any earlier bean; a null result leaves the views and the old field value as
		// they were.
		bean = gson.fromJson(data, JobDetailBean.class);
		if (bean != null) {
			setData(bean);
		}
	}

	private void setData(JobDetailBean bean) {
		textname.setText(bean.getUsername());
		textsex.setText(bean.getSex());
		textmoney.setText(bean.getSalaryid());
		// A null city or province becomes "", so the address does not read "null". This changes
		// the bean itself, so the share title later uses "" as well.
		if (bean.getCity() == null) {
			bean.setCity("");
		}
		if (bean.getProvice() == null) {
			bean.setProvice("");
		}
		textaddress.setText(bean.getProvice() + bean.getCity());
		textphone.setText(bean.getPhone());
		textemail.setText(bean.getEmail());
		textborth.setText(bean.getBirthdata());
		textdrivlife.setText(bean.getDriverdate());
		texttype.setText(bean.getType());
		textbrand.setText(bean.getBrand());
		// Without a tonnage, the view keeps its layout text; with "25", it shows "25吨".
		if (!Utils.isEmpty(bean.getTonnage())) {
			textton.setText(bean.getTonnage() + "吨");
		}
		ImageOpera.getInstance(this).loadImage(bean.getImgoperation(),
				imageoperation);
		ImageOpera.getInstance(this).loadImage(bean.getImgdrive(), imagedriving);
		textother.setText(bean.getOther());
	}

}
