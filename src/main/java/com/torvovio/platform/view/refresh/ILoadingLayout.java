/*
 * Contract for a pull-to-refresh loading layout: the host reports pull progress through onPull and
 * sets its State.
 */
package com.torvovio.platform.view.refresh;

/**
 * 下拉刷新加载布局接口
 */
public interface ILoadingLayout {

	//各种状态
	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA
	}

	public State getState();
	
	public void onPull(float scale);
	
	public void setState(State state);
	
	public int getContentSize();
}
