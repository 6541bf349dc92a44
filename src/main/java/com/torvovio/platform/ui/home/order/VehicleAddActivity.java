/*
 * Shows the user's vehicles in a paged pull-to-refresh list, filtered by location, type, brand,
 * rental state and tonnage, and returns the checked vehicles to the caller. Each filter pick
 * stores a value in a choice field and starts a pull-down refresh. The refresh clears the list,
 * resets the page to 0, calls requests.reload() and sends every filter with the request. Loading
 * more sends the same parameters with the current page. Replies become Messages tagged with their
 * sequence number, and the Handler drops any that requests.isCurrent rejects before parsing JSON
 * into VehicleBean rows.
 */
package com.torvovio.platform.ui.home.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.VehicleAdapter;
import com.torvovio.platform.bean.VehicleBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.RequestSequence;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogRentIn;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.listener.OnSelectorListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, list refresh, network replies and the tonnage
 * dialog, so all of them share the filter fields and the page counter.
 */
public class VehicleAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RequestSequence.Listener, DialogRentIn.OnCustomDialogListener {
	/**
	 * Inside the anonymous selector listeners, this would mean the listener, so they use this
	 * field to reach the activity.
	 */
	private VehicleAddActivity _this=this;
	private TextView title, title_right;
	private LinearLayout title_left,location,type,brand,state,tonnage;
	private ImageView imagelocation,imagetype,imagebrand,imagestate,imagetonnage;
	// 刷新相关的变量
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView pullview;
	private ListView listview;
	private VehicleAdapter adapter;
	/**
	 * The page index sent with the next request. It is reset to 0 on pull-down and advanced only
	 * after a full page of 10 rows arrives.
	 */
	private int page = 0;
	private Button okbButton;
	private ArrayList<VehicleBean> vehicleList;
	
	/**
	 * These are sent as request parameters, and an empty string means no filter. Type and rental
	 * state hold numeric codes, while brand, address and tonnage hold the chosen text.
	 */
	private String choiceaddress="",choicetype="",choicebrand="",choicerentalstate="",choicetonnage="";
	private List<String> typelist=new ArrayList<String>(),brandlist=new ArrayList<String>(),statelist=new ArrayList<String>();
	
	private String user_id;
	// Replies to requests made before the last pull-down are dropped.
	private final RequestSequence requests = new RequestSequence();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_addvehicle);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title_left = (LinearLayout) findViewById(R.id.titlelay_left);
		title_right = (TextView) findViewById(R.id.title_right);
		location=(LinearLayout) findViewById(R.id.linlay_location);
		type=(LinearLayout) findViewById(R.id.linlay_type);
		brand=(LinearLayout) findViewById(R.id.linlay_brand);
		state=(LinearLayout) findViewById(R.id.linlay_state);
		tonnage=(LinearLayout) findViewById(R.id.linlay_tonnage);
		imagelocation=(ImageView) findViewById(R.id.image_location);
		imagetype=(ImageView) findViewById(R.id.image_type);
		imagebrand=(ImageView) findViewById(R.id.image_brand);
		imagestate=(ImageView) findViewById(R.id.image_state);
		imagetonnage=(ImageView) findViewById(R.id.image_tonnage);
		okbButton = (Button) findViewById(R.id.vehicle_manager_ok);
		pullview = (PullToRefreshListView) findViewById(R.id.vehicle_manager_refushlistView);
		findViewById(R.id.linlay_state).setVisibility(View.GONE);
	}

	private void initData() {
		title.setText("添加车辆");
		user_id = getLoginUserId();
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
		vehicleList = new ArrayList<VehicleBean>();
		adapter = new VehicleAdapter(this, vehicleList);
		adapter.needCheck(true);
		listview.setAdapter(adapter);
		// Arrays.asList gives fixed-size lists backed by the resource arrays, which replace the
		// empty lists set at declaration.
		typelist=Arrays.asList(getResources().getStringArray(R.array.cartype));
		brandlist=Arrays.asList(getResources().getStringArray(R.array.carbrand));
		statelist=Arrays.asList(getResources().getStringArray(R.array.carstate));
	}

	private void setListener() {
		location.setOnClickListener(this);
		type.setOnClickListener(this);
		brand.setOnClickListener(this);
		state.setOnClickListener(this);
		tonnage.setOnClickListener(this);
		okbButton.setOnClickListener(this);
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);
		setLastUpdateTime();
		// The first page is loaded through the same pull-down path as a filter change, so the
		// list, page and sequence start out reset.
		pullview.doPullRefreshing(true, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vehicle_manager_ok:
			Intent it = getIntent();
			// The checked vehicles from the adapter are put on the launching intent and returned
			// with RESULT_OK.
			it.putExtra("choiceVehicle", adapter.getCheckList());
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.linlay_location:
			// The row icon switches to the selected look before the dialog opens. onCancel
			// switches it back only if this filter is still empty.
			ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.choice_icon_pass, imagelocation);
			showChoiceDialog();
			break;
		case R.id.linlay_type:
			ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.choice_icon_pass, imagetype);
			showChoiceDialog(typelist, 1);
			break;
		case R.id.linlay_brand:
			ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.choice_icon_pass, imagebrand);
			showChoiceDialog(brandlist, 2);
			break;
		case R.id.linlay_state:
			ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.choice_icon_pass, imagestate);
			showChoiceDialog(statelist, 3);
			break;
		case R.id.linlay_tonnage:
			ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.tonnage_pass, imagetonnage);
			// The tonnage dialog reports its result through back(), which stores it and refreshes.
			DialogRentIn dialog=new DialogRentIn(this,this);
			dialog.show();
			break;
		case R.id.titlelay_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Rows are cleared before the new request goes out. reload() marks earlier requests as
		// stale, so a late reply for an old filter cannot append to the fresh list.
		vehicleList.clear();
		adapter.notifyDataSetChanged();
		page=0;
		requests.reload();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("user_id", user_id);
		params.put("choiceaddress", choiceaddress);
		params.put("choicetype", choicetype);
		params.put("choicebrand", choicebrand);
		params.put("choicerentalstate", choicerentalstate);
		params.put("choicetonnage", choicetonnage);
		new HttpThreadTask(constants.VEHICLE_LIST, params, requests.listener(this)).start();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The request reuses the page that parseData advanced after the last full page. It does
		// not call reload(), so its reply is still accepted.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + page);
		params.put("user_id", user_id);
		params.put("choiceaddress", choiceaddress);
		params.put("choicetype", choicetype);
		params.put("choicebrand", choicebrand);
		params.put("choicerentalstate", choicerentalstate);
		params.put("choicetonnage", choicetonnage);
		new HttpThreadTask(constants.VEHICLE_LIST, params, requests.listener(this)).start();
	}

	// 处理网络获取到的车辆数据
	@Override
	public void onSuccess(String responseData, int seq) {
		// A status of "1" forwards the data string as a what=1 message. Any other status goes to
		// onFailure with a null text, which ends the refresh without a toast.
		try {
			JSONObject json = new JSONObject(responseData);
			String status = json.getString("status");
			if ("1".equals(status)) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = seq;
				msg.obj=json.getString("data");
				handler.sendMessage(msg);
			} else {
				onFailure(null, seq);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable responses report a fixed error message through the failure path and keep
			// the same sequence number.
			onFailure("服务器数据异常", seq);
		}
	}
	
	@Override
	public void onFailure(String responseData, int seq) {
		// Called by the network task and by onSuccess. The message carries the sequence number so
		// the Handler can discard stale failures too.
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = seq;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}
	

	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
		// Replies from before the latest pull-down are ignored entirely, so they neither show a
		// toast nor stop the current refresh indicator.
		if (!requests.isCurrent(msg.arg1)) {
			return;
		}
		switch (msg.what) {
		case 1:
			parseData(msg.obj);
			break;
		// 其他情况：提示错误信息并结束刷新
		default:
			if (msg.obj!=null) {
				showToast(msg.obj.toString());
			}
			// hasmore stays true after a failure, so the user can still trigger another load.
			refushView(true);
			break;
		}
		};
	};
	
	// 加载车辆数据
	@SuppressWarnings("unchecked")
	private void parseData(Object obj) {
		// With a null payload nothing is added, and the refresh simply ends with more data still
		// allowed.
		if (obj != null) {
			Gson gson=new Gson();
			// Gson returns null when the data is the JSON literal null, which the next check turns
			// into an empty list.
			List<VehicleBean> newlist=(List<VehicleBean>) gson.fromJson(obj.toString(), new TypeToken<List<VehicleBean>>(){}.getType());
			if (newlist == null) {
				newlist = new ArrayList<VehicleBean>();
			}
			vehicleList.addAll(newlist);
			adapter.notifyDataSetChanged();
			//判断有多少个数据，如果不是10个则停止加载
			if(newlist.size() != 10){
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}

	// 刷新停止
	private void refushView(boolean hasmore) {
		// Both completions are called because the reply may belong to either a pull-down or a
		// load-more.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasmore);
		setLastUpdateTime();
	}

	// 设置刷新数据的时间
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	// 时间格式化
	private String formatDateTime(long time) {
		// A zero time yields an empty label. Here the caller always passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	
	//显示下拉数据
	private void showChoiceDialog(List<String> list,final int flag){
		showSelectDiaLog(this,list,new OnSelectorListener() {
			
			@Override
			public void onSelected(WheelView wheel) {
				switch (flag) {
				case 1:
					choicetype=wheel.getAdapter().getItem(wheel.getCurrentItem());
					// Only the two listed type names map to codes "0" and "1". Any other entry
					// clears the type filter.
					if ("汽车吊".equals(choicetype)) {
						choicetype="0";
					}else if ("履带吊".equals(choicetype)) {
						choicetype="1";
					}else{
						choicetype="";
					}
					break;
				case 2:
					choicebrand=wheel.getAdapter().getItem(wheel.getCurrentItem());
					break;
				case 3:
					choicerentalstate=wheel.getAdapter().getItem(wheel.getCurrentItem());
					// The three listed states map to codes "0" to "2". Any other entry clears the
					// state filter.
					if ("待租".equals(choicerentalstate)) {
						choicerentalstate="0"; 
					}else if ("施工中".equals(choicerentalstate)) {
						choicerentalstate="1"; 
					}else if ("即将下线".equals(choicerentalstate)) {
						choicerentalstate="2";  
					}else{
						choicerentalstate=""; 
					}
					break;
				}
				// Every selection reruns the pull-down, so results restart from page 0 with the
				// new filter.
				pullview.doPullRefreshing(true, 500);
			}
			
			@Override
			public void onCancel() {
				switch (flag) {
				case 1:
					// Cancelling keeps the selected icon if an earlier choice is still active, and
					// restores the normal icon only when the filter is empty.
					if (Utils.isEmpty(choicetype)) {
						ImageOpera.getInstance(_this).loadImage("drawable://" + R.drawable.choice_icon_normal, imagetype);
					}
					break;
				case 2:
					if (Utils.isEmpty(choicebrand)) {
						ImageOpera.getInstance(_this).loadImage("drawable://" + R.drawable.choice_icon_normal, imagebrand);
					}
					break;
				case 3:
					if (Utils.isEmpty(choicerentalstate)) {
						ImageOpera.getInstance(_this).loadImage("drawable://" + R.drawable.choice_icon_normal, imagestate);
					}
					break;
				}
			}
		});
	}
	
	// 显示地域对话框
	private void showChoiceDialog() {
		showSelectDiaLog(this, new com.torvovio.platform.view.areawheel.OnSelectorListener() {
					@Override
					public void onSelected(WheelCitys wheel) {
						// Province and city names are joined with no separator to form the address
						// filter.
						choiceaddress=wheel.getmCurrentProviceName()+wheel.getmCurrentCityName();
						pullview.doPullRefreshing(true, 500);
					}

					@Override
					public void onCancel() {
						if (Utils.isEmpty(choiceaddress)) {
							ImageOpera.getInstance(_this).loadImage("drawable://" + R.drawable.choice_icon_normal, imagelocation);
						}
					}
		});
	}

	@Override
	public void back(String stringResult) {
		// The tonnage string is stored exactly as the dialog returns it, then the list reloads
		// from page 0.
		choicetonnage=stringResult;
		pullview.doPullRefreshing(true, 500);
	}

}
