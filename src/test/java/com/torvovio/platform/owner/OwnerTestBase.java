package com.torvovio.platform.owner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Data and gestures shared by the owner and employer tests. */
abstract class OwnerTestBase extends AppTestBase {

	/** A date of an earlier day, as the server writes dates. */
	static final String OLD_DATE = "2024-03-05 10:00:00";

	/** A row put straight into a table of the server replacement; returns the stored row. */
	static Map<String, Object> insert(String table, String idKey, Object... keysAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			row.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return server.store().table(table, idKey).insert(row);
	}

	static String id(Map<String, Object> row, String key) {
		return String.valueOf(row.get(key));
	}

	/** Lets the main looper's clock run (delayed refreshes) until the condition holds; 10 s at most. */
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

	static void waitToast(String text) {
		waitFor("toast " + text, () -> ShadowToast.showedToast(text));
	}

	static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.refushlistView)).getRefreshableView();
	}

	/** The list's own adapter (without the load-more footer). */
	static Adapter rows(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static void waitRows(ListView list, int count) {
		waitFor(count + " rows", () -> rows(list).getCount() == count);
	}

	/** The row at position as the adapter draws it. */
	static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	static void clickInRow(ListView list, int position, int id) {
		row(list, position).findViewById(id).performClick();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(null, position + list.getHeaderViewsCount(), position);
	}

	/** Taps 确定 in the open prompt dialog. */
	static void confirmPrompt() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
	}

	/** In the open one-wheel dialog, turns the wheel to the item of the array and taps 确定. */
	static void pickWheel(int arrayId, String item) {
		int index = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(arrayId))
				.indexOf(item);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.getWindow().findViewById(R.id.select_item)).setCurrentItem(index);
		dialog.getWindow().findViewById(R.id.wheel_dialog_sure).performClick();
	}

	/** Taps an image, chooses 相册 and hands back a small image file as the album does (20001). */
	static void pickPhoto(Activity activity, int imageId, String name) throws Exception {
		click(activity, imageId);
		latestDialog().findViewById(R.id.dialog_chooseimages).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(name))));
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

	/** An uploaded image on the server replacement; returns its url. */
	static String uploaded(String name) throws Exception {
		return server.saveFile("file", name, java.nio.file.Files.readAllBytes(png(name).toPath()), "image/png").url();
	}
}
