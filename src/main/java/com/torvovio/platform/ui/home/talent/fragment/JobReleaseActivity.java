/*
 * Collects a resume, a salary choice and a work location from pickers and publishes them as a
 * job-seeking post. Each time the screen resumes, requestData reloads the user's resumes, so a
 * resume added elsewhere shows up on return; a failed or rejected fetch closes the screen. The
 * publish button checks that all three fields are filled, sends the form through HttpThreadTask,
 * and passes the reply to the handler. On success, the handler sets RESULT_OK and finishes.
 */
package com.torvovio.platform.ui.home.talent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.mine.driver.ResumeAddActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JobReleaseActivity extends BaseActivity implements
		View.OnClickListener, ResponseListener {

	private EditText editresume;
	private EditText editmoney;
	private EditText editaddress;

	private Button releaseButton;

	private TextView title;
	private LinearLayout layleft;

	/**
	 * Lets anonymous listeners pass the activity as a context, since this inside them refers to
	 * the listener.
	 */
	private JobReleaseActivity	_this	= this;
	/**
	 * Labels are "简历" plus create date, in the same order as rembeanlist. They are used for
	 * display, and a label's position gives the matching resume id.
	 */
	private List<String>		remlist	= new ArrayList<String>();

	/**
	 * Holds the resume id that onSelected takes from the picked position.
	 */
	private String	resumeid;
	/**
	 * Set only by the address picker; editaddress shows the two values joined.
	 */
	private String	provice;
	private String	city;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_release);
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onResume() {
		// Resumes are reloaded on every resume, not only on create, so a resume added in
		// ResumeAddActivity is listed when the user returns.
		requestData();
		super.onResume();
	}

	private void initView() {

		layleft = (LinearLayout) findViewById(R.id.titlelay_left);

		title = (TextView) findViewById(R.id.title);

		editresume = (EditText) findViewById(R.id.edit_resume);
		editmoney = (EditText) findViewById(R.id.edit_salay);
		editaddress = (EditText) findViewById(R.id.edit_address);

		releaseButton = (Button) findViewById(R.id.rentin_release_releasebutton);
	}

	private void initData() {

		title.setText("机手求职信息");

	}

	private void setListener() {

		layleft.setOnClickListener(this);
		editresume.setOnClickListener(this);
		editmoney.setOnClickListener(this);
		editaddress.setOnClickListener(this);

		releaseButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rentin_release_releasebutton:
			// The request starts only when all three fields have text; the loading dialog is
			// closed again in onSuccess or onFailure.
			if (!hasEmptyField()) {
				showLoadDialog("正在发布，请稍候。。。");
				new HttpThreadTask(constants.JOB_RELEASE, getReleaseParams(), this).start();
			}
			break;

		case R.id.edit_resume:
			// With no resumes, the prompt offers to add one; the list is fetched again when this
			// screen resumes.
			if (remlist == null || remlist.size() == 0) {

				DialogPrompt.showDialogPromptHasNO(_this, "暂无简历，请添加简历", new DialogPrompt.OnPromptDialogListener() {
					@Override
					public void backPromptDialog(int code) {
						Intent intent = new Intent(_this, ResumeAddActivity.class);
						startActivity(intent);
					}
				});

			} else {
				showChoiceDialog(remlist, 1);
			}
			break;

		case R.id.edit_salay:
			// Salary choices come straight from the resource array, and the picked label text is
			// what gets sent.
			showChoiceDialog(Arrays.asList(getResources().getStringArray(R.array.salary)), 2);
			break;

		case R.id.edit_address:
			showChoiceDialog();
			break;

		case R.id.titlelay_left:

			finish();

			break;

		default:
			break;

		}
	}

	private void requestData() {

		RequestParams params = new RequestParams();
		params.put("page", "0");
		// Only page 0 is requested, for the logged-in user's id.
		params.put("user_id", getPersonalInfo().getUserId());

		HttpUtil.post(constants.DRIVER_RESUME_LIST, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoadDialog("正在获取简历列表");
				super.onStart();
			}

			@Override
			public void onFinish() {
				closeLoadDialog();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					// A status other than "1" shows the server message and closes the screen.
					if ("1".equals(response.getString("status"))) {
						rembeanlist = new Gson().fromJson(response.getString("data"), new TypeToken<List<ResumeBean>>() {
						}.getType());
						// 每次重新获取时重建列表，避免重复条目
						remlist.clear();
						for (ResumeBean bean : rembeanlist) {
							remlist.add("简历" + bean.getCreatedate());
						}
					} else {
						showToast(response.getString("msg"));
						finish();
					}
				} catch (JSONException e) {
					// A JSONException raised before the lists are rebuilt leaves them with their
					// previous contents.
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure overloads close the screen.
				finish();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				finish();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});
	}

	/**
	 * Null until the first successful fetch; the resume picker is reachable only when remlist is
	 * non-empty, which happens after this is set.
	 */
	List<ResumeBean> rembeanlist;

	private HashMap<String, String> getReleaseParams() {
		// 简历id, 期望工资, 用户id, 省份, 城市
		HashMap<String, String> param = new HashMap<String, String>();
		// Concatenating with "" sends the text "null" if no resume was picked.
		param.put("resumeid", resumeid + "");
		// The salary label shown in the field is what is sent as salaryid.
		param.put("salaryid", editmoney.getText().toString().trim());
		param.put("createuserid", getPersonalInfo().getUserId());
		param.put("provice", provice);
		param.put("city", city);
		return param;
	}

	/**
	 * Checks resume, then salary, then address, and toasts only the first empty one; returns true
	 * while any field is empty.
	 */
	private boolean hasEmptyField() {

		boolean isempty = true;

		if (isInputEmpty(editresume)) {
			showToast("请选择一份简历");
		} else if (isInputEmpty(editmoney)) {
			showToast("请选择薪资范围");
		} else if (isInputEmpty(editaddress)) {
			showToast("请选择工作地点");
		} else {
			isempty = false;
		}

		return isempty;
	}

	/**
	 * 请求成功
	 */
	@Override
	public void onSuccess(String responseData) {

		closeLoadDialog();

		JSONObject json;

		try {

			json = new JSONObject(responseData);

			if ("1".equals(json.getString("status"))) {

				// Status "1" means success; any other status passes the server's msg to the
				// handler as a failure.
				handler.sendEmptyMessage(1);

			} else {

				handler.obtainMessage(0, json.getString("msg")).sendToTarget();

			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed replies are reported as a generic data error.
			onFailure("服务器数据异常");
		}

	}

	/**
	 * 请求失败
	 */
	@Override
	public void onFailure(String responseData) {
		closeLoadDialog();
		// The message is shown, but the form stays open so the user can try again.
		handler.obtainMessage(0, responseData).sendToTarget();
	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	Handler	handler	= new Handler() {

						@Override
						public void handleMessage(Message msg) {

							switch (msg.what) {
							case 1:

								showToast("发布成功");
								// RESULT_OK is what lets the calling list screen reload after
								// publishing.
								setResult(Activity.RESULT_OK);
								finish();

								break;

							default:

								if (msg.obj != null) {

									showToast(msg.obj.toString());

								}

								break;
							}
						}
					};

	private void showChoiceDialog() {
		showSelectDiaLog(JobReleaseActivity.this, new OnSelectorListener() {
			@Override
			public void onSelected(WheelCitys view) {

				provice = view.getmCurrentProviceName();
				city = view.getmCurrentCityName();
				// The field shows province and city joined, while the two parts are kept
				// separately for the request.
				editaddress.setText(provice + city);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private void showChoiceDialog(final List<String> list, final int flag) {

		showSelectDiaLog(JobReleaseActivity.this, list, new com.torvovio.platform.view.wheel.listener.OnSelectorListener() {
			@Override
			public void onSelected(WheelView view) {
				// Flag 1 picks a resume and flag 2 a salary; any other flag is ignored.
				switch (flag) {
				case 1:

					// remlist and rembeanlist share order, so the picked position gives the resume id.
					resumeid = rembeanlist.get(view.getCurrentItem()).getResume_id();

					editresume.setText(view.getAdapter().getItem(view.getCurrentItem()));

					break;
				case 2:
					editmoney.setText(view.getAdapter().getItem(view.getCurrentItem()));
					break;

				default:
					break;
				}
			}

			@Override
			public void onCancel() {

			}
		});

	}

	/**
	 * Gson fills resume_id and createdate from the keys of the same names in each item of the
	 * resume list reply.
	 */
	class ResumeBean {

		private String	resume_id;
		private String	createdate;

		public String getResume_id() {
			return resume_id;
		}

		public void setResume_id(String resume_id) {
			this.resume_id = resume_id;
		}

		public String getCreatedate() {
			return createdate;
		}

		public void setCreatedate(String createdate) {
			this.createdate = createdate;
		}

	}

}
