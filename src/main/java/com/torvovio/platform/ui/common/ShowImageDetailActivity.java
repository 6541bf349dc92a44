/*
 * Shows a swipeable, full-screen pager of images. The starting index and a list of image strings
 * come in through the launching intent. The inner adapter builds one page per string and decides
 * for each one whether to hand it to the shared image loader or to set it as a local resource id.
 * A "current/total" hint follows the selected page, and tapping a page's layout closes the
 * activity.
 */
package com.torvovio.platform.ui.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ShowImageDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private int currentNum = 0;
	private ViewPager imagePager;
	private TextView textHint;

	private List<String> imageUris;
	private ViewPagerAdapter vpAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_imagedetail);
		findView();
		initData();
		setListener();
	}
	
	private void findView() {
		textHint = (TextView) findViewById(R.id.show_image_detail_hint);
		imagePager = (ViewPager) findViewById(R.id.show_image_detail_viewpager);
	}

	private void initData() {
		// Reads the extras "position" (default 0) and "imagelist"; a missing list becomes an empty
		// one, so size() and the adapter still work.
		currentNum = getIntent().getIntExtra("position", 0);
		if (getIntent().getSerializableExtra("imagelist") != null) {
			imageUris = (List<String>) getIntent().getSerializableExtra(
					"imagelist");
		} else {
			imageUris = new ArrayList<String>();
		}
		// The hint is 1-based, so position 2 with five images shows "3/5". It is set here because
		// the page listener is attached only afterwards in setListener, so the setCurrentItem call
		// below does not reach onPageSelected.
		textHint.setText((currentNum + 1) + "/" + imageUris.size());
		vpAdapter = new ViewPagerAdapter(imageUris, this);
		imagePager.setAdapter(vpAdapter);
		imagePager.setCurrentItem(currentNum);
	}

	private void setListener() {
		imagePager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Keeps currentNum and the hint in step with the page the user lands on.
		currentNum = pos;
		textHint.setText((currentNum + 1) + "/" + imageUris.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
		case R.id.viewpager_item_lay:
			finish();
			break;
		default:
			break;
		}
	}

	class ViewPagerAdapter extends PagerAdapter {

		private List<String> ImageUris;
		private List<View> views;
		private Activity activity;
		private LayoutInflater inflater;
		private DisplayImageOptions options;

		public ViewPagerAdapter(List<String> ImageUris, Activity activity) {
			this.ImageUris = ImageUris;
			this.activity = activity;
			inflater = activity.getLayoutInflater();
			views = new ArrayList<View>();
		}

		/**
		 * Inflates a new page when the views list is empty, otherwise takes its first entry. A
		 * newly inflated page gets this activity as click listener on its item layout, which
		 * onClick turns into finish().
		 */
		private View getViewItem() {
			View view;
			if (views.size() == 0) {
				view = inflater.inflate(R.layout.viewpager_showimage, null);
				view.findViewById(R.id.viewpager_item_lay).setOnClickListener(
						ShowImageDetailActivity.this);
			} else {
				view = views.remove(0);
			}
			return view;
		}

		/**
		 * Built once on first use and reused for every page; the same default drawable covers
		 * loading, empty and failed loads.
		 */
		private DisplayImageOptions getImageOptions() {
			if (options == null) {
				options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.img_image_default)
						.showImageForEmptyUri(R.drawable.img_image_default)
						.showImageOnFail(R.drawable.img_image_default)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
			}
			return options;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = getViewItem();
			ImageView imgView = (ImageView) view
					.findViewById(R.id.viewpager_image);
			String uri = ImageUris.get(position);
			// An empty string leaves the page's image view untouched.
			if (!Utils.isEmpty(uri)) {
				if (uri.startsWith("/")) {
					ImageOpera.getInstance(activity).loadImage(
							"file://" + uri, imgView, getImageOptions());
				} else if (uri.startsWith("http:")
						|| uri.startsWith("https:")
						|| uri.startsWith("content:")
						|| uri.startsWith("file:")
						|| uri.startsWith("assets:")
						|| uri.startsWith("drawable:")) {
					ImageOpera.getInstance(activity).loadImage(uri, imgView,
							getImageOptions());
				} else {
					// Any other string is read as a numeric resource id. The pending loader task
					// for this view is cancelled first, and a non-numeric string only prints a
					// stack trace.
					ImageOpera.getInstance(activity).cancelImageTask(imgView);
					try {
						// 本地图片加载
						imgView.setImageResource(Integer.parseInt(uri));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Returns a null-safe count, although initData never passes null.
			return ImageUris != null ? ImageUris.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough here.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so no pager state comes back through restoreState.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

}
