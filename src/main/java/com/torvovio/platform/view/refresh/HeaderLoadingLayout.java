/*
 * Header for pull-down refresh with an arrow, a progress bar, a hint and a last-updated row. On
 * each state change onStateChanged first shows the arrow and hides the progress bar, then the base
 * class calls one hook. RESET and PULL_TO_REFRESH show the normal hint, RELEASE_TO_REFRESH rotates
 * the arrow up, and REFRESHING replaces the arrow with the progress bar. The arrow rotates back
 * down only when the state returns to PULL_TO_REFRESH from RELEASE_TO_REFRESH, which is why the
 * previous state is read.
 */
package com.torvovio.platform.view.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvovio.platform.R;

/**
 * 下拉刷新的头部布局：箭头、进度条、提示文字和最近更新时间
 */
public class HeaderLoadingLayout extends LoadingLayout {

	/** 箭头图片 */
	private ImageView mArrowImageView;
	/** 进度条 */
	private ProgressBar mProgressBar;
	/** 状态提示 */
	private TextView mHintTextView;
	/** 最近更新时间 */
	private TextView mHeaderTimeView;
	/** 最近更新时间的标题 */
	private TextView mHeaderTimeViewTitle;
	/** 箭头向上的动画 */
	private Animation mRotateUpAnim;
	/** 箭头向下的动画 */
	private Animation mRotateDownAnim;

	public HeaderLoadingLayout(Context context) {
		this(context, null);
	}

	public HeaderLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The content sits against the bottom edge, so while the header is being pulled out its
		// lower part appears first.
		setAlignBottom(true);
		// The animations load only after super() returns, so createLoadingView, which the base
		// constructor calls, cannot use them.
		mRotateUpAnim = AnimationUtils.loadAnimation(context, R.anim.pull_arrow_up);
		mRotateDownAnim = AnimationUtils.loadAnimation(context, R.anim.pull_arrow_down);
		// Runs onReset so the hint starts with its normal text.
		setState(State.RESET);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		View container = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mArrowImageView = (ImageView) container.findViewById(R.id.pull_to_refresh_header_arrow);
		mHintTextView = (TextView) container.findViewById(R.id.pull_to_refresh_header_hint_textview);
		mProgressBar = (ProgressBar) container.findViewById(R.id.pull_to_refresh_header_progressbar);
		mHeaderTimeView = (TextView) container.findViewById(R.id.pull_to_refresh_header_time);
		mHeaderTimeViewTitle = (TextView) container.findViewById(R.id.pull_to_refresh_last_update_time_text);
		return container;
	}

	/**
	 * An empty or null label hides the title with INVISIBLE rather than GONE, so the title keeps
	 * its space. The time text is still set either way.
	 */
	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// 没有时间时隐藏“最近更新:”这一行
		mHeaderTimeViewTitle.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
		mHeaderTimeView.setText(label);
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		mArrowImageView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		mArrowImageView.clearAnimation();
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onPullToRefresh() {
		// setState skips unchanged states, so this hook runs once per change. The down rotation
		// plays only when coming back from release-to-refresh, not when coming from RESET or
		// REFRESHING.
		if (State.RELEASE_TO_REFRESH == getPreState()) {
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateDownAnim);
		}
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onReleaseToRefresh() {
		// Clearing first stops any running down rotation, so the up rotation starts from a known
		// point.
		mArrowImageView.clearAnimation();
		mArrowImageView.startAnimation(mRotateUpAnim);
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void onRefreshing() {
		mArrowImageView.clearAnimation();
		// The arrow is hidden only here; the next state change shows it again through
		// onStateChanged.
		mArrowImageView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mHintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
	}
}
