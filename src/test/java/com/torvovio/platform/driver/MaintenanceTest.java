/*
 * Tests the driver's repair and upkeep logs for one bound car, from the list screen through the
 * add and detail screens. Data is seeded through the DriverTestBase helpers and checked in the
 * stub store after each submit. The first test fills a repair report together with its maintenance
 * half, spare parts and two photo grids. The second adds maintenance progress to an existing
 * repair from its detail screen. The third holds back the repair list's answer while the user
 * switches to the upkeep tab, then adds an upkeep record and opens it. Form checks are exercised
 * by submitting before a required field is filled.
 */
package com.torvovio.platform.driver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.DriverApi;
import com.torvovio.platform.stubserver.Reply;
import com.torvovio.platform.ui.mine.driver.maintenancelog.MaintainlogAddActivity;
import com.torvovio.platform.ui.mine.driver.maintenancelog.MaintainlogDetailActivity;
import com.torvovio.platform.ui.mine.driver.maintenancelog.MaintenancelogAddActivity;
import com.torvovio.platform.ui.mine.driver.maintenancelog.MaintenancelogAddWXActivity;
import com.torvovio.platform.ui.mine.driver.maintenancelog.MaintenancelogDetailActivity;
import com.torvovio.platform.ui.mine.driver.maintenancelog.MaintenancelogListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;

public class MaintenanceTest extends DriverTestBase {

	@Test
	public void repairIsAddedWithPartsAndBothPhotoGrids() throws Exception {
		driver("13800000061", "张师傅");
		Map<String, Object> car = car("CL000061", "13800000061");
		MaintenancelogListActivity list = startActivity(MaintenancelogListActivity.class,
				withCar(MaintenancelogListActivity.class, car, "driver"));
		click(list, R.id.driver_maintenanceloglist_add);
		MaintenancelogAddActivity add = startActivity(MaintenancelogAddActivity.class,
				started(list, MaintenancelogAddActivity.class));
		typeWithTag(add, "repairperson", "王五");
		pick(add, R.id.weixiu_add_repairdate);
		// The address is still empty, so submit is refused with this toast and nothing is sent.
		clickExpectingToast(add, R.id.submit, "请填写所在地");
		// pick returns the text the view shows after the picker is confirmed; it is later compared
		// with the stored value.
		String site = pick(add, R.id.weixiu_add_addrress);
		typeWithTag(add, "reportdescription", "液压油管渗油");
		addPhotos(add, R.id.annexadded, "report.png");

		click(add, R.id.weixiu_add_addbutton);
		typeWithTag(add, "maintenanceman", "李四");
		typeWithTag(add, "contactphone", "12345");
		pick(add, R.id.weixiu_add_maintenancedatestart);
		pick(add, R.id.weixiu_add_maintenancedateend);
		// "12345" is not accepted as a phone number; the 11-digit number typed next is.
		clickExpectingToast(add, R.id.submit, "请输入正确的手机号码");
		typeWithTag(add, "contactphone", "13900000061");
		addPart(add, "机油", "2");
		addPart(add, "滤芯", "1");
		// Three part rows are added and the third is deleted, so only the first two reach the
		// server.
		View spare = addPart(add, "垫片", "3");
		spare.findViewById(R.id.part_delete).performClick();
		addPhotos(add, R.id.repairannexadded, "repair1.png", "repair2.png");
		click(add, R.id.submit);
		waitForToastWithClockRunning("添加成功");

		Map<String, Object> row = server.store().table(DriverApi.REPAIRS).list().get(0);
		assertEquals(site, row.get("maintenancedate"));
		// Each part is sent as name, number and 个, and the parts are joined by commas: 机油/2 and
		// 滤芯/1 give "机油2个,滤芯1个"; the deleted 垫片 is absent.
		assertEquals("机油2个,滤芯1个", row.get("replacementparts"));
		assertEquals("李四", row.get("maintenanceman"));
		// Photo fields are stored as comma-separated lists, so one report photo gives 1 entry and
		// the two repair photos give 2.
		assertEquals(1, row.get("annexadded").toString().split(",").length);
		assertEquals(2, row.get("repairannexadded").toString().split(",").length);
	}

	@Test
	public void driverAddsRepairProgressFromTheDetail() {
		Map<String, Object> user = driver("13800000062", "张师傅");
		Map<String, Object> car = car("CL000062", "13800000062");
		Map<String, Object> repair = log(DriverApi.REPAIRS, car, user.get("user_id"), "2024-03-05 10:00:00",
				"repairperson", "王五", "repairdate", "2024-03-05", "maintenancedate", "江苏省南京市",
				"reportdescription", "液压油管渗油");
		MaintenancelogListActivity list = startActivity(MaintenancelogListActivity.class,
				withCar(MaintenancelogListActivity.class, car, "driver"));
		ListView rows = waitForRows(listView(list, R.id.driver_maintenanceloglist_refushlistView), 1);
		tapRow(rows, 0);
		MaintenancelogDetailActivity detail = startActivity(MaintenancelogDetailActivity.class,
				started(list, MaintenancelogDetailActivity.class));
		// The detail loads over the network, so the test waits for the add layout to appear before
		// tapping inside it.
		waitWithClockRunning("detail", () -> detail.findViewById(R.id.weixiu_add_addlayout).getVisibility() == View.VISIBLE);

		click(detail, R.id.weixiu_add_addbutton);
		ShadowActivity.IntentForResult request = startedForResult(detail, MaintenancelogAddWXActivity.class);
		// The progress screen is started for a result with request code 6010.
		assertEquals(6010, request.requestCode);
		MaintenancelogAddWXActivity progress = startActivity(MaintenancelogAddWXActivity.class, request.intent);
		// The progress form arrives pre-filled from the repair being extended.
		assertEquals("王五", textWithTag(progress, "repairperson"));
		assertEquals("江苏省南京市", textWithTag(progress, "maintenancedate"));
		typeWithTag(progress, "maintenanceman", "李四");
		typeWithTag(progress, "contactphone", "13900000062");
		pick(progress, R.id.weixiu_add_maintenancedatestart);
		pick(progress, R.id.weixiu_add_maintenancedateend);
		addPart(progress, "油管", "1");
		click(progress, R.id.submit);
		waitForToastWithClockRunning("添加成功");
		waitForFinishWithResult(progress, Activity.RESULT_OK);

		// The progress updates the existing repair row, looked up by maintenance_id, instead of
		// adding a new one.
		Map<String, Object> row = server.store().table(DriverApi.REPAIRS).get(repair.get("maintenance_id"));
		assertEquals("李四", row.get("maintenanceman"));
		assertEquals("油管1个", row.get("replacementparts"));
		// Adding progress leaves the log unseen.
		assertEquals("未查看", row.get("states"));

		// A fresh detail screen built from the same intent now shows the progress section with the
		// part just added.
		MaintenancelogDetailActivity shown = startActivity(MaintenancelogDetailActivity.class, detail.getIntent());
		waitWithClockRunning("progress", () -> shown.findViewById(R.id.maintain_model).getVisibility() == View.VISIBLE);
		assertEquals("油管1个", textWithTag(shown, "replacementparts"));
	}

	@Test
	public void upkeepIsAddedFromItsTabWithALocationAndShown() throws Exception {
		driver("13800000063", "张师傅");
		Map<String, Object> car = car("CL000063", "13800000063");
		// the repair list answers only after the switch to upkeep; its rows stay out
		CountDownLatch held = new CountDownLatch(1);
		AtomicBoolean asked = new AtomicBoolean();
		// Replaces the repair list route: the handler records that it was reached, then blocks
		// until the latch opens and answers with a row that must never be shown.
		server.handle("/app_maintenance/mantaincelist.do", request -> {
			asked.set(true);
			held.await();
			return Reply.list(List.of(Map.of("maintenance_id", "9", "carnumber", "CL000063")));
		});
		MaintenancelogListActivity list;
		try {
			list = startActivity(MaintenancelogListActivity.class,
					withCar(MaintenancelogListActivity.class, car, "driver"));
			// Waits until the request is parked in the handler, so the repair answer is still
			// pending when the tab changes.
			waitWithClockRunning("repair list asked", asked::get);
			click(list, R.id.baoyang);
			// The upkeep tab relabels the add button.
			assertEquals("添加保养记录", text(list, R.id.driver_maintenanceloglist_add));
			waitForRows(listView(list, R.id.driver_maintenanceloglist_refushlistView), 0);
			// Only now is the repair answer released; once the background tasks end, the list must
			// still have no rows.
			held.countDown();
			waitForThreadTasksToEnd("repair list answered");
			assertEquals(0, rowCount(listView(list, R.id.driver_maintenanceloglist_refushlistView)));
		} finally {
			// Opening the latch again releases a handler that is still blocked if an assertion
			// above failed; countDown on a latch already at zero has no effect.
			held.countDown();
			// Registers DriverApi's handlers on the server again, putting the normal repair list
			// route back in place of the held one for the rest of the test.
			new DriverApi().register(server);
		}
		click(list, R.id.driver_maintenanceloglist_add);
		MaintainlogAddActivity add = startActivity(MaintainlogAddActivity.class, started(list, MaintainlogAddActivity.class));
		typeWithTag(add, "maintenanceman", "李四");
		String day = pick(add, R.id.baoyang_add_maintenancedate);
		typeWithTag(add, "maintenanceamount", "300");
		addPhotos(add, R.id.annexadded, "upkeep.png");
		// The upkeep form asks for a location with different wording from the repair form
		// ("请选择所在地").
		clickExpectingToast(add, R.id.submit, "请选择所在地");
		String site = pick(add, R.id.baoyang_add_addrress);
		click(add, R.id.submit);
		waitForToastWithClockRunning("添加成功");

		Map<String, Object> row = server.store().table(DriverApi.UPKEEPS).list().get(0);
		assertEquals(day, row.get("maintenancedate"));
		assertEquals(site, row.get("maintenanceaddress"));
		// The search button reloads the list, which now holds the new upkeep.
		click(list, R.id.driver_maintenanceloglist_search);
		ListView rows = waitForRows(listView(list, R.id.driver_maintenanceloglist_refushlistView), 1);
		tapRow(rows, 0);
		Intent open = started(list, MaintainlogDetailActivity.class);
		assertEquals(row.get("maintain_id"), open.getStringExtra("maintain_id"));
		MaintainlogDetailActivity detail = startActivity(MaintainlogDetailActivity.class, open);
		// The amount typed as "300" is shown with a 元 suffix once the detail has loaded.
		waitWithClockRunning("detail", () -> "300元".equals(textWithTag(detail, "maintenanceamount")));
		assertEquals(1, ((GridView) detail.findViewById(R.id.annexadded)).getAdapter().getCount());
	}

	/** Taps 添加配件 and fills the new row; returns it. */
	private static View addPart(Activity screen, String name, String number) {
		click(screen, R.id.add_parts_button);
		ViewGroup parts = (ViewGroup) screen.findViewById(R.id.add_parts_layout);
		View part = parts.getChildAt(parts.getChildCount() - 1);
		((TextView) part.findViewById(R.id.part_name)).setText(name);
		((TextView) part.findViewById(R.id.part_number)).setText(number);
		return part;
	}
}
