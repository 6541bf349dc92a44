/*
 * Supplies a ListView as the refreshable view and judges the pull edges from its first and last
 * data rows. It also adds loading when scrolled to the bottom. With scroll loading on, a second
 * FooterLoadingLayout sits inside the list as a footer view. Its state follows the base footer
 * through the overrides of startLoading, onPullUpRefreshComplete, setHasMoreData and
 * setLastUpdatedLabel. The list reports scrolling to this class, and onScrollStateChanged starts
 * loading once the last data row is fully visible.
 */
package com.torvovio.platform.view.refresh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

import com.torvovio.platform.view.refresh.ILoadingLayout.State;

/**
 * 封装了ListView的下拉刷新。
 * 滚动加载可用时，列表末尾加一个不可点击的加载布局（不影响各行的 position），
 * 滚动到最后一行并停下时，只要还有更多数据就调用 onPullUpToRefresh。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	/** ListView */
	private ListView mListView;
	/** 滚动到底自动加载可用时的加载布局 */
	private LoadingLayout mLoadMoreFooterLayout;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// This runs from the base constructor, so mListView is assigned here. The field has no
		// initializer, so the value stays in place.
		ListView listView = new ListView(context);
		// 调用方会改分割线的透明度，所以总要有一个不和别处共用的分割线
		Drawable divider = listView.getDivider();
		if (divider == null) {
			// A 1 px grey divider is used when the list starts with none.
			listView.setDivider(new ColorDrawable(0xffd9d9d9));
			listView.setDividerHeight(1);
		} else {
			// The height is read before setDivider, which sets the divider height from the new
			// drawable. A height that is not positive becomes 1.
			int height = listView.getDividerHeight();
			// mutate() gives this list its own drawable state, so alpha changes do not reach other
			// users of the same drawable.
			listView.setDivider(divider.mutate());
			listView.setDividerHeight(height > 0 ? height : 1);
		}
		listView.setOnScrollListener(this);
		mListView = listView;
		return listView;
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		// Returns early when nothing would change: already off, or already on with the footer
		// created.
		if (isScrollLoadEnabled() == scrollLoadEnabled && (!scrollLoadEnabled || mLoadMoreFooterLayout != null)) {
			return;
		}
		super.setScrollLoadEnabled(scrollLoadEnabled);
		if (scrollLoadEnabled) {
			// The footer is created once and kept across toggles; its first state follows
			// hasMoreData.
			if (null == mLoadMoreFooterLayout) {
				mLoadMoreFooterLayout = new FooterLoadingLayout(getContext());
				mLoadMoreFooterLayout.setState(hasMoreData() ? State.RESET : State.NO_MORE_DATA);
			}
			// 不可选中，点到它不会触发列表的 OnItemClickListener
			mListView.addFooterView(mLoadMoreFooterLayout, null, false);
		} else if (null != mLoadMoreFooterLayout) {
			// Only detached from the list; the layout object stays for a later re-enable.
			mListView.removeFooterView(mLoadMoreFooterLayout);
		}
	}

	@Override
	public LoadingLayout getFooterLoadingLayout() {
		// With scroll loading on, callers get the in-list footer rather than the base footer.
		if (isScrollLoadEnabled()) {
			return mLoadMoreFooterLayout;
		}
		return super.getFooterLoadingLayout();
	}

	@Override
	protected void startLoading() {
		// Checked before super runs, so during a load both the in-list footer and super leave
		// things unchanged. mLoadMoreFooterLayout exists whenever scroll loading is on.
		if (isScrollLoadEnabled() && !isPullLoading()) {
			mLoadMoreFooterLayout.setState(State.REFRESHING);
		}
		super.startLoading();
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		// The in-list footer is updated even when scroll loading is off, because it is kept for
		// re-enabling.
		if (null != mLoadMoreFooterLayout) {
			mLoadMoreFooterLayout.setState(hasMoreData() ? State.RESET : State.NO_MORE_DATA);
		}
	}

	@Override
	public void setHasMoreData(boolean hasMoreData) {
		super.setHasMoreData(hasMoreData);
		if (null != mLoadMoreFooterLayout && !isPullLoading()) {
			mLoadMoreFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
		}
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		super.setLastUpdatedLabel(label);
		if (null != mLoadMoreFooterLayout) {
			mLoadMoreFooterLayout.setLastUpdatedLabel(label);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 下拉刷新进行中不加载更多
		if (isScrollLoadEnabled() && hasMoreData() && !isPullLoading() && !isPullRefreshing()) {
			// TOUCH_SCROLL is not checked, so loading starts only once the finger lifts and the
			// list flings or stops.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				if (isLastItemVisible()) {
					startLoading();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible();
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible();
	}

	/**
	 * 判断第一个child是否完全显示出来
	 */
	private boolean isFirstItemVisible() {
		final Adapter adapter = mListView.getAdapter();
		// A missing or empty adapter counts as being at the edge, so an empty list can still be
		// pulled.
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		// With no children the top counts as 0 and is compared with the top padding.
		int mostTop = (mListView.getChildCount() > 0) ? mListView.getChildAt(0).getTop() : 0;
		return mListView.getFirstVisiblePosition() == 0 && mostTop >= mListView.getListPaddingTop();
	}

	/**
	 * 判断最后一行数据是否完全显示出来（尾部的加载布局不算）
	 */
	private boolean isLastItemVisible() {
		final Adapter adapter = mListView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			return true;
		}
		// Footer views are subtracted, so with 10 rows and the load-more footer the count is 11
		// and the last data row is 9.
		final int lastItemPosition = adapter.getCount() - 1 - mListView.getFooterViewsCount();
		final int lastVisiblePosition = mListView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			final int childIndex = lastItemPosition - mListView.getFirstVisiblePosition();
			// If only the footer is visible, first visible 10 against last row 9 gives -1. That
			// clamps to 0, so the footer's bottom is checked instead.
			final View lastVisibleChild = mListView.getChildAt(Math.max(0, childIndex));
			if (lastVisibleChild != null) {
				// Fully visible means the bottom is at or above the list's inner bottom edge.
				return lastVisibleChild.getBottom() <= mListView.getHeight() - mListView.getListPaddingBottom();
			}
		}
		return false;
	}
}
