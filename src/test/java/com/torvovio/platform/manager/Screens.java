package com.torvovio.platform.manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.view.refresh.ILoadingLayout;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Driving the manager screens: the lists refresh after a delay, so the looper's clock moves on. */
final class Screens {

	private Screens() {
	}

	/** Lets the main looper's clock run (delayed refreshes, animations) until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits (letting the clock run) until a toast with that text has been shown. */
	static void waitToast(String text) {
		waitFor("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** Lets the delayed first load of a list start and waits until it has ended. */
	static void waitLoaded(Activity activity, int pullId) {
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(pullId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		waitFor("first load", () -> pull.getHeaderLoadingLayout().getState() == ILoadingLayout.State.RESET);
	}

	static ListView list(Activity activity, int pullId) {
		return ((PullToRefreshListView) activity.findViewById(pullId)).getRefreshableView();
	}

	/** The list's own adapter (without the load-more footer). */
	static Adapter rows(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static void waitRows(ListView list, int count) {
		waitFor(count + " rows", () -> rows(list).getCount() == count);
	}

	/** The text of a view in the row at position. */
	static String rowText(ListView list, int position, int id) {
		View row = rows(list).getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(null, position + list.getHeaderViewsCount(), position);
	}

	/** Scrolls down to the last row and lets the list settle there, which asks for the next page. */
	static void scrollToEnd(Activity activity, int pullId) {
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(pullId);
		ListView list = pull.getRefreshableView();
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** In the open one-wheel dialog, turns the wheel to index and taps 确定. */
	static void pickWheel(int index) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.getWindow().findViewById(R.id.select_item)).setCurrentItem(index);
		dialog.getWindow().findViewById(R.id.wheel_dialog_sure).performClick();
	}

	/** Taps 确定 in the open place or date wheel dialog, keeping what it shows. */
	static void confirmWheel() {
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.wheel_dialog_sure).performClick();
	}

	/** A small real PNG in the app's cache dir. */
	static File png(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 6,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "png", out);
		out.close();
		return file;
	}
}
