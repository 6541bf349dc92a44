/*
 * Shows a pageable list of job-seeking posts with a filter bar for location, type, brand, salary
 * and tonnage, and a title button that opens the publish screen. Each filter pick stores its value
 * in a field and asks the pull view to refresh. A pull-down clears the list, resets the page to 0
 * and sends every filter to the list endpoint; a pull-up sends the same filters with the current
 * page. Replies go through onSuccess or onFailure to the handler, tagged with their sequence
 * number, and only the current sequence is parsed and appended. A full page of 10 items advances
 * the page counter, and a shorter page stops further loading.
 */
package com.torvovio.platform.ui.home.talent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.JobAdapter;
import com.torvovio.platform.bean.JobBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.RequestSequence;
import com.torvovio.platform.ui.base.BaseFragment;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.dialog.DialogRentIn;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, list taps, pull refreshes, request replies and the
 * tonnage dialog, so every callback reads and writes the same filter and page fields.
 */
@SuppressLint("SimpleDateFormat")
public class JobFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RequestSequence.Listener, DialogRentIn.OnCustomDialogListener {

	private PullToRefreshListView pullview;

	private ListView listview;

	/**
	 * The left title area closes the host activity, and the right one opens the publish screen.
	 */
	private LinearLayout	layleft;
	private LinearLayout	layright;

	private TextView title;
	private TextView title_right;

	// 定位,类型,品牌，状态,吨位

	private LinearLayout location;
	private LinearLayout type;
	private LinearLayout brand;
	private LinearLayout money;
	private LinearLayout tonnage;

	/**
	 * Each filter icon switches to a highlighted drawable when its dialog opens, and back to
	 * normal on cancel only if that filter is still empty.
	 */
	private ImageView imagelocation;
	private ImageView imagetype;
	private ImageView imagebrand;
	private ImageView imagemoney;
	private ImageView imagetonnage;

	/**
	 * Formats the last-update label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * This list is shared with the adapter and is changed in place, so the adapter must be
	 * notified after each change.
	 */
	private List<JobBean>	list;
	/**
	 * These lists are reassigned in initData to fixed-size views of resource arrays, so adding to
	 * or removing from them afterwards would throw.
	 */
	private List<String>	typelist	= new ArrayList<String>();		// 类型
	private List<String>	brandlist	= new ArrayList<String>();		// 品牌
	private List<String>	moneylist	= new ArrayList<String>();			// 薪资

	private JobAdapter	adapter;

	/**
	 * Zero-based index of the next page to request; a pull-down resets it, and it advances only
	 * after a full page arrives.
	 */
	private int		page	= 0;
	/**
	 * Filter values sent with every list request; a filter not yet picked is sent as an empty
	 * string.
	 */
	private String	choiceaddress	= "";
	private String	choicetype		= "";
	private String	choicebrand		= "";
	private String	choicemoney		= "";
	private String	salaryid			= "";
	private String	choicetonnage	= "";							// 吨位
	/**
	 * Province and city are kept separately as well as joined in choiceaddress, and all three are
	 * sent to the server.
	 */
	private String	choiceprovice 	= "";
	private String	choicecity		= "";
	// Replies to requests made before the last pull-down are dropped.
	private final RequestSequence requests = new RequestSequence();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_job_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	/**
	 * getView() is usable here because onActivityCreated runs after onCreateView; identity type
	 * "1" hides the publish button.
	 */
	private void initView(){

		layleft = (LinearLayout) getView().findViewById(R.id.titlelay_left);
		layright = (LinearLayout) getView().findViewById(R.id.titlelay_right);
		if("1".equals(getPersonalInfo(getActivity()).getIdentitytype())){
			layright.setVisibility(View.INVISIBLE);
		}
		title = (TextView) getView().findViewById(R.id.title);
		title_right = (TextView) getView().findViewById(R.id.title_right);

		location = (LinearLayout) getView().findViewById(R.id.linlay_location);
		type = (LinearLayout) getView().findViewById(R.id.linlay_type);
		brand = (LinearLayout) getView().findViewById(R.id.linlay_brand);
		money = (LinearLayout) getView().findViewById(R.id.linlay_money);
		tonnage = (LinearLayout) getView().findViewById(R.id.linlay_tonnage);

		imagelocation = (ImageView) getView().findViewById(R.id.image_location);
		imagetype = (ImageView) getView().findViewById(R.id.image_type);
		imagebrand = (ImageView) getView().findViewById(R.id.image_brand);
		imagemoney = (ImageView) getView().findViewById(R.id.image_money);
		imagetonnage = (ImageView) getView().findViewById(R.id.image_tonnage);

		pullview = (PullToRefreshListView) getView().findViewById(R.id.refushlistView);

	}

	private void initData(){

		title.setText("求职信息");
		title_right.setText("发布");
		title_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.inforeleaseclick), null, null, null);

		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);

		// The adapter is bound to the inner ListView with the shared list, so rows only change
		// after notifyDataSetChanged.
		listview = pullview.getRefreshableView();

		list = new ArrayList<JobBean>();
		adapter = new JobAdapter(getActivity(), list);
		listview.setAdapter(adapter);

		typelist = Arrays.asList(getResources().getStringArray(R.array.cartype));
		brandlist = Arrays.asList(getResources().getStringArray(R.array.carbrand));
		moneylist = Arrays.asList(getResources().getStringArray(R.array.salary));

	}

	private void setListener(){

		layleft.setOnClickListener(this);
		layright.setOnClickListener(this);

		location.setOnClickListener(this);
		type.setOnClickListener(this);
		brand.setOnClickListener(this);
		money.setOnClickListener(this);
		tonnage.setOnClickListener(this);
		listview.setOnItemClickListener(this);

		pullview.setOnRefreshListener(this);

		// The first load is started after every listener above is set, so the refresh listener is
		// already in place when it fires.
		setLastUpdateTime();
		pullview.doPullRefreshing(true, 500);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.linlay_location:
			// Each filter highlights its icon before opening its dialog; the matching onCancel
			// restores the normal icon only if the filter is still empty.
			ImageOpera.getInstance(getActivity()).loadImage("drawable://" + R.drawable.choice_icon_pass, imagelocation);
			showChoiceDialog();
			break;

		case R.id.linlay_type:
			ImageOpera.getInstance(getActivity()).loadImage("drawable://" + R.drawable.choice_icon_pass, imagetype);
			showChoiceDialog(typelist, 1);
			break;

		case R.id.linlay_brand:
			ImageOpera.getInstance(getActivity()).loadImage("drawable://" + R.drawable.choice_icon_pass, imagebrand);
			showChoiceDialog(brandlist, 2);
			break;

		case R.id.linlay_tonnage:
			ImageOpera.getInstance(getActivity()).loadImage("drawable://" + R.drawable.tonnage_pass, imagetonnage);
			// Tonnage uses its own dialog, which reports the picked value back through back().
			DialogRentIn dialog = new DialogRentIn(getActivity(), this);
			dialog.show();
			break;

		case R.id.linlay_money:
			ImageOpera.getInstance(getActivity()).loadImage("drawable://" + R.drawable.choice_icon_pass, imagemoney);
			showChoiceDialog(moneylist, 3);
			break;

		case R.id.titlelay_left:

			getActivity().finish();

			break;

		case R.id.titlelay_right:

			// Publishing needs a logged-in user; without a user id, the prompt leads to login and
			// the publish screen is not opened.
			if (Utils.isEmpty(getUserId(getActivity()))) {
				DialogPrompt.showDialogPromptHasNO(getActivity(), "请先登录 !", new DialogPrompt.OnPromptDialogListener() {
					@Override
					public void backPromptDialog(int code) {
						startActivity(LoginActivity.class);
					}
				});
				break;
			}

			Intent intent = new Intent(getActivity(),JobReleaseActivity.class);
			// Request code 6001 lets onActivityResult reload the list after a post is published.
			startActivityForResult(intent, 6001);
			break;

		default:
			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for 6001 triggers a reload; any other return leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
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

	/**
	 * listView Item 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), JobDetailActivity.class);
		// position indexes the shared list directly, and the detail screen receives that entry's
		// findjob_id.
		intent.putExtra("findjob_id", list.get(position).getFindjob_id());
		startActivity(intent);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Rows are cleared first so the reply fills an empty list, and reload() makes any reply
		// still pending for an earlier request stale.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		requests.reload();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("salaryid", salaryid);
		map.put("address", choiceaddress);
		map.put("type", choicetype);
		map.put("brand", choicebrand);
		map.put("rentalstate", choicemoney);
		map.put("tonnage", choicetonnage);
		map.put("provice", choiceprovice);
		map.put("city", choicecity);
		// The reply returns through onSuccess or onFailure with a sequence number, which the
		// handler compares against the current one.
		new HttpThreadTask(constants.JOB_LIST, map, requests.listener(this)).start();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Nothing is cleared or reset here: the request asks for the current page, which parseData
		// advanced after the last full page, and the result is appended.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		map.put("salaryid", salaryid);
		map.put("address", choiceaddress);
		map.put("type", choicetype);
		map.put("brand", choicebrand);
		map.put("rentalstate", choicemoney);
		map.put("tonnage", choicetonnage);
		map.put("provice", choiceprovice);
		map.put("city", choicecity);
		new HttpThreadTask(constants.JOB_LIST, map, requests.listener(this)).start();
	}

	/**
	 * 请求成功
	 */
	@Override
	public void onSuccess(String responseData, int seq) {

		// Only posts a message; changes to the list and views happen in the handler.
		JSONObject json;

		try {

			json = new JSONObject(responseData);

			// Only status "1" counts as success; any other status, or malformed JSON, goes to
			// onFailure with the same seq, so it is still checked for staleness.
			if ("1".equals(json.getString("status"))) {

				Message msg = new Message();
				msg.what = 1;
				// arg1 carries the sequence number so the handler can drop stale replies.
				msg.arg1 = seq;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);

			} else {
				onFailure("服务器数据异常", seq);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常", seq);
		}

	}

	/**
	 * 请求失败
	 */
	@Override
	public void onFailure(String responseData, int seq) {

		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = seq;
		msg.obj = responseData;
		handler.sendMessage(msg);

	}

	/**
	 * 数据解析
	 * 
	 * @param obj
	 */
	private void parseData(Object obj) {

		// A null payload leaves the list unchanged and just ends the refresh with loading still
		// allowed.
		if (obj != null) {
			Gson gson = new Gson();
			List<JobBean> newlist;
			try {
				newlist = gson.fromJson(obj.toString(),
						new TypeToken<List<JobBean>>() {
						}.getType());
			} catch (JsonParseException e) {
				// Malformed data is treated like a null result: a toast is shown, the refresh ends
				// and the list is kept.
				newlist = null;
			}
			if (newlist == null) {
				showToast("服务器数据异常");
				refushView(true);
				return;
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();

			// Pages hold 10 items. For example, page 0 returning 10 items sets page to 1 and keeps
			// loading on; 7 items marks the last page, so page stays and loading stops. A final
			// page of exactly 10 needs one more request returning 0 items to detect the end.
			if (newlist.size() != 10) {
				refushView(false);	// 刷新后没有更多数据
				return;
			} else {
				page++;
			}

		}

		refushView(true);	// 刷新后还有更多数据

	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	Handler	handler	= new Handler() {

						@Override
						public void handleMessage(Message msg) {
							// Drops any message whose sequence is not the current one, such as a
							// reply from before the latest pull-down, so old pages never land in a
							// new list.
							if (!requests.isCurrent(msg.arg1)) {
								return;
							}

							switch (msg.what) {
							case 1:

								parseData(msg.obj);

								break;

							// Failures keep loading enabled, so the user can retry by pulling
							// again.
							default:

								if (msg.obj != null) {

									showToast(msg.obj.toString());
								}

								refushView(true);

								break;
							}
						}
					};

	/**
	 * 刷新View
	 * 
	 * @param hasMoreData
	 */
	private void refushView(boolean hasMoreData) {
		// Both pull states are ended because this runs after either kind of request.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);

		setLastUpdateTime();
	}

	@Override
	public void back(String number) {
		choicetonnage = number;

		pullview.doPullRefreshing(true, 500);
	}

	private void showChoiceDialog() {
		showSelectDiaLog(getActivity(), new OnSelectorListener() {
			@Override
			public void onSelected(WheelCitys view) {

				choiceaddress = view.getmCurrentProviceName() + view.getmCurrentCityName(); 
				choiceprovice = view.getmCurrentProviceName(); 
				choicecity = view.getmCurrentCityName(); 
				pullview.doPullRefreshing(true, 500);
			}

			@Override
			public void onCancel() {

				// Cancel restores the normal icon only when no location has been picked, so an
				// earlier pick keeps the highlighted icon.
				if (Utils.isEmpty(choiceaddress)) {
					ImageOpera.getInstance(getActivity()).loadImage("drawable://" + R.drawable.choice_icon_normal, imagelocation);
				}

			}
		});
	}

	/**
	 * 选择框
	 * 
	 * @param list
	 * @param flag
	 *            标记,1:车辆类型,2:品牌,3:薪资
	 */
	private void showChoiceDialog(final List<String> list, final int flag) {
		// The text of the picked wheel item becomes the filter value itself; a flag outside 1 to 3
		// changes nothing but still refreshes.
		showSelectDiaLog(getActivity(), list, new com.torvovio.platform.view.wheel.listener.OnSelectorListener() {
			@Override
			public void onSelected(WheelView view) {
				switch (flag) {
				case 1:
					choicetype = view.getAdapter().getItem(view.getCurrentItem());
					break;
				case 2:
					choicebrand = view.getAdapter().getItem(view.getCurrentItem());
					break;
				case 3:
					choicemoney = view.getAdapter().getItem(view.getCurrentItem());
					break;
				default:
					break;
				}
				pullview.doPullRefreshing(true, 500);
			}

			@Override
			public void onCancel() {
				switch (flag) {
				case 1:
					if (Utils.isEmpty(choicetype)) {
						ImageOpera.getInstance(getActivity()).loadImage("drawable://" + R.drawable.choice_icon_normal, imagetype);
					}
					break;
				case 2:
					if (Utils.isEmpty(choicebrand)) {
						ImageOpera.getInstance(getActivity()).loadImage("drawable://" + R.drawable.choice_icon_normal, imagebrand);
					}
					break;
				case 3:
					if (Utils.isEmpty(choicemoney)) {
						ImageOpera.getInstance(getActivity()).loadImage("drawable://" + R.drawable.choice_icon_normal, imagemoney);
					}
					break;
				default:
					break;
				}

			}
		});
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	/**
	 * A zero time gives an empty label instead of a formatted date.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

}
