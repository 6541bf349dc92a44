/*
 * Process-wide singleton Observable; mnotifyObservers marks it changed first, because
 * notifyObservers does nothing otherwise.
 */
package com.torvovio.platform.utils.photoviewmax;

import java.util.Observable;

public class MyObservable extends Observable
{
	private MyObservable()
	{
	};
	private static MyObservable myObservable = new MyObservable();
	
	public static MyObservable getInstance()
	{
		return myObservable;
	}
	
	public void mnotifyObservers()
	{
		setChanged();
		notifyObservers();
	}

}
