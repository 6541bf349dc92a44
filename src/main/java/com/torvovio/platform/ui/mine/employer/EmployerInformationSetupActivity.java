/*
 * Lets a logged-in employer view and edit their profile fields. On create it fetches the current
 * values by user_id under request code 8001, then writes each non-empty value into the view whose
 * tag matches its key. The title's right-hand label doubles as the mode: while it shows the edit
 * label, a tap unlocks the five tagged fields; otherwise the tap, like the submit button,
 * validates every tagged view into datasMap and posts it under code 8002. isSubmit blocks a second
 * post until the handler sees the 8002 reply and clears it.
 */
package com.torvovio.platform.ui.mine.employer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业信息管理
 * 
 */
public class EmployerInformationSetupActivity extends BaseActivity implements
		View.OnClickListener {
	private EmployerInformationSetupActivity _this = this;
	private Map<Integer, View> idViewsMap;
	/**
	 * Views that carry a tag, keyed by the tag string; each tag is also the parameter name sent to
	 * the server and the key matched against loaded data.
	 */
	private Map<String, View> tagViewsMap;
	private String title = "信息设置";
	private String title_right = "编辑";

	private String getdata_url = constants.EMPLOYER_GETINFORMATION;
	private String senddata_url = constants.EMPLOYER_UPDATEINFORMATION;

	/**
	 * Request body: rebuilt from the views by getDatas before each submit, and replaced by the
	 * server's map in showNetData.
	 */
	private HashMap<String, String> datasMap;

	/**
	 * True from the moment a post starts until the 8002 reply reaches mHandler.
	 */
	private boolean isSubmit = false;
	private boolean isEditable = false;
	private String user_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employer_informationsetup);
		// initViews must run before initDatas, which writes the title views and whose loaded data
		// is matched against tagViewsMap.
		initViews();
		initDatas();
		initListeners();
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);

		user_id = getLoginUserId();
		datasMap = new HashMap<>();

		getNetDatas();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<>();
		tagViewsMap = new HashMap<>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);

				if (view instanceof Button) {
					view.setOnClickListener(this);
				}
			}
			// Tags are collected whether or not the view has an id, so one view can be in both
			// maps.
			if (view.getTag() != null) {
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}

	}

	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.titlelay_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.titlelay_right:
			// The label text, not a field, decides the mode; setEditable switches it between the
			// edit and save labels.
			if ("编辑".equals(getViewContent(idViewsMap.get(R.id.title_right)))) {
				setEditable(true);
			} else {
				if (getDatas()) {
					if (!isSubmit) {
						isSubmit = true;
						showLoadDialog("正在提交...");
						setLoadDialogCancelable(false);
						sendDatas();
					} else {
						showToast("不能重复提交");
					}
				}
			}
			break;
		// The submit button runs the same validate-and-post path as the save label and shares the
		// isSubmit guard with it.
		case R.id.submit:
			if (getDatas()) {
				if (!isSubmit) {
					isSubmit = true;
					showLoadDialog("正在提交...");
					setLoadDialogCancelable(false);
					sendDatas();
				} else {
					showToast("不能重复提交");
				}
			}
			break;
		default:
			break;
		}
	}

	private void sendDatas() {
		// 8002 is the code mHandler switches on for the save reply.
		new HttpClientTask(_this, mHandler).postData(senddata_url, datasMap, 8002);
	}

	private boolean getDatas() {
		// Without a login user id, nothing is validated or sent.
		if (!Utils.isEmpty(user_id)) {
			// Cleared so that keys from the loaded server data or an earlier pass are not sent;
			// only user_id and the tagged fields remain.
			datasMap.clear();
			datasMap.put("user_id", user_id);
			for (Map.Entry<String, View> entry : tagViewsMap.entrySet()) {
				View view = entry.getValue();
				String value = getViewContent(view);
				// The first field that fails checkData stops the loop after its toast. HashMap
				// order is unspecified, so when several fields are bad, which message appears is
				// not fixed.
				if (checkData(entry.getKey(), value)) {
					datasMap.put(entry.getKey(), value);
				} else {
					return false;
				}
			}
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}
		return true;
	}

	private boolean checkData(String key, String value) {
		// company is optional but at most 20 characters; username must be 1–10, and address 1–30.
		// tel is required and must be in mobile format. email is optional but checked if present.
		// Other tags pass.
		if ("company".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(value)) {
				return true;
			} else if (value.length() > 20) {
				showToast("业主名称不超过20个字");
				return false;
			}
		} else if ("username".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(value)) {
				showToast("请填写联系人");
				return false;
			} else if (value.length() > 10) {
				showToast("联系人不超过10个字");
				return false;
			}
		} else if ("tel".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(value)) {
				showToast("请填写联系电话");
				return false;
			} else if (!Utils.isMobileNO(value)) {
				showToast("请输入正确手机格式");
				return false;
			}
		} else if ("email".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(value)) {
				return true;
			} else if (!Utils.isMail(value)) {
				showToast("邮箱格式不正确");
				return false;
			}
		} else if ("address".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(value)) {
				showToast("请填写地址");
				return false;
			} else if (value.length() > 30) {
				showToast("地址不超过30个字");
				return false;
			}
		}
		return true;
	}

	private void getNetDatas() {
		showLoadDialog("正在加载数据，请稍等...");
		setLoadDialogCancelable(true);
		HttpClientTask task = new HttpClientTask(this, mHandler);
		HashMap<String, String> requestMap = new HashMap<>();
		requestMap.put("user_id", user_id);
		// 8001 routes the reply to the loading branch of mHandler.
		task.getJSONData(getdata_url, requestMap, 8001);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:
				// On failure the fields keep whatever the layout put in them; the dialog closes
				// either way.
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					showNetData(msg.obj.toString());
				}
				closeLoadDialog();
				break;
			case 8002:
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					// isSubmit is cleared on both outcomes so a failed save can be retried; only
					// success returns the fields to read-only.
					isSubmit = false;
					closeLoadDialog();
					_this.showToast("修改成功");
					setEditable(false);
				} else {
					isSubmit = false;
					closeLoadDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	private void showNetData(String jsonString) {
		try {
			JSONObject data = new JSONObject(jsonString);
			// The whole request map is replaced by the server's fields; getDatas clears it again
			// before any submit.
			datasMap = JSONUtils.JSONObjet2Map(data);

			for (Map.Entry<String, String> entry : datasMap.entrySet()) {
				// Empty values and keys with no tagged view are skipped, so a field the server
				// leaves blank keeps its layout text.
				if (!Utils.isEmpty(entry.getValue())) {
					if (tagViewsMap.containsKey(entry.getKey())) {
						 View view = tagViewsMap.get(entry.getKey());
						 setViewContent(view, entry.getValue());
					} else {
						Log.d("showNetData", "data---" + entry.getKey() + "----  not  use");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("服务器数据异常");
		}
	}

	/**
	 * Expects views tagged company, username, tel, email and address, each an EditText. A missing
	 * tag throws a NullPointerException, and a view of another type throws a ClassCastException.
	 */
	@SuppressLint("NewApi")
	private void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
		if (isEditable) {
			((TextView) idViewsMap.get(R.id.title_right)).setText("保存");

			// Company is the only field given a hint; checkData lets it stay empty.
			tagViewsMap.get("company").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((EditText) tagViewsMap.get("company")).setEnabled(true);
			((EditText) tagViewsMap.get("company")).setHint("个人用户请勿填写");

			tagViewsMap.get("username").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((EditText) tagViewsMap.get("username")).setEnabled(true);

			tagViewsMap.get("tel").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((EditText) tagViewsMap.get("tel")).setEnabled(true);

			tagViewsMap.get("email").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((EditText) tagViewsMap.get("email")).setEnabled(true);

			tagViewsMap.get("address").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((EditText) tagViewsMap.get("address")).setEnabled(true);
		} else {
			((TextView) idViewsMap.get(R.id.title_right)).setText("编辑");

			// Read-only mode disables the same five fields and switches them to the gray
			// background.
			tagViewsMap.get("company").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((EditText) tagViewsMap.get("company")).setEnabled(false);

			tagViewsMap.get("username").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((EditText) tagViewsMap.get("username")).setEnabled(false);

			tagViewsMap.get("tel").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((EditText) tagViewsMap.get("tel")).setEnabled(false);

			tagViewsMap.get("email").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((EditText) tagViewsMap.get("email")).setEnabled(false);

			tagViewsMap.get("address").setBackground(
					getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((EditText) tagViewsMap.get("address")).setEnabled(false);
		}
	}

}
