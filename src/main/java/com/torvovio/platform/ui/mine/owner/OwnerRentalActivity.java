/*
 * Lists the signed-in user's rental posts page by page in a pull-to-refresh view and handles
 * per-row republish, detail and delete actions. Pull-down resets page to 0 and clears the list,
 * while load-more asks for the current page; HttpThreadTask replies reach onSuccess or onFailure,
 * which forward a message to handler. The handler appends parsed rows via parseData or shows an
 * error, and then both paths close the refresh through refushView. Republish and delete post
 * through HttpUtil and, when status is "1", reload through onPullDownToRefresh.
 */
package com.torvovio.platform.ui.mine.owner;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.OwnerCommonAdapter;
import com.torvovio.platform.bean.RentalBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.home.rentin.RentalDetailActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出租管理
 *
 *
 */
@SuppressLint("SimpleDateFormat")
public class OwnerRentalActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener, OwnerCommonAdapter.RefushListener {
	/**
	 * Receives this activity as its RefushListener, so row buttons call back into onReplay,
	 * onDetail and onDelete.
	 */
	private OwnerCommonAdapter<RentalBean> adapter;
	private PullToRefreshListView pullview;
	/**
	 * Owned here but read by the adapter; every add or clear is followed by notifyDataSetChanged.
	 */
	private List<RentalBean> list;
	private ListView listview;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Next page to fetch: zero after a pull-down, and incremented by parseData only when exactly
	 * ten rows came back.
	 */
	private int page = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_owner_rental);
		// initView has to come before initData, which uses pullview right away.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
		((TextView) findViewById(R.id.title)).setText("出租管理");
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		pullview.setPullRefreshEnabled(true);
		listview = pullview.getRefreshableView();
		list = new ArrayList<RentalBean>();
		adapter = new OwnerCommonAdapter<RentalBean>(this, list, 1,this);
		listview.setAdapter(adapter);
		setLastUpdateTime();
		pullview.doPullRefreshing(true, 500);
	}

	private void setListener() {
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		pullview.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The old rows are dropped and the adapter is told before the request, so page 0 never
		// lands on top of stale data.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		new HttpThreadTask(constants.MINE_RENTAL_LIST, map, this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Reuses the current page value; since only a full page moves it forward, a short or
		// failed load is retried with the same page.
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		new HttpThreadTask(constants.MINE_RENTAL_LIST, map, this).start();
	}

	

	@Override
	public void onReplay(Object obj) {
		RequestParams params = new RequestParams();
		// obj is cast straight to RentalBean, so the adapter has to hand back RentalBean rows
		// here.
		params.put("rental_id", ((RentalBean) obj).getRental_id());
		params.put("createdate", DateUtils.getStringByFormat(((RentalBean) obj).getCreatedate(),"yyyy-MM-dd"));
		HttpUtil.post(constants.MINE_RENTAL_REPLAY, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						try {
							if ("1".equals(response.getString("status"))) {
								// On success the whole list is rebuilt from page 0; the null view
								// argument is unused by onPullDownToRefresh.
								onPullDownToRefresh(null);
								showToast("重新发布成功");
							} else {
								// A refusal shows the server's msg; a reply without msg throws and
								// falls through to the generic failure toast.
								showToast(response.getString("msg"));
							}
						} catch (Exception e) {
							showToast("重新发布失败");
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						showToast("重新发布失败");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	@Override
	public void onDetail(Object obj) {
		// Opens the detail screen through the BaseActivity helper, pairing each key with the value
		// at the same index: here the key rental_id and the row's id.
		startActivity(RentalDetailActivity.class,new String[]{"rental_id"},new String[]{((RentalBean) obj).getRental_id()});
	}

	@Override
	public void onDelete(Object obj) {
		RequestParams params = new RequestParams();
		params.put("rental_id", ((RentalBean) obj).getRental_id());
		HttpUtil.post(constants.MINE_RENTAL_DEL, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						try {
							if ("1".equals(response.getString("status"))) {
								// Reloading from page 0 drops the deleted row along with
								// everything else and refetches the list.
								onPullDownToRefresh(null);
								showToast("删除成功");
							} else {
								showToast("删除失败");
							}
						} catch (Exception e) {
							showToast("删除失败");
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						showToast("删除失败");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}
	
	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			// A status other than "1", or a malformed reply, is routed to onFailure, so handler
			// only ever gets the data string as message 1.
			if("1".equals(json.getString("status"))){
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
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
		Message msg = new Message();
		msg.what = 0;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}

	/**
	 * Tied to the looper of the thread that creates the activity, where parseData and view updates
	 * then run.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			default:
				if(null != msg.obj)
					showToast(msg.obj.toString());
				// Errors leave hasMoreData true so loading more can be tried again.
				refushView(true);
				break;
			}
		};
	};

	private void parseData(Object obj) {
		if (obj != null) {
			@SuppressWarnings("serial")
			List<RentalBean> newlist = new Gson().fromJson(obj.toString(),new TypeToken<List<RentalBean>>() {}.getType());
			// A "null" or empty data string parses to null and is handled as zero rows, which ends
			// loading.
			if (newlist == null) {
				newlist = new ArrayList<RentalBean>();
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			// Example: ten rows on page 2 moves page to 3 and keeps loading enabled; four rows
			// appends them, keeps page at 2 and disables further loading.
			if (newlist.size() != 10) {
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}
	private void refushView(boolean hasMoreData) {
		// Ends whichever refresh is running, since the same path serves both pull-down and
		// load-more.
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
		// Returns an empty label for a zero timestamp rather than formatting it.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}


}
