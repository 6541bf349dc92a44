/*
 * Adapts an array to a text wheel, one row per element.
 */
package com.torvovio.platform.view.areawheel.adapter;

import android.content.Context;

/**
 * 数组滚轮适配器：每项显示数组元素的文字
 * @param <T> 元素类型
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			// Text elements are shown unchanged, others through toString, and null elements end up
			// as empty rows.
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item == null ? null : item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
