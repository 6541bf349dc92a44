package com.torvovio.platform.view.datetime;

/**
 * The areawheel package has a same-named interface; this one takes the datetime WheelView.
 */
public interface OnWheelChangedListener {
    /**
     * 改变时调用
     * @param wheel 动态的轮
     * @param oldValue 旧的值
     * @param newValue 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
