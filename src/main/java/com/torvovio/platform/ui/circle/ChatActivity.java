/*
 * Shows the private message thread between the logged-in user and the user whose id arrives as the
 * "friendid" extra, and sends new messages to that user. List and send requests run through
 * HttpThreadTask, and each callback posts a Message to handler, which does all the view work: what
 * 1 carries the data array to parseData, 2 reloads after a send, and any other value shows a
 * toast. A full reload (isreflush true) fetches page 0 and replaces the list. The pull-down
 * gesture fetches the current page and puts those rows above the existing ones, and page moves on
 * only after a full page of 10.
 */
package com.torvovio.platform.ui.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.ChatAdapter;
import com.torvovio.platform.bean.ChatBean;
import com.torvovio.platform.constants.constants;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 两人间的私信界面
 */
@SuppressLint("SimpleDateFormat")
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener {

	private PullToRefreshListView pullview;
	private ListView listview;
	private ChatAdapter adapter;
	private List<ChatBean> list;

	// 刷新时间显示
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// 当前页数
	private int page = 0;
	/**
	 * True when the pending list request should replace the list, false when its rows go in front;
	 * set by the two refresh callbacks and read in parseData.
	 */
	private boolean isreflush = true;

	private EditText content;
	private TextView send;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		content = (EditText) findViewById(R.id.content);
		send = (TextView) findViewById(R.id.send);
		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {
		((TextView) findViewById(R.id.title)).setText("私信");
		((TextView) findViewById(R.id.title_right)).setText("刷新");
		((TextView) findViewById(R.id.title_right))
				.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.icon_reflush), null, null, null);

		// Only the pull-down gesture is enabled, and refushView turns it off once a short page
		// shows there is nothing more to fetch.
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(false);
		pullview.setPullRefreshEnabled(true);
		listview = pullview.getRefreshableView();
		listview.setDividerHeight(0);
		list = new ArrayList<ChatBean>();
		adapter = new ChatAdapter(this, list, getPersonalInfo().getUserId());
		adapter.setListener(this);
		listview.setAdapter(adapter);
		setLastUpdateTime();
		// The first load is started directly as a full reload of page 0, before setListener
		// registers the refresh listener.
		onPullUpToRefresh(null);
	}

	private void setListener() {
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		findViewById(R.id.titlelay_right).setOnClickListener(this);
		send.setOnClickListener(this);
		pullview.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			// Blank or whitespace-only input sends nothing and shows no dialog.
			if (!Utils.isEmpty(content.getText().toString().trim())) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", getPersonalInfo().getUserId());
				map.put("to_userid", getIntent().getStringExtra("friendid"));
				map.put("content", content.getText().toString().trim());
				showLoadDialog("正在发送...");
				new HttpThreadTask(constants.CIRCLE_CHAT_ADD, map,
						new ResponseListener() {
							@Override
							public void onSuccess(String responseData) {
								closeLoadDialog();
								try {
									JSONObject json = new JSONObject(
											responseData);
									// Status "1" means the message was stored, and what 2 makes
									// handler reload page 0 and clear the input. Any other status
									// passes the server's msg field with what 3, which ends in
									// handler's default toast branch.
									if ("1".equals(json.getString("status"))) {
										Message msg = new Message();
										msg.what = 2;
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 3;
										msg.obj = json.get("msg");
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A reply that is not valid JSON takes the same path as a
									// network failure and toasts the fixed text.
									onFailure("发送失败");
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
			break;
		// 打开个人信息
		case R.id.id_to_header:
			startActivity(MyInfoActivity.class);
			break;
		// 打开对方的信息
		case R.id.id_form_header:
			// The adapter stores the row position as the avatar's tag, and that row's sender data
			// fills the profile screen.
			int pos = (Integer) v.getTag();
			if (list != null) {
				ChatBean chatBean = list.get(pos);
				Intent intent = new Intent(this, PersonalActivity.class);
				intent.putExtra("username", chatBean.getFromusername()); // 头像姓名
				intent.putExtra("imghead", chatBean.getFromuserimg());
				intent.putExtra("attention", "0");
				intent.putExtra("friendid", chatBean.getFromuserid());
				startActivity(intent);
			}
			break;
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.titlelay_right:
			setLastUpdateTime();
			onPullUpToRefresh(null);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Keeps the current page number, so after a first full page of 10 (page now 1) this asks
		// for page 1 and parseData prepends it.
		isreflush = false;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("userid", getIntent().getStringExtra("friendid"));
		new HttpThreadTask(constants.CIRCLE_CHAT_LIST, map, this).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isreflush = true;
		// Resetting paging makes the reply replace the list, and parseData moves page on to 1 if
		// it holds 10 rows.
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("userid", getIntent().getStringExtra("friendid"));
		new HttpThreadTask(constants.CIRCLE_CHAT_LIST, map, this).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 成功
			case 1:
				parseData(msg.obj);
				break;
			// 发送成功
			case 2:
				onPullUpToRefresh(null);
				content.setText("");
				break;
			default:
				// Covers what 0 and 3. A null obj skips the toast, but the refresh views are still
				// reset with pull-down left on.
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
			List<ChatBean> newlist = new Gson().fromJson(obj.toString(),
					new TypeToken<List<ChatBean>>() {
					}.getType());
			if (null == newlist) {
				return;
			} else {
				// Rows are shown in the reverse of the order the server sent them.
				Collections.reverse(newlist);
				if (isreflush) {
					list.clear();
					list.addAll(newlist);
					adapter.notifyDataSetChanged();
					if (list.size() > 0) {
						listview.setSelection(list.size() - 1);
					}
				}else{
					list.addAll(0, newlist);
					adapter.notifyDataSetChanged();
					if (newlist.size() > 0) {
						// Selecting index newlist.size() keeps the row that was first before the
						// insert in view: with 7 rows prepended, the old first row is now at index
						// 7.
						listview.setSelection(newlist.size());
					}
				}
				// 是否有下一页，是否能继续上拉加载
				if (newlist.size() != 10) {
					refushView(false);
					return;
				} else {
					page++;
				}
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
		// Here the flag switches the pull-down gesture itself, since pull-down is what fetches
		// further pages on this screen.
		pullview.setPullRefreshEnabled(hasMoreData);
		setLastUpdateTime();
	}

	/**
	 * 设置刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero timestamp yields an empty label, but the only caller passes the current time.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}
}
