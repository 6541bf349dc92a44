/*
 * Shows the signed-in user's friend list sorted by the pinyin initial of each name, with a letter
 * side bar and a floating section header. The friend list is fetched through HttpThreadTask, and
 * the keyword search through HttpUtil.post. Fetch results reach the handler as messages: what 1
 * carries the data string and 0 carries an error text. Both paths end in parseData, which assigns
 * sort letters, sorts the list and installs a fresh FriendAdapter. onScroll and
 * onTouchingLetterChanged then read the adapter and SourceDateList fields that parseData replaced,
 * so they always work on the latest result.
 */
package com.torvovio.platform.ui.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.FriendAdapter;
import com.torvovio.platform.bean.FriendBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.PinyinComparator;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.view.SideBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements
		View.OnClickListener, SideBar.OnTouchingLetterChangedListener,AbsListView.OnScrollListener, ResponseListener{

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog,xuanfaText;
	private FriendAdapter adapter;
	/**
	 * Starts at -1, which no list index equals, so the first onScroll call always resets the
	 * header margin and sets its letter.
	 */
	private int lastFirstVisibleItem = -1;

	/**
	 * Reassigned on every parse rather than filled in place, so any code holding the old list
	 * reference sees stale data.
	 */
	private List<FriendBean> SourceDateList;
	private LinearLayout xuanfuLayout;
	private String keyword = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_activity);
		findViewByid();
		initData();
	}

	/**
	 * findviewbyid
	 */
	private void findViewByid() {
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("好友");
		xuanfuLayout = (LinearLayout) findViewById(R.id.top_layout);
		xuanfaText = (TextView) findViewById(R.id.top_char);
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
	}

	private void initData() {
		// 设置右侧触摸监听
		sideBar.setTextView(dialog);
		SourceDateList = new ArrayList<FriendBean>();
		adapter = new FriendAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);

		sideBar.setOnTouchingLetterChangedListener(this);
		sortListView.setOnScrollListener(this);
		findViewById(R.id.img_search).setOnClickListener(this);
	}

	/**
	 * Always asks for page "0", so only the first page of friends is loaded.
	 */
	private void requestData() {
		showLoadDialog("正在获取好友信息，请稍候。。。");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("page", "0");
		HttpThreadTask task = new HttpThreadTask(constants.CIRCLE_FRIEND,
				map, this);
		task.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The full list is reloaded on resume only when the search box is empty, so a search
		// result stays on screen after returning to this screen.
		keyword = ((EditText)findViewById(R.id.circle_search)).getText().toString();
		if(Utils.isEmpty(keyword)){
			requestData();
		}
	}


	public void parseData(String jsonData) throws JsonSyntaxException,
			BadHanyuPinyinOutputFormatCombination {
		// Throws on malformed JSON; the handler and the search callback both catch this and show a
		// toast instead.
		SourceDateList = new Gson().fromJson(jsonData,
				new TypeToken<List<FriendBean>>() {
				}.getType());
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		for (FriendBean vo : SourceDateList) {
			// An empty username gets "#". Otherwise only the first character is converted, and the
			// first of its readings is used.
			if (vo.getUsername().length() > 0) {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(vo
						.getUsername().charAt(0), format);
				// When the helper returns null or an empty array, as it does for a first character
				// with no pinyin reading, the friend is filed under "#".
				if (pinyin != null && pinyin.length > 0) {
					String sortString = pinyin[0].substring(0, 1)
							.toUpperCase();
					// Only a single A–Z letter is kept as the section key; any other first
					// character of the reading also falls back to "#".
					if (sortString.matches("[A-Z]")) {
						vo.setSortLetters(sortString.toUpperCase());
					} else {
						vo.setSortLetters("#");
					}
				} else {
					vo.setSortLetters("#");
				}
			} else {
				vo.setSortLetters("#");
			}
		}
		// 根据a-z进行排序源数据
		if (SourceDateList.size() > 1) {
			Collections.sort(SourceDateList, new PinyinComparator());
		}
		// A new adapter is built around the new list instead of notifying the old one, because the
		// old adapter still holds the previous list.
		adapter = new FriendAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
	}
	

	@Override
	public void onSuccess(String responseData) {
		// Only a status of "1" counts as success. A missing field or invalid JSON is routed
		// through onFailure, so the user always sees a toast.
		closeLoadDialog();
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
		} catch (JSONException e2) {
			e2.printStackTrace();
			onFailure("服务器数据异常");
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					try {
						parseData(msg.obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			this.finish();
			break;
		case R.id.img_search:
			// With an empty box the button reloads the full list; otherwise it runs a server-side
			// search for the text.
			keyword = ((EditText)findViewById(R.id.circle_search)).getText().toString();
			if(Utils.isEmpty(keyword)){
				requestData();
			}else{
				requestNewData();
			}
			break;
		}

	}
	private void requestNewData(){
		RequestParams params = new RequestParams();;
		params.put("content", keyword);
		// The loading dialog is opened in onStart and closed in onFinish, so it is dismissed on
		// both success and failure.
		HttpUtil.post(constants.CIRCLE_SEARCH_FRIEND, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadDialog("正在搜索，请稍候。。。");
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				closeLoadDialog();
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if ("1".equals(response.getString("status"))) {
						// A data field of "[]" means no match. The server's msg is shown and the
						// current list is left unchanged.
						if ("[]".equals(response.getString("data"))) {
							showToast(response.getString("msg"));
						} else {
							parseData(response.getString("data"));
						}
					} else {
						showToast(response.getString("msg"));
					}
				} catch (Exception e) {
					// Any parse or field error, including a missing msg, ends here.
					showToast("搜索不到结果");
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// 该字母首次出现的位置
		int position = adapter.getPositionForSection(s.charAt(0));
		// -1 means no friend has this letter, so the list does not move.
		if (position != -1) {
			sortListView.setSelection(position);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The empty branch skips header work until a parse has produced at least one friend.
		if (adapter == null || SourceDateList == null || SourceDateList.size() == 0) {
		} else {
			// Sections are character codes of the sort letters, so the next section is looked up
			// from the row below and the header shows the code cast back to a char.
			int section = adapter.getSectionForPosition(firstVisibleItem);
			// Gives the first row of the next row's section. This equals firstVisibleItem + 1
			// exactly when the next row starts a new section; at the last row it is -1.
			int nextSecPosition = firstVisibleItem + 1 < adapter.getCount() ? adapter
					.getPositionForSection(adapter.getSectionForPosition(firstVisibleItem + 1)) : -1;
			// Header text and margin are only reset when the top row actually changes, not on
			// every pixel of scrolling.
			if (firstVisibleItem != lastFirstVisibleItem) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) xuanfuLayout
						.getLayoutParams();
				params.topMargin = 0;
				xuanfuLayout.setLayoutParams(params);
				xuanfaText.setText(String.valueOf((char)section));
			}
			if (nextSecPosition == firstVisibleItem + 1) {
				View childView = view.getChildAt(0);
				if (childView != null) {
					int titleHeight = xuanfuLayout.getHeight();
					int bottom = childView.getBottom();
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) xuanfuLayout
							.getLayoutParams();
					if (bottom < titleHeight) {
						// The header is pushed up by how far the top row's bottom edge sits above
						// the header height. For example, a 40 px header and a bottom edge of 25
						// give topMargin -15.
						float pushedDistance = bottom - titleHeight;
						mlp.topMargin = (int) pushedDistance;
						xuanfuLayout.setLayoutParams(mlp);
					} else {
						if (mlp.topMargin != 0) {
							mlp.topMargin = 0;
							xuanfuLayout.setLayoutParams(mlp);
						}
					}
				}

			}
			// Recorded after all checks so that the comparison above uses the previous call's top
			// row.
			lastFirstVisibleItem = firstVisibleItem;
		}

	}

}
