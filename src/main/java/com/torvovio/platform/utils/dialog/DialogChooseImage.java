/*
 * Shows a screen-wide dialog pinned to the bottom of the screen that either opens the system image
 * picker or starts the camera. The result goes to the host Activity's onActivityResult under
 * CODE_ALBUM or CODE_PHOTOGRAPH. For the camera, a new MediaStore image row is inserted first, and
 * its Uri is kept in photoUri so the caller can read it through getPhotoUri once the result
 * arrives. The constructor's context must be an Activity, because both launches cast it.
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
import com.torvovio.platform.utils.AndroidUtil;

/**
 * 照相/相册
 */
public class DialogChooseImage extends Dialog {
	
	/**
	 * Request codes for startActivityForResult, which the host compares in onActivityResult to
	 * tell a picked image from a captured photo.
	 */
	public static final int CODE_ALBUM 		= 20001;
	public static final int CODE_PHOTOGRAPH = 20002;
	
	private Context context;//上下文
	private Button imageBtn;//相册
	private Button cameraBtn;//相机
	private Button cancelBtn;//取消
	/**
	 * Null until the camera button is tapped, and replaced on every later camera tap.
	 */
	private Uri photoUri;//照片的Uri
	
	public DialogChooseImage(Context context) {
		super(context, R.style.ImageDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window rejects feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//除去title
		setContentView(R.layout.dialog_chooseimage);//设置dialog布局
		setCancelable(true);//按回退键是否消失
		setCanceledOnTouchOutside(true);//点击空白处是否消失
		Window dialogWindow = getWindow();   
		dialogWindow.setGravity(Gravity.BOTTOM);//设置内容到底部显示
		WindowManager.LayoutParams  p = dialogWindow.getAttributes();       
		// The changed width only takes effect when the attributes are written back on the next
		// step.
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
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				((Activity) context).startActivityForResult(intent, CODE_ALBUM);
				break;
			case R.id.dialog_takephoto:
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				// The display name is the current epoch milliseconds plus ".jpg", for example
				// 1700000000000.jpg.
				String photoName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				values.put(MediaStore.Images.Media.DISPLAY_NAME, photoName);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				// The camera app writes the full-size JPEG to this row because the Uri is passed
				// as EXTRA_OUTPUT, rather than returning a thumbnail in the result Intent.
				photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				cameraIntent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				((Activity) context).startActivityForResult(cameraIntent, CODE_PHOTOGRAPH);
				break;
			case R.id.dialog_cancel:
				// cancel() notifies any cancel listener and dismisses the dialog, so the dismiss
				// after the switch has nothing left to do.
				DialogChooseImage.this.cancel();
				break;
			default:
				break;
			}
        	// Runs after every branch, so the dialog closes whichever button was tapped.
        	DialogChooseImage.this.dismiss();
        }
	};

	public Uri getPhotoUri(){
		return photoUri;
	}
	
}
