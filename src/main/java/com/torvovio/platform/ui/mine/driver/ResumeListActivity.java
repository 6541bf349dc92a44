/*
 * Shows the logged-in driver's resumes in a pull-to-refresh list that grows in pages of ten.
 * Tapping a row opens its detail, the add button opens the add screen, and a row's delete button
 * asks for confirmation before deleting that resume. List loads run through HttpThreadTask, whose
 * callbacks post messages to the handler so that parsing and view updates happen on the main
 * thread. Deletes go through HttpClientTask with what code 8001, routed to the same handler. page,
 * resumeList and adapter are shared by the refresh callbacks and parseData, and deleting links
 * each delete reply back to its row.
 */
package com.torvovio.platform.ui.mine.driver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.BeanAdapter;
import com.torvovio.platform.bean.ResumeBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.dialog.DialogPrompt;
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
 * 类描述：司机简历管理
 */
public class ResumeListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener {
	private ResumeListActivity _this = this;

	private Button addButton;
	private TextView title, title_right;
	private LinearLayout title_left;
	private PullToRefreshListView pullview;
	private ListView listview;
	private ArrayList<ResumeBean> resumeList;
	private BeanAdapter adapter;
	private String user_id;

	/**
	 * Produces the pull view's last-updated label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Page index sent on the next pull-up. Pull-down resets it to 0, and only parseData advances
	 * it, after a full page of 10 rows.
	 */
	private int page = 0;
	/** Rows whose delete request is in flight, keyed by the id passed to setExtraParam. */
	private HashMap<Integer, ResumeBean> deleting = new HashMap<Integer, ResumeBean>();
	/**
	 * Supplies keys for deleting. Each delete takes the next value, so two deletes in flight get
	 * different keys even if they target the same position.
	 */
	private int deleteSeq = 0;

	/**
	 * initView must run first, because initData and setListener both use the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_resume_list);

		initView();
		initData();
		setListener();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title_left = (LinearLayout) findViewById(R.id.titlelay_left);
		title_right = (TextView) findViewById(R.id.title_right);
		addButton = (Button) findViewById(R.id.driver_resumelist_add);
		pullview = (PullToRefreshListView) findViewById(R.id.driver_resumelist_refushlistView);
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		// Adapter and item clicks attach to this inner ListView, while refresh callbacks attach to
		// pullview.
		listview = pullview.getRefreshableView();
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void initData() {
		title.setText("简历管理");
		user_id = getLoginUserId();
		resumeList = new ArrayList<ResumeBean>();
		adapter = new BeanAdapter(this, resumeList,
				R.layout.item_driver_resume_list);
		// Taps on a row's delete view come back to onClick, which reads the row position from tag
		// R.id.TAG_FIRST.
		adapter.setIdViewListener(R.id.driver_resume_delete, this);
		listview.setAdapter(adapter);

	}

	private void setListener() {
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		addButton.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);
		setLastUpdateTime();
	}

	/**
	 * Refreshes on every resume, including the first, so a resume added in ResumeAddActivity
	 * appears on return. The refresh listener was already set in onCreate.
	 */
	@Override
	protected void onResume() {
		pullview.doPullRefreshing(true, 500);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driver_resumelist_add:
			Intent addIntent = new Intent(this, ResumeAddActivity.class);
			addIntent.putExtra("user_id", user_id);
			startActivity(addIntent);
			break;
		case R.id.driver_resume_delete:
			// The position is captured when the prompt opens and used when the prompt calls back,
			// whatever type it reports.
			final int pos = (Integer) v.getTag(R.id.TAG_FIRST);
			DialogPrompt dialog = new DialogPrompt(this);
			dialog.show();
			dialog.setTitle("确定删除该简历吗?");
			dialog.setListener(new DialogPrompt.OnPromptDialogListener() {
				@Override
				public void backPromptDialog(int type) {
					delRequest(pos);
				}
			});

			break;
		case R.id.titlelay_left:
			finish();
			break;
		}
	}

	/**
	 * A request id travels with the request so the 8001 handler case can find the row it
	 * deletes. Code 8001 routes the reply to that case.
	 */
	public void delRequest(int pos) {
		// The handler's 8001 case closes this dialog on both success and failure.
		showLoadDialog("正在删除...");
		String resume_id = resumeList.get(pos).getResume_id();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("resume_id", resume_id);

		HttpClientTask task = new HttpClientTask(this, handler);
		int key = deleteSeq++;
		// The row object is stored rather than its index, so the reply removes it with
		// List.remove(Object) instead of by position.
		deleting.put(key, resumeList.get(pos));
		task.setExtraParam(key);
		task.getJSONData(constants.DRIVER_RESUME_DELETE, map,
				8001);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ResumeDetailActivity.class);
		intent.putExtra("resume_id", resumeList.get(position).getResume_id());
		startActivity(intent);
	}

	/**
	 * Clears the rows and resets page before the request, so the list stays empty until parseData
	 * appends page 0.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		resumeList.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", user_id);
		new HttpThreadTask(constants.DRIVER_RESUME_LIST, map, this).start();

	}

	/**
	 * Sends the current page, which parseData already advanced past the last full page. For
	 * example, after one full page of 10 rows, page is 1.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("user_id", user_id);
		new HttpThreadTask(constants.DRIVER_RESUME_LIST, map, this).start();

	}

	/**
	 * Called by HttpThreadTask. Results are handed to handler so that parsing and adapter changes
	 * run on handler's thread.
	 */
	@Override
	public void onSuccess(String responseData) {
		try {
			JSONObject json = new JSONObject(responseData);
			// Only status "1" posts a list page; any other status is reported like a failure.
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

	/**
	 * what 0 reaches the handler's default case, which toasts a non-null message and leaves
	 * loading more enabled.
	 */
	@Override
	public void onFailure(String responseData) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity,
	 * which is the main thread.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);// 解析联网获取的数据
				break;
			case 8001:
				closeLoadDialog();
				// Removed from deleting whatever the outcome, so failed deletes leave no entries.
				// arg2 carries the key that delRequest set.
				ResumeBean deleted = deleting.remove(msg.arg2);
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					resumeList.remove(deleted);
					adapter.notifyDataSetChanged();
					showToast("删除成功");
				} else {
					showToast("删除失败");
				}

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

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void parseData(Object obj) {
		if (obj != null) {
			List<ResumeBean> newlist = new Gson().fromJson(obj.toString(),
					new TypeToken<List<ResumeBean>>() {
					}.getType());
			// Gson returns null for an empty or null JSON string, and that is treated as an empty
			// page.
			if (newlist == null) {
				newlist = new ArrayList<ResumeBean>();
			}
			resumeList.addAll(newlist);
			adapter.notifyDataSetChanged();
			// A page of 7 or 0 rows, for example, leaves page unchanged and turns loading more
			// off. Exactly 10 advances page and keeps it on.
			if (newlist.size() != 10) {
				refushView(false);
				return;
			}
			page++;
		}
		refushView(true);
	}

	/**
	 * Ends both indicators, because the caller does not know whether a pull-down or a pull-up
	 * started the request.
	 */
	private void refushView(boolean hasMoreData) {
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}

	/**
	 * 设置最后更新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	/**
	 * 日期格式化
	 */
	private String formatDateTime(long time) {
		// 0 yields an empty label. The only caller passes the current time.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

}
