/*
 * Personal center tab for the manage layout that shows the stored user's head image, name and
 * phone, opens a screen for each menu row, and polls constants.MYCENTER_MANAGE_PROMPT to reveal
 * one marker image. Polling is a self-renewing chain of delayed handler messages, with no timer.
 * Each response comes back to the same handler as what 1 with the data string, or what 0 with
 * error text. parseData reads only the message flag, and initData hides the marker again on every
 * resume.
 */
package com.torvovio.platform.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.PersonalBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseFragment;
import com.torvovio.platform.ui.mine.employer.RentoutManagerActivity;
import com.torvovio.platform.ui.mine.message.MessageListActivity;
import com.torvovio.platform.ui.mine.owner.OwnerRentalActivity;
import com.torvovio.platform.ui.mine.setup.SetupActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineManageFragment extends BaseFragment implements View.OnClickListener{

	private ImageView header;
	private LinearLayout layleft;
	private TextView titleText;
	
	private ImageView construction_image;
	
	/**
	 * requestData reads the user id from this, which is why onActivityCreated calls initData
	 * before starting the first request.
	 */
	PersonalBean personbean;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manage_mine, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setlistener();
		// Starts the polling chain. requestData posts what 2 with a 15 s delay, and handleMessage
		// answers it by calling requestData again; onDestroyView stops it.
		requestData();
	}

	@Override
	public void onDestroyView() {
		// Removing the pending what 2 ends the chain; if the view is recreated, onActivityCreated
		// then starts one new chain instead of running a second beside the old one.
		handler.removeMessages(2);
		super.onDestroyView();
	}

	private void initView() {
		titleText=(TextView)getView().findViewById(R.id.title);
		layleft=(LinearLayout)getView().findViewById(R.id.titlelay_left);
		header=(ImageView)getView().findViewById(R.id.header);
		construction_image = (ImageView)getView().findViewById(R.id.construction_image);
	}

	private void initData() {
		titleText.setText("个人中心");
		layleft.setVisibility(View.INVISIBLE);
		personbean=getPersonalInfo(getActivity());
		ImageOpera.getInstance(getActivity()).loadImage(personbean.getImghead(),header);
		((TextView)getView().findViewById(R.id.username)).setText(personbean.getUsername());
		((TextView)getView().findViewById(R.id.phone)).setText(personbean.getLoginname());
		
		// Reset to hidden on every initData call; parseData only ever makes it visible.
		construction_image.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Calling requestData again from here is what keeps the poll going; once message 2 is
			// removed, nothing calls it again.
			case 2:
				requestData();
				break;

			case 1:
				parseData(msg.obj);
				break;

			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			}
		}
	};

	private void setlistener() {
		layleft.setOnClickListener(this);
		header.setOnClickListener(this);
		getView().findViewById(R.id.mycenter).setOnClickListener(this);
		getView().findViewById(R.id.rentalrun).setOnClickListener(this);
		getView().findViewById(R.id.rentoutrun).setOnClickListener(this);	
		
		getView().findViewById(R.id.infocenter).setOnClickListener(this);
		getView().findViewById(R.id.feedback).setOnClickListener(this);
		getView().findViewById(R.id.aboutthis).setOnClickListener(this);
		
		getView().findViewById(R.id.setup).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		
		initData();
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// mycenter and setup both open SetupActivity.
		case R.id.mycenter:
			Intent setupIntent1 = new Intent(getActivity(),SetupActivity.class);
			startActivity(setupIntent1);
			break;
		case R.id.header:
			if(!Utils.isEmpty(personbean.getImghead()))
				showImageDetail(personbean.getImghead());
			else
				showImageDetail(String.valueOf(R.drawable.icon_default_head));
			break;
		case R.id.setup:
			Intent setupIntent = new Intent(getActivity(),SetupActivity.class);
			startActivity(setupIntent);
			break;
		case R.id.rentalrun:
			startActivity(OwnerRentalActivity.class);
			break;
		case R.id.rentoutrun:
			startActivity(RentoutManagerActivity.class);
			break;
			
		case R.id.infocenter:
			Intent messageIntent=new Intent(getActivity(), MessageListActivity.class);
			startActivity(messageIntent);
			break;
		case R.id.feedback:
			Intent suggestIntent=new Intent(getActivity(), SuggestActivity.class);
			startActivity(suggestIntent);
			break;
		case R.id.aboutthis:
			Intent aboutIntent=new Intent(getActivity(),AboutActivity.class);
			startActivity(aboutIntent);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Every call schedules exactly one follow-up 15 s later.
	 */
	private void requestData()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", personbean.getUserId());
		HttpThreadTask task = new HttpThreadTask(constants.MYCENTER_MANAGE_PROMPT, params,
				new ResponseListener() {

					@Override
					public void onSuccess(String responseData) {

						try {
							JSONObject json = new JSONObject(responseData);
							// Any status other than "1" is reported with the fixed error text, not
							// with the server's msg.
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
				});
		task.start();
		// 15秒后再次请求
		handler.sendEmptyMessageDelayed(2, 15000);
	}

	/**
	 * 解析数据
	 * 
	 * @param obj
	 */
	private void parseData(Object obj) {
		if (obj != null) {
			FlagBean bean = (new Gson()).fromJson(obj.toString(),
					FlagBean.class);
			if (bean != null) {

				// A null or non-"0" message flag shows the marker; for example, {"message":"3"}
				// shows it, while {"message":"0"} leaves it hidden.
				if (!"0".equals(bean.getMsg()))
					construction_image.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Gson maps the keys car, recruitmen and message onto these fields by name; in this class only
	 * message is read, through getMsg.
	 */
	class FlagBean
	{
		private String car;
		
		public String getCar() {
			return car;
		}

		public void setCar(String car) {
			this.car = car;
		}

		public String getRecruitmen() {
			return recruitmen;
		}

		public void setRecruitmen(String recruitmen) {
			this.recruitmen = recruitmen;
		}

		public String getMsg() {
			return message;
		}

		public void setMsg(String msg) {
			this.message = msg;
		}

		private String recruitmen;
		private String message;
	}

}
