/*
 * Tests the driver's car list and the log hub of a car. The list shows only cars whose bindingtel
 * is the driver's phone, and tapping a car opens the hub with the car_id and flag "driver". A user
 * without driver info is prompted and sees no cars until his info exists and the list is pulled to
 * refresh. Opened without a flag, the hub serves the car's owner. Its hasnew1 badge shows while a
 * work log is unseen, and it goes away after that log's detail is opened and the hub is resumed.
 */
package com.torvovio.platform.driver;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.DriverApi;
import com.torvovio.platform.ui.mine.driver.DriverInformationSetupActivity;
import com.torvovio.platform.ui.mine.driver.log.LogVehicleListActivity;
import com.torvovio.platform.ui.mine.driver.log.VehicleLogDetailActivity;
import com.torvovio.platform.ui.mine.driver.worklog.WorklogDetailActivity;
import com.torvovio.platform.ui.mine.driver.worklog.WorklogListActivity;
import com.torvovio.platform.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class VehicleLogTest extends DriverTestBase {

	@Test
	public void driverSeesTheCarsBoundToHisPhoneAndOpensOne() {
		driver("13800000031", "张师傅");
		Map<String, Object> mine = car("CL000031", "13800000031");
		// Bound to another phone, so it must not be listed.
		car("CL000032", "13800000099");

		LogVehicleListActivity screen = startActivity(LogVehicleListActivity.class);
		ListView list = waitForRows(listView(screen, R.id.driverlog_vehiclelist_refushlistView), 1);
		assertEquals("CL000031", rowText(list, 0, "carnumber"));
		tapRow(list, 0);
		Intent hub = started(screen, VehicleLogDetailActivity.class);
		assertEquals(mine.get("car_id"), hub.getStringExtra("car_id"));
		assertEquals("driver", hub.getStringExtra("flag"));

		VehicleLogDetailActivity detail = startActivity(VehicleLogDetailActivity.class, hub);
		// The hub loads the car itself, showing tonnage "25" as "25吨".
		waitWithClockRunning("car", () -> "25吨".equals(textWithTag(detail, "tonnage")));
	}

	@Test
	public void anIncompleteDriverIsPromptedForHisInfo() {
		Map<String, Object> user = loggedIn("13800000032", "0");
		car("CL000033", "13800000032");
		LogVehicleListActivity screen = startActivity(LogVehicleListActivity.class);
		// Lets a second of main looper time pass so the prompt can appear before it is confirmed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		confirmPrompt("请完善机手信息");
		started(screen, DriverInformationSetupActivity.class);

		// While the driver info is incomplete the list stays empty.
		waitForRows(listView(screen, R.id.driverlog_vehiclelist_refushlistView), 0);
		// once the info is complete, pulling down again lists the car
		insertRow(DriverApi.DRIVERS, "user_id", user.get("user_id"), "username", "张师傅", "tel", "13800000032",
				"sex", "男", "birthdata", "1985-06-01");
		((PullToRefreshListView) screen.findViewById(R.id.driverlog_vehiclelist_refushlistView)).doPullRefreshing(true, 0);
		// After the driver row exists, the pull-down refresh requests again and the car is listed.
		waitForRows(listView(screen, R.id.driverlog_vehiclelist_refushlistView), 1);
	}

	@Test
	public void ownerSeesNewBadgesUntilHeOpensTheLog() {
		Map<String, Object> car = car("CL000034", "13800000033");
		// The logs are written by user "9", not by the car's owner; the upkeep and monthly check
		// seed the other badges.
		Map<String, Object> work = log(DriverApi.WORKLOGS, car, "9", "2024-03-05 10:00:00", "customer", "城建公司");
		log(DriverApi.UPKEEPS, car, "9", "2024-03-06 10:00:00");
		log(DriverApi.MONTHLYCHECKS, car, "9", "2024-03-06 10:00:00", "states", "已查看");

		ActivityController<VehicleLogDetailActivity> owner = Robolectric.buildActivity(VehicleLogDetailActivity.class,
				intent(VehicleLogDetailActivity.class, "car_id", car.get("car_id").toString())).setup();
		VehicleLogDetailActivity hub = owner.get();
		waitWithClockRunning("badges", () -> hub.findViewById(R.id.hasnew1).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.hasnew2).getVisibility());
		// hasnew3 is still visible after the work log has been read (checked below), so only
		// hasnew1 follows the work log.
		assertEquals(View.VISIBLE, hub.findViewById(R.id.hasnew3).getVisibility());

		waitWithClockRunning("car", () -> "CL000034".equals(textWithTag(hub, "carnumber")));
		click(hub, R.id.driverlog_vehicledetail_worklog);
		Intent logs = started(hub, WorklogListActivity.class);
		WorklogListActivity list = startActivity(WorklogListActivity.class, logs);
		// Without the "driver" flag the list hides its bottom bar, which in WorklogTest holds the
		// add button.
		assertEquals(View.GONE, list.findViewById(R.id.driverlog_workloglist_bottom).getVisibility());
		ListView rows = waitForRows(listView(list, R.id.driverlog_workloglist_refushlistView), 1);
		assertEquals("未查看", rowText(rows, 0, "states"));
		tapRow(rows, 0);
		WorklogDetailActivity detail = startActivity(WorklogDetailActivity.class, started(list, WorklogDetailActivity.class));
		waitWithClockRunning("detail", () -> "城建公司".equals(textWithTag(detail, "customer")));
		// Opening the detail marks the work log as seen in the store.
		assertEquals("已查看", server.store().table(DriverApi.WORKLOGS).get(work.get("log_id")).get("states"));

		// Pausing and resuming the hub makes it check the badges again, so hasnew1 disappears.
		owner.pause().resume();
		waitWithClockRunning("badge gone", () -> hub.findViewById(R.id.hasnew1).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.hasnew3).getVisibility());
	}
}
