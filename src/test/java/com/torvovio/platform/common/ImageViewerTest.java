package com.torvovio.platform.common;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen image viewer. */
public class ImageViewerTest extends AppTestBase {

	@Test
	public void opensAtPositionAndShowsHttpFileDrawableAndNumericImages() throws Exception {
		String http = serverImage("a.png", 8, 6, 0xcc3333);
		String path = imageFile("viewer/b.png", 10, 6, 0x3366cc).getAbsolutePath();
		String fileUri = "file://" + imageFile("viewer/c.png", 12, 6, 0x3366cc).getAbsolutePath();
		String drawable = "drawable://" + R.drawable.dialog_net_anim1;
		String numeric = String.valueOf(R.drawable.pic_default);
		ArrayList<String> images = new ArrayList<String>();
		images.add(http);
		images.add(path);
		images.add(fileUri);
		images.add(drawable);
		images.add(numeric);
		ShowImageDetailActivity activity = startActivity(ShowImageDetailActivity.class,
				intent(ShowImageDetailActivity.class).putExtra("position", 2).putExtra("imagelist", images));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.show_image_detail_viewpager);
		// Position 2 is zero-based, and the hint shows it 1-based as "3/5".
		assertEquals("3/5", text(activity, R.id.show_image_detail_hint));
		assertEquals(2, pager.getCurrentItem());
		// The file path and drawable pages lie next to page 2, and ViewPager keeps neighbours
		// attached, so all three can be awaited before any page change.
		waitShown(pager, "file path", bitmapOfWidth(10));
		waitShown(pager, "file uri", bitmapOfWidth(12));
		waitShown(pager, "drawable", bitmapOfWidth(48));

		pager.setCurrentItem(4);
		assertEquals("5/5", text(activity, R.id.show_image_detail_hint));
		// A bare resource id gives a drawable built straight from that resource, so it is matched
		// by resource id instead of by width.
		waitShown(pager, "numeric id", d -> d != null
				&& shadowOf(d).getCreatedFromResId() == R.drawable.pic_default);

		pager.setCurrentItem(0);
		assertEquals("1/5", text(activity, R.id.show_image_detail_hint));
		waitShown(pager, "http", bitmapOfWidth(8));

		// A tap on the page closes the viewer.
		((View) pageImages(pager).get(0).getParent()).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Each test image has its own width, so the width alone shows which source was decoded.
	 */
	private static Predicate<Drawable> bitmapOfWidth(int width) {
		return d -> d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
				&& ((BitmapDrawable) d).getBitmap().getWidth() == width;
	}

	/**
	 * Only pages the ViewPager currently holds as children are searched, so the order matches
	 * child order, not page position.
	 */
	private static ArrayList<ImageView> pageImages(ViewPager pager) {
		ArrayList<ImageView> list = new ArrayList<ImageView>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			list.add((ImageView) page.findViewById(R.id.viewpager_image));
		}
		return list;
	}

	/**
	 * Polls until any attached page shows a drawable that passes the predicate, which covers
	 * images that load on a background thread.
	 */
	private static void waitShown(final ViewPager pager, String what, final Predicate<Drawable> shown) {
		waitUntil(what + " image shown", () -> {
			for (ImageView image : pageImages(pager)) {
				if (shown.test(image.getDrawable())) {
					return true;
				}
			}
			return false;
		});
	}
}
