/*
 * Base Activity holding behaviour shared by screens. On create it removes the title bar and
 * registers itself in MyApplication's activity list, and it removes itself again on destroy. It
 * reports resume and pause to MobclickAgent. It also gives subclasses helpers for toasts and
 * logging, for launching activities with string extras, and for a single reusable loading dialog.
 * Other helpers save and load the user profile in one SharedPreferences file, show bottom wheel
 * pickers, collect views by R.id name prefix through reflection, and read or write a view's text.
 * dispatchTouchEvent hides the soft keyboard when a touch lands outside the focused EditText.
 */
package com.torvovio.platform.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class BaseActivity extends Activity {
	private final String TAG = "INFO";
	/**
	 * The one loading dialog for this activity. It is built on the first showLoadDialog and reused
	 * while open, and closeLoadDialog sets it to null so that the next show builds a new one.
	 */
	private Dialog loadDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so subclasses have to call
		// super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this); // activity管理器，用于方便结束所有的进程
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this); // 统计时长(友盟)
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 判断当前栈顶的activity是否为传入的context
	 * 
	 * @param context
	 * @return
	 */
	public boolean isAPPRunning(Context context) {
		boolean isHas = false;
		// getRunningTasks(1) yields the top task. Its top activity's class name is compared with
		// the part of context.toString() before "@". For example, "com.x.MainActivity@41a2" gives
		// "com.x.MainActivity". A SecurityException leaves the result false.
		ActivityManager activitys = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		try {
			RunningTaskInfo info = activitys.getRunningTasks(1).get(0);
			ComponentName cn = info.topActivity;
			String cnClassString = cn.getClassName() + "";
			if (cnClassString.equals(context.toString().split("@")[0])) {
				isHas = true;
			} else {
				isHas = false;
			}
		} catch (SecurityException e) {

		}
		return isHas;
	}

	/**
	 * 判断程序是否位于前台,true是位于前台
	 */
	@SuppressWarnings("static-access")
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(getApplicationContext().ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list counts as background. The result is true only when a process named
		// after the package reports IMPORTANCE_FOREGROUND.
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == appProcess.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 显示短时Toast,内容为空时不显示
	 * 
	 * @param text
	 */
	public void showToast(String text) {
		if (!Utils.isEmpty(text)) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * i and w both log under the "INFO" tag.
	 */
	public void i(String msg) {
		Log.i(TAG, msg);
	}

	public void w(String msg) {
		Log.w(TAG, msg);
	}

	/**
	 * 打开下一个Activity<br>
	 * 无传值
	 * 
	 * @param cls
	 */
	public void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * 打开下一个Activity<br>
	 * 
	 * @param cls
	 */
	public void startActivity(Class<?> cls, String[] keys, String[] values) {
		Intent intent = new Intent(this, cls);
		// keys and values are paired by index, so values must be at least as long as keys or
		// values[i] throws ArrayIndexOutOfBoundsException.
		for (int i = 0, size = keys.length; i < size; i++) {
			intent.putExtra(keys[i], values[i]);
		}
		startActivity(intent);
	}

	/**
	 * 显示加载动画
	 * 
	 * @param msg
	 */
	public void showLoadDialog(String msg) {
		//先校验当前的activity有没有被销毁，如果被销毁，则指向activity关闭窗口的程序
		if(isFinishing()){
			closeLoadDialog();
		}else{
			// The dialog and its animation are built only once. Later calls while it exists only
			// replace the message text and show it again.
			if (loadDialog == null) {
				loadDialog = new Dialog(this, R.style.CustomProgressDialog);
				loadDialog.setContentView(R.layout.progress_dialog_customprogressdialog); // 加载布局
				loadDialog.setCancelable(true);
				loadDialog.setCanceledOnTouchOutside(false);
				// 加载动画
				ImageView notice_icon = (ImageView) loadDialog.getWindow().findViewById(R.id.loadingImageView);
				AnimationDrawable animationDrawable = (AnimationDrawable) notice_icon.getBackground();
				animationDrawable.start();
			}
			//设定loadmsg
			TextView notice_msg = (TextView) loadDialog.getWindow().findViewById(R.id.id_tv_loadingmsg);
			notice_msg.setText(msg);

			// show can throw once the window is gone. The exception is printed rather than passed
			// on.
			try {
				loadDialog.show();
			} catch (Exception e) {
				System.out.println("loading框show方法出错，异常被捕获");
				e.printStackTrace();
			}
		}
	}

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
	/**
	 * Has no effect when no dialog exists. Since showLoadDialog sets cancelable only when it
	 * builds the dialog, this value lasts until closeLoadDialog discards the dialog.
	 */
	public void setLoadDialogCancelable(boolean bool){
		if(loadDialog  != null){
			loadDialog.setCancelable(bool);
		}
	}
	/**
	 * 保存用户信息到SharedPreferences文件
	 * 
	 * @param user
	 */
	public void setPersonalfo(PersonalBean user) {
		// Each field is stored as a string under a fixed key in the private "cranceshare" file.
		// getPersonalInfo reads the same file and keys, so a key renamed here must be renamed
		// there too.
		String file = "cranceshare";
		SharedPreferences settings = getSharedPreferences(file, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("loginname", user.getLoginname());
		editor.putString("sex", user.getSex());
		editor.putString("username", user.getUsername());
		editor.putString("merchant", user.getMerchant());
		editor.putString("createdate", user.getCreatedate());
		editor.putString("user_id", user.getUserId());
		editor.putString("imghead", user.getImghead());
		editor.putString("phone", user.getPhone());
		editor.putString("identitytype", user.getIdentitytype());

		// commit writes synchronously and returns only once the changes are stored.
		editor.commit();
	}

	/**
	 * 获取SharedPreferences文件里的用户信息
	 * 
	 * @return
	 */
	public PersonalBean getPersonalInfo() {
		// Missing keys come back as "", so a profile that was never saved gives a bean whose
		// fields are all empty strings, not null.
		PersonalBean user = new PersonalBean();
		String file = "cranceshare";
		SharedPreferences settings = getSharedPreferences(file, MODE_PRIVATE);
		user.setLoginname(settings.getString("loginname", ""));
		user.setSex(settings.getString("sex", ""));
		user.setUsername(settings.getString("username", ""));
		user.setMerchant(settings.getString("merchant", ""));
		user.setCreatedate(settings.getString("createdate", ""));
		user.setUserId(settings.getString("user_id", ""));
		user.setImghead(settings.getString("imghead", ""));
		user.setPhone(settings.getString("phone", ""));
		user.setIdentitytype(settings.getString("identitytype", ""));
		return user;
	}

	/**
	 * 返回用户id <br>
	 * 
	 * @return
	 */
	public String getLoginUserId() {
		// Reads the whole profile from SharedPreferences on every call, and returns "" when no
		// user has been saved.
		return getPersonalInfo().getUserId();
	}

	/**
	 * 校验输入框,内容出为null或""
	 * 
	 * @param txt
	 * @return
	 */
	public boolean isInputEmpty(TextView txt) {
		if (txt == null) {
			return true;
		} else if ("".equals(txt.getText().toString().trim())) {
			return true;
		}
		return false;
	}

	/**
	 * 显示图片详情,点击查看详细
	 * 
	 * @param filepath
	 */
	public void showImageDetail(String filepath) {
		// Wraps a single path as a one-item list shown at position 0. An empty path opens nothing.
		if (!Utils.isEmpty(filepath)) {
			ArrayList<String> imageUris = new ArrayList<String>();
			imageUris.add(filepath);
			showImageDetail(0, imageUris);
		}
	}
	
	/**
	 * 显示图片详情,点击查看详细 ，可以往后切换
	 * 
	 * @param pos
	 * @param imageUris
	 */
	public void showImageDetail(int pos, ArrayList<String> imageUris) {
		// pos must be a valid index. With 3 URIs, positions 0 to 2 open the viewer, while -1 or 3
		// do nothing.
		if ((imageUris != null && imageUris.size() > 0) && pos >= 0
				&& pos <= imageUris.size() - 1) {
			Intent intent = new Intent(this, ShowImageDetailActivity.class);
			intent.putExtra("position", pos);
			intent.putExtra("imagelist", imageUris);
			startActivity(intent);
		}
	}

	/**
	 * 显示城市选择的滚轮
	 * 
	 * @param context
	 * @param listener
	 * @return
	 */
	public static AlertDialog showSelectDiaLog(final Context context,
			final OnSelectorListener listener) {
		//找到滚轮布局
		WheelCitys wheel = new WheelCitys(context);
		//创建dialog
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The wheel content, full width and bottom gravity are applied to the window after show,
		// so the picker sits across the bottom of the screen.
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);// 外部是否可以点击
		Window window = dlg.getWindow();
		//查找滚轮的根布局
		window.setContentView(wheel.getContentView());
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		TextView cancel = (TextView) window.findViewById(R.id.wheel_dialog_cancle);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button calls the listener before cancel, so the listener reads the wheel
				// before the dialog closes.
				listener.onCancel();
				dlg.cancel();
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.wheel_dialog_sure);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onSelected(wheel);
				dlg.cancel();
			}
		});
		return dlg;

	}

	/**
	 * 显示一个滚轮
	 * @param context
	 * @param datalist
	 * @param listener
	 * @return
	 */
	public static AlertDialog showSelectDiaLog(final Context context,
			List<String> datalist,
			final com.torvovio.platform.view.wheel.listener.OnSelectorListener listener) {
		// 自定义控件
		View timepickerview = View.inflate(context,
				R.layout.item_selector_layout, null);
		final WheelView view = (WheelView) timepickerview
				.findViewById(R.id.select_item);
		// The item text size is the textsize_xxl dimension converted to whole pixels.
		view.TEXT_SIZE = context.getResources().getDimensionPixelOffset(R.dimen.textsize_xxl);
		
		SelectAdapter adapter = new SelectAdapter(context, datalist);
		view.setAdapter(adapter);
		
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);// 外部是否可以点击
		Window window = dlg.getWindow();
		window.setContentView(timepickerview);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		TextView cancel = (TextView) window.findViewById(R.id.wheel_dialog_cancle);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel();
				dlg.cancel();
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.wheel_dialog_sure);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onSelected(view);
				dlg.cancel();
			}
		});
		return dlg;

	}
	/**
	 * 通过遍历R.id得到所有该model需要用到的所有view id<br>
	 * 加速findViewById
	 * 
	 * @param act
	 * @param model
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, View> getViewsByIds(Activity act, String model) {
		// Returns null, not an empty map, for a null or blank prefix.
		if (model == null || model.trim().equalsIgnoreCase("")) {
			return null;
		}
		HashMap<Integer, View> views = new HashMap<Integer, View>();
		int id;
		String key;
		// Reads every field of R.id whose name starts with model and looks its view up in act. A
		// view absent from the current layout is stored as null under its id. For example, model
		// "login_" matches login_name and login_pwd.
		Field[] fields = R.id.class.getDeclaredFields();
		for (Field field : fields) {
			key = field.getName();
			if (key.startsWith(model)) {
				try {
					id = field.getInt(R.id.class);
					views.put(id, act.findViewById(id));
				} catch (Exception e) {
					Log.e("BaseActivity", "getViewsByIds-----" + "获取id失败，id="
							+ key);
					e.printStackTrace();
				}
			}
		}
		return views;
	}


	/**
	 * 通过遍历R.id得到所有该model需要用到的所有view id<br>
	 * 加速findViewById
	 * 
	 * @param act
	 * @param model
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<String, View> getViewsByIdNames(Activity act,
			String model) {
		if (model == null || model.trim().equalsIgnoreCase("")) {
			return null;
		}
		HashMap<String, View> views = new HashMap<String, View>();
		int id = 0;
		String key = "";
		Field[] fields = R.id.class.getDeclaredFields();
		for (Field field : fields) {
			key = field.getName();
			if (key.startsWith(model)) {
				try {
					id = field.getInt(R.id.class);
					// The key is the field name with the prefix removed. With model "login_",
					// field login_name is stored under "name".
					views.put(key.substring(model.length()), act.findViewById(id));
				} catch (Exception e) {
					Log.e("BaseActivity", "getViewsByIds-----" + "获取id失败，id="
							+ key);
					e.printStackTrace();
				}
			}
		}
		return views;
	}

	/**
	 * 得到里面的所有view，并放入list中
	 * 
	 * @return
	 */
	protected List<View> getAllChildViews() {
		// android.R.id.content is the frame that holds the activity's layout, so the list covers
		// the layout root and everything beneath it.
		View view = findViewById(android.R.id.content);
		ViewGroup vp = (ViewGroup) view;
		return getAllChildViews(vp);
	}

	/**
	 * 得到view里面的所有view，并放入list中
	 * 
	 * @return
	 */
	public static List<View> getAllChildViews(View view) {
		// Collects views depth first, adding each child before its own descendants. A view that is
		// not a ViewGroup gives an empty list.
		List<View> allchildren = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild);
				allchildren.addAll(getAllChildViews(viewchild));
			}
		} else {
			return allchildren;
		}
		return allchildren;
	}

	/**
	 * 写入view填写的内容 <br>
	 * 
	 * @param view
	 * @param content
	 */
	public void setViewContent(View view, String content) {
		// Types are checked from most to least specific, and TextView must stay after EditText and
		// Button because both extend it. For an ImageView, content is passed to
		// ImageOpera.loadImage.
		if (view instanceof ImageView) { // 优先级
			ImageOpera.getInstance(this).loadImage(content, (ImageView) view);
		} else if (view instanceof EditText) {
			((EditText) view).setText(content);
		} else if (view instanceof Button) {
			((Button) view).setText(content);
		} else if (view instanceof TextView) {
			((TextView) view).setText(content);
		} else {
			Log.d("setViewContent", "不支持的视图类型");
		}
	}

	/**
	 * 得到view里面的内容
	 * 
	 * @param view
	 * @return
	 */
	public static String getViewContent(View view) {
		String text = null;
		// For a RadioGroup it returns the trimmed text of the checked button. With no button
		// checked the result stays null, as it does for unsupported view types.
		if (view instanceof RadioGroup) {
			RadioGroup group = (RadioGroup) view;
			RadioButton button = (RadioButton) group.findViewById(group
					.getCheckedRadioButtonId());
			if (button != null) {
				text = button.getText().toString().trim();
			}
		} else if (view instanceof EditText) {
			text = ((EditText) view).getText().toString().trim();
		} else if (view instanceof Button) {
			text = ((Button) view).getText().toString().trim();
		} else if (view instanceof TextView) {
			text = ((TextView) view).getText().toString().trim();
		} else {
			Log.d("setViewContent", "不支持的视图类型");
		}
		return text;
	}

	/**
	 * 显示滚动条的选择框
	 * 
	 * @param context
	 *            上下文
	 * @param wheelType
	 *            滚轮的类型
	 * @param starttime
	 *            开始时间
	 * @param endtime
	 *            结束时间
	 * @param defaluttime
	 *            默认时间
	 * @param okLinstener
	 *            点击确定 回调函数
	 * @return
	 */
	public static AlertDialog showWheelDiaLog(String titleName,
			final Context context, String wheelType, String starttime,
			String endtime, String defaluttime,
			final OnOkSelectorListener okLinstener) {
		// 自定义控件
		View timepickerview = View.inflate(context,
				R.layout.item_date_layout, null);
		// WheelMain is given the inflated view and the wheel type, then set up with the start, end
		// and default time strings before the dialog shows.
		final WheelMain wheelMain = new WheelMain(context, timepickerview,
				wheelType);
		wheelMain.setTextsize(context.getResources().getDimensionPixelOffset(R.dimen.textsize_xxl));
		wheelMain.initDateTimePicker(starttime, endtime, defaluttime);

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();

		Window window = dlg.getWindow();
		window.setContentView(timepickerview);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);

		// The wheel_dialog_cancle view only closes the dialog. The wheel_dialog_sure view below
		// passes wheelMain to onOkSelector first.
		TextView ok = (TextView) window.findViewById(R.id.wheel_dialog_cancle);
		ok.setOnClickListener(new OnClickListener() {
			@Override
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


	/**
	 * 点击屏幕其他地方,隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN, and always hands the event on to super so the touched view
		// still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// The edit box bounds come from getLocationInWindow and are compared with the touch
			// point, with edges excluded. For an EditText at (20,100) sized 200x40, a touch at
			// (50,120) keeps the keyboard, and a touch at (250,120) hides it.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, which a view not attached to a window gives, skips the call.
		// HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
