/*
 * Switches between two fragments declared in the layout, showing one and hiding the other, and
 * swaps the bottom bar's background to mark the selected button. initView must run first so the
 * fragment manager and both fragments exist before initData shows the recruitment fragment as the
 * starting view.
 */
package com.torvovio.platform.ui.home.talent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.torvovio.platform.R;

public class TalentActivity extends FragmentActivity implements View.OnClickListener {
	
	private Button btnjob,btnrecruit;//人才信息,招聘信息
	private FragmentManager fragmentManager;
	private Fragment jobfragment,recruitfragment;

	
    @Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent);
		initView();
		initData();
		setListener();

	}

	private void initView() {
		btnjob=(Button)findViewById(R.id.talent_job_information);
		btnrecruit=(Button)findViewById(R.id.talent_recruit_information);
		fragmentManager = getSupportFragmentManager();
		jobfragment = fragmentManager.findFragmentById(R.id.jobfragmet);
		recruitfragment = fragmentManager.findFragmentById(R.id.recruitfragmet);
	}
    
    private void initData() {
    	// Starts with the recruitment fragment shown, paired with the left background, the same
    	// state the recruit button's branch sets.
    	fragmentManager.beginTransaction().hide(jobfragment).show(recruitfragment).commit();

		findViewById(R.id.bottom).setBackgroundResource(R.drawable.background_talent_left);

	}
	private void setListener() {
		btnjob.setOnClickListener(this);
		btnrecruit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			this.finish();
			break;
		// Each branch changes the background and commits a transaction that hides the other
		// fragment, so exactly one of the two is visible after either button is clicked.
		case R.id.talent_job_information:
			findViewById(R.id.bottom).setBackgroundResource(R.drawable.background_talent_right);
			fragmentManager.beginTransaction().hide(recruitfragment).show(jobfragment).commit();
			break;
		case R.id.talent_recruit_information:
			findViewById(R.id.bottom).setBackgroundResource(R.drawable.background_talent_left);
            fragmentManager.beginTransaction().hide(jobfragment).show(recruitfragment).commit();
			break;
		default:
			break;
		}
	}
	
}
