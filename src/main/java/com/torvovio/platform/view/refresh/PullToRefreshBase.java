/*
 * Stacks the header, the refreshable view and the footer vertically and turns vertical drags into
 * revealing the header or footer. onInterceptTouchEvent decides once per gesture whether to take
 * the drag from the child. It weighs the enabled flags, any running refresh or load, and
 * isReadyForPullDown/isReadyForPullUp. onTouchEvent then changes the visible height by the finger
 * distance divided by OFFSET_RADIO. On release it either starts refreshing or loading, or springs
 * back. mPullDownState and mPullUpState track each side apart from the layouts' own states, and
 * callers end each phase with the matching complete method.
 */
package com.torvovio.platform.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.torvovio.platform.view.refresh.ILoadingLayout.State;

/**
 * 下拉刷新和上拉加载的基类：纵向排列头部加载布局、可刷新的视图和尾部加载布局。
 * 头部和尾部平时高度为 0，拉动时按拉动的距离露出，松开时超过内容高度就开始刷新。
 *
 * @param <T> 可刷新的视图，例如 ListView
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 刷新的监听器
	 */
	public interface OnRefreshListener<V extends View> {

		/**
		 * 下拉松手后会被调用
		 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * 加载更多时会被调用或上拉时调用
		 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** 回滚的时间 */
	private static final int SCROLL_DURATION = 150;
	/** 阻尼系数：手指移动的距离除以它才是布局露出的距离 */
	private static final float OFFSET_RADIO = 2.5f;

	/**
	 * Y of the last handled event; each MOVE measures its deltaY from here.
	 */
	private float mLastMotionY = -1;
	private OnRefreshListener<T> mRefreshListener;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;
	/** 是否截获了触摸事件 */
	private boolean mIsHandledTouchEvent = false;
	/**
	 * Minimum move in pixels before onInterceptTouchEvent judges direction; smaller moves leave
	 * the gesture with the child.
	 */
	private int mTouchSlop;
	/**
	 * REFRESHING while the pull-down listener's work is pending, RELEASE_TO_REFRESH once pulled
	 * past the content height. This value is read on release to choose between refreshing and
	 * springing back.
	 */
	private State mPullDownState = State.NONE;
	private State mPullUpState = State.NONE;
	/**
	 * Kept so a new height change can cancel the running animation first; otherwise two animators
	 * would write the same visible height.
	 */
	private ValueAnimator mHeaderAnimator;
	private ValueAnimator mFooterAnimator;
	/** 头部拉动时不足 1 像素的部分，留到下一次拉动 */
	private float mHeaderPullRemainder = 0;
	/** 可以下拉刷新的View */
	T mRefreshableView;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// These factories and createRefreshableView run during this constructor, so a subclass
		// override sees its own fields before their initializers run.
		mHeaderLayout = createHeaderLoadingLayout(context, attrs);
		mFooterLayout = createFooterLoadingLayout(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		if (null == mRefreshableView) {
			throw new NullPointerException("Refreshable view can not be null.");
		}
		// Both start collapsed; the default -1 would show the full content.
		mHeaderLayout.setVisibleHeight(0);
		mFooterLayout.setVisibleHeight(0);

		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the refreshable view whatever height remains after the
		// header and footer.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 创建可以刷新的View
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 判断刷新的View是否滑动到顶部
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 判断刷新的View是否滑动到底
	 */
	protected abstract boolean isReadyForPullUp();

	/**
	 * 创建Header的布局
	 */
	protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
		return new HeaderLoadingLayout(context);
	}

	/**
	 * 创建Footer的布局
	 */
	protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
		return new FooterLoadingLayout(context);
	}

	/**
	 * 得到可刷新的View
	 */
	public T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayout getHeaderLoadingLayout() {
		return mHeaderLayout;
	}

	public LoadingLayout getFooterLoadingLayout() {
		return mFooterLayout;
	}

	/**
	 * 设置刷新的监听器
	 */
	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 设置下拉刷新是否可用
	 */
	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public boolean isPullRefreshEnabled() {
		return mPullRefreshEnabled;
	}

	/**
	 * 设置上拉加载是否可用
	 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public boolean isPullLoadEnabled() {
		return mPullLoadEnabled;
	}

	/**
	 * 设置滑动到底部时是否自动加载更多
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	/**
	 * 设置是否还有更多数据；没有时尾部显示“没有更多数据了”，也不再加载更多
	 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// While a load runs the footer keeps REFRESHING; onPullUpRefreshComplete later applies the
		// stored flag.
		if (!isPullLoading()) {
			mFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
		}
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	/**
	 * 设置最后更新的时间文本
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
		mFooterLayout.setLastUpdatedLabel(label);
	}

	/**
	 * 开始刷新：延迟 delayMillis 后（在界面线程上）进入刷新状态并调用
	 * {@link OnRefreshListener#onPullDownToRefresh}。可以在任何线程调用；
	 * 下拉刷新不可用时不显示头部，但仍然会调用监听器。
	 *
	 * @param smoothScroll 头部是否平滑地展开
	 * @param delayMillis 延迟时间
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPullRefreshEnabled) {
					// Opens the header to its full content height so it is completely visible
					// during the refresh.
					setHeaderHeight(mHeaderLayout.getContentSize(), smoothScroll);
				}
				startRefreshing();
			}
		}, delayMillis);
	}

	/**
	 * 结束下拉刷新
	 */
	public void onPullDownRefreshComplete() {
		// Also collapses a header left partly open when no refresh is running; when neither
		// applies, the call does nothing.
		if (isPullRefreshing() || mHeaderLayout.getVisibleHeight() > 0) {
			mPullDownState = State.RESET;
			mHeaderLayout.setState(State.RESET);
			setHeaderHeight(0, true);
		}
	}

	/**
	 * 结束上拉加载更多
	 */
	public void onPullUpRefreshComplete() {
		// The footer returns to RESET, or to NO_MORE_DATA if setHasMoreData(false) was called,
		// then collapses.
		if (isPullLoading() || mFooterLayout.getVisibleHeight() > 0) {
			mPullUpState = State.RESET;
			mFooterLayout.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
			setFooterHeight(0, true);
		}
	}

	/**
	 * 是否正在下拉刷新
	 */
	protected boolean isPullRefreshing() {
		return mPullDownState == State.REFRESHING;
	}

	/**
	 * 是否正在上拉加载
	 */
	protected boolean isPullLoading() {
		return mPullUpState == State.REFRESHING;
	}

	/**
	 * 进入刷新状态并调用监听器
	 */
	protected void startRefreshing() {
		// Unlike startLoading this has no early return, so each call notifies the listener.
		mPullDownState = State.REFRESHING;
		mHeaderLayout.setState(State.REFRESHING);
		// 监听器在调用时才读取，调用方可以在 doPullRefreshing 之后再设置
		if (null != mRefreshListener) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * 进入加载更多状态并调用监听器
	 */
	protected void startLoading() {
		// A second trigger during a running load, such as scroll loading plus a pull-up, is
		// dropped, so the listener hears once per load.
		if (isPullLoading()) {
			return;
		}
		mPullUpState = State.REFRESHING;
		mFooterLayout.setState(State.REFRESHING);
		if (null != mRefreshListener) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With both features off the child receives every event.
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		int action = event.getActionMasked();
		// UP and CANCEL end the gesture; clearing the flag lets the next gesture be judged again.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		// Once a gesture is taken, later events go straight to onTouchEvent without the checks
		// below.
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			// With a slop of 16 px and a down event at 100, a move to 110 decides nothing. A move
			// to 120 gives deltaY 20, sets the last Y to 120 and judges the direction.
			if (Math.abs(deltaY) > mTouchSlop) {
				mLastMotionY = event.getY();
				// When this branch applies the footer branch is not tried. With both edges ready,
				// an upward drag while the header is hidden is left to the child.
				if (mPullRefreshEnabled && !isPullRefreshing() && isReadyForPullDown()) {
					// 头部已露出时上推也由这里处理，先把头部收回
					mIsHandledTouchEvent = deltaY > 0 || mHeaderLayout.getVisibleHeight() > 0;
				} else if (mPullLoadEnabled && !isPullLoading() && mHasMoreData && isReadyForPullUp()) {
					mIsHandledTouchEvent = deltaY < 0 || mFooterLayout.getVisibleHeight() > 0;
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The list is not at an edge, so the drag stays with the child.
			mLastMotionY = ev.getY();
			// 列表没有接下按下事件时由这里接收后续的拖动
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			// The last Y advances on every move, so each step adds only the distance since the
			// previous event.
			float deltaY = ev.getY() - mLastMotionY;
			mLastMotionY = ev.getY();
			if (mPullRefreshEnabled && !isPullRefreshing() && isReadyForPullDown()
					&& (deltaY > 0 || mHeaderLayout.getVisibleHeight() > 0)) {
				// A finger move of 25 px grows the header by 10 px.
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				return true;
			} else if (mPullLoadEnabled && !isPullLoading() && mHasMoreData && isReadyForPullUp()
					&& (deltaY < 0 || mFooterLayout.getVisibleHeight() > 0)) {
				// Upward motion gives a negative deltaY, so it is negated to grow the footer.
				pullFooterLayout(-deltaY / OFFSET_RADIO);
				return true;
			}
			// The drag left the pullable case, for example after scrolling away from the edge, so
			// the flag is cleared.
			mIsHandledTouchEvent = false;
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The flag is saved before clearing and returned only when neither layout is showing.
			boolean handled = mIsHandledTouchEvent;
			mIsHandledTouchEvent = false;
			// The header is checked first; the footer is handled only when the header is closed or
			// refreshing.
			if (mHeaderLayout.getVisibleHeight() > 0 && !isPullRefreshing()) {
				if (mPullDownState == State.RELEASE_TO_REFRESH) {
					// Opens to the full content height rather than the over-pulled height, then
					// notifies the listener.
					setHeaderHeight(mHeaderLayout.getContentSize(), true);
					startRefreshing();
				} else {
					mPullDownState = State.RESET;
					mHeaderLayout.setState(State.RESET);
					setHeaderHeight(0, true);
				}
				return true;
			}
			if (mFooterLayout.getVisibleHeight() > 0 && !isPullLoading()) {
				if (mPullUpState == State.RELEASE_TO_REFRESH) {
					setFooterHeight(mFooterLayout.getContentSize(), true);
					startLoading();
				} else {
					mPullUpState = State.RESET;
					mFooterLayout.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
					setFooterHeight(0, true);
				}
				return true;
			}
			return handled;
		default:
			return false;
		}
	}

	/**
	 * 拉动头部：露出的高度增加 delta，超过内容高度时松手即可刷新
	 */
	private void pullHeaderLayout(float delta) {
		// Sub-pixel movement carries over between steps. With visible 10, delta 0.4 and remainder
		// 0.8, the target is 11.2, so the height becomes 11 and about 0.2 is kept. A negative
		// target clamps to 0 and drops the remainder.
		float target = mHeaderLayout.getVisibleHeight() + delta + mHeaderPullRemainder;
		int height = Math.max(0, (int) target);
		mHeaderPullRemainder = Math.max(0f, target) - height;
		setHeaderHeight(height, false);
		int contentSize = mHeaderLayout.getContentSize();
		if (contentSize > 0) {
			// Passes the ratio, so 30 of 60 gives 0.5; a content size of 0 skips the call to avoid
			// dividing by zero.
			mHeaderLayout.onPull(height / (float) contentSize);
		}
		// Only a height strictly greater than the content arms a refresh, so 60 of 60 is still
		// PULL_TO_REFRESH.
		mPullDownState = height > contentSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		mHeaderLayout.setState(mPullDownState);
	}

	/**
	 * 拉动尾部：露出的高度增加 delta，超过内容高度时松手即可加载
	 */
	private void pullFooterLayout(float delta) {
		// The footer keeps no remainder, so a deltaY of -2 gives 0.8, which truncates to no
		// change.
		int height = Math.max(0, (int) (mFooterLayout.getVisibleHeight() + delta));
		setFooterHeight(height, false);
		int contentSize = mFooterLayout.getContentSize();
		if (contentSize > 0) {
			mFooterLayout.onPull(height / (float) contentSize);
		}
		mPullUpState = height > contentSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
		mFooterLayout.setState(mPullUpState);
	}

	private void setHeaderHeight(int height, boolean smooth) {
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		mHeaderAnimator = animateHeight(mHeaderLayout, height, smooth);
	}

	private void setFooterHeight(int height, boolean smooth) {
		if (mFooterAnimator != null) {
			mFooterAnimator.cancel();
		}
		mFooterAnimator = animateHeight(mFooterLayout, height, smooth);
	}

	/**
	 * 把加载布局露出的高度改为 height，smooth 时用动画过渡
	 */
	private ValueAnimator animateHeight(final LoadingLayout layout, int height, boolean smooth) {
		// Starting from the current visible height means an interrupted animation goes on from
		// where it stopped.
		int from = layout.getVisibleHeight();
		// Returns null when the height is applied at once, so no finished animator is kept for
		// cancelling.
		if (!smooth || from == height) {
			layout.setVisibleHeight(height);
			return null;
		}
		ValueAnimator animator = ValueAnimator.ofInt(from, height);
		animator.setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame goes through setVisibleHeight, which requests layout only when the
				// value changes.
				layout.setVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
		return animator;
	}
}
