/*
 * Lists rental equipment page by page in a pull-to-refresh list, filtered by location, type,
 * brand, rental state and tonnage. A pull-down clears the list, resets page to 0, calls
 * requests.reload() and requests the first page. A pull-up requests the current page with the same
 * filters. HttpThreadTask replies reach onSuccess or onFailure, which post messages carrying the
 * request sequence to handler. handler ignores any sequence that requests.isCurrent rejects;
 * otherwise parseData appends items and advances page. Each filter dialog stores its choice and
 * starts a new pull-down refresh.
 */
package com.torvovio.platform.ui.home.rentin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.RentalAdapter;
import com.torvovio.platform.bean.RentalBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.RequestSequence;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.common.MapActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.dialog.DialogRentIn;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;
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
 * 设备出租
 */
@SuppressLint("SimpleDateFormat")
public class RentalActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		RequestSequence.Listener,DialogRentIn.OnCustomDialogListener {
	// 控件
	private TextView title, title_right;
	/**
	 * Formats the "last updated" label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private LinearLayout tonnage,location,type,brand,state,layleft,layright;
	private ImageView imagelocation,imagetype,imagebrand,imagestate,imagetonnage;
	private ImageView showmap;

	// 数据
	private ListView listview;
	private PullToRefreshListView pullview;
	private List<RentalBean> list;
	private RentalAdapter adapter;
	/**
	 * The three option lists are replaced in initData by the cartype, carbrand and carstate
	 * resource arrays.
	 */
	private List<String> typelist=new ArrayList<String>();
	private List<String> brandlist=new ArrayList<String>();
	private List<String> statelist=new ArrayList<String>();
	// 分页相关属性
	private int page = 0;
	/**
	 * The choice* strings are sent as request parameters with every list request; each starts
	 * empty and is set only by its dialog.
	 */
	private String choiceaddress = "";
	private String choicetype = "";
	private String choicebrand = "";
	private String choicerentalstate = "";
	private String choicetonnage="";
	/**
	 * choiceprovice and choicecity hold the two parts that choiceaddress joins into one string.
	 */
	private String choiceprovice="";
	private String choicecity="";
	// Replies to requests made before the last pull-down are dropped.
	private final RequestSequence requests = new RequestSequence();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rental_list);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		layright = (LinearLayout) findViewById(R.id.titlelay_right);
		title = (TextView) findViewById(R.id.title);
		title_right = (TextView) findViewById(R.id.title_right);
		location = (LinearLayout) findViewById(R.id.linlay_location);
		type = (LinearLayout) findViewById(R.id.linlay_type);
		brand = (LinearLayout) findViewById(R.id.linlay_brand);
		state = (LinearLayout) findViewById(R.id.linlay_state);
		tonnage = (LinearLayout) findViewById(R.id.linlay_tonnage);
		imagelocation = (ImageView) findViewById(R.id.image_location);
		imagetype = (ImageView) findViewById(R.id.image_type);
		imagebrand = (ImageView) findViewById(R.id.image_brand);
		imagestate = (ImageView) findViewById(R.id.image_state);
		imagetonnage = (ImageView) findViewById(R.id.image_tonnage);
		showmap = (ImageView) findViewById(R.id.showmap);
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
		title.setText("设备出租");
		title_right.setText("发布");
		title_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.inforeleaseclick), null, null, null);
		// Loading more is triggered by scrolling to the end, not by a pull-up gesture.
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
		list = new ArrayList<RentalBean>();
		adapter = new RentalAdapter(this, list);
		listview.setAdapter(adapter);
		typelist=Arrays.asList(getResources().getStringArray(R.array.cartype));
		brandlist=Arrays.asList(getResources().getStringArray(R.array.carbrand));
		statelist=Arrays.asList(getResources().getStringArray(R.array.carstate));
	}

	private void setListener() {
		layleft.setOnClickListener(this);
		layright.setOnClickListener(this);
		location.setOnClickListener(this);
		type.setOnClickListener(this);
		brand.setOnClickListener(this);
		state.setOnClickListener(this);
		tonnage.setOnClickListener(this);
		showmap.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);
		setLastUpdateTime();
		// Runs after the refresh listener is registered, so the first load goes through the same
		// pull-down path as a manual refresh.
		pullview.doPullRefreshing(true, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showmap:
			// The map button needs at least one loaded item; it passes the whole list as JSON
			// along with the chosen address.
			if(list==null||list.size()==0){
				showToast("暂无数据，无法查看车辆位置");
			}else{
				startActivity(MapActivity.class, new String[]{"data","address"}, new String[]{new Gson().toJson(list),choiceaddress});
			}
			break;
		case R.id.linlay_location:
			// Switches the filter's arrow icon to its active drawable. The dialog's onCancel
			// switches it back only if no value was ever chosen.
			ImageOpera.getInstance(RentalActivity.this).loadImage("drawable://" + R.drawable.choice_icon_pass,imagelocation);
			showChoiceDialog();
			break;
		case R.id.linlay_type:
			ImageOpera.getInstance(RentalActivity.this).loadImage("drawable://" + R.drawable.choice_icon_pass,imagetype);
			showChoiceDialog(typelist, 1);
			break;
		case R.id.linlay_brand:
			ImageOpera.getInstance(RentalActivity.this).loadImage("drawable://" + R.drawable.choice_icon_pass,imagebrand);
			showChoiceDialog(brandlist, 2);
			break;
		case R.id.linlay_state:
			ImageOpera.getInstance(RentalActivity.this).loadImage("drawable://" + R.drawable.choice_icon_pass,imagestate);
			showChoiceDialog(statelist, 3);
			break;
		case R.id.linlay_tonnage:
			ImageOpera.getInstance(RentalActivity.this).loadImage("drawable://" + R.drawable.tonnage_pass,imagetonnage);
			DialogRentIn dialog = new DialogRentIn(this,this);
			dialog.show();
			break;
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.titlelay_right:
			// Publishing needs a logged-in user; without one the prompt leads to the login screen
			// and no release screen opens.
			if (Utils.isEmpty(getLoginUserId())) {
				DialogPrompt.showDialogPromptHasNO(this, "请先登录 !",
						new DialogPrompt.OnPromptDialogListener() {
							@Override
							public void backPromptDialog(int code) {
								startActivity(LoginActivity.class);
							}
						});
				return;
			}
			Intent intent = new Intent(this, RentalReleaseActivity.class);
			// Request code 6001 is matched in onActivityResult, which reloads the list only when
			// the release screen returns RESULT_OK.
			startActivityForResult(intent, 6001);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 6001:
				setLastUpdateTime();
				pullview.doPullRefreshing(true, 500);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*----------列表部分操作-------------*/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, RentalDetailActivity.class);
		// position indexes list directly, so list must hold exactly the rows the adapter shows.
		intent.putExtra("rental_id", list.get(position).getRental_id());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the list and resetting page before the request means the reply's items become
		// the whole list, starting at page 0.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		// reload() is called before requests.listener(this) below, so this request is tagged under
		// the new sequence and earlier replies stop being current.
		requests.reload();
		// 进行数据读取...
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("address", choiceaddress);
		map.put("type", choicetype);
		map.put("brand", choicebrand);
		map.put("rentalstate", choicerentalstate);
		map.put("tonnage", choicetonnage);
		map.put("provice", choiceprovice);
		map.put("city", choicecity);
		new HttpThreadTask(constants.RENTALLIST, map, requests.listener(this)).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 进行数据读取...
		HashMap<String, String> map = new HashMap<String, String>();
		// Uses the current page without calling reload, so its reply counts as current alongside
		// the last pull-down.
		map.put("page", page+"");
		map.put("address", choiceaddress);
		map.put("type", choicetype);
		map.put("brand", choicebrand);
		map.put("rentalstate", choicerentalstate);
		map.put("tonnage", choicetonnage);
		map.put("provice", choiceprovice);
		map.put("city", choicecity);
		new HttpThreadTask(constants.RENTALLIST, map, requests.listener(this)).start();
	}

	/**
	 * 请求网络返回的json数据
	 */
	@Override
	public void onSuccess(String responseData, int seq) {
		try {
			JSONObject json = new JSONObject(responseData);
			String status = json.getString("status");
			// Only status "1" passes the "data" field on; any other status, or unparseable JSON,
			// is reported through onFailure with the same sequence.
			if ("1".equals(status)) {
				Message msg = new Message();
				msg.what = 1;
				// arg1 carries the request sequence so handler can apply requests.isCurrent to it.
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

	/**
	 * 请求网络出错
	 */
	@Override
	public void onFailure(String responseData, int seq) {
		// Failures use message code 0, which handler treats as an error: toast, then stop the
		// refresh indicators with more data still allowed.
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = seq;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages whose sequence is not current are dropped before any list or view change.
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
				refushView(true);
				break;
			}
		}
	};

	/**
	 * 解析数据，追加到列表
	 * 
	 * @param obj
	 */
	private void parseData(Object obj) {
		if (obj != null) {
			// The data string is parsed as a JSON array of RentalBean. A null result is treated as
			// an empty page.
			List<RentalBean> newlist = new Gson().fromJson(obj.toString(),new TypeToken<List<RentalBean>>() {}.getType());
			if (newlist == null) {
				newlist = new ArrayList<RentalBean>();
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			// A full page is 10 items. If the first reply has 10, page becomes 1 and more loading
			// stays enabled. If the next reply has 7, they are appended, page stays 1 and loading
			// more is turned off.
			if (newlist.size() != 10) {
				refushView(false);
				return;
			}
			page++;
		}
		// Reached for a full page, or when obj is null; page is advanced only in the full-page
		// case.
		refushView(true);
	}

	/**
	 * 重置加载更多和上次更新时间
	 * 
	 * @param state
	 */
	private void refushView(boolean hasMoreData) {
		// Ends both the pull-down and pull-up indicators, since either gesture may have started
		// the request, then stamps the current time.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}
	
	@Override
	public void back(String number) {
		// Called by the tonnage dialog with its chosen value. The refresh then resends every
		// filter, including this one.
		choicetonnage=number;
		pullview.doPullRefreshing(true, 500);
	}
	
	private void showChoiceDialog(){
		showSelectDiaLog(this, new OnSelectorListener() {
			@Override
			public void onSelected(WheelCitys view) {
				// Provice and city are concatenated without a separator; both parts are also kept
				// separately for the request.
				choiceaddress = view.getmCurrentProviceName() + view.getmCurrentCityName();
				choiceprovice=view.getmCurrentProviceName();
				choicecity=view.getmCurrentCityName();
				pullview.doPullRefreshing(true, 500);
			}

			@Override
			public void onCancel() {
				if (Utils.isEmpty(choiceaddress)) {
					ImageOpera.getInstance(RentalActivity.this).loadImage("drawable://" + R.drawable.choice_icon_normal,imagelocation);
				}
			}
		});
	}
	
	/**
	 * flag selects which filter the chosen item sets: 1 is type, 2 is brand, 3 is rental state.
	 * Any other value changes nothing but still refreshes the list.
	 */
	private void showChoiceDialog(List<String> list,final int flag){
		showSelectDiaLog(this, list, new com.torvovio.platform.view.wheel.listener.OnSelectorListener() {
			@Override
			public void onSelected(WheelView view) {
				switch (flag) {
				case 1:
					choicetype=view.getAdapter().getItem(view.getCurrentItem());
					break;
				case 2:
					choicebrand=view.getAdapter().getItem(view.getCurrentItem());
					break;
				case 3:
					choicerentalstate=view.getAdapter().getItem(view.getCurrentItem());
					break;

				default:
					break;
				}
				pullview.doPullRefreshing(true, 500);
			}

			@Override
			public void onCancel() {
				// On cancel, the icon returns to its normal state only if that filter is still
				// empty, so an earlier choice keeps its active icon.
				switch (flag) {
				case 1:
					if(Utils.isEmpty(choicetype)){
						ImageOpera.getInstance(RentalActivity.this).loadImage("drawable://" + R.drawable.choice_icon_normal,imagetype);
					}
					break;
				case 2:
					if(Utils.isEmpty(choicebrand)){
						ImageOpera.getInstance(RentalActivity.this).loadImage("drawable://" + R.drawable.choice_icon_normal,imagebrand);
					}
					break;
				case 3:
					if(Utils.isEmpty(choicerentalstate)){
						ImageOpera.getInstance(RentalActivity.this).loadImage("drawable://" + R.drawable.choice_icon_normal,imagestate);
					}
					break;

				default:
					break;
				}
			}
		});
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero timestamp yields an empty label instead of a formatted date.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
}
