/*
 * Collects and submits a new maintenance record for a vehicle. onCreate indexes views by id and by
 * tag, fills the tagged views from the vehicleData map passed in the intent, and sets up an image
 * grid limited to six pictures. A submit tap validates every tagged view and copies it into
 * datasMap. It then either uploads the chosen images first (reply code 8008, whose result is
 * stored as annexadded) or posts the form directly (reply code 8001). mHandler chains these steps
 * and closes the screen once the form is accepted; isSubmit blocks a second submit until a step
 * fails or the form reply arrives.
 */
package com.torvovio.platform.ui.mine.driver.maintenancelog;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MaintainlogAddActivity extends BaseActivity implements View.OnClickListener {

	private MaintainlogAddActivity _this = this;
	private String title = "保养记录";
	private String title_right = "";

	/**
	 * Form payload rebuilt on each submit attempt: user_id, the text of every tagged view and,
	 * after an upload, annexadded.
	 */
	private HashMap<String, String> datasMap;

	/**
	 * showVehicleData iterates this map directly, so the vehicleData extra must be present when
	 * the screen opens.
	 */
	private HashMap<String, String> vehicleData;
	private String user_id;

	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;

	/**
	 * Paths shown in the image grid; sendImages treats an entry equal to "default" as a
	 * placeholder rather than a picture.
	 */
	private List<String> imagePathList;
	private SimpleImageGridViewAdapter imageAdapter;

	private String SENDDATA_URL = constants.DRIVER_MANTAINLOG_ADD;

	/**
	 * Set when a valid submit starts and cleared on an upload failure or any form reply, so
	 * repeated taps cannot post twice.
	 */
	private boolean isSubmit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_baoyang_add);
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
		imageAdapter = new SimpleImageGridViewAdapter(this, imagePathList);
		imageAdapter.setCurrentStates(SimpleImageGridViewAdapter.STATES_ADD);
		// The adapter is capped at six images for this form.
		imageAdapter.setMaxNumber(6);
		GridView aview = (GridView) idViewsMap.get(R.id.annexadded);
		aview.setAdapter(imageAdapter);

		showVehicleData();
	}
	private void showVehicleData() {
		// Same filling rule as the vehicle detail screen: empty values are skipped, createdate is
		// reformatted to yyyy-MM-dd, and keys without a tagged view are only logged.
		Iterator<Entry<String, String>> it = vehicleData.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			if (!Util.isEmpty(entry.getValue())) {
				if (tagViewsMap.containsKey(entry.getKey())) {
					View content = tagViewsMap.get(entry.getKey());
					if ("createdate".equalsIgnoreCase(entry.getKey())) {
						setViewContent(content, DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
					} else {
						setViewContent(content, entry.getValue());
					}
				} else {
					Log.d("showData", "data---" + entry.getKey() + "----  not  use");
				}
			}
		}
	}
	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View ptView : list) {
			// initListeners does not wire R.id.submit, so if the submit view is a Button with an
			// id, its clicks reach onClick through this registration.
			if (ptView.getId() > View.NO_ID) {
				idViewsMap.put(ptView.getId(), ptView);
				if (ptView instanceof Button) {
					ptView.setOnClickListener(_this);
				}
			}
			if (null != ptView.getTag()) {
				tagViewsMap.put(ptView.getTag().toString(), ptView);
			}
		}
	}

	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.baoyang_add_addrress).setOnClickListener(this);
		idViewsMap.get(R.id.baoyang_add_maintenancedate).setOnClickListener(this);		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.submit:
			// Validation runs after the isSubmit check, so invalid input never locks the form.
			if (!isSubmit) {
				if (getDatas()) {
					isSubmit = true;
					this.showLoadDialog("正在提交...");
					sendImages();
				}
			} else {
				showToast("不能重复提交");
			}
			break;
		case R.id.baoyang_add_addrress:
			showChoiceSiteDialog(v);
			break;
		case R.id.baoyang_add_maintenancedate:
			showDateChoiceDialog((TextView) v);
			break;
		}
	}

	private void sendImages() {
		ArrayList<String> newlist = new ArrayList<String>();
		// An empty list, or one whose first entry is "default", means no pictures, so the form is
		// posted directly. Otherwise a copy is made and a trailing "default" is dropped:
		// ["a.jpg","b.jpg","default"] uploads ["a.jpg","b.jpg"] and leaves the adapter's list
		// unchanged.
		if (imagePathList.size() > 0 && !"default".equalsIgnoreCase(imagePathList.get(0))) {
			newlist.addAll(imagePathList);
			if ("default".equals(newlist.get(newlist.size() - 1))) {
				newlist.remove(newlist.size() - 1);
			}
			HttpClientTask HCT = new HttpClientTask(_this, mHandler);
			// The upload reply arrives in mHandler as 8008, which then posts the form.
			HCT.postImageList(constants.SINGLEIMG_UPLOAD, newlist, 8008);
		} else {
			sendDatas();
		}
	}

	private void sendDatas() {
		HttpClientTask HCT = new HttpClientTask(_this, mHandler);
		HCT.postData(SENDDATA_URL, datasMap, 8001);
	}

	private boolean getDatas() {
		if (!Utils.isEmpty(user_id)) {
			// Clearing first keeps values from an earlier failed attempt, including annexadded,
			// from carrying into this one.
			datasMap.clear();
			datasMap.put("user_id", user_id);
			// Every tagged view is read, including those filled from vehicleData, so those fields
			// are posted too. HashMap order is not fixed, so when several fields are invalid,
			// which toast appears can vary; the first failure ends the loop.
			Iterator<Entry<String, View>> it = tagViewsMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, View> entry = it.next();
				View content = entry.getValue();
				String value = getViewContent(content);
				if (!checkData(entry.getKey(), value)) {
					return false;
				}
				datasMap.put(entry.getKey(), value);
			}
			return true;
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}
	}

	/**
	 * Keys are matched ignoring case. maintenanceman is required and at most 10 characters,
	 * maintenancedate and maintenanceaddress are required, and maintenancecontent is optional but
	 * at most 50 characters.
	 */
	private boolean checkData(String key, String value) {
		if ("maintenanceman".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(value)) {
				showToast("请填写保养人");
				return false;
			} else if (value.length() > 10) {
				showToast("保养人不超过10个字");
				return false;
			}
		}
		if ("maintenancedate".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(value)) {
				showToast("请选择保养时间");
				return false;
			}
		}
		if ("maintenanceaddress".equalsIgnoreCase(key)) {
			if (Utils.isEmpty(value)) {
				showToast("请选择所在地");
				return false;
			}
		}
		if ("maintenancecontent".equalsIgnoreCase(key)) {
			if (!Utils.isEmpty(value) && value.length() > 50) {
				showToast("保养描述不超过50个字");
				return false;
			}
		}
		// Any other key, such as a vehicle field, is accepted with any value.
		return true;
	}

	private void showChoiceSiteDialog(final View mView){
		this.showSelectDiaLog(this,new OnSelectorListener(){

			@Override
			public void onSelected(WheelCitys view) {
				// Province and city names are joined with no separator.
				String choiceaddress = view.getmCurrentProviceName()+ view.getmCurrentCityName();
				setViewContent(mView, choiceaddress);
			}

			@Override
			public void onCancel() {
			}
			
		});
	}
	
	
	private void showDateChoiceDialog(final TextView textView) {
		// The wheel opens on the current date, and the chosen year-month-day text is written back
		// into the tapped view.
		this.showWheelDiaLog("", _this, WheelMain.TYPE_YYMMDD, null, Utils.getCurrentDateTime(), null, new OnOkSelectorListener() {

			@Override
			public void onOkSelector(WheelMain wheelMain) {
				String value = wheelMain.getTime(WheelMain.TYPE_YYMMDD);
				setViewContent(textView, value);
			}
		});
	}


	private void showTimeChoiceDialog(final TextView textView) {
		// Hour-minute picker with no preset time; the chosen value is written back into the given
		// view.
		this.showWheelDiaLog("", _this, WheelMain.TYPE_HHmm, null, null, null, new OnOkSelectorListener() {

			@Override
			public void onOkSelector(WheelMain wheelMain) {
				String value = wheelMain.getTime(WheelMain.TYPE_HHmm);
				setViewContent(textView, value);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers leave the grid untouched. For CODE_MUTICHOOSE the list comes from the
		// pathlist extra and stays null without data; for CODE_PHOTOGRAPH the adapter's photo URI
		// is resolved to a single file path; any other request code passes null to the adapter.
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<String> encodeData = null;
			switch (requestCode) {
			// images picked from the gallery
			case DialogMutiChooseImage.CODE_MUTICHOOSE:
				if (data != null) {
					encodeData = (ArrayList<String>) data.getSerializableExtra("pathlist");
				}
				break;
			// photo taken with the camera
			case DialogMutiChooseImage.CODE_PHOTOGRAPH:
				Uri photoUri = imageAdapter.getPhotoUri();
				String picPath = ImageOpera.getImageAbsolutePath(this, photoUri);
				encodeData = new ArrayList<String>();
				encodeData.add(picPath);
				break;
			}
			imageAdapter.onDialogChooseImageBack(encodeData);
			GridView aview = (GridView) idViewsMap.get(R.id.annexadded);
			// Moves focus to the image grid after the new images are handed to the adapter.
			aview.setFocusable(true);
			aview.requestFocus();
		}
	}


	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8008:
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					// The upload reply text is stored as annexadded, so the form post that follows
					// carries the uploaded images.
					datasMap.put("annexadded", msg.obj.toString());
					sendDatas();
				} else {
					// A failed upload ends the submit without posting the form and unlocks it for
					// another try.
					isSubmit = false;
					_this.closeLoadDialog();
				}
				break;
			case 8001:
				// An accepted form unlocks, closes the progress dialog and finishes the screen; a
				// rejected one only unlocks and closes the dialog.
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					isSubmit = false;
					_this.closeLoadDialog();
					_this.showToast("添加成功");
					_this.finish();
				} else {
					isSubmit = false;
					_this.closeLoadDialog();
				}
				break;
			}
		}
	};

}
