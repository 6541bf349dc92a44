/*
 * Presents the consecutive integers from minValue to maxValue as wheel items, formatted when a
 * format is given.
 */
package com.torvovio.platform.view.datetime;

/**
 * 数字滚轮适配器：从最小值到最大值的连续整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** 默认最小值 */
	public static final int DEFAULT_MIN_VALUE = 0;
	/** 默认最大值 */
	public static final int DEFAULT_MAX_VALUE = 9;

	private int minValue;
	private int maxValue;
	/** 显示格式，如"%02d"；为空时直接显示数字 */
	private String format;

	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Items are offsets from minValue, e.g. min 1 with "%02d" makes index 2 the text "03".
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// A maximum below the minimum gives no items.
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public int getMaximumLength() {
		// Width in characters of the widest value, counting a minus sign when minValue is
		// negative, e.g. -15..9 gives 2 + 1 = 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
