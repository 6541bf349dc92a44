/*
 * Builds the form for adding a driver resume. At creation it scans every child view, indexing
 * views by id and by tag, and routes button clicks to one handler. On submit, each tagged view's
 * content is read, checked by its tag key, and collected with the user id into a text map. Images
 * chosen for the two licence views are kept in a separate file map. The data is posted through an
 * HTTP task, and the reply comes back to the handler as message 8001.
 */
package com.torvovio.platform.ui.mine.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogChooseImage;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.listener.OnSelectorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简历添加
 */
public class ResumeAddActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * Kept so the anonymous handler and dialog listeners can reach the activity, where a bare
	 * `this` would mean the inner object.
	 */
	private ResumeAddActivity _this = this;
	/**
	 * Holds only views whose id is not View.NO_ID; initListeners reads from it, so it must be
	 * filled first.
	 */
	private HashMap<Integer, View> idViewsMap;
	/**
	 * Tag strings double as request field names and as lookup keys such as "type", "brand",
	 * "imgoperation" and "imgdrive"; a repeated tag keeps only the last view found.
	 */
	private HashMap<String, View> tagViewsMap;
	private HashMap<String, String> datasMap;// 文本内容
	/**
	 * Filled by loadImage and emptied key by key on long press; whether it is empty decides which
	 * endpoint sendDatas uses.
	 */
	private HashMap<String, File> filesMap;// 图片

	private LinearLayout leftTitleView;
	private TextView titleView;
	private String user_id;

	private Uri photoUri;
	private DialogChooseImage dialogChooseImage;
	/**
	 * Id of the image view last tapped; onActivityResult arrives later, and loadImage uses this to
	 * decide which slot gets the picture.
	 */
	private int choose_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_resume_add);
		// initViews must come before initListeners, because the listeners are looked up in
		// idViewsMap.
		initViews();
		initListeners();
		initDatas();
	}

	private void initDatas() {
		titleView.setText("简历添加");
		user_id = getLoginUserId();
		datasMap = new HashMap<String, String>();
		filesMap = new HashMap<String, File>();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		this.titleView = (TextView) findViewById(R.id.title);
		this.leftTitleView = (LinearLayout) findViewById(R.id.titlelay_left);

		// 获取所有控件
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
				// This is how the submit button reaches onClick, since initListeners never
				// registers it directly.
				if (view instanceof Button) {// 为按钮添加监听
					view.setOnClickListener(this);
				}
			}
			if (view.getTag() != null) {
				tagViewsMap.put(view.getTag().toString(), view);
			}
		}
	}

	private void initListeners() {
		leftTitleView.setOnClickListener(this);
		// Each of these ids must exist in the layout, or the lookup returns null and the call
		// fails.
		idViewsMap.get(R.id.driver_resume_add_brand).setOnClickListener(this);
		idViewsMap.get(R.id.driver_resume_add_type).setOnClickListener(this);
		idViewsMap.get(R.id.driver_resume_add_imgoperation).setOnClickListener(
				this);
		idViewsMap.get(R.id.driver_resume_add_imgdrive).setOnClickListener(
				this);

		idViewsMap.get(R.id.driver_resume_add_imgoperation)
				.setOnLongClickListener(this);
		idViewsMap.get(R.id.driver_resume_add_imgdrive).setOnLongClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.driver_resume_add_submit:// 提交简历
			// getDatas shows its own toast on failure; isSubmit stays true until the 8001 reply
			// resets it, blocking a second post.
			if (getDatas()) {
				if (!isSubmit) {
					isSubmit = true;
					showLoadDialog("正在提交...");
					sendDatas();
				} else {
					showToast("不能重复提交");
				}
			}
			break;
		case R.id.driver_resume_add_type:// 车辆类型
			List<String> typelist = new ArrayList<String>();
			typelist = Arrays.asList(getResources().getStringArray(
					R.array.cartype));
			// Flag 1 means vehicle type and flag 2 means brand, as matched in showChoiceDialog.
			showChoiceDialog(typelist, 1);

			break;
		case R.id.driver_resume_add_brand:// 车辆品牌
			List<String> brandList = new ArrayList<String>();
			brandList = Arrays.asList(getResources().getStringArray(
					R.array.carbrand));
			showChoiceDialog(brandList, 2);
			break;
		case R.id.driver_resume_add_imgoperation:// 操作证
		case R.id.driver_resume_add_imgdrive:// 行驶证
			// Saved before the chooser opens, because the picked image only returns later through
			// onActivityResult.
			choose_id = v.getId();
			dialogChooseImage = new DialogChooseImage(this);
			dialogChooseImage.show();
			break;
		case R.id.titlelay_left:// 返回
			finish();
			break;
		}
	}

	private void sendDatas() {
		HttpClientTask task = new HttpClientTask(_this, handler);
		// With no images, only the text map goes to the no-image endpoint. Both calls use request
		// code 8001, which the handler matches.
		if (filesMap == null || filesMap.size() == 0) {
			task.postData(constants.DRIVER_RESUME_ADD_NOIMG, datasMap, 8001);
		} else {
			task.postData(constants.DRIVER_RESUME_ADD, datasMap, filesMap, 8001);
		}
	}

	// 获取所有文本内容
	private boolean getDatas() {
		if (!Utils.isEmpty(user_id)) {
			// Cleared so fields from an earlier failed attempt are not sent again; user_id is
			// added before the tagged values.
			datasMap.clear();
			datasMap.put("user_id", user_id);
			// HashMap order is unspecified, so when several fields are empty, which toast appears
			// first is not fixed; the loop stops at the first failure.
			for (Map.Entry<String, View> entry : tagViewsMap.entrySet()) {
				View view = entry.getValue();
				String value = getViewContent(view);
				if (!checkData(entry.getKey(), value)) {
					return false;
				}
				datasMap.put(entry.getKey(), value);
			}
			return true;
		} else {
			showToast("非法用户,禁止操作");
			return false;
		}
	}

	// 检验内容
	private boolean checkData(String key, String value) {
		boolean flag = false;
		if ("brand".equals(key) && Utils.isEmpty(value)) {
			showToast("车辆品牌不能为空");
		} else if ("type".equals(key) && Utils.isEmpty(value)) {
			showToast("车辆类型不能为空");
		} else if ("tonnage".equals(key) && Utils.isEmpty(value)) {
			showToast("车辆吨位不能为空");
		} else if ("driverdate".equals(key) && Utils.isEmpty(value)) {
			showToast("驾驶年限不能为空");
		} else if ("other".equals(key) && Utils.isEmpty(value)) {
			showToast("其它技能说明不能为空");
		} else {
			flag = true;
		}
		return flag;
	}

	// 处理
	private boolean isSubmit = false;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001:
				// Both branches reset isSubmit and close the loading dialog; only success closes
				// the screen.
				if (msg.arg1 == HttpClientTask.SUCCESS) {
					isSubmit = false;
					closeLoadDialog();
					showToast("添加成功");
					_this.finish();
				} else {
					isSubmit = false;
					closeLoadDialog();
					if (msg.obj != null) {
						// Only this exact server message opens a prompt leading to the driver
						// information screen; other failure messages get no toast here.
						if ("请完善机手信息".equals(msg.obj)) {
							DialogPrompt.showDialogPromptHasNO(_this,
									"请完善机手信息",
									new DialogPrompt.OnPromptDialogListener() {
										@Override
										public void backPromptDialog(int which) {
											Intent intent = new Intent(_this,
													DriverInformationSetupActivity.class);
											startActivity(intent);
										}
									});
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 选择
	private void showChoiceDialog(List<String> list, final int flag) {
		showSelectDiaLog(this, list, new OnSelectorListener() {
			@Override
			public void onSelected(WheelView wheel) {// 确定选择
				// The selected wheel item's text is written into the tagged view, where getDatas
				// later reads it for submission.
				switch (flag) {
				case 1:// 车辆类型
					String choicetype = wheel.getAdapter().getItem(
							wheel.getCurrentItem());
					setViewContent(tagViewsMap.get("type"), choicetype);
					break;
				case 2:// 车辆品牌
					String choicebrand = wheel.getAdapter().getItem(
							wheel.getCurrentItem());
					setViewContent(tagViewsMap.get("brand"), choicebrand);
					break;
				}
			}

			@Override
			public void onCancel() {// 取消
				switch (flag) {
				default:
					break;
				}
			}
		});
	}

	// 选择照片回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, leaving the current image and filesMap
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			String picPath = null;
			switch (requestCode) {
			case DialogChooseImage.CODE_ALBUM:// 相册
				// When data is null, the photoUri kept from an earlier pick is used again.
				if (data != null) {
					photoUri = data.getData();
				}
				picPath = ImageOpera.getImageAbsolutePath(this, photoUri);
				loadImage(picPath);
				break;
			case DialogChooseImage.CODE_PHOTOGRAPH:// 照相机
				// The camera output URI comes from the dialog that launched the camera; without
				// that dialog there is nothing to load.
				if (dialogChooseImage == null) {
					break;
				}
				photoUri = dialogChooseImage.getPhotoUri();
				picPath = ImageOpera.getImageAbsolutePath(this, photoUri);
				loadImage(picPath);
				break;
			}
		}
	}

	// 显示选择的照片
	private void loadImage(String path) {
		ImageOpera imageOpera = ImageOpera.getInstance(this);
		switch (choose_id) {
		case R.id.driver_resume_add_imgoperation:
			// The file is stored only if it exists, but the preview is loaded from the path in
			// either case.
			File isFile = new File(path);
			if (isFile.exists()) {
				filesMap.put("imgoperation", isFile);
			}
			imageOpera.loadImage("file://" + path,
					(ImageView) tagViewsMap.get("imgoperation"));
			break;
		case R.id.driver_resume_add_imgdrive:
			File file = new File(path);
			if (file.exists()) {
				filesMap.put("imgdrive", file);
			}
			imageOpera.loadImage("file://" + path,
					(ImageView) tagViewsMap.get("imgdrive"));
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		ImageView currentImg = null;
		switch (v.getId()) {
		case R.id.driver_resume_add_imgoperation:
			if (filesMap.containsKey("imgoperation")) {
				filesMap.remove("imgoperation");
			}
			currentImg = (ImageView) tagViewsMap.get("imgoperation");
			break;
		case R.id.driver_resume_add_imgdrive:
			if (filesMap.containsKey("imgdrive")) {
				filesMap.remove("imgdrive");
			}
			currentImg = (ImageView) tagViewsMap.get("imgdrive");
			break;
		}
		if (currentImg != null) {
			// The placeholder is restored only when an image is shown; returning true consumes the
			// long press.
			if (currentImg.getDrawable() != null) {
				currentImg.destroyDrawingCache();
				currentImg.setImageResource(R.drawable.phone_click);
			}
		}
		return true;
	}
}
