/*
 * Shows and edits a driver's profile. On create it loads the profile for user_id (request 8000)
 * and fills views whose tag matches a returned key. The title-right label works as a mode switch:
 * "编辑" means read-only, so a tap enables editing; "保存" means editing, so a tap validates every
 * tagged field and posts them (request 8001). A success reply returns the screen to read-only. The
 * sex and birthday pickers only open while isEditable is true.
 */
package com.torvovio.platform.ui.mine.driver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.view.datetime.OnOkSelectorListener;
import com.torvovio.platform.view.datetime.WheelMain;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.listener.OnSelectorListener;
import com.tencent.open.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DriverInformationSetupActivity extends BaseActivity implements View.OnClickListener {
	private DriverInformationSetupActivity activity = this;
    private Map<Integer,View> idViewsMap;
    private Map<String,View> tagViewsMap;
    private String user_id;
    private final String title = "信息设置";
    /**
     * Initial label of the right title button. onClick compares against this exact text to choose
     * between entering edit mode and saving.
     */
    private final String title_right = "编辑";
    private final String getdata_url = constants.DRIVER_GETINFORMATION;
    private final String senddata_url = constants.DRIVER_UPDATEINFORMATION;
    private HashMap<String,String> datasMap;
    private boolean isSubmit = false;//false 未提交  true 已提交
    /**
     * Gates the sex and birthday pickers. It changes only through setEditable.
     */
    private boolean isEditable = false;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Reply to getNetDatas. The dialog closes whatever the result, and only a success
				// fills the views.
				case 8000:
					if(msg.arg1 == HttpClientTask.SUCCESS){
						showNetData(msg.obj.toString());
					}
					closeLoadDialog();
					break;
				// Reply to sendDatas. Both branches clear isSubmit so a save can be retried, and a
				// success also leaves edit mode.
				case 8001:
					if (msg.arg1 == HttpClientTask.SUCCESS) {
						isSubmit = false;
						closeLoadDialog();
						activity.showToast("提交成功");
						setEditable(false);
					}else{
						isSubmit = false;
						closeLoadDialog();
					}
					break;
			default:
				break;
			}
		}};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_informationsetup);
		initViews();
		initDatas();
		initListeners();
	}
	
	/**
	 * 加载数据
	 */
	private void initDatas(){
		 setViewContent(idViewsMap.get(R.id.title), title);
		 setViewContent(idViewsMap.get(R.id.title_right), title_right);
		 user_id = getLoginUserId();
		 datasMap = new HashMap<String, String>();
		 // Must follow the user_id assignment, since getNetDatas puts user_id into the request.
		 getNetDatas();
	}
	
	/**
	 * 初始化控件
	 */
	@SuppressLint("UseSparseArrays")
	private void initViews(){
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		//把所有的view放入map，方面从viewID和view对象之间的相互查询
		for(View view:list){
			if(view.getId() > View.NO_ID){
				idViewsMap.put(view.getId(), view);
				// Every Button with an id gets this activity as its listener, which is how
				// R.id.submit reaches onClick without being named in initListeners.
				if(view instanceof Button)
					view.setOnClickListener(this);
			}
			if(view.getTag() != null)
				tagViewsMap.put(view.getTag().toString(),view);
		}
	}
	/**
	 * 加载监听器
	 */
	private void initListeners(){
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.titlelay_right).setOnClickListener(this);
		idViewsMap.get(R.id.driver_information_birthday).setOnClickListener(this);
		idViewsMap.get(R.id.driver_information_sex).setOnClickListener(this);
	}
	/**
	 * 页面按钮事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlelay_left:
				finish();
				break;
			case R.id.titlelay_right://编辑 
				// In read-only mode the first tap only enables editing. Once the label reads "保存",
				// the next tap validates and saves.
				if("编辑".equals(getViewContent(idViewsMap.get(R.id.title_right)))){
					setEditable(true);
				}else{
					if(getDatas()){
						if(!isSubmit){
							isSubmit = true;
							showLoadDialog("正在提交...");
							// The save dialog is set not cancelable, while the load dialog in
							// getNetDatas is set cancelable.
							setLoadDialogCancelable(false);
							sendDatas();
						}else{
							showToast("不能重复提交");
							return;
						}
					}
				}
				break;
			case R.id.submit:
				if(getDatas()){
					if(!isSubmit){
						isSubmit = true;
						showLoadDialog("正在提交...");
						setLoadDialogCancelable(false);
						sendDatas();
					}else{
						showToast("不能重复提交");
						return;
					}
				}
				break;
			case R.id.driver_information_sex: //弹出性别选择对话框
				if(isEditable){
					// Flag 1 selects the sex branch in showChoiceDialog.
					List<String> sexList = Arrays.asList(getResources().getStringArray(R.array.gender));
					showChoiceDialog(sexList,1);
				}
				break;
			case R.id.driver_information_birthday://弹出日期选择对话框
				if(isEditable){
					showDateChoiceDialog();
				}
				break;
			default:
				break;
		}
	}
	
	
	private void setEditable(boolean isEditable){
		// Views tagged username, tel, sex, birthdata and email must exist and match the casts
		// below. Otherwise this throws.
		this.isEditable = isEditable;
		if(isEditable){
			((TextView)idViewsMap.get(R.id.title_right)).setText("保存");
			
			// In edit mode the text fields get a rounded background and are enabled. sex and
			// birthdata instead get a right-side choice icon, because the pickers fill them.
			tagViewsMap.get("username").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((EditText)tagViewsMap.get("username")).setEnabled(true);
			tagViewsMap.get("tel").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((EditText)tagViewsMap.get("tel")).setEnabled(true);
			tagViewsMap.get("sex").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((TextView)tagViewsMap.get("sex")).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_icon_normal), null);
			
			tagViewsMap.get("birthdata").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((TextView)tagViewsMap.get("birthdata")).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_icon_normal), null);
			tagViewsMap.get("email").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner));
			((EditText)tagViewsMap.get("email")).setEnabled(true);
		}else{
			((TextView)idViewsMap.get(R.id.title_right)).setText("编辑");
			
			// In read-only mode the fields get a gray background and are disabled, and the choice
			// icons are removed.
			tagViewsMap.get("username").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((EditText)tagViewsMap.get("username")).setEnabled(false);
			tagViewsMap.get("tel").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((EditText)tagViewsMap.get("tel")).setEnabled(false);
			tagViewsMap.get("sex").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((TextView)tagViewsMap.get("sex")).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			tagViewsMap.get("birthdata").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((TextView)tagViewsMap.get("birthdata")).setCompoundDrawablesWithIntrinsicBounds(null, null, null , null);
			tagViewsMap.get("email").setBackground(getResources().getDrawable(R.drawable.shape_text_roundcorner_gray1));
			((EditText)tagViewsMap.get("email")).setEnabled(false);
		}
	}

	/**
	 * 提交机手信息
	 */
	private void sendDatas(){
		new HttpClientTask(activity,mHandler).postData(senddata_url,datasMap,8001);
	}

	/**
	 * 获取页面中需要获取的内容
	 */
	private boolean getDatas(){
		
		if(!Utils.isEmpty(user_id)){
			// Same flow as on the feedback screen: clear the map, add user_id, then validate and
			// copy each tagged view, failing at the first invalid one.
			datasMap.clear();
			datasMap.put("user_id", user_id);
			for(Map.Entry<String, View> entry:tagViewsMap.entrySet()){
				View view = entry.getValue();
				String value = getViewContent(view);
				if(!checkData(entry.getKey(),value))
					return false;
				datasMap.put(entry.getKey(), value);
			}
			return true;
		}else{
			showToast("非法用户,禁止操作");
			return false;
		}
	}
	
	/**
	 * 检测各输入项: 出生日期、姓名、电话、邮箱、性别
	 * 
	 * @return 符合条件返回true ，否则返回false
	 */
	private boolean checkData(String tag,String value){


		// Rules per tag. birthdata and sex are required. username is required and limited to 10
		// characters (11 fails). tel is required and must pass Utils.isMobileNO. email is optional
		// but must pass Utils.isMail when present. Other tags pass.
		if("birthdata".equalsIgnoreCase(tag)){
			if (Utils.isEmpty(value)) {
				showToast("请选择出生日期");
				return false;
			}
		} else if("username".equalsIgnoreCase(tag)){
			if (Utils.isEmpty(value)) {
				showToast("请填写机手姓名");
				return false;
			}else{
				if(value.length() > 10){
					showToast("机手姓名不超过10个字");
					return false;
				}
			}
		}else if("tel".equalsIgnoreCase(tag)){
			if (Utils.isEmpty(value)) {
				showToast("请填写联系电话");
				return false;
			}else if(!Utils.isMobileNO(value)){
				showToast("请输入正确手机格式");
				return false;
			}
		}else if("email".equalsIgnoreCase(tag)){
			// An empty email returns early with true, which makes the field optional.
			if (Utils.isEmpty(value)) {
				return true;
			}else if(!Utils.isMail(value)){
				showToast("邮箱格式不正确");
				return false;
			}
		}else if("sex".equalsIgnoreCase(tag)){
			if (Utils.isEmpty(value)) {
				showToast("请选择性别");
				return false;
			}
		}

		return true;
	}
	/**
	 * 获取服务器上数据,并显示在页面
	 */
	private void getNetDatas(){
		showLoadDialog("正在加载数据，请稍等...");
		setLoadDialogCancelable(true);
		HashMap<String,String> requestMap = new HashMap<String, String>();
		requestMap.put("user_id", user_id);
		HttpClientTask task = new HttpClientTask(this, mHandler);
		task.getJSONData(getdata_url, requestMap,8000);
	}
	
	/**
	 * 服务 返回 的数据 显示在界面中
	 * @param jsonString json数据
	 */
	private void showNetData(String jsonString){
		try {
			JSONObject data = new JSONObject(jsonString);
			// Replaces datasMap with the server's fields. getDatas clears and rebuilds it before
			// every send.
			datasMap = JSONUtils.JSONObjet2Map(data);
			View view;
			for(Map.Entry<String, String> entry:datasMap.entrySet()){
				// Empty values are skipped, so the view keeps its current text. Keys with no
				// matching tagged view are only logged.
				if(!Util.isEmpty(entry.getValue())){
					if(tagViewsMap.containsKey(entry.getKey())){
						view = tagViewsMap.get(entry.getKey());
						setViewContent(view, entry.getValue());
					}else{
						Log.d("showData", "data---"+entry.getKey()+"----  not  use");
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			showToast("服务器数据异常");
		}
	
	}
	
	/**
	 * 显示出生日期选择对话框
	 */
	private void showDateChoiceDialog(){
		// Opens the wheel in year-month-day mode. On OK, the date read with the same type is
		// written into the birthday view.
		showWheelDiaLog("", this, WheelMain.TYPE_YYMMDD, null,Utils.getCurrentDateTime(), null, new OnOkSelectorListener() {
			@Override
			public void onOkSelector(WheelMain main) {
				String value = main.getTime(WheelMain.TYPE_YYMMDD);
				setViewContent(idViewsMap.get(R.id.driver_information_birthday),value);
    		}
		});
	}
    
    /**
     * 显示性别选择 对话框
     * @param chinese 带选择的内容
     * @param flag   判断是那一级菜单
     */
    private void showChoiceDialog(List<String> chinese,final int flag){
    	showSelectDiaLog(this, chinese, new OnSelectorListener() {
			@Override
			public void onSelected(WheelView wheel) {
				switch (flag) {
				case 1://选择性别
					// Takes the label at the wheel's current index from its adapter and puts it in
					// the sex-tagged view. Cancelling leaves the view unchanged.
					String choicesex = wheel.getAdapter().getItem(wheel.getCurrentItem());
					setViewContent(tagViewsMap.get("sex"), choicesex);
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
