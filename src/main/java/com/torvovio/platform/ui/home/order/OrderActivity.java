/*
 * Loads the signed-in user's orders page by page on HttpThreadTask worker threads and hands each
 * reply to the main thread as a Message whose arg1 is the sequence number from requests. A filter
 * choice, a return from the add screen and the first load all go through doPullRefreshing, which
 * leads to onPullDownToRefresh. That method clears orderList, resets page and starts a new
 * sequence before it sends page 0. On the main thread the handler drops replies from older
 * sequences, appends new rows through parseData and ends the refresh through refushView, so
 * orderList and page change only there or in onPullDownToRefresh.
 */
package com.torvovio.platform.ui.home.order;

import android.annotation.SuppressLint;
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
import com.torvovio.platform.adapter.OrderAdapter;
import com.torvovio.platform.bean.OrderBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.RequestSequence;
import com.torvovio.platform.ui.base.BaseActivity;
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
 * 
 *<p>描述：订单管理界面</p>
 * Lists the user's orders, filtered by unloading address and construction type. Pulling down
 * reloads from page 0, and scrolling appends the next page of 10.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>,RequestSequence.Listener{
	
	private TextView title;	
	private LinearLayout title_left;
	private PullToRefreshListView pullview;// 刷新控件
	private ListView listview;//列表数据集合
	private OrderAdapter adapter;
	private ArrayList<OrderBean> orderList;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	/**
	 * Index of the next page to request. It only advances in parseData when a full page of 10 rows
	 * arrives, so after pages 0 and 1 each return 10 rows it is 2.
	 */
	private int page=0;
	
	private String user_id;
	/**
	 * Both filters are always sent, even as "", because HttpThreadTask leaves out only null
	 * values.
	 */
	private String choiceaddress="";//卸货地址
	private String choicetype="";//施工类型
	private List<String> typelist = new ArrayList<String>();
	// Replies to requests made before the last pull-down are dropped.
	private final RequestSequence requests = new RequestSequence();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manager);
		initView();//组件初始化
		initData();//数据初始化
		setListener();//组建监听设置
	}

	/**
	 * 组件初始化
	 */
	private void initView() {		
		title = (TextView)findViewById(R.id.title);
		title_left = (LinearLayout)findViewById(R.id.titlelay_left);
		pullview = (PullToRefreshListView) findViewById(R.id.order_manager_refushlistView);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// If this is null, HttpThreadTask leaves the user_id field out of every request.
		user_id=getLoginUserId();
		
		title.setText("订单管理");//标题
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		
		listview = pullview.getRefreshableView();
		orderList = new ArrayList<OrderBean>();
		adapter = new OrderAdapter(this, orderList);
		listview.setAdapter(adapter);
		
		// Arrays.asList gives a fixed-size list that replaces the empty ArrayList; it is only read
		// as the choices of the construction type dialog.
		typelist = Arrays.asList(getResources().getStringArray(R.array.projecttype));
	}
	
	/**
	 * 组件监听设置
	 */
	private void setListener(){
		title_left.setOnClickListener(this);
		listview.setOnItemClickListener(this);//条目监听
		pullview.setOnRefreshListener(this);//上拉加载下拉刷新监听
		//筛选条件
		findViewById(R.id.order_choice_location).setOnClickListener(this);
		findViewById(R.id.order_choice_type).setOnClickListener(this);
		//添加订单
		findViewById(R.id.order_manager_add).setOnClickListener(this);
		
		//从服务器取订单列表
		setLastUpdateTime();
		pullview.doPullRefreshing(true, 500);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}
	/**
	 * 格式时间
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// 返回键
		case R.id.titlelay_left:			
			finish();
			break;
		case R.id.order_manager_add:
			//添加订单
			Intent addintent=new Intent(this, OrderEditActivity.class);
			startActivityForResult(addintent, 6001);
			break;
		case R.id.order_choice_location:
			showChoiceDialog();
			break;
		case R.id.order_choice_type:
			showChoiceDialog(typelist);
			break;
		default:
			break;
		}		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent detailintent=new Intent(this, OrderDetailActivity.class);		
		detailintent.putExtra("order_id",orderList.get(position).getOrder_id());
		startActivity(detailintent);		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied before the reply arrives, so a failed reload leaves it empty and
		// shows only the toast.
		orderList.clear();
		adapter.notifyDataSetChanged();
		page=0;
		// Must run before requests.listener(this) below, so the new request carries the new number
		// and replies to earlier requests fail isCurrent.
		requests.reload();
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page+ "");
		params.put("user_id",user_id);		
		params.put("endaddress",choiceaddress);
		params.put("engcategory",choicetype);
		
		new HttpThreadTask(constants.ORDER_LIST, params, requests.listener(this)).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// No reload here: the request keeps the current number, so its reply is dropped if a
		// pull-down starts before it arrives.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page+ "");
		params.put("user_id",user_id);		
		params.put("endaddress",choiceaddress);
		params.put("engcategory",choicetype);
		
		new HttpThreadTask(constants.ORDER_LIST, params, requests.listener(this)).start();
	}
	@Override
	public void onSuccess(String responseData, int seq) {
		// Runs on the worker thread and only builds a Message; the list itself is changed later on
		// the main thread. A missing status, data or msg key throws JSONException, and the reply
		// then becomes a generic failure with the same seq.
		try {
			JSONObject json=new JSONObject(responseData);
			Message msg=new Message();
			msg.arg1=seq;
			// Any status other than the text "1" is treated as an error and shows the server's
			// msg.
			if("1".equals(json.getString("status"))){
				msg.what=1;
				msg.obj=json.getString("data");
			}else{
				msg.what=0;
				msg.obj=json.getString("msg");
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常", seq);
		}
	}
	@Override
	public void onFailure(String responseData, int seq) {
		Message msg=new Message();
		msg.what=0;
		msg.arg1=seq;
		msg.obj=responseData;
		handler.sendMessage(msg);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Stale replies are dropped without calling refushView, so the refresh indicators wait
			// for the current request to finish them.
			if (!requests.isCurrent(msg.arg1)) {
				return;
			}
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;

			default:
				//错误提示
				if (msg.obj!= null) {
					showToast(msg.obj.toString());
				}
				refushView(true);
				break;
			}
		}
	};
	private void parseData(Object obj){
		if(obj!=null){
			// obj is the text of the data field; the null check below covers Gson returning null,
			// for instance for empty text.
			List<OrderBean> newlist= new Gson().fromJson(obj.toString(), new TypeToken<List<OrderBean>>() {}.getType()); 
			if (newlist == null) {
				newlist = new ArrayList<OrderBean>();
			}
			orderList.addAll(newlist);
			adapter.notifyDataSetChanged();
			
			// A page with other than 10 rows is taken as the last one.
			if (newlist.size() != 10) {
				refushView(false);
				return;
			} else {
				// Only a full page moves to the next index; the next scroll load asks for it.
				page = page + 1;
			}
		}				
		// Reached for a null obj or a full page, so more data is assumed and scroll loading stays
		// on.
		refushView(true);
	}
	
	/**
	 * Both indicators are completed because the caller does not know whether a pull-down or a
	 * scroll load was running.
	 */
	private void refushView(boolean hasMoreData){
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}
	
	/**
	 * 施工类型筛选
	 */
	private void showChoiceDialog(List<String> list) {
		showSelectDiaLog(this, list, new OnSelectorListener() {
			@Override
			public void onSelected(WheelView wheelView) {
				// The selected item's text becomes the engcategory filter, and the list reloads
				// from page 0.
				choicetype = wheelView.getAdapter().getItem(wheelView.getCurrentItem());
				pullview.doPullRefreshing(true, 500);
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * 卸货地址筛选
	 */
	private void showChoiceDialog() {
		showSelectDiaLog(this, new com.torvovio.platform.view.areawheel.OnSelectorListener() {
			@Override
			public void onSelected(WheelCitys wheelcitys) {
				// Province and city names are joined with no separator, as OrderEditActivity
				// stores endaddress.
				choiceaddress = wheelcitys.getmCurrentProviceName()
						+ wheelcitys.getmCurrentCityName();
				pullview.doPullRefreshing(true, 500);
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OrderEditActivity finishes without setting a result, so any return from request 6001
		// reloads the list from page 0.
		switch (requestCode) {
		case 6001:
			setLastUpdateTime();
			pullview.doPullRefreshing(true, 500);
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
