/*
 * Shows the logged-in user's customers in a pull-to-refresh list that loads ten-row pages from
 * CUSTOMER_LIST, filtered by a keyword. A pull-down, the search button, or a RESULT_OK from the
 * add screen restarts at page 0 and clears the list first. Scrolling to the end asks for the
 * current page with the same parameters. Responses reach onSuccess or onFailure and become a
 * Message for handler. There, parseData appends rows and advances page, while each error path
 * shows a toast and ends the refresh through refushView. Tapping a row opens its detail screen by
 * member_id.
 */
package com.torvovio.platform.ui.home.customer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.CustomerAdapter;
import com.torvovio.platform.bean.CustomerBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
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
 * 
 *<p>描述：客户管理界面</p>
 */
public class CustomerActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>,ResponseListener{
	
	private TextView title;	
	private LinearLayout title_left;
	private TextView  title_right;//下一步
	private PullToRefreshListView pullview;// 刷新控件
	private ListView listview;//列表数据集合
	private CustomerAdapter adapter;
	private ArrayList<CustomerBean> customerList;
	private EditText  fuzzyqueryText;//模糊查询关键字
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	/**
	 * Index of the next page to request. It starts at 0, each pull-down resets it to 0, and it
	 * rises by one only when a full page of ten rows arrives.
	 */
	private int page=0;
	
	/**
	 * initData overwrites this with getLoginUserId, so the initial value lasts only until onCreate
	 * runs.
	 */
	private String user_id="1";
	/**
	 * Sent with every list request, but it changes only when the search button is pressed, so text
	 * that is typed but not searched has no effect on refreshes.
	 */
	private String fuzzyquery="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_manager);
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
		pullview = (PullToRefreshListView) findViewById(R.id.customer_manager_refushlistView);
		fuzzyqueryText=(EditText)findViewById(R.id.customer_manager_fuzzyquery);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// This must be set before setListener starts the first load, because that request sends
		// user_id.
		user_id=getLoginUserId();
		
		title.setText("客户管理");//标题
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		
		listview = pullview.getRefreshableView();
		customerList = new ArrayList<CustomerBean>();
		// The adapter holds this same list object, so the rows change through clear and addAll on
		// customerList followed by notifyDataSetChanged.
		adapter = new CustomerAdapter(this, customerList);
		listview.setAdapter(adapter);		
		
		
	}
	
	/**
	 * 组件监听设置
	 */
	private void setListener(){
		title_left.setOnClickListener(this);
		listview.setOnItemClickListener(this);//条目监听
		pullview.setOnRefreshListener(this);//上拉加载下拉刷新监听
		//搜索按钮监听
		findViewById(R.id.search).setOnClickListener(this);
		//添加客户
		findViewById(R.id.add).setOnClickListener(this);
		
		
		//从服务器取客户列表
		setLastUpdateTime();
		// Runs only after the refresh listener is attached above, so the load it starts has a
		// listener to handle it.
		pullview.doPullRefreshing(true, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}
	/**
	 * 格式时间
	 */
	private String formatDateTime(long time) {
		// A zero time gives an empty label instead of formatting the epoch.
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
		case R.id.add:
			//添加客户
			Intent addintent=new Intent(this, CustomerAddActivity.class);
			addintent.putExtra("user_id", user_id);
			startActivityForResult(addintent, 6001);
			break;
		case R.id.search:
			
			// Trimmed so that surrounding spaces do not change the search; an empty box sends an
			// empty keyword.
			fuzzyquery = fuzzyqueryText.getText().toString().trim();
			//从服务器取客户列表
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
		Intent detailintent=new Intent(this, CustomerDetailActivity.class);		
		// position is used directly as an index into customerList, the adapter's backing list.
		detailintent.putExtra("member_id",customerList.get(position).getMember_id());
		startActivity(detailintent);		
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing first keeps rows from an earlier keyword or page from mixing with the fresh
		// page-0 result.
		customerList.clear();
		adapter.notifyDataSetChanged();
		page=0;
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page+ "");
		params.put("user_id",user_id);		
		params.put("fuzzyquery",fuzzyquery);
		
		new HttpThreadTask(constants.CUSTOMER_LIST, params, this).start();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		final HashMap<String, String> params = new HashMap<String, String>();
		// Sends page unchanged, because parseData already advanced it after the previous full
		// page, so this asks for the next one.
		params.put("page", page+ "");
		params.put("user_id",user_id);		
		params.put("fuzzyquery",fuzzyquery);
		
		new HttpThreadTask(constants.CUSTOMER_LIST, params, this).start();
	}
	@Override
	public void onSuccess(String responseData) {
		
		try {
			JSONObject json=new JSONObject(responseData);
			// Only status "1" with a data value other than "[]" becomes message 1. An empty array
			// and any other status both become message 0 carrying msg, and a JSON error turns into
			// onFailure with a generic text.
			if("1".equals(json.getString("status"))){
				Message msg=new Message();
				
				if("[]".equals(json.getString("data"))){
					msg.what=0;
					msg.obj=json.getString("msg");
					handler.sendMessage(msg);
				}else{
					msg.what=1;
					msg.obj=json.getString("data");
					handler.sendMessage(msg);
				}
				
			}else{
				Message msg=new Message();
				msg.what=0;
				msg.obj=json.getString("msg");
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
		
		
	}
	@Override
	public void onFailure(String responseData) {		
		Message msg=new Message();
		msg.what=0;
		msg.obj=responseData;
		handler.sendMessage(msg);
	}
	
	/**
	 * Built with no Looper argument, so handleMessage runs on the thread that creates the
	 * activity, and callbacks reach the views through it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;

			default:

				//错误提示
				if (msg.obj!= null) {
					showToast(msg.obj.toString());
				}
				// Completes any pull in progress and leaves loading enabled, so an error or an
				// empty result still allows another try by scrolling.
				refushView(true);
				break;
			}
		}
	};
	private void parseData(Object obj){
		if(obj!=null){
			// Gson can return null, for example when the text is the JSON literal null; the check
			// below replaces that with an empty list.
			List<CustomerBean> newlist= new Gson().fromJson(obj.toString(), new TypeToken<List<CustomerBean>>() {}.getType()); 
			if (newlist == null) {
				newlist = new ArrayList<CustomerBean>();
			}
			customerList.addAll(newlist);
			adapter.notifyDataSetChanged();
			
			// Ten is the page size. 10 rows move page from 0 to 1 and keep loading on, while 7
			// rows leave page at 0 and switch further loading off.
			if (newlist.size() != 10) {
				refushView(false);
				return;
			} else {
				page = page + 1;
			}
				
		}				
		// Reached after a full page or a null obj, and both cases leave more data enabled.
		refushView(true);
	}
	
	private void refushView(boolean hasMoreData){
		// Both directions are completed because the result may answer either a pull-down or a
		// scroll load.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// 6001 is the request code used to open CustomerAddActivity, so a saved customer
			// reloads the list from page 0.
			case 6001:
				//refush list
				setLastUpdateTime();
				pullview.doPullRefreshing(true, 500);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
