/*
 * Supplies activities with shared plumbing: on create each hides its title bar and registers with
 * MyApplication, on destroy it unregisters, and Umeng analytics is told of every resume and pause.
 * On top of that it offers toasts, tagged logging, foreground checks, one reusable loading dialog,
 * and a user profile kept in the "cranceshare" private preferences. It also provides bottom-docked
 * wheel pickers for areas, list items and dates, lookup by reflection of views whose id names
 * share a prefix, a recursive walk of the view tree, and an image viewer launcher. The loading
 * dialog field is the only per-instance state.
 */
package com.torvovio.platform.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovio.platform.R;
import com.torvovio.platform.application.MyApplication;
import com.torvovio.platform.bean.PersonalBean;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.datetime.OnOkSelectorListener;
import com.torvovio.platform.view.datetime.WheelMain;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.adapter.SelectAdapter;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity基类
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Loading dialog owned by this activity, null while closed; showLoadDialog builds it lazily
	 * and closeLoadDialog discards it.
	 */
	private Dialog loadDialog;
	private final String TAG = "INFO";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content view exists, so subclasses have to
		// call setContentView only after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除当前activity窗口的标题栏
		// Paired with removeActivity in onDestroy, so each activity is registered for exactly its
		// lifetime.
		MyApplication.getInstance().addActivity(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	protected void onResume() {
		// Umeng session tracking expects onResume and onPause to be reported in pairs for each
		// activity.
		MobclickAgent.onResume(this);
		super.onResume(); 
	};
	
	protected void onPause() {
		MobclickAgent.onPause(this); 
		super.onPause();
	};

	// 显示Toast消息
	public void showToast(String msg) {
		if (!Utils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断当前程序是否在前台接收事件
	 * 
	 * @param context
	 * @return
	 */
	public boolean isAPPRunning(Context context) {
		// True only when the top activity of the current task has the same class name as context.
		// That name is the toString text before the first '@', so "com.example.MainActivity@4f2a"
		// yields "com.example.MainActivity"; this relies on the default Object.toString.
		boolean isHas = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// A SecurityException from getRunningTasks is swallowed, and the method then answers
		// false.
		try {
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
			ComponentName cn = taskList.get(0).topActivity;
			String cnClassString = cn.getClassName() + "";
			isHas = cnClassString
					.equals((context.toString().split("@"))[0]) ? true
					: false;
		} catch (SecurityException e) {
		}
		return isHas;
	}

    public void i(String s){ Log.i(TAG, s); }

    public void w(String s) {Log.w(TAG,s);}

    public void startActivity(Class<?> clazz) {
		Intent it = new Intent(this, clazz);
		startActivity(it);
	}

	public void startActivity(Class<?> clazz, String[] keys, String[] values) {
		Intent it = new Intent(this, clazz);
		// values must hold at least as many entries as keys; pairs are matched by index and any
		// extra values are ignored.
		int size = keys.length;
		for (int i = 0; i < size; i++) {
			it.putExtra(keys[i], values[i]);
		}
		startActivity(it);
	}

	/**
	 * 判断app是否在前台运行
	 * 
	 * @return
	 */
	public boolean isAppOnForeground() {
		boolean isForeground = false;
		// Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no process list available the app is reported as not in the foreground.
        if (appProcesses == null)
            return false;
        
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            	isForeground = true;
                break;
            }
        }
		return isForeground;
	}

	/**
	 * loading框
	 * 
	 * @param msg
	 */
	public void showLoadDialog(String msg) {
		// A finishing activity cannot show a dialog, so any open one is closed instead.
		if (isFinishing()) {
			closeLoadDialog();
		} else {
			// The dialog and its animation are built once; later calls only replace the message
			// text.
			if (loadDialog == null) {
				loadDialog = new Dialog(this, R.style.CustomProgressDialog);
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
			// Showing can throw when the window is gone; the exception is printed and the call
			// returns normally.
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
			// Cleared even when dismiss threw, so the next show builds a new dialog.
			loadDialog = null;
		}
	}

	public void setPersonalfo(PersonalBean personbean) {
		// Writes seven profile fields under fixed keys and commits synchronously, so
		// getPersonalInfo right after sees them.
		SharedPreferences settings = getSharedPreferences("cranceshare", MODE_PRIVATE);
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

	public PersonalBean getPersonalInfo() {
		PersonalBean person =new PersonalBean();
		// Keys never written come back as empty strings rather than null.
		SharedPreferences setting = getSharedPreferences("cranceshare", MODE_PRIVATE);
		person.setLoginname(setting.getString("loginname", ""));
		person.setSex(setting.getString("sex", ""));
		person.setUsername(setting.getString("username", ""));
		person.setMerchant(setting.getString("merchant", ""));
		person.setCreatedate(setting.getString("createdate", ""));
		person.setUserId(setting.getString("user_id", ""));
		person.setImghead(setting.getString("imghead", ""));
		return person;
	}

	/**
	 * Returns "" when no profile has been stored.
	 */
	public String getLoginUserId() {
		return getPersonalInfo().getUserId();
	}
	
	/**
	 * 判断是否为空
	 * @param v
	 * @return
	 */
	public boolean isInputEmpty(TextView v) {
		// Trimmed first, so whitespace-only text counts as empty; a null view is empty too.
		return v == null || "".equals(v.getText().toString().trim());
	}

	/**
	 * Area picker docked at the bottom that gives the WheelCitys to the listener on the sure view;
	 * outside taps do not close it here.
	 */
	public static AlertDialog showSelectDiaLog(Context context,OnSelectorListener listener){
		final WheelCitys wheel =new WheelCitys(context);
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		// Set after show(), because AlertDialog installs its own layout on first show and would
		// replace an earlier one.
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
	 * Single-wheel variant filled from list; the listener receives the WheelView to read the
	 * selected item.
	 */
	public static AlertDialog showSelectDiaLog(Context context, List<String> list, com.torvovio.platform.view.wheel.listener.OnSelectorListener
			listener){
		View timepickerview = View.inflate(context, R.layout.item_selector_layout, null);
		final WheelView view =(WheelView) timepickerview.findViewById(R.id.select_item);
		// Wheel text size is the textsize_xxl dimension in pixels, set before the adapter is
		// attached.
		view.TEXT_SIZE=context.getResources().getDimensionPixelOffset(R.dimen.textsize_xxl);
		view.setAdapter(new SelectAdapter(context,list));
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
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

	/**
	 * 获取窗口上所有的子控件，以map格式放回
	 * 之前要设定好Syntactic_Sugar=viewid
	 * 将xml上的所有id命名统一,Syntactic_Sugar为该activity或layout的简称
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer,View> getViewsByIds(Activity activity ,String VIEWID_PRE){
		// A null or blank prefix returns null, not an empty map, so callers must check for null.
		HashMap<Integer,View> views=null;
		//  VIEW命名为： VIEWID_PRE+“dsdsd”  ,如： postinfo_time
		if(VIEWID_PRE==null||VIEWID_PRE.trim().equalsIgnoreCase("")) {

		}
		else{
			views= new HashMap<Integer, View>();
			// Every static field of the generated R.id class is scanned; each whose name starts
			// with the prefix gives an id that is looked up in the activity, and ids absent from
			// its layout are stored with a null view.
			Field[] R_id = R.id.class.getDeclaredFields();
			for(Field ids:R_id){
				String id=ids.getName();
				if(id.startsWith(VIEWID_PRE)){
					try {
						// The fields are static, so the object argument to getInt is ignored; a
						// field that cannot be read is logged and skipped.
						int key=ids.getInt(R.id.class);
						views.put(key, activity.findViewById(key));
					} catch (Exception e) {
						Log.e("BaseActivity", "getViewsByIds-----获取id失败，id="+id);
						e.printStackTrace();
					}
				}
			}
		}
		return views;
	}

	/**
	 * 获取窗口上所有的子控件，以map格式放回
	 * 之前要设定好Syntactic_Sugar=viewid
	 * 将xml上的所有id命名统一,Syntactic_Sugar为该activity或layout的简称
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<String,View> getViewsByIdNames(Activity activity ,String VIEWID_PRE){
		HashMap<String,View> views=null;
		//  VIEW命名为： VIEWID_PRE+“dsdsd”  ,如： postinfo_time
		if(VIEWID_PRE==null||VIEWID_PRE.trim().equalsIgnoreCase("")) {

		}
		else{
			views= new HashMap<String, View>();
			Field[] R_id = R.id.class.getDeclaredFields();
			for(Field ids:R_id){
				String id=ids.getName();
				if(id.startsWith(VIEWID_PRE)){
					try {
						int key=ids.getInt(R.id.class);
						// The key is the name with the prefix cut off: prefix "postinfo_" and
						// field "postinfo_time" give "time", while prefix "postinfo" would give
						// "_time".
						views.put(id.substring(VIEWID_PRE.length()), activity.findViewById(key));
					} catch (Exception e) {
						Log.e("BaseActivity", "getViewsByIds-----获取id失败，id="+id);
						e.printStackTrace();
					}
				}
			}
		}
		return views;
	}

	protected List<View> getAllChildViews() {
		 // The walk starts at the content frame, so window decoration views are not included.
		 View view = (ViewGroup)this.findViewById(android.R.id.content);
		 return getAllChildViews(view);
	}
	
    /**
     * 获取窗口上的所有子控件，递归调用
     * @param view
     * @return
     */
	public static List<View> getAllChildViews(View view){ 
		// Depth first, each child is added before its descendants: a root holding A (with child
		// A1) and B yields [A, A1, B]. The root itself is never in the list, and a view that is
		// not a ViewGroup gives an empty list.
		List<View> allchildren = new ArrayList<View>(); 
		if (view instanceof ViewGroup){
			ViewGroup vp = (ViewGroup) view; 
			for (int i = 0; i < vp.getChildCount(); i++) { 
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild); 
				allchildren.addAll(getAllChildViews(viewchild));
			} 
			return allchildren; 
		}
		else {
		 return allchildren; 
		 
		} 
	}
	
	/** 
	 * 给控件设置内容 
	 * @param view 控件 
	 * @param content 内容（此方法目前只放出文字与图片） 
	 */
	public void setViewContent(View view, String content) { 
		// Text-bearing views receive content as text; an ImageView has content loaded into it as
		// an image address through ImageOpera; any other view is only logged.
		if (view instanceof TextView) { 
			((TextView) view).setText(content); 
		} else if (view instanceof EditText) { 
			((EditText) view).setText(content); 
		} else if (view instanceof Button) { 
			((Button) view).setText(content); 
		} else if (view instanceof ImageView) { 
			ImageOpera.getInstance(this).loadImage(content,(ImageView) view);
		} else { 
			Log.d("setViewContent", "不支持的视图类型"); 
		}
	}
	
	/** 
	 * 获取控件内容 
	 * @param view 控件 
	 * @return content 内容（此方法目前只有文字） 
	 */
	public String getViewContent(View view) {
		// Stays null and is returned as null for view types that carry no text.
		String content=null;
		if (view instanceof TextView) { 
			content=((TextView) view).getText().toString();
		} else if (view instanceof EditText) { 
			content=((EditText) view).getText().toString(); 
		} else if (view instanceof Button) { 
			content=((Button) view).getText().toString();
		} else {
			Log.d("setViewContent", "不支持的视图类型");
			return null; 
		}
		return content;
	}

	public static AlertDialog showWheelDiaLog(String titleName,Context context, String wheelType, String starttime, String endtime, String defaluttime, final OnOkSelectorListener okLinstener){
		// The WheelMain is given the wheel type, then the start, end and default times, before the
		// dialog is created and shown.
		View timepickerview = View.inflate(context, R.layout.item_date_layout, null);
		final WheelMain wheelMain=new WheelMain(context,timepickerview, wheelType);
		wheelMain.setTextsize(context.getResources().getDimensionPixelOffset(R.dimen.textsize_xxl));
		wheelMain.initDateTimePicker(starttime,endtime,defaluttime);

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(timepickerview);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);

		// The wheel_dialog_cancle view only closes the dialog, while the wheel_dialog_sure view
		// first hands wheelMain to okLinstener so it can read the picked value.
		TextView ok = (TextView) window.findViewById(R.id.wheel_dialog_cancle);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.wheel_dialog_sure);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				okLinstener.onOkSelector(wheelMain);
				dlg.cancel();
			}
		});
		return dlg;
	}

	public void showImageDetail(String path){
		// No emptiness check here; any path, even an empty one, becomes a one-item list opened at
		// index 0.
		ArrayList<String> imageUris=new ArrayList<String>();
		imageUris.add(path);
		showImageDetail(0,imageUris);
	}

	public void showImageDetail(int pos,ArrayList<String> imageUris){
		if(imageUris!=null&&imageUris.size()>0){
			// Only indices inside the list open the viewer: with two images, 0 and 1 work and 2
			// does nothing.
			if(pos>=0&&pos<=imageUris.size()-1){
				Intent intent = new Intent(this, ShowImageDetailActivity.class);
				intent.putExtra("position",pos);
				intent.putExtra("imagelist", imageUris);
				startActivity(intent);
			}
		}
	}
}
