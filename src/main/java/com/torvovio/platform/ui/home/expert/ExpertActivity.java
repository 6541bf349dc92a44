/*
 * Shows a paged, searchable list of expert questions with pull-to-refresh. A pull-down clears the
 * list and requests page 0, using the search box text as the title filter. Scrolling to the end
 * requests the current page. Replies arrive through the ResponseListener callbacks, which post to
 * the handler so the list and refresh widget are updated on the main thread. parseData appends
 * each page and advances page only when a full page of 10 comes back. Asking a question opens a
 * release screen with request code 6001, and its RESULT_OK triggers a fresh reload.
 */
package com.torvovio.platform.ui.home.expert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.ExpertAdapter;
import com.torvovio.platform.bean.ExpertBean;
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
 * 专家解答
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class ExpertActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ResponseListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private TextView titleText;
	/** 返回按钮 */
	private LinearLayout layleft;
	/** 我要提问按钮 */
	private Button btnquest;
	/** 回答问题按钮 */
	private Button btnanswer;
	private ListView listview;
	/** 输入搜索关键字 */
	private EditText etsearch;
	/** 搜索按钮 */
	private ImageView imgsearch;
	/** listview 数据适配器 */
	private ExpertAdapter adapter;
	/** 下拉刷新列表 */
	private PullToRefreshListView pullview;
	/** 专家列表 */
	private List<ExpertBean> list;

	/** 页码 */
	private int page = 0;

	// Month-day hour:minute format used for the refresh widget's last-update label.
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	// Created as a field, so it is bound to the main thread's looper. What 1 carries the data JSON
	// string to parse. Any other what carries an optional message to toast, after which the
	// refresh widget is reset with more data still allowed, so a later scroll can retry.
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				// 刷新完成
				refushView(true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert);
		initView();
		initData();
		setListener();
		setLastUpdateTime();
		// Triggers the first load through the refresh listener registered in setListener, which is
		// why it comes last.
		pullview.doPullRefreshing(true, 500);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initView() {
		titleText = (TextView) findViewById(R.id.title);
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		btnquest = (Button) findViewById(R.id.expert_questions);
		btnanswer = (Button) findViewById(R.id.expert_answer);
		etsearch = (EditText) findViewById(R.id.know_search);
		imgsearch = (ImageView) findViewById(R.id.img_search);
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);

	}

	private void initData() {
		titleText.setText("专家解答");

		// Loading more is driven by scrolling to the end rather than by pulling up.
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();

		list = new ArrayList<ExpertBean>();
		adapter = new ExpertAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setDivider(null);
	}

	private void setListener() {
		btnquest.setOnClickListener(this);
		btnanswer.setOnClickListener(this);
		layleft.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		imgsearch.setOnClickListener(this);
		pullview.setOnRefreshListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_search:
			// Search just reloads from page 0, since the pull-down request reads the keyword from
			// etsearch.
			pullview.doPullRefreshing(true, 500);
			break;
		case R.id.expert_questions:
			Intent itquest = new Intent(ExpertActivity.this,
					ExpertReleaseActivity.class);
			// 6001 is matched in onActivityResult to reload the list after a question is posted.
			startActivityForResult(itquest, 6001);
			break;
		case R.id.expert_answer:
			startActivity(ExpertListActivity.class);
			break;
		case R.id.titlelay_left:
			this.finish();
			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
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
	/*---------------------------下拉刷新接口------------------------*/
	/**
	 * 下拉刷新，重新加载第一页
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 清除所有数据
		list.clear();
		adapter.notifyDataSetChanged();
		// page goes back to 0 along with the cleared list, and parseData raises it to 1 only if
		// this first reply is a full page.
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", 0 + "");
		map.put("questiontime", "");
		map.put("title", etsearch.getText().toString().trim());

		new HttpThreadTask(constants.EXPERT_LIST, map, this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		// parseData advances page after each full page, so this asks for the next one. For
		// example, after a full first page, page is 1.
		map.put("page", page + "");
		map.put("questiontime", "");

		map.put("title", etsearch.getText().toString().trim());

		new HttpThreadTask(constants.EXPERT_LIST, map, this).start();

	}

	/*---------------------------数据接口接口------------------------*/

	@Override
	public void onSuccess(String responseData) {

		try {
			JSONObject json = new JSONObject(responseData);

			// Only status "1" carries a list. Any other status, or a parse error, goes through
			// onFailure to show a toast and end the refresh.
			if ("1".equals(json.getString("status"))) {

				Message mg = new Message();
				mg.what = 1;
				mg.obj = json.getString("data");
				handler.sendMessage(mg);

			} else {
				onFailure(json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
	}

	@Override
	public void onFailure(String responseData) {
		Message mg = new Message();
		mg.what = 0;
		mg.obj = responseData;
		handler.sendMessage(mg);
	}

	/*---------------------------点击列表项------------------------*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes list directly, and the question id is passed under the "qusetionid"
		// key.
		startActivity(ExpertDetailActivity.class, new String[] { "qusetionid" },
				new String[] { list.get(position).getQusetionid() });

	}

	// Ends the refresh state for both pull directions, whichever one started the request, then
	// records whether more pages can load.
	private void refushView(boolean isMore) {
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();

		pullview.setHasMoreData(isMore);
		setLastUpdateTime();
	}

	/**
	 * 解析数据
	 * 
	 * @param obj
	 */
	protected void parseData(Object obj) {

		// A null obj skips parsing but still ends the refresh with more data allowed.
		if (obj != null) {

			Gson gson = new Gson();
			List<ExpertBean> newlist = gson.fromJson(obj.toString(),
					new TypeToken<List<ExpertBean>>() {
					}.getType());
			if (newlist == null) {
				newlist = new ArrayList<ExpertBean>();
			}

			/*---------------------判断增加还是刷新------------------------*/
			list.addAll(newlist);
			adapter.notifyDataSetChanged();

			// -----------------判断是否还有下一页--------------------------
			if (newlist.size() != 10) {
				refushView(false);
				return;
			}
			page++;
		}

		refushView(true);

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// 0 yields an empty label. setLastUpdateTime always passes the current time.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

}
