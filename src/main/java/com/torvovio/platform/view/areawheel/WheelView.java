/*
 * Draws a vertical picker whose rows are views from a WheelViewAdapter, stacked in a LinearLayout
 * that this view measures, lays out and draws translated so the current item sits in a center
 * band. WheelScroller feeds pixel deltas to doScroll, which adds them to scrollingOffset and moves
 * currentItem whenever the offset passes half a row, keeping the remainder as offset. Each onDraw
 * runs rebuildItems, which recycles rows through WheelRecycle, creates the missing rows for
 * getItemsRange, and remeasures when the row set changed. Listeners hear of item changes, of
 * scroll start and end, and of taps on rows other than the center.
 */
package com.torvovio.platform.view.areawheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.torvovio.platform.R;

/**
 * 滚轮控件：可见的项是由适配器给出的 View，放在一个竖直的 LinearLayout 里画出，
 * 滚出范围的项回收重用。中间一格的项即当前项。
 */
public class WheelView extends View {

	// 上下渐隐的颜色
	private static final int[] SHADOWS_COLORS = new int[] { 0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF };
	// 项的左右留白
	private static final int PADDING = 10;
	// 默认可见项数
	private static final int DEF_VISIBLE_ITEMS = 5;

	// 当前项
	private int currentItem = 0;
	// 可见项数
	private int visibleItems = DEF_VISIBLE_ITEMS;
	// 项高
	private int itemHeight = 0;

	private Drawable centerDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private WheelScroller scroller;
	/**
	 * True between the scroller's onStarted and onFinished; while it is set, a release is not
	 * treated as a tap.
	 */
	private boolean isScrollingPerformed;
	// 内容相对当前项的偏移，正数为向下
	private int scrollingOffset;

	// 是否循环
	boolean isCyclic = false;

	// 放可见项的布局
	private LinearLayout itemsLayout;
	// itemsLayout 中第一项的位置
	private int firstItem;

	private WheelViewAdapter viewAdapter;
	/**
	 * Pool that getItemView consults for views to reuse.
	 */
	private WheelRecycle recycle = new WheelRecycle(this);

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	private void initData(Context context) {
		scroller = new WheelScroller(getContext(), scrollingListener);
	}

	WheelScroller.ScrollingListener scrollingListener = new WheelScroller.ScrollingListener() {
		public void onStarted() {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}

		public void onScroll(int distance) {
			doScroll(distance);
			// After doScroll the offset is held within one view height either way, and the
			// animation stops at that limit, e.g. with height 250 an offset of 260 becomes 250.
			int height = getHeight();
			if (scrollingOffset > height) {
				scrollingOffset = height;
				scroller.stopScrolling();
			} else if (scrollingOffset < -height) {
				scrollingOffset = -height;
				scroller.stopScrolling();
			}
		}

		public void onFinished() {
			if (isScrollingPerformed) {
				notifyScrollingListenersAboutEnd();
				isScrollingPerformed = false;
			}
			// Whatever offset remains when a run ends is dropped, so the current item draws
			// exactly centered.
			scrollingOffset = 0;
			invalidate();
		}

		public void onJustify() {
			// Offsets of one pixel or less are left alone; larger ones are animated back to 0,
			// since scroll(d) reports deltas summing to -d.
			if (Math.abs(scrollingOffset) > WheelScroller.MIN_DELTA_FOR_SCROLLING) {
				scroller.scroll(scrollingOffset, 0);
			}
		}
	};

	/**
	 * A content change keeps the pool for reuse, while an invalidation also drops the rows and the
	 * offset.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			invalidateWheel(true);
		}
	};

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * 设置适配器；当前项超出新数据的范围时落到最后一项
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// e.g. a currentItem of 7 with a new 3-item adapter becomes 2, and a null or empty adapter
		// gives 0; no change listener hears of this clamp.
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		invalidateWheel(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, item);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，改变时通知监听；非循环时超出范围不处理
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int itemCount = viewAdapter.getItemsCount();
		// Out-of-range indices wrap on a cyclic wheel, e.g. with 5 items -7 becomes -2, then 3,
		// and 12 becomes 2; otherwise they are ignored.
		if (index < 0 || index >= itemCount) {
			if (isCyclic) {
				while (index < 0) {
					index += itemCount;
				}
				index %= itemCount;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			// Changing the item discards the partial offset; doScroll saves and restores the
			// offset around this call.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidateWheel(false);
	}

	/**
	 * 重画滚轮
	 * @param clearCaches 是否清掉已建的项
	 */
	public void invalidateWheel(boolean clearCaches) {
		// With clearCaches the pool, the rows and the offset are all reset, so rows are rebuilt on
		// the next draw; otherwise recycleItems runs over the current rows and the pool is kept.
		if (clearCaches) {
			recycle.clearAll();
			if (itemsLayout != null) {
				itemsLayout.removeAllViews();
			}
			scrollingOffset = 0;
		} else if (itemsLayout != null) {
			recycle.recycleItems(itemsLayout, firstItem, new ItemsRange());
		}
		invalidate();
	}

	private void initResourcesIfNecessary() {
		// The drawables are created once, but the background resource is set again on every
		// measure pass.
		if (centerDrawable == null) {
			centerDrawable = getContext().getResources().getDrawable(R.drawable.wheel_val);
		}
		if (topShadow == null) {
			topShadow = new GradientDrawable(Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		}
		if (bottomShadow == null) {
			bottomShadow = new GradientDrawable(Orientation.BOTTOM_TOP, SHADOWS_COLORS);
		}
		setBackgroundResource(R.drawable.wheel_bg);
	}

	private int getDesiredHeight(LinearLayout layout) {
		// Item height is taken from the first row's measured height, so 5 visible rows of 50
		// pixels ask for 250.
		if (layout != null && layout.getChildAt(0) != null) {
			itemHeight = layout.getChildAt(0).getMeasuredHeight();
		}
		int desired = itemHeight * visibleItems;
		return Math.max(desired, getSuggestedMinimumHeight());
	}

	private int getItemHeight() {
		// Only a nonzero height is cached; before any row exists it falls back to an even share of
		// the view height, e.g. 250 / 5 = 50, and Math.max guards against a visibleItems of 0.
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
			itemHeight = itemsLayout.getChildAt(0).getHeight();
			return itemHeight;
		}
		return getHeight() / Math.max(1, visibleItems);
	}

	private int calculateLayoutWidth(int widthSize, int mode) {
		// The layout is measured once unconstrained to learn its natural width, then again at the
		// final width minus both paddings, so the rows fill the area the view draws into.
		initResourcesIfNecessary();
		itemsLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = itemsLayout.getMeasuredWidth();
		// EXACTLY takes the given width; otherwise the natural width plus padding is used, at
		// least the suggested minimum and at most any AT_MOST limit.
		if (mode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width += 2 * PADDING;
			width = Math.max(width, getSuggestedMinimumWidth());
			if (mode == MeasureSpec.AT_MOST && widthSize < width) {
				width = widthSize;
			}
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - 2 * PADDING, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Rows around the current item must exist before the width and item height can be
		// measured.
		buildViewForMeasuring();
		int width = calculateLayoutWidth(widthSize, widthMode);
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = getDesiredHeight(itemsLayout);
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layout(r - l, b - t);
	}

	private void layout(int width, int height) {
		// Rows are laid out narrower by both paddings, and drawItems shifts the canvas right by
		// one padding to center them.
		int itemsWidth = width - 2 * PADDING;
		itemsLayout.layout(0, 0, itemsWidth, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rows are rebuilt during drawing, so scroll and data changes take effect on the next
		// invalidate.
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			updateView();
			drawCenterRect(canvas);
			drawItems(canvas);
		}
		drawShadows(canvas);
	}

	private void drawShadows(Canvas canvas) {
		if (topShadow == null) {
			return;
		}
		// Each fade covers one and a half rows; the null check skips the fades until the first
		// measure has created the drawables.
		int height = (int) (1.5 * getItemHeight());
		topShadow.setBounds(0, 0, getWidth(), height);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - height, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	private void drawItems(Canvas canvas) {
		canvas.save();
		// top is the layout y that lands at the view's top: with currentItem 10, firstItem 8, rows
		// of 50 and height 250 it is 100 - 100 = 0, which places row 10 at 100..150, the center,
		// and scrollingOffset then shifts everything down.
		int top = (currentItem - firstItem) * getItemHeight() + (getItemHeight() - getHeight()) / 2;
		canvas.translate(PADDING, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	private void drawCenterRect(Canvas canvas) {
		// The highlight is one row tall and vertically centered.
		int center = getHeight() / 2;
		int offset = getItemHeight() / 2;
		centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled or adapterless wheels still consume events, so nothing behind them gets the
		// gesture.
		if (!isEnabled() || getViewAdapter() == null) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Keeps a scrolling parent from taking over the drag.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isScrollingPerformed) {
				// 点中的是哪一项
				int distance = (int) event.getY() - getHeight() / 2;
				// The tap's distance from center is rounded to the nearest row: with height 250
				// and rows of 50, y 190 gives 65 + 25 = 90, and 90 / 50 = 1, the row below; y 140
				// gives 40 / 50 = 0, the center row, which is not reported.
				if (distance > 0) {
					distance += getItemHeight() / 2;
				} else {
					distance -= getItemHeight() / 2;
				}
				int items = distance / Math.max(1, getItemHeight());
				if (items != 0 && isValidItemIndex(currentItem + items)) {
					notifyClickListenersAboutClick(currentItem + items);
				}
			}
			break;
		}
		// Every event, tap or not, still reaches the scroller, so a release justifies the wheel.
		return scroller.onTouchEvent(event);
	}

	/**
	 * 内容移动 delta 像素；偏移过半项时当前项随之改变
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		if (itemHeight == 0 || viewAdapter == null) {
			return;
		}
		// Whole rows crossed move the current item, and a remainder past half a row moves it one
		// more, leaving a negative offset. Example, non-cyclic with 5 items, current 3, rows of 50
		// and offset 80: count 1 and pos 2, the remainder 30 exceeds 25, so pos becomes 1 and
		// count 2, and the offset becomes 80 - 100 = -20.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemCount = viewAdapter.getItemsCount();
		int fixPos = scrollingOffset % itemHeight;
		if (Math.abs(fixPos) <= itemHeight / 2) {
			fixPos = 0;
		}
		if (isCyclic && itemCount > 0) {
			if (fixPos > 0) {
				pos--;
				count++;
			} else if (fixPos < 0) {
				pos++;
				count--;
			}
			while (pos < 0) {
				pos += itemCount;
			}
			pos %= itemCount;
		} else {
			// A non-cyclic wheel stops at its first or last item and keeps the excess as offset,
			// e.g. at item 0 with offset 80, count becomes 0 and the offset stays 80.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemCount) {
				count = currentItem - itemCount + 1;
				pos = itemCount - 1;
			} else if (pos > 0 && fixPos > 0) {
				pos--;
				count++;
			} else if (pos < itemCount - 1 && fixPos < 0) {
				pos++;
				count--;
			}
		}
		// Saved because setCurrentItem resets scrollingOffset to 0.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * itemHeight;
		// Offsets beyond the view height are folded to at most twice the height, e.g. 600 with
		// height 250 becomes 350.
		if (scrollingOffset > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
	}

	/**
	 * 需要建出 View 的项的范围：填满控件高度，另加滚动偏移露出的项
	 */
	private ItemsRange getItemsRange() {
		// Null until a row height is known, in which case rebuildItems does nothing.
		if (getItemHeight() == 0) {
			return null;
		}
		int first = currentItem;
		int count = 1;
		// Grows the range evenly around the current item until it fills the height: height 250
		// with rows of 50 gives first = current - 2 and count 5.
		while (count * getItemHeight() < getHeight()) {
			first--;
			count += 2;
		}
		// A nonzero offset exposes one extra row plus every whole row it spans, e.g. offset 70
		// with current 10 turns 8..12 into 6..12.
		if (scrollingOffset != 0) {
			if (scrollingOffset > 0) {
				first--;
			}
			count++;
			int emptyItems = scrollingOffset / getItemHeight();
			first -= emptyItems;
			count += Math.abs(emptyItems);
		}
		return new ItemsRange(first, count);
	}

	/**
	 * 按可见范围回收、补建项
	 * @return 项是否有变
	 */
	private boolean rebuildItems() {
		boolean updated = false;
		ItemsRange range = getItemsRange();
		if (range == null) {
			return false;
		}
		if (itemsLayout != null) {
			// Rows outside the new range go back to the pool, and the value returned becomes the
			// new firstItem.
			int first = recycle.recycleItems(itemsLayout, firstItem, range);
			updated = firstItem != first;
			firstItem = first;
		} else {
			createItemsLayout();
			updated = true;
		}
		if (!updated) {
			updated = firstItem != range.getFirst() || itemsLayout.getChildCount() != range.getCount();
		}
		// When the kept rows start after the range start, earlier rows are prepended one at a
		// time, stopping at the first index with no view; otherwise firstItem jumps to the range
		// start.
		if (firstItem > range.getFirst() && firstItem <= range.getLast()) {
			for (int i = firstItem - 1; i >= range.getFirst(); i--) {
				if (!addViewItem(i, true)) {
					break;
				}
				firstItem = i;
			}
		} else {
			firstItem = range.getFirst();
		}
		int first = firstItem;
		// Rows are then appended up to the range count; while the layout is still empty, each
		// index without a view moves first forward, so firstItem names the first row actually
		// present.
		for (int i = itemsLayout.getChildCount(); i < range.getCount(); i++) {
			if (!addViewItem(firstItem + i, false) && itemsLayout.getChildCount() == 0) {
				first++;
			}
		}
		firstItem = first;
		return updated;
	}

	private void updateView() {
		// A changed row set needs a fresh measure at the current width and a relayout before
		// drawing.
		if (rebuildItems()) {
			calculateLayoutWidth(getWidth(), MeasureSpec.EXACTLY);
			layout(getWidth(), getHeight());
		}
	}

	private void createItemsLayout() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
	}

	/**
	 * 为测量建出当前项上下各半屏的项
	 */
	private void buildViewForMeasuring() {
		if (itemsLayout != null) {
			recycle.recycleItems(itemsLayout, firstItem, new ItemsRange());
		} else {
			createItemsLayout();
		}
		int addItems = visibleItems / 2;
		// Walks upward from the bottom of the half window and inserts each row at index 0, so the
		// layout ends in ascending order; with visibleItems 5 that is current+2 down to current-2,
		// and firstItem ends at the lowest index that produced a view.
		for (int i = currentItem + addItems; i >= currentItem - addItems; i--) {
			if (addViewItem(i, true)) {
				firstItem = i;
			}
		}
	}

	/**
	 * first inserts the row at the top; the method returns false when the adapter gives no view,
	 * such as the null empty item of AbstractWheelAdapter.
	 */
	private boolean addViewItem(int index, boolean first) {
		View view = getItemView(index);
		if (view != null) {
			if (first) {
				itemsLayout.addView(view, 0);
			} else {
				itemsLayout.addView(view);
			}
			return true;
		}
		return false;
	}

	/**
	 * Any index counts on a non-empty cyclic wheel; otherwise it must lie in 0..count-1.
	 */
	private boolean isValidItemIndex(int index) {
		return viewAdapter != null && viewAdapter.getItemsCount() > 0
				&& (isCyclic || index >= 0 && index < viewAdapter.getItemsCount());
	}

	private View getItemView(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return null;
		}
		int count = viewAdapter.getItemsCount();
		if (!isValidItemIndex(index)) {
			// Out-of-range rows on a non-cyclic wheel take the adapter's empty item, which may be
			// null.
			return viewAdapter.getEmptyItem(recycle.getEmptyItem(), itemsLayout);
		}
		// Cyclic indices wrap, e.g. with 5 items -1 gives 4 and 7 gives 2.
		while (index < 0) {
			index = count + index;
		}
		index %= count;
		return viewAdapter.getItem(index, recycle.getItem(), itemsLayout);
	}

	public void stopScrolling() {
		scroller.stopScrolling();
	}
}
