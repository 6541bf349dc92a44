/*
 * Wraps View.postOnAnimation, which exists only from API 16, so callers reach it through this
 * annotated class.
 */
package com.torvovio.platform.utils.photoviewmax;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 在实现了SDK16的设备上，才会被调用
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
