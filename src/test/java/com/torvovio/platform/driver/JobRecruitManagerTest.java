/*
 * Tests the driver's screen for managing his job applications and job posts against the stub
 * server. The test seeds a recruitment the driver applied to, his resume, two of his own job posts
 * and one post by another user. It then checks the two fragments the screen switches between. The
 * applications tab is shown first. The job tab lists only the driver's two posts. Re-releasing the
 * rejected post sets its auditstatus to "1" and moves it to the top, and deleting a post removes
 * its row from the store.
 */
package com.torvovio.platform.driver;

import android.view.View;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.TalentApi;
import com.torvovio.platform.ui.mine.driver.JobRecruitManagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class JobRecruitManagerTest extends DriverTestBase {

	@Test
	public void driverManagesHisApplicationsAndJobPosts() {
		Object me = driver("13800000021", "张师傅").get("user_id");
		Object owner = newUser("13900000021", "123456", "0").get("user_id");
		// The list title is built from these fields: province 江苏省, city 南京市, tonnage 25 and type
		// 汽车吊 give "江苏省南京市25吨汽车吊机手招聘".
		Object recruit = insertRow(TalentApi.RECRUITS, "user_id", owner, "provice", "江苏省", "city", "南京市",
				"type", "汽车吊", "tonnage", "25", "currentstatus", "0").get("recruitment_id");
		insertRow(TalentApi.DELIVERIES, "messageid", recruit, "deliveryuserid", me, "createdate", "2024-03-02 08:00:00");
		Object resume = insertRow(TalentApi.RESUMES, "user_id", me, "type", "履带吊", "tonnage", "50").get("resume_id");
		// This post starts rejected (auditstatus "2") and is the older of the driver's two posts,
		// so it is listed second.
		Object old = insertRow(TalentApi.JOBS, "createuserid", me, "resume_id", resume, "address", "江苏省苏州市",
				"auditstatus", "2", "createdate", "2024-01-05 10:00:00").get("findjob_id");
		insertRow(TalentApi.JOBS, "createuserid", me, "resume_id", resume, "address", "江苏省无锡市",
				"auditstatus", "1", "createdate", "2024-02-05 10:00:00");
		// Another user's post; it must not appear, so the job list waits for exactly two rows.
		insertRow(TalentApi.JOBS, "createuserid", owner, "auditstatus", "1", "createdate", "2024-02-06 10:00:00");

		JobRecruitManagerActivity screen = startActivity(JobRecruitManagerActivity.class);
		View applications = screen.getSupportFragmentManager().findFragmentById(R.id.recruitfragmet).getView();
		View jobs = screen.getSupportFragmentManager().findFragmentById(R.id.jobfragmet).getView();
		assertTrue(applications.isShown());
		assertFalse(jobs.isShown());
		ListView applied = waitForRows(applications, 1);
		assertEquals("江苏省南京市25吨汽车吊机手招聘", rowText(applied, 0, "title"));
		// The delivery's createdate "2024-03-02 08:00:00" is shown as the date only, in 年月日 form.
		assertEquals("2024年03月02日", rowText(applied, 0, "createdate"));
		rowView(applied, 0).findViewById(R.id.driver_jobrecruit_list_delete).performClick();
		waitForToastWithClockRunning("删除成功");
		assertEquals(0, rowCount(applied));
		assertEquals(0, server.store().table(TalentApi.DELIVERIES).size());

		click(screen, R.id.talent_job_information);
		assertTrue(jobs.isShown());
		ListView mine = waitForRows(jobs, 2);
		assertEquals("江苏省苏州市", rowText(mine, 1, "address"));
		rowView(mine, 1).findViewById(R.id.driver_jobrecruit_list_release).performClick();
		waitForToastWithClockRunning("重新发布成功");
		waitWithClockRunning("released post first", () -> rowCount(mine) == 2
				&& "江苏省苏州市".equals(rowText(mine, 0, "address")));
		assertEquals("1", server.store().table(TalentApi.JOBS).get(old).get("auditstatus"));

		// Clears the earlier "删除成功" toast so the next wait can only be met by the toast from this
		// second delete.
		ShadowToast.reset();
		rowView(mine, 0).findViewById(R.id.driver_jobrecruit_list_delete).performClick();
		waitForToastWithClockRunning("删除成功");
		assertEquals(1, rowCount(mine));
		assertNull(server.store().table(TalentApi.JOBS).get(old));
	}
}
