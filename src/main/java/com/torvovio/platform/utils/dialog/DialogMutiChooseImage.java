/*
 * Shows the same bottom-anchored three-button dialog as DialogChooseImage, but the album button
 * opens PictureChooseActivity for multi-selection instead of the system picker. The number of
 * pictures allowed goes to that activity as the "maxNumber" extra, and the selection comes back
 * under CODE_MUTICHOOSE. The camera path inserts a MediaStore row, passes its Uri as the capture
 * output, keeps it for getPhotoUri and reports under CODE_PHOTOGRAPH. The context must be an
 * Activity, since both launches cast it.
 */
package com.torvovio.platform.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.common.photochoose.PictureChooseActivity;
import com.torvovio.platform.utils.AndroidUtil;

/**
 * 从相册选取照片，支持多选
 */
public class DialogMutiChooseImage extends Dialog {

	/**
	 * These request codes sit in the 3000x range, apart from DialogChooseImage's 2000x codes, so a
	 * host using both dialogs can tell their results apart.
	 */
	public static final int CODE_ALBUM = 30001;
	public static final int CODE_MUTICHOOSE = 30002;
	public static final int CODE_PHOTOGRAPH = 30003;

	private Context context;//上下文
	private Button imageBtn;//相册
	private Button cameraBtn;//相机
	private Button cancelBtn;//取消
	private Uri photoUri;//照片的Uri
	/**
	 * Read only when the album button is tapped, so setMaxNumber works any time before that tap.
	 * It defaults to a single picture.
	 */
	private int maxNumber = 1;

	public DialogMutiChooseImage(Context context) {
		super(context, R.style.ImageDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because feature requests fail once the window has content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//除去title
		setContentView(R.layout.dialog_chooseimage);//设置dialog布局
		setCancelable(true);//按回退键是否消失
		setCanceledOnTouchOutside(true);//点击空白处是否消失
		Window dialogWindow = getWindow();   
		dialogWindow.setGravity(Gravity.BOTTOM);//设置内容到底部显示
		WindowManager.LayoutParams  p = dialogWindow.getAttributes();
		// Only applied after setAttributes writes the parameters back.
		p.width = AndroidUtil.getDisplayW(context);
		dialogWindow.setAttributes(p);//把设置好的参数设置到窗体上

		imageBtn = (Button)findViewById(R.id.dialog_chooseimages);
		imageBtn.setOnClickListener(clickListener);
		cameraBtn = (Button)findViewById(R.id.dialog_takephoto);
		cameraBtn.setOnClickListener(clickListener);
		cancelBtn = (Button)findViewById(R.id.dialog_cancel);
		cancelBtn.setOnClickListener(clickListener);

	}

	/**
	 * 选择事件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.dialog_chooseimages:
					Intent intent = new Intent(context, PictureChooseActivity.class);
					// The limit is sent without checks, so zero or a negative value is passed on
					// unchanged.
					intent.putExtra("maxNumber",maxNumber);
					((Activity) context).startActivityForResult(intent, CODE_MUTICHOOSE);
					break;
				case R.id.dialog_takephoto:
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					ContentValues values = new ContentValues();
					// Epoch milliseconds plus ".jpg", for example 1700000000000.jpg, names the new
					// image row.
					String photoName = String.valueOf(System.currentTimeMillis()) + ".jpg";
					values.put(MediaStore.Images.Media.DISPLAY_NAME, photoName);
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					// The returned Uri becomes EXTRA_OUTPUT, so the camera writes the full-size
					// JPEG into this row. The host later reads it back through getPhotoUri.
					photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					cameraIntent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					((Activity) context).startActivityForResult(cameraIntent, CODE_PHOTOGRAPH);
					break;
				case R.id.dialog_cancel:
					// cancel() triggers any cancel listener and already dismisses the dialog, so
					// the dismiss below becomes a no-op here.
					DialogMutiChooseImage.this.cancel();
					break;
				default:
					break;
			}
			// Closes the dialog after every branch.
			DialogMutiChooseImage.this.dismiss();
		}
	};

	public Uri getPhotoUri(){
		return photoUri;
	}

	public void setMaxNumber(int maxNumber){
		this.maxNumber = maxNumber;
	}

}
