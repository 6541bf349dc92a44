/*
 * Switches between two fragments declared in the layout, a job pane and a recruit pane, with two
 * buttons. Each switch hides one pane, shows the other and swaps the bottom bar's background. The
 * recruit pane is shown first. The user id is read from private shared preferences at start and
 * kept in a public field.
 */
package com.torvovio.platform.ui.mine.driver;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torvovio.platform.R;

public class JobRecruitManagerActivity extends FragmentActivity implements View.OnClickListener {
	private Button btnjob;
	private Button btnrecruit;
	private LinearLayout btnlayout;
	public  String user_id;
	private Fragment jobfragment,recruitfragment;
	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_jobmanager);
		initView();
		initData();
		setListener();
	}
	/**
	 * 加载控件
	 */
	private void initView(){
		btnjob = (Button) findViewById(R.id.talent_job_information);
		btnrecruit = (Button) findViewById(R.id.talent_recruit_information);
		btnlayout = (LinearLayout) findViewById(R.id.bottom);
		fragmentManager = getSupportFragmentManager();
		// Both fragments are found by their layout ids. If either is absent it is null, and the
		// transactions below fail.
		jobfragment = fragmentManager.findFragmentById(R.id.jobfragmet);
		recruitfragment = fragmentManager.findFragmentById(R.id.recruitfragmet);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		user_id = getUser_id(this);
		//加载完成 默认展示的页面
		fragmentManager.beginTransaction().hide(jobfragment).show(recruitfragment).commit();
	}
	/**
	 * 数据填充完成后加载监听器
	 */
	private void setListener() {
		btnjob.setOnClickListener(this);
		btnrecruit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.talent_job_information:
			// Hide and show are in one transaction so exactly one pane is visible. The background
			// follows the selection: job uses the right variant, recruit the left.
			fragmentManager.beginTransaction().hide(recruitfragment).show(jobfragment).commit();
			btnlayout.setBackgroundResource(R.drawable.background_talent_right);
			break;
		case R.id.talent_recruit_information:
			fragmentManager.beginTransaction().hide(jobfragment).show(recruitfragment).commit();
			btnlayout.setBackgroundResource(R.drawable.background_talent_left);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 获取存储在本地用户的user_id
	 */
	public String getUser_id(Context context) {
		// Reads the "cranceshare" file in private mode and returns "" when no user_id is stored.
		return context.getSharedPreferences("cranceshare", Context.MODE_PRIVATE).getString("user_id", "");
	}

}
