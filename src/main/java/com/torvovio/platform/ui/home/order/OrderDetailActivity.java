/*
 * Shows one order read-only: it indexes the layout's views by id and by tag, requests the order
 * with the order_id from the launching Intent, and fills the screen from the reply. Each field of
 * the reply's data object goes into the view whose tag equals the field name, and carList is
 * expanded into one inflated row per vehicle. initViews must run before the other steps, which all
 * look views up in the maps it builds.
 */
package com.torvovio.platform.ui.home.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.open.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * activity
	 */
	private OrderDetailActivity activity=this;
	
	private String title="订单详情";// 本页面title
	private String title_right="";
	/**获取数据的url*/
	private String getdata_url=constants.ORDER_DETAILS;
	/**提交数据的url*/
	private String senddata_url="";
	private Map<Integer, View> idViewsMap;//所有控件id和view的映射
	private Map<String,View> tagViewsMap;//含有tag属性的控件和view的映射
	private HashMap<String, String> datasMap;//提交服务器的数据

	private LinearLayout vehicleLayout;//显示车辆信息布局
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		initViews();
		initDatas();
		initListener();
	}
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
				// When two views share the same tag text, the later one in the list replaces the
				// earlier.
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}
	private void initDatas(){
		setViewContent(idViewsMap.get(R.id.title), title);//设置title
		vehicleLayout = (LinearLayout) idViewsMap.get(R.id.order_detail_vehicles);//显示车辆信息布局
		//getData
		datasMap=new HashMap<String, String>();
		datasMap.put("order_id", getIntent().getStringExtra("order_id"));
		getDatas();
	}
	private void initListener(){
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.titlelay_left:
			finish();
			break;
		}
	}
	
	/**get data*/
	private void getDatas(){
		RequestParams params=new RequestParams(datasMap);
		HttpUtil.get(getdata_url, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.e(activity.getClass().getSimpleName()+" getdata onfailure ", "--"+statusCode+"--"+throwable.getMessage());
				activity.showToast("错误代码:"+statusCode+"请联系客服人员");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				//网络返回数据成功
				try {
					// The reply is shown only when status is the string "1", ignoring case;
					// otherwise its msg is shown. A missing status, data or msg key lands in the
					// JSONException branch.
					if(response.getString("status").equalsIgnoreCase("1")){
						activity.showNetData(response.getJSONObject("data"));
					}else{
						activity.showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// JSON 解析错误 服务器返回数据错误
					activity.showToast(activity.getString(R.string.net_response_dataerror));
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
	 * 网络数据后，显示数据
	 */
	private void showNetData(JSONObject data){
		// datasMap is replaced by the flattened reply, so from here on it holds display values,
		// not the order_id parameter.
		datasMap=JSONUtils.JSONObjet2Map(data);
		for (Map.Entry<String, String> entry : datasMap.entrySet()){
			if(!Util.isEmpty(entry.getValue())){
				// carList is expanded into vehicle rows and is also matched against the tag map
				// like any other key. Entries whose value Util.isEmpty reports as empty are
				// skipped.
				if("carList".equalsIgnoreCase(entry.getKey())){
					showVehicleData(entry.getValue());
				}
				if(tagViewsMap.containsKey(entry.getKey())){
					View view=tagViewsMap.get(entry.getKey());
					setViewContent(view, entry.getValue());
				}else{
					Log.d("showData", "data---"+entry.getKey()+"----  not  use");
				}
				
			}
			
		}
	}
	/**显示车子信息*/
	private void showVehicleData(String value){
		//type为自定义的数据类型
		if(value!=null){
			Gson gson = new Gson();
			// carList must be a JSON array of objects with string values; for example,
			// [{"a":"1"},{"a":"2"}] gives two rows.
			List<Map<String,String>> newlist = gson.fromJson(value, new TypeToken<List<Map<String,String>>>(){}.getType());
			if(newlist.size()>0){
				for(final Map<String, String> vehicleMap:newlist){
					// 填充布局
					View itemView = getLayoutInflater().inflate(R.layout.item_order_detail_vehicle,null);
					List<View> viewgrouplist=getAllChildViews(itemView);
					for (View view : viewgrouplist) {
						if(view.getTag()!=null){
							// A tagged child whose tag is missing from the vehicle map gets null
							// passed to setViewContent.
							setViewContent(view, vehicleMap.get(view.getTag()));
						}
					}
					// 添加到布局中
					vehicleLayout.addView(itemView);
				}
			}
			
		}
	}
}
