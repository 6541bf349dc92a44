package com.torvovio.platform.application;

import android.content.Context;

import com.torvovio.platform.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The application of the app (manifest android:name). Besides what BaseApplication does it sets up
 * the image loader once.
 */
public class MyApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(this);
	}

	/**
	 * The running application, or null before onCreate.
	 */
	public static MyApplication getInstance() {
		return (MyApplication) BaseApplication.getInstance();
	}

	/**
	 * Sets up universal-image-loader with memory and disk cache, unless that is done already.
	 */
	public static synchronized void initImageLoader(Context context) {
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_default_head)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSizePercentage(15)
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
