/*
 * Shows one question with its answer header and a list of answers, and reloads that list sorted by
 * praise or by date. A load goes from onPullDownToRefresh to an HttpThreadTask, whose onSuccess
 * and onFailure callbacks post to handler. handleMessage then calls parseData, which fills bean
 * and the header views through setViewData and appends answers to the list behind the adapter. The
 * question id comes from the launching intent's "qusetionid" extra; it is sent with every request
 * and passed on to the comment screen. praiseSelected links the first load, and the return from
 * the comment screen, to the praise-sort highlight that onResume applies.
 */
package com.torvovio.platform.ui.home.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.ExpertAnswerAdapter;
import com.torvovio.platform.bean.AnswerBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.common.ShareDialog;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ResponseListener {

	private TextView titleText, titleText_right;
	private LinearLayout layleft, layright;
	private Button btnpraise, btndate;

	private TextView answertitle;
	private ImageView answerheader;
	private TextView answername;
	private TextView answerdate;
	private TextView answercontent;
	private TextView answernumber;
	private TextView answercomment;

	private ListView listview;
	private ExpertAnswerAdapter adapter;
	private List<AnswerBean> list;

	/**
	 * Header data from the "data" object of the last successful response. It stays null until such
	 * a response arrives, and the share and header clicks check for that.
	 */
	private ExpertDatailBean bean;

	private PullToRefreshListView pullview;

	/**
	 * True when onResume should paint the praise sort as selected. It starts true for the first
	 * load from initData, is set again after a comment is posted, and is cleared once applied.
	 */
	private boolean praiseSelected = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_detail);

		initView();
		initData();
		setListener();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title);
		titleText_right = (TextView) findViewById(R.id.title_right);
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		layright = (LinearLayout) findViewById(R.id.titlelay_right);
		btnpraise = (Button) findViewById(R.id.list_praise);
		btndate = (Button) findViewById(R.id.list_date);

		answertitle = (TextView) findViewById(R.id.expert_title);
		answerheader = (ImageView) findViewById(R.id.expert_header);
		answername = (TextView) findViewById(R.id.quest_name);
		answerdate = (TextView) findViewById(R.id.quest_date);
		answercontent = (TextView) findViewById(R.id.quest_content);
		// Lets the content text be scrolled inside its own TextView.
		answercontent.setMovementMethod(ScrollingMovementMethod.getInstance());
		answernumber = (TextView) findViewById(R.id.quest_number);
		answercomment = (TextView) findViewById(R.id.quest_comment);

		pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
	}

	private void initData() {

		titleText.setText("解答详情");

		titleText_right.setText("分享");
		titleText_right.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.icon_fenxiang), null, null, null);

		// 禁用所有的刷新
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(false);
		pullview.setPullRefreshEnabled(false);

		listview = pullview.getRefreshableView();
		list = new ArrayList<AnswerBean>();

		// The adapter shares this list instance, so rows update by clearing or appending to list
		// and then calling notifyDataSetChanged; the adapter also receives the current user id.
		adapter = new ExpertAnswerAdapter(ExpertDetailActivity.this, list,
				getPersonalInfo().getUserId());
		listview.setAdapter(adapter);

		listview.setDivider(null);

		// The first load uses order "1", the praise sort that onResume highlights because
		// praiseSelected starts true, with way "0". This is the same pair used after returning
		// from the comment screen; the sort buttons send way "1".
		onPullDownToRefresh("1", "0");

	}

	@Override
	protected void onResume() {
		// After a load with order "1", the praise button is shown as the selected sort.
		if (praiseSelected) {
			btnpraise.setTextColor(getResources().getColor(R.color.blue_font));
			btndate.setTextColor(getResources().getColor(R.color.black));
			findViewById(R.id.btnchange).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.praise__more));
			// Cleared so that later resumes do not repaint the praise highlight over a date sort
			// the user picked.
			praiseSelected = false;
		}

		super.onResume();
	}

	private void setListener() {
		btnpraise.setOnClickListener(this);
		btndate.setOnClickListener(this);
		layleft.setOnClickListener(this);
		layright.setOnClickListener(this);

		listview.setOnItemClickListener(this);
		answercomment.setOnClickListener(this);

		answerheader.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;

		// Each sort button recolors both buttons, reloads from scratch and swaps the btnchange
		// background to show the active sort: praise sends order "1" and date sends order "0",
		// both with way "1".
		case R.id.list_praise:
			btnpraise.setTextColor(getResources().getColor(R.color.blue_font));
			btndate.setTextColor(getResources().getColor(R.color.black));
			onPullDownToRefresh("1", "1");
			findViewById(R.id.btnchange).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.praise__more));
			break;

		case R.id.list_date:
			btnpraise.setTextColor(getResources().getColor(R.color.black));
			btndate.setTextColor(getResources().getColor(R.color.blue_font));
			onPullDownToRefresh("0", "1");
			findViewById(R.id.btnchange).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.time_more));
			break;

		case R.id.titlelay_right:
			// Sharing needs the loaded bean and a non-empty share url, so nothing can be shared
			// before the first successful load.
			if (bean == null || Utils.isEmpty(bean.getShareurl())) {
				showToast("找不到分享链接，分享失败");
				return;
			}

			Tencent mTencent = Tencent.createInstance(
					"YOUR_TENCENT_APP_ID", getApplicationContext());
			// The dialog gets the question title and the share url; the two middle arguments are
			// passed as empty strings.
			ShareDialog dialog = new ShareDialog(ExpertDetailActivity.this,
					mTencent, bean.getTitle(), "", "", bean.getShareurl());
			dialog.show();
			break;

		case R.id.expert_header:
			if (null != bean) {
				// With no header image url, the default head drawable's resource id is passed as a
				// string instead. While bean is still null, the click does nothing.
				if (Utils.isEmpty(bean.getImghead())) {
					showImageDetail(String.valueOf(R.drawable.icon_default_head));
				} else {
					showImageDetail(bean.getImghead());
				}

			}

			break;
		case R.id.quest_comment:
			// The comment screen receives the same question id; request code 6001 is matched again
			// in onActivityResult.
			Intent intent = new Intent(this, ExpertCommentActivity.class);
			intent.putExtra("qusetionid",
					getIntent().getStringExtra("qusetionid"));
			startActivityForResult(intent, 6001);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 6001 reloads. onActivityResult runs before onResume, so
		// setting praiseSelected here makes onResume repaint the praise sort to match the order
		// "1" reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 6001:

				praiseSelected = true;
				onPullDownToRefresh("1", "0");
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Starts a fresh load by emptying the list first, so rows from the previous sort never mix
	 * with the new ones. The question id, user id, order and way then go to EXPERT_ANSWER_DETAIL
	 * with this activity as listener, behind a loading dialog that onSuccess or onFailure closes.
	 */
	public void onPullDownToRefresh(String order, String way) {
		list.clear();
		adapter.notifyDataSetChanged();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("qusetionid", getIntent().getStringExtra("qusetionid"));
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("order", order);
		map.put("way", way);
		showLoadDialog("正在加载数据...");
		HttpThreadTask task = new HttpThreadTask(
				constants.EXPERT_ANSWER_DETAIL, map, this);
		task.start();
	}

	@Override
	public void onSuccess(String responseData) {
		closeLoadDialog();

		try {
			// Only status "1" counts as success. The whole response text goes to the handler
			// because parseData needs both "data" and "answerlist"; any other status, or JSON that
			// fails to parse, becomes a generic server-error failure.
			JSONObject json = new JSONObject(responseData);
			if ("1".equals(json.getString("status"))) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = responseData;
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
		closeLoadDialog();
		// Failures also go through the handler, so the toast is shown by handleMessage; what 0
		// falls into its default branch.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = responseData;
		handler.sendMessage(msg);

	}

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to the main looper and every message is handled on the main thread, where views may be
	 * touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;

			default:
				// A failure without a message object shows nothing.
				if (null != msg.obj) {
					showToast(msg.obj.toString());
				}
				break;
			}
		}
	};

	protected void parseData(Object obj) {
		if (null != obj) {
			try {
				JSONObject json = new JSONObject(obj.toString());

				// A response without "data" keeps the previous bean and header views.
				if (json.has("data")) {
					bean = new Gson().fromJson(json.getString("data"),
							ExpertDatailBean.class);

					setViewData(bean);
				}

				// A missing "answerlist" key makes getString throw JSONException, which is
				// reported as a failure. A null result from Gson is swapped for an empty list so
				// addAll still works.
				List<AnswerBean> newlist = new Gson().fromJson(
						json.getString("answerlist"),
						new TypeToken<List<AnswerBean>>() {
						}.getType());
				if (newlist == null) {
					newlist = new ArrayList<AnswerBean>();
				}
				// Appends rather than replaces; the clear in onPullDownToRefresh is what stops
				// each load from duplicating rows.
				list.addAll(newlist);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure("服务器数据异常");
			}
		}
	}

	private void setViewData(ExpertDatailBean bean) {
		if (null != bean) {
			answertitle.setText(bean.getTitle() + "");
			if (Utils.isEmpty(bean.getImghead())) {
				ImageOpera.getInstance(ExpertDetailActivity.this).loadImage(
						"drawable://" + R.drawable.icon_default_head, answerheader);
			} else {
				ImageOpera.getInstance(ExpertDetailActivity.this).loadImage(
						bean.getImghead(), answerheader);
			}

			answername.setText(bean.getUsername());
			// The created date is parsed with the yyyy-MM-dd pattern and then formatted again by
			// Utils.DateToStr for display.
			answerdate.setText(Utils.DateToStr(Utils.StrToDate(
					bean.getCreatedate(), "yyyy-MM-dd")));
			answercontent.setText(bean.getContent() + "");
			// The browse value is set as is. The answer value is shown on answercomment, the same
			// view whose click opens the comment screen.
			answernumber.setText(bean.getBrowse());
			answercomment.setText(bean.getAnswer() + "");

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Gson fills these fields by name from the response's "data" object; setViewData, the share
	 * case and the header click read them.
	 */
	@SuppressWarnings("unused")
	class ExpertDatailBean {
		private String username;
		private String browse;
		private String createdate;
		private String answer;
		private String qusetionid;
		private String imghead;
		private String title;
		private String content;
		private String shareurl;


		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getBrowse() {
			return browse;
		}

		public void setBrowse(String browse) {
			this.browse = browse;
		}

		public String getCreatedate() {
			return createdate;
		}

		public void setCreatedate(String createdate) {
			this.createdate = createdate;
		}

		public String getAnswer() {
			return answer;
		}

		public void setAnswer(String answer) {
			this.answer = answer;
		}

		public String getQusetionid() {
			return qusetionid;
		}

		public void setQusetionid(String qusetionid) {
			this.qusetionid = qusetionid;
		}

		public String getImghead() {
			return imghead;
		}

		public void setImghead(String imghead) {
			this.imghead = imghead;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getShareurl() {
			return shareurl;
		}

		public void setShareurl(String shareurl) {
			this.shareurl = shareurl;
		}
	}

}
