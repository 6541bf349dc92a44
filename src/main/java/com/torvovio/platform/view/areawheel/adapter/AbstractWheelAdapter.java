/*
 * Base for wheel adapters that keeps a lazily created list of DataSetObservers and forwards change
 * and invalidation events to each one in registration order. A WheelView registers here in
 * setViewAdapter and rebuilds its rows when these events arrive.
 */
package com.torvovio.platform.view.areawheel.adapter;

import java.util.LinkedList;
import java.util.List;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import com.torvovio.platform.view.areawheel.WheelViewAdapter;

/**
 * 滚轮适配器的基类：管理数据观察者，没有空白项
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
	// 数据观察者
	private List<DataSetObserver> datasetObservers;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// There is no filler view, so positions outside the data stay empty on a non-cyclic wheel.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/**
	 * 通知数据已改变
	 */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}

	/**
	 * 通知数据已失效
	 */
	protected void notifyDataInvalidatedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onInvalidated();
			}
		}
	}
}
