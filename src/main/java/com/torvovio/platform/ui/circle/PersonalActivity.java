/*
 * Shows another user's profile and posts: the name, avatar, friend id and initial follow state
 * come from the launching Intent, and the posts arrive page by page from the server.
 * HttpThreadTask reports back through onSuccess/onFailure, which post a Message to the handler;
 * the handler parses the JSON into the shared list and sets the footer state through refushView.
 * The follow button sends follow or unfollow requests with JsonHttpResponseHandler. Tapping a post
 * opens PostDetailActivity, and an edited post comes back through onActivityResult to replace its
 * row.
 */
package com.torvovio.platform.ui.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.CirclePersonalAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.vo.CirclePersonVo;
import com.torvovio.platform.vo.CircleVo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
 * 个人详情页
 * */
@SuppressLint("SimpleDateFormat")
public class PersonalActivity extends BaseActivity implements View.OnClickListener,
		ResponseListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
	private ImageView header;// 头像
	private TextView personname;// 姓名
	private TextView attention;// 是否关注
	/**
	 * Month-day hour:minute label shown as the list's last-updated time.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView pullview;
	private ListView listview;// 列表视图
	/**
	 * The same list instance is handed to the adapter, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<CircleVo> list;// 内容列表
	private CirclePersonalAdapter adapter;
	/**
	 * Next page to request on scroll-load; reset to 0 on refresh and advanced only after a full
	 * page.
	 */
	private int page = 0;// 页码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_personal);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		header = (ImageView) findViewById(R.id.circel_header);
		personname = (TextView) findViewById(R.id.personal_name);
		attention = (TextView) findViewById(R.id.personal_isattention);
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
		((TextView) findViewById(R.id.title)).setText("个人主页");
		// Intent extras read by this screen are username, imghead, attention and friendid.
		personname.setText(getIntent().getStringExtra("username"));
		ImageOpera.getInstance(this).loadImage(getIntent().getStringExtra("imghead"), header);
		// Hidden until the first page response sets its real state in parseData or in the
		// handler's parse-error path.
		attention.setVisibility(View.INVISIBLE);
		// An extra of "1" means already followed, so the button offers unfollow.
		if ("1".equals(getIntent().getStringExtra("attention"))) {
			attention.setText(getResources().getText(R.string.cancelattention));
			attention.setBackgroundResource(R.drawable.red_del_click);
		} else {
			attention.setText(getResources().getText(R.string.attention));
			attention.setBackgroundResource(R.drawable.blue_replay_click);
		}
		// Only loading on scroll to the bottom stays on; both pull gestures are turned off.
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		pullview.setPullRefreshEnabled(false);
		listview = pullview.getRefreshableView();
		listview.setDividerHeight(0);
		list = new ArrayList<CircleVo>();
		adapter = new CirclePersonalAdapter(this, list);
		listview.setAdapter(adapter);
		setLastUpdateTime();
	}

	private void setListener() {
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		header.setOnClickListener(this);
		pullview.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		attention.setOnClickListener(this);
		// Placed after setOnRefreshListener so the listener is registered when this refresh runs.
		pullview.doPullRefreshing(true, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;

		case R.id.circel_header:
			// With no avatar URL, the default drawable's resource id is passed as a string
			// instead.
			if (!Utils.isEmpty(getIntent().getStringExtra("imghead")))
				showImageDetail(getIntent().getStringExtra("imghead"));
			else
				showImageDetail(String.valueOf(R.drawable.icon_default_head));
			break;

		case R.id.personal_isattention:
			// 判断是否已经关注
			if (getResources().getString(R.string.attention).equals(attention.getText().toString())) {
				toFriend();
			} else {
				cancelFriend();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(PersonalActivity.this,
				PostDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putSerializable("circlebean", list.get(position));
		intent.putExtra("data", bundle);
		startActivityForResult(intent, 1001);
	}

	/**
	 * 取消关注
	 **/
	private void cancelFriend() {
		RequestParams params = new RequestParams();
		params.put("user_id", getPersonalInfo().getUserId());
		// The unfollow request sends the friend id under "friendid", while toFriend sends it under
		// "frienduserid".
		params.put("friendid", getIntent().getStringExtra("friendid"));
		HttpUtil.post(constants.CIRCLE_CANCEL_ATTENTION, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadDialog("正在取消关注，请稍候。。。");
						super.onStart();
					};

					@Override
					public void onFinish() {
						closeLoadDialog();
						super.onFinish();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Only a status of "1" counts as success; any other status shows the
							// server's "msg".
							if ("1".equals(response.getString("status"))) {
								showToast("取消关注成功");
								attention.setText(getResources().getText(
										R.string.attention));
								attention
										.setBackgroundResource(R.drawable.blue_replay_click);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (Exception e) {
							showToast("取消关注失败");
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showToast("取消关注失败");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/**
	 * 关注
	 **/
	private void toFriend() {
		RequestParams params = new RequestParams();
		params.put("user_id", getPersonalInfo().getUserId());
		// Follow request; on status "1" the label switches to the unfollow text, so the next tap
		// goes to cancelFriend.
		params.put("frienduserid", getIntent().getStringExtra("friendid"));
		HttpUtil.post(constants.CIRCLE_ATTENTION, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadDialog("正在关注，请稍候。。。");
						super.onStart();
					};

					@Override
					public void onFinish() {
						closeLoadDialog();
						super.onFinish();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							if ("1".equals(response.getString("status"))) {
								showToast("关注成功");
								attention.setText(getResources().getText(
										R.string.cancelattention));
								attention
										.setBackgroundResource(R.drawable.red_del_click);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (Exception e) {
							showToast("关注失败");
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showToast("关注失败");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A refresh empties the list and restarts from page 0 before the request goes out.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", "0");
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("userid", getIntent().getStringExtra("friendid"));
		new HttpThreadTask(constants.CIRCLE_PERONAL_DETAIL, map, this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Requests the current page; for example, after a full first page, page is 1 and this asks
		// for page 1.
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("userid", getIntent().getStringExtra("friendid"));
		new HttpThreadTask(constants.CIRCLE_PERONAL_DETAIL, map, this).start();
	}

	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			if ("1".equals(json.getString("status"))) {
				// 1 成功, 0 失败
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			} else {
				// A well-formed reply with a non-"1" status goes down the same path as a transport
				// failure.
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
	 * Created when the activity is constructed, so its messages run on that thread's looper; what
	 * 1 carries the "data" string, and any other value carries an error text.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 成功
				try {
					parseData(msg.obj);
				} catch (JsonSyntaxException e) {
					attention.setVisibility(View.VISIBLE);
					showToast("暂无更多数据");
					refushView(false);
					e.printStackTrace();
				}
				break;

			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				// After an error the footer still offers more, so scrolling again retries the same
				// page.
				refushView(true);
				break;
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (data != null) {
					// The bundle holds the row position and the edited CircleVo, under the same
					// keys that onItemClick sent.
					updateItemData(data.getBundleExtra("data"));
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新单个item
	 * */
	private void updateItemData(Bundle bundleExtra) {
		int pos = bundleExtra.getInt("position");
		CircleVo circlebean = (CircleVo) bundleExtra.getSerializable("circlebean");
		// Replaces the row in place; the position has to still be valid in the list.
		list.set(pos, circlebean);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 解析数据
	 * */
	private void parseData(Object obj) throws JsonSyntaxException {
		if (null != obj) {
			// Rows are appended, so pages pile up until a refresh clears the list.
			CirclePersonVo newvo = new Gson().fromJson(obj.toString(), CirclePersonVo.class);
			if (null != newvo && newvo.getDatalist() != null) {
				list.addAll(newvo.getDatalist());
			}
			adapter.notifyDataSetChanged();
			// Only an attention value of "0" shows the follow label; any other value, or a null
			// result, shows unfollow.
			if (newvo!=null && "0".equals(newvo.getAttention())) {
				attention.setText(getResources().getText(
						R.string.attention));
				attention
						.setBackgroundResource(R.drawable.blue_replay_click);
				attention.setVisibility(View.VISIBLE);
			} else {
				attention.setText(getResources().getText(
						R.string.cancelattention));
				attention
						.setBackgroundResource(R.drawable.red_del_click);
				attention.setVisibility(View.VISIBLE);
			}
			// 判断是否还有更多数据
			if (newvo == null || newvo.getDatalist() == null
					|| newvo.getDatalist().size() != 10) {
				refushView(false);
			} else {
				page++;
				refushView(true);
			}
		} else {
			refushView(true);
		}
	}

	/**
	 * 刷新列表状态
	 * */
	private void refushView(boolean hasMore) {
		// Ends either kind of refresh animation whichever one started the load, then sets the
		// footer and the time label.
		pullview.onPullDownRefreshComplete();// 刷新完毕
		pullview.onPullUpRefreshComplete();// 加载完毕
		pullview.setHasMoreData(hasMore);// 是否显示加载更多的标志
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label.
		return 0 == time ? "" : mDateFormat.format(new Date(time));
	}
}
