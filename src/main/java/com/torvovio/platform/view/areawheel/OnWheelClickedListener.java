package com.torvovio.platform.view.areawheel;

/**
 * Wheel clicked listener interface.
 * <p>Interface for listener that will be invoked when an item in wheel view
 * has been clicked.
 */
public interface OnWheelClickedListener {
	//当项被点击后调用
    void onItemClicked(WheelView wheel, int itemIndex);
}
