/*
 * Shows HomeImageBean images in a ViewPager with one dot per image and advances pages on the main
 * thread. setImageResources copies the list, rebuilds the dots and the adapter, and restarts the
 * timer if cycling is on. startImageCycle and pushImageCycle set mCycling and post or remove the
 * single mImageTimerTask on mHandler. The task moves forward one page, wraps to the first after
 * the last, and posts itself again. A touch down removes it, and UP or CANCEL posts it again with
 * a full interval while cycling. Swipes and timed flips both reach setIndicator through the page
 * change listener.
 */
package com.torvovio.platform.view.viewpage;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.HomeImageBean;

/**
 * 广告图片自动轮播控件：ViewPager 显示图片，下方圆点指示当前页。
 * startImageCycle 之后每隔几秒翻到下一张（最后一张之后回到第一张），pushImageCycle 停止；
 * 手指按住时暂停，松开后继续。
 */
public class ImageCycleView extends LinearLayout {

	/** 轮播的间隔 */
	private static final long IMAGE_TIME = 3000;

	private Context mContext;
	/** 图片轮播视图 */
	private ViewPager mBannerPager;
	/** 圆点指示器的容器 */
	private ViewGroup mGroup;
	/** 圆点指示器 */
	private ImageView[] mImageViews;
	/** 图片数据 */
	private ArrayList<HomeImageBean> mInfoList = new ArrayList<HomeImageBean>();
	private ImageCycleViewListener mImageCycleViewListener;
	/** 是否处于轮播中（startImageCycle 之后、pushImageCycle 之前） */
	private boolean mCycling = false;
	/**
	 * Tied to the main looper, so the timer task runs on the thread that owns the ViewPager.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 轮播图片的监听
	 */
	public static interface ImageCycleViewListener {

		/**
		 * 加载图片资源
		 */
		public void displayImage(String imageURL, ImageView imageView);

		/**
		 * 单击图片事件
		 */
		public void onImageClick(HomeImageBean info, int position, View imageView);
	}

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflated into this view, so findViewById finds the pager and the dot container among its
		// children.
		LayoutInflater.from(context).inflate(R.layout.view_banner_content, this);
		mBannerPager = (ViewPager) findViewById(R.id.pager_banner);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 装填图片数据，从第一张开始显示
	 *
	 * @param infoList 图片数据
	 * @param imageCycleViewListener 加载图片和点击图片的监听
	 */
	public void setImageResources(ArrayList<HomeImageBean> infoList, ImageCycleViewListener imageCycleViewListener) {
		// Copies the list, so later edits to the caller's list do not change the pager's count. A
		// null list becomes empty.
		mInfoList = infoList != null ? new ArrayList<HomeImageBean>(infoList) : new ArrayList<HomeImageBean>();
		mImageCycleViewListener = imageCycleViewListener;

		// 清除并重建圆点
		mGroup.removeAllViews();
		final int imageCount = mInfoList.size();
		mImageViews = new ImageView[imageCount];
		// 8 dp dots with 4 dp side margins; at density 2.0 that is 16 px dots with 8 px on each
		// side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < imageCount; i++) {
			ImageView dot = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = margin;
			params.rightMargin = margin;
			dot.setLayoutParams(params);
			mImageViews[i] = dot;
			mGroup.addView(dot);
		}
		// 只有一张图时不显示圆点
		mGroup.setVisibility(imageCount > 1 ? View.VISIBLE : View.GONE);
		// With zero images the loop in setIndicator does nothing.
		setIndicator(0);

		// A new adapter makes the pager rebuild its pages from the new list. setCurrentItem(0,
		// false) jumps to the first page without animating.
		mBannerPager.setAdapter(new ImageCycleAdapter());
		mBannerPager.setCurrentItem(0, false);
		if (mCycling) {
			// Restarting makes the first flip come a full interval after the new data.
			startImageTimerTask();
		}
	}

	/**
	 * 开始轮播(手动控制自动轮播与否，便于资源控制)
	 */
	public void startImageCycle() {
		mCycling = true;
		startImageTimerTask();
	}

	/**
	 * 暂停轮播——用于节省资源
	 */
	public void pushImageCycle() {
		mCycling = false;
		stopImageTimerTask();
	}

	private void startImageTimerTask() {
		// Removing first keeps at most one pending post, so repeated start calls do not stack.
		stopImageTimerTask();
		// With 0 or 1 image nothing is posted.
		if (mInfoList.size() > 1) {
			mHandler.postDelayed(mImageTimerTask, IMAGE_TIME);
		}
	}

	private void stopImageTimerTask() {
		mHandler.removeCallbacks(mImageTimerTask);
	}

	/**
	 * 翻到下一张图片
	 */
	private final Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			int count = mInfoList.size();
			// If the list has shrunk to one image, the task stops without posting itself again.
			if (count > 1) {
				// With count 3 the page goes 0, 1, 2, 0.
				mBannerPager.setCurrentItem((mBannerPager.getCurrentItem() + 1) % count, true);
				mHandler.postDelayed(this, IMAGE_TIME);
			}
		}
	};

	/**
	 * 当前页的圆点高亮
	 */
	private void setIndicator(int position) {
		// A position outside the dot range leaves every dot in the normal drawable.
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i].setBackgroundResource(i == position ? R.drawable.icon_point_pre : R.drawable.icon_point);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 松开手指后继续轮播
			if (mCycling) {
				// Reposting after release waits a full IMAGE_TIME before the next flip.
				startImageTimerTask();
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			// 按住时暂停轮播
			stopImageTimerTask();
		}
		// Always passed on, so the pager and its pages still get the touch.
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the repost loop once detached. mCycling is left unchanged, and nothing here
		// restarts the timer on reattach.
		stopImageTimerTask();
	}

	/**
	 * 每页一张图片
	 */
	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The position is captured so the click reports the page it was built for.
			final HomeImageBean info = mInfoList.get(position);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(info, position, v);
					}
				}
			});
			container.addView(imageView);
			if (mImageCycleViewListener != null) {
				// Image loading is left to the listener; without one the page is still added but
				// shows no image.
				mImageCycleViewListener.displayImage(info.getUrl(), imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the page view pairs with the addView in instantiateItem.
			container.removeView((View) object);
		}
	}
}
