/*
 * Shows the details of one published vehicle. onCreate wires the views, reads the "car_id" extra
 * and requests CAR_DETAILS under message code 8001. mHandler receives the reply, closes the
 * loading dialog and passes a successful body to showNetData. showNetData turns the JSON into
 * datasMap, rewrites the type and tonnage values for display, and binds each value to the view
 * whose id name is modelName plus the key. The three image views open a full-size viewer built
 * from datasMap, so they do nothing until a reply has been parsed.
 */
package com.torvovio.platform.ui.home.rentin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 发布车辆、设备详情
 * 
 */
public class CarDetailActivity extends BaseActivity implements View.OnClickListener {
	/**数据view集合*/
	private HashMap<Integer, View> viewsMap;
	/**设置数据后台数据key值集合*/
	private HashMap<String, String> datasMap;
	/**标题*/
	private TextView titleView,rightTitleView;

	/**
	 * modelName is the prefix of this screen's R.id names. showNetData appends a JSON key to it,
	 * so key "tonnage" resolves to the field R.id.car_details_tonnage.
	 */
	private String car_id, modelName = "car_details_";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_rental_car_details);
		// initViews must run first: initDatas writes into titleView, and the reply later reads
		// viewsMap.
		initViews();
		initDatas();
	}

	private void initDatas() {
		titleView.setText("车辆信息详情");
		car_id = getIntent().getStringExtra("car_id");
		getDatas();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		rightTitleView = (TextView) findViewById(R.id.title_right);
		viewsMap = getViewsByIds(this, modelName);
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		findViewById(R.id.car_details_imgtest).setOnClickListener(this);
		findViewById(R.id.car_details_certificateimg).setOnClickListener(this);
		findViewById(R.id.car_details_imgcar).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_details_imgtest:
			// datasMap stays null until showNetData succeeds, so a tap before the reply arrives,
			// or after a failed one, is ignored.
			if(datasMap!=null&&datasMap.containsKey("imgtest")){
				showImage(datasMap.get("imgtest"));
			}
			break;
		case R.id.car_details_certificateimg:
			if(datasMap!=null&&datasMap.containsKey("certificateimg")){
				showImage(datasMap.get("certificateimg"));
			}
			break;
		case R.id.car_details_imgcar:
			if(datasMap!=null&&datasMap.containsKey("imgcar")){
				showImage(datasMap.get("imgcar"));
			}
			break;
		// 返回
		case R.id.titlelay_left:
			finish();
			break;

		default:
			break;
		}
	}
	/**显示大图*/
	private void showImage(String uri) {
		// Collects the URIs in the fixed order imgtest, certificateimg, imgcar, skipping absent
		// keys, so the viewer can page through all of them.
		ArrayList<String> uris = new ArrayList<String>();
		if(datasMap!=null){
			if(datasMap.containsKey("imgtest")){
				uris.add(datasMap.get("imgtest"));
			}
			if(datasMap.containsKey("certificateimg")){
				uris.add(datasMap.get("certificateimg"));
			}
			if(datasMap.containsKey("imgcar")){
				uris.add(datasMap.get("imgcar"));
			}
			// pos is the clicked URI's place in that list. If certificateimg is absent, a tap on
			// imgcar gives pos 1. If two keys hold the same URI, indexOf returns the first.
			int pos = uris.indexOf(uri);
			showImageDetail(pos, uris);
		}
	}
	/**
	 * 获取车辆详情
	 */
	private void getDatas() {
		showLoadDialog("正在加载中...");
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("car_id", car_id);

		new HttpClientTask(this, mHandler).getJSONData(constants.CAR_DETAILS,maps, 8001);
	}

	/**
	 * 显示车辆详情数据
	 */
	private void showNetData(String dataStr) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(dataStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// Replaces any earlier map. The loop below edits these entries in place, so the image taps
		// later see the display values.
		datasMap = JSONUtils.JSONObjet2Map(obj);
		ImageOpera imageOpera = ImageOpera.getInstance(CarDetailActivity.this);
		for (Map.Entry<String, String> entry : datasMap.entrySet()) {
			// Type code "0" or "1" is replaced with its display name; any other code is shown as
			// received.
			if(entry.getKey().equalsIgnoreCase("type")){
				if(entry.getValue().equalsIgnoreCase("0")){
					entry.setValue("汽车吊");
				}else if(entry.getValue().equalsIgnoreCase("1")){
					entry.setValue("履带吊");
				}
			}
			// Appends the unit, so "25" becomes "25吨"; an empty value is left as is.
			if(entry.getKey().equalsIgnoreCase("tonnage")&&!Utils.isEmpty(entry.getValue())){
				entry.setValue(entry.getValue()+"吨");
			}
			try {
				// Looks up the generated R.id constant by name and uses its int value as the key
				// into viewsMap. A key with no matching id lands in the NoSuchFieldException
				// branch and is skipped.
				Field field = R.id.class.getDeclaredField(modelName + entry.getKey());
				// If the id exists but viewsMap has no view for it, currentView is null and falls
				// through to the "not use" log branch.
				View currentView = viewsMap.get(field.getInt(null));
				// textview
				if (currentView instanceof TextView) {
					((TextView) currentView).setText(entry.getValue());
				}
				// image
				else if (currentView instanceof ImageView) {  
					imageOpera.loadImage(entry.getValue(), (ImageView) currentView);
				} else {
					Log.d("showData", "data---" + entry.getKey()+ "----  not  use");
				}
			} catch (NoSuchFieldException e) {
				Log.d("showData", "没有找到与id=" + modelName +entry.getKey() + "相对应的控件");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.e("showData", "非法访问id=" + modelName +entry.getKey() + "属性值");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Log.d("showData", "没有找到与id=" + modelName +entry.getKey() + "相对应的id值");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the thread that created the activity, so the view updates in showNetData and the
	 * dialog handling stay on that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 车辆信息
			case 8001:
				closeLoadDialog();
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					showNetData(msg.obj.toString());
				} else if (msg.arg1 == HttpClientTask.SUCCESS_0) {
					if (msg.obj != null)
						showToast(msg.obj.toString());
				} else {
					if (msg.obj != null)
						showToast(msg.obj.toString());
				}
				break;
			}
		}
	};
}
