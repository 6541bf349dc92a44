/*
 * Shows a form for adding a construction work log and submits it. initViews indexes every child
 * view by id and by tag, and each tagged view becomes one field of the request. On submit,
 * getDatas validates the fields and copies them into datasMap. sendImages then either uploads the
 * photos first (reply 8008) and adds the returned value as "attachedphotos", or posts the form
 * directly (reply 8001). onCreate must call initViews before initDatas and initListeners, since
 * both read its maps; initDatas also pre-fills tagged views from the "vehicleData" intent extra.
 */
package com.torvovio.platform.ui.mine.driver.worklog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.SimpleImageGridViewAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogMutiChooseImage;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.datetime.OnOkSelectorListener;
import com.torvovio.platform.view.datetime.WheelMain;
import com.tencent.open.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorklogAddActivity extends BaseActivity implements View.OnClickListener {
	private WorklogAddActivity _this = this;
	private String title = "施工日志";
	private String title_right = "";
	/**
	 * Holds views keyed by id, filled once in initViews; tagViewsMap keys views by their tag
	 * string, and that string is used as the request parameter name in getDatas.
	 */
	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;

	private String SENDDATA_URL = constants.DRIVER_WORKLOG_ADD;
	/**
	 * Set once validation passes and cleared by mHandler on any 8001 reply or a failed upload, so
	 * a second tap while a request is in flight only shows a toast.
	 */
	private boolean isSubmit = false;
	private String user_id;
	private HashMap<String, String> datasMap;
	private HashMap<String, String> vehicleData;
	/**
	 * Today's date in yyyy-MM-dd with a trailing space, so a time such as "12:00:00" can be
	 * appended to form a full date-time bound for the time wheels; it is fixed when the activity
	 * is created.
	 */
	private String currentDate = DateUtils.getStringByFormat(
			System.currentTimeMillis(), "yyyy-MM-dd")
			+ " ";

	private SimpleImageGridViewAdapter imageAdapter;
	private GridView gridView;
	/**
	 * Shared with imageAdapter, which may hold the string "default" as a placeholder entry;
	 * sendImages filters it out before upload.
	 */
	private List<String> imagePathList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_worklog_add);
		initViews();
		initDatas();
		initListeners();
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		user_id = getLoginUserId();
		datasMap = new HashMap<String, String>();
		vehicleData = (HashMap<String, String>) getIntent().getSerializableExtra("vehicleData");
		imagePathList = new ArrayList<String>();
		imageAdapter = new SimpleImageGridViewAdapter(this,
				imagePathList);
		imageAdapter.setCurrentStates(SimpleImageGridViewAdapter.STATES_ADD);
		imageAdapter.setMaxNumber(6);
		gridView = (GridView) idViewsMap.get(R.id.attachedphotos);
		gridView.setAdapter(imageAdapter);

		showVehicleData();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			// View.NO_ID is -1, so only views with an assigned id are indexed, and registering
			// this listener on each such Button is how R.id.submit reaches onClick.
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
				if (view instanceof Button) {
					view.setOnClickListener(this);
				}
			}
			// A tag becomes a form key; if two views share a tag, the later one in the list
			// replaces the earlier.
			if (view.getTag() != null) {
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}

	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.worklog_add_morningdatestart).setOnClickListener(this);
		idViewsMap.get(R.id.worklog_add_morningdateend).setOnClickListener(this);
		idViewsMap.get(R.id.worklog_add_afternoondatestart).setOnClickListener(this);
		idViewsMap.get(R.id.worklog_add_afternoondateend).setOnClickListener(this);
		idViewsMap.get(R.id.worklog_add_projectsite).setOnClickListener(this);
		idViewsMap.get(R.id.worklog_add_constructiondate).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// isSubmit is set only after getDatas succeeds, so a failed validation leaves the
			// button usable.
			if (!isSubmit) {
				if (getDatas()) {
					isSubmit = true;
					showLoadDialog("正在提交...");
					sendImages();
				}
			} else {
				showToast("不能重复提交");
			}
			break;
		case R.id.worklog_add_projectsite:
			showChoiceSiteDialog(v);
			break;
		case R.id.worklog_add_constructiondate:
			showDateChoiceDialog((TextView)v);
			break;
		case R.id.worklog_add_morningdatestart:
			// The morning start wheel is bounded to today between 00:00:00 and 12:00:00.
			showTimeChoiceDialog((TextView)v, currentDate + "00:00:00", currentDate + "12:00:00");
			break;
		case R.id.worklog_add_morningdateend:
			// the end time may not be earlier than the chosen start time
			String morningStart = ((TextView)idViewsMap.get(R.id.worklog_add_morningdatestart)).getText().toString();
			// If the start field is empty or not H:mm, 00:00 is used as the lower bound; a start
			// of "8:30" gives a lower bound of currentDate + "8:30:00".
			if (!checkTime(morningStart)) {
				morningStart = "00:00";
			}
			showTimeChoiceDialog((TextView)v, currentDate + morningStart + ":00", currentDate + "12:00:00");
			break;
		case R.id.worklog_add_afternoondatestart:
			showTimeChoiceDialog((TextView)v, currentDate + "12:00:00", currentDate + "23:59:59");
			break;
		case R.id.worklog_add_afternoondateend:
			String afternoonStart = ((TextView)idViewsMap.get(R.id.worklog_add_afternoondatestart)).getText().toString();
			if (!checkTime(afternoonStart)) {
				afternoonStart = "12:00";
			}
			showTimeChoiceDialog((TextView)v, currentDate + afternoonStart + ":00", currentDate + "23:59:59");
			break;
		case R.id.titlelay_left:
			finish();
			break;
		}
	}
	
	/**
	 * Accepts one or two digits on each side of a colon, so "8:05" and "08:5" match; the hour and
	 * minute ranges are not checked.
	 */
	private boolean checkTime(String time) {
		Pattern pattern = Pattern.compile("^\\d{1,2}:\\d{1,2}$");
		Matcher m = pattern.matcher(time);
		return m.matches();
	}

	private void sendImages() {
		ArrayList<String> newlist = new ArrayList<String>();
		// Uploads only when the list is non-empty and its first entry is not "default"; a list
		// holding only the placeholder goes straight to sendDatas.
		if (imagePathList.size() > 0 && !"default".equalsIgnoreCase(imagePathList.get(0))) {
			newlist.addAll(imagePathList);
			// drop the trailing "add image" placeholder
			if ("default".equals(newlist.get(newlist.size() - 1))) {
				newlist.remove(newlist.size() - 1);
			}
			// The upload result comes back to mHandler with what 8008, which then calls sendDatas.
			new HttpClientTask(_this, mHandler).postImageList(constants.SINGLEIMG_UPLOAD,
					newlist, 8008);
		} else {
			sendDatas();
		}
	}

	private void sendDatas() {
		// datasMap must already have been filled by getDatas; the reply arrives as what 8001.
		new HttpClientTask(_this, mHandler).postData(SENDDATA_URL,
				datasMap, 8001);
	}

	/**
	 * The map is cleared on each attempt, so values from an earlier failed submit do not linger.
	 * HashMap iteration order decides which invalid field is reported first. Returns false with a
	 * toast if there is no logged-in user or any check fails.
	 */
	private boolean getDatas() {
		if (!Utils.isEmpty(user_id)) {
			datasMap.clear();
			datasMap.put("user_id", user_id);
			for (Map.Entry<String, View> data : tagViewsMap.entrySet()) {
				View view = data.getValue();
				String value = getViewContent(view);
				if (!checkData(data.getKey(), value)) {
					return false;
				}
				datasMap.put(data.getKey(), value);
			}
			return true;
		} else {
			showToast("非法用户,禁止操作");
		}
		return false;
	}

	/**
	 * customer and projectname are matched case-insensitively, must be non-empty and may have at
	 * most 20 characters; projectsite must be non-empty; morningcontent, matched exactly, may have
	 * at most 50 characters. Any other key passes.
	 */
	private boolean checkData(String key, String value) {
		if ("customer".equalsIgnoreCase(key)) {
				if(Utils.isEmpty(value)){
					showToast("客户名称不能为空");
					return false;
				}else if(value.length() > 20){
					showToast("客户名称不能超过20个字");
					return false;
				}
			}
		if ("projectname".equalsIgnoreCase(key)) {
			if(Utils.isEmpty(value)){
				showToast("项目名称不能为空");
				return false;
			}else if(value.length() > 20){
				showToast("项目名称不能超过20个字");
				return false;
			}
		}
		if ("projectsite".equalsIgnoreCase(key)) {
			if(Utils.isEmpty(value)){
				showToast("请选择项目地点");
				return false;
			}
		}
		if ("morningcontent".equals(key)
				&& value != null && value.length() > 50) {
			showToast("上午工作内容不超过50个字");
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Dropping queued messages keeps a late reply from touching the finished activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:
				// On success the screen closes; on failure submit is re-enabled and the dialog
				// closed without a message.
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
			case 8008:
				// images uploaded, submit the form with their paths
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					// The server's reply is stored as-is and sent with the form fields gathered
					// earlier.
					datasMap.put("attachedphotos",
							msg.obj.toString());
					sendDatas();
				} else {
					isSubmit = false;
					closeLoadDialog();
				}
				break;
			}
		}
	};
	
	private void showVehicleData() {
		// Blank values are skipped, createdate is reformatted to yyyy-MM-dd, and keys with no
		// matching tagged view are only logged.
		for (Map.Entry<String, String> data : vehicleData.entrySet()) {
			if (Util.isEmpty(data.getValue())) {
				continue;
			}
			if (tagViewsMap.containsKey(data.getKey())) {
				View view = tagViewsMap.get(data.getKey());
				if ("createdate".equalsIgnoreCase(data.getKey())) {
					setViewContent(
							view,
							DateUtils.getStringByFormat(data.getValue(),
									"yyyy-MM-dd"));
				} else {
					setViewContent(view, data.getValue());
				}
			} else {
				Log.d("showData", "data---" + data.getKey() + "----  not  use");
			}
		}
	}
	
	private void showChoiceSiteDialog(final View mView){
		showSelectDiaLog(this, new OnSelectorListener() {
			
			@Override
			public void onSelected(WheelCitys view) {
				// Province and city names are joined with no separator.
				String choiceaddress = view.getmCurrentProviceName() + view.getmCurrentCityName();
				setViewContent(mView, choiceaddress);
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	
	private void showDateChoiceDialog(final TextView textView){
		// The date wheel starts at the current date-time, and the picked yyyy-MM-dd value is
		// written back to the field.
		showWheelDiaLog("", this, WheelMain.TYPE_YYMMDD,
				null, Utils.getCurrentDateTime(), null,new OnOkSelectorListener(){
					@Override
					public void onOkSelector(WheelMain wheelMain) {
						String value = wheelMain.getTime(WheelMain.TYPE_YYMMDD);
						setViewContent(textView, value);
					}
		});
	}
	
	/**
	 * onClick passes the earliest and latest allowed date-time strings as the second and third
	 * arguments, which go unchanged to showWheelDiaLog; the picked HH:mm value is written into
	 * textView.
	 */
	private void showTimeChoiceDialog(final TextView textView, String starttime, String morningStart){
		showWheelDiaLog("", this, WheelMain.TYPE_HHmm,
				starttime, morningStart, null,new OnOkSelectorListener(){
					@Override
					public void onOkSelector(WheelMain wheelMain) {
						String value = wheelMain.getTime(WheelMain.TYPE_HHmm);
						setViewContent(textView, value);
					}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery pick reads the "pathlist" extra, and a photo resolves the adapter's photo Uri
		// to a file path; any other request code passes null to the adapter.
		if (resultCode == RESULT_OK) {
			ArrayList<String> pathList = null;
			switch (requestCode) {
			case DialogMutiChooseImage.CODE_MUTICHOOSE:
				if (data != null) {
					pathList = (ArrayList<String>) data.getSerializableExtra("pathlist");
					}
				break;

			case DialogMutiChooseImage.CODE_PHOTOGRAPH:
				Uri photoUri = imageAdapter.getPhotoUri();
				String picPath = ImageOpera.getImageAbsolutePath(this, photoUri);
				pathList = new ArrayList<String>();
				pathList.add(picPath);
				break;

			default:
				break;
			}
			imageAdapter.onDialogChooseImageBack(pathList);
			gridView.setFocusable(true);
			gridView.requestFocus();
		}
	}
}
