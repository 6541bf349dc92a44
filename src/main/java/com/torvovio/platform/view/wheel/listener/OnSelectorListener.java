/*
 * Callback for a wheel selector that reports either a chosen WheelView or a cancel.
 */
package com.torvovio.platform.view.wheel.listener;

import com.torvovio.platform.view.wheel.WheelView;

public interface OnSelectorListener {

	public void onSelected(WheelView wheelView);

	public void onCancel();

}
