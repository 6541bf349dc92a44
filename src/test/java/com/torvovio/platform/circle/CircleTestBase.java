package com.torvovio.platform.circle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.CircleApi;
import com.torvovio.platform.stubserver.Store;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.view.refresh.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** What the circle tests share: users, posts and images on the server, and the refresh lists. */
abstract class CircleTestBase extends AppTestBase {

	/** Runs the main looper with the clock moved on (the lists load after a delayed pull). */
	static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** A registered user with that name. */
	static Map<String, Object> user(String phone, String name) {
		Map<String, Object> user = newUser(phone, "123456", "0");
		return server.store().table(UserApi.USERS).update(user.get("user_id"), row("username", name));
	}

	/** Saves the user as the logged-in profile, as a login does. */
	static void logIn(Map<String, Object> user) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("cranceshare", Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> e : UserApi.profile(user).entrySet()) {
			editor.putString(e.getKey(), String.valueOf(e.getValue()));
		}
		editor.commit();
	}

	static String id(Map<String, Object> row, String key) {
		return Store.text(row.get(key));
	}

	/** A post of the user already on the server, with images at these urls; returns its id. */
	static String post(Map<String, Object> user, String text, String... imageUrls) {
		String postId = id(server.store().table(CircleApi.POSTS).insert(row("createuserid", id(user, "user_id"),
				"contentl", text, "createdate", Store.now())), "post_id");
		for (String url : imageUrls) {
			server.store().table(CircleApi.POST_FILES).insert(row("postid", postId, "fileUrl", url,
					"createuserid", id(user, "user_id")));
		}
		return postId;
	}

	static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	static PullToRefreshListView pull(Activity activity) {
		return (PullToRefreshListView) activity.findViewById(R.id.refushlistView);
	}

	static ListView list(Activity activity) {
		return pull(activity).getRefreshableView();
	}

	/** Rows of the list's own adapter (the loading footer not counted). */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Waits until the screen's refresh list holds that many rows. */
	static ListView waitRows(Activity activity, final int count) {
		final ListView list = list(activity);
		waitUntil(count + " rows", () -> rows(list) == count);
		return list;
	}

	/** The row view the user sees at that position, scrolled into view and laid out. */
	static View row(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		advance(50);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Scrolls to the last row and lets the list settle, which loads the next page. */
	static void scrollToEnd(Activity activity) {
		ListView list = list(activity);
		list.setSelection(rows(list) - 1);
		advance(50);
		pull(activity).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A small one-colour image file (".jpg" or ".png" by the name) in the app's files. */
	static File image(String name, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
		out.close();
		return file;
	}

	/** An image kept by the server, as an upload would leave it; returns its url. */
	static String serverImage(String name, int rgb) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, rgb);
		ImageIO.write(image, "png", bytes);
		return server.saveFile("file", name, bytes.toByteArray(), "image/png").url();
	}
}
