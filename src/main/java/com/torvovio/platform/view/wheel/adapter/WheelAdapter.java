/*
 * Supplies a wheel's item count, item text by index and maximum length.
 */
package com.torvovio.platform.view.wheel.adapter;

public interface WheelAdapter {

	public int getItemsCount();

	public String getItem(int index);

	public int getMaximumLength();
}
