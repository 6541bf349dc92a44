/*
 * Gives fragments shared helpers: short toasts, tagged logging, starting activities by class, one
 * reusable loading dialog, a user profile kept in the "cranceshare" private preferences,
 * bottom-docked wheel picker dialogs, and opening an image viewer. The loading dialog is the only
 * per-instance state. showLoadDialog builds it on first use, and closeLoadDialog drops it so the
 * next show builds a fresh one. Profile data goes in through setPersonalfo and comes back through
 * getPersonalInfo and getUserId, all under the same preference keys.
 */
package com.torvovio.platform.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.PersonalBean;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.adapter.SelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类
 * 
 */
public class BaseFragment extends Fragment {
	
	/**
	 * The single loading dialog of this fragment, or null when none is open; it keeps the Context
	 * it was first built with until closeLoadDialog clears it.
	 */
	private Dialog loadDialog;
	private final String TAG = "INFO";

	
	// 显示Toast消息
	public void showToast(String msg) {
		// A detached fragment has no activity to build the toast from, so the toast is skipped;
		// null or empty messages are skipped as well.
		if (!Utils.isEmpty(msg)&&getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	public void onDestroy() {
		super.onDestroy();
	};

    public void i(String s){ Log.i(TAG, s); }

    public void w(String s) {Log.w(TAG,s);}

    public void startActivity(Class<?> clazz) {
		Intent it = new Intent(getActivity(), clazz);
		startActivity(it);
	}
	public void startActivity(Class<?> clazz, Bundle extras) {
		Intent it = new Intent(getActivity(), clazz);
		it.putExtras(extras);
		startActivity(it);
	}
	
	/**
	 * loading框
	 * 
	 * @param msg
	 */
	public void showLoadDialog(Context context, String msg) {
		// The context must be an Activity or this cast throws. When that activity is already
		// finishing, a dialog cannot be shown on it, so any open one is closed instead.
		if (((Activity) context).isFinishing()) {
			closeLoadDialog();
		} else {
			// The dialog and its spinning animation are built only once; later calls reuse them
			// and only replace the message text, even if a different context is passed.
			if (loadDialog == null) {
				loadDialog = new Dialog(context, R.style.CustomProgressDialog);
				loadDialog
						.setContentView(R.layout.progress_dialog_customprogressdialog);
				loadDialog.setCancelable(true);
				ImageView notice_icon = (ImageView) loadDialog.getWindow()
						.findViewById(R.id.loadingImageView);
				AnimationDrawable animationDrawable = (AnimationDrawable) notice_icon
						.getBackground();
				animationDrawable.start();
			}
			TextView notice_msg = (TextView) loadDialog.getWindow()
					.findViewById(R.id.id_tv_loadingmsg);
			notice_msg.setText(msg);
			// Showing can throw when the host window is gone; the exception is printed and the
			// call returns normally.
			try {
				loadDialog.show();
			} catch (Exception e) {
				System.out.println("loading框show方法出错，异常被捕获");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭load框
	 */
	public void closeLoadDialog() {
		if (loadDialog != null) {
			try {
				loadDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("之前的activity被销毁，dialog关闭异常。该报错可以忽略");
			}
			// Cleared even when dismiss threw, so the next showLoadDialog builds a new dialog
			// instead of reusing the old one.
			loadDialog = null;
		}
	}
	
	public void setPersonalfo(Context context,PersonalBean personbean) {
		// Writes seven profile fields under fixed keys and commits synchronously, so a read right
		// after this call sees the new values.
		SharedPreferences settings = context.getSharedPreferences(
				"cranceshare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("loginname", personbean.getLoginname());
		editor.putString("sex", personbean.getSex());
		editor.putString("username", personbean.getUsername());
		editor.putString("merchant", personbean.getMerchant());
		editor.putString("createdate", personbean.getCreatedate());
		editor.putString("user_id", personbean.getUserId());
		editor.putString("imghead", personbean.getImghead());
		editor.commit();
	}

	public PersonalBean getPersonalInfo(Context context) {
		// Keys that were never written come back as empty strings, so with no stored profile every
		// field of the returned bean is "".
		PersonalBean person=new PersonalBean();
		SharedPreferences setting = context.getSharedPreferences("cranceshare",
				Context.MODE_PRIVATE);
		person.setLoginname(setting.getString("loginname", ""));
		person.setSex(setting.getString("sex", ""));
		person.setUsername(setting.getString("username", ""));
		person.setMerchant(setting.getString("merchant", ""));
		person.setCreatedate(setting.getString("createdate", ""));
		person.setUserId(setting.getString("user_id", ""));
		person.setImghead(setting.getString("imghead", ""));
		person.setIdentitytype(setting.getString("identitytype", ""));
		return person;
	}
	
	public String getUserId(Context context){
		return getPersonalInfo(context).getUserId();
	}

	/**
	 * 判断是否为空
	 * @param v
	 * @return
	 */
	public boolean isInputEmpty(TextView v) {
		// The text is trimmed first, so "  " counts as empty; a null view is also treated as
		// empty.
		return v == null || "".equals(v.getText().toString().trim());
	}

	/**
	 * Shows an area picker docked at the bottom of the screen, gives the WheelCitys to the
	 * listener when the sure view is tapped, and returns the dialog already shown.
	 */
	public static AlertDialog showSelectDiaLog(Context context,OnSelectorListener listener){
		final WheelCitys wheel =new WheelCitys(context);
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The content view is set on the window only after show(), because AlertDialog installs
		// its own layout when first shown and would replace an earlier one.
		dlg.show();
		// A tap outside closes the dialog without calling listener.onCancel; only the cancel view
		// reports cancellation to the listener.
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setContentView(wheel.getContentView());
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);

		TextView cancel = (TextView) window.findViewById(R.id.wheel_dialog_cancle);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onCancel();
				dlg.cancel();
			}
		});
		final TextView ok = (TextView) window.findViewById(R.id.wheel_dialog_sure);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onSelected(wheel);
				dlg.cancel();
			}
		});
		return dlg;
	}

	/**
	 * Same bottom dialog, but holding one WheelView filled from list; the listener receives that
	 * WheelView so it can read the chosen item.
	 */
	public static AlertDialog showSelectDiaLog(Context context, List<String> list, com.torvovio.platform.view.wheel.listener.OnSelectorListener
			listener){
		View timepickerview = View.inflate(context, R.layout.item_selector_layout, null);
		final WheelView view =(WheelView) timepickerview.findViewById(R.id.select_item);
		// The wheel text size is taken in pixels from the textsize_xxl dimension before the
		// adapter is attached.
		view.TEXT_SIZE=context.getResources().getDimensionPixelOffset(R.dimen.textsize_xxl);
		view.setAdapter(new SelectAdapter(context,list));
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setContentView(timepickerview);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);

		TextView cancel = (TextView) window.findViewById(R.id.wheel_dialog_cancle);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onCancel();
				dlg.cancel();
			}
		});
		final TextView ok = (TextView) window.findViewById(R.id.wheel_dialog_sure);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onSelected(view);
				dlg.cancel();
			}
		});
		return dlg;
	}

	public void showImageDetail(String path){
		// A null or empty path opens nothing; otherwise the path becomes a one-item list shown
		// from index 0.
		if(!Utils.isEmpty(path)){
			ArrayList<String> imageUris=new ArrayList<String>();
			imageUris.add(path);
			showImageDetail(0,imageUris);
		}
	}

	public void showImageDetail(int pos,ArrayList<String> imageUris){
		if(imageUris!=null&&imageUris.size()>0){
			// Only indices inside the list open the viewer: with three images, 0 to 2 work and 3
			// or -1 do nothing.
			if(pos>=0&&pos<=imageUris.size()-1){
				// The viewer receives the start index under "position" and the whole list under
				// "imagelist".
				Intent intent = new Intent(getActivity().getApplicationContext(), ShowImageDetailActivity.class);
				intent.putExtra("position",pos);
				intent.putExtra("imagelist", imageUris);
				startActivity(intent);
			}
		}
	}
}
