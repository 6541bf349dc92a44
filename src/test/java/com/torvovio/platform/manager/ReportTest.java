package com.torvovio.platform.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.ManagerApi;
import com.torvovio.platform.ui.home.report.ReportActivity;
import com.torvovio.platform.ui.home.report.ReportAddActivity;
import com.torvovio.platform.ui.home.report.ReportDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.torvovio.platform.manager.Screens.clickRow;
import static com.torvovio.platform.manager.Screens.list;
import static com.torvovio.platform.manager.Screens.rowText;
import static com.torvovio.platform.manager.Screens.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: work reports (list, add with its content checks, detail). */
public class ReportTest extends AppTestBase {

	@Test
	public void addedReportIsListedAndShownInDetail() {
		Object me = loggedIn("13800000401", "1").get("user_id");
		ReportActivity reports = startActivity(ReportActivity.class);
		ListView list = list(reports, R.id.report_list_refushlistView);
		Screens.waitLoaded(reports, R.id.report_list_refushlistView);
		click(reports, R.id.report_list_add);
		Intent addIntent = shadowOf(reports).getNextStartedActivity();
		assertEquals(String.valueOf(me), addIntent.getStringExtra("user_id"));
		ReportAddActivity add = startActivity(ReportAddActivity.class, addIntent);
		TextView content = (TextView) add.getWindow().getDecorView().findViewWithTag("content");

		click(add, R.id.report_add_submit);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText(new String(new char[151]).replace('\0', '字'));
		click(add, R.id.report_add_submit);
		assertEquals("内容不超过150字", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		content.setText("今日完成滨江大桥两台吊车进场。");
		click(add, R.id.report_add_submit);
		waitForToast("添加成功");
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		List<Map<String, Object>> saved = server.store().table(ManagerApi.REPORTS).where("user_id", me);
		assertEquals(1, saved.size());

		shadowOf(reports).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitRows(list, 1);
		assertEquals("今日完成滨江大桥两台吊车进场。", rowText(list, 0, R.id.item_reportlist_title));
		clickRow(list, 0);
		Intent detailIntent = shadowOf(reports).getNextStartedActivity();
		assertEquals(String.valueOf(saved.get(0).get("report_id")), detailIntent.getStringExtra("report_id"));
		ReportDetailActivity detail = startActivity(ReportDetailActivity.class, detailIntent);
		TextView shown = (TextView) detail.getWindow().getDecorView().findViewWithTag("content");
		waitUntil("details", () -> shown.getText().toString().equals("今日完成滨江大桥两台吊车进场。"));
		TextView date = (TextView) detail.getWindow().getDecorView().findViewWithTag("createdate");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getText().toString());
		TextView author = (TextView) detail.getWindow().getDecorView().findViewWithTag("username");
		assertEquals("13800000401", author.getText().toString());
	}
}
