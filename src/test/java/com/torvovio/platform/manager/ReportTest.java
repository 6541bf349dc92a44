/*
 * Drives ReportActivity and ReportAddActivity against the stub server's REPORTS table. The add
 * screen refuses empty content and content over 150 characters. Otherwise it saves the report for
 * the user_id passed in its intent and closes with RESULT_OK, which is fed back so the list
 * reloads. The listed row opens ReportDetailActivity by report_id.
 */
package com.torvovio.platform.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.ManagerApi;
import com.torvovio.platform.ui.home.report.ReportActivity;
import com.torvovio.platform.ui.home.report.ReportAddActivity;
import com.torvovio.platform.ui.home.report.ReportDetailActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Work reports (list, add with its content checks, detail). */
public class ReportTest extends AppTestBase {

	@Test
	public void addedReportIsListedAndShownInDetail() {
		Object me = loggedIn("13800000401", "1").get("user_id");
		ReportActivity reports = startActivity(ReportActivity.class);
		ListView list = listView(reports, R.id.report_list_refushlistView);
		// The empty first load finishes before 添加 is tapped.
		waitForRows(list, 0);
		click(reports, R.id.report_list_add);
		Intent addIntent = shadowOf(reports).getNextStartedActivity();
		assertEquals(String.valueOf(me), addIntent.getStringExtra("user_id"));
		ReportAddActivity add = startActivity(ReportAddActivity.class, addIntent);

		clickExpectingToast(add, R.id.report_add_submit, "内容不能为空");
		// 151 characters is one over the limit, and the screen stays open after the refusal.
		typeWithTag(add, "content", "字".repeat(151));
		clickExpectingToast(add, R.id.report_add_submit, "内容不超过150字");
		assertFalse(add.isFinishing());
		typeWithTag(add, "content", "今日完成滨江大桥两台吊车进场。");
		click(add, R.id.report_add_submit);
		waitForToast("添加成功");
		waitForFinishWithResult(add, Activity.RESULT_OK);
		List<Map<String, Object>> saved = server.store().table(ManagerApi.REPORTS).where("user_id", me);
		assertEquals(1, saved.size());

		shadowOf(reports).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitForRows(list, 1);
		assertEquals("今日完成滨江大桥两台吊车进场。", rowText(list, 0, R.id.item_reportlist_title));
		tapRow(list, 0);
		Intent detailIntent = shadowOf(reports).getNextStartedActivity();
		assertEquals(String.valueOf(saved.get(0).get("report_id")), detailIntent.getStringExtra("report_id"));
		ReportDetailActivity detail = startActivity(ReportDetailActivity.class, detailIntent);
		waitUntil("details", () -> textWithTag(detail, "content").equals("今日完成滨江大桥两台吊车进场。"));
		// The detail shows today's date as createdate and the author's phone as username.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), textWithTag(detail, "createdate"));
		assertEquals("13800000401", textWithTag(detail, "username"));
	}
}
