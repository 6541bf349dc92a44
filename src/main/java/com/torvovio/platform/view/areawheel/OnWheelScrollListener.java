/*
 * Callbacks fired when a wheel starts and stops scrolling.
 */
package com.torvovio.platform.view.areawheel;

public interface OnWheelScrollListener {
    //滑动开始
	void onScrollingStarted(WheelView wheel);
	//滑动停止
    void onScrollingFinished(WheelView wheel);
}
