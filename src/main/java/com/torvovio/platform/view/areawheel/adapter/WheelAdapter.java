package com.torvovio.platform.view.areawheel.adapter;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
    //获取元素个数
    public int getItemsCount();

    //获取具体的元素
    public String getItem(int index);

    //获取每项元素的最大长度
    public int getMaximumLength();
}
