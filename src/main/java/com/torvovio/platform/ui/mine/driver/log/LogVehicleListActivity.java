/*
 * Lists the logged-in driver's vehicles for log entry in a pull-to-refresh list, and opens
 * VehicleLogDetailActivity for the tapped vehicle. A pull-down first checks the driver's profile
 * through HttpClientTask, whose result reaches handler as what=8004. Only when that check returns
 * "1" is the list cleared and page 0 requested; otherwise the user is asked to complete the
 * profile. List pages come back through onSuccess and onFailure as what=1 or what=0 messages, and
 * parseData appends the rows and advances page after each full page of 10.
 */
package com.torvovio.platform.ui.mine.driver.log;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.BeanAdapter;
import com.torvovio.platform.bean.VehicleBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.mine.driver.DriverInformationSetupActivity;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 : 日志车辆列表
 */
public class LogVehicleListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener {

	/**
	 * Lets the anonymous handler and dialog listener refer to the activity, since this inside them
	 * means the inner object.
	 */
	private LogVehicleListActivity _this = this;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	//头部
	private LinearLayout title_left;
	private TextView title,title_right;
	//主体
	private PullToRefreshListView pullview;
	private ListView listview;
	private BeanAdapter adapter;

	private ArrayList<VehicleBean> vehicleList;
	private String user_id;
	/**
	 * Next page to request; the profile check's reload resets it to 0, and parseData advances it
	 * after a full page.
	 */
	private int page = 0; 
	
	private final String GETDATA_URL = constants.DRIVER_VEHICLELOG_LIST; 
			

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://正常
				parseData(msg.obj);
				break;
			case 8004:
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					// A result of "1" from the profile check allows the list to load, starting
					// again from page 0.
					if("1".equals(msg.obj)){
						vehicleList.clear();
						adapter.notifyDataSetChanged();
						page = 0;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("page", new StringBuilder(String.valueOf(page)).toString());
						map.put("user_id", user_id);
						new HttpThreadTask(GETDATA_URL, map, _this).start();
					} else{
						// The dialog callback opens DriverInformationSetupActivity whatever code
						// it receives.
						DialogPrompt.showDialogPromptHasNO(_this, "请完善机手信息", new DialogPrompt.OnPromptDialogListener() {
							@Override
							public void backPromptDialog(int code) {
								startActivity(DriverInformationSetupActivity.class);
							}});	
					}
					
				}
				// Without a reload the pull-down ends here, so it can be pulled again later.
				if (msg.arg1 != HttpClientTask.SUCCESS || !"1".equals(msg.obj)) {
					refushView(false);
				}
				break;
			// Covers what=0 failures: it shows the message if there is one and ends the refresh
			// while still allowing more loading.
			default:
				if(msg.obj != null){
					showToast(msg.obj.toString());
				}
				refushView(true);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driverlog_vehiclelist);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		title           = (TextView) findViewById(R.id.title);
		title_left        = (LinearLayout) findViewById(R.id.titlelay_left);
		// Scroll loading means that reaching the bottom calls onPullUpToRefresh.
		pullview        = (PullToRefreshListView) findViewById(R.id.driverlog_vehiclelist_refushlistView);
		pullview.setPullLoadEnabled(false); // 设置禁止使用上拉加载
        pullview.setScrollLoadEnabled(true); // 设置使用滑动到底部加载
        listview = pullview.getRefreshableView();
	}

	private void initData() {
		title.setText("日志填写");
		// The user id comes from the login state held by BaseActivity and is sent with every
		// request.
		user_id = getLoginUserId();
		vehicleList = new ArrayList<VehicleBean>();
        adapter = new BeanAdapter<VehicleBean>(this, vehicleList, R.layout.item_driverlog_vehiclelist);
        listview.setAdapter(adapter);
        setLastUpdateTime();
        // 开始自动下拉刷新
        pullview.doPullRefreshing(true, 500L);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	//检查机手资料
	private void checkDriverInfo() {
		// Sends the profile check whose result drives the 8004 branch of handler.
		HttpClientTask task = new HttpClientTask(_this, handler);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id); 
		task.getJSONData(constants.DRIVER_INFO_CHECK, map, 8004);
	}
	private void setListener() {
		title_left.setOnClickListener(this);
        listview.setOnItemClickListener(this); // 条目点击
        pullview.setOnRefreshListener(this); // 刷新监听
	}
	/** 监听回调 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.titlelay_left:
			finish();
			break;

		default:
			break;
		}
	}
	/** 条目点击事件 跳转到详请界面 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this,VehicleLogDetailActivity.class);
		intent.putExtra("car_id", vehicleList.get(position).getCar_id());
		intent.putExtra("flag", "driver");
		startActivity(intent);
	}
	/** 下拉刷新 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> listview) {
		// A pull-down sends no list request itself; the reload happens only after the profile
		// check passes.
		checkDriverInfo();
	}
	/** 上拉刷新*/
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> listview) {
		// Requests the current page value without clearing, so the rows are appended to the list.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", new StringBuilder(String.valueOf(page)).toString());
		map.put("user_id", user_id);
		new HttpThreadTask(GETDATA_URL, map, _this).start();
	}
	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			// Only status "1" counts as success; any other status becomes a failure with a null
			// message, which shows no toast.
			if("1".equals(json.getString("status"))){
				Message msg = new Message();
		        msg.what = 1;
		        msg.obj = json.getString("data");
		        handler.sendMessage(msg);
			} else {
				onFailure(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
	}
	@Override
	public void onFailure(String responseData) {
		Message msg = new Message();
        msg.what = 0;
        msg.obj = responseData;
        handler.sendMessage(msg);
	}
	/** 解析json数据 */
	private void parseData(Object obj) {
		// A null payload skips parsing and ends the refresh with more data allowed.
		if (obj != null) {
			List<VehicleBean> newlist = new Gson().fromJson(obj.toString(),new TypeToken<List<VehicleBean>>() {}.getType());
			if (newlist == null) {
				newlist = new ArrayList<VehicleBean>();
			}
			vehicleList.addAll(newlist);
			adapter.notifyDataSetChanged();
			// Fewer or more than 10 rows marks the last page; for example, 4 rows stop scroll
			// loading, while 10 rows move page from 0 to 1.
			if(newlist.size() != 10){
				refushView(false);
				return;
			}
			page += 1;
		}
		refushView(true);
	}
	private void refushView(boolean hasMoreData){
		// Both indicators are ended because this runs after either kind of refresh; false stops
		// further scroll loading.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}
	private void setLastUpdateTime() {
    	String text = formatDateTime(System.currentTimeMillis());
    	pullview.setLastUpdatedLabel(text);
    }
	private String formatDateTime(long time) {
        // A time of 0 gives an empty label.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
}
