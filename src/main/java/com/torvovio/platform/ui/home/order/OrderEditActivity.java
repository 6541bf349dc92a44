/*
 * Edits an order through a form whose tagged views are filled by pickers, with a vehicle list
 * filled from VehicleAddActivity results. On submit, getDatas collects the logged-in user id, the
 * text of every tagged view keyed by its tag, and the comma-joined car ids into datasMap;
 * sendDatas then posts that map to the edit URL. isSubmit and the loading dialog bracket one
 * request: both are set before posting and cleared in both failure handlers and the success
 * handler. Changes to choiceVehicle are followed by a list height recompute and
 * notifyDataSetChanged.
 */
package com.torvovio.platform.ui.home.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.OrderVehicleAdapter;
import com.torvovio.platform.bean.VehicleBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.datetime.OnOkSelectorListener;
import com.torvovio.platform.view.datetime.WheelMain;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.listener.OnSelectorListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑订单
 */
public class OrderEditActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * activity
	 */
	private OrderEditActivity activity=this;
	/**本页面title*/
	private String title="编辑订单信息";
	private String title_right="";
	/**获取数据的url*/
	private String getdata_url="";
	/**提交数据的url*/
	private String senddata_url=constants.ORDER_EDIT;
	private int contentLayoutID=R.layout.activity_order_add;//布局文件的id
	private String user_id;
	private Map<Integer, View> idViewsMap;//所有控件id和view的映射
	private Map<String,View> tagViewsMap;//含有tag属性的控件和view的映射
	private HashMap<String, String> datasMap;//提交服务器的数据
	private OrderVehicleAdapter adapter;
	/**
	 * This is the same list object handed to the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private ArrayList<VehicleBean> choiceVehicle;
	private ListView listview;
	/**
	 * Stays true from an accepted submit until a response handler runs; while it is true, further
	 * submit taps only show a toast.
	 */
	private boolean isSubmit=false;
	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentLayoutID);
		initViews();
		initDatas();
		initListeners();
	}
	/**
	 * 初始化数据
	 */
	private void initDatas(){
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		user_id=getLoginUserId();
		datasMap=new HashMap<String, String>();
		choiceVehicle=new ArrayList<VehicleBean>();
		listview = (ListView) idViewsMap.get(R.id.order_add_ordervehicle);
		adapter = new OrderVehicleAdapter(activity, choiceVehicle);
		adapter.setOnClickListener(activity);
		listview.setAdapter(adapter);
		setListViewHeightBasedOnChildren(listview);
	}
	/**
	 * 初始化所有含tag和id的控件
	 */
	@SuppressLint("UseSparseArrays")
	private void initViews(){
		idViewsMap=new HashMap<Integer, View>();
		tagViewsMap=new HashMap<String,View>();
		List<View> list=getAllChildViews();
		for(View view:list){	
			//找到带Id的标签，设置点击监听。
			if(view.getId()>View.NO_ID){
				idViewsMap.put(view.getId(), view);
				if(view instanceof Button){
					view.setOnClickListener(this);
				}
			}
			//找到带tag标签，将其放入map中
			if(view.getTag()!=null){
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}
	/**
	 * 初始化所有含tag和id的控件监听
	 */
	private void initListeners(){
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		// Submit is not registered here; it receives this listener in initViews only if it is a
		// Button.
		idViewsMap.get(R.id.order_add_engcategory).setOnClickListener(this);
		idViewsMap.get(R.id.order_add_endaddress).setOnClickListener(this);
		idViewsMap.get(R.id.order_add_enddate).setOnClickListener(this);
		idViewsMap.get(R.id.order_add_addvehicle).setOnClickListener(this);
	}
	/**
	 * 监听点击事件
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.order_add_engcategory:
			List<String> typelist=new ArrayList<String>();
			typelist = Arrays.asList(getResources().getStringArray(R.array.projecttype));
			showChoiceDialog(typelist, 1);
			break;
		case R.id.order_add_endaddress:
			showChoiceDialog();
			break;
		case R.id.order_add_enddate:
			showDateChoiceDialog();
			break;
		case R.id.order_add_addvehicle:
			//转到下一页
			Intent intent=new Intent(this,VehicleAddActivity.class);
			// Request code 8001 must match the case in onActivityResult that reads the picked
			// vehicles.
			startActivityForResult(intent,8001);
			break;
		case R.id.order_add_submit:
			// When getDatas returns false, nothing is sent and isSubmit stays false.
			if(getDatas()){
				if(!isSubmit){
					isSubmit=true;
					showLoadDialog("正在提交...");
					sendDatas();
				}else{
					showToast("不能重复提交");
				}	
			}
			break;
		case R.id.item_ordervehicle_delete:
			// The delete control carries its row position under TAG_FIRST. Unboxing it to int
			// makes remove take the index overload rather than remove(Object). The list is changed
			// before the height recompute and refresh so that both see the new count.
			int pos=(Integer) view.getTag(R.id.TAG_FIRST);
			choiceVehicle.remove(pos);
			setListViewHeightBasedOnChildren(listview);
			adapter.notifyDataSetChanged();
			break;
		case R.id.titlelay_left:
			finish();
			break;
		}
	}
	/**
	 * 提交数据
	 */
	private void sendDatas(){
		RequestParams params=new RequestParams(datasMap);
		HttpUtil.post(senddata_url, params, new JsonHttpResponseHandler(){
			// Both failure overloads are overridden so that a JSON error body and a plain-text
			// error body each clear isSubmit and close the dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.e(activity.getClass().getSimpleName()+" getdata onfailure ", "--"+statusCode+"--"+throwable.getMessage());
				activity.showToast("错误代码:"+statusCode+"请联系客服人员");
				isSubmit=false;
				closeLoadDialog();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(activity.getClass().getSimpleName()+" getdata onfailure ", "--"+statusCode+"--"+responseString);
				activity.showToast("错误代码:"+statusCode+"请联系客服人员");
				isSubmit=false;
				closeLoadDialog();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Status "1" shows the message and closes the screen. Any other status shows
					// the message and keeps the form open for another try.
					if(response.getString("status").equalsIgnoreCase("1")){
						activity.showToast(response.getString("msg"));
						// The isSubmit reset and closeLoadDialog below still run after finish is
						// requested.
						activity.finish();
					}else{
						activity.showToast(response.getString("msg"));
					}
					isSubmit=false;
					closeLoadDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					// JSON 解析错误 服务器返回数据错误
					activity.showToast(activity.getString(R.string.net_response_dataerror));
					isSubmit=false;
					closeLoadDialog();
				}
				
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onRetry(int retryNo) {
				Log.d(activity.getClass().getSimpleName()+" getdata retry ", retryNo+" times");
				super.onRetry(retryNo);
			}
		});
	}
	/**
	 * 获取上传的数据
	 */
	private boolean getDatas(){
		if(!Utils.isEmpty(user_id)){
			// The map is cleared first so keys from an earlier attempt do not linger. user_id goes
			// in before the tag values, so a view tagged user_id would overwrite it.
			datasMap.clear();
			datasMap.put("user_id", user_id);
			for (Map.Entry<String, View> entry : tagViewsMap.entrySet()){ 
				View view=entry.getValue();
				String value=getViewContent(view);
				if(!checkData(entry.getKey(),value)){
					return false;
				}
				datasMap.put(entry.getKey(), value);
			}
			
			StringBuilder carid=new StringBuilder();
			for(VehicleBean item:choiceVehicle){
				carid=carid.append(item.getCar_id()+",");
			}
			// 去掉末尾的逗号
			datasMap.put("carid", carid.length()>0 ? carid.toString().substring(0, carid.length()-1) : "");
			return true;
		}else{
			showToast("非法用户,禁止操作");
		}
		return false;
	}
	/**
	 * 验证数据
	 */
	private boolean checkData(String key,String value){
		return true;
	}
	/**
	 * 施工类型选择
	 * @param list
	 * @param flag
	 */
	private void showChoiceDialog(List<String> list,final int flag){
		showSelectDiaLog(this, list,
			new OnSelectorListener() {
				@Override
				public void onSelected(WheelView selecter) {
					// Only flag 1 is handled, writing the selected project type into the view
					// tagged engcategory; cancel does nothing for any flag.
					switch (flag) {
					case 1:
						String choicetype=selecter.getAdapter().getItem(selecter.getCurrentItem());
						setViewContent(tagViewsMap.get("engcategory"), choicetype);
						break;
					}
				}
				@Override
				public void onCancel() {
					switch (flag) {
					case 1:
						break;
					}
				}
			});
	}
	/**
	 * 卸货地址选择
	 */
	private void showChoiceDialog(){
		showSelectDiaLog(this, new com.torvovio.platform.view.areawheel.OnSelectorListener() {
			@Override
			public void onSelected(WheelCitys e) {
				// Province and city names are joined with no separator.
				String choiceaddress=e.getmCurrentProviceName()+e.getmCurrentCityName();
				setViewContent(tagViewsMap.get("endaddress"), choiceaddress);
			}
			@Override
			public void onCancel() {}
		});
	}
	/** 
	 * 租用结束时间
	 */
	private void showDateChoiceDialog(){
		// The date wheel starts at the current date and time and writes its YYMMDD result into the
		// view tagged enddate.
		showWheelDiaLog("",this,WheelMain.TYPE_YYMMDD,null,Utils.getCurrentDateTime(),null,
				new OnOkSelectorListener(){ 
	
					@Override
					public void onOkSelector(WheelMain wheelMain) {
						String value=wheelMain.getTime(WheelMain.TYPE_YYMMDD);
						setViewContent(tagViewsMap.get("enddate"), value);
					}
					
			});
	}
	
	
	/**
	 * 选择车子后的返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Vehicles are added only for a RESULT_OK reply with request code 8001 and a non-null
		// Intent.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 8001:
				if(data!=null){
					checkRepeat((ArrayList<VehicleBean>) data.getSerializableExtra("choiceVehicle"));
					setListViewHeightBasedOnChildren(listview);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	/**
	 * Appends each incoming vehicle whose car id is not yet in choiceVehicle. Accepted vehicles
	 * join choiceVehicle at once, so repeats inside the incoming list are dropped too: existing
	 * [A] plus incoming [A, B, B] gives [A, B].
	 */
	private void checkRepeat(ArrayList<VehicleBean> serializableExtra) {
		// 添加选中的车辆, skipping the ones already in the list (same car id)
		for (VehicleBean bean : serializableExtra) {
			boolean repeat = false;
			for (VehicleBean chosen : choiceVehicle) {
				repeat = repeat || chosen.getCar_id().equals(bean.getCar_id());
			}
			if (!repeat) {
				choiceVehicle.add(bean);
			}
		}
	}
	/***
	 * 动态设置listview的高度 item 总布局必须是linearLayout
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len=listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Each row is built fresh from the adapter and measured with an unspecified size, so
			// its measured height is its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304. Math.max keeps an
		// empty list at 0 instead of minus one divider.
		params.height = totalHeight    // 最后加上分割线的总高度
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
}
