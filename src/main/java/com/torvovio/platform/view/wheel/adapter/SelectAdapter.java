/*
 * Serves a list of strings as wheel items, keeping the given list itself, not a copy; null becomes
 * an empty list.
 */
package com.torvovio.platform.view.wheel.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * 单列选择滚轮的适配器：每项就是列表里的一个字符串
 */
public class SelectAdapter implements WheelAdapter {

	private List<String> list;

	public SelectAdapter(Context context, List<String> list) {
		this.list = list == null ? new ArrayList<String>() : list;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public String getItem(int index) {
		// Indexes outside the list give null, which the wheel draws as no text.
		if (index >= 0 && index < list.size()) {
			return list.get(index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (String item : list) {
			if (item != null && item.length() > max) {
				max = item.length();
			}
		}
		return max;
	}
}
