/*
 * Keeps removed wheel item views for reuse, in two queues: items for real positions, and
 * emptyItems for padding positions outside the adapter's range on a non-cyclic wheel. recycleItems
 * fills the queues from the layout, and getItem and getEmptyItem hand views back oldest first, or
 * null when a queue is empty.
 */
package com.torvovio.platform.view.areawheel;

import java.util.LinkedList;
import java.util.List;

import android.view.View;
import android.widget.LinearLayout;

/**
 * 滚轮项的回收站：滚出可见范围的项放在这里，之后再取出重用
 */
public class WheelRecycle {
	// 缓存的项
	private List<View> items;
	// 缓存的空白项
	private List<View> emptyItems;
	private WheelView wheel;

	public WheelRecycle(WheelView wheel) {
		this.wheel = wheel;
	}

	/**
	 * 回收 layout 中不在 range 内的项
	 * @param layout 放项的布局
	 * @param firstItem layout 中第一项的位置
	 * @param range 要保留的范围
	 * @return 回收后 layout 中第一项的位置
	 */
	public int recycleItems(LinearLayout layout, int firstItem, ItemsRange range) {
		int index = firstItem;
		// i advances only when a child is kept, because removeViewAt shifts the next child into
		// slot i; index advances every pass. Take firstItem 5, range 7 to 9 and five children: the
		// children at 5 and 6 are removed, and 7 is returned.
		for (int i = 0; i < layout.getChildCount();) {
			if (!range.contains(index)) {
				recycleView(layout.getChildAt(i), index);
				layout.removeViewAt(i);
				if (i == 0) {
					firstItem++;
				}
			} else {
				i++;
			}
			index++;
		}
		return firstItem;
	}

	public View getItem() {
		return getCachedView(items);
	}

	public View getEmptyItem() {
		return getCachedView(emptyItems);
	}

	public void clearAll() {
		if (items != null) {
			items.clear();
		}
		if (emptyItems != null) {
			emptyItems.clear();
		}
	}

	private List<View> addView(View view, List<View> cache) {
		if (cache == null) {
			cache = new LinkedList<View>();
		}
		cache.add(view);
		return cache;
	}

	private void recycleView(View view, int index) {
		int count = wheel.getViewAdapter().getItemsCount();
		// A cyclic wheel has no empty positions, so on it every view goes to items.
		if ((index < 0 || index >= count) && !wheel.isCyclic()) {
			emptyItems = addView(view, emptyItems);
		} else {
			items = addView(view, items);
		}
	}

	private View getCachedView(List<View> cache) {
		if (cache != null && cache.size() > 0) {
			return cache.remove(0);
		}
		return null;
	}
}
