package com.torvovio.platform.view.wheel.listener;

import com.torvovio.platform.view.wheel.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() is invoked when the wheel starts to scroll.
 * <p>
 * The onScrollingFinished() is invoked when the wheel stops scrolling.
 *
 */
public interface OnWheelScrollListener {

	public void onScrollingStarted(WheelView wheel);

	/**
	 * Each call passes the wheel, so one listener can serve several wheels.
	 */
	public void onScrollingFinished(WheelView wheel);
}
