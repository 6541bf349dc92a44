package com.torvovio.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.torvovio.platform.stubserver.Store;
import com.torvovio.platform.stubserver.StubServer;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.ui.common.ShareDialog;
import com.torvovio.platform.view.areawheel.WheelViewAdapter;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

	/** Waits until every HttpThreadTask has ended, then handles what their replies posted to the main looper. */
	protected static void waitForThreadTasksToEnd(String what) {
		waitUntil(what, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpThreadTask));
		ShadowLooper.idleMainLooper();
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
		return insertRow(UserApi.USERS, "loginname", phone, "password", password, "phone", phone, "username", phone,
				"identitytype", identitytype);
	}

	/** Registers a user and saves it as the logged-in profile, as a login does; returns its row. */
	protected static Map<String, Object> loggedIn(String phone, String identitytype) {
		Map<String, Object> user = newUser(phone, "123456", identitytype);
		logInAs(user);
		return user;
	}

	/** Types phone and password into the login screen and taps 登录. */
	protected static void logIn(Activity login, String phone, String password) {
		type(login, R.id.userphone, phone);
		type(login, R.id.pwd, password);
		click(login, R.id.loginbtn);
	}

	/** Saves the user as the logged-in profile, as a login does. */
	protected static void logInAs(Map<String, Object> user) {
		SharedPreferences.Editor editor = profilePreferences().edit();
		for (Map.Entry<String, Object> e : UserApi.profile(user).entrySet()) {
			editor.putString(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
		}
		editor.commit();
	}

	/** Clears the saved profile, as logging out does. */
	protected static void logOut() {
		profilePreferences().edit().clear().commit();
	}

	/** The logged-in profile as the app saves it. */
	protected static SharedPreferences profilePreferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("cranceshare", Context.MODE_PRIVATE);
	}

	/** Registers a user with that name (password 123456, identitytype "0"); returns its row. */
	protected static Map<String, Object> namedUser(String phone, String name) {
		Map<String, Object> user = newUser(phone, "123456", "0");
		return server.store().table(UserApi.USERS).update(user.get("user_id"), rowOf("username", name));
	}

	/** Puts a row of keys and values into a table of the server replacement; returns the stored row. */
	protected static Map<String, Object> insertRow(String table, Object... keysAndValues) {
		return server.store().table(table).insert(rowOf(keysAndValues));
	}

	/** A row from keys and values, in that order. */
	protected static Map<String, Object> rowOf(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			row.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
		}
		return row;
	}

	/** A value of a stored row as the app sends it (ids are compared as text). */
	protected static String textOf(Map<String, Object> row, String key) {
		return Store.text(row.get(key));
	}

	/** Runs the main looper with its clock moving on 50 ms a turn (delayed refreshes) until the condition holds. */
	protected static void waitWithClockRunning(String what, BooleanSupplier condition) {
		waitUntil(what, () -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	/** Waits, with the clock running, until a toast with that text has been shown. */
	protected static void waitForToastWithClockRunning(String text) {
		waitWithClockRunning("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** The next activity the screen started (waiting for it), checked against the expected class. */
	protected static Intent started(Activity activity, Class<?> expected) {
		Intent next = waitForNextActivity(activity);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The next activity the screen started for a result, checked against the expected class. */
	protected static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> expected) {
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result, expected " + expected.getSimpleName(), next);
		assertEquals(expected.getName(), next.intent.getComponent().getClassName());
		return next;
	}

	/** Waits until the screen has finished itself, and checks the result it hands back to its caller. */
	protected static void waitForFinishWithResult(Activity screen, int resultCode) {
		waitUntil("finish", () -> screen.isFinishing());
		assertEquals(resultCode, shadowOf(screen).getResultCode());
	}

	/** The fragment the tab shell (MainActivity) shows. */
	protected static Fragment shownFragment(FragmentActivity main) {
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	/** Taps the view and checks the toast shown last (the screen's own checks answer at once). */
	protected static void clickExpectingToast(Activity activity, int id, String toast) {
		click(activity, id);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The view of the screen with that tag. */
	protected static View viewWithTag(Activity activity, String tag) {
		View view = activity.getWindow().getDecorView().findViewWithTag(tag);
		assertNotNull("no view tagged " + tag, view);
		return view;
	}

	protected static String textWithTag(Activity activity, String tag) {
		return ((TextView) viewWithTag(activity, tag)).getText().toString();
	}

	protected static void typeWithTag(Activity activity, String tag, String text) {
		((TextView) viewWithTag(activity, tag)).setText(text);
	}

	/** A field the object keeps to itself. */
	protected static Object fieldValue(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen's pull-to-refresh list (R.id.refushlistView). */
	protected static ListView refreshList(Activity activity) {
		return listView(activity, R.id.refushlistView);
	}

	/** The list with that id, or the list inside the pull-to-refresh view with that id. */
	protected static ListView listView(Activity activity, int id) {
		return listView(activity.getWindow().getDecorView(), id);
	}

	protected static ListView listView(View root, int id) {
		View view = root.findViewById(id);
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView()
				: (ListView) view;
	}

	/** The list's own rows: its adapter without the header and load-more footer views. */
	protected static ListAdapter rowsOf(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	/** How many rows of its own the list shows (0 before it has an adapter). */
	protected static int rowCount(ListView list) {
		ListAdapter rows = rowsOf(list);
		return rows == null ? 0 : rows.getCount();
	}

	/** The row at position as the list's adapter draws it. */
	protected static View rowView(ListView list, int position) {
		return rowsOf(list).getView(position, null, list);
	}

	/** The text of a view found by id in the row at position. */
	protected static String rowText(ListView list, int position, int id) {
		return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
	}

	/** The text of the view with that tag in the row at position. */
	protected static String rowText(ListView list, int position, String tag) {
		return ((TextView) rowView(list, position).findViewWithTag(tag)).getText().toString();
	}

	/** The row the user sees at that position, scrolled into view and laid out. */
	protected static View visibleRow(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row at position. */
	protected static void tapRow(ListView list, int position) {
		list.performItemClick(rowView(list, position), position + list.getHeaderViewsCount(), position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Waits until the list shows count rows of its own; for a pull-to-refresh list, lets its delayed
	 * pull-down start first and waits until no page is loading any more. Returns the list.
	 */
	protected static ListView waitForRows(ListView list, int count) {
		PullToRefreshListView pull = pullToRefreshOf(list);
		if (pull != null) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		waitWithClockRunning(count + " rows", () -> (pull == null || !loadingAPage(pull)) && rowCount(list) == count);
		return list;
	}

	/** Waits until the screen's pull-to-refresh list (R.id.refushlistView) shows count rows. */
	protected static ListView waitForRows(Activity activity, int count) {
		return waitForRows(refreshList(activity), count);
	}

	/** Waits until the pull-to-refresh list (R.id.refushlistView) under root shows count rows. */
	protected static ListView waitForRows(View root, int count) {
		return waitForRows(listView(root, R.id.refushlistView), count);
	}

	/** Scrolls the pull-to-refresh list to its last row and lets it settle there, which asks for the next page. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(rowCount(list) - 1);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		pullToRefreshOf(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The pull-to-refresh view around the list, or null for a plain list. */
	private static PullToRefreshListView pullToRefreshOf(ListView list) {
		for (ViewParent parent = list.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof PullToRefreshListView) {
				return (PullToRefreshListView) parent;
			}
		}
		return null;
	}

	/** Whether the list still waits for a page (the widget keeps its state to itself). */
	private static boolean loadingAPage(PullToRefreshListView pull) {
		try {
			Method refreshing = PullToRefreshBase.class.getDeclaredMethod("isPullRefreshing");
			Method loading = PullToRefreshBase.class.getDeclaredMethod("isPullLoading");
			refreshing.setAccessible(true);
			loading.setAccessible(true);
			return (Boolean) refreshing.invoke(pull) || (Boolean) loading.invoke(pull);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the dialog was made by that screen. */
	private static boolean shownBy(Dialog dialog, Activity screen) {
		Context context = dialog.getContext();
		while (context != screen && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context == screen;
	}

	/** Waits until the screen's own loading dialog has been shown and closed again. */
	protected static void waitForLoadingToEnd(Activity screen) {
		waitUntil("loading", () -> latestDialog() != null && shownBy(latestDialog(), screen)
				&& !latestDialog().isShowing() && latestDialog().findViewById(R.id.id_tv_loadingmsg) != null);
	}

	/** Waits for the prompt (DialogPrompt), checks its text and taps its OK. */
	protected static void confirmPrompt(String text) {
		waitUntil("prompt " + text, () -> latestDialog() != null && latestDialog().isShowing()
				&& latestDialog().findViewById(R.id.dialog_prompt_content) != null);
		Dialog prompt = latestDialog();
		assertEquals(text, ((TextView) prompt.findViewById(R.id.dialog_prompt_content)).getText().toString());
		prompt.findViewById(R.id.dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Turns the one-column wheel of the latest dialog to the item (without confirming). */
	protected static void turnWheelTo(String item) {
		WheelView wheel = (WheelView) latestDialog().getWindow().findViewById(R.id.select_item);
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
			if (item.equals(wheel.getAdapter().getItem(i))) {
				wheel.setCurrentItem(i);
				return;
			}
		}
		fail("no item " + item);
	}

	/** Turns the one-column wheel of the latest dialog to the item and confirms. */
	protected static void pickWheelItem(String item) {
		turnWheelTo(item);
		confirmWheel();
	}

	/** Taps the view, then turns the one-column wheel it opens to the item and confirms. */
	protected static void pickWheelItem(Activity activity, int id, String item) {
		click(activity, id);
		pickWheelItem(item);
	}

	/** Taps the view under root (a fragment's), then turns the wheel it opens to the item and confirms. */
	protected static void pickWheelItem(View root, int id, String item) {
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		pickWheelItem(item);
	}

	/** Turns the place wheels of the latest dialog to the province and city and confirms. */
	protected static void pickPlace(String province, String city) {
		turnPlaceWheel(R.id.wheel_capital, province);
		turnPlaceWheel(R.id.wheel_city, city);
		confirmWheel();
	}

	/** Taps the view, then turns the place wheels it opens to the province and city and confirms. */
	protected static void pickPlace(Activity activity, int id, String province, String city) {
		click(activity, id);
		pickPlace(province, city);
	}

	/** Taps the view under root (a fragment's), then turns the place wheels it opens and confirms. */
	protected static void pickPlace(View root, int id, String province, String city) {
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		pickPlace(province, city);
	}

	private static void turnPlaceWheel(int id, String text) {
		com.torvovio.platform.view.areawheel.WheelView wheel =
				(com.torvovio.platform.view.areawheel.WheelView) latestDialog().findViewById(id);
		WheelViewAdapter adapter = wheel.getViewAdapter();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			if (text.equals(((TextView) adapter.getItem(i, null, (ViewGroup) wheel.getParent())).getText()
					.toString())) {
				wheel.setCurrentItem(i);
				return;
			}
		}
		fail("no place " + text);
	}

	/** Turns a wheel (year, month, day, hour or minute) of the latest date dialog to the value. */
	protected static void turnDateWheel(int id, String value) {
		com.torvovio.platform.view.datetime.WheelView wheel =
				(com.torvovio.platform.view.datetime.WheelView) latestDialog().findViewById(id);
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
			if (value.equals(wheel.getAdapter().getItem(i))) {
				wheel.setCurrentItem(i);
				return;
			}
		}
		fail("no value " + value);
	}

	/** Types the tonnage into the latest tonnage dialog (DialogRentIn) and taps its button. */
	protected static void typeTonnageAndConfirm(String tonnage) {
		Dialog dialog = latestDialog();
		((TextView) dialog.findViewById(R.id.dialog_rental_rentin_edittext)).setText(tonnage);
		dialog.findViewById(R.id.dialog_rental_rentin_buttom).performClick();
	}

	/** Taps 确定 in the latest wheel dialog (one-column, place or date), keeping what it shows. */
	protected static void confirmWheel() {
		latestDialog().getWindow().findViewById(R.id.wheel_dialog_sure).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the screen's share button, then an entry of the share sheet, and checks that the sheet closed. */
	protected static void share(Activity screen, int shareButtonId, int entryId) {
		click(screen, shareButtonId);
		Dialog sheet = latestDialog();
		assertTrue(sheet instanceof ShareDialog);
		sheet.findViewById(entryId).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(sheet.isShowing());
	}

	/** Shares to WeChat (entry R.id.ll_wx for a chat, R.id.ll_friend for moments); returns what WeChat got. */
	protected static SendMessageToWX.Req shareToWeChat(Activity screen, int shareButtonId, int entryId) {
		WXAPIFactory.lastReq = null;
		share(screen, shareButtonId, entryId);
		waitUntil("WeChat share", () -> WXAPIFactory.lastReq != null);
		return (SendMessageToWX.Req) WXAPIFactory.lastReq;
	}

	/** Shares to QQ; returns the parameters QQ got. */
	protected static Bundle shareToQQ(Activity screen, int shareButtonId) {
		Tencent.lastShareParams = null;
		share(screen, shareButtonId, R.id.ll_qqzone);
		waitUntil("QQ share", () -> Tencent.lastShareParams != null);
		return Tencent.lastShareParams;
	}

	/** A PNG of width x height px in one colour. */
	private static byte[] pngBytes(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image(width, height, rgb), "png", out);
		return out.toByteArray();
	}

	/** A one-colour image file in the app's cache dir: a JPEG or a PNG by the name, which may start with folders. */
	protected static File imageFile(String name, int width, int height, int rgb) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		file.getParentFile().mkdirs();
		ImageIO.write(image(width, height, rgb), name.endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

	private static BufferedImage image(int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		return image;
	}

	/** A PNG kept by the server, as an upload leaves it; returns its url. */
	protected static String serverImage(String name, int width, int height, int rgb) throws IOException {
		return server.saveFile("file", name, pngBytes(width, height, rgb), "image/png").url();
	}

	/** Taps an image of the screen, chooses 相册 and hands back a small image file as the album does. */
	protected static void pickPhoto(Activity activity, int imageId, String name) throws IOException {
		click(activity, imageId);
		latestDialog().findViewById(R.id.dialog_chooseimages).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(imageFile(name, 8, 6, 0))));
	}
}
