/*
 * Holds a run of wheel positions given by first and count. getLast and contains give the inclusive
 * end: first 3 with count 4 covers 3 to 6, and count 0 contains nothing.
 */
package com.torvovio.platform.view.areawheel;

/**
 * 滚轮中一段连续的项：起始位置与个数
 */
public class ItemsRange {
	// 第一项
	private int first;
	// 项数
	private int count;

	public ItemsRange() {
		this(0, 0);
	}

	public ItemsRange(int first, int count) {
		this.first = first;
		this.count = count;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return getFirst() + getCount() - 1;
	}

	public int getCount() {
		return count;
	}

	public boolean contains(int index) {
		return index >= getFirst() && index <= getLast();
	}
}
