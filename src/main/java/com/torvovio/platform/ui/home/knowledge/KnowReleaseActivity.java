/*
 * Shows the comments on one knowledge item, ten per page, and lets the user post a new one. A
 * refresh clears the list and requests page 0, and scrolling to the end requests the current page.
 * Both replies reach the handler as what 8001, where parseData appends the rows and advances page
 * only after a full page. sendComment posts on an HttpThreadTask; its listener reports through the
 * same handler and, on success, starts a refresh so the list is reloaded. Every request needs the
 * knowledge_id extra from the starting Intent.
 */
package com.torvovio.platform.ui.home.knowledge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.BeanAdapter;
import com.torvovio.platform.bean.KnowCommentBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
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

public class KnowReleaseActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>{

	private TextView titleText;
	private LinearLayout layleft;

	private PullToRefreshListView pullview;
	private ListView listview;


	private ArrayList<KnowCommentBean> list;
	private BeanAdapter adapter;
	private EditText content;
	private Button submit;
	/**
	 * Number of the next page to request. It is reset to 0 on every refresh and advanced only by
	 * parseData, after a page of exactly 10 rows.
	 */
	private int page;
	
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			switch(msg.what){
			// A posted comment clears the input and then, with no break, falls through to default,
			// so the toast in msg.obj is shown too. Any other what without its own case only shows
			// a toast.
			case 1:
				content.setText("");
			default:
				if(msg.obj!=null){
					showToast(msg.obj.toString());
				}
				break;
			case 8001:
				// Only arg1 == HttpClientTask.SUCCESS is treated as a comment page. On any other value HttpClientTask
				// has shown the reason already, so the refresh is only ended.
				if(msg.arg1 == HttpClientTask.SUCCESS){
					parseData(msg.obj);
				}else{
					refushView(true);
				}
				break;
			}
		};
	};




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_datail_comment);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		titleText = (TextView)findViewById(R.id.title);
		layleft = (LinearLayout)findViewById(R.id.titlelay_left);
		content = (EditText)findViewById(R.id.content);
		submit= (Button) findViewById(R.id.submit);
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
		// User pull-down is off and scroll loading is on, so extra pages come only from scrolling
		// to the end, and a reload only comes from doPullRefreshing.
		pullview.setPullRefreshEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
	}
	private void initData() {
		titleText.setText("评论");
		
		list = new ArrayList<KnowCommentBean>();
		adapter = new BeanAdapter<KnowCommentBean>(this, list,R.layout.item_knowcomment);
		listview.setAdapter(adapter);
		listview.setDivider(null);
	
	}

	private void setListener() {
		layleft.setOnClickListener(this);
		pullview.setOnRefreshListener(this);
		submit.setOnClickListener(this);
		setLastUpdateTime();
		// Starts the refresh once at launch; nothing else in this screen requests the first page.
		pullview.doPullRefreshing(true, 500);
	}
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// parseData only appends, so clearing first keeps a reload from stacking the old rows
		// under the new ones.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("knowledge_id", getIntent().getStringExtra("knowledge_id"));
		new HttpClientTask(this, handler).getJSONData(constants.KNOWCOMMENTS, map, 8001);
	}
	
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends page unchanged: after one full first page, parseData has set page to 1, so this
		// asks for the second page.
		map.put("page", page+"");
		map.put("knowledge_id", getIntent().getStringExtra("knowledge_id"));
		new HttpClientTask(this, handler).getJSONData(constants.KNOWCOMMENTS, map, 8001);
	}
	
	private void sendComment(){
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", getIntent().getStringExtra("title"));
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("knowledge_id",getIntent().getStringExtra("knowledge_id"));
		map.put("detail",content.getText().toString().trim());
		showLoadDialog("正在评论，请稍候。。。");
		new HttpThreadTask(constants.REPLYCOMMENTS, map,new ResponseListener() 
		{
			@Override
			public void onSuccess(String responseData) {
				closeLoadDialog();
				JSONObject json;
				try {
					json = new JSONObject(responseData);
					// Only status "1" counts as posted. Any other status, and a body that is not
					// JSON, both go to onFailure with the same message, which is shown as a toast
					// through what 0.
					if("1".equals(json.getString("status")))
					{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "评论成功";
						handler.sendMessage(msg);
						// Reloads from page 0 so the new comment is included.
						pullview.doPullRefreshing(true, 500);
					}else{
						onFailure("服务器数据异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure("服务器数据异常");
				}

			}

			@Override
			public void onFailure(String responseData) {
				closeLoadDialog();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = responseData;
				handler.sendMessage(msg);
			}
		}).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			if(Utils.isEmpty(content.getText().toString().trim())){
				showToast("请填写评论的内容");
				return;
			}
			sendComment();
			break;
		case R.id.titlelay_left:
			finish();
			break;
		}
	}
	/**
	 * Ends whichever load is running, pull-down or scroll, and tells the list whether scrolling
	 * may ask for another page.
	 */
	private void refushView(boolean hasMoreData) {
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
	}
	protected void parseData(Object obj) {
		if(obj != null){
			Gson gson = new Gson();
			TypeToken<List<KnowCommentBean>> type = new TypeToken<List<KnowCommentBean>>() {};
			// A null result from Gson becomes an empty list, so the size check below still runs
			// and turns further loading off.
			List<KnowCommentBean> newlist = gson.fromJson(obj.toString(), type.getType());
			if (newlist == null) {
				newlist = new ArrayList<KnowCommentBean>();
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			// a page holds 10 comments; a short page means there is nothing more to load
			if(newlist.size() != 10){
				refushView(false);
				return;
			}
			// 10 rows on page 0 move page to 1 and leave loading on. A null obj skips all of this
			// and also leaves loading on.
			page ++;
		}
		refushView(true);
		
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label instead of a formatted epoch.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}



}
