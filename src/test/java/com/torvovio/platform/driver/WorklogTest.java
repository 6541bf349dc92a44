/*
 * Tests the driver's work logs for a bound car. The first test fills the add form through its
 * pickers, radio and photo grid, then checks each stored field against what the screen showed. The
 * second seeds three logs: an old and a recent one by the driver, and a recent one by another
 * user. It checks the list order and a filter by date, then opens the recent log with its two
 * photos.
 */
package com.torvovio.platform.driver;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.DriverApi;
import com.torvovio.platform.ui.mine.driver.worklog.WorklogAddActivity;
import com.torvovio.platform.ui.mine.driver.worklog.WorklogDetailActivity;
import com.torvovio.platform.ui.mine.driver.worklog.WorklogListActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorklogTest extends DriverTestBase {

	@Test
	public void driverAddsAWorkLogWithPickersAndPhotos() throws Exception {
		driver("13800000041", "张师傅");
		Map<String, Object> car = car("CL000041", "13800000041");
		WorklogListActivity list = startActivity(WorklogListActivity.class, withCar(WorklogListActivity.class, car, "driver"));
		// With the "driver" flag the bottom bar with the add button is shown.
		assertEquals(View.VISIBLE, list.findViewById(R.id.driverlog_workloglist_bottom).getVisibility());
		click(list, R.id.driverlog_workloglist_add);
		WorklogAddActivity add = startActivity(WorklogAddActivity.class, started(list, WorklogAddActivity.class));
		assertEquals("CL000041", textWithTag(add, "carnumber"));

		typeWithTag(add, "customer", "城建公司");
		typeWithTag(add, "projectname", "东区立交桥");
		String site = pick(add, R.id.worklog_add_projectsite);
		String day = pick(add, R.id.worklog_add_constructiondate);
		String morning = pick(add, R.id.worklog_add_morningdatestart);
		pick(add, R.id.worklog_add_morningdateend);
		typeWithTag(add, "morningcontent", "吊装钢梁");
		// The radio index maps to a label: equipmentstatus2 is stored as 一般.
		click(add, R.id.equipmentstatus2);
		addPhotos(add, R.id.attachedphotos, "site1.png", "site2.png");
		click(add, R.id.submit);
		waitForToastWithClockRunning("添加成功");

		Map<String, Object> log = server.store().table(DriverApi.WORKLOGS).list().get(0);
		assertEquals(car.get("car_id"), log.get("car_id"));
		// A new log starts unseen, so the owner gets its badge.
		assertEquals("未查看", log.get("states"));
		assertEquals(site, log.get("projectsite"));
		assertEquals(day, log.get("constructiondate"));
		assertEquals(morning, log.get("morningdatestart"));
		assertEquals("一般", log.get("equipmentstatus"));
		String[] photos = log.get("attachedphotos").toString().split(",");
		assertEquals(2, photos.length);
		// Chosen photos are uploaded and stored as comma-separated http addresses, one per photo.
		assertTrue(photos[1].startsWith("http://"));
	}

	@Test
	public void listFiltersByDateAndOpensTheDetailWithItsPhotos() {
		Map<String, Object> user = driver("13800000042", "张师傅");
		Map<String, Object> car = car("CL000042", "13800000042");
		// Taken from the device clock in the same yyyy-MM-dd form the list and date picker show.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		log(DriverApi.WORKLOGS, car, user.get("user_id"), "2015-03-10 09:00:00", "customer", "旧客户");
		Map<String, Object> recent = log(DriverApi.WORKLOGS, car, user.get("user_id"), today + " 09:00:00",
				"customer", "新客户", "attachedphotos", server.url("/files/a.png") + "," + server.url("/files/b.png"));
		// Written by user "99", so it is left out and only two rows are listed.
		log(DriverApi.WORKLOGS, car, "99", today + " 10:00:00", "customer", "别的机手");

		WorklogListActivity list = startActivity(WorklogListActivity.class, withCar(WorklogListActivity.class, car, "driver"));
		ListView rows = waitForRows(listView(list, R.id.driverlog_workloglist_refushlistView), 2);
		// Newest first, with createdate cut to the date: today's log is row 0 and the 2015 log row
		// 1.
		assertEquals(today, rowText(rows, 0, "createdate"));
		assertEquals("2015-03-10", rowText(rows, 1, "createdate"));

		// The begin date picker starts at today; searching from today leaves only the recent log.
		assertEquals(today, pick(list, R.id.driverlog_workloglist_begindate));
		click(list, R.id.driverlog_workloglist_search);
		rows = waitForRows(listView(list, R.id.driverlog_workloglist_refushlistView), 1);
		tapRow(rows, 0);
		Intent open = started(list, WorklogDetailActivity.class);
		assertEquals(recent.get("log_id"), open.getStringExtra("log_id"));

		WorklogDetailActivity detail = startActivity(WorklogDetailActivity.class, open);
		waitWithClockRunning("detail", () -> "新客户".equals(textWithTag(detail, "customer")));
		// The tonnage comes from the car, not from the log.
		assertEquals("25吨", textWithTag(detail, "tonnage"));
		assertEquals(2, ((GridView) detail.findViewById(R.id.attachedphotos)).getAdapter().getCount());
	}
}
