/*
 * Keeps the running Application in a static field and a static stack of activities, so other code
 * can reach the instance and close every registered activity. onCreate must run before any stack
 * method, since it creates the stack and installs the crash handler; exit() reports process end to
 * MobclickAgent, then finishes all activities while leaving the process alive.
 */
package com.torvovio.platform.application;

import android.app.Activity;
import android.app.Application;

import com.torvovio.platform.exception.CrashHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

/**
 * 基本的application 每个application都必须继承它
 */
public abstract class BaseApplication extends Application{
	
	private static BaseApplication mBaseApplication;
	private static Stack<Activity> mActivitys;
	
	public void onCreate() {
		super.onCreate();
		mActivitys = new Stack<Activity>();
		mBaseApplication = this;
		// 注册CrashHandler
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}
	
	/**
	 * 返回BaseApplication
	 */
	public static BaseApplication getInstance() {
		return mBaseApplication;
	}
	
	/**
	 * 添加指定的activity到缓存栈里面去
	 */
	public void addActivity(Activity activity) {
		if (!mActivitys.contains(activity)) {
			mActivitys.add(activity);
		}
	}
	
	/**
	 * 删除指定的activity
	 */
	public void removeActivity(Activity activity) {
		if (!mActivitys.isEmpty()) {
			mActivitys.remove(activity);
		}
	}
	
	/**
	 * 把所有的activity都关了
	 */
	public void finishAll() {
		while (!mActivitys.isEmpty()) {
			Activity activity = mActivitys.pop();
			activity.finish();
		}
	}

	public void exit() {
		MobclickAgent.onKillProcess(this);
		exit(false);
	}

	/**
	 * Passing true also ends the process with status 0, after the activities are finished.
	 */
	public void exit(boolean isForce) {
		finishAll();
		if (isForce) {
			System.exit(0);
		}
	}
}
