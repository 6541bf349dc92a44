package com.torvovio.platform.view.datetime;

/**
 * @Description Adapter interface
 */
public interface WheelAdapter {
	
	/**
	 * 元素个数
	 * @return the items count
	 */
	public int getItemsCount();
	
	/**
	 * 获取元素
	 * @param index 要显示的索引
	 * @return the wheel item text
	 */
	public String getItem(int index);
	
	/**
	 *	获取元素中的最大长度
	 * @return the maximum length of item texts, Integer.MAX_VALUE or any negative value means
	 * to use wrap_content
	 */
	public int getMaximumLength();
}
