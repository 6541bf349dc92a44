/*
 * Shows and edits the logged-in user's account settings. On creation it indexes every view from
 * getAllChildViews by id and by tag, then fills the tagged head image, name and phone views from
 * the cached PersonalBean. Each onResume asks the server for user info (message 8001). mHandler
 * parses the reply into datasMap, pushes values into matching tagged views and writes them back to
 * the cache. Taps open editors, the image chooser or a logout prompt, and a chosen picture is
 * uploaded (message 8002), which triggers a fresh fetch on success.
 */
package com.torvovio.platform.ui.mine.setup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.torvovio.platform.R;
import com.torvovio.platform.application.MyApplication;
import com.torvovio.platform.bean.PersonalBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogChooseImage;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号设置
 * 
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener {
	private SetupActivity _this = this;
	private String title = "账号设置", title_right = "";
	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;
	/**
	 * datasMap holds the current field values by key, first from the cache and then replaced
	 * wholesale by each server reply; requestMap carries only user_id for the info request.
	 */
	private HashMap<String, String> datasMap, requestMap;// 存储数据
	private DialogChooseImage dialogChooseImage;

	private String picPath;

	private String GETDATA_URL = constants.MINE_USER_INFORMATION;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_setup);
		// initViews must run first, because initDatas and initListener read from the maps it
		// fills.
		initViews();
		initDatas();
		initListener();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View v : list) {
			// View.NO_ID is -1, so any view with an assigned id is indexed; a later view with the
			// same id or tag string overwrites the earlier one.
			if (v.getId() > View.NO_ID) {
				idViewsMap.put(v.getId(), v);
			}
			if (v.getTag() != null) {
				tagViewsMap.put(v.getTag().toString(), v);
			}
		}
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		setViewContent(idViewsMap.get(R.id.title_right), title_right);
		datasMap = new HashMap<String, String>();
		requestMap = new HashMap<String, String>();
		// requestMap is ready here, before onResume first calls getDatas.
		requestMap.put("user_id", getLoginUserId());
		getNativeData();
	}
	
	/**
	 * Shows cached values at once, so the screen is filled before the network reply arrives.
	 */
	private void getNativeData(){
		PersonalBean bean = getPersonalInfo();
		setViewContent(tagViewsMap.get("imghead"), bean.getImghead());
		datasMap.put("imghead", bean.getImghead());
		setViewContent(tagViewsMap.get("username"), bean.getUsername());
		datasMap.put("username", bean.getUsername());
		setViewContent(tagViewsMap.get("phone"), bean.getPhone());
		datasMap.put("phone", bean.getPhone());
	}
	
	@Override
	protected void onResume() {
		// Refetching on every resume also refreshes the screen after returning from the nickname
		// or phone editors.
		getDatas();
		super.onResume();
	}

	private void initListener() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
		idViewsMap.get(R.id.mine_setup_imghead).setOnClickListener(this);
		idViewsMap.get(R.id.mine_setup_nickname).setOnClickListener(this);
		idViewsMap.get(R.id.mine_setup_password).setOnClickListener(this);
		idViewsMap.get(R.id.mine_setup_tel).setOnClickListener(this);
		findViewById(R.id.loginout).setOnClickListener(this);// 退出登录
	}

	@Override
	public void onClick(View v) {
		 Intent intent;
		switch (v.getId()) {
		case R.id.mine_setup_imghead:
			 // The dialog is kept in a field so that onActivityResult can read its photo URI
			 // later.
			 dialogChooseImage = new DialogChooseImage(this);
			 dialogChooseImage.show();
			break;
		case R.id.mine_setup_nickname:
			intent = new Intent(_this, NicknameEditActivity.class);
			// The editor receives the current value, or "" when the last server reply had no such
			// key.
			if (datasMap != null && datasMap.containsKey("username")) {
				intent.putExtra("username", datasMap.get("username"));
			} else {
				intent.putExtra("username", "");
			}
			startActivityForResult(intent, 9000);
			break;
		case R.id.mine_setup_tel:
			intent = new Intent(_this, PhoneEditActivity.class);
			if (datasMap != null && datasMap.containsKey("phone")) {
				intent.putExtra("phone", datasMap.get("phone"));
			} else {
				intent.putExtra("phone", "");
			}
			startActivityForResult(intent, 9000);
			break;
		case R.id.mine_setup_password:
			intent = new Intent(_this, PasswordEditActivity.class);
			startActivity(intent);
			break;
		case R.id.loginout:
			DialogPrompt.showDialogPromptHasNO(this, "确定退出登录？", new DialogPrompt.OnPromptDialogListener() {
				@Override
				public void backPromptDialog(int mark) {
					// Confirming replaces the cached profile with an empty bean, signs off the
					// analytics profile, closes all activities and opens login; mark is not
					// checked.
					setPersonalfo(new PersonalBean());
					MobclickAgent.onProfileSignOff();
					MyApplication.getInstance().finishAll();// 关闭所有Activity
					startActivity(LoginActivity.class);
				}
			});
			break;
		case R.id.titlelay_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Function: 获取网络数据
	 */
	private void getDatas() {
		setLoadDialogCancelable(true);
		HttpClientTask httpTask = new HttpClientTask(this, mHandler);
		// Request code 8001 routes the reply to the matching case in mHandler.
		httpTask.getJSONData(GETDATA_URL, requestMap, 8001);
	}

	/**
	 * Function: 将网络数据显示到View上
	 */
	private void showNetData(String jsonData) {
		try {
			JSONObject object = new JSONObject(jsonData);
			// The map is replaced, not merged, so keys missing from this reply are gone from
			// datasMap afterwards.
			datasMap = JSONUtils.JSONObjet2Map(object);
			for (Map.Entry<String, String> entry : datasMap.entrySet()) {
				if (tagViewsMap.containsKey(entry.getKey())) {
					View view = tagViewsMap.get(entry.getKey());
					// Only createdate is reformatted, as yyyy-MM-dd; every other value is shown as
					// returned.
					if ("createdate".equalsIgnoreCase(entry.getKey())) {
						setViewContent(view, DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
					} else {
						setViewContent(view, entry.getValue());

					}
				} else {
					Log.d("showData", "data---" + entry.getKey() + "----  not  use");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("服务器数据异常");
		}
		// Runs even after a JSONException, when datasMap still holds the earlier values; a key
		// absent from the map sets that bean field to null.
		PersonalBean personBean = getPersonalInfo();
		personBean.setLoginname(datasMap.get("loginname"));
		personBean.setSex(datasMap.get("sex"));
		personBean.setUsername(datasMap.get("username"));
		personBean.setImghead(datasMap.get("imghead"));
		personBean.setPhone(datasMap.get("phone"));
		setPersonalfo(personBean);
	}

	// 选择或拍摄照片后返回
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, and picPath is cleared so an earlier path is not
		// reused.
		if (resultCode == RESULT_OK) {
			picPath = null;
			switch (requestCode) {
			case DialogChooseImage.CODE_ALBUM:// 从相册选择
				picPath = ImageOpera.getImageAbsolutePath(this, data.getData());
				if (!Utils.isEmpty(picPath)) {
					postImageDatas(picPath);
				}
				break;
			case DialogChooseImage.CODE_PHOTOGRAPH:// 拍照
				// Uses dialogChooseImage, created when the head image row was tapped.
				if (dialogChooseImage == null) {
					break;
				}
				picPath = ImageOpera.getImageAbsolutePath(this, dialogChooseImage.getPhotoUri());
				if (!Utils.isEmpty(picPath)) {
					postImageDatas(picPath);
				}
				break;
			default:
				break;
			}
		}
	}

	// 上传头像
	private void postImageDatas(String filePath) {
		HttpClientTask httpTask = new HttpClientTask(this, mHandler);
		Map<String, String> textParams = new HashMap<String, String>();
		textParams.put("user_id", getLoginUserId());
		File uploadFile = new File(filePath);
		// The file is checked before the loading dialog appears, so an early return leaves no
		// dialog open.
		if (!uploadFile.exists()) {
			showToast("未找到头像照片");
			return;
		}
		Map<String, File> fileParams = new HashMap<String, File>();
		fileParams.put("imghead", uploadFile);
		showLoadDialog("正在上传头像...");
		// Request code 8002 routes the upload reply to mHandler; the file is sent under the
		// imghead field.
		httpTask.postData(constants.MINE_USER_UPDATEIMGHEAD, textParams, fileParams, 8002);
	}

	// 使用消息机制，所有请求都在此获取回调
	@SuppressLint({ "HandlerLeak", "NewApi" })
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:// 获取用户信息
				// The dialog is closed whatever the outcome; only a successful, non-null reply is
				// shown.
				closeLoadDialog();
				if (msg.arg1 == HttpClientTask.SUCCESS && msg.obj != null) {
					showNetData(msg.obj.toString());
				}
				break;
			case 8002:// 上传头像
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					showToast("头像修改成功");
					closeLoadDialog();
					// Calling onResume reruns getDatas, so the new head image URL is loaded from
					// the server.
					onResume();
				} else {
					closeLoadDialog();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Passing null removes every pending message, so no reply reaches the handler after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
