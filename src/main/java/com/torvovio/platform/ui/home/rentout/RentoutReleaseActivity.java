/*
 * Lets the user fill in a rental listing and posts it to the server. onCreate wires the views,
 * seeds a RentoutReleaseBean with the logged-in user's id and a fixed rental state, and loads the
 * vehicle type and brand lists from resources. Type, brand and address reach the bean only through
 * the picker dialogs. Tonnage, configuration and details are copied from their text fields when
 * the release button is tapped. The bean is then validated and sent by sendMessage, whose
 * callbacks close the screen with RESULT_OK on success or lead the user to the owner-information
 * setup screen when the server asks for it.
 */
package com.torvovio.platform.ui.home.rentout;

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
import com.torvovio.platform.bean.RentoutReleaseBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.mine.employer.EmployerInformationSetupActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.ReflectUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.wheel.WheelView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RentoutReleaseActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Lets the anonymous callbacks below refer to the activity itself rather than to the listener
	 * or handler object they are written in.
	 */
	private RentoutReleaseActivity _this = this;
	private TextView titleText;
	private LinearLayout layleft;
	private EditText edtype,edbrand,edton,edaddress,edopera,eddetail;
	private Button releaseButton;
	
	/**
	 * Replaced in initDatas by fixed-size lists backed by the resource arrays; the pickers only
	 * read them.
	 */
	private List<String> typelist = new ArrayList<>();
	private List<String> brandlist = new ArrayList<>();

	/**
	 * The one bean shared by the pickers, the release handler and sendMessage. It gathers form
	 * values across clicks, so a value picked once stays until it is picked again.
	 */
	private RentoutReleaseBean rentoutbean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rentalout_release);
		// Order matters: initDatas writes to titleText and setListener attaches to the buttons,
		// and both of these are only found by initView.
		initView();
		initDatas();
		setListener();
	}
	
	private void initView( ) {
		titleText=(TextView)findViewById(R.id.title);
		layleft=(LinearLayout)findViewById(R.id.titlelay_left);
		
		edtype=(EditText)findViewById(R.id.edit_cartype);
		edbrand=(EditText)findViewById(R.id.edit_brand);
		edton=(EditText)findViewById(R.id.edit_ton);
		edaddress=(EditText)findViewById(R.id.edit_address);
		edopera=(EditText)findViewById(R.id.edit_opera);
		eddetail=(EditText)findViewById(R.id.edit_detail);
		
		releaseButton=(Button)findViewById(R.id.rentin_release_releasebutton);
	}

	private void setListener() {
		releaseButton.setOnClickListener(this);
		
		edtype.setOnClickListener(this);
		edbrand.setOnClickListener(this);
		edaddress.setOnClickListener(this);
		layleft.setOnClickListener(this);
	}
	
	private void initDatas() {
		titleText.setText("求租信息发布");
		PersonalBean bean=getPersonalInfo();
		rentoutbean=new RentoutReleaseBean();
		// The listing is tied to the logged-in user's id once, here; onClick never changes it.
		rentoutbean.setUser_id(bean.getUserId());
		rentoutbean.setRentalstate("求租");
		
		typelist=Arrays.asList(getResources().getStringArray(R.array.cartype));
		brandlist=Arrays.asList(getResources().getStringArray(R.array.carbrand));
	}
	
	/**
	 * 发送数据到服务器
	 * @param url
	 * @param javaBean
	 */
	protected void sendMessage(String url,Object javaBean) {
				//将JavaBean中的成员通过反射获取到后，存入到http请求主体中
				//1.将javabean的字段值保存到map集合中
				Map<String, String> paramsMap = ReflectUtil.getFieldByObj(javaBean);
				
				//2.将map集合设置到RequestParams中
				RequestParams params = new RequestParams(paramsMap); 
				
				// ReflectUtil turns each bean field into a form parameter, so adding a field to
				// RentoutReleaseBean changes what is posted. The loading dialog opened in onStart
				// is closed in onFinish, which runs after both success and failure.
				HttpUtil.post(url, params, new JsonHttpResponseHandler(){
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
						// Used when the failure body is not JSON; the toast adds the HTTP status
						// code, so a 500 error shows the release-failure text followed by ",500".
						Log.e("rentin sendmessage onfailure ", "--"+statusCode+"--"+throwable.getMessage());
						showToast(getString(R.string.net_response_releasefail) + "," + statusCode);		
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Same handling for a failure whose body did parse as JSON; errorResponse
						// is not read.
						Log.e("rentin sendmessage onfailure ", "--"+statusCode+"--"+throwable.getMessage());
						showToast(getString(R.string.net_response_releasefail) + "," + statusCode);
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Only a status of "1" counts as success; setResult(RESULT_OK) tells
							// the calling screen the listing was published before this one
							// finishes.
							if (response.getString("status").equalsIgnoreCase("1")) {
								showToast(getString(R.string.net_response_releasesucc));	
								setResult(RESULT_OK);
								_this.finish();
							}else{
								// The message must match the server's "please complete owner
								// information" text exactly; any other wording falls through to a
								// plain toast. The dialog's callback opens the setup screen
								// whatever code it receives, and this activity stays open.
								if(response.getString("msg").equals("请完善业主信息")){//跳转到业主信息完善页面
									DialogPrompt.showDialogPromptHasNO(_this, "请完善业主信息", new DialogPrompt.OnPromptDialogListener() {
										
										@Override
										public void backPromptDialog(int code) {
											Intent intent=new Intent(_this,EmployerInformationSetupActivity.class);
											startActivity(intent);
										}
									});
								}else{
									showToast(response.getString("msg"));
								}
								
							}
						} catch (JSONException e) {
							// A missing "status" or "msg" key lands here and shows the generic
							// data-error toast instead of crashing.
							e.printStackTrace();
							showToast(getString(R.string.net_response_dataerror));
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onRetry(int retryNo) {
						Log.d("rentin sendmessage retry ", retryNo+" times");
						super.onRetry(retryNo);
					}
					
				});
				
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in form order, and each failure shows one toast and breaks, so the user
		// corrects one field at a time; nothing is sent until every check passes.
		case R.id.rentin_release_releasebutton:
			//车辆吨位、工况配置、详细信息要手动设置一下，type,brand,address在点击事件已设置
			rentoutbean.setTonnage(edton.getText().toString().trim());
			rentoutbean.setConfigure(edopera.getText().toString().trim());
			rentoutbean.setDetails(eddetail.getText().toString().trim());
			//判断是否非空
			if(Utils.isEmpty(rentoutbean.getType())){
				showToast("请选择车辆类型");
				break;
			}
			if(Utils.isEmpty(rentoutbean.getBrand())){
				showToast("请选择车辆品牌");
				break;
			}
			if(Utils.isEmpty(rentoutbean.getTonnage())){
				showToast("请输入车辆吨位");
				break;
			}
			if(Utils.isEmpty(rentoutbean.getAddress())){
				showToast("请选择使用地址");
				break;
			}
			if(Utils.isEmpty(rentoutbean.getConfigure())){
				showToast("请填写工况配置");
				break;
			}
			// Length is measured on the trimmed text, so 50 characters pass and 51 fail; spaces at
			// either end do not count.
			if(rentoutbean.getConfigure().length()>50){
				showToast("工况配置不超过50个字");
				break;
			}
			if(Utils.isEmpty(rentoutbean.getDetails())){
				showToast("请填写详细信息");
				break;
			}
			if(rentoutbean.getDetails().length()>50){
				showToast("详细信息不超过50个字");
				break;
			}
			sendMessage(constants.RENTOUT_RELEASE, rentoutbean);
			break;
		case R.id.edit_cartype:
			// The second argument tells the picker callback which bean field to fill: 1 for type,
			// 2 for brand.
			showChoiceDialog(typelist, 1);
			break;
		case R.id.edit_brand:
			showChoiceDialog(brandlist, 2);
			break;
		case R.id.edit_address:
			showChoiceDialog();
			break;
		case R.id.titlelay_left:
			finish();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 地址选择的选择框
	 */
	private void showChoiceDialog(){
		showSelectDiaLog(this,new OnSelectorListener() {
			
			@Override
			public void onSelected(WheelCitys selectProvice) {
				// The address is the province name followed directly by the city name with no
				// separator, so province "X" and city "Y" give "XY". The text field shows the same
				// value that is stored in the bean.
				rentoutbean.setAddress(selectProvice.getmCurrentProviceName()
						+selectProvice.getmCurrentCityName());
				edaddress.setText(rentoutbean.getAddress());
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	/**
	 * 车辆类型和品牌选择器
	 * @param list
	 * @param flag
	 */
	private void showChoiceDialog(List<String> list,final int flag) {
		showSelectDiaLog(this, list,new com.torvovio.platform.view.wheel.listener.OnSelectorListener() {
			
			@Override
			public void onSelected(WheelView logicWheel) {
				// The chosen entry is the adapter item at the wheel's current position; a flag
				// other than 1 or 2 discards the selection.
				switch (flag) {
				case 1:
					String type = logicWheel.getAdapter().getItem(logicWheel.getCurrentItem());
					rentoutbean.setType(type);
					edtype.setText(type);
					break;
				case 2:
					rentoutbean.setBrand(logicWheel.getAdapter().getItem(logicWheel.getCurrentItem()));
					edbrand.setText(rentoutbean.getBrand());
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
}
