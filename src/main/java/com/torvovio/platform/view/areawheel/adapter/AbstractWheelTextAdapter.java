/*
 * Supplies each wheel row as a single-line, centered TextView whose text comes from a subclass's
 * getItemText. getItem reuses a TextView it is handed, otherwise creates one, and restyles it each
 * time, so later color and size changes reach rows built afterwards.
 */
package com.torvovio.platform.view.areawheel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 以文字为项的滚轮适配器：每项是一个居中的单行 TextView
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
	// 默认文字颜色
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	// 默认文字大小(sp)
	public static final int DEFAULT_TEXT_SIZE = 16;
	// 项的上下留白(dp)
	private static final int ITEM_PADDING = 10;

	protected Context context;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	/**
	 * @param textSize 文字大小(sp)
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 第 index 项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indices outside the data give null, which WheelView treats as no row.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		configureTextView(textView);
		CharSequence text = getItemText(index);
		// A null text is shown as empty, so a reused view never keeps its earlier text.
		textView.setText(text == null ? "" : text);
		return textView;
	}

	/**
	 * 设置项的样式
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
		view.setEllipsize(TextUtils.TruncateAt.END);
		// The padding is converted from dp to pixels, e.g. density 2 gives 20 pixels above and
		// below and 10 on each side.
		int padding = (int) (ITEM_PADDING * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding / 2, padding, padding / 2, padding);
	}
}
