/*
 * A feedback screen that gathers the text of every tagged view, checks only the "content" entry
 * (10 to 150 characters), and posts it with the logged-in user id under request code 8001. On a
 * success reply it shows a toast and closes. initViews must run before initDatas and
 * initListeners, because both look views up in idViewsMap. isSubmit is set by the submit click and
 * cleared by the handler, so only one post can be in flight at a time.
 */
package com.torvovio.platform.ui.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 * 
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept so the anonymous Handler can reach the activity, since `this` inside it is the Handler.
	 */
	private SuggestActivity activity = this;
	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;
	private String user_id;
	private final String title = "意见反馈";
	private final String title_right = "";
	private final String SENDDATA_URL = constants.SUGGEST_BACK;
	private HashMap<String, String> datasMap;
	/**
	 * Set when a post starts and cleared in the handler on either outcome. A second tap while a
	 * post is pending only gets a toast.
	 */
	private boolean isSubmit = false;// false 未提交 true 已提交
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 8001 is the request code that sendDatas passes to postData. The task returns it in
			// msg.what, and msg.arg1 carries the outcome.
			case 8001:
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					isSubmit = false;
					closeLoadDialog();
					activity.showToast("提交成功");
					activity.finish();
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_suggest);
		initViews();
		initDatas();
		initListeners();
	}

	/**
	 * 加载数据
	 */
	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		user_id = getLoginUserId();
		datasMap = new HashMap<String, String>();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		// 把所有的view放入map，方面从viewID和view对象之间的相互查询
		for (View view : list) {
			// View.NO_ID is -1, so views without an id are left out of idViewsMap.
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
			}
			// The tag string becomes the request parameter name in getDatas, so every tagged view
			// is sent.
			if (view.getTag() != null)
				tagViewsMap.put(view.getTag().toString(), view);
		}
	}

	/**
	 * 加载监听器
	 */
	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.submit:
			// getDatas shows its own toast when it fails, so a false result needs no further
			// handling here.
			if (getDatas()) {
				if (!isSubmit) {
					isSubmit = true;
					showLoadDialog("正在提交...");
					sendDatas();
				} else {
					showToast("不能重复提交");
					return;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交用户反馈信息
	 */
	private void sendDatas() {
		new HttpClientTask(activity, mHandler).postData(SENDDATA_URL, datasMap,
				8001);
	}

	/**
	 * 获取页面中需要获取的内容
	 */
	private boolean getDatas() {

		if (!Utils.isEmpty(user_id)) {
			// Cleared so values from an earlier attempt don't linger. user_id is put first, so a
			// view tagged "user_id" would overwrite it.
			datasMap.clear();
			datasMap.put("user_id", user_id);
			for (Map.Entry<String, View> entry : tagViewsMap.entrySet()) {
				View view = entry.getValue();
				String value = getViewContent(view);
				// Stops at the first failing entry. Entries come in HashMap order, so when several
				// fail, which message appears is not fixed.
				if (!checkData(entry.getKey(), value))
					return false;
				datasMap.put(entry.getKey(), value);
			}
			return true;
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}
	}

	/**
	 * 检测反馈内容: 不能为空, 长度在10到150个字之间
	 * 
	 * @return 符合条件返回true ，否则返回false
	 */
	private boolean checkData(String tag, String value) {
		// The tag is matched case-insensitively, and any other tag passes unchecked. With length
		// in UTF-16 units: 9 fails, 10 passes, 150 passes, 151 fails.
		if ("content".equalsIgnoreCase(tag)) {
			if (Utils.isEmpty(value)) {
				showToast("内容不能为空");
				return false;
			} else {
				if (value.length() > 150) {
					showToast("内容不能超过150个字");
					return false;
				}
				if (value.length() < 10) {
					showToast("内容不能少于10个字");
					return false;
				}
			}
		}
		return true;
	}

}
