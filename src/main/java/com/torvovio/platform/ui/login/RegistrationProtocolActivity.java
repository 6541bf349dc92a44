/*
 * Shows the registration agreement: the title bar text is set, an HTML string resource is rendered
 * in a WebView, and tapping the left title area closes the page. Views are found by walking the
 * child views once into maps keyed by id and by tag, so initViews must run before initDatas and
 * initListeners read those maps.
 */
package com.torvovio.platform.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册协议页面
 * **/
public class RegistrationProtocolActivity extends BaseActivity implements View.OnClickListener{

	private RegistrationProtocolActivity _this = this;
	private String title = "用户注册协议";
	private WebView content;
	private Map<Integer, View> idViewsMap;
	private Map<String, View> tagViewsMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_protocol);
		initViews();
		initDatas();
		initListeners();
	}

	@SuppressLint("UseSparseArrays")
	private void initViews() {
		idViewsMap = new HashMap<Integer, View>();
		tagViewsMap = new HashMap<String, View>();
		List<View> list = getAllChildViews();
		for (View view : list) {
			// Views without an id (NO_ID is -1) are left out of the id map and get no click
			// listener; a Button with an id is routed to onClick.
			if (view.getId() > View.NO_ID) {
				idViewsMap.put(view.getId(), view);
				if (view instanceof Button) {
					view.setOnClickListener(this);
				}
			}
			if (view.getTag() != null) {
				tagViewsMap.put(view.getTag() + "", view);
			}
		}
	}

	private void initDatas() {
		setViewContent(idViewsMap.get(R.id.title), title);
		content = (WebView)idViewsMap.get(R.id.content);
		content.loadDataWithBaseURL("", getString(R.string.register_protocol_content), "text/html", "utf-8", "");
	}

	private void initListeners() {
		idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			_this.finish();
			break;
		}
	}
	
}
