/*
 * Lets the logged-in user change their nickname. onCreate indexes every view of the layout by id
 * and by tag, fills the title and the current name from the "username" extra, and wires the
 * clicks. On submit, getDatas builds the request from user_id plus every tagged view, keyed by its
 * tag, and sendDatas posts it through HttpClientTask with request code 8001. mHandler receives the
 * result and, on success, stores the new name in the cached personal info and returns RESULT_OK.
 */
package com.torvovio.platform.ui.mine.setup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.PersonalBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NicknameEditActivity extends BaseActivity implements View.OnClickListener {
	private NicknameEditActivity _this = this;
	private Map<String, View> tagViewsMap;// 该配置文件的所有带tag组件
	private Map<Integer, View> idViewsMap;// 该配置文件的所有id组件
	private String user_id;
	private HashMap<String, String> datasMap;
	private String title = "修改昵称";
	private String title_right = "";
	private String senddata_url = constants.MINE_USER_UPDATEUSERNAME;
	/**
	 * Set when a request is sent and cleared by mHandler on either result, so a second submit is
	 * refused meanwhile.
	 */
	private boolean isSubmit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setup_nicknameedit);
		// initViews must run first, since initDatas and initListeners read the two view maps it
		// fills.
		initViews();
		initDatas();
		initListeners();
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		user_id = getLoginUserId();
		datasMap = new HashMap<String, String>();
		setViewContent(tagViewsMap.get("username"), getIntent().getStringExtra("username"));
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			// Views with an id, that is above View.NO_ID (-1), are indexed; Buttons among them get
			// this listener here, which is how the submit button is wired.
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
				if (view instanceof Button) {
					view.setOnClickListener(this);
				}
			}
			if (view.getTag() != null) {
				// A tag's text becomes the request parameter name in getDatas, so tags must match
				// the server's field names; a later view with the same tag replaces the earlier
				// one.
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
			if (isSubmit) {
				showToast("不能重复提交");
			} else if (getDatas()) {
				// Validation runs after the duplicate check. The flag stays set until the handler
				// gets the 8001 result.
				isSubmit = true;
				showLoadDialog("正在提交...");
				sendDatas();
			}
			break;
		case R.id.delete:
			setViewContent(tagViewsMap.get("username"), "");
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
			case 8001:// 修改昵称请求的结果
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					PersonalBean bean = getPersonalInfo();
					// Takes the name from datasMap, the value that was validated and sent, not
					// from the field, whose text may have changed since.
					bean.setUsername(datasMap.get("username"));
					setPersonalfo(bean);
					isSubmit = false;
					closeLoadDialog();
					showToast("修改成功");
					_this.setResult(RESULT_OK);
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
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}
		// Stops at the first field that fails checkData, leaving datasMap partly filled; it is
		// cleared again on the next attempt.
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
		// Only the username tag is validated, and every other tagged view passes as is. Length
		// counts UTF-16 chars, so 11 characters are accepted and 12 are rejected.
		if ("username".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(value)) {
				showToast("昵称不能为空");
				return false;
			} else if (value.length() > 11) {
				showToast("昵称不能11个字符");
				return false;
			}
		}
		return true;
	}
}
