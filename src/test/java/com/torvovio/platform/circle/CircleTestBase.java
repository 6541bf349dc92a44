package com.torvovio.platform.circle;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.stubserver.CircleApi;
import com.torvovio.platform.stubserver.Store;

import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** What the circle tests share: posts on the server, and the clock the refresh lists wait for. */
abstract class CircleTestBase extends AppTestBase {

	/** Runs the main looper with the clock moved on (the lists load after a delayed pull). */
	static void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** A post of the user already on the server, with images at these urls; returns its id. */
	static String post(Map<String, Object> user, String text, String... imageUrls) {
		String postId = textOf(insertRow(CircleApi.POSTS, "createuserid", textOf(user, "user_id"), "contentl", text,
				"createdate", Store.now()), "post_id");
		for (String url : imageUrls) {
			insertRow(CircleApi.POST_FILES, "postid", postId, "fileUrl", url, "createuserid", textOf(user, "user_id"));
		}
		return postId;
	}
}
