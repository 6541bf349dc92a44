/*
 * Lets the logged-in user change their password. It follows the same pattern as the other setup
 * screens: views are indexed by id and tag at start, each tagged view's text is sent under its tag
 * name, and HttpClientTask posts the form and reports back to mHandler with request code 8001. The
 * request also carries the login name from the cached personal info. The confirmation field is
 * read by id, not through the tag map, and is only compared against the new password.
 */
package com.torvovio.platform.ui.mine.setup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasswordEditActivity extends BaseActivity implements View.OnClickListener {
	private PasswordEditActivity _this = this;
	private Map<String, View> tagViewsMap;// 该配置文件的所有带tag组件
	private Map<Integer, View> idViewsMap;// 该配置文件的所有id组件
	private String user_id;
	private HashMap<String, String> datasMap;
	private String title = " 修改密码";
	private String title_right = "";
	private String senddata_url = constants.MINE_USER_UPDATEPWD;
	private boolean isSubmit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setup_passwordedit);
		initViews();
		initDatas();
		initListeners();
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		user_id = getLoginUserId();
		datasMap = new HashMap<String, String>();
		setViewContent(tagViewsMap.get("phone"), getIntent().getStringExtra("phone"));
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			// Views with an id are indexed here; Buttons among them, including submit, get this
			// activity as their click listener.
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
				if (view instanceof Button) {
					view.setOnClickListener(this);
				}
			}
			if (view.getTag() != null) {
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}

	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.oldpassword_delete).setOnClickListener(this);
		idViewsMap.get(R.id.newpassword_delete2).setOnClickListener(this);
		idViewsMap.get(R.id.newpassword_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:// 构建请求参数开始请求.
			// Validation runs before the duplicate check here, so an invalid form shows its error
			// even while a request is in flight, and only a valid repeat gets the duplicate toast.
			if (getDatas()) {
				if (!isSubmit) {
					isSubmit = true;
					showLoadDialog("正在提交...");
					sendDatas();
				} else {
					showToast("不能重复提交");
				}
			}
			break;
		case R.id.oldpassword_delete:
			setViewContent(tagViewsMap.get("oldpwd"), "");
			break;
		case R.id.newpassword_delete:
			setViewContent(tagViewsMap.get("newpwd"), "");
			break;
		case R.id.newpassword_delete2:
			// The confirmation box is cleared through the id map, the same way checkData reads it.
			setViewContent(idViewsMap.get(R.id.newpassword2), "");
			break;
		case R.id.titlelay_left:
			finish();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:// 修改密码请求的结果
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					// Success finishes without setResult, so the caller gets the default result,
					// and the cached personal info is left unchanged.
					isSubmit = false;
					closeLoadDialog();
					_this.showToast("修改成功");
					_this.finish();
				} else {
					isSubmit = false;
					closeLoadDialog();
				}
				break;
			}
		};
	};

	private void sendDatas() {
		HttpClientTask task = new HttpClientTask(_this, mHandler);
		task.postData(senddata_url, datasMap, 8001);
	}

	@SuppressWarnings("deprecation")
	private boolean getDatas() {
		if (!Utils.isEmpty(user_id)) {
			datasMap.clear();
			datasMap.put("user_id", user_id);
			// The login name comes from the cached personal info, so getPersonalInfo must return a
			// bean at this point.
			datasMap.put("loginname", getPersonalInfo().getLoginname());
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}
		// Each tagged view's text is checked and then stored under its tag; the first failing
		// field ends the loop and returns false.
		for (Map.Entry<String, View> entry : tagViewsMap.entrySet()) {
			View view = entry.getValue();
			String value = getViewContent(view);
			if (!checkData(entry.getKey(), value)) {
				return false;
			}
			datasMap.put(entry.getKey(), value);
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private boolean checkData(String key, String value) {
		// Only "newpwd" is checked: its length must be 6 to 20 inclusive, so 5 characters fail and
		// 6 pass, and it must then equal the confirmation text exactly. The old password passes
		// unchecked.
		if ("newpwd".equalsIgnoreCase(key)) {
			String psw2 = getViewContent(idViewsMap.get(R.id.newpassword2));
			if (value.length() < 6 || value.length() > 20) {
				showToast("请输入6-20位密码");
				return false;
			} else if (!value.equals(psw2)) {
				showToast("两次输入密码不一致");
				return false;
			}
		}
		return true;
	}
}
