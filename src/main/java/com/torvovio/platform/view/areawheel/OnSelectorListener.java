package com.torvovio.platform.view.areawheel;

/**
 * Callback for the area picker: a chosen WheelCitys result, or cancellation.
 */
public interface OnSelectorListener {
	
	/**
	 * 选择
	 * @param result
	 */
	public void onSelected(WheelCitys result);
	
	/**
	 * 取消
	 */
	public void onCancel();
}
