/*
 * Draws a vertical column of text items around a centre slot and turns touch gestures into moves
 * of that column. Drags go from onScroll to doScroll. Flings run a Scroller that computeScroll
 * reads frame by frame and feeds back to doScroll as pixel deltas. Once motion stops, justify
 * animates the leftover offset back to zero or on to the next item the same way. doScroll is where
 * the pixel offset becomes whole item steps; it changes the current item through setCurrentItem,
 * which notifies change listeners, while subclasses supply item access and listener dispatch
 * through the four abstract hooks.
 */
package com.torvovio.platform.view.wheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.torvovio.platform.R;

/**
 * 单列文字滚轮：文字逐行画在画布上，中间一格的项即当前项。
 * 手指拖动时跟着滚动，快速滑动后惯性滚动，停下时对齐到一项。
 * 设了单位(label)时，单位画在中间一格当前项文字的右侧。
 * <p>
 * 两个包的 WheelView 各有自己的适配器与监听接口(互不相通)，
 * 子类只负责把取项、通知监听接到各自的接口上。
 *
 * @param <A> 适配器类型
 * @param <C> 当前项改变的监听类型
 * @param <S> 滚动开始/结束的监听类型
 */
public abstract class TextWheelView<A, C, S> extends View {

	/** 文字大小(px)，调用方在设置适配器之前赋值 */
	public int TEXT_SIZE;

	/** 默认可见项数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int SCROLLING_DURATION = 400;
	/** 小于此距离不再滚动 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	/** 其他项文字颜色 */
	private static final int ITEMS_TEXT_COLOR = 0xFF888888;
	/** 当前项文字颜色 */
	private static final int VALUE_TEXT_COLOR = 0xFF222222;

	/**
	 * Null means no items: every path reads the count through itemsCount, which then yields 0.
	 */
	private A adapter = null;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	/** 当前项右侧的单位，为空时不画 */
	private String label;

	private Paint itemsPaint;
	private Drawable centerDrawable;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Last scroller Y already applied; computeScroll passes the difference to the new Y on to
	 * doScroll. A fling seeds it with the content position, a justify with 0.
	 */
	private int lastScrollY;
	/** 一次滚动(拖动、惯性、对齐)进行中 */
	private boolean isScrollingPerformed;
	/** 正在做对齐动画 */
	private boolean isJustifying;
	/** 手指按在控件上 */
	private boolean isTouching;
	/** 内容相对当前项的偏移(px)，正数为向下 */
	private int scrollingOffset;

	private List<C> changingListeners = new LinkedList<C>();
	private List<S> scrollingListeners = new LinkedList<S>();

	public TextWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public TextWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public TextWheelView(Context context) {
		super(context);
		initData(context);
	}

	private void initData(Context context) {
		// 18 scaled pixels, so the text follows the user's font scale; each item row is twice this
		// high.
		TEXT_SIZE = (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		setBackgroundResource(R.drawable.wheel_bg);
	}

	/** 适配器的项数 */
	protected abstract int getItemsCount(A adapter);

	/** 适配器第index项的文字 */
	protected abstract String getItem(A adapter, int index);

	/** 告诉一个监听当前项由oldValue变为newValue */
	protected abstract void dispatchChanged(C listener, int oldValue, int newValue);

	/** 告诉一个监听滚动开始(started)或结束 */
	protected abstract void dispatchScrolling(S listener, boolean started);

	private int itemsCount() {
		return adapter == null ? 0 : getItemsCount(adapter);
	}

	public A getAdapter() {
		return adapter;
	}

	public void setAdapter(A adapter) {
		this.adapter = adapter;
		// The offset belonged to the old items, so it is dropped; the index is clamped to the last
		// item (0 when empty) without notifying listeners, and layout is requested because the
		// measured width depends on the widest item.
		scrollingOffset = 0;
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	/** 单位(年、月…)；只有要画单位的子类把它公开 */
	protected String getLabel() {
		return label;
	}

	protected void setLabel(String newLabel) {
		label = newLabel;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		// At least one visible row, so the measured height stays above the padding.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时取最近的一项；改变时通知监听
	 */
	public void setCurrentItem(int index) {
		if (itemsCount() == 0) {
			return;
		}
		int count = itemsCount();
		if (isCyclic) {
			// Double modulo maps negatives into range: with 10 items, -1 gives 9 and 12 gives 2.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			// The pixel offset is zeroed here; doScroll saves it before calling and restores the
			// remainder afterwards.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(C listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(C listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (C listener : changingListeners) {
			dispatchChanged(listener, oldValue, newValue);
		}
	}

	public void addScrollingListener(S listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(S listener) {
		scrollingListeners.remove(listener);
	}

	protected void notifyScrollingListenersAboutStart() {
		for (S listener : scrollingListeners) {
			dispatchScrolling(listener, true);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (S listener : scrollingListeners) {
			dispatchScrolling(listener, false);
		}
	}

	private int getItemHeight() {
		// At least 1 px, so the division in doScroll can never be by zero, even with TEXT_SIZE 0.
		return Math.max(1, TEXT_SIZE * 2);
	}

	private String getTextItem(int index) {
		if (itemsCount() == 0) {
			return null;
		}
		int count = itemsCount();
		// Outside the range only a cyclic wheel has an item; the null tells onDraw to skip the row
		// and the label.
		if ((index < 0 || index >= count) && !isCyclic) {
			return null;
		}
		index = ((index % count) + count) % count;
		return getItem(adapter, index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemsPaint.setTextSize(TEXT_SIZE);
		float maxWidth = 0;
		int count = itemsCount();
		for (int i = 0; i < count; i++) {
			String text = getItem(adapter, i);
			if (text != null) {
				maxWidth = Math.max(maxWidth, itemsPaint.measureText(text));
			}
		}
		if (label != null) {
			// The label sits right of the centred value, so its width plus gap is counted on both
			// sides to keep the text centred: widest item 100 px, label 36 px, TEXT_SIZE 36 gives
			// 100 + 2 × (36 + 9) = 190, then 72 px margin is added.
			maxWidth += 2 * (itemsPaint.measureText(label) + TEXT_SIZE / 4f);
		}
		int width = (int) maxWidth + TEXT_SIZE * 2 + getPaddingLeft() + getPaddingRight();
		width = Math.max(width, getSuggestedMinimumWidth());
		// One item height per visible row: 5 rows at TEXT_SIZE 36 give 5 × 72 = 360 px plus
		// padding.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;

		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);

		itemsPaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = itemsPaint.getFontMetrics();
		// Shifts the baseline so the glyphs sit vertically centred on each row's y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One row more than half the visible count on each side, so rows sliding in during a
		// scroll are already drawn: 5 visible rows draw i from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			// A positive offset moves every row down, bringing the item above toward the centre.
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY);
			if (distance < itemHeight / 2f) {
				itemsPaint.setColor(VALUE_TEXT_COLOR);
			} else {
				// 离中间越远越淡
				float fade = Math.min(1f, distance / (itemHeight * half));
				// setColor also makes the paint opaque again, so setAlpha must follow it. With
				// item height 72 and half 3, a row 72 px away has fade 1/3 and alpha 195; alpha
				// never drops below 76.
				itemsPaint.setColor(ITEMS_TEXT_COLOR);
				itemsPaint.setAlpha((int) (255 * (1f - 0.7f * fade)));
			}
			canvas.drawText(text, centerX, y + baseline, itemsPaint);
		}
		if (label != null && getTextItem(currentItem) != null) {
			// 单位固定在中间一格，紧跟当前项文字
			itemsPaint.setColor(VALUE_TEXT_COLOR);
			// Left alignment starts the label at x; centre alignment is restored because the next
			// frame's rows are drawn centred.
			itemsPaint.setTextAlign(Paint.Align.LEFT);
			float x = centerX + itemsPaint.measureText(getTextItem(currentItem)) / 2 + TEXT_SIZE / 8f;
			canvas.drawText(label, x, centerY + baseline, itemsPaint);
			itemsPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			// Events are reported as handled even when disabled or empty, so nothing behind the
			// wheel reacts to them.
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			// When the up was handled and the scroller is still running, as after a fling,
			// justification waits until computeScroll sees the fling end; otherwise it starts
			// here.
			if (!handled || scroller.isFinished()) {
				justify();
			}
		}
		return true;
	}

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				// A touch stops a running fling or justify; computeScroll then waits while
				// isTouching holds, and the release justifies from where the content stopped.
				scroller.forceFinished(true);
				isJustifying = false;
			}
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the finger movement reversed, so its negation moves the content with
			// the finger.
			doScroll((int) -distanceY);
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int itemHeight = getItemHeight();
			// Content position in pixels with the index growing down the list; the offset is
			// subtracted because a positive offset shows earlier items.
			lastScrollY = currentItem * itemHeight - scrollingOffset;
			// A non-cyclic fling stops at the first and last item; a cyclic one gets a large bound
			// on either side.
			int maxY = isCyclic ? 0x3FFFFFFF : (itemsCount() - 1) * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			// Half the touch velocity, reversed to match the direction of the position.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			isJustifying = false;
			startScrolling();
			invalidate();
			return true;
		}
	};

	private void startScrolling() {
		// The flag limits start and end notifications to one each per scroll, however many drags,
		// flings and justifies it spans.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		// Any remainder is discarded; justify leaves at most MIN_DELTA_FOR_SCROLLING px.
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
	}

	/**
	 * 内容移动delta像素，跨过一整项时当前项随之改变
	 */
	private void doScroll(int delta) {
		if (itemsCount() == 0) {
			return;
		}
		int count = itemsCount();
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole items count: item height 72,
		// current 3, offset 80 gives 1 step to item 2 and leaves 8 px.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At an end the item stays put and the steps shrink so the whole offset is kept as
			// overscroll, which justify later pulls back.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem zeroes scrollingOffset, so it is saved first and the remainder restored
		// afterwards.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - steps * itemHeight;
		// 两端最多拉出半个控件高
		int limit = itemHeight * (visibleItems / 2 + 1);
		scrollingOffset = Math.max(-limit, Math.min(limit, scrollingOffset));
		invalidate();
	}

	/**
	 * 对齐：偏移过半时滚到相邻项，否则退回当前项
	 */
	private void justify() {
		if (itemsCount() == 0) {
			finishScrolling();
			return;
		}
		int itemHeight = getItemHeight();
		int count = itemsCount();
		int offset = scrollingOffset;
		int move;
		// Past half an item, and with a neighbour in that direction, the move completes the step
		// to it; otherwise it returns to zero. Item height 72: offset 40 moves 32 onward, offset
		// 20 moves 20 back.
		if (offset > 0) {
			move = offset > itemHeight / 2 && (isCyclic || currentItem > 0) ? itemHeight - offset : -offset;
		} else {
			move = -offset > itemHeight / 2 && (isCyclic || currentItem < count - 1) ? -itemHeight - offset : -offset;
		}
		if (Math.abs(move) > MIN_DELTA_FOR_SCROLLING) {
			startScrolling();
			isJustifying = true;
			lastScrollY = 0;
			// The scroller runs from 0 to -move, so computeScroll's deltas (lastScrollY minus
			// currY) add up to +move through doScroll.
			scroller.startScroll(0, 0, 0, -move, SCROLLING_DURATION);
			invalidate();
		} else {
			// A move of at most 1 px is applied at once, without animation.
			doScroll(move);
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		// Outside a scroll, redraws skip all of this.
		if (!isScrollingPerformed) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// A fling ends once within 1 px of its final Y, so the next pass reaches the justify
			// branch; a justify animation runs to its own end.
			if (!isJustifying && Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			invalidate();
		} else if (!isTouching) {
			if (isJustifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	}
}
