package com.torvovio.platform.view.datetime;

/**
 * @Description 时间选择器结果返回接口
 *
 */
public interface OnOkSelectorListener {
	/**
	 * 成功
	 * @param wheelMain
	 */
	public void onOkSelector(WheelMain wheelMain);
}
