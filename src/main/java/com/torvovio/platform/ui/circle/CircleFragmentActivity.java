/*
 * Shows a paged, keyword-filtered feed of circle posts and lets the user like or unlike a post,
 * open its details or a poster's profile, write a post, or search. List loading follows the chat
 * screen's pattern: HttpThreadTask calls onSuccess or onFailure, which post a Message to handler,
 * so parseData and refushView run on handler's thread. Pull-down clears the list and fetches page
 * 0, while scrolling to the end fetches the current page and appends it. Likes go through HttpUtil
 * with their own response handlers and change the post object and its count view in place. Edited
 * posts come back through onActivityResult and replace the item at their position.
 */
package com.torvovio.platform.ui.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.CircleAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseFragmentActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.vo.CircleVo;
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

@SuppressLint("SimpleDateFormat")
public class CircleFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener, ResponseListener {

	private PullToRefreshListView pullview;
	private ListView listview;
	private CircleAdapter adapter;
	private List<CircleVo> list;

	// 刷新时间显示
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// 当前页数
	private int page = 0;
	/**
	 * Search term sent with both list requests; it stays empty until the search button stores the
	 * field's text.
	 */
	private String keyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cricle);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
		((TextView) findViewById(R.id.title)).setText("圈子");
		((TextView) findViewById(R.id.title_right))
				.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.icon_info_head), null, null,
						null);

		pullview.setPullLoadEnabled(false);
		// Further pages load by scrolling to the end, and pull-down is kept for starting over from
		// page 0.
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();
		list = new ArrayList<CircleVo>();
		adapter = new CircleAdapter(this, list);
		adapter.setListener(this);
		listview.setAdapter(adapter);
		findViewById(R.id.bottom).setBackgroundResource(
				R.drawable.background_talent_mid);
	}

	private void setListener() {
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		findViewById(R.id.titlelay_right).setOnClickListener(this);
		findViewById(R.id.circle_tell).setOnClickListener(this);
		findViewById(R.id.circle_friend).setOnClickListener(this);
		findViewById(R.id.img_search).setOnClickListener(this);
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);
		setLastUpdateTime();
		// The refresh listener is registered just above, so it is in place before this first
		// refresh starts.
		pullview.doPullRefreshing(true, 500);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PostDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		// The post goes as a Serializable with its position under request code 1001, so the edited
		// copy can be put back at the same index.
		bundle.putSerializable("circlebean", list.get(position));
		intent.putExtra("data", bundle);
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied before the request, so parseData only ever appends.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("keyword", keyword);
		new HttpThreadTask(constants.CIRCLE_LIST, map, this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("keyword", keyword);
		new HttpThreadTask(constants.CIRCLE_LIST, map, this).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 成功
			case 1:
				parseData(msg.obj);
				break;
			default:
				// Errors and a null obj both finish with hasMoreData true, so more loading stays
				// possible after a failure.
				if (null != msg.obj)
					showToast(msg.obj.toString());
				refushView(true);
				break;
			}
		}
	};

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			if ("1".equals(json.getString("status"))) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			} else {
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

	private void parseData(Object obj) {
		if (null != obj) {
			List<CircleVo> newlist = new Gson().fromJson(obj.toString(),
					new TypeToken<List<CircleVo>>() {
					}.getType());
			// Gson returns null for an empty string. That case counts as an empty page, and its
			// size of 0 ends paging.
			if (newlist == null) {
				newlist = new ArrayList<CircleVo>();
			}

			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			// 是否有下一页，是否能继续上拉加载
			if (newlist.size() != 10) {
				refushView(false);
				return;
			} else {
				page++;
			}
		}
		refushView(true);
	}

	/**
	 * 刷新完成的View
	 */
	private void refushView(boolean hasMoreData) {
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		// Unlike the chat screen, the flag goes to setHasMoreData and does not switch off the
		// pull-down gesture.
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_tell:
			Intent intent = new Intent(this, PostActivity.class);
			startActivityForResult(intent, 6001);
			break;
		case R.id.circle_friend:
			startActivity(FriendsActivity.class);
			break;
		case R.id.img_search:
			// The keyword is stored before the refresh starts because both list requests read it.
			keyword = ((EditText) findViewById(R.id.circle_search)).getText()
					.toString();
			pullview.doPullRefreshing(true, 10);
			break;
		// 点赞
		case R.id.circle_praise:
			// The adapter tags the like view with the row position under TAG_FIRST. Praisestate
			// "0" means not yet liked, and any other value sends an unlike.
			int pos = (Integer) v.getTag(R.id.TAG_FIRST);
			if (list != null) {
				if ("0".equals(list.get(pos).getPraisestate())) {
					praise(list.get(pos), (TextView) v);
				} else {
					cancelPraise(list.get(pos), (TextView) v);
				}
			}
			break;
		// 动态的头像
		case R.id.circle_header:
			pos = (Integer) v.getTag(R.id.TAG_FIRST);
			if (list != null) {
				CircleVo vo = list.get(pos);
				// A poster id equal to the login id opens the user's own info screen instead of
				// the other-person page.
				if (vo.getUserd().equals(getLoginUserId())) {
					startActivity(MyInfoActivity.class);
				} else {
					Intent intent1 = new Intent(this, PersonalActivity.class);
					intent1.putExtra("username", vo.getUsername()); // 头像姓名
					intent1.putExtra("imghead", vo.getUserheadimgurl());
					intent1.putExtra("attention", "0");
					intent1.putExtra("friendid", vo.getUserd());
					startActivity(intent1);
				}
			}
			break;
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.titlelay_right:
			startActivity(MyInfoActivity.class);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK change nothing. 6001 follows a new post and reloads from
		// page 0, and 1001 returns from the detail screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 6001:
				setLastUpdateTime();
				pullview.doPullRefreshing(true, 500);
				break;
			case 1001:
				if (data != null) {
					Bundle bundle = data.getBundleExtra("data");
					updateItemData(bundle);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateItemData(Bundle bundleExtra) {
		int pos = bundleExtra.getInt("position");
		CircleVo circlebean = (CircleVo) bundleExtra.getSerializable("circlebean");
		// The item is replaced by index, so this relies on the list keeping the order it had when
		// the detail screen opened.
		list.set(pos,circlebean);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// The bottom bar background is set again on every resume, as in initData.
		findViewById(R.id.bottom).setBackgroundResource(
				R.drawable.background_talent_mid);
		super.onResume();
	}

	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	private void praise(final CircleVo circlebean, final TextView praise) {
		RequestParams params = new RequestParams();
		// The dialog opens in onStart and closes in onFinish, so it closes whether the request
		// succeeds or fails.
		params.put("user_id", getLoginUserId());
		params.put("post_id", circlebean.getPost_id());
		HttpUtil.post(constants.CIRCLE_SAVEPROISE, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadDialog("正在赞，请稍候。。。");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeLoadDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Only status "1" updates the post: the state becomes "1", the string
							// count goes up by one ("5" to "6"), and the same view gets the new
							// text and the liked icon.
							if ("1".equals(response.getString("status"))) {
								circlebean.setPraisestate("1");
								circlebean.setPraise((Integer.parseInt(circlebean.getPraise()) + 1) + "");
								praise.setText(circlebean.getPraise());
							praise.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_praise_pass),
									null, null, null);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Failures only reach the base handler, so the count and state stay as
						// they were.
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/**
	 * Mirror of praise. On status "1" the count goes down by one, so "5" becomes "4", and the
	 * state goes back to "0".
	 */
	private void cancelPraise(final CircleVo circlebean,
			final TextView praise) {
		RequestParams params = new RequestParams();
		params.put("user_id", getLoginUserId());
		params.put("post_id", circlebean.getPost_id());
		HttpUtil.post(constants.CIRCLE_DELETEPRAISE, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadDialog("正在取消赞，请稍候。。。");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						closeLoadDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Any other status leaves the post and its view untouched.
							if ("1".equals(response.getString("status"))) {
								circlebean.setPraisestate("0");
								circlebean.setPraise((Integer.parseInt(circlebean.getPraise()) - 1) + "");
								praise.setText(circlebean.getPraise());
							praise.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.icon_praise_normal),
									null, null, null);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}
}
