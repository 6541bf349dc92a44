package com.torvovio.platform.view.areawheel;

/**
 * The datetime package has a same-named interface; this one takes the areawheel WheelView.
 */
public interface OnWheelChangedListener {
	/**
	 * 当前元素改变时
	 * @param wheel
	 * @param oldValue
	 * @param newValue
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
