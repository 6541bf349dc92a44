/*
 * Lists the entries under one performance_id and leads from them to KnowSortItemDetailActivity.
 * The first load runs on HttpThreadTask with this activity as listener. onSuccess turns a status
 * "1" reply into a what 1 message that carries the data array, and the handler passes it to
 * parseData; failures become what 0 toasts. A level "1" row opens the detail screen at once. Other
 * rows fetch a second-level list through HttpUtil and show it in a dialog whose rows open the same
 * screen. Every path passes the record id under the key "performance_id".
 */
package com.torvovio.platform.ui.home.knowledge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.KnowSortDetailAdapter;
import com.torvovio.platform.adapter.KnowSortSecondAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class KnowSortDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ResponseListener{
	private TextView titleText;
	private TextView appearance;
	private LinearLayout layleft;
	private ListView listview;
	private KnowSortSecondAdapter adapter;
	private List<KnowSortDetailBean> list;
	/**
	 * Second-level rows from the latest KNOW_DETAIL_SECOND reply. The request callback writes this
	 * field, and the dialog's row listener reads it at the moment of the click.
	 */
	private List<KnowSortDetailBean> seclist;
	PopupWindow popupWindow;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			// Reached for what 0 from onFailure. msg.obj holds either the server's msg or a fixed
			// error text.
			default:
				if(msg.obj!=null){
					showToast(msg.obj.toString());
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_sort_detail);
		initView();
		initData();
		setListener();
	}

	
	private void initView() {
		titleText = (TextView)findViewById(R.id.title);
		layleft = (LinearLayout)findViewById(R.id.titlelay_left);
		listview = (ListView) findViewById(R.id.listView);
		appearance = (TextView) findViewById(R.id.appearance);
	}

	private void initData() {
		titleText.setText("信息查询");
		list  = new ArrayList<KnowSortDetailBean>();
		adapter = new KnowSortSecondAdapter(this, list);
		listview.setAdapter(adapter);
		((TextView) findViewById(R.id.thistitle)).setText(getIntent().getStringExtra("title"));
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("performance_id", getIntent().getStringExtra("performance_id"));
		// The only request for this screen's rows. parseData appends without clearing, and it runs
		// once per activity.
		new HttpThreadTask(constants.KNOW_SORT_DETAIL, map, this).start();
	}

	private void setListener() {
		layleft.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		appearance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appearance:
			// Only parseData sets this tag, and only when the first entry has an id. Before the
			// reply arrives, or without such an entry, a tap does nothing.
			if(appearance.getTag()!=null){
				startActivity(KnowSortItemDetailActivity.class, new String[]{"performance_id"}, new String[]{appearance.getTag().toString()});
			}
			break;
		case R.id.titlelay_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			// Any level other than "1", including null, goes to the second-level request.
			if("1".equals(list.get(position).getLevel())){
				startActivity(KnowSortItemDetailActivity.class, new String[]{"performance_id"}, new String[]{list.get(position).getPerformancerec_id()});
			}else{
				RequestParams params=new RequestParams();
				params.put("performancerec_id", list.get(position).getPerformancerec_id());
				HttpUtil.post(constants.KNOW_DETAIL_SECOND, params, new JsonHttpResponseHandler(){
					@Override
					public void onStart() 
					{
						showLoadDialog("正在加载列表，请稍候。。。");
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						try{
							// A status other than "1" goes to the else branch. With a null
							// response, getString throws there, and the catch shows the generic
							// failure toast.
							if (response != null && "1".equals(response.getString("status"))) 
							{
								seclist = new Gson()
										.fromJson(response.getString("data"),
												new TypeToken<List<KnowSortDetailBean>>() {
												}.getType());
								// An empty or null second-level list shows a toast instead of an
								// empty dialog.
								if(seclist!=null&&seclist.size()>0){
									showListDialog(view,list.get(position).getPerformancerec_id());
								}else{
									showToast("无详细列表");
								}
							}else{
								showToast(response.getString("msg"));
							}
						}catch (Exception e) {
							showToast("列表加载失败");
						}
						super.onSuccess(statusCode, headers, response);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						showToast("列表加载失败");
						super.onFailure(statusCode, headers, responseString,throwable);
					}
					@Override
					public void onFinish() {
						// onFinish closes the dialog opened in onStart after success and after
						// failure alike.
						closeLoadDialog();
						super.onFinish();
					}
				});
			}
	}



	@Override
	public void onSuccess(String responseData) {
		JSONObject json;
		try {
			json = new JSONObject(responseData);
			if("1".equals(json.getString("status")))
			{
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			}else{
				// A non-"1" status forwards the server's msg text. A missing key or invalid JSON
				// goes to the catch and uses the fixed message.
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
	
	protected void parseData(Object obj) {
		Gson gson = new Gson();
		TypeToken<List<KnowSortDetailBean>> type = new TypeToken<List<KnowSortDetailBean>>() {};
		List<KnowSortDetailBean> newlist = gson.fromJson(obj.toString(), type.getType());
		if(newlist!=null){
			try {
				// the first entry, when it carries an id, backs the "appearance" link instead of a list row
				if(!Utils.isEmpty(newlist.get(0).getPerformancerec_id())){
					appearance.setTag(newlist.get(0).getPerformancerec_id());
					newlist.remove(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.addAll(newlist);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	private void showListDialog(View view,String performancerec_id) {
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_know_list, null);
		
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, so the inflated pop_know_list
		// layout fills the window and the full-width size applies to it.
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setContentView(popupWindow_view);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		ListView seclistview = (ListView) window.findViewById(R.id.secondlist);
		seclistview.setDividerHeight(0);
		seclistview.setAdapter(new KnowSortDetailAdapter(this, seclist));
		seclistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Reads seclist when the row is tapped, so the tap resolves against the list the
				// latest request stored.
				startActivity(KnowSortItemDetailActivity.class, new String[]{"performance_id"}, new String[]{seclist.get(position).getPerformancerec_id()});
			}
			});
	}
	
	
	
	
	
	/**
	 * Gson fills this by field name from the server's array. A level of "1" marks an entry that
	 * opens directly, and performancerec_id is the id passed on to the detail screen.
	 */
	public class KnowSortDetailBean {


		private String title;
		private String type;
		private String performancerec_id;
		private String performanceid;
		private String level;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getPerformancerec_id() {
			return performancerec_id;
		}
		public void setPerformancerec_id(String performancerec_id) {
			this.performancerec_id = performancerec_id;
		}
		public String getPerformanceid() {
			return performanceid;
		}
		public void setPerformanceid(String performanceid) {
			this.performanceid = performanceid;
		}
		public String getLevel() {
			return level;
		}
		public void setLevel(String level) {
			this.level = level;
		}
		
	}

}
