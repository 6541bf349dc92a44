package com.torvovio.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.torvovio.platform.stubserver.StubServer;
import com.torvovio.platform.stubserver.UserApi;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server replacement runs on 127.0.0.1 (its address is set before
 * the app's constants load), its data is back to the seed before each test, and the helpers
 * drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@Before
	public void resetServer() {
		server.reset();
	}

	/** Runs the main looper until the condition holds; fails after 30 s. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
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

	/** Waits until a toast with that text has been shown. */
	protected static void waitForToast(final String text) {
		waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent waitForNextActivity(final Activity activity) {
		final Intent[] next = new Intent[1];
		waitUntil("next activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T startActivity(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T startActivity(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static Intent intent(Class<?> type, String... keysAndValues) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		return intent;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			fail("no view " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Registers a user on the server replacement and returns its row. */
	protected static Map<String, Object> newUser(String phone, String password, String identitytype) {
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("loginname", phone);
		user.put("password", password);
		user.put("phone", phone);
		user.put("username", phone);
		user.put("identitytype", identitytype);
		return server.store().table(UserApi.USERS, "user_id").insert(user);
	}

	/** Registers a user and saves it as the logged-in profile, as a login does; returns its row. */
	protected static Map<String, Object> loggedIn(String phone, String identitytype) {
		Map<String, Object> user = newUser(phone, "123456", identitytype);
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("cranceshare", Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, Object> e : UserApi.profile(user).entrySet()) {
			editor.putString(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
		}
		editor.commit();
		return user;
	}
}
