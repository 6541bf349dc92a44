/*
 * Builds a form for adding one monthly check record to a vehicle, posts it to the server and
 * closes the screen when the post succeeds. onCreate indexes every child view by id and by tag,
 * then fills in the title and the car number from the "vehicleData" extra. On submit, getDatas
 * walks the tagged views and reads each value: the checked button's tag for a RadioGroup,
 * otherwise the view's content. checkData validates each value by its key, and getDatas collects
 * the values into datasMap, which sendDatas posts through HttpClientTask. The reply comes back to
 * mHandler as message 8001, which clears the isSubmit guard on success and on failure.
 */
package com.torvovio.platform.ui.mine.driver.monthlycheck;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.datetime.OnOkSelectorListener;
import com.torvovio.platform.view.datetime.WheelMain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 月检表-新增
 */
public class MonthyCheckAddActivity extends BaseActivity implements
		View.OnClickListener {
	private MonthyCheckAddActivity _this = this;
	private String title = "月检表";
	private String title_right = "";
	private String user_id;

	/**
	 * Endpoint that sendDatas posts the collected form map to.
	 */
	private String SENDDATA_URL = constants.DRIVER_MONTHLYCHECK_ADD;

	/**
	 * Every view with an id, filled by initViews; also used to turn a RadioGroup's checked button
	 * id back into that button so its tag can be read.
	 */
	private Map<Integer, View> idViewsMap;

	/**
	 * Tagged views keyed by their tag string; each key becomes a parameter name in the posted map,
	 * so a view's tag is its field name on the server.
	 */
	private Map<String, View> tagViewsMap;

	private HashMap<String, String> vehicleData;

	/**
	 * Rebuilt on every submit attempt: getDatas clears it before refilling it.
	 */
	private HashMap<String, String> datasMap;

	/**
	 * Set when a post starts and cleared when mHandler gets the 8001 reply, so a second tap in
	 * between cannot start a second post.
	 */
	private boolean isSubmit = false;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:
				// Success shows a toast and closes the form; failure only resets the guard and the
				// loading dialog, leaving the form filled so the user can submit again.
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					isSubmit = false;
					closeLoadDialog();
					_this.showToast("添加成功");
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_monthycheck_add);
		// initViews must come first, because initDatas and initListeners both look up views in the
		// maps it fills.
		initViews();
		initDatas();
		initListeners();
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		user_id = getLoginUserId();
		datasMap = new HashMap<String, String>();
		// Precondition: the caller passes a "vehicleData" map with a "carnumber" entry, as
		// MonthyCheckListActivity does.
		vehicleData = (HashMap<String, String>) getIntent().getSerializableExtra(
				"vehicleData");
		setViewContent(tagViewsMap.get("carnumber"), vehicleData.get("carnumber"));
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			// View.NO_ID is -1, so only views with an assigned id are indexed, and every such
			// Button is routed to onClick.
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
				if (view instanceof Button)
					((Button) view).setOnClickListener(this);
			}
			// RadioButtons are left out so their tags, which hold the values to send, do not
			// become fields of their own; their value is read through the enclosing group instead.
			if (!(view instanceof RadioButton) && view.getTag() != null)
				tagViewsMap.put(view.getTag().toString(), view);
		}
	}

	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.checkdate).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checksite:
			showChoiceSiteDialog(v);
			break;
		case R.id.checkdate:
			showDateChoiceDialog((TextView) v);
			break;
		case R.id.submit:
			// Validation runs first; only when every field passes does the isSubmit guard decide
			// whether to post or to warn about a repeat submit.
			if (getDatas()) {
				if (!isSubmit) {
					isSubmit = true;
					showLoadDialog("正在提交...");
					sendDatas();
				} else
					showToast("不能重复提交");
			}
			break;
		case R.id.titlelay_left:
			finish();
			break;
		}
	}

	/**
	 * 向服务器提交新增项
	 */
	private void sendDatas() {
		new HttpClientTask(_this, mHandler).postData(SENDDATA_URL, datasMap,
				8001);
	}

	/**
	 * 获取提交数据
	 */
	private boolean getDatas() {
		// A missing login id rejects the submit, and nothing is posted.
		if (!Utils.isEmpty(user_id)) {
			datasMap.clear();
			datasMap.put("user_id", user_id);
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}
		// HashMap order is unspecified, so fields are checked in no fixed order; the first invalid
		// one shows its toast and stops the loop.
		for (Iterator iter = tagViewsMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			View view = (View) entry.getValue();
			String mData = null;
			if (view instanceof RadioGroup) {
				mData = getRadioGroupCheckedValue((RadioGroup) view);
			} else
				mData = getViewContent(view);
			if (checkData((String) entry.getKey(), mData))
				datasMap.put((String) entry.getKey(), mData);
			else
				return false;
		}
		return true;

	}

	/**
	 * getCheckedRadioButtonId returns -1 when nothing is checked, so an unanswered group yields
	 * "", which checkData accepts because no group key is required; a checked button whose tag is
	 * "1" sends "1".
	 */
	private String getRadioGroupCheckedValue(RadioGroup view) {
		int viewid = view.getCheckedRadioButtonId();
		if (viewid > 0) {
			return idViewsMap.get(viewid).getTag().toString();
		}
		return "";

	}

	/**
	 * Rules by key, compared case-insensitively: checkpeople, checkdate, checksite and
	 * workinghours are required; checksite may hold at most 30 characters (31 is rejected);
	 * remarks is optional but at most 50 characters; any other key always passes.
	 */
	private boolean checkData(String key, String data) {
		if ("checkpeople".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(data)) {
				showToast("请填写点检人");
				return false;
			}
		} else if ("checkdate".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(data)) {
				if (Utils.isEmpty(data)) {
					showToast("请选择点检日期");
					return false;
				}
			}
		} else if ("checksite".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(data)) {
				if (Utils.isEmpty(data)) {
					showToast("请填写点检地点");
					return false;
				}
			}
			if(data.length()>30){
				showToast("点检地点不超过30个字");
				return false;
			}
		} else if ("workinghours".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(data)) {
				if (Utils.isEmpty(data)) {
					showToast("请填写工作时数");
					return false;
				}
			}
		} else if ("remarks".equalsIgnoreCase(key)) {
			if (!Utils.isEmpty(data) && data.length()>50) {
				showToast("备注不超过50个字");
				return false;
			}
		}

		return true;
	}

	/**
	 * 地点选择器
	 * 
	 * @param mView
	 */
	private void showChoiceSiteDialog(final View mView) {
		// The stored site is the province name followed directly by the city name, with no
		// separator.
		showSelectDiaLog(this, new OnSelectorListener() {
			@Override
			public void onSelected(WheelCitys view) {
				String choiceaddress = view.getmCurrentProviceName()
						+ view.getmCurrentCityName();
				setViewContent(mView, choiceaddress);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 日期选择器
	 * 
	 * @param textView
	 */
	private void showDateChoiceDialog(final TextView textView) {
		// Opens a year-month-day wheel starting at the current date and writes the picked date
		// into the clicked text view.
		showWheelDiaLog("", this, WheelMain.TYPE_YYMMDD, null,
				Utils.getCurrentDateTime(), null, new OnOkSelectorListener() {
					@Override
					public void onOkSelector(WheelMain wheelMain) {
						String time1 = wheelMain
								.getTime(WheelMain.TYPE_YYMMDD);
						setViewContent(textView, time1);
					}
				});
	}

	/**
	 * 时分选择器
	 * 
	 * @param textView
	 */
	private void showTimeChoiceDialog(final TextView textView) {
		showWheelDiaLog("", this, WheelMain.TYPE_HHmm, null, null, null,
				new OnOkSelectorListener() {
					@Override
					public void onOkSelector(WheelMain wheelMain) {
						String time1 = wheelMain.getTime(WheelMain.TYPE_HHmm);
						setViewContent(textView, time1);
					}
				});
	}
}
