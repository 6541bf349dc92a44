/*
 * Shows the about screen by indexing the layout's views by id and by tag, setting the title bar
 * text, and requesting the about data from constants.ABOUT_US with the logged-in user's id.
 * HttpClientTask reports back to mHandler under request code 8001. showNetData then writes each
 * returned field into the view whose tag equals the field's key. initViews must run before
 * initDatas and initListener, since both look up views in the maps it fills.
 */
package com.torvovio.platform.ui.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.JSONUtils;
import com.tencent.open.utils.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private AboutActivity _this = this;
	
	private Map<Integer, View> idViewsMap;
	/**
	 * Keyed by tag.toString(); if two views share a tag string, the one later in getAllChildViews
	 * order replaces the earlier entry.
	 */
	private Map<String, View> tagViewsMap;
	
	private String title = "关于软件";
	private String title_right = "";

	private HashMap<String, String> requestMap ;
	private HashMap<String, String> datasMap ;

	private String getdata_url = constants.ABOUT_US;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_about);
		
		initViews();
		initDatas();
		initListener();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews(){
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		
		List<View> list = getAllChildViews();
		for(View view : list){
			// View.NO_ID is -1, so views without an id stay out of idViewsMap.
			if(view.getId() > View.NO_ID){
				idViewsMap.put(view.getId(), view);
			}
			if(view.getTag() != null){
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
		
	}
	
	/** 初始化基础数据 */
	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		
		requestMap = new HashMap<String, String>() ;
		requestMap.put("user_id", getLoginUserId());
		
		getDatas();
		
	}

	private void initListener(){
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(_this);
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

	/** http读取数据 */
	private void getDatas(){
		HttpClientTask task = new HttpClientTask(_this , mHandler );
		// 8001 is the what value mHandler matches; changing it here alone would make the response
		// go unhandled.
		task.getJSONData(getdata_url, requestMap , 8001);
	}

	/** 显示已从网络上获取到的数据 */
	@SuppressWarnings("unchecked")
	private void showNetData(String info){
		try {
			JSONObject jobj = new JSONObject(info);
			datasMap = JSONUtils.JSONObjet2Map(jobj);
			Iterator<Entry<String, String>> it = datasMap.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				// Values Util.isEmpty reports as empty are skipped, so the matching view keeps its
				// layout text.
				if(Util.isEmpty(entry.getValue())){
					continue;
				}
				if(tagViewsMap.containsKey(entry.getKey())){
					View view = tagViewsMap.get(entry.getKey());
					// The key createdate is matched in any letter case and reformatted by
					// DateUtils as yyyy-MM-dd; all other values are shown exactly as sent.
					if("createdate".equalsIgnoreCase(entry.getKey())){
						setViewContent(view, DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
					} else {
						setViewContent(view, entry.getValue());
					}
				} else {
					Log.d("showData", "data---"+entry.getKey()+"----  not  use") ;	
				}
			}
		} catch (JSONException e) {
			e.printStackTrace() ;
			showToast("服务器数据异常") ;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:
				// Only a SUCCESS result is displayed; any other arg1 is dropped with no toast or
				// retry.
				if(msg.arg1 == HttpClientTask.SUCCESS){
					showNetData(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	};
	}
