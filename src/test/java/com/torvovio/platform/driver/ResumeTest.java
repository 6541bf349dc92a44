/*
 * Tests the driver's resumes: listing his own, deleting one, opening the detail and copying its
 * share link, and adding resumes with and without a photo. It also checks the two ways adding can
 * be refused. A driver without complete driver info is sent to the driver info screen, and the
 * form's own check on an empty brand comes before that. fillResume fills every required field but
 * does not submit, so each test chooses when and what to submit.
 */
package com.torvovio.platform.driver;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.TalentApi;
import com.torvovio.platform.ui.mine.driver.DriverInformationSetupActivity;
import com.torvovio.platform.ui.mine.driver.ResumeAddActivity;
import com.torvovio.platform.ui.mine.driver.ResumeDetailActivity;
import com.torvovio.platform.ui.mine.driver.ResumeListActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResumeTest extends DriverTestBase {

	/**
	 * Seeds a resume for the user; the list title is built as tonnage + 吨 + type + 机手简历, so
	 * tonnage "50" gives "50吨汽车吊机手简历".
	 */
	private static Map<String, Object> resume(Object userId, String tonnage) {
		return insertRow(TalentApi.RESUMES, "user_id", userId, "type", "汽车吊", "brand", "徐工", "tonnage", tonnage,
				"driverdate", "6", "other", "持证上岗", "createdate", "2024-03-01 09:00:00");
	}

	@Test
	public void resumesAreListedDeletedAndOpenedWithShare() {
		Object me = driver("13800000011", "张师傅").get("user_id");
		Object first = resume(me, "25").get("resume_id");
		resume(me, "50");
		// A resume of another user, which must not be listed; the list therefore waits for two
		// rows.
		resume(newUser("13800000012", "123456", "0").get("user_id"), "80");

		ResumeListActivity screen = startActivity(ResumeListActivity.class);
		ListView list = waitForRows(listView(screen, R.id.driver_resumelist_refushlistView), 2);
		// Both resumes share a createdate, and the one inserted second (tonnage 50) is row 0.
		assertEquals("50吨汽车吊机手简历", rowText(list, 0, "title"));
		rowView(list, 0).findViewById(R.id.driver_resume_delete).performClick();
		confirmPrompt("确定删除该简历吗?");
		waitForToastWithClockRunning("删除成功");
		assertEquals(1, rowCount(list));

		tapRow(list, 0);
		Intent open = started(screen, ResumeDetailActivity.class);
		// After the delete only the first resume is left, and tapping it passes its resume_id.
		assertEquals(first, open.getStringExtra("resume_id"));
		ResumeDetailActivity detail = startActivity(ResumeDetailActivity.class, open);
		waitWithClockRunning("detail", () -> "张师傅".equals(text(detail, R.id.job_detail_name)));
		assertEquals("25吨", text(detail, R.id.job_detail_ton));
		// Name and birth date come from the driver row written by driver(), not from the resume.
		assertEquals("1985-06-01", text(detail, R.id.job_detail_borthdate));
		share(detail, R.id.titlelay_right, R.id.ll_copy);
		waitForToast("复制成功");
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied share text ends with the resume's findById address for this id.
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
				.endsWith("/app_resume/findById.do?resume_id=" + first));
	}

	@Test
	public void resumeIsAddedWithAndWithoutPhotos() throws Exception {
		Object me = driver("13800000013", "张师傅").get("user_id");
		ResumeAddActivity screen = fillResume("25");
		click(screen, R.id.driver_resume_add_submit);
		waitForToastWithClockRunning("添加成功");
		assertTrue(screen.isFinishing());

		ResumeAddActivity withPhoto = fillResume("50");
		pickPhoto(withPhoto, R.id.driver_resume_add_imgoperation, "operation.png");
		click(withPhoto, R.id.driver_resume_add_submit);
		// The second submit is checked through the store, since it may end before a toast is seen.
		waitWithClockRunning("second resume", () -> server.store().table(TalentApi.RESUMES).size() == 2);

		List<Map<String, Object>> rows = server.store().table(TalentApi.RESUMES).where("user_id", me);
		// Both resumes get brand 三一 from the brand wheel; row 1 is the one with the photo.
		assertEquals("三一", rows.get(1).get("brand"));
		assertTrue(rows.get(1).get("imgoperation").toString().startsWith("http://"));
		// Only the operation photo was chosen, so the uploaded one is stored as an http address
		// and the drive photo as an empty string.
		assertEquals("", rows.get(1).get("imgdrive"));
	}

	@Test
	public void anIncompleteDriverIsSentToTheDriverInfoScreen() {
		// A user with no driver row counts as incomplete.
		loggedIn("13800000014", "0");
		ResumeAddActivity screen = fillResume("25");
		click(screen, R.id.driver_resume_add_submit);
		confirmPrompt("请完善机手信息");
		started(screen, DriverInformationSetupActivity.class);
		assertEquals(0, server.store().table(TalentApi.RESUMES).size());

		// the form's own check comes first
		ResumeAddActivity noBrand = fillResume("25");
		// Clearing the brand makes the form refuse with its own toast, before the driver info
		// prompt.
		typeWithTag(noBrand, "brand", "");
		clickExpectingToast(noBrand, R.id.driver_resume_add_submit, "车辆品牌不能为空");
	}

	/**
	 * Opens a new add screen and picks type 汽車吊 and brand 三一 from their wheels, then types the
	 * tonnage and other fields; it does not submit.
	 */
	private static ResumeAddActivity fillResume(String tonnage) {
		ResumeAddActivity screen = startActivity(ResumeAddActivity.class);
		click(screen, R.id.driver_resume_add_type);
		pickWheelItem("汽车吊");
		click(screen, R.id.driver_resume_add_brand);
		pickWheelItem("三一");
		typeWithTag(screen, "tonnage", tonnage);
		typeWithTag(screen, "driverdate", "6");
		typeWithTag(screen, "other", "持证上岗");
		return screen;
	}
}
