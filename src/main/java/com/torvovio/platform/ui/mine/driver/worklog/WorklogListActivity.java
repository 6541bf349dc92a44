/*
 * Shows a paged list of work log entries for one vehicle, loaded from the server with page, user,
 * car number and date-range filters. A pull-down refresh clears the list and asks for page 0,
 * while the load-more callback asks for the current page, and each full page of 10 results moves
 * the page counter on. HttpThreadTask reports through onSuccess or onFailure, which only post
 * messages to the handler, so list and pull-view updates run on the thread that created the
 * handler. The date pickers set the range, which only takes effect on the next refresh, and
 * tapping an entry opens its detail screen.
 */
package com.torvovio.platform.ui.mine.driver.worklog;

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
 * 司机施工日志列表
 * 
 */
public class WorklogListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener {
	private WorklogListActivity _this = this;
	private PullToRefreshListView pullview;
	private ListView listview;
	private BeanAdapter adapter;
	private ArrayList<VehicleLogBean> workList;// 列表数据
	/**
	 * Views of the inflated layout keyed by id, filled once in initView and used for every later
	 * lookup.
	 */
	private Map<Integer, View> idViewsMap;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");// 这里设置记录最后更新时间的格式
	/**
	 * Next page to request; reset to 0 by a pull-down refresh and advanced only in parseData after
	 * a full page.
	 */
	private int page = 0;

	/**
	 * Date filters are sent as they are: empty until the user picks a date, and kept across
	 * refreshes.
	 */
	private String begintime = "";
	private String endtime = "";
	private String carnumber;

	private String user_id;
	private HashMap<String, String> vehicleData;

	private String GETDATA_URL = constants.DRIVER_WORKLOG_LIST;

	/**
	 * Created while the activity is constructed, so it runs on the main looper. A what of 1
	 * carries the data string from onSuccess; any other code is a failure whose text is toasted,
	 * after which the pull view is stopped but still allows loading more.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				refushView(true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_worklog_list);
		// initView must run first, because setListener and initData both read idViewsMap and
		// listview.
		initView();
		setListener();
		initData();
	}

	private void initView() {
		idViewsMap = new HashMap<Integer, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			// Only views with an id are indexed, and any such Button gets this activity as its
			// click listener here, so it reaches onClick without being listed in setListener.
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);

				if (view instanceof Button) {
					view.setOnClickListener(this);
				}

			}
		}

		pullview = (PullToRefreshListView) idViewsMap
				.get(R.id.driverlog_workloglist_refushlistView);
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
		// A 5dp divider with alpha 0 leaves a transparent gap between rows.
		listview.setDividerHeight(AndroidUtil.dip2px(_this, 5));
		listview.getDivider().setAlpha(0);
	}

	private void initData() {
		setViewContent(idViewsMap.get(R.id.title), "施工日志");

		// The caller must pass vehicleData with a carnumber entry; if the extra is absent, the
		// next line throws a NullPointerException.
		vehicleData = (HashMap<String, String>) getIntent().getSerializableExtra(
				"vehicleData");
		carnumber = vehicleData.get("carnumber");

		// workList is the list handed to the adapter; later code only mutates it and then calls
		// notifyDataSetChanged.
		workList = new ArrayList<>();
		adapter = new BeanAdapter<>(this, workList, R.layout.item_driver_loglist);
		listview.setAdapter(adapter);

		// Only the driver flag sets user_id and shows the bottom bar; for any other flag user_id
		// stays unset.
		if ("driver".equalsIgnoreCase(getIntent().getStringExtra(
				"flag"))) {
			user_id = getLoginUserId();
			idViewsMap.get(R.id.driverlog_workloglist_bottom).setVisibility(
					View.VISIBLE);
		}

	}

	private void setListener() {
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);

		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);

		idViewsMap.get(R.id.driverlog_workloglist_begindate)
				.setOnClickListener(this);
		idViewsMap.get(R.id.driverlog_workloglist_enddate).setOnClickListener(this);
		idViewsMap.get(R.id.driverlog_workloglist_search).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		// Each time the screen comes back to the front, including after adding a log, the list
		// reloads from page 0.
		setLastUpdateTime();
		pullview.doPullRefreshing(true, 500);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.driverlog_workloglist_add:
			Intent intent2 = new Intent(this, WorklogAddActivity.class);
			intent2.putExtra("vehicleData", vehicleData);
			startActivity(intent2);
			break;
		case R.id.driverlog_workloglist_begindate:
			showDateChoiceDialog(R.id.driverlog_workloglist_begindate);
			break;
		case R.id.driverlog_workloglist_enddate:
			showDateChoiceDialog(R.id.driverlog_workloglist_enddate);
			break;
		case R.id.driverlog_workloglist_search:
			setLastUpdateTime();
			pullview.doPullRefreshing(true, 500);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, WorklogDetailActivity.class);
		// The position indexes workList directly.
		intent.putExtra("log_id", workList.get(position).getLog_id());
		intent.putExtra("flag", getIntent().getStringExtra("flag"));
		intent.putExtra("vehicleData", vehicleData);
		startActivity(intent);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing first keeps rows from an earlier query from mixing with the new page 0.
		workList.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<>();
		map.put("page", page + "");
		map.put("user_id", user_id);
		map.put("carnumber", carnumber);
		map.put("begintime", begintime);
		map.put("endtime", endtime);

		new HttpThreadTask(GETDATA_URL, map, this).start();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Same parameters as a refresh, but page keeps its value, so the next page is appended to
		// what is already shown.
		HashMap<String, String> map = new HashMap<>();
		map.put("page", page + "");
		map.put("user_id", user_id);
		map.put("carnumber", carnumber);
		map.put("begintime", begintime);
		map.put("endtime", endtime);

		new HttpThreadTask(GETDATA_URL, map, this).start();
	}

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);

			// Only status "1" counts as success; any other status or malformed JSON goes to
			// onFailure, so each onSuccess call posts exactly one message.
			if ("1".equals(json.getString("status"))) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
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
	public void onFailure(String responseData) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}

	private void parseData(Object obj) {
		// A null payload only stops the loading indicator and leaves the list as it is.
		if (null != obj) {
			List<VehicleLogBean> newlist = new Gson().fromJson(obj.toString(),
					new TypeToken<List<VehicleLogBean>>() {
					}.getType());
			// Gson returns null for a JSON null, so it is replaced by an empty list before addAll.
			if (newlist == null) {
				newlist = new ArrayList<VehicleLogBean>();
			}
			workList.addAll(newlist);
			adapter.notifyDataSetChanged();
			// Exactly 10 rows means more may follow. For example, a first page of 10 sets page to
			// 1, so the next load asks for page 1; if that page returns 4, the list holds 14 rows
			// and is marked complete.
			if (newlist.size() != 10) {
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}

	/**
	 * Both pull directions are ended here because either kind of load may be the one that just
	 * finished.
	 */
	private void refushView(boolean hasMoreData) {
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
		// A time of zero yields an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	private void showDateChoiceDialog(final int id) {
		showWheelDiaLog("", this, WheelMain.TYPE_YYMMDD, null, Utils.getCurrentDateTime(),
				Utils.getCurrentDateTime(), new OnOkSelectorListener() {
					@Override
					public void onOkSelector(WheelMain wheelMain) {
						// The picked date goes into the matching filter field and into the tapped
						// view's text; nothing reloads until search is pressed or the screen
						// resumes.
						String value = wheelMain.getTime(WheelMain.TYPE_YYMMDD);
						if (id == R.id.driverlog_workloglist_begindate) {
							begintime = value;
						} else if (id == R.id.driverlog_workloglist_enddate) {
							endtime = value;
						}
						setViewContent(idViewsMap.get(id), value);
					}
				});
	}

}
