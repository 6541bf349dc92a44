package com.torvovio.platform.utils;

import android.content.Context;

/**
 * Screen measures.
 */
public class AndroidUtil {

	private AndroidUtil() {
	}

	/**
	 * dp to px, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Screen width in px.
	 */
	public static int getDisplayW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
