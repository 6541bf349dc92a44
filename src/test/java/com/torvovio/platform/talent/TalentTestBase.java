package com.torvovio.platform.talent;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.TalentApi;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;

import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Talent screens: what the server holds before a screen opens, and the pickers a user turns. */
abstract class TalentTestBase extends AppTestBase {

	/** A resume of the user, as the resume screens save it; returns its row. */
	static Map<String, Object> resume(Object userId, String type, String brand, String tonnage, String date) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("user_id", userId);
		row.put("type", type);
		row.put("brand", brand);
		row.put("tonnage", tonnage);
		row.put("driverdate", "6");
		row.put("other", "持证上岗");
		row.put("imgoperation", server.url("/files/operation.png"));
		row.put("imgdrive", server.url("/files/drive.png"));
		row.put("createdate", date);
		return server.store().table(TalentApi.RESUMES).insert(row);
	}

	/** A job-seeking post of the resume's owner; returns its row. */
	static Map<String, Object> job(Map<String, Object> resume, String salary, String provice, String city) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("createuserid", resume.get("user_id"));
		row.put("resume_id", resume.get("resume_id"));
		row.put("salaryid", salary);
		row.put("provice", provice);
		row.put("city", city);
		row.put("address", provice + city);
		row.put("auditstatus", "1");
		row.put("createdate", "2024-03-05 10:00:00");
		return server.store().table(TalentApi.JOBS).insert(row);
	}

	/** A recruitment post of the user; returns its row. */
	static Map<String, Object> recruit(Object userId, String type, String brand, String tonnage, String salary,
			String provice, String city) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("user_id", userId);
		row.put("number", "2");
		row.put("salaryid", salary);
		row.put("provice", provice);
		row.put("city", city);
		row.put("address", provice + city);
		row.put("type", type);
		row.put("brand", brand);
		row.put("tonnage", tonnage);
		row.put("other", "有三年以上经验");
		row.put("currentstatus", "0");
		row.put("createdate", "2024-03-06 09:30:00");
		return server.store().table(TalentApi.RECRUITS).insert(row);
	}

	/** The owner (机主) info of the user, as the owner screens save it. */
	static void owner(Object userId, String company) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("user_id", userId);
		row.put("merchar", "单位");
		row.put("company", company);
		row.put("username", "王经理");
		row.put("tel", "13900000009");
		row.put("email", "hr@example.com");
		server.store().table("owner", "user_id").insert(row);
	}

	/** Lets the list's delayed pull-down run, then waits until it shows count rows. */
	static ListView waitForRows(View root, final int count) {
		final PullToRefreshListView pull = (PullToRefreshListView) root.findViewById(R.id.refushlistView);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitUntil(count + " rows", () -> !busy(pull, "isPullRefreshing") && !busy(pull, "isPullLoading")
				&& rows(pull.getRefreshableView()).getCount() == count);
		return pull.getRefreshableView();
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

	/** A field the screen keeps to itself. */
	static Object field(Object screen, String name) {
		try {
			java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the dialog was made by that screen. */
	static boolean shownBy(Dialog dialog, android.app.Activity screen) {
		android.content.Context context = dialog.getContext();
		while (context != screen && context instanceof android.content.ContextWrapper) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context == screen;
	}

	/** Waits until the screen's own loading dialog has been shown and closed again. */
	static void waitForLoad(final android.app.Activity screen) {
		waitUntil("loading", () -> latestDialog() != null && shownBy(latestDialog(), screen)
				&& !latestDialog().isShowing() && latestDialog().findViewById(R.id.id_tv_loadingmsg) != null);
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

	/** Turns the province wheel of the latest (place) dialog to the index and confirms its first city. */
	static void pickProvince(int index) {
		Dialog dialog = latestDialog();
		((com.torvovio.platform.view.areawheel.WheelView) dialog.getWindow().findViewById(R.id.wheel_capital))
				.setCurrentItem(index);
		dialog.getWindow().findViewById(R.id.wheel_dialog_sure).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps OK on the prompt (DialogPrompt) the screen shows last. */
	static void confirmPrompt(String text) {
		Dialog prompt = latestDialog();
		assertTrue(prompt.isShowing());
		View content = prompt.findViewById(R.id.dialog_prompt_content);
		org.junit.Assert.assertEquals(text, ((android.widget.TextView) content).getText().toString());
		prompt.findViewById(R.id.dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The list's own rows (without the loading footer). */
	static android.widget.ListAdapter rows(ListView list) {
		android.widget.ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The text of a row's view. */
	static String rowText(ListView list, int position, int id) {
		View row = rows(list).getView(position, null, list);
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
