/*
 * Shows one maintenance record read-only. On creation it indexes the layout's views by id and by
 * tag, then sends a GET carrying the record id from the launching intent. It copies each non-empty
 * field of the returned data object into the view whose tag equals the field name. The image field
 * is split into paths for the grid adapter rather than shown as text. onCreate must run initViews
 * before initDatas, because the title setup and the reply handling both look views up in the maps
 * it fills.
 */
package com.torvovio.platform.ui.mine.driver.maintenancelog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.SimpleImageGridViewAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.JSONUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.open.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维保记录详情
 */
public class MaintainlogDetailActivity extends BaseActivity implements View.OnClickListener {

	private MaintainlogDetailActivity activity = this;

	private String title = "保养记录详情", title_right = "";
	
	private String getdata_url = constants.DRIVER_MANTAINLOG_DETAIL;

	/** 参数 **/
	private HashMap<String, String> requestMap;
	
	/** 接收数据Map 及填充 **/
	private HashMap<String, String> datasMap;
	private HashMap<String, String> vehicleData;
	
	/**控件的Map集合，方便成员获取**/
	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;
	private SimpleImageGridViewAdapter imageAdapter;
	private List<String> imagePathList;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_baoyang_detail);
		initViews();
		initDatas();
		initListener();
	}


	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		// Every descendant with a real id (above View.NO_ID, which is -1) is indexed by id, and
		// every tagged one by its tag text. When a tag repeats, the last view found wins, so each
		// field name should be used on one view only.
		for(View view : list){
			if(view.getId() > View.NO_ID){
				idViewsMap.put(view.getId(), view);
			}
			if(view.getTag() != null){
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}
	
	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);

		requestMap = new HashMap<String, String>();
		imagePathList = new ArrayList<String>();
		imageAdapter = new SimpleImageGridViewAdapter(this, imagePathList);
		// parseImagePath later refills imagePathList in place and then notifies this adapter,
		// which was built from that same list.
		imageAdapter.setMaxNumber(6);
		GridView gridView1 = (GridView) idViewsMap.get(R.id.annexadded);
		gridView1.setAdapter(imageAdapter);
		
		requestMap.put("maintain_id", getIntent().getStringExtra("maintain_id"));
		// The comparison ignores case, and a missing flag counts as not "driver". So machineid=1
		// is sent for every caller except one that passes "driver".
		if (!"driver".equalsIgnoreCase(getIntent().getStringExtra("flag"))) {
			requestMap.put("machineid", "1");
		}
		vehicleData = (HashMap<String, String>) getIntent().getSerializableExtra("vehicleData");
		
		getDatas();
	}

	private void initListener() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void getDatas() {
		RequestParams params = new RequestParams(requestMap);
		HttpUtil.get(getdata_url, params,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						Log.e(activity.getClass().getSimpleName()
								+ " getdata onfailure ", "--" + statusCode
								+ "--" + throwable.getMessage());
						activity.showToast("错误代码:" + statusCode
								+ "请联系客服人员");
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						try {
							// A status of "1" renders the data object, and any other status shows
							// the server's msg. A missing key throws JSONException, which leads to
							// the generic data-error toast.
							if (response.getString("status").equalsIgnoreCase(
									"1")) {
								activity.showNetData(response
										.getJSONObject("data"));
							} else {
								activity.showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							activity.showToast(activity
									.getString(R.string.net_response_dataerror));
						}

						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onRetry(int retryNo) {
						Log.d(activity.getClass().getSimpleName()
								+ " getdata retry ", retryNo + " times");
						super.onRetry(retryNo);
					}
				});
	}
	private void showNetData(JSONObject data) {
		datasMap = JSONUtils.JSONObjet2Map(data);
		// Entries with empty values are skipped, so their views keep the text from the layout.
		// Keys with no matching tag are only logged.
		for (Map.Entry<String, String> entry : datasMap.entrySet()) {
			if (!Util.isEmpty(entry.getValue())) {
				if ("annexadded".equalsIgnoreCase(entry.getKey())) {
					parseImagePath(entry.getValue());
					continue;
				}

				if (tagViewsMap.containsKey(entry.getKey())) {
					View view = tagViewsMap.get(entry.getKey());
					// createdate is reformatted as yyyy-MM-dd, and maintenanceamount gets the 元
					// suffix, so 350 shows as 350元.
					if ("createdate".equalsIgnoreCase(entry.getKey())) {
						setViewContent(view, DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
					}else if("maintenanceamount".equalsIgnoreCase(entry.getKey())){
						setViewContent(view, entry.getValue()+"元");
					}else {
						setViewContent(view, entry.getValue());
					}

				} else {
					Log.d("showData", "data---" + entry.getKey() + "----  not  use");
				}
			}
		}
	}
	

	/**
	 * 解析图片地址
	 */
	public void parseImagePath(String value) {
		// Clearing first makes each call replace the earlier images instead of adding to them.
		// split drops trailing empty strings, so "a.jpg,b.jpg," yields two paths.
		imagePathList.clear();
		imagePathList.addAll(Arrays.asList(value.split(",")));
		imageAdapter.notifyDataSetChanged();
	}
}
