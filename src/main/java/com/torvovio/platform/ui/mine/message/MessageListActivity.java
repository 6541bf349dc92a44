/*
 * Shows the logged-in user's messages in a pull-to-refresh list, and opens MessageDetailActivity
 * with the tapped row's message_id. HttpThreadTask fetches the pages. Its success and failure
 * callbacks become handler messages (what 1 with the data string, what 0 with error text), so list
 * changes happen on the main thread. parseData replaces the list when page is 0 and appends
 * otherwise, and page holds the next page to ask for.
 */
package com.torvovio.platform.ui.mine.message;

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
import com.torvovio.platform.bean.MessageBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener{
	private MessageListActivity _this = this;

	/**头部左侧layout **/
    private LinearLayout title_left;
	/** 顶部标题 **/
	private TextView title;

    /**头部右侧layout **/
    private TextView title_right;

	private PullToRefreshListView pullview;
	private ListView listview;
	private ArrayList<MessageBean> messageList;
	private BeanAdapter adapter;
	/**
	 * Read once in initData and reused for every page request.
	 */
	private String user_id;
	
	
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Next page to request. It is reset on pull-down and advanced by parseData only after a full
     * page of 10 rows.
     */
    private int page = 0;
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					parseData(msg.obj);
					break;
				default:
					// Covers what 0 from onFailure: the text is shown as a toast, and the refresh
					// indicators stop with loading more still allowed.
					if(msg.obj!=null)showToast(msg.obj.toString());
					refushView(true);
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message_list);

		initView();
		initData();
		setListener();
	}

	private void initView() {
        title = (TextView) findViewById(R.id.title);
        title_left = (LinearLayout) findViewById(R.id.titlelay_left);
        title_right = (TextView) findViewById(R.id.title_right);
        pullview = (PullToRefreshListView) findViewById(R.id.mine_message_refushlistView);
        pullview.setPullLoadEnabled(false);
        pullview.setScrollLoadEnabled(true);
        listview = pullview.getRefreshableView();
	}

    private void initData() {
        title.setText("消息列表");
        
        user_id = getLoginUserId();
        messageList = new ArrayList<MessageBean>();
        adapter = new BeanAdapter(this, messageList,R.layout.item_mine_message);
        adapter.setOnClickListener(_this);
        listview.setAdapter(adapter);
    }
	
	private void setListener() {
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        pullview.setOnRefreshListener(this);
        
        setLastUpdateTime();
        // The first load is started at the end of setup, once the refresh listener has been set.
        pullview.doPullRefreshing(true, 500);
	}

	@Override
    public void onClick(View v) {
        // Only the back layout is handled here. Clicks on title_right, or from views the adapter
        // routes here, do nothing.
        switch (v.getId()) {
         case R.id.titlelay_left:
             finish();
             break;

        }
    }
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("message_id", messageList.get(position).getMessage_id());
        startActivity(intent);
	}
	/**
     * 下拉刷新
     */
	@Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    	// The list is not cleared here. parseData clears it when the page 0 reply arrives, so old
    	// rows stay visible until then.
    	page = 0;
    	HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("user_id", user_id);
    	new HttpThreadTask(constants.MESSAGE_LIST,map, this).start();
    }

    /**
     * 上拉下载更多
     */
	@Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
 		// Requests page as parseData left it, without changing it.
 		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("user_id", user_id);
    	new HttpThreadTask(constants.MESSAGE_LIST,map, this).start();
    }
	
	/**
	 * 网络请求成功回调函数
	 * 在子线程回调所以要handler一下到主线程操作
	 */
	@Override
	public void onSuccess(String responseData) {
		try {
        	JSONObject json = new JSONObject(responseData);
        	// Only status "1" sends the data field on to parseData. Any other status passes msg on
        	// as error text, and bad JSON or a missing field goes to the catch.
        	if("1".equals(json.getString("status"))){
   				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
        	}else{
        		onFailure(json.getString("msg"));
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
	
	/**
	 * 解析数据
	 */
	private void parseData(Object obj) {
		// A null payload only ends the refresh, leaving the list and page as they were.
		if(obj == null) {
			refushView(true);
			return;
		}
	
		Gson gson = new Gson();  
		Type type = new TypeToken<List<MessageBean>>() {}.getType();
		// Gson yields null for a JSON null payload, and that case becomes an empty list, which
		// still clears the list on page 0.
		List<MessageBean> newlist = gson.fromJson(obj.toString(), type);
		if (newlist == null) {
			newlist = new ArrayList<MessageBean>();
		}
		// 第一页时替换列表，加载更多时追加
		if(page == 0){
			messageList.clear();
		}
		messageList.addAll(newlist);
		adapter.notifyDataSetChanged();
		
		// Ten rows advance page, so the next pull-up asks for the following page. Any other count,
		// such as 4 or 0, leaves page unchanged and turns loading more off.
		if(newlist.size() != 10){
			refushView(false);
			return;
		}
		page ++;

		refushView(true);
	}

	/**
	 * 重新设置状态
	 * @param b 是否还有更多数据
	 */
	private void refushView(boolean hasMoreData) {
		// Both completion calls are made no matter which gesture started the request.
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
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

}
