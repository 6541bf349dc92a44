/*
 * Form for publishing a rental offer. On creation it builds a RentinMessageBean holding the user
 * id and loads the state choices from resources. onResume fetches the user's cars from
 * RENTIN_RELEASE_CHECK whenever the car list is empty. Wheel pickers and the map activity fill the
 * car id, state, address and coordinates in the bean, and the two text fields are copied in when
 * the release button is pressed. After validation, sendMessage posts the bean's fields to
 * RENTIN_RELEASE; on success it sets RESULT_OK and closes the activity.
 */
package com.torvovio.platform.ui.home.rentin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.PersonalBean;
import com.torvovio.platform.bean.RentinMessageBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.common.MapLocationActivity;
import com.torvovio.platform.ui.mine.owner.OwnerCarAddActivity;
import com.torvovio.platform.ui.mine.owner.OwnerInfoActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.ReflectUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 出租信息发布
 * 
 */

public class RentalReleaseActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleText, title_right;
	private LinearLayout layleft, layright;
	private EditText edcat, edlocation, edstate, edopera, eddetail;
	private Button releaseButton;
	private RentinMessageBean rentinMessage;
	/**
	 * Lets anonymous callbacks pass the activity as a Context, because inside them `this` refers
	 * to the callback object.
	 */
	private RentalReleaseActivity _this = this;
	/**
	 * Replaced in initDatas by a fixed-size view over the carstate array.
	 */
	private List<String> statelist = new ArrayList<String>();
	/**
	 * Car names in the same order as netcarlist; the car picker shows these names and maps the
	 * chosen one back to its id.
	 */
	private List<String> carlist = new ArrayList<String>();
	private List<carBean> netcarlist = new ArrayList<RentalReleaseActivity.carBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rental_release);
		initView();
		initDatas();
		setListener();
	}

	@Override
	protected void onResume() {
		// onResume also runs after returning from OwnerCarAddActivity, so a user who had no cars
		// gets the list fetched again; once the list is filled, no further requests are made.
		if (carlist == null || carlist.size() == 0) {
			requestData();
		}
		super.onResume();
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		titleText = (TextView) findViewById(R.id.title);
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		layright = (LinearLayout) findViewById(R.id.titlelay_right);
		title_right = (TextView) findViewById(R.id.title_right);
		edcat = (EditText) findViewById(R.id.edit_car);
		edlocation = (EditText) findViewById(R.id.edit_location);
		edstate = (EditText) findViewById(R.id.edit_state);
		edopera = (EditText) findViewById(R.id.edit_opera);
		eddetail = (EditText) findViewById(R.id.edit_detail);
		releaseButton = (Button) findViewById(R.id.rentin_release_releasebutton);
	}

	/*
	 * 设置监听器
	 */
	private void setListener() {
		releaseButton.setOnClickListener(this);
		edcat.setOnClickListener(this);
		edlocation.setOnClickListener(this);
		edstate.setOnClickListener(this);
		layleft.setOnClickListener(this);
		layright.setOnClickListener(this);
	}

	/*
	 * 初始化数据
	 */
	private void initDatas() {
		titleText.setText("出租信息发布");
		PersonalBean bean = getPersonalInfo();
		rentinMessage = new RentinMessageBean();
		rentinMessage.setUser_id(bean.getUserId());
		title_right.setText("定位");
		title_right.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.icon_location), null, null, null);
		statelist = Arrays.asList(getResources().getStringArray(R.array.carstate));
	}

	private void requestData() {
		RequestParams params = new RequestParams();
		params.put("user_id", getPersonalInfo().getUserId());
		HttpUtil.post(constants.RENTIN_RELEASE_CHECK, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadDialog("正在获取车辆列表");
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
						Log.d("", response.toString());
						try {
							// Status "1" means success: "data" is parsed by Gson into carBean
							// objects, and their names replace the contents of carlist.
							if ("1".equals(response.getString("status"))) {
								netcarlist = new Gson().fromJson(
										response.getString("data"),
										new TypeToken<List<carBean>>() {
										}.getType());
								carlist.clear();
								for (carBean carBean : netcarlist) {
									carlist.add(carBean.getCarname());
								}
							} else if("请完善机主信息".equals(response.getString("msg"))){
								DialogPrompt.showDialogPromptHasNO(_this, "请完善机主信息", new DialogPrompt.OnPromptDialogListener() {
									@Override
									public void backPromptDialog(int code) {
										Intent intent = new Intent(_this, OwnerInfoActivity .class);
										startActivity(intent);
									}
								});
							} else {
								showToast(response.getString("msg"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// A network or parse failure closes the form, since it cannot be used
						// without the car list.
						finish();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						finish();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/**
	 * The parameters are the name-to-value map that ReflectUtil.getFieldByObj builds from the
	 * bean, so every field set on rentinMessage goes into the post.
	 */
	protected void sendMessage(String url, Object javaBean) {
		Map<String, String> paramsMap = ReflectUtil.getFieldByObj(javaBean);
		RequestParams params = new RequestParams(paramsMap);
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadDialog("正在发布，请稍候。。。");
				super.onStart();
			}

			@Override
			public void onFinish() {
				closeLoadDialog();
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showToast("发布失败");
				super.onFailure(statusCode, headers, responseString, throwable);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				showToast("发布失败");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("status").equals("1")) {
						showToast("发布成功");
						// Lets the calling screen tell that a listing was published.
						setResult(RESULT_OK);
						finish();
					} else {
						showToast("发布失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("发布失败");
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onRetry(int retryNo) {
				Log.d("rentin sendmessage retry ", retryNo + " times");
				super.onRetry(retryNo);
			};
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rentin_release_releasebutton:
			// Configure and details are copied from their text fields only at this point; the car,
			// state, address and coordinates were already set by the pickers and the map result.
			rentinMessage.setConfigure(edopera.getText().toString());
			rentinMessage.setDetails(eddetail.getText().toString());
			if (Utils.isEmpty(rentinMessage.getCarid())) {
				showToast("请选择车辆");
			} else if(Utils.isEmpty(edlocation.getText().toString().trim())){
				showToast("请输入所在地");
			}  else if(Utils.isEmpty(rentinMessage.getRentalstate())){
				showToast("请选择状态");
			}  else if (Utils.isEmpty(rentinMessage.getConfigure())) {
				showToast("请填写工况配置");
			} else if (rentinMessage.getConfigure().length() > 50) {
				showToast("工况配置不超过50个字");
			} else if (Utils.isEmpty(rentinMessage.getDetails())) {
				showToast("请填写详细信息");
			} else if (rentinMessage.getDetails().length() > 50) {
				showToast("详细信息不超过50个字");
			}else if(Utils.isEmpty(rentinMessage.getLat())||Utils.isEmpty(rentinMessage.getLng())){
				showToast("请点击右上角的定位图标，进一步确定所在地的详细地址");
			} else {
				sendMessage(constants.RENTIN_RELEASE,rentinMessage);
			}
			break;
		case R.id.edit_car:
			// With no cars, the user is sent to OwnerCarAddActivity; the list is refetched in
			// onResume on return, not through onActivityResult.
			if (carlist.size() > 0) {
				showChoiceDialog(carlist, 1);
			} else {
				DialogPrompt.showDialogPromptHasNO(_this, "请添加车辆信息",
						new DialogPrompt.OnPromptDialogListener() {
							@Override
							public void backPromptDialog(int code) {
								Intent intent = new Intent(_this,
										OwnerCarAddActivity.class);
								startActivityForResult(intent, 6002);
							}
						});
			}
			break;
		case R.id.edit_location:
			showChoiceDialog();
			break;
		case R.id.edit_state:
			showChoiceDialog(statelist, 2);
			break;
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.titlelay_right:
			// Passes along any address already typed. Request code 1 is the one onActivityResult
			// checks for.
			Intent intent = new Intent(this,MapLocationActivity.class);
			if(!Utils.isEmpty(edlocation.getText().toString())){
				intent.putExtra("address", edlocation.getText().toString());
			}			
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The coordinates and the province/city pair are each applied only when both parts are
		// non-empty, so a partial result leaves the earlier values in place.
		if (requestCode == 1 && resultCode == MapLocationActivity.RESPONSECODE) {
			Bundle bundle=data.getExtras();
			if(!Utils.isEmpty(bundle.getString("lat"))&&!Utils.isEmpty(bundle.getString("lng"))){
				rentinMessage.setLat(bundle.getString("lat"));
				rentinMessage.setLng(bundle.getString("lng"));
			}
			if(!Utils.isEmpty(bundle.getString("province"))&&!Utils.isEmpty(bundle.getString("city"))){
				// The display address is province followed by city with no separator, for example
				// "广东省" + "广州市".
				rentinMessage.setAddress(bundle.getString("province")+bundle.getString("city"));
				rentinMessage.setProvice(bundle.getString("province"));
				rentinMessage.setCity(bundle.getString("city"));
				edlocation.setText(rentinMessage.getAddress());
			}
		}
	}

	/**
	 * 显示选择地址的对话框
	 */
	private void showChoiceDialog() {
		// Picking a city overwrites the address fields but not the coordinates, so an earlier map
		// result still counts.
		showSelectDiaLog(this, new OnSelectorListener() {
			@Override
			public void onSelected(WheelCitys view) {
				rentinMessage.setAddress(view.getmCurrentProviceName()
						+ view.getmCurrentCityName());
				rentinMessage.setProvice(view.getmCurrentProviceName());
				rentinMessage.setCity(view.getmCurrentCityName());
				edlocation.setText(rentinMessage.getAddress());
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * 显示选择对话框
	 */
	private void showChoiceDialog(List<String> list, final int flag) {
		showSelectDiaLog(this, list,
				new com.torvovio.platform.view.wheel.listener.OnSelectorListener() {
					@Override
					public void onSelected(WheelView view) {
						// flag 1 is the car picker and flag 2 is the state picker, matching the
						// calls in onClick.
						switch (flag) {
						case 1:
							String carname = view.getAdapter().getItem(
									view.getCurrentItem());
							// Matched by name; if two cars share a name, the last one in
							// netcarlist supplies the id.
							for (carBean bean : netcarlist) {
								if(carname.equals(bean.getCarname())){
									rentinMessage.setCarid(bean.getCar_id());
								}
							}
							edcat.setText(carname);
							break;
						case 2:
							String state = view.getAdapter().getItem(
									view.getCurrentItem());
							rentinMessage.setRentalstate(state);
							edstate.setText(state);
							break;
						default:
							break;
						}
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * 车辆信息Bean
	 */
	public static class carBean {
		private String carname;
		private String car_id;

		public String getCarname() {
			return carname;
		}

		public void setCarname(String carname) {
			this.carname = carname;
		}

		public String getCar_id() {
			return car_id;
		}

		public void setCar_id(String car_id) {
			this.car_id = car_id;
		}

	}
}
