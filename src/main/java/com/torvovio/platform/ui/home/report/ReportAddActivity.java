/*
 * Collects a new work report from the form and posts it with the user_id passed in the intent.
 * Views are indexed by id for wiring and by tag for data, so every tagged view becomes one posted
 * field named after its tag. Submit validates through getDatas and checkData, then sends through
 * HttpClientTask, whose reply arrives in mHandler as message 8001. isSubmit blocks a second send
 * until that reply comes back, and success returns RESULT_OK so the list screen reloads.
 */
package com.torvovio.platform.ui.home.report;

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

public class ReportAddActivity extends BaseActivity implements View.OnClickListener {
	// 基本数据
	private ReportAddActivity _this = this;
	private String title_right = "";
	private String title = "添加工作报告";
	private String SENDDATA_URL = constants.REPORT_ADD;

	// 相关父类数据
	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;

	// 辅助操作数据
	private HashMap<String, String> datasMap;
	/**
	 * True from the moment a request is sent until mHandler receives its reply.
	 */
	private boolean isSubmit=false;
	
	//界面数据
	private String user_id;
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:
				// 8001 is the request code passed to postData in sendDatas. Both branches clear
				// isSubmit and close the dialog, so the user can submit again after a failure.
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					// 请求成功的业务逻辑
					isSubmit = false;
					closeLoadDialog();
					_this.showToast("添加成功");
					// RESULT_OK makes the list screen that started this one reload.
					setResult(RESULT_OK);
					_this.finish();
				} else {
					isSubmit = false;
					closeLoadDialog();
				}
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_add);
		initViews();
		initDatas();
		initListeners();
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		// Set by the list screen when it opens this one; getDatas refuses to submit without it.
		user_id=getIntent().getStringExtra("user_id");
		datasMap=new HashMap<String, String>();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
			}
			// The tag string becomes the request parameter name for that view's content.
			if (view.getTag() != null) {
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}

	}

	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.report_add_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.report_add_submit:// 确认提交
			if (getDatas()) {
				// Validation runs before the duplicate check, so an invalid form still shows its
				// error while a request is pending.
				if (!isSubmit) {
					isSubmit = true;
					showLoadDialog("正在提交...");
					sendDatas();
				} else {
					showToast("不能重复提交");
				}
			}
			break;
		case R.id.titlelay_left:// 返回
			finish();
			break;
		}
	}

	/**
	 * 上传数据到服务器
	 */
	private void sendDatas() {
		new HttpClientTask(_this, mHandler).postData(SENDDATA_URL, datasMap, 8001);
	}

	/**
	 * 获得添加对应的数据
	 */
	private boolean getDatas() {
		if (!Utils.isEmpty(user_id)) {
			// The map is rebuilt on each attempt, so fields from an earlier failed attempt do not
			// carry over.
			datasMap.clear();
			datasMap.put("user_id", user_id);
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}

		for (Map.Entry<String, View> entry : tagViewsMap.entrySet()) {
			View view = entry.getValue();
			String data = getViewContent(view);
			// Stops at the first invalid field; HashMap iteration order decides which field is
			// checked first.
			if (checkData(entry.getKey(), data)) {
				datasMap.put(entry.getKey(), data);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 检测数据的合法性
	 */
	private boolean checkData(String key, String data) {
		// Only the field tagged "content" is checked, ignoring case; it must be non-empty and at
		// most 150 characters. Other tagged fields are posted as read.
		if ("content".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(data)) {
				showToast("内容不能为空");
				return false;
			} else if (data.length() > 150) {
				showToast("内容不超过150字");
				return false;
			}
		}
		return true;
	}

}
