/*
 * Lets the logged-in user switch to a new mobile number. Views are indexed by id and tag at start,
 * and the current number from the "phone" extra is shown. On submit, user_id plus every tagged
 * view's text, keyed by tag, goes to the phone-update endpoint through HttpClientTask with request
 * code 8001. mHandler clears the busy flag on either result and returns RESULT_OK on success.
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

public class PhoneEditActivity extends BaseActivity implements View.OnClickListener {
	private PhoneEditActivity _this = this;
	private Map<String, View> tagViewsMap;// 该配置文件的所有带tag组件
	private Map<Integer, View> idViewsMap;// 该配置文件的所有id组件
	private String user_id;
	private HashMap<String, String> datasMap;
	private String title = "更换号码";
	private String title_right = "";
	private String senddata_url = constants.MINE_USER_UPDATEAPHONE;
	private boolean isSubmit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setup_teledit);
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
			// Only views with an id are indexed; Buttons among them, such as submit, get this
			// listener here rather than in initListeners.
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
		idViewsMap.get(R.id.delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:// 构建请求参数开始请求.
			// The form is validated first; only a valid form reaches the duplicate check, which
			// relies on isSubmit until mHandler clears it.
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
		case R.id.delete:
			setViewContent(tagViewsMap.get("phone"), "");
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
			case 8001:// 更换号码请求的结果
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					isSubmit = false;
					closeLoadDialog();
					_this.showToast("修改成功");
					_this.setResult(RESULT_OK);
					_this.finish();
				} else {
					// On failure the dialog closes and the screen stays open with the entered
					// number, so the user can submit again.
					isSubmit = false;
					closeLoadDialog();
				}
				break;
			}
		};
	};

	private void sendDatas() {
		// A new task is created per submit; isSubmit, not the task, keeps requests from
		// overlapping.
		new HttpClientTask(_this, mHandler).postData(senddata_url, datasMap, 8001);
	}

	@SuppressWarnings("deprecation")
	private boolean getDatas() {
		if (!Utils.isEmpty(user_id)) {
			datasMap.clear();
			datasMap.put("user_id", user_id);
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}
		// Tag names become parameter names, so the tagged "phone" view is sent as "phone" next to
		// user_id.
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
		if ("phone".equalsIgnoreCase(key)) {
			// Only the "phone" field is validated, and the format rule is whatever
			// Utils.isMobileNO accepts; on failure the toast is shown and nothing is sent.
			if (!Utils.isMobileNO(value)) {
				showToast("请输入正确格式手机号");
				return false;
			}
		}
		return true;
	}
}
