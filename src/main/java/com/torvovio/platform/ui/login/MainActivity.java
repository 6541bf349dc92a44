/*
 * Main host screen with three bottom tabs. Home and mine replace the R.id.fragment container with
 * a manager or a regular fragment, chosen by the identitytype value in the "cranceshare"
 * preferences. Circle opens its own activity instead. Circle and mine need a non-empty user_id in
 * the same preferences; otherwise a prompt appears whose callback opens LoginActivity. The
 * activity registers itself with MyApplication so that a second back press within two seconds can
 * exit through MyApplication.exit.
 */
package com.torvovio.platform.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovio.platform.R;
import com.torvovio.platform.application.MyApplication;
import com.torvovio.platform.ui.circle.CircleFragmentActivity;
import com.torvovio.platform.ui.home.HomeFragment;
import com.torvovio.platform.ui.home.ManagerFragment;
import com.torvovio.platform.ui.mine.MineFragment;
import com.torvovio.platform.ui.mine.MineManageFragment;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Starts at 0, so the first back press always differs from it by more than 2000 ms and shows
	 * the toast.
	 */
	public long exitTime;
	private TextView hometext, circletext, minetext;
	private FragmentManager fragmentManager;
	/**
	 * Both mine fragments are created once in initData and reused on every mine selection, while
	 * the home fragments are created anew on each tap.
	 */
	MineManageFragment minemanagefragment;
	MineFragment minefragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		fragmentManager = getSupportFragmentManager();
		hometext = (TextView) findViewById(R.id.tv_home);
		circletext = (TextView) findViewById(R.id.tv_circle);
		minetext = (TextView) findViewById(R.id.tv_mine);
	}

	public void initData() {
		// The home tab is selected directly before the mine fragments exist; this works because
		// the home branch does not use them.
		onClick(hometext);
		minemanagefragment = new MineManageFragment();
		minefragment = new MineFragment();
	}

	private void setListener() {
		hometext.setOnClickListener(this);
		circletext.setOnClickListener(this);
		minetext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String identitytype = "";
		switch (v.getId()) {
		case R.id.tv_home:
			backstatus();
			hometext.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_pass), null,null);
			SharedPreferences sp = getSharedPreferences("cranceshare",MODE_PRIVATE);
			// A missing key defaults to "0", which selects HomeFragment; only "1" selects
			// ManagerFragment.
			identitytype = sp.getString("identitytype", "0");
			if ("1".equalsIgnoreCase(identitytype)) {
				// Each tab switch pushes a back-stack entry. Because dispatchKeyEvent handles back
				// without calling super, the back key does not pop these entries.
				fragmentManager.beginTransaction().replace(R.id.fragment, new ManagerFragment()).addToBackStack(null).commit();
			} else {
				fragmentManager.beginTransaction().replace(R.id.fragment, new HomeFragment()).addToBackStack(null).commit();
			}
			break;
		case R.id.tv_circle:
			// The circle tab does not call backstatus, because it opens a separate activity rather
			// than changing the container.
			if (Utils.isEmpty(getLoginUserId())) {
				DialogPrompt.showDialogPromptHasNO(MainActivity.this,"请先登录 !", new DialogPrompt.OnPromptDialogListener() {
							@Override
							public void backPromptDialog(int code) {
								Intent intent = new Intent(MainActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
				return;
			}
			startActivity(new Intent(MainActivity.this, CircleFragmentActivity.class));
			break;
		case R.id.tv_mine:
			if (Utils.isEmpty(getLoginUserId())) {
				DialogPrompt.showDialogPromptHasNO(MainActivity.this,"请先登录 !", new DialogPrompt.OnPromptDialogListener() {
							@Override
							public void backPromptDialog(int code) {
								Intent intent = new Intent(MainActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						});
				return;
			}
			backstatus();
			minetext.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.mine_pass), null,null);
			SharedPreferences rsp = getSharedPreferences("cranceshare",MODE_PRIVATE);
			identitytype = rsp.getString("identitytype", "0");
			if ("1".equalsIgnoreCase(identitytype)) {
				// The mine fragment follows the same identitytype rule as home, but reuses the
				// stored instances.
				fragmentManager.beginTransaction().replace(R.id.fragment, minemanagefragment).addToBackStack(null).commit();
			} else {
				fragmentManager.beginTransaction().replace(R.id.fragment, minefragment).addToBackStack(null).commit();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Resets all three tab icons to their normal drawables, so the caller only has to set the
	 * selected tab's highlighted icon.
	 */
	private void backstatus() {
		hometext.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_normal), null,null);
		circletext.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.circle_normal), null,null);
		minetext.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.mine_normal), null,null);
	}

	// 主界面点击back键：第一次提示，两秒内再次点击退出程序
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				// For example, a press at 10000 ms with exitTime 0 shows the toast and sets
				// exitTime to 10000. A press at 11500 ms is 1500 ms later, at most 2000, so the
				// app exits. A press at 12500 ms would instead show the toast again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
					return false;
				} else {
					MyApplication.getInstance().exit();
					return true;
				}
			}
			// Back key-up events and repeated key-down events are consumed here with no action.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	// 获取userId
	public String getLoginUserId() {
		SharedPreferences sp = getSharedPreferences("cranceshare", MODE_PRIVATE);
		// A missing id comes back as an empty string, which the circle and mine tabs treat as not
		// logged in.
		return sp.getString("user_id", "");
	}
}
