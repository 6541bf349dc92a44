/*
 * Footer for pull-up loading that shows a progress bar and a hint line whose text follows the load
 * state. The base class sends each state change through onStateChanged. That method first hides
 * the progress bar and shows the hint, then passes control to one of the on* hooks. Only
 * onRefreshing shows the progress bar again, so it is visible only while loading.
 */
package com.torvovio.platform.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvovio.platform.R;

/**
 * 上拉加载更多的尾部布局：进度条和提示文字
 */
public class FooterLoadingLayout extends LoadingLayout {

	/** 进度条 */
	private ProgressBar mProgressBar;
	/** 状态提示 */
	private TextView mHintView;

	public FooterLoadingLayout(Context context) {
		this(context, null);
	}

	public FooterLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The base constructor has already called createLoadingView, so the views exist here.
		// Setting RESET runs onReset and gives the hint its normal text from the start.
		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		// Inflated with attachToRoot false because the base constructor adds the returned view
		// itself.
		View container = LayoutInflater.from(context).inflate(R.layout.pull_to_load_footer, this, false);
		mProgressBar = (ProgressBar) container.findViewById(R.id.pull_to_load_footer_progressbar);
		mHintView = (TextView) container.findViewById(R.id.pull_to_load_footer_hint_textview);
		return container;
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		mProgressBar.setVisibility(View.GONE);
		mHintView.setVisibility(View.VISIBLE);
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		mHintView.setText(R.string.pull_to_refresh_header_hint_normal2);
	}

	@Override
	protected void onPullToRefresh() {
		mHintView.setText(R.string.pull_to_refresh_header_hint_normal2);
	}

	@Override
	protected void onReleaseToRefresh() {
		mHintView.setText(R.string.pull_to_refresh_footer_hint_ready);
	}

	@Override
	protected void onRefreshing() {
		mProgressBar.setVisibility(View.VISIBLE);
		mHintView.setText(R.string.pull_to_refresh_header_hint_loading);
	}

	@Override
	protected void onNoMoreData() {
		// Only the text changes; the progress bar stays hidden because onStateChanged hid it.
		mHintView.setText(R.string.pull_to_refresh_no_more_data);
	}
}
