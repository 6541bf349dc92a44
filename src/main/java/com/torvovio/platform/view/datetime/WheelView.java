/*
 * Fits the generic text wheel to the date-time picker's WheelAdapter and listener types. Item
 * count and item text are read from the adapter. Change and scroll events go to the matching
 * listener method, with this wheel as the source.
 */
package com.torvovio.platform.view.datetime;

import android.content.Context;
import android.util.AttributeSet;

import com.torvovio.platform.view.wheel.TextWheelView;

/**
 * 时间选择器用的滚轮：画法与滚动见 TextWheelView，中间一格当前项的右侧画单位(年、月…)。
 */
public class WheelView extends TextWheelView<WheelAdapter, OnWheelChangedListener, OnWheelScrollListener> {

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context) {
		super(context);
	}

	/**
	 * Only passes through to the base class; the label itself is stored there.
	 */
	@Override
	public String getLabel() {
		return super.getLabel();
	}

	@Override
	public void setLabel(String newLabel) {
		super.setLabel(newLabel);
	}

	@Override
	protected int getItemsCount(WheelAdapter adapter) {
		return adapter.getItemsCount();
	}

	@Override
	protected String getItem(WheelAdapter adapter, int index) {
		return adapter.getItem(index);
	}

	@Override
	protected void dispatchChanged(OnWheelChangedListener listener, int oldValue, int newValue) {
		listener.onChanged(this, oldValue, newValue);
	}

	@Override
	protected void dispatchScrolling(OnWheelScrollListener listener, boolean started) {
		// A true flag is reported as scrolling started and false as scrolling finished, so one
		// dispatch hook serves both listener callbacks.
		if (started) {
			listener.onScrollingStarted(this);
		} else {
			listener.onScrollingFinished(this);
		}
	}
}
