/*
 * Lists a vehicle's monthly check records page by page, with an optional date range, and opens the
 * add and detail screens. Each onResume and each search tap trigger a pull-down refresh, which
 * clears the list and requests page 0 through HttpThreadTask. Scrolling to the end triggers a
 * pull-up, which requests the current page. Replies come back through onSuccess or onFailure, and
 * both post to handler so parseData runs on the main thread. parseData appends the records and
 * advances page only after a full page of 10. Only the "driver" flag sets user_id and shows the
 * bottom bar.
 */
package com.torvovio.platform.ui.mine.driver.monthlycheck;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.BeanAdapter;
import com.torvovio.platform.bean.VehicleLogBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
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

/**
 * 车辆月检表-列表
 */
public class MonthyCheckListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		ResponseListener {
	private MonthyCheckListActivity _this = this;

	private Map<Integer, View> idViewsMap;

	private PullToRefreshListView pullview;

	private ListView listview;

	/**
	 * Format for the "last updated" label of the pull-to-refresh view: month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private ArrayList<VehicleLogBean> monthycheckList;

	/**
	 * Index of the next page to request: reset to 0 by a pull-down and incremented only by
	 * parseData after a full page.
	 */
	private int page = 0;

	private String user_id;

	/**
	 * Taken from the "vehicleData" extra and sent with every page request.
	 */
	private String carnumber;

	private BeanAdapter adapter;

	private HashMap<String, String> vehicleData;

	/**
	 * Empty means no lower bound; the date picker sets it, and it takes effect at the next
	 * refresh.
	 */
	private String begintime = "";

	private String endtime = "";

	private String GETDATA_URL = constants.DRIVER_MONTHLYCHECK_LIST;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_monthycheck_list);
		// initView must run first, because setListener and initData use idViewsMap, pullview and
		// listview, which it sets up.
		initView();
		setListener();
		initData();
	}

	private void initView() {
		idViewsMap = new HashMap<Integer, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
				if (view instanceof Button)
					((Button) view).setOnClickListener(this);
			}
		}
		pullview = ((PullToRefreshListView) idViewsMap
				.get(R.id.driver_monthychecklist_refushlistView));
		// 是否开启上拉加载
		pullview.setPullLoadEnabled(false);
		// 是否开启底部滑动加载
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
		listview.setDividerHeight(AndroidUtil.dip2px(_this, 5));
		// A 5dp divider with alpha 0 leaves a transparent gap between rows.
		listview.getDivider().setAlpha(0);
	}

	private void initData() {
		setViewContent(idViewsMap.get(R.id.title), "月检表");
		vehicleData = (HashMap<String, String>) getIntent()
				.getSerializableExtra("vehicleData");
		carnumber = vehicleData.get("carnumber");

		monthycheckList = new ArrayList<VehicleLogBean>();
		adapter = new BeanAdapter<VehicleLogBean>(this, monthycheckList,
				R.layout.item_driver_loglist);
		listview.setAdapter(adapter);

		// For any other flag, user_id stays unset and the bottom bar keeps its layout visibility.
		if ("driver".equalsIgnoreCase(getIntent().getStringExtra("flag"))) {
			user_id = this.getLoginUserId();
			idViewsMap.get(R.id.driver_monthychecklist_bottom).setVisibility(
					View.VISIBLE);
		}
	}

	private void setListener() {
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.driver_monthychecklist_begindate).setOnClickListener(this);
		idViewsMap.get(R.id.driver_monthychecklist_enddate).setOnClickListener(this);

		idViewsMap.get(R.id.driver_monthychecklist_search).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		setLastUpdateTime();
		// Refreshing on every resume reloads page 0 after returning from the add screen, so a new
		// record shows up.
		pullview.doPullRefreshing(true, 500);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		switch (id) {
		case R.id.driver_monthychecklist_begindate:
		case R.id.driver_monthychecklist_enddate:
			// Both date fields share one picker; the clicked view's id decides which bound it
			// sets.
			showDateChoiceDialog(v.getId());
			break;
		case R.id.driver_monthychecklist_search:
			setLastUpdateTime();
			pullview.doPullRefreshing(true, 500);
			break;
		case R.id.driver_monthychecklist_add:
			intent = new Intent(this, MonthyCheckAddActivity.class);
			// The add screen needs the same vehicleData for its car number.
			intent.putExtra("vehicleData", vehicleData);
			startActivity(intent);
			break;
		case R.id.titlelay_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MonthyCheckDetailActivity.class);
		// position indexes monthycheckList directly, which works because the adapter was built on
		// this same list object; the flag is passed on so the detail screen can decide whether to
		// add machineid.
		intent.putExtra("monthlycheck_id", monthycheckList.get(position)
				.getMonthlycheck_id());
		intent.putExtra("vehicleData", vehicleData);
		intent.putExtra("flag", getIntent().getStringExtra("flag"));
		startActivity(intent);
	}

	// PullToRefreshView
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing before the request removes stale rows at once, and page restarts at 0 so the
		// filter applies from the first page.
		monthycheckList.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("user_id", user_id);
		params.put("carnumber", carnumber);
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		new HttpThreadTask(GETDATA_URL, params, this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the current page unchanged; page advances only in parseData, after the reply.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("user_id", user_id);
		params.put("carnumber", carnumber);
		params.put("begintime", begintime);
		params.put("endtime", endtime);
		new HttpThreadTask(GETDATA_URL, params, this).start();
	}

	@Override
	public void onSuccess(String data) {
		JSONObject responseData;
		try {
			responseData = new JSONObject(data);
			// Results go through the Handler, which was created on the main thread, so the list
			// and adapter are only changed there. Any status other than "1" posts a failure message.
			if ("1".equals(responseData.getString("status"))) {
				Message msg = new Message();
				msg.what = 1;
				// The array is passed as its JSON text, which parseData reads back with Gson.
				msg.obj = responseData.getString("data");
				handler.sendMessage(msg);
			} else {
				onFailure("服务器数据异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}

	}

	@Override
	public void onFailure(String data) {
		// what 0 falls into handler's default branch: it toasts the text and re-enables loading,
		// so scrolling to the end retries the same page.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	/**
	 * A null payload only re-enables loading. A reply of any size other than 10 marks the end and
	 * leaves page unchanged; for example, page 0 returning 10 records moves page to 1 and keeps
	 * loading on, then 4 more records make 14 rows and turn loading off.
	 */
	private void parseData(Object data) {
		if (data != null) {
			List<VehicleLogBean> newlist = new Gson().fromJson(data.toString(),
					new TypeToken<List<VehicleLogBean>>() {
					}.getType());
			if (newlist == null) {
				newlist = new ArrayList<VehicleLogBean>();
			}
			monthycheckList.addAll(newlist);
			adapter.notifyDataSetChanged();
			if (newlist.size() != 10) {
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			default:
				if (msg.obj != null)
					showToast(msg.obj.toString());
				refushView(true);
			}
		}
	};

	private void refushView(boolean hasmore) {
		// Both refresh animations are ended, because either kind of pull may have started the
		// request.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasmore);
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * 日期选择器
	 * 
	 * @param id
	 */
	private void showDateChoiceDialog(final int id) {
		// Opens at the current date; the picked year-month-day string is stored in the matching
		// bound and shown on the clicked field.
		showWheelDiaLog("", this, WheelMain.TYPE_YYMMDD, null,
				Utils.getCurrentDateTime(), Utils.getCurrentDateTime(),
				new OnOkSelectorListener() {
					@Override
					public void onOkSelector(WheelMain wheelMain) {
						String time = wheelMain.getTime(WheelMain.TYPE_YYMMDD);
						if (id ==R.id.driver_monthychecklist_begindate) {
							begintime = time;
						} else if (id ==R.id.driver_monthychecklist_enddate) {
							endtime = time;
						}
						setViewContent(idViewsMap.get(id), time);
					}
				});
	}
}
