/*
 * Shows a paged, searchable list of knowledge entries for the type given by the Intent's "type"
 * extra. Pull-down and the search icon restart from page 0 with the current search text, and
 * scrolling to the end requests the current page. The activity itself is the ResponseListener and
 * forwards replies to a Handler. There, parseData appends each page to the shared list, advances
 * page only after a full page of 10, and refushView ends both refresh states. Tapping a row opens
 * KnowDetailActivity with that entry's id and title.
 */
package com.torvovio.platform.ui.home.knowledge;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.KnowOtherAdapter;
import com.torvovio.platform.bean.KnowOtherBean;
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

@SuppressLint("SimpleDateFormat")
public class KnowOtherListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private TextView titleText;
	private LinearLayout layleft;
	private PullToRefreshListView pullview;
	private ListView listview;
	private KnowOtherAdapter adapter;
	private List<KnowOtherBean> list;
	/**
	 * Formats the last-update label as month-day hour:minute, for example "03-07 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Holds the index of the next page to request. onPullDownToRefresh resets it to 0, and only
	 * parseData increases it.
	 */
	private int page = 0;
	private String choicetype = "";
	private EditText etsearch;
	private ImageView imgsearch;

	/**
	 * Code 1 goes to parseData. Every other code toasts its text and calls refushView(true), so
	 * after an error the indicators stop and scroll loading stays allowed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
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
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_other_list);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title);
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		etsearch = (EditText) findViewById(R.id.know_search);
		imgsearch = (ImageView) findViewById(R.id.img_search);
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
		titleText.setText("分类列表");
		// Pull-up loading is turned off and scroll loading is turned on, so further pages are
		// requested by scrolling to the bottom rather than by dragging up.
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
		list = new ArrayList<KnowOtherBean>();
		adapter = new KnowOtherAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setDivider(null);
		choicetype = getIntent().getStringExtra("type");
		setLastUpdateTime();
		pullview.doPullRefreshing(true, 500);
	}

	private void setListener() {
		layleft.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		imgsearch.setOnClickListener(this);
		pullview.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_search:
			// Search reuses the pull-down refresh, so the list is cleared and page 0 is requested
			// with the text now in the search box.
			pullview.doPullRefreshing(true, 100L);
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
		startActivity(
				KnowDetailActivity.class,
				new String[] { "knowledge_id", "title" },
				new String[] { list.get(position).getKnowledge_id(),
						list.get(position).getTitle() });
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is cleared and page reset before the request, because parseData appends rather
		// than replaces, and old rows would otherwise stay above the new results.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("page", page+"");
		map.put("type", choicetype);
		map.put("content", etsearch.getText().toString().trim());
		new HttpThreadTask(constants.KNOW_OTHER_LIST,map,this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page is not changed here. It already points past the last full page, so after one full
		// page of 10 it is 1 and this request asks for page 1.
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("page", page+"");
		map.put("type", choicetype);
		map.put("content", etsearch.getText().toString().trim());
		new HttpThreadTask(constants.KNOW_OTHER_LIST,map,this).start();
	}

	@Override
	public void onSuccess(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if ("1".equals(json.getString("status"))) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			} else {
				// A status other than "1" sends the server's msg through onFailure, which reaches
				// the Handler as code 0.
				onFailure(json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
	}

	@Override
	public void onFailure(String error) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	/**
	 * With hasmore false, the pull view is told there is no more data, which stops further scroll
	 * loading until the next pull-down resets the list.
	 */
	private void refushView(boolean hasmore) {
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasmore);
		setLastUpdateTime();
	}

	@SuppressWarnings("unchecked")
	protected void parseData(Object data) {
		// With null data, nothing is added and refushView(true) keeps loading enabled.
		if (data != null) {
			List<KnowOtherBean> plist = new Gson().fromJson(data.toString(),
					new TypeToken<List<KnowOtherBean>>() {
					}.getType());
			if (plist == null) {
				plist = new ArrayList<KnowOtherBean>();
			}
			list.addAll(plist);
			adapter.notifyDataSetChanged();
			// a page of fewer than 10 items is the last one
			if (plist.size() != 10) {
				refushView(false);
				return;
			} else {
				page++;
			}
		}
		refushView(true);
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label. Here the method is only called with the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
}
