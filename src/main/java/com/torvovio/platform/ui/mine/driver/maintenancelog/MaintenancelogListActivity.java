/*
 * Shows a vehicle's repair (维修) or upkeep (保养) records in a paged pull-to-refresh list, with one
 * list and adapter per kind; currentLog decides which list, adapter, server endpoint, add screen
 * and detail screen are used. Each fetch runs on an HttpThreadTask whose reply comes back through
 * a RequestSequence listener into onSuccess or onFailure, tagged with a sequence number. These
 * post Messages to handler, which drops stale sequences and either appends parsed records or ends
 * the refresh. Optional begin and end dates from a wheel dialog filter the next search, and
 * drivers also get their user id sent and an add button shown.
 */
package com.torvovio.platform.ui.mine.driver.maintenancelog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.BeanAdapter;
import com.torvovio.platform.bean.VehicleLogBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.RequestSequence;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.AndroidUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.view.datetime.OnOkSelectorListener;
import com.torvovio.platform.view.datetime.WheelMain;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenancelogListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, RequestSequence.Listener {

	private MaintenancelogListActivity activity = this;

	/**
	 * user_id is set only for drivers; for other users the request maps carry a null "user_id".
	 */
	private String user_id,carnumber,
			userFlag;
	private PullToRefreshListView pullview;
	private ListView listview;
	private LinearLayout backgroundLayout;// 单选按钮框，改变背景

	private Map<Integer, View> idViewsMap;

	/**
	 * Only the list for currentLog is ever shown; changeLogModel empties both when the tab
	 * changes.
	 */
	private ArrayList<VehicleLogBean> maintenanceList,maintainList; // 维修记录列表 ;保养记录列表
	private BeanAdapter adapterWX,adapterBY;// 维修记录适配器，保养记录适配器

	private HashMap<String, String> vehicleData;

	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * This zero-based page index is sent as "page" and advances only after a full page of 10
	 * records arrives.
	 */
	private int page = 0;
	// Replies to requests made before the last tab switch or pull-down are dropped.
	private final RequestSequence requests = new RequestSequence();
	/**
	 * Empty strings mean no date filter; they are sent as empty values until a date is picked.
	 */
	private String begintime = "", endtime = ""; //开始日期， 结束日期
	private String currentLog = "维修"; // 当前查看模块 默认为 维修列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must come first, because setListener and initData use idViewsMap and listview.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_maintenancelog_list);
		initView();
		setListener();
		initData();
	}

	private void initView() {
		idViewsMap = new HashMap<>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
				// setListener never registers R.id.weixiu, R.id.baoyang or the add button, so
				// their clicks reach onClick only through this loop, for views that are Buttons.
				if (view instanceof Button) {
					view.setOnClickListener(this);
				}
			}
		}

		backgroundLayout = (LinearLayout) idViewsMap.get(R.id.weixiu_baoyang_btn_layout);
		pullview = (PullToRefreshListView) idViewsMap.get(R.id.driver_maintenanceloglist_refushlistView);
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
		listview.setDividerHeight(AndroidUtil.dip2px(activity, 5.0F));
		// The alpha of 0 makes the 5dp divider an invisible gap between cards.
		listview.getDivider().setAlpha(0);

	}

	private void initData() {
		setViewContent(idViewsMap.get(R.id.title), "维保记录");

        userFlag = getIntent().getStringExtra("flag");
        // Only drivers see the bottom bar with the add button.
        if ("driver".equalsIgnoreCase(userFlag)) {
        	user_id = getLoginUserId();
			idViewsMap.get(R.id.driver_maintenanceloglist_bottom).setVisibility(View.VISIBLE);
		}
        vehicleData = (HashMap<String, String>) getIntent().getSerializableExtra("vehicleData");
        // The caller must pass the "vehicleData" extra, or this line throws.
        carnumber = vehicleData.get("carnumber");
        
        maintenanceList = new ArrayList<VehicleLogBean>();
        maintainList=new ArrayList<VehicleLogBean>();
        adapterWX = new BeanAdapter<VehicleLogBean> (this, maintenanceList, R.layout.item_driver_loglist);
        adapterBY = new BeanAdapter<VehicleLogBean>(this, maintainList, R.layout.item_driver_loglist);
		
		// The repair adapter starts out attached because currentLog defaults to "维修".
		listview.setAdapter(adapterWX);
	}

	private void setListener() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.driver_maintenanceloglist_begindate).setOnClickListener(this);
		idViewsMap.get(R.id.driver_maintenanceloglist_enddate).setOnClickListener(this);
		idViewsMap.get(R.id.driver_maintenanceloglist_search).setOnClickListener(this);

		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		setLastUpdateTime();
		// This runs on every resume, including returns from the add and detail screens, so new
		// records appear without a manual search.
		pullview.doPullRefreshing(true, 500);
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.weixiu:
			changeLogModel("维修");
			break;
		case R.id.baoyang:
			changeLogModel("保养");
			break;

		case R.id.driver_maintenanceloglist_begindate:
			showDateChoiceDialog(R.id.driver_maintenanceloglist_begindate);
			break;
		case R.id.driver_maintenanceloglist_enddate:
			showDateChoiceDialog(R.id.driver_maintenanceloglist_enddate);
			break;
		case R.id.driver_maintenanceloglist_search:
			// The search reloads from page 0 using whatever begintime and endtime were last
			// picked.
			setLastUpdateTime();
			pullview.doPullRefreshing(true, 500);
			break;
		case R.id.driver_maintenanceloglist_add:
			if ("维修".equalsIgnoreCase(currentLog)) {
				// 添加维修记录
				Intent intent = new Intent(this, MaintenancelogAddActivity.class);
				intent.putExtra("vehicleData", vehicleData);
				startActivity(intent);
			} else if ("保养".equalsIgnoreCase(currentLog)) {
				// 添加保养记录
				Intent intent = new Intent(this, MaintainlogAddActivity.class);
				intent.putExtra("vehicleData", vehicleData);
				startActivity(intent);
			}
			break;
		case R.id.titlelay_left:
			finish();
			break;
		default:
			break;
		}

	}

	public void changeLogModel(String log) {
		// Tapping the tab already shown does nothing; otherwise the page, sequence and both lists
		// reset before the other adapter is attached and a fresh load starts.
		if (!currentLog.equalsIgnoreCase(log)) {
			currentLog = log;
			page = 0;
			requests.reload();
			((Button) idViewsMap.get(R.id.driver_maintenanceloglist_add)).setText("添加"+currentLog+"记录");
			maintainList.clear();
			maintenanceList.clear();
			if ("维修".equalsIgnoreCase(currentLog)) {
				backgroundLayout.setBackgroundResource(R.drawable.buttom_weixiulog);
				listview.setAdapter(adapterWX);
			} else if ("保养".equalsIgnoreCase(currentLog)) {
				backgroundLayout.setBackgroundResource(R.drawable.buttom_baoyanglog);
				listview.setAdapter(adapterBY);
			}
			pullview.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if ("维修".equalsIgnoreCase(currentLog)) {
			Intent intent = new Intent(this, MaintenancelogDetailActivity.class);
			// position indexes the list for the current tab, and passing "flag" on lets the detail
			// screen know whether the user is a driver.
			intent.putExtra("maintenance_id", maintenanceList.get(position).getMaintenance_id());
			intent.putExtra("flag", getIntent().getStringExtra("flag"));
			startActivity(intent);
		} else if ("保养".equalsIgnoreCase(currentLog)) {
			Intent intent = new Intent(this, MaintainlogDetailActivity.class);
			intent.putExtra("maintain_id", maintainList.get(position).getMaintain_id());
			intent.putExtra("flag", getIntent().getStringExtra("flag"));
			startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if ("维修".equalsIgnoreCase(currentLog)) {
			// This clears the current list and resets the page, and reload runs before
			// listener(this), so only this request's reply, and later ones, pass handler's check.
			maintenanceList.clear();
			adapterWX.notifyDataSetChanged();
		} else if ("保养".equalsIgnoreCase(currentLog)) {
			maintainList.clear();
			adapterBY.notifyDataSetChanged();
		}
		page = 0;
		requests.reload();
		HashMap<String, String> map = new HashMap<>();
		map.put("page", page + "");
		map.put("user_id", user_id);
		map.put("carnumber", carnumber);
		map.put("begintime", begintime);
		map.put("endtime", endtime);
		if ("维修".equalsIgnoreCase(currentLog)) {
			new HttpThreadTask(constants.DRIVER_MANTAINCELOG_LIST, map, requests.listener(this)).start();
		} else if ("保养".equalsIgnoreCase(currentLog)) {
			new HttpThreadTask(constants.DRIVER_MANTAINLOG_LIST, map, requests.listener(this)).start();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// There is no reload here, so the request shares the current sequence; page already holds
		// the next index because parseData advanced it.
		HashMap<String, String> map = new HashMap<>();
		map.put("page", page + "");
		map.put("user_id", user_id);
		map.put("carnumber", carnumber);
		map.put("begintime", begintime);
		map.put("endtime", endtime);
		if ("维修".equalsIgnoreCase(currentLog)) {
			new HttpThreadTask(constants.DRIVER_MANTAINCELOG_LIST, map, requests.listener(this)).start();
		} else if ("保养".equalsIgnoreCase(currentLog)) {
			new HttpThreadTask(constants.DRIVER_MANTAINLOG_LIST, map, requests.listener(this)).start();
		}

	}

	@Override
	public void onSuccess(String responseData, int seq) {
		try {
			JSONObject json = new JSONObject(responseData);
			if ("1".equals(json.getString("status"))) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = seq;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			} else {
				onFailure("服务器数据异常", seq);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常", seq);
		}

	}

	@Override
	public void onFailure(String responseData, int seq) {
		// what 0 marks a failure, and obj carries the toast text.
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = seq;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!requests.isCurrent(msg.arg1)) {
				return;
			}
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;

			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				// hasMoreData stays true after an error, so the user can scroll or pull again to
				// retry.
				refushView(true);
				break;
			}
		}
	};

	/**
	 * A null obj only ends the refresh. A JSON "null" becomes an empty list, which ends paging.
	 * For example, 10 records move page from 0 to 1 and keep more data on; 7 records are appended,
	 * page stays put and more data is switched off.
	 */
	private void parseData(Object obj) {
		List<VehicleLogBean> newlist ;
		if (obj != null) {
			newlist = new Gson().fromJson(obj.toString(), new TypeToken<List<VehicleLogBean>>() {
			}.getType());
			if (newlist == null) {
				newlist = new ArrayList<VehicleLogBean>();
			}
			if ("维修".equalsIgnoreCase(currentLog)) {
				maintenanceList.addAll(newlist);
				adapterWX.notifyDataSetChanged();
			} else if ("保养".equalsIgnoreCase(currentLog)) {
				maintainList.addAll(newlist);
				adapterBY.notifyDataSetChanged();
			}
			if (newlist.size() != 10) {
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}

	private void refushView(boolean hasMoreData) {
		// Both refresh states are closed because the same reply path serves pull-down and
		// load-more.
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
	/**
	 * 显示时间选择弹出框
	 * @param id 开始时间/结束时间
	 */
	private void showDateChoiceDialog(final int id) {
		// The wheel opens on the current date; OK stores the chosen date in begintime or endtime
		// and shows it on the tapped view, but no search runs until the search button is pressed.
		showWheelDiaLog("", this, WheelMain.TYPE_YYMMDD, null, Utils.getCurrentDateTime(), Utils.getCurrentDateTime(), new OnOkSelectorListener() {
			@Override
			public void onOkSelector(WheelMain wheelMain) {
				String value = wheelMain.getTime(WheelMain.TYPE_YYMMDD);
				if (id == R.id.driver_maintenanceloglist_begindate) {
					begintime = value;
				} else if (id == R.id.driver_maintenanceloglist_enddate) {
					endtime = value;
				}
				setViewContent(idViewsMap.get(id), value);
			}
		});
	}
}
