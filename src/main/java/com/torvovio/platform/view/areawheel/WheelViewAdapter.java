package com.torvovio.platform.view.areawheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
	
	/**
	 * 通过偏移和一个父节点，获取到元素
	 * @param index
	 * @param cachedView
	 * @param parent
	 */
    public View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * 返回的是需要的元素个数
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * 返回一个空的view对象，用于滑轮上下两边空白部分的显示
     * @param convertView
     * @param parent
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register DataSetObserver
     * @param observer the object to register
     */
    public void registerDataSetObserver(DataSetObserver observer);
    /**
     * Unregister DataSetObserver
     * @param observer the object to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
