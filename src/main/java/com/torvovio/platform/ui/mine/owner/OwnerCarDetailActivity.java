/*
 * Shows one vehicle's details to its owner and lets the owner bind or unbind an operator. onCreate
 * collects the layout's views into viewsMap, reads car_id from the launching Intent and requests
 * the details. The reply comes back through mHandler under code 8001, and showNetData copies each
 * returned field into the view whose R.id name is the field name with the vehicle_details_ prefix.
 * The bind button's label doubles as its state: it decides whether a tap opens the binding screen
 * or asks to unbind. The unbind reply (8002) and the binding screen's result both rewrite that
 * label.
 */
package com.torvovio.platform.ui.mine.owner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.home.vehicle.VehicleBundingActivity;
import com.torvovio.platform.ui.mine.driver.log.VehicleLogDetailActivity;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OwnerCarDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView, rightTitleView;
	private LinearLayout leftTitleView;
	private String car_id, hasnew;
	private Button bundingButton;
	
	/**
	 * Views filled by getViewsByIds with modelName; every lookup here uses an R.id value as key,
	 * so any id used below must be among those it collects.
	 */
	private HashMap<Integer, View> viewsMap;
	/**
	 * Null until the detail reply is parsed; onClick and showImage check for null, so taps before
	 * then only show a wait message or do nothing.
	 */
	private HashMap<String, String> datasMap;
	/**
	 * Prefix joined to each response key to form an R.id field name, e.g. the key tonnage becomes
	 * vehicle_details_tonnage.
	 */
	private String modelName = "vehicle_details_";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_cardetails);
		initViews();
		initDatas();
		initListener();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		leftTitleView = (LinearLayout) findViewById(R.id.titlelay_left);
		rightTitleView = (TextView) findViewById(R.id.title_right);
		viewsMap = getViewsByIds(this, modelName);
		bundingButton = (Button) viewsMap.get(R.id.vehicle_details_bunding);
	}

	private void initListener() {
		leftTitleView.setOnClickListener(this);
		bundingButton.setOnClickListener(this);
		viewsMap.get(R.id.vehicle_details_maintainlog).setOnClickListener(this);
		// 图片查看
		viewsMap.get(R.id.vehicle_details_imgtest).setOnClickListener(this);
		viewsMap.get(R.id.vehicle_details_certificateimg).setOnClickListener(this);
		viewsMap.get(R.id.vehicle_details_imgdriver).setOnClickListener(this);
		viewsMap.get(R.id.vehicle_details_imgcar).setOnClickListener(this);
	}

	private void initDatas() {
		titleView.setText("车辆信息详情");
		car_id = getIntent().getStringExtra("car_id");
		// car_id must be read before getDatas because it is sent as a request parameter.
		getDatas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vehicle_details_bunding:
			// Binding needs the server's car_id from datasMap, so the button does nothing useful
			// until the details have loaded.
			if(datasMap != null && datasMap.containsKey("car_id")){
				// The label is compared instead of a flag: 绑定机手 opens the binding screen under
				// request code 6000, and any other label asks to confirm the unbind.
				if(bundingButton.getText().toString().equalsIgnoreCase("绑定机手")){
					Intent intent = new Intent(this, VehicleBundingActivity.class);
					intent.putExtra("car_id", datasMap.get("car_id"));
					startActivityForResult(intent, 6000);
				}else{
					DialogPrompt.showDialogPromptHasNO(this, "确定解绑该手机吗?", new DialogPrompt.OnPromptDialogListener() {
						@Override
						public void backPromptDialog(int code) {
							// Clicks are blocked until the unbind reply reaches mHandler, which
							// re-enables the button whatever the outcome, so no second unbind can
							// be sent meanwhile.
							bundingButton.setClickable(false);
							unBundingDriver();
						}
					});
				}
			}else{
				showToast("正在获取车辆信息,请稍等...");
			}
			break;
		case R.id.vehicle_details_maintainlog:
			// Uses the Intent's car_id, so the log screen can open before the details load.
			if(!Utils.isEmpty(car_id)){
				Intent intent = new Intent(this, VehicleLogDetailActivity.class);
				intent.putExtra("car_id", car_id);
				startActivity(intent);
			}else{
				showToast("车辆信息错误");
			}
			break;
		case R.id.vehicle_details_imgtest:
			showImage(0);
			break;
		case R.id.vehicle_details_certificateimg:
			showImage(1);
			break;
		case R.id.vehicle_details_imgdriver:
			showImage(2);
			break;
		case R.id.vehicle_details_imgcar:
			showImage(3);
			break;
		case R.id.titlelay_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the four image URLs in a fixed order that matches the pos values from onClick (0
	 * imgtest, 1 certificateimg, 2 imgdriver, 3 imgcar), so tapping the driver image opens the
	 * viewer at index 2; a missing key adds a null entry.
	 */
	private void showImage(int pos) {
		
		if(datasMap != null){
			ArrayList<String> imageUris = new ArrayList<String>();
			imageUris.add(datasMap.get("imgtest"));
			imageUris.add(datasMap.get("certificateimg"));
			imageUris.add(datasMap.get("imgdriver"));
			imageUris.add(datasMap.get("imgcar"));
			showImageDetail(pos, imageUris);
		}
	}

	private void unBundingDriver() { // 解绑司机
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("car_id", car_id);
		params.put("user_id", getLoginUserId());
		// Request code 8002 routes the reply to the unbind branch of mHandler, as 8001 does for
		// the detail request below.
		new HttpClientTask(this, mHandler).getJSONData(constants.VEHICLE_UNBUNDING, params, 8002);
	}
	
	private void getDatas() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getLoginUserId());
		params.put("car_id", car_id);
		new HttpClientTask(this, mHandler).getJSONData(constants.VEHICLE_DETAILS, params, 8001);
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 8001:
				// Only a successful reply is parsed; on failure datasMap stays null and the views
				// keep their layout contents.
				if(msg.arg1 == HttpClientTask.SUCCESS){
					showNetData(msg.obj.toString());
				}
				break;
			case 8002:
				if(msg.arg1 == HttpClientTask.SUCCESS){
					showToast("解绑成功");
					bundingButton.setText("绑定机手");
				}
				bundingButton.setClickable(true);
				break;
			}
		};
	};
	
	/**
	 * Replaces datasMap with the parsed reply, sets the bind label from bindingtel (missing or
	 * empty means no operator is bound), shows the driver image row only when imgdriver has a
	 * value, then fills views by reflection.
	 */
	private void showNetData(String jsonString) {
		try {
			JSONObject data = new JSONObject(jsonString);
			datasMap = JSONUtils.JSONObjet2Map(data);
			ImageOpera.getInstance(this);
			if(!datasMap.containsKey("bindingtel") || Utils.isEmpty(datasMap.get("bindingtel"))){
				bundingButton.setText("绑定机手");
			}else{
				bundingButton.setText("解绑机手");
			}
			bundingButton.setClickable(true);
			if(datasMap.containsKey("imgdriver") && !Utils.isEmpty(datasMap.get("imgdriver"))){
				viewsMap.get(R.id.vehicle_details_imgdriver_layout).setVisibility(View.VISIBLE);
			}
			for (Map.Entry<String, String> entry : datasMap.entrySet()) {
				if("tonnage".equals(entry.getKey()) && !Utils.isEmpty(entry.getValue())){
					String info = entry.getValue();
					// The unit is written back into the map entry, so datasMap keeps it
					// afterwards; e.g. 20 becomes 20吨.
					entry.setValue(info + "吨");
				}
				// A key with no matching R.id field throws here; catching per entry lets the
				// remaining fields still be filled.
				try {
					// 按字段名查找对应的控件并填充内容
					Field field = R.id.class.getDeclaredField(modelName + entry.getKey());
					View view = viewsMap.get(field.getInt(null));
					setViewContent(view, entry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The if governs the whole switch: only RESULT_OK from the binding screen flips the label
		// to the unbind state, so a cancelled binding leaves it unchanged.
		if(resultCode == Activity.RESULT_OK)
		switch (requestCode) {
		case 6000:
			bundingButton.setText("解绑机手");
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
