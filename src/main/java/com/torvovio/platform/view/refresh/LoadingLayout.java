/*
 * Holds one content view from createLoadingView and turns state changes into hook calls.
 * setVisibleHeight feeds onMeasure, which reports that height instead of the content's own.
 * onLayout places the full-height content at the top, or against the bottom when setAlignBottom is
 * set. getContentSize gives the full content height that callers compare against the visible
 * height. setState records the previous state before calling onStateChanged, so hooks can read
 * getPreState.
 */
package com.torvovio.platform.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 下拉刷新和上拉加载的布局基类。
 * 内容视图总是按自身高度测量，本布局只露出其中 visibleHeight 的部分（-1 表示全部露出），
 * 头部把内容贴底摆放，尾部贴顶摆放，拉动时就像内容被一点点拉出来。
 */
public abstract class LoadingLayout extends ViewGroup implements ILoadingLayout {

	/** 加载内容视图 */
	private View mContainer;
	/** 当前状态 */
	private State mCurState = State.NONE;
	/** 上一个状态 */
	private State mPreState = State.NONE;
	/** 露出的高度，-1 表示全部露出 */
	private int mVisibleHeight = -1;
	/** 内容是否贴底摆放 */
	private boolean mAlignBottom;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This call runs inside the base constructor, before the subclass's field initializers and
		// constructor body run.
		mContainer = createLoadingView(context, attrs);
		if (mContainer == null) {
			throw new NullPointerException("Loading view can not be null.");
		}
		// Without layout params the content gets MATCH_PARENT width and WRAP_CONTENT height.
		// WRAP_CONTENT is negative, so getContainerHeightSpec measures it as unspecified.
		if (mContainer.getLayoutParams() == null) {
			mContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		addView(mContainer);
	}

	/**
	 * 创建加载内容视图
	 */
	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	/**
	 * 内容是否贴底摆放（头部为 true）
	 */
	protected void setAlignBottom(boolean alignBottom) {
		mAlignBottom = alignBottom;
	}

	/**
	 * 设置露出的高度，-1 表示全部露出
	 */
	public void setVisibleHeight(int height) {
		// Equal values are ignored, so repeated drags that do not change the height do not request
		// layout.
		if (height != mVisibleHeight) {
			mVisibleHeight = height;
			requestLayout();
		}
	}

	public int getVisibleHeight() {
		// Any negative value maps to the full content height. For example, -1 with content 60 px
		// tall returns 60.
		return mVisibleHeight < 0 ? getContentSize() : mVisibleHeight;
	}

	/**
	 * 设置最后更新的时间文本
	 */
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width from the parent is passed on as unspecified; otherwise the content
		// is forced to exactly the offered width.
		int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		mContainer.measure(childWidthSpec, getContainerHeightSpec());
		// heightMeasureSpec is not used for the height. With visible height 20 and content 60,
		// this layout measures 20 tall while the content stays 60.
		int height = mVisibleHeight < 0 ? mContainer.getMeasuredHeight() : mVisibleHeight;
		setMeasuredDimension(resolveSize(mContainer.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childHeight = mContainer.getMeasuredHeight();
		// With bounds 20 tall and content 60, bottom alignment puts top at -40, so the last 20 px
		// of the content show. Top alignment uses 0 and shows the first 20 px.
		int top = mAlignBottom ? (b - t) - childHeight : 0;
		mContainer.layout(0, top, r - l, top + childHeight);
	}

	@Override
	public int getContentSize() {
		// Before any measure pass the content has no height, so it is measured here against the
		// current width. If not laid out yet, the screen width is used. A content view that
		// measures to 0 is measured again on every call.
		if (mContainer.getMeasuredHeight() <= 0) {
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			mContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), getContainerHeightSpec());
		}
		return mContainer.getMeasuredHeight();
	}

	/**
	 * 内容视图按布局文件里写明的高度测量，没写明时按内容测量，与本布局露出多少无关
	 */
	private int getContainerHeightSpec() {
		LayoutParams lp = mContainer.getLayoutParams();
		// Only a pixel height of 0 or more counts as explicit. MATCH_PARENT and WRAP_CONTENT are
		// negative and fall through to unspecified.
		if (lp != null && lp.height >= 0) {
			return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	public State getState() {
		return mCurState;
	}

	protected State getPreState() {
		return mPreState;
	}

	@Override
	public void setState(State state) {
		// An unchanged state is ignored, so hooks run once per change and getPreState always holds
		// the last different state.
		if (mCurState != state) {
			mPreState = mCurState;
			mCurState = state;
			onStateChanged(state, mPreState);
		}
	}

	@Override
	public void onPull(float scale) {
	}

	/**
	 * 状态改变时调用
	 */
	protected void onStateChanged(State curState, State oldState) {
		// REFRESHING and LOADING share onRefreshing. NONE and any other state call no hook.
		switch (curState) {
		case RESET:
			onReset();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case REFRESHING:
		case LOADING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		default:
			break;
		}
	}

	/** 当状态设置为{@link State#RESET}时调用 */
	protected void onReset() {
	}

	/** 当状态设置为{@link State#PULL_TO_REFRESH}时调用 */
	protected void onPullToRefresh() {
	}

	/** 当状态设置为{@link State#RELEASE_TO_REFRESH}时调用 */
	protected void onReleaseToRefresh() {
	}

	/** 当状态设置为{@link State#REFRESHING}时调用 */
	protected void onRefreshing() {
	}

	/** 当状态设置为{@link State#NO_MORE_DATA}时调用 */
	protected void onNoMoreData() {
	}
}
