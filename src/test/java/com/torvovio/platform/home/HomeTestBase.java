package com.torvovio.platform.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.RentApi;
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

/** Data and gestures shared by the home-area tests (rental and rent-wanted ads). */
abstract class HomeTestBase extends AppTestBase {

	/** 51 characters: one more than the forms allow. */
	static final String TOO_LONG = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多";

	/** The owner (机主) info of the user, as the owner screens save it. */
	static void owner(Object userId) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("user_id", userId);
		row.put("merchar", "单位");
		row.put("company", "顺达吊装");
		row.put("username", "王经理");
		row.put("tel", "13900000009");
		server.store().table(RentApi.OWNERS, "user_id").insert(row);
	}

	/** The employer (业主) info of the user, as the employer screen saves it ("" company = 个人). */
	static void employer(Object userId, String company) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("user_id", userId);
		row.put("company", company);
		row.put("username", "李工");
		row.put("tel", "13700000007");
		server.store().table(RentApi.EMPLOYERS, "user_id").insert(row);
	}

	/** A car of the owner, as VEHICLE_ADD saves it; returns its car_id. */
	static String car(Object userId, String type, String brand, String tonnage, String carnumber) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("user_id", userId);
		row.put("type", type);
		row.put("brand", brand);
		row.put("tonnage", tonnage);
		row.put("carnumber", carnumber);
		row.put("certificate", "HG" + carnumber);
		row.put("imgcar", server.url("/static/home/banner1.png"));
		return String.valueOf(server.store().table(RentApi.CARS, "car_id").insert(row).get("car_id"));
	}

	/** A rental ad of the car; returns its rental_id. */
	static String rental(Object userId, String carId, String state, String provice, String city, String lat, String lng) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("user_id", userId);
		row.put("car_id", carId);
		row.put("rentalstate", state);
		row.put("provice", provice);
		row.put("city", city);
		row.put("address", provice + city);
		row.put("lat", lat);
		row.put("lng", lng);
		row.put("configure", "带配重");
		row.put("details", "可长期租用");
		row.put("createdate", "2024-05-01 10:00:00");
		return String.valueOf(server.store().table(RentApi.RENTALS, "rental_id").insert(row).get("rental_id"));
	}

	/** A rent-wanted ad; returns its findrent_id. */
	static String rentout(Object userId, String state, String type, String brand, String tonnage, String address) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("user_id", userId);
		row.put("rentalstate", state);
		row.put("type", type);
		row.put("brand", brand);
		row.put("tonnage", tonnage);
		row.put("address", address);
		row.put("configure", "工地吊装");
		row.put("details", "租期一个月");
		row.put("createdate", "2024-05-02 10:00:00");
		return String.valueOf(server.store().table(RentApi.RENTOUTS, "findrent_id").insert(row).get("findrent_id"));
	}

	/** Lets the list's delayed pull-down run, then waits until it shows count rows. */
	static ListView waitForRows(Activity activity, final int count) {
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.refushlistView);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		final ListView list = pull.getRefreshableView();
		waitUntil(count + " rows", () -> !busy(pull) && list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == count);
		return list;
	}

	/** Whether the list still waits for a page (the widget keeps its state to itself). */
	private static boolean busy(PullToRefreshListView pull) {
		try {
			java.lang.reflect.Method refreshing = PullToRefreshBase.class.getDeclaredMethod("isPullRefreshing");
			java.lang.reflect.Method loading = PullToRefreshBase.class.getDeclaredMethod("isPullLoading");
			refreshing.setAccessible(true);
			loading.setAccessible(true);
			return (Boolean) refreshing.invoke(pull) || (Boolean) loading.invoke(pull);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The title shown in a row of the list. */
	static String rowTitle(ListView list, int position) {
		View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(R.id.rental_title)).getText().toString();
	}

	/** Taps a row of the list. */
	static void tapRow(ListView list, int position) {
		int p = position + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		ShadowLooper.idleMainLooper();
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

	/** Turns the place wheels of the latest dialog to 广东省 深圳市 and confirms. */
	static void pickShenzhen() {
		Dialog dialog = latestDialog();
		((com.torvovio.platform.view.areawheel.WheelView) dialog.getWindow().findViewById(R.id.wheel_capital))
				.setCurrentItem(18);
		((com.torvovio.platform.view.areawheel.WheelView) dialog.getWindow().findViewById(R.id.wheel_city))
				.setCurrentItem(2);
		dialog.getWindow().findViewById(R.id.wheel_dialog_sure).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Checks the text of the prompt (DialogPrompt) shown last and taps its OK. */
	static void confirmPrompt(String text) {
		Dialog prompt = latestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(text, ((TextView) prompt.findViewById(R.id.dialog_prompt_content)).getText().toString());
		prompt.findViewById(R.id.dialog_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The next activity the screen started, checked against the expected class. */
	static Intent started(Activity activity, Class<?> expected) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next == null) {
			fail("nothing started, expected " + expected.getSimpleName());
		}
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}
}
