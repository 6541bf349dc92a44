/*
 * An Android screen where a vehicle owner enters a vehicle and its four photos. On each resume it
 * fetches the owner's profile until a `merchar` value arrives, and that value decides whether the
 * driving-license section is shown. Photos picked through `DialogChooseImage` are routed by
 * `currentimg` into one of four ImageViews, and each view's tag holds the local file path. Submit
 * validates the form, then uploads the photos one request at a time in a fixed order. Each
 * upload's returned URL goes into the matching URL field, and only once every required URL is
 * present does `addCarInfo` post the vehicle record.
 */
package com.torvovio.platform.ui.mine.owner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogChooseImage;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.listener.OnSelectorListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆信息界面
 */
public class OwnerCarAddActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

	private TextView titleText;
	private LinearLayout layleft;
	private EditText carnumber, type, brand, tonnage, certificate;
	private Button submit;
	/**
	 * A photo view's tag holds the absolute local path of the chosen picture, and null means none
	 * is chosen; submit validation and `uploadImage` both read this tag.
	 */
	private ImageView reportimg, conformityimg, licenseimg, carimg;
	/**
	 * The visibility of this section decides whether the driving-license photo is validated,
	 * uploaded and sent with the vehicle record.
	 */
	private LinearLayout driving;

	/**
	 * Both lists are replaced in initDatas by fixed-size lists built from string-array resources,
	 * so adding or removing elements would throw.
	 */
	private List<String> typelist = new ArrayList<String>();
	private List<String> brandlist = new ArrayList<String>();

	private String imageurl;
	private DialogChooseImage dialogChooseImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_owner_addcar);

		// The order matters: initDatas writes into titleText, so it needs initView to have found
		// the views first.
		initView();
		initDatas();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		titleText = (TextView) findViewById(R.id.title);
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);

		driving = (LinearLayout) findViewById(R.id.driving_lay);

		carnumber = (EditText) findViewById(R.id.vehicle_add_carnumber);
		type = (EditText) findViewById(R.id.vehicle_add_type);
		brand = (EditText) findViewById(R.id.vehicle_add_brand);
		tonnage = (EditText) findViewById(R.id.vehicle_add_tonnage);
		certificate = (EditText) findViewById(R.id.vehicle_add_certificate);

		reportimg = (ImageView) findViewById(R.id.owner_car_report_img);
		conformityimg = (ImageView) findViewById(R.id.owner_car_conformity_img);
		licenseimg = (ImageView) findViewById(R.id.owner_car_driving_license_img);
		carimg = (ImageView) findViewById(R.id.owner_car_carimg);

		submit = (Button) findViewById(R.id.vehicle_add_submit);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		layleft.setOnClickListener(this);
		type.setOnClickListener(this);
		brand.setOnClickListener(this);
		reportimg.setOnClickListener(this);
		conformityimg.setOnClickListener(this);
		licenseimg.setOnClickListener(this);
		carimg.setOnClickListener(this);
		submit.setOnClickListener(this);

		reportimg.setOnLongClickListener(this);
		conformityimg.setOnLongClickListener(this);
		licenseimg.setOnLongClickListener(this);
		carimg.setOnLongClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		titleText.setText("添加车辆信息");
		typelist = Arrays.asList(getResources().getStringArray(R.array.cartype));
		brandlist = Arrays.asList(getResources().getStringArray(R.array.carbrand));
		dialogChooseImage = new DialogChooseImage(this);
	}

	@Override
	protected void onResume() {
		// `merchar` stays null until a fetch succeeds with that key, so the profile is requested
		// again on every resume until then, including returns from the camera or album.
		if (Utils.isEmpty(merchar)) {
			requestData();
		}
		super.onResume();
	}

	/**
	 * Set only from a successful owner-info response; it serves as the "profile already loaded"
	 * flag checked in onResume.
	 */
	private String merchar;

	/**
	 * 获取机主信息
	 */
	private void requestData() {
		RequestParams params = new RequestParams();
		params.put("user_id", getPersonalInfo().getUserId());

		HttpUtil.post(constants.OWNER_INFO, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadDialog("正在获取个人设置。。。");
				super.onStart();
			}

			@Override
			public void onFinish() {
				closeLoadDialog();
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("获取数据失败");
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getString("status").equals("1")) {
						// If status is "1" but data is empty, nothing is shown and `merchar` stays
						// unset, so the next resume fetches again.
						if (!Utils.isEmpty(response.getString("data"))) {
							JSONObject obj = new JSONObject(response.getString("data"));
							if (obj.has("merchar")) {
								// Only the exact value "单位" shows the driving-license section; any
								// other value hides it, which also makes that photo optional.
								if ("单位".equals(obj.getString("merchar"))) {
									driving.setVisibility(View.VISIBLE);
								} else {
									driving.setVisibility(View.GONE);
								}
								merchar = obj.getString("merchar");
							} else {
								// A profile without `merchar` closes the screen, since the license
								// requirement cannot be decided.
								showToast("请先完善机主个人信息");
								finish();
							}
						}
					} else {
						showToast("获取数据失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("获取数据失败");
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onRetry(int retryNo) {
				Log.d("rentin sendmessage retry ", retryNo + " times");
				super.onRetry(retryNo);
			}
		});
	}

	/**
	 * 添加车辆信息
	 */
	protected void addCarInfo() {
		RequestParams params = new RequestParams();
		params.put("user_id", getPersonalInfo().getUserId());
		params.put("type", type.getText().toString().trim());
		params.put("brand", brand.getText().toString().trim());
		params.put("tonnage", tonnage.getText().toString().trim());
		params.put("certificate", certificate.getText().toString().trim());
		params.put("carnumber", carnumber.getText().toString().trim());
		// These URLs are the ones filled by uploadImage's callbacks, not local paths; the license
		// URL is sent only while its section is visible.
		params.put("imgtest", reportimgurl);
		params.put("imgcar", carimgurl);
		if (driving.getVisibility() == View.VISIBLE) {
			params.put("imgdriver", licenseimgurl);
		}
		params.put("certificateimg", conformityimgurl);

		HttpUtil.post(constants.VEHICLE_ADD, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadDialog("正在添加车辆");
				super.onStart();
			}

			@Override
			public void onFinish() {
				closeLoadDialog();
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("添加车辆失败");
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				showToast("添加车辆失败");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getString("status").equals("1")) {
						showToast("添加车辆成功");
						// RESULT_OK tells the calling screen that a vehicle was added.
						OwnerCarAddActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("添加车辆失败");
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onRetry(int retryNo) {
				Log.d("rentin sendmessage retry ", retryNo + " times");
				super.onRetry(retryNo);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vehicle_add_submit:
			// Checks run in order and stop at the first failure with one toast. The length limits
			// count characters of the trimmed text, so a tonnage of "12345" passes and "123456" is
			// rejected.
			if (Utils.isEmpty(type.getText().toString().trim())) {
				showToast("请填写车辆类型");
			} else if (Utils.isEmpty(brand.getText().toString().trim())) {
				showToast("请填写车辆品牌");
			} else if (Utils.isEmpty(tonnage.getText().toString().trim())) {
				showToast("请填写车辆吨位");
			} else if (tonnage.getText().toString().trim().length() > 5) {
				showToast("车辆吨位不超过5位数");
			} else if (Utils.isEmpty(certificate.getText().toString().trim())) {
				showToast("请填写合格证号");
			} else if (certificate.getText().toString().trim().length() > 20) {
				showToast("合格证号不超过20个字");
			} else if (reportimg.getTag() == null) {
				showToast("请上传检验报告照片");
			} else if (conformityimg.getTag() == null) {
				showToast("请上传合格证照片");
			} else if (licenseimg.getTag() == null && driving.getVisibility() == View.VISIBLE) {
				showToast("请上传行驶证照片");
			} else if (carimg.getTag() == null) {
				showToast("请上传车辆照片");
			} else {
				// The chain always starts with the report image, uploading it again even if a URL
				// is already stored; each success callback then picks the next image that still
				// lacks a URL.
				uploadImage(reportimg);
			}
			break;
		case R.id.vehicle_add_type:
			showChoiceDialog(typelist, v);
			break;
		case R.id.vehicle_add_brand:
			showChoiceDialog(brandlist, v);
			break;
		case R.id.owner_car_report_img:
			// Records which view the chooser was opened for, so onActivityResult can put the
			// result into the right ImageView.
			currentimg = R.id.owner_car_report_img;
			dialogChooseImage.show();
			break;
		case R.id.owner_car_conformity_img:
			currentimg = R.id.owner_car_conformity_img;
			dialogChooseImage.show();
			break;
		case R.id.owner_car_driving_license_img:
			currentimg = R.id.owner_car_driving_license_img;
			dialogChooseImage.show();
			break;
		case R.id.owner_car_carimg:
			currentimg = R.id.owner_car_carimg;
			dialogChooseImage.show();
			break;
		case R.id.titlelay_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.owner_car_report_img:
			// Clearing the image, tag and URL together means the photo must be chosen again before
			// submit, and the empty URL makes the upload chain send it again.
			reportimg.setImageResource(0);
			reportimg.setTag(null);
			reportimgurl = "";
			break;
		case R.id.owner_car_conformity_img:
			conformityimg.setImageResource(0);
			conformityimg.setTag(null);
			conformityimgurl = "";
			break;
		case R.id.owner_car_driving_license_img:
			licenseimg.setImageResource(0);
			licenseimg.setTag(null);
			licenseimgurl = "";
			break;
		case R.id.owner_car_carimg:
			carimg.setImageResource(0);
			carimg.setTag(null);
			carimgurl = "";
			break;

		default:
			break;
		}
		// Returning false leaves the long press unconsumed, so the platform may also deliver the
		// normal click on release, which opens the chooser.
		return false;
	}

	/**
	 * Null until a photo's upload succeeds, and reset to "" by a long press. The chain in
	 * uploadImage treats both as "not yet uploaded".
	 */
	private String reportimgurl, conformityimgurl, licenseimgurl, carimgurl;

	/**
	 * 上传图片
	 * 
	 * @param view
	 *            imageview
	 */
	public void uploadImage(final ImageView view) {
		RequestParams params = new RequestParams();
		try {
			// The tag must hold a path; a missing file makes RequestParams.put throw
			// FileNotFoundException, which ends the chain with a toast before any request is sent.
			params.put("file", new File(view.getTag().toString()));

			HttpUtil.post(constants.SINGLEIMG_UPLOAD, params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					// There is no onFinish override here, so the dialog stays open from one upload
					// to the next and is closed only on the failure paths or by addCarInfo's
					// onFinish.
					showLoadDialog("正在添加车辆信息，请稍候");
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						if (response != null && "1".equals(response.getString("status"))) {
							// 重新赋值
							switch (view.getId()) {
							case R.id.owner_car_report_img:
								reportimgurl = response.getString("url");
								break;
							case R.id.owner_car_conformity_img:
								conformityimgurl = response.getString("url");
								break;
							case R.id.owner_car_driving_license_img:
								licenseimgurl = response.getString("url");
								break;
							case R.id.owner_car_carimg:
								carimgurl = response.getString("url");
								break;
							default:
								break;
							}
							// 赋值后重新判断当前图片路径是否存在
							if (Utils.isEmpty(reportimgurl)) {
								uploadImage(reportimg);
							} else if (Utils.isEmpty(conformityimgurl)) {
								uploadImage(conformityimg);
							} else if (Utils.isEmpty(licenseimgurl) && driving.getVisibility() == View.VISIBLE) {
								uploadImage(licenseimg);
							} else if (Utils.isEmpty(carimgurl)) {
								uploadImage(carimg);
							} else {
								// 全部图片上传完成时添加车辆
								addCarInfo();
							}
						} else {
							// A status other than "1" stops the chain, but URLs already stored are
							// kept; the next submit still starts again from the report image.
							showToast("添加车辆信息失败，请稍候重试");
							closeLoadDialog();
						}
					} catch (Exception e) {
						closeLoadDialog();
						showToast("服务器数据异常");
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					showToast("添加车辆失败");
					closeLoadDialog();
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					showToast("添加车辆失败");
					closeLoadDialog();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		} catch (FileNotFoundException e) {
			showToast("找不到图片，请重新选择图片");
			e.printStackTrace();
		}
	}

	/**
	 * 0 means no chooser has been opened yet; a result then falls to the default branch and is
	 * ignored.
	 */
	private int currentimg = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks return without a toast and leave the previous image and tag unchanged.
		if (resultCode == RESULT_OK) {

			String picPath = null;
			switch (requestCode) {
			case DialogChooseImage.CODE_ALBUM:
				// The album result carries its content URI in the intent, while the camera path
				// uses the URI the dialog kept, so `data` is read only for the album.
				Uri selectedImage = data.getData();
				picPath = ImageOpera.getImageAbsolutePath(this, selectedImage);
				break;
			case DialogChooseImage.CODE_PHOTOGRAPH:
				picPath = ImageOpera.getImageAbsolutePath(this, dialogChooseImage.getPhotoUri());
				break;
			default:
				break;
			}

			if (!Utils.isEmpty(picPath)) {
				switch (currentimg) {
				case R.id.owner_car_report_img:
					ImageOpera.getInstance(this).loadImage("file://" + picPath, reportimg);
					reportimg.setTag(picPath);
					break;
				case R.id.owner_car_conformity_img:
					ImageOpera.getInstance(this).loadImage("file://" + picPath, conformityimg);
					conformityimg.setTag(picPath);
					break;
				case R.id.owner_car_driving_license_img:
					ImageOpera.getInstance(this).loadImage("file://" + picPath, licenseimg);
					licenseimg.setTag(picPath);
					break;
				case R.id.owner_car_carimg:
					ImageOpera.getInstance(this).loadImage("file://" + picPath, carimg);
					carimg.setTag(picPath);
					break;
				default:
					break;
				}
			} else {
				// Shown when neither branch could resolve a file path, including an unknown
				// request code.
				showToast("图片路径异常");
			}
		}
	}

	/**
	 * 显示选择对话框
	 * 
	 * @param list
	 *            数据信息
	 * @param view
	 */
	private void showChoiceDialog(List<String> list, final View view) {
		// `list` is typelist or brandlist, and `view` is the field that was clicked and that
		// receives the pick.
		showSelectDiaLog(OwnerCarAddActivity.this, list, new OnSelectorListener() {

			@Override
			public void onSelected(WheelView v) {
				// The chosen text is the adapter item at the wheel's current index; the clicked
				// field's id decides whether it fills type or brand.
				String str = v.getAdapter().getItem(v.getCurrentItem());
				switch (view.getId()) {
				case R.id.vehicle_add_type:
					type.setText(str);
					break;
				case R.id.vehicle_add_brand:
					brand.setText(str);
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
