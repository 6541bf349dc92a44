/*
 * Personal center tab that fills the header image, name and phone from the stored PersonalBean,
 * opens a screen for each menu row, and polls constants.MYCENTER_PROMPT to reveal three marker
 * images. Every 15 s a Timer posts what 2 to handler, which calls requestData on its own thread.
 * requestData's HttpThreadTask posts what 1 with the data string, or what 0 with error text, back
 * to that handler. parseData shows markers, and initData hides them again on each resume.
 * onDestroy cancels the timer and clears queued messages.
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
import com.torvovio.platform.ui.mine.driver.DriverInformationSetupActivity;
import com.torvovio.platform.ui.mine.driver.JobRecruitManagerActivity;
import com.torvovio.platform.ui.mine.driver.ResumeListActivity;
import com.torvovio.platform.ui.mine.driver.log.LogVehicleListActivity;
import com.torvovio.platform.ui.mine.employer.EmployerInformationSetupActivity;
import com.torvovio.platform.ui.mine.employer.RentoutManagerActivity;
import com.torvovio.platform.ui.mine.message.MessageListActivity;
import com.torvovio.platform.ui.mine.owner.OwnerApplyforActivity;
import com.torvovio.platform.ui.mine.owner.OwnerCarsActivity;
import com.torvovio.platform.ui.mine.owner.OwnerInfoActivity;
import com.torvovio.platform.ui.mine.owner.OwnerRecruitActivity;
import com.torvovio.platform.ui.mine.owner.OwnerRentalActivity;
import com.torvovio.platform.ui.mine.setup.SetupActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener{

	private ImageView header;
	private LinearLayout layleft;
	private TextView titleText;
	
	private ImageView resume_image;
	private ImageView carrun_image;
	private ImageView construction_image;
	
	/**
	 * requestData and the header click both read this, so initData must have set it before either
	 * runs.
	 */
	PersonalBean personbean;
	/**
	 * Created in onCreate and cancelled in onDestroy; a cancelled Timer cannot be rescheduled, so
	 * each fragment instance needs its own.
	 */
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timer = new Timer(true);
		timer.schedule(task, 1000, 15000);// 延时1000ms后执行，15000ms执行一次
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setlistener();
	}

	private void initView() {
		titleText=(TextView)getView().findViewById(R.id.title);
		layleft=(LinearLayout)getView().findViewById(R.id.titlelay_left);
		header=(ImageView)getView().findViewById(R.id.header);
		
		resume_image = (ImageView)getView().findViewById(R.id.resume_image);
		carrun_image = (ImageView)getView().findViewById(R.id.carrun_image);
		construction_image = (ImageView)getView().findViewById(R.id.construction_image);
	}

	private void initData() {
		titleText.setText("个人中心");
		layleft.setVisibility(View.INVISIBLE);
		personbean=getPersonalInfo(getActivity());
		ImageOpera.getInstance(getActivity()).loadImage(personbean.getImghead(),header);
		((TextView)getView().findViewById(R.id.username)).setText(personbean.getUsername());
		((TextView)getView().findViewById(R.id.phone)).setText(personbean.getLoginname());
		
		// All three markers start hidden and only parseData makes them visible, so each onResume
		// resets them until the next poll answer arrives.
		resume_image.setVisibility(View.INVISIBLE);
		carrun_image.setVisibility(View.INVISIBLE);
		construction_image.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onResume() {
		// Runs before super.onResume and reloads personbean and the header views on every resume.
		initData();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Stops further ticks and drops any message already posted to the handler.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {

			// Runs on the Timer's own thread, so it only posts what 2 and leaves the request and
			// any view work to handler.
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				requestData();
				break;

			case 1:
				parseData(msg.obj);
				break;

			default:
				// what 0 from onFailure lands here; obj is the text to toast, either the server's
				// msg or the fixed error text.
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
		
		getView().findViewById(R.id.owner_settinginfo).setOnClickListener(this);
		getView().findViewById(R.id.rentoutrun).setOnClickListener(this);	
		getView().findViewById(R.id.mainmachine_settinginfo).setOnClickListener(this);
		getView().findViewById(R.id.carrun).setOnClickListener(this);
		getView().findViewById(R.id.rentalrun).setOnClickListener(this);
		getView().findViewById(R.id.recruitmentmanage).setOnClickListener(this);
		getView().findViewById(R.id.resume).setOnClickListener(this);
		
		getView().findViewById(R.id.viewlog).setOnClickListener(this);
		
		getView().findViewById(R.id.handmachine_settinginfo).setOnClickListener(this);
		getView().findViewById(R.id.resumemanage).setOnClickListener(this);	
		getView().findViewById(R.id.jobmanage).setOnClickListener(this);
		getView().findViewById(R.id.writelog).setOnClickListener(this);
		
		getView().findViewById(R.id.infocenter).setOnClickListener(this);
		getView().findViewById(R.id.feedback).setOnClickListener(this);
		getView().findViewById(R.id.aboutthis).setOnClickListener(this);
		
		getView().findViewById(R.id.setup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.header:
			// An empty head image URL falls back to the default drawable, passed as its resource
			// id in string form.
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
			Intent rentoutIntent=new Intent(getActivity(), RentoutManagerActivity.class);
			startActivity(rentoutIntent);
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
			
		case R.id.owner_settinginfo:
			Intent employerIntent=new Intent(getActivity(),EmployerInformationSetupActivity.class);
			startActivity(employerIntent);
			break;
		case R.id.mainmachine_settinginfo:
			startActivity(OwnerInfoActivity.class);
			break;
		// viewlog falls through to carrun, so both rows open OwnerCarsActivity.
		case R.id.viewlog:
		case R.id.carrun:
			startActivity(OwnerCarsActivity.class);
			
			break;
		case R.id.recruitmentmanage:
			startActivity(OwnerRecruitActivity.class);
			break;
		case R.id.resume:
			startActivity(OwnerApplyforActivity.class);
			break;
		case R.id.handmachine_settinginfo:
			Intent driverIntent=new Intent(getActivity(),DriverInformationSetupActivity.class);
			startActivity(driverIntent);
			break;
		case R.id.resumemanage:
			Intent resumeIntent=new Intent(getActivity(),ResumeListActivity.class);
			startActivity(resumeIntent);
			break;
		case R.id.jobmanage:
			Intent jobIntent=new Intent(getActivity(),JobRecruitManagerActivity.class);
			startActivity(jobIntent);
			break;
		case R.id.writelog:
			Intent logIntent=new Intent(getActivity(),LogVehicleListActivity.class);
			startActivity(logIntent);
			break;
		default:
			break;
		}
	}

	private void requestData()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", personbean.getUserId());
		// The listener callbacks only build and post messages to handler and never touch views.
		HttpThreadTask task = new HttpThreadTask(constants.MYCENTER_PROMPT, params,
				new ResponseListener() {

					@Override
					public void onSuccess(String responseData) {

						try {
							JSONObject json = new JSONObject(responseData);
							// Only status "1" counts as success; any other status forwards the
							// server's msg to onFailure, and a missing key or malformed JSON
							// throws into the catch below.
							if ("1".equals(json.getString("status"))) {
								Message msg = new Message();
								msg.what = 1;
								// data is taken as a raw string here; parseData parses it again
								// with Gson.
								msg.obj = json.getString("data");
								handler.sendMessage(msg);
							} else {
								// Calls this listener's own onFailure, so server errors and parse
								// errors both reach handler as what 0.
								onFailure(json.getString("msg"));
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
	}

	/**
	 * 解析数据
	 * 
	 * @param obj
	 */
	@SuppressLint("NewApi")
	private void parseData(Object obj) {
		if (obj != null) {
			FlagBean bean = (new Gson()).fromJson(obj.toString(),
					FlagBean.class);
			if (bean != null) {

				// A response can arrive after the screen has gone, so views are touched only while
				// the activity is still alive; isDestroyed needs API 17, hence the NewApi
				// suppression.
				if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed())
				{
					// A flag counts as set unless it equals "0", and a missing flag is null, which
					// also counts. For example, {"car":"2","recruitmen":"0"} shows carrun_image
					// and, since message is absent, construction_image too.
					if (!"0".equals(bean.getCar()))
						carrun_image.setVisibility(View.VISIBLE);
					
					if (!"0".equals(bean.getRecruitmen()))
						resume_image.setVisibility(View.VISIBLE);
					
					if (!"0".equals(bean.getMsg()))
						construction_image.setVisibility(View.VISIBLE);
				}
				
			}
		}
	}
	
	/**
	 * Gson fills fields by name, so the JSON keys car, recruitmen and message land here; getMsg
	 * and setMsg read and write the message field.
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
