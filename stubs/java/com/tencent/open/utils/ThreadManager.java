// Stand-in for the QQ open SDK's com.tencent.open.utils.ThreadManager: gives a Handler on the
// main thread's Looper.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
