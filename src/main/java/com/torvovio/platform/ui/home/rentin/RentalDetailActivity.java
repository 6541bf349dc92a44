/*
 * Shows the details of one rental listing. Creating the activity reads the "rental_id" extra and
 * sends it to the RENTAL_DETAILS endpoint through HttpClientTask, with mHandler and message code
 * 8001. When the request succeeds, showNetData parses the JSON into datasMap and writes each value
 * into the view whose id is "rental_details_" followed by the JSON key. The click handlers then
 * read car_id, imgcar, shareurl and title from that same map. Until a response has been parsed the
 * map is null, so each handler checks for that first.
 */
package com.torvovio.platform.ui.home.rentin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.common.ShareDialog;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 出租/租入信息详情 
 *
 */

public class RentalDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView, rightTitleView,seeCarDetailsView;
	private LinearLayout leftTitleView;
	/**
	 * Prefix that links layout ids to JSON keys: for example, the key "tonnage" is shown in the
	 * view declared as R.id.rental_details_tonnage.
	 */
	private String modelName = "rental_details_";
	/**
	 * Keyed by the integer R.id value; showNetData looks views up here after resolving the id
	 * through reflection.
	 */
	private HashMap<Integer, View> viewsMap;
	/**
	 * Stays null until a response is parsed, and is replaced on each successful parse.
	 */
	private HashMap<String, String> datasMap;
	private String rental_id;
	Tencent mTencent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rental_details);
		initViews();
		initDatas();
	}
	/*
	 * 初始化
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		leftTitleView = (LinearLayout) findViewById(R.id.titlelay_left);
		rightTitleView = (TextView) findViewById(R.id.title_right);
		seeCarDetailsView=(TextView) findViewById(R.id.rental_details_see_cardetails);
		viewsMap = getViewsByIds(RentalDetailActivity.this, modelName);
		leftTitleView.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);
		seeCarDetailsView.setOnClickListener(this);
		findViewById(R.id.rental_details_imgcar).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rental_details_see_cardetails://查看车辆详情
			if(datasMap!=null&&datasMap.containsKey("car_id")){
				Intent intent=new Intent(this,CarDetailActivity.class);
				intent.putExtra("car_id",datasMap.get("car_id"));
				startActivity(intent);
			}else{
				showToast("没有相关信息");
			}
			break;
		case R.id.rental_details_imgcar://查看图片
			if(datasMap!=null&&datasMap.containsKey("imgcar")){
				ArrayList<String> imgs=new ArrayList<String>();
				imgs.add(datasMap.get("imgcar"));
				// Only one image is shown, at index 0.
				showImageDetail(0, imgs);
			}
			break;
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.title_right:
			// Sharing needs a non-empty "shareurl" from the response, and the dialog uses the
			// response's "title" as its text.
			if(datasMap!=null&&!Utils.isEmpty(datasMap.get("shareurl"))){
				//开启分享功能
				ShareDialog shareDialog=new ShareDialog(this, mTencent,datasMap.get("title"),"",  "", datasMap.get("shareurl"));
				shareDialog.show();
			}else{
				showToast("找不到分享链接，分享失败");
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity; the load
	 * dialog and views are therefore touched on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Matches the code passed to getJSONData in getDatas.
			case 8001:
				closeLoadDialog();
				// Only SUCCESS fills the views; SUCCESS_0 and other results just show the returned
				// message, if there is one, and leave datasMap unchanged.
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					showNetData(msg.obj.toString());
				} else if (msg.arg1 == HttpClientTask.SUCCESS_0) {
					if(msg.obj!=null){
						showToast(msg.obj.toString());
					}
				} else {
					if(msg.obj!=null){
						showToast(msg.obj.toString());
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/*
	 * 请求数据
	 */
	private void getDatas() {
		showLoadDialog("正在加载...");
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("rental_id",rental_id);
		new HttpClientTask(this, mHandler).getJSONData(
				constants.RENTAL_DETAILS, maps,
				8001);

	}
	/*
	 * 数据初始化
	 */
	private void initDatas() {
		titleView.setText("信息详情");
		rightTitleView.setText("分享");
		rightTitleView.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.icon_fenxiang),null,null,null);
		// Sent as it is; if the extra is absent, a null id goes into the request map.
		rental_id=getIntent().getStringExtra("rental_id");
		getDatas();

		// Kept for ShareDialog, which is created when the share title is tapped.
		mTencent = Tencent.createInstance("TENCENT_APP_ID", getApplicationContext());

	}
	
	private void showNetData(String dataStr){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(dataStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
			// Malformed JSON leaves datasMap and the views as they were.
			return;
		}
		datasMap = JSONUtils.JSONObjet2Map(jsonObject);
		for (Map.Entry<String, String> entrySet : datasMap.entrySet()) {
			// The key check ignores case and only applies to non-empty values; for example, "20"
			// becomes "20吨". Because setValue writes into datasMap, later reads also see the
			// suffix.
			if(entrySet.getKey().equalsIgnoreCase("tonnage")&&!Utils.isEmpty(entrySet.getValue())){
				entrySet.setValue(entrySet.getValue()+"吨");
			}
			try {
				// The key is appended exactly as it appears in the JSON. A key with no matching
				// R.id field throws NoSuchFieldException, which is logged and skipped, so extra
				// keys in the response are harmless.
				Field field = R.id.class.getDeclaredField(modelName
						+ entrySet.getKey());
				// getInt(null) reads the static id value, which is then used to fetch the view
				// collected in initViews.
				View view=viewsMap.get(field.getInt(null));
				setViewContent(view,entrySet.getValue());
			} catch (NoSuchFieldException e) {
				Log.d("showData", "没有找到与id=" + modelName + entrySet.getKey() + "相对应的控件");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.e("showData", "非法访问id=" + modelName + entrySet.getKey() + "属性值");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Log.d("showData", "没有找到与id=" + modelName + entrySet.getKey() + "相对应的id值");
				e.printStackTrace();
			}
		}
	}

}
