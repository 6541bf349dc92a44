/*
 * Shows one knowledge-base entry, whose id comes from the launching Intent. Each onResume requests
 * the detail through an HttpThreadTask. The listener posts the data string to the Handler, which
 * parses it into knowvo, loads its share URL in the WebView and fills in the praise and comment
 * counts. Tapping praise posts to the praise endpoint, and the reply switches the icon and moves
 * the shown count by one. The share button reads knowvo and refuses to share until a detail with a
 * share URL has been parsed.
 */
package com.torvovio.platform.ui.home.knowledge;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.common.ShareDialog;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.vo.KnowDetailVo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识库详情
 * 
 */
public class KnowDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleText;
	private LinearLayout layleft;
	private TextView comment;
	private TextView praise;
	private WebView webview;
	KnowDetailVo knowvo;
	Tencent mTencent;

	/**
	 * The Handler is created during field initialisation, so it is bound to the thread that builds
	 * the activity, and all view updates go through it. Code 1 carries detail JSON, code 2 carries
	 * the praise result, and every other code (the listeners use 0) carries toast text.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					parseData(msg.obj.toString());
				}
				break;
			case 2:
				// A data value of "1" shows the normal icon and lowers the displayed count, and
				// any other value shows the passed icon and raises it. For example, a count of
				// "12" with data "1" becomes "11".
				if ("1".equals(msg.obj.toString())) {
					praise.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_praise_normal), null, null,
							null);

					try {
						// The new count is derived from the text currently shown rather than from
						// the server. If that text is not a number, the count is left alone and a
						// toast appears.
						int praiseCount = Integer.parseInt(praise.getText()
								.toString()) - 1;
						praise.setText(praiseCount + "");
					} catch (Exception e) {
						showToast("数据异常");
					}
				} else {
					praise.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_praise_pass), null, null,
							null);
					try {
						int praiseCount = Integer.parseInt(praise.getText()
								.toString()) + 1;
						praise.setText(praiseCount + "");
					} catch (Exception e) {
						showToast("数据异常");
					}
				}
				break;
			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_datail);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title);
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		webview = (WebView) findViewById(R.id.detail);
		praise = (TextView) findViewById(R.id.praise);
		comment = (TextView) findViewById(R.id.comment);
	}

	@Override
	protected void onResume() {
		// Requesting here rather than in onCreate reloads the entry each time the screen returns,
		// for example after KnowReleaseActivity, so the reply count is refreshed.
		requestData();
		super.onResume();
	}

	private void initData() {
		titleText.setText("详细信息");
		TextView title_right = (TextView) findViewById(R.id.title_right);
		Drawable drawhelp = getResources().getDrawable(R.drawable.icon_fenxiang);
		title_right.setCompoundDrawablesWithIntrinsicBounds(drawhelp, null,
				null, null);
		// JavaScript is enabled for the loaded page, and LOAD_NO_CACHE makes each load fetch the
		// page again instead of using cached copies.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	private void setListener() {
		findViewById(R.id.titlelay_right).setOnClickListener(this);
		layleft.setOnClickListener(this);
		praise.setOnClickListener(this);
		comment.setOnClickListener(this);
	}

	private void requestData() {
		// Both listener callbacks close this dialog, including the path where a bad status or a
		// JSON error is rerouted to onFailure.
		showLoadDialog("正在加载数据，请稍候。。。");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("knowledge_id", getIntent().getStringExtra("knowledge_id"));
		new HttpThreadTask(constants.KNOW_DETAIL, map, new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				closeLoadDialog();
				JSONObject json;
				try {
					json = new JSONObject(response);
					if ("1".equals(json.getString("status"))) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = json.getString("data");
						handler.sendMessage(msg);
					} else {
						// A status other than "1" goes through onFailure, so it reaches the
						// Handler as code 0 and appears as a toast.
						onFailure("服务器数据异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure("服务器数据异常");
				}
			}

			@Override
			public void onFailure(String error) {
				closeLoadDialog();
				Message msg = new Message();
				msg.what = 0;
				msg.obj = error;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.praise:
			sendParise();
			break;
		case R.id.comment:
			// The comment screen receives the same knowledge_id this screen was opened with.
			startActivity(KnowReleaseActivity.class, new String[] {"knowledge_id"},
					new String[] {getIntent().getStringExtra("knowledge_id"),});
			break;
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.titlelay_right:
			// Sharing is blocked both before any detail has been parsed (knowvo is null) and when
			// the parsed detail has an empty share URL.
			if(knowvo==null||Utils.isEmpty(knowvo.getShareurl())){
				showToast("找不到分享链接，分享失败");
			}else{
				ShareDialog help = new ShareDialog(this, mTencent,getIntent().getStringExtra("title"),
						"", "", knowvo.getShareurl());
				help.show();
			}
			
			break;
		}
	}

	/**
	 * Unlike requestData, this shows no loading dialog. A status other than "1" toasts the
	 * server's own msg instead of a fixed text.
	 */
	private void sendParise() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("knowledge_id", getIntent().getStringExtra("knowledge_id"));
		new HttpThreadTask(constants.PRAISE, map, new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				JSONObject json;
				try {
					json = new JSONObject(response);
					if ("1".equals(json.getString("status"))) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = json.getString("data");
						handler.sendMessage(msg);
					} else {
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
		}).start();
	}

	/**
	 * If Gson returns null, the views are left unchanged. Malformed JSON is only logged, and
	 * knowvo keeps its earlier value. A praiseresult of "0" shows the normal icon, and any other
	 * value shows the passed icon.
	 */
	protected void parseData(String str) {
		try {
			knowvo = new Gson().fromJson(str, KnowDetailVo.class);
			if (knowvo != null) {
				webview.loadUrl(knowvo.getShareurl());
				if ("0".equals(knowvo.getInfoRecord().getPraiseresult())) {
					praise.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_praise_normal), null, null,
							null);
				} else {
					praise.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.icon_praise_pass), null, null,
							null);
				}
				praise.setText(knowvo.getInfoRecord().getCountPraise() + "");
				comment.setText(knowvo.getInfoRecord().getReplaynumber() + "");
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}
}
