package com.torvovio.platform.common;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the full-screen image viewer. */
public class ImageViewerTest extends AppTestBase {

	/** A PNG of width x height px, filled with one colour. */
	static byte[] png(int width, int height, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static File pngFile(String dir, String name, int width, int height) throws Exception {
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), dir);
		folder.mkdirs();
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(png(width, height, 0x3366cc));
		out.close();
		return file;
	}

	@Test
	public void opensAtPositionAndShowsHttpFileDrawableAndNumericImages() throws Exception {
		String http = server.saveFile("file", "a.png", png(8, 6, 0xcc3333), "image/png").url();
		String path = pngFile("viewer", "b.png", 10, 6).getAbsolutePath();
		String fileUri = "file://" + pngFile("viewer", "c.png", 12, 6).getAbsolutePath();
		String drawable = "drawable://" + R.drawable.dialog_net_anim1;
		String numeric = String.valueOf(R.drawable.pic_default);
		ArrayList<String> images = new ArrayList<String>();
		images.add(http);
		images.add(path);
		images.add(fileUri);
		images.add(drawable);
		images.add(numeric);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageDetailActivity.class);
		intent.putExtra("position", 2);
		intent.putExtra("imagelist", images);

		ShowImageDetailActivity activity = startActivity(ShowImageDetailActivity.class, intent);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.show_image_detail_viewpager);
		assertEquals("3/5", text(activity, R.id.show_image_detail_hint));
		assertEquals(2, pager.getCurrentItem());
		waitShown(pager, "file path", bitmapOfWidth(10));
		waitShown(pager, "file uri", bitmapOfWidth(12));
		waitShown(pager, "drawable", bitmapOfWidth(48));

		pager.setCurrentItem(4);
		assertEquals("5/5", text(activity, R.id.show_image_detail_hint));
		waitShown(pager, "numeric id", d -> d != null
				&& shadowOf(d).getCreatedFromResId() == R.drawable.pic_default);

		pager.setCurrentItem(0);
		assertEquals("1/5", text(activity, R.id.show_image_detail_hint));
		waitShown(pager, "http", bitmapOfWidth(8));

		// A tap on the page closes the viewer.
		((View) pageImages(pager).get(0).getParent()).performClick();
		assertTrue(activity.isFinishing());
	}

	private static Predicate<Drawable> bitmapOfWidth(int width) {
		return d -> d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
				&& ((BitmapDrawable) d).getBitmap().getWidth() == width;
	}

	private static ArrayList<ImageView> pageImages(ViewPager pager) {
		ArrayList<ImageView> list = new ArrayList<ImageView>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			list.add((ImageView) page.findViewById(R.id.viewpager_image));
		}
		return list;
	}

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
