/*
 * Collects a repair report, with an optional repair section, and submits it in stages. Tapping
 * submit runs getDatas, which checks each tagged view through checkData and gathers the values
 * into datasMap. sendImages then starts up to two image uploads. Each upload reply arrives on
 * mHandler, which stores the returned value under its key in datasMap and calls sendDatas; that
 * method posts the form only after every started upload has answered. Vehicle details passed in
 * the intent are shown in matching tagged views before editing begins.
 */
package com.torvovio.platform.ui.mine.driver.maintenancelog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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

public class MaintenancelogAddActivity extends BaseActivity implements View.OnClickListener {

	private MaintenancelogAddActivity activity = this;
	private String title = "维修记录", title_right = "";
	private String SENDDATA_URL = constants.DRIVER_MANTAINCELOG_ADD;

	private String user_id;

	/** 接收数据Map **/
	private HashMap<String, String> datasMap;
	
	private LinearLayout partLayout;
	private ArrayList<View> partViewsList;
	
	/**控件的Map集合，方便成员获取**/
	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;
	
	/** vehicleData **/
	private HashMap<String, String> vehicleData;

	private SimpleImageGridViewAdapter imageAdapterBX;
	private List<String> imagePathListBX;
	private SimpleImageGridViewAdapter imageAdapterWX;
	private List<String> imagePathListWX;
	
	/**
	 * sendImages sets these for the report and repair image lists, and sendDatas reads them to
	 * know which upload results it must wait for.
	 */
	private boolean isNeedImageBX = false;
	private boolean isNeedImageWX = false;
	
	/**
	 * Becomes true once either add button reveals the repair section. From then on checkData also
	 * enforces the repair fields, and nothing in this class sets it back to false.
	 */
	private boolean isNeedWX = false;
	private boolean isSubmit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_weixiu_add);
		initViews();
		initDatas();
		initListeners();
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		partLayout = (LinearLayout)idViewsMap.get(R.id.add_parts_layout);
		partViewsList = new ArrayList<View>();

		user_id = getLoginUserId();
		datasMap = new HashMap<String, String>();

		vehicleData = (HashMap<String, String>) getIntent().getSerializableExtra("vehicleData");

		imagePathListBX = new ArrayList<String>();
		imageAdapterBX = new SimpleImageGridViewAdapter(this, imagePathListBX);
		imageAdapterBX.setCurrentStates(SimpleImageGridViewAdapter.STATES_ADD);
		imageAdapterBX.setMaxNumber(6);
		GridView gridView1 = (GridView) idViewsMap.get(R.id.annexadded);
		gridView1.setAdapter(imageAdapterBX);

		imagePathListWX = new ArrayList<String>();
		imageAdapterWX = new SimpleImageGridViewAdapter(this, imagePathListWX);
		imageAdapterWX.setCurrentStates(SimpleImageGridViewAdapter.STATES_ADD);
		imageAdapterWX.setMaxNumber(6);
		GridView gridView2 = (GridView) idViewsMap.get(R.id.repairannexadded);
		gridView2.setAdapter(imageAdapterWX);

		showVehicleData();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for(View view : list){
			if(view.getId() > View.NO_ID){
				idViewsMap.put(view.getId(), view);
				// Every Button with an id gets this activity as its click listener here. This is
				// the only wiring shown for the submit id.
				if(view instanceof Button){
					view.setOnClickListener(this);
				}
			}
			if(view.getTag() != null){
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}

	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.weixiu_add_addrress).setOnClickListener(this);
		idViewsMap.get(R.id.weixiu_add_repairdate).setOnClickListener(this);
		
		idViewsMap.get(R.id.weixiu_add_maintenancedatestart).setOnClickListener(this);
		idViewsMap.get(R.id.weixiu_add_maintenancedateend).setOnClickListener(this);
		
		idViewsMap.get(R.id.weixiu_add_addbutton).setOnClickListener(this);
		idViewsMap.get(R.id.weixiu_add_addbutton1).setOnClickListener(this);
		idViewsMap.get(R.id.add_parts_button).setOnClickListener(this);
	}
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.submit:
			// getDatas validates and rebuilds datasMap only after the isSubmit guard. The guard stays
			// set until an upload reply or the final post reply releases it.
			if(!isSubmit){
				if(getDatas()){
					isSubmit = true;
					showLoadDialog("正在提交...");
					sendImages();
				}
			}else{
				showToast("不能重复提交");
			}
			break;
		case R.id.weixiu_add_addrress:
			showChoiceSiteDialog((TextView) v);
			break;
			case R.id.weixiu_add_repairdate:
				showDateChoiceDialog((TextView) v);
			break;
		case R.id.weixiu_add_maintenancedatestart:
		case R.id.weixiu_add_maintenancedateend:
			showDateAndHourChoiceDialog((TextView) v);
		break;
		case R.id.weixiu_add_addbutton1:
		case R.id.weixiu_add_addbutton:
			isNeedWX = true;
			// Hiding the prompt and showing the repair form goes together with isNeedWX, which
			// turns on the repair-field checks in checkData.
			idViewsMap.get(R.id.weixiu_add_addlayout).setVisibility(View.GONE);
			idViewsMap.get(R.id.weixiu_add_model).setVisibility(View.VISIBLE);
			break;
		case R.id.add_parts_button:
			addPartItem();
			break;
		case R.id.part_delete:
			deletePartItem(v);
			break;
		case R.id.titlelay_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 删除配件信息item
	 * @param v
	 */
	@SuppressLint("NewApi")
	private void deletePartItem(View v) {
		// The delete button must sit directly inside the inflated part row, because its parent is
		// what gets removed from partLayout. Once removed, the row is no longer read by getParts.
		partLayout.removeView((View)v.getParent());
	}

	/**
	 * 添加配件信息Item
	 */
	@SuppressLint("NewApi")
	private void addPartItem() {
		idViewsMap.get(R.id.add_parts_tablerow).setVisibility(View.VISIBLE);
		// Each row is a new inflation of the part item, so ids such as part_name repeat across
		// rows. getParts keeps them apart by calling findViewById on each row.
		View view = getLayoutInflater().inflate(R.layout.item_driver_weixiu_part, null);
		view.findViewById(R.id.part_delete).setOnClickListener(this);
		partLayout.addView(view);
	}
	/**
	 * 图片上传
	 */
	private void sendImages() {
		isNeedImageBX = false;
		isNeedImageWX = false;
		// A list whose first entry is the literal "default" is treated as empty and skipped.
		// Otherwise a copy is uploaded with any trailing "default" removed, so [a.jpg, b.jpg,
		// default] uploads a.jpg and b.jpg under code 8008.
		if (imagePathListBX.size() > 0 && (!"default".equalsIgnoreCase(imagePathListBX.get(0)))) {
			isNeedImageBX = true;
			ArrayList<String> newlist = new ArrayList<String>();
			newlist.addAll(imagePathListBX);
			if ("default".equals(newlist.get(newlist.size() - 1))) {
				newlist.remove(newlist.size() - 1);
			}
			new HttpClientTask(activity, mHandler).postImageList(constants.SINGLEIMG_UPLOAD, newlist, 8008);
		}
		
		if (imagePathListWX.size() > 0 && (!"default".equalsIgnoreCase(imagePathListWX.get(0)))) {
			isNeedImageWX = true;
			ArrayList<String> newlist = new ArrayList<String>();
			newlist.addAll(imagePathListWX);
			if ("default".equals(newlist.get(newlist.size() - 1))) {
				newlist.remove(newlist.size() - 1);
			}
			new HttpClientTask(activity, mHandler).postImageList(constants.SINGLEIMG_UPLOAD, newlist, 8009);
		}
		
		// If no upload was started, the form goes out at once. Otherwise sendDatas is reached from
		// the upload replies in mHandler.
		if(!isNeedImageBX && !isNeedImageWX){
			sendDatas();
		}
	}

	/**
	 * 发送内容请求
	 */
	private void sendDatas() {
		// Each started upload must have stored its key before the form is posted. getDatas clears
		// datasMap, so keys from an earlier attempt cannot satisfy these checks. When both uploads
		// run, the first reply returns here and the second one posts.
		if (isNeedImageBX && !datasMap.containsKey("annexadded")){
			return;
		}
		if (isNeedImageWX && !datasMap.containsKey("repairannexadded")){
			return;
		}
		
		new HttpClientTask(activity, mHandler).postData(SENDDATA_URL, datasMap, 8001);
	}

	@SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8008://添加报修单图片上传返回
				// A failed upload releases the guard and closes the dialog so the user can submit
				// again. If the other upload later succeeds, it reaches sendDatas but stops there,
				// because this key is absent.
				if(msg.arg1 == HttpClientTask.SUCCESS){
					datasMap.put("annexadded", msg.obj.toString());
					sendDatas();
				}else{
					isSubmit = false;
					closeLoadDialog();
				}
				break;
			case 8009://维修图片上传返回
				if(msg.arg1 == HttpClientTask.SUCCESS){
					datasMap.put("repairannexadded", msg.obj.toString());
					sendDatas();
				}else{
					isSubmit = false;
					closeLoadDialog();
				}
				break;
			case 8001://内容请求返回
				// Either outcome releases isSubmit and closes the dialog. Only success shows the
				// toast and closes the screen.
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					isSubmit = false;
					closeLoadDialog();
					activity.showToast("添加成功");
					activity.finish();
				}else{
					isSubmit = false;
					closeLoadDialog();
				}
				break;
			}
		};
	};

	private boolean getDatas() {
		if (Utils.isEmpty(user_id)) {
			showToast("非法用户,禁止操作");
			return false;
		}
		// Clearing datasMap also drops image keys left over from an earlier attempt, so only this
		// attempt's upload replies can satisfy sendDatas.
		String parts = getParts();
		
		datasMap.clear();
		datasMap.put("user_id", user_id);
		datasMap.put("replacementparts", parts);//配件信息
		
		// Every tagged view, including the vehicle fields filled by showVehicleData, is checked
		// and copied under its tag. The first failing key stops the loop and returns false,
		// leaving datasMap partly filled. HashMap iteration order decides which message appears
		// first.
		for (Map.Entry<String, View> entry : tagViewsMap.entrySet()) {
			View view = entry.getValue();
			// 检查数据
			String value = getViewContent(view);
			if (!checkData(entry.getKey(), value)) {
				return false;
			}
			datasMap.put(entry.getKey(), value);
		}

		return true;
	}
	
	
	/**
	 * 获取配件信息，格式为 名称数量个,名称数量个
	 */
	private String getParts() {
		StringBuilder parts = new StringBuilder("");
		// Rows with an empty name or number are skipped. Rows 机油/2 and 滤芯/1 build "机油2个,滤芯1个,",
		// and the trailing comma is then removed. With no usable rows the result is an empty
		// string.
		int num = partLayout.getChildCount();
		for (int i = 0; i < num; i++) {
			View view = partLayout.getChildAt(i);
			String name = ((EditText)view.findViewById(R.id.part_name)).getText().toString();
			String number = ((EditText)view.findViewById(R.id.part_number)).getText().toString();
			if (!Utils.isEmpty(name) && !Utils.isEmpty(number)) {
				parts.append(name).append(number).append("个,");
			}
		}
		if(parts.length() > 0)parts.deleteCharAt(parts.length() - 1);
		return parts.toString();
	}

	/**
	 * 车辆信息item填充
	 */
	private void showVehicleData() {
		for (Map.Entry<String, String> entry : vehicleData.entrySet()) {
			if (!Util.isEmpty(entry.getValue())) {
				if (tagViewsMap.containsKey(entry.getKey())) {
					View view = tagViewsMap.get(entry.getKey());
					if ("createdate".equalsIgnoreCase(entry.getKey())) {
						setViewContent(view, DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
					}else {
						setViewContent(view, entry.getValue());
					}
				} else {
					Log.d("showData", "data---" + entry.getKey() + "----  not  use");
				}
			}
		}
	}

	/**
	 * 选择站点弹出框
	 */
	private void showChoiceSiteDialog(final View mView) {
		showSelectDiaLog(this, new OnSelectorListener() {
			@Override
			public void onSelected(WheelCitys wheelCitys) {
				String choiceaddress = wheelCitys.getmCurrentProviceName()+wheelCitys.getmCurrentCityName();
				activity.setViewContent(mView, choiceaddress);
			}
			@Override
			public void onCancel() {}
		});
	}

	/**
	 * 选择日期栏位
	 */
	private void showDateChoiceDialog(final TextView textView){
		showWheelDiaLog("", this, WheelMain.TYPE_YYMMDD,null, Utils.getCurrentDateTime(), null,
				new OnOkSelectorListener() {
			@Override
			public void onOkSelector(WheelMain wheelMain) {
				String  value = wheelMain.getTime(WheelMain.TYPE_YYMMDD);
				activity.setViewContent(textView, value);
			}
		});
	}
	
	/**
	 * 选择月日时
	 * 
	 */
	private void showDateAndHourChoiceDialog(final TextView text) {
		showWheelDiaLog("",this, WheelMain.TYPE_MMDDHH, null, null, Utils.getCurrentDateTime(), new OnOkSelectorListener() {
			@Override
			public void onOkSelector(WheelMain wheelMain) {
				// The picked value is rewritten into month, day and hour words. If getTime
				// returned "05-12 14", appending 时 and then replacing the dash and the space would
				// give "05月12日14时".
				String  value = wheelMain.getTime(WheelMain.TYPE_MMDDHH)+"时";
				value = value.replace("-", "月").replace(" ", "日");
				setViewContent(text,value);
			}
		});
	}

	/**
	 * 选择时间
	 */
	private void showTimeChoiceDialog(final TextView textView){
		showWheelDiaLog("", this, WheelMain.TYPE_HHmm,null, null ,null,new OnOkSelectorListener() {
			@Override
			public void onOkSelector(WheelMain wheelMain) {
				String  value = wheelMain.getTime(WheelMain.TYPE_HHmm);
				activity.setViewContent(textView, value);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ArrayList<String> pathList = null;

			// The grid defaults to the repair images and switches to the report grid only when the
			// report adapter is the static currentAdapter. The camera URI is then read from the
			// adapter of whichever grid was chosen.
			GridView gridView = (GridView) idViewsMap.get(R.id.repairannexadded);
			if (imageAdapterBX == SimpleImageGridViewAdapter.currentAdapter){
				gridView = (GridView) idViewsMap.get(R.id.annexadded);
			}

			switch (requestCode) {
			case DialogMutiChooseImage.CODE_PHOTOGRAPH: // 回调的照相码
				Uri photoUri = ((SimpleImageGridViewAdapter) gridView.getAdapter()).getPhotoUri();
				String picPath = ImageOpera.getImageAbsolutePath(activity, photoUri);
				pathList = new ArrayList<String>();
				pathList.add(picPath);
				break;
			case DialogMutiChooseImage.CODE_MUTICHOOSE:
				// For multi-choose, the paths come from the pathlist extra. If there is no data,
				// or the request code is any other value, pathList stays null when it is handed to
				// currentAdapter.
				if(data != null){
					pathList = (ArrayList<String>) data.getSerializableExtra("pathlist");	
				}
				break;
			}
			if(SimpleImageGridViewAdapter.currentAdapter!=null){
				SimpleImageGridViewAdapter.currentAdapter.onDialogChooseImageBack(pathList);
			}
			gridView.setFocusable(true);
			gridView.requestFocus();
		}
	}

	private boolean checkData(String key, String value) {
		// Only the else branch returns true; the three branches above it show their message and
		// then reach the final false. For example, a repairperson of 11 characters fails with the
		// 10-character message, while an empty reportdescription passes.
		if ("repairperson".equalsIgnoreCase(key)) {
			if(Utils.isEmpty(value)){
				showToast("请填写报修人");
				return false;
			}
			if(value.length()>10){
				showToast("报修人不超过10个字");
				return false;
			}
		}
		if("repairdate".equalsIgnoreCase(key)&& Utils.isEmpty(value)){
			showToast("请选择报修时间");
		}else if ("maintenancedate".equalsIgnoreCase(key) && Utils.isEmpty(value)){
			showToast("请填写所在地");
		}else if ("reportdescription".equalsIgnoreCase(key) && !Utils.isEmpty(value) && value.length()>50){
			showToast("报修描述不超过50个字");
		}else {
			// These repair checks apply only once isNeedWX is set. Before that, any repair field
			// value is accepted, whether empty or not.
			if (isNeedWX && "maintenanceman".equalsIgnoreCase(key)) {
				if(Utils.isEmpty(value)){
					showToast("请填写维修人");
					return false;
				}
				if(value.length()>10){
					showToast("维修人不超过10个字");
					return false;
				}
			}
			if (isNeedWX && "contactphone".equalsIgnoreCase(key)) {
				if(Utils.isEmpty(value)){
					showToast("请填写联系电话");
					return false;
				}
				if(!Utils.isMobileNO(value)){
					showToast("请输入正确的手机号码");
					return false;
				}
			}
			if (isNeedWX && ("maintenancedatestart".equalsIgnoreCase(key) || "maintenancedateend".equalsIgnoreCase(key)) && Utils.isEmpty(value)){
				showToast("请选择维修时间");
				return false;
			}
			if (isNeedWX && "maintenancecontent".equalsIgnoreCase(key) && !Utils.isEmpty(value) && value.length()>50){
				showToast("维修内容不超过50个字");
				return false;
			}
			return true;
		}
		return false;
	}
}
