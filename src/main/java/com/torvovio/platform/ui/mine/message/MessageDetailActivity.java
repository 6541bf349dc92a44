/*
 * Shows one message's details. It fetches the message with the message_id from the launching
 * intent, then fills in each view whose tag equals a field name in the reply. onCreate indexes all
 * views by id and by tag, sets the title, sends request 8001 and wires the back button. The
 * handler passes a successful reply to showNetData.
 */
package com.torvovio.platform.ui.mine.message;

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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情页
 *
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener{
	private MessageDetailActivity _this = this;
	
	private Map<Integer, View> idViewsMap;//存放布局id和view
	private Map<String, View> tagViewsMap;//存放数据key和控件
	
	private String title = "信息查看";
	private String title_right = "";
	
	private HashMap<String,String> requestMap;
	private HashMap<String, String> datasMap;
	
	private String getdata_url = constants.MESSAGE_DETAIL;
	
	/** 主线程Handler */
 	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
 		 public void handleMessage(Message msg) {
 			switch (msg.what) {
			 	case 8001:
			 		// Replies that are not SUCCESS, and any other message code, are ignored and
			 		// leave the page as it is.
			 		if(msg.arg1==HttpClientTask.SUCCESS)showNetData(msg.obj.toString());
			 		break;
			 	default:
			 		break;
			}
         }
     };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message_detail);
		
		initViews();
		initDatas();
		initListener();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for(View view : list){
			// Views without an id (View.NO_ID, which is -1) are skipped. The title and back button
			// are later looked up through this map, so they need ids.
			if(view.getId() > View.NO_ID){
				idViewsMap.put(view.getId(), view);
			}
			if(view.getTag() != null){
				// A later view with the same tag string replaces an earlier one in the map.
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}
	
	private void initDatas() {
 		// This must run after initViews, because both title lookups read idViewsMap.
 		setViewContent(idViewsMap.get(R.id.title),title);
		setViewContent(idViewsMap.get(R.id.title_right),title_right);
 		
		requestMap = new HashMap<String, String>();
        requestMap.put("message_id", getIntent().getStringExtra("message_id"));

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

 	/**
     * 发请求网络请求
     */
	private void getDatas() {	
		HttpClientTask task = new HttpClientTask(this,mHandler);
     	task.getJSONData(getdata_url, requestMap, 8001);
	}

	/**
	 * 赋值
	 */
	private void showNetData(String jsonString){
		try {
			JSONObject data = new JSONObject(jsonString);
			datasMap = JSONUtils.JSONObjet2Map(data);
			for(Map.Entry<String, String> entry:datasMap.entrySet()){
				// Empty values are skipped, so the matching view keeps its current text instead of
				// being blanked.
				if(Util.isEmpty(entry.getValue()))continue;
				if(tagViewsMap.containsKey(entry.getKey())){
					View view = tagViewsMap.get(entry.getKey());
					// The createdate check ignores case, but the tag lookup above it does not.
					if("createdate".equalsIgnoreCase(entry.getKey())){
						setViewContent(view,DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
		     		}else{
		     			setViewContent(view,entry.getValue());
		     		}
				}else{
					// Keys with no view tagged to match are only logged.
					Log.d("showData", "data---"+entry.getKey()+"----  not  use");//多输出一下，测试没用到的数据
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("服务器数据异常");
		}
	}
	
}
