/*
 * Lists the logged-in user's rent-seeking posts in a pull-to-refresh list, and lets each row be
 * deleted, marked as closed, or republished. Pages come from HttpThreadTask. Its callbacks arrive
 * off the main thread and are turned into handler messages: what 1 carries data and what 0 carries
 * error text. Row actions go through HttpClientTask, which reports back to the same handler with
 * request codes 8003, 8004 and 8005. The adapter, the click handlers and parseData all share the
 * list field.
 */
package com.torvovio.platform.ui.mine.employer;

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
import com.torvovio.platform.adapter.RentoutManagerAdapter;
import com.torvovio.platform.bean.RentoutBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.home.rentout.RentoutDetailActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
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

/**
 * 求租管理界面
 */
public class RentoutManagerActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,ResponseListener{
	private RentoutManagerActivity _this = this;
    private LinearLayout layleft;
    private LinearLayout layright;
    private TextView title;
    private TextView title_right;
    private PullToRefreshListView pullview;
    private ListView listview;
    private RentoutManagerAdapter adapter;
    private List<RentoutBean> list;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Index of the next page to request. It is reset to 0 on pull-down and only advances when a
     * full page of 10 rows arrives.
     */
    private int page = 0;

    /** Rows whose delete request is in flight, keyed by the id passed to setExtraParam. */
    private HashMap<Integer, RentoutBean> mPendingDeletes = new HashMap<Integer, RentoutBean>();
    /**
     * Source of request ids for mPendingDeletes. Each delete takes the current value and then
     * increments it, so deletes in flight at the same time get distinct keys.
     */
    private int mDeleteSeq = 0;

    /** 主线程Handler */
 	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
 		 // What 1 carries the data string from onSuccess. What 0, and any code not listed, carries
 		 // error text from onFailure: the text is shown as a toast, then the refresh indicators
 		 // stop with loading more still allowed.
 		 public void handleMessage(Message msg) {
 			switch (msg.what) {
			 	case 1:
			 		parseData(msg.obj);
			 		break;
			 	case 8003:
			 		// The pending entry is removed before the success check, so a failed delete
			 		// also drops its record and its row stays. The stored bean is removed rather
			 		// than an index, so rows shifted by an earlier delete don't send the wrong row
			 		// away.
			 		RentoutBean deleted = mPendingDeletes.remove(msg.arg2);
			 		if(msg.arg1==HttpClientTask.SUCCESS){
						// arg2 is the request id rentoutDelete passes to setExtraParam. The row
						// is removed locally instead of reloading.
						if(deleted!=null) list.remove(deleted);
						adapter.notifyDataSetChanged();
						showToast("删除成功");
					}
			 		break;
			 	case 8004:
			 		if(msg.arg1==HttpClientTask.SUCCESS){
						showToast("重新发布成功");
		 				// On success a pull refresh is started instead of editing the row here, so
		 				// the row's new state is read back from the server.
		 				pullview.doPullRefreshing(true,10);
					}
			 		break;
			 	case 8005:
			 		if(msg.arg1==HttpClientTask.SUCCESS){
						showToast("已成交");
		 				// Handled like the repost reply: on success the list reloads.
		 				pullview.doPullRefreshing(true,10);
					}
			 		break;
			 	default:
			 		if(msg.obj!=null)showToast(msg.obj.toString());
			 		refushView(true);
			 		break;
			}
         }
     };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData uses the views found by initView, and setListener needs listview, which
		// initData takes from the pull view, so this order must hold.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employer_rentout_manager);
		
		initView();
		initData();
		setListener();
	}
	

	private void initView() {
        layleft = (LinearLayout) findViewById(R.id.titlelay_left);
        layright = (LinearLayout) findViewById(R.id.titlelay_right);
        title = (TextView) findViewById(R.id.title);
        title_right = (TextView) findViewById(R.id.title_right);
        pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
        title.setText("求租管理");
        
        pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
		
	    list = new ArrayList<RentoutBean>();
        adapter = new RentoutManagerAdapter(this, list);
        adapter.setOnClickListener(_this);
        listview.setAdapter(adapter);
        
        setLastUpdateTime();
        pullview.doPullRefreshing(true, 500);
	}
	
	private void setListener() {
		layleft.setOnClickListener(this);
		layright.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);
	}
	
	
	@Override
	public void onClick(final View v) {
		// Row buttons carry their list index as an Integer tag under R.id.TAG_FIRST, and that
		// index is passed to the action methods.
		switch (v.getId()) {
			case R.id.rentout_manager_done:
				rentoutDone((Integer)v.getTag(R.id.TAG_FIRST));
				break;
			case R.id.rentout_manager_release:
				rentoutRelease((Integer)v.getTag(R.id.TAG_FIRST));
				break;
			case R.id.rentout_manager_delete:
				// For delete, the tag is read only when the dialog calls back, so v is kept as a
				// final parameter.
				DialogPrompt.showDialogPromptHasNO(this, "确定删除该信息么？", new DialogPrompt.OnPromptDialogListener() {
					@Override
					public void backPromptDialog(int code) {
						rentoutDelete((Integer)v.getTag(R.id.TAG_FIRST));
					}
				});
				break;
			case R.id.titlelay_left:
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Sends the findrent_id of the row at pos. It also records the bean under a fresh request id,
	 * which the 8003 branch uses to find that row again when the reply arrives.
	 */
	private void rentoutDelete(int pos){
 		HttpClientTask task = new HttpClientTask(this,handler);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("findrent_id",list.get(pos).getFindrent_id());
		// Carries a request id so the 8003 branch knows which row to remove.
		int key = mDeleteSeq++;
		mPendingDeletes.put(key, list.get(pos));
		task.setExtraParam(key);
     	task.getJSONData(constants.EMPLOYER_RENTOUT_DELETE, map, 8003);
	}
	
	private void rentoutDone(int pos){
 		HttpClientTask task = new HttpClientTask(this,handler);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("findrent_id",list.get(pos).getFindrent_id());
		task.setExtraParam(pos);
     	task.getJSONData(constants.EMPLOYER_RENTOUT_DONE, map, 8005);
	}
	
	private void rentoutRelease(int pos){
 		HttpClientTask task = new HttpClientTask(this,handler);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("findrent_id",list.get(pos).getFindrent_id());
		// The row's createdate is reformatted to year-month-day before it goes out with the repost
		// request.
		map.put("createdate", DateUtils.getStringByFormat(list.get(pos).getCreatedate(), "yyyy-MM-dd"));
     	task.getJSONData(constants.EMPLOYER_RENTOUT_RELEASE, map, 8004);
	}

	/**
	 * 列表点击事件 
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
        Intent intent = new Intent(this, RentoutDetailActivity.class);
        intent.putExtra("callFlags", "manager");//区别其他界面 打开详情
        intent.putExtra("findrentid", list.get(position).getFindrent_id());//求租信息id
        startActivity(intent);
	}
	
	/**
     * 下拉刷新
     */
	@Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    	// Rows are cleared before the request goes out, so parseData can always append. The list
    	// stays empty until the first page arrives.
    	list.clear();
     	adapter.notifyDataSetChanged();
    	page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("user_id", getLoginUserId());
    	new HttpThreadTask(constants.RENTOUT_LIST,map, this).start();
    }

    /**
     * 上拉下载更多
     */
	@Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
 		// Requests page as parseData last left it, already advanced past the last full page,
 		// without changing it.
 		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("user_id", getLoginUserId());
    	new HttpThreadTask(constants.RENTOUT_LIST,map, this).start();
    }
	
	/**
	 * 网络请求成功回调函数
	 * 在子线程回调所以要handler一下到主线程操作
	 */
	@Override
	public void onSuccess(String responseData) {
		try {
        	JSONObject json = new JSONObject(responseData);
        	// Only status "1" sends the data field on to parseData. Any other status passes the
        	// server's msg on as error text. Unparsable JSON or a missing field lands in the
        	// catch.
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
		// A null payload ends the refresh and leaves loading more enabled.
		if(obj == null) {
			refushView(true);
			return;
		}
	
		Gson gson = new Gson();  
		Type type = new TypeToken<List<RentoutBean>>() {}.getType();
		// Gson returns null for a JSON null payload, and that case is replaced by an empty list.
		List<RentoutBean> newlist = gson.fromJson(obj.toString(), type);
		if (newlist == null) {
			newlist = new ArrayList<RentoutBean>();
		}
 		list.addAll(newlist);
		adapter.notifyDataSetChanged();
		
		// Pages are taken to hold 10 rows. Ten rows on page 0 move page to 1, so the next pull-up
		// asks for page 1. Seven rows leave page unchanged and turn loading more off.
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
		// Both completion calls are made no matter which gesture started the request, so either
		// indicator stops.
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
