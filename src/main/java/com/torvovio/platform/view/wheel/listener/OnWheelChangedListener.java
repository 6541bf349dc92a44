package com.torvovio.platform.view.wheel.listener;

import com.torvovio.platform.view.wheel.WheelView;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() is invoked when wheel changed by user.
 *
 */
public interface OnWheelChangedListener {

	/**
	 * Both values arrive in one call, so the listener need not track the previous value.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
