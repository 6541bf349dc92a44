/*
 * Collects the fields of a form that binds a driver to the car whose car_id comes in the intent,
 * and posts them to the binding endpoint. onCreate must call initViews first, because initDatas
 * and initListeners read views from idViewsMap. initViews indexes views by id and by tag and sets
 * this as the click listener of every Button that has an id. Each view with a tag becomes a form
 * field named by that tag. On submit, the form is collected and checked, then sent through
 * HttpClientTask, and the reply comes back to mHandler as message 8001. isSubmit blocks a second
 * submit until that reply arrives.
 */
package com.torvovio.platform.ui.home.vehicle;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VehicleBundingActivity extends BaseActivity implements
		View.OnClickListener {

	private VehicleBundingActivity _this = this;

	private String title = "绑定机手";
	private String title_right = "";
	private String senddata_url = constants.VEHICLE_BUNDING;

	private int contentLayoutID = R.layout.activity_vehicle_bunddriver; // 布局文件ID

	private String user_id;
	private String car_id;
	private HashMap<String, String> datasMap; // 数据集合
	private Map<Integer, View> idViewsMap; // id获取View
	private Map<String, View> tagViewsMap; // tag获取View
	/**
	 * Set when a post starts and cleared on either reply outcome; a second tap while it is set
	 * only shows a toast.
	 */
	private boolean isSubmit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentLayoutID);
		initViews();
		initDatas();
		initListeners();
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		user_id = this.getLoginUserId();
		car_id = getIntent().getStringExtra("car_id");
		datasMap = new HashMap<String, String>();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View v : list) {
			// View.NO_ID is -1, so only views with an assigned id are indexed and can get this
			// click listener.
			if (v.getId() > View.NO_ID) {
				idViewsMap.put(v.getId(), v);
				if (v instanceof Button)
					v.setOnClickListener(this);
			}
			if (v.getTag() != null)
				tagViewsMap.put(v.getTag().toString(), v);
		}
	}

	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			// Nothing is sent unless getDatas built a complete, valid map.
			if (getDatas())
				if (!isSubmit) {
					isSubmit = true;
					showLoadDialog("正在提交...");
					sendDatas();
				} else {
					showToast("不能重复提交");
				}
			break;
		case R.id.titlelay_left:
			finish();
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 8001:
				// On success RESULT_OK is set before finishing, so the calling screen can refresh;
				// on failure only the flag and dialog are reset so the user can retry.
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					isSubmit = false;
					closeLoadDialog();
					_this.showToast("绑定成功");
					setResult(RESULT_OK);
					_this.finish();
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

	private void sendDatas() {
		HttpClientTask task = new HttpClientTask(_this, mHandler);
		task.postData(senddata_url, datasMap, 8001);
	}

	/**
	 * Rebuilds datasMap from scratch on each call, so values from an earlier attempt never leak
	 * in. It returns false, after a toast, if there is no logged-in user or at the first tagged
	 * field that fails checkData. HashMap iteration order decides which failing field is reported
	 * first.
	 */
	private boolean getDatas() {
		if (!Utils.isEmpty(user_id)) {
			datasMap.clear();
			datasMap.put("user_id", user_id);
			datasMap.put("car_id", car_id);
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}
		Iterator<Map.Entry<String, View>> iterator = tagViewsMap.entrySet()
				.iterator();
		View contentView;
		String contentText;
		Map.Entry<String, View> entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			contentView = entry.getValue();
			contentText = getViewContent(contentView);
			if (checkData(entry.getKey(), contentText)) {
				datasMap.put(entry.getKey(), contentText);
			} else {
				return false;
			}
		}
		return true;
	}

	private boolean checkData(String tag, String contentText) {
		// Only the field tagged bindingtel (case-insensitive) is checked, and it must be a valid
		// mobile number; every other tag is accepted as is.
		boolean flag = true;
		if ("bindingtel".equalsIgnoreCase(tag)) {
			if (!Utils.isMobileNO(contentText)) {
				showToast("请输入正确手机号");
				flag = false;
			}
		}
		return flag;
	}
}
