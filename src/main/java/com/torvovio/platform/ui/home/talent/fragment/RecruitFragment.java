/*
 * Lists recruitment postings page by page, with filters for location, type, brand, salary and
 * tonnage, and opens a posting's detail screen on tap. Every filter change, and an OK result from
 * the publish screen, triggers a pull-down refresh. That refresh clears the list, resets page to 0
 * and sends the current filter set, while a pull-up load sends the same fields with the current
 * page. Replies carry a sequence number from requests and pass through the main-thread handler,
 * which drops stale ones. parseData then appends the rows and advances page only on a full page of
 * 10, and refushView ends the refresh and records whether more data exists.
 */
package com.torvovio.platform.ui.home.talent.fragment;

import android.annotation.SuppressLint;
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
import com.torvovio.platform.adapter.RecruitAdapter;
import com.torvovio.platform.bean.RecruitBean;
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
 * @Description: 招聘信息
 */
@SuppressLint("SimpleDateFormat")
public class RecruitFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		RequestSequence.Listener, DialogRentIn.OnCustomDialogListener {
	private LinearLayout layleft, layright;
	private TextView title;
	private TextView title_right;

	private LinearLayout location, type, brand, money, tonnage;
	private ImageView imagelocation, imagetype, imagebrand, imagemoney,
			imagetonnage;

	private PullToRefreshListView pullview;
	private ListView listview;
	private RecruitAdapter adapter;
	private List<RecruitBean> list;
	/**
	 * Formats the "last updated" label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * These are placeholders until initData replaces each with a fixed-size list from a
	 * string-array resource. The wheel dialogs only read them.
	 */
	private List<String> typelist = new ArrayList<String>();
	private List<String> brandlist = new ArrayList<String>();
	private List<String> moneylist = new ArrayList<String>();

	/**
	 * Index of the next page to request. It is reset to 0 on pull-down and incremented only when a
	 * full page arrives.
	 */
	private int page = 0;
	/**
	 * Filter values sent with every list request. An empty string is sent for a filter that was
	 * never chosen.
	 */
	private String choiceaddress = "";
	private String choicetype = "";
	private String choicebrand = "";
	private String choicemoney = "";
	/**
	 * Set by the salary wheel (flag 3) and sent under the key "salaryid".
	 */
	private String salaryid="";
	private String choicetonnage = "";
	private String choiceprovice = "";
	private String choicecity = "";
	// Replies to requests made before the last pull-down are dropped.
	private final RequestSequence requests = new RequestSequence();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_recruit_list, container,
				false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		
		layleft =(LinearLayout) getView().findViewById(R.id.titlelay_left);
		layright =(LinearLayout) getView().findViewById(R.id.titlelay_right);
		// Identity type "1" hides the publish button with INVISIBLE, which keeps its space in the
		// title bar.
		if("1".equals(getPersonalInfo(getActivity()).getIdentitytype())){
			layright.setVisibility(View.INVISIBLE);
		}
		
		title =(TextView) getView().findViewById(R.id.title);
		title_right =(TextView) getView().findViewById(R.id.title_right);
		
		location =(LinearLayout) getView().findViewById(R.id.linlay_location);
		type =(LinearLayout) getView().findViewById(R.id.linlay_type);
		brand =(LinearLayout) getView().findViewById(R.id.linlay_brand);
		money =(LinearLayout) getView().findViewById(R.id.linlay_money);
		tonnage =(LinearLayout) getView().findViewById(R.id.linlay_tonnage);
		imagelocation =(ImageView) getView().findViewById(R.id.image_location);
		imagetype =(ImageView) getView().findViewById(R.id.image_type);
		imagebrand =(ImageView) getView().findViewById(R.id.image_brand);
		imagemoney =(ImageView) getView().findViewById(R.id.image_money);
		imagetonnage =(ImageView) getView().findViewById(R.id.image_tonnage);
		
		pullview = (PullToRefreshListView) getView().findViewById(R.id.refushlistView);
	}

	private void initData() {
		title.setText("招聘信息");
		title_right.setText("发布");
		title_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.inforeleaseclick), null, null, null);

		// 设置可以上拉刷新
		pullview.setPullLoadEnabled(false);
		pullview.setScrollLoadEnabled(true);
		listview = pullview.getRefreshableView();

		// Created once. Later code only clears it or appends to it, then calls
		// notifyDataSetChanged on the adapter built over it.
		list = new ArrayList<RecruitBean>();
		adapter = new RecruitAdapter(getActivity(), list);
		listview.setAdapter(adapter);

		typelist = Arrays.asList(getResources().getStringArray(R.array.cartype));
		brandlist = Arrays.asList(getResources().getStringArray(R.array.carbrand));
		moneylist = Arrays.asList(getResources().getStringArray(R.array.salary));
	}

	private void setListener() {
		layleft.setOnClickListener(this);
		layright.setOnClickListener(this);

		location.setOnClickListener(this);
		type.setOnClickListener(this);
		brand.setOnClickListener(this);
		money.setOnClickListener(this);
		tonnage.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		pullview.setOnRefreshListener(this);

		// The label is stamped and a pull-down refresh is triggered from code for the first load,
		// rather than waiting for the user to pull.
		setLastUpdateTime();
		pullview.doPullRefreshing(true, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.linlay_location:
			// Each filter tap first switches its icon to the selected drawable. The dialog's
			// onCancel restores the normal icon only if that filter is still empty.
			ImageOpera.getInstance(getActivity()).loadImage(
					"drawable://" + R.drawable.choice_icon_pass, imagelocation);
			showChoiceDialog();
			break;
		case R.id.linlay_type:
			ImageOpera.getInstance(getActivity()).loadImage(
					"drawable://" + R.drawable.choice_icon_pass, imagetype);
			showChoiceDialog(typelist, 1);

			break;
		case R.id.linlay_brand:
			ImageOpera.getInstance(getActivity()).loadImage(
					"drawable://" + R.drawable.choice_icon_pass, imagebrand);
			showChoiceDialog(brandlist, 2);

			break;
		case R.id.linlay_tonnage:
			ImageOpera.getInstance(getActivity()).loadImage(
					"drawable://" + R.drawable.tonnage_pass, imagetonnage);
			// Tonnage comes back through back(String), since this fragment is the DialogRentIn
			// listener.
			DialogRentIn dialog = new DialogRentIn(getActivity(), this);
			dialog.show();
			break;

		case R.id.linlay_money:
			ImageOpera.getInstance(getActivity()).loadImage(
					"drawable://" + R.drawable.choice_icon_pass, imagemoney);
			showChoiceDialog(moneylist, 3);
			break;

		case R.id.titlelay_left:
			getActivity().finish();
			break;
		case R.id.titlelay_right:
			//发布招聘信息
			if(Utils.isEmpty(getUserId(getActivity()))){
				DialogPrompt.showDialogPromptHasNO(getActivity(), "请先登录 !",
						 new DialogPrompt.OnPromptDialogListener() {
							
							@Override
							public void backPromptDialog(int data) {
								startActivity(LoginActivity.class);
							}
						});
			}else {
				Intent intent=new Intent(getActivity(),RecruitReleaseActivity.class);
				// Request code 6001 is matched in onActivityResult to reload the list after a
				// successful publish.
				startActivityForResult(intent, 6001);
			}
			break;
		}
	}

	/** 发布成功之后返回刷新数据 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with code 6001 reloads the list; every result still reaches the
		// superclass afterwards.
		if (resultCode == getActivity().RESULT_OK) {
			
			switch (requestCode) {
			case 6001:
				setLastUpdateTime();
				pullview.doPullRefreshing(true, 500);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

// 招聘信息
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), RecruitDetailActivity.class);
		// Passes the tapped item's id under "recruitment_id". RecruitDetailActivity requires that
		// extra and closes immediately without it.
		intent.putExtra("recruitment_id", list.get(position).getRecruitmentId());
		startActivity(intent);
	}
	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing the list before the request means it shows empty while loading, and the fresh
		// page 0 is not appended after stale rows.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		// Must run before requests.listener(this) below, so the new request is tagged after the
		// reset rather than before it.
		requests.reload();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		// The keys here must match the map in onPullUpToRefresh, so that every page is fetched
		// with the same filters.
		map.put("salaryid", salaryid);
		map.put("address", choiceaddress);
		map.put("type", choicetype);
		map.put("brand", choicebrand);
		map.put("rentalstate", choicemoney);
		map.put("tonnage", choicetonnage);
		
		map.put("provice", choiceprovice);
		map.put("city", choicecity);
		new HttpThreadTask(constants.RECRUIT_LIST, map, requests.listener(this)).start();
	}
// 上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sends the current page unchanged. page moves forward only in parseData, so a failed load
		// asks for the same page again next time.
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
		new HttpThreadTask(constants.RECRUIT_LIST, map, requests.listener(this)).start();
	}

	@Override
	public void onSuccess(String responseData, int seq) {
		// seq is the tag that requests attached to this request. It rides in arg1 so the handler
		// can check it.
		try {
			JSONObject json = new JSONObject(responseData);
			String status = json.getString("status");
			// Any status other than "1" is reported with a fixed message rather than the server's
			// text, and so are JSON errors.
			if ("1".equals(status)) {
				Message msg = new Message();
				msg.what = 1;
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

	@Override
	public void onFailure(String responseData, int seq) {
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = seq;
		msg.obj = responseData;
		// sendMessage hands the work to the handler, so the toast and list updates happen on its
		// thread, not the caller's.
		handler.sendMessage(msg);
	}

	// 处理数据
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Drops replies whose seq is no longer current. For example, a page-2 load still in
			// flight when the user pulls down would otherwise append old rows to the fresh list.
			if (!requests.isCurrent(msg.arg1)) {
				return;
			}
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				// Passing true after an error keeps loading-more enabled, so the user can retry.
				refushView(true);
				break;
			}
		}
	};

	/** 请求网络后解析对象数据 */
	private void parseData(final Object obj) {
		// A null payload skips parsing and ends with hasMoreData set to true.
		if (obj != null) {
			Gson gson = new Gson();
			List<RecruitBean> newlist;
			try {
				newlist = gson.fromJson(obj.toString(),
						new TypeToken<List<RecruitBean>>() {
						}.getType());
			} catch (JsonParseException e) {
				newlist = null;
			}
			if (newlist == null) {
				showToast("服务器数据异常");
				refushView(true);
				return;
			}
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
			// The page size is taken as 10. A full page means more may follow, so page advances
			// (from 0 to 1 after the first full page). Anything shorter, including an empty array,
			// is treated as the last page and disables further loading. For example, 10 rows
			// followed by 4 rows leave page at 1 and hasMoreData false.
			if (newlist.size() != 10) {
				refushView(false);
				return;
			} else
				page++;

		}
		refushView(true);
	}

	private void refushView(boolean hasMoreData) {
		// Both completion calls run because this method is reached after either a pull-down or a
		// pull-up, and the code does not track which one started.
		pullview.onPullDownRefreshComplete();
		pullview.onPullUpRefreshComplete();
		pullview.setHasMoreData(hasMoreData);
		setLastUpdateTime();
	}
// 回调信息 吨位
	@Override
	public void back(String number) {
		// number is the tonnage DialogRentIn returned. It replaces the previous value and triggers
		// a fresh first page.
		choicetonnage = number;
		pullview.doPullRefreshing(true, 500);
	}
	// 地址选择框
	private void showChoiceDialog() {

		showSelectDiaLog(getActivity(), new OnSelectorListener() {

			@Override
			public void onSelected(WheelCitys view) {
				// Province and city names are concatenated with no separator into the address
				// filter.
				choiceaddress = view.getmCurrentProviceName()
						+ view.getmCurrentCityName();
				pullview.doPullRefreshing(true, 500);
			}

			@Override
			public void onCancel() {
				// On cancel, the selected icon stays if an address was chosen earlier, so the icon
				// shows whether the filter is active rather than whether the dialog was opened.
				if (Utils.isEmpty(choiceaddress))
					ImageOpera.getInstance(getActivity()).loadImage(
							"drawable://" + R.drawable.choice_icon_normal,
							imagelocation);
			}

		});

	}
	// 类型、品牌、工资选择框
	private void showChoiceDialog(final List<String> list, final int flag) {

		showSelectDiaLog(getActivity(), list, new com.torvovio.platform.view.wheel.listener.OnSelectorListener() {

			@Override
			public void onSelected(WheelView view) {
				// flag picks which field receives the chosen wheel item: 1 sets type, 2 sets brand
				// and 3 sets salaryid. Any other flag only refreshes.
				switch (flag) {
				case 1:
					choicetype = view.getAdapter().getItem(
							view.getCurrentItem());
					break;
				case 2:
					choicebrand = view.getAdapter().getItem(
							view.getCurrentItem());
					break;
				case 3:
					salaryid = view.getAdapter().getItem(
							view.getCurrentItem());
					break;
				}
				pullview.doPullRefreshing(true, 500);
			}

			@Override
			public void onCancel() {
				switch (flag) {
				case 1:
					if (Utils.isEmpty(choicetype))
						ImageOpera
								.getInstance(getActivity())
								.loadImage(
										"drawable://" + R.drawable.choice_icon_normal,
										imagetype);
					break;
				case 2:
					if (Utils.isEmpty(choicebrand))
						ImageOpera
								.getInstance(getActivity())
								.loadImage(
										"drawable://" + R.drawable.choice_icon_normal,
										imagebrand);
					break;
				case 3:
					if (Utils.isEmpty(salaryid))
						ImageOpera
								.getInstance(getActivity())
								.loadImage(
										"drawable://" + R.drawable.choice_icon_normal,
										imagemoney);
					break;
				}

			}

		});
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullview.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A time of 0 is treated as no timestamp and yields an empty label.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

}
