/*
 * Binds the wheel's abstract hooks to this package's WheelAdapter and listener interfaces. Count
 * and text come straight from the adapter, a change hands the listener this wheel with the old and
 * new index, and the scrolling flag chooses between the started and finished callbacks.
 */
package com.torvovio.platform.view.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.torvovio.platform.view.wheel.adapter.WheelAdapter;
import com.torvovio.platform.view.wheel.listener.OnWheelChangedListener;
import com.torvovio.platform.view.wheel.listener.OnWheelScrollListener;

/**
 * 单列选择滚轮(选择对话框用)：画法与滚动见 TextWheelView。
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
		// True comes from the start notification, false from the end one.
		if (started) {
			listener.onScrollingStarted(this);
		} else {
			listener.onScrollingFinished(this);
		}
	}
}
