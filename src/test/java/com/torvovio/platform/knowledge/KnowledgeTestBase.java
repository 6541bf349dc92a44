package com.torvovio.platform.knowledge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;

import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Knowledge and expert screens: rows put on the server, lists and dialogs as a user works them. */
abstract class KnowledgeTestBase extends AppTestBase {

	/** A row put into a table of the server replacement; returns the stored row. */
	static Map<String, Object> insert(String table, String... keysAndValues) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return server.store().table(table).insert(row);
	}

	/** A user with a name, as the settings leave it; returns its row. */
	static Map<String, Object> named(String phone, String name) {
		Map<String, Object> user = newUser(phone, "123456", "0");
		server.store().table("user").set(user.get("user_id"), "username", name);
		return user;
	}

	/** Lets the list's delayed pull-down run, then waits until it shows count rows. */
	static ListView waitForRows(Activity activity, final int count) {
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.refushlistView);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitUntil(count + " rows", () -> !busy(pull, "isPullRefreshing") && !busy(pull, "isPullLoading")
				&& rows(pull.getRefreshableView()).getCount() == count);
		return pull.getRefreshableView();
	}

	/** Waits until a plain list shows count rows. */
	static ListView waitForRows(Activity activity, int id, final int count) {
		final ListView list = (ListView) activity.findViewById(id);
		waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** Scrolls the paged list to its end, as a user does for the next page. */
	static void scrollToEnd(Activity activity) {
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.refushlistView);
		ListView list = pull.getRefreshableView();
		list.setSelection(rows(list).getCount() - 1);
		ShadowLooper.idleMainLooper();
		((AbsListView.OnScrollListener) pull).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Whether the list still waits for a page (the widget keeps this to itself). */
	private static boolean busy(PullToRefreshListView pull, String state) {
		try {
			java.lang.reflect.Method m = PullToRefreshBase.class.getDeclaredMethod(state);
			m.setAccessible(true);
			return (Boolean) m.invoke(pull);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The list's own rows (without the loading footer). */
	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A row of the list as the adapter draws it. */
	static View row(ListView list, int position) {
		return rows(list).getView(position, null, list);
	}

	/** The text of a row's view found by id. */
	static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Taps a row of the list. */
	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** The activity the screen started last: checks its class and returns its intent. */
	static Intent started(Activity activity, Class<?> type) {
		Intent next = waitForNextActivity(activity);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Turns the one-column wheel of the latest dialog to the item and confirms. */
	static void pick(String item) {
		Dialog dialog = latestDialog();
		WheelView wheel = (WheelView) dialog.getWindow().findViewById(R.id.select_item);
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
			if (item.equals(wheel.getAdapter().getItem(i))) {
				wheel.setCurrentItem(i);
				dialog.getWindow().findViewById(R.id.wheel_dialog_sure).performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no item " + item);
	}

	/** Taps OK on the prompt (DialogPrompt) with that text, shown last. */
	static void confirmPrompt(String text) {
		Dialog prompt = latestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(text, ((TextView) prompt.findViewById(R.id.dialog_prompt_content)).getText().toString());
		prompt.findViewById(R.id.dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the screen has finished itself. */
	static void waitForFinish(Activity activity) {
		waitUntil("finish", () -> activity.isFinishing());
	}

	/** The result a finished screen hands back to its caller. */
	static int resultCode(Activity activity) {
		return shadowOf(activity).getResultCode();
	}
}
