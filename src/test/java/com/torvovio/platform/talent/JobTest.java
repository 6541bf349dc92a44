/*
 * Exercises the job-seeker side of the talent screen against the stub server. The container holds
 * a recruitment fragment and a job-seeker fragment and hides one as the other shows, with the
 * bottom bar's background marking the active tab. The job list pages ten rows at a time and
 * narrows under each filter in turn. Publishing goes through JobReleaseActivity, started for a
 * result so that the container list reloads when it returns OK. Seed posts are built on resumes,
 * with TYPES and BRANDS supplying the crane type and brand. The last tests cover the form without
 * a resume and the detail screen's images, WeChat share and unknown-id handling.
 */
package com.torvovio.platform.talent;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.TalentApi;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.ui.home.talent.TalentActivity;
import com.torvovio.platform.ui.home.talent.fragment.JobDetailActivity;
import com.torvovio.platform.ui.home.talent.fragment.JobReleaseActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.ui.mine.driver.ResumeAddActivity;
import com.torvovio.platform.view.wheel.WheelView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The talent container, the job-seeker list, publishing a job-seeking post and its detail. */
public class JobTest extends TalentTestBase {

	@Test
	public void tabsSwitchBetweenRecruitmentAndJobSeekers() {
		// One job post by another user exists, so only the seeker fragment gets a row while the
		// recruitment fragment stays empty.
		Map<String, Object> seeker = newUser("13800000001", "123456", "0");
		job(resume(seeker.get("user_id"), TYPES[0], BRANDS[0], "25", "2024-03-01 08:00:00"), "5000元以上", "河北省", "石家庄市");
		TalentActivity talent = startActivity(TalentActivity.class);
		Fragment jobs = fragment(talent, R.id.jobfragmet);
		Fragment recruits = fragment(talent, R.id.recruitfragmet);
		// The recruitment fragment shows first and the seeker fragment starts hidden.
		assertTrue(jobs.isHidden());
		assertFalse(recruits.isHidden());
		waitForRows(recruits.getView(), 0);
		ListView list = waitForRows(jobs.getView(), 1);
		assertEquals("河北省石家庄市25吨" + TYPES[0] + "机手求职", rowText(list, 0, R.id.rental_title));
		assertEquals("求职中", rowText(list, 0, R.id.rental_state));
		// The bottom bar's background drawable marks the active tab: the left variant for
		// recruitment, the right one for job seekers.
		assertEquals(R.drawable.background_talent_left, shadowOf(talent.findViewById(R.id.bottom).getBackground()).getCreatedFromResId());

		click(talent, R.id.talent_job_information);
		assertFalse(jobs.isHidden());
		assertTrue(recruits.isHidden());
		assertEquals(R.drawable.background_talent_right, shadowOf(talent.findViewById(R.id.bottom).getBackground()).getCreatedFromResId());
		click(talent, R.id.talent_recruit_information);
		assertTrue(jobs.isHidden());
		assertFalse(recruits.isHidden());
	}

	@Test
	public void jobListPagesAndFilters() {
		Object seeker = newUser("13800000001", "123456", "0").get("user_id");
		// Seven posts in one city plus five in 河北省石家庄市 make twelve, two more than the first page
		// of ten holds.
		for (int i = 0; i < 7; i++) {
			job(resume(seeker, TYPES[1], BRANDS[1], "50", "2024-03-01 08:00:00"), "2000元~3000元", "天津市", "市辖区");
		}
		job(resume(seeker, TYPES[0], BRANDS[0], "25", "2024-03-01"), "3000元~4000元", "河北省", "石家庄市");
		job(resume(seeker, TYPES[0], BRANDS[1], "25", "2024-03-01"), "5000元以上", "河北省", "石家庄市");
		job(resume(seeker, TYPES[0], BRANDS[0], "30", "2024-03-01"), "5000元以上", "河北省", "石家庄市");
		job(resume(seeker, TYPES[1], BRANDS[0], "25", "2024-03-01"), "5000元以上", "河北省", "石家庄市");
		Map<String, Object> wanted = job(resume(seeker, TYPES[0], BRANDS[0], "25", "2024-03-01"), "5000元以上", "河北省", "石家庄市");

		TalentActivity talent = startActivity(TalentActivity.class);
		click(talent, R.id.talent_job_information);
		View root = fragment(talent, R.id.jobfragmet).getView();
		ListView list = waitForRows(root, 10);
		// scrolled to the end, the next page follows
		scrollToEnd(list);
		waitForRows(root, 12);

		// Filters combine, and each removes one more of the five Hebei posts. Type drops the
		// TYPES[1] post, brand the BRANDS[1] one, tonnage the 30-ton one, and salary the
		// 3000元~4000元 one, leaving only wanted.
		pickPlace(root, R.id.linlay_location, "河北省", "石家庄市");
		waitForRows(root, 5);
		pickWheelItem(root, R.id.linlay_type, TYPES[0]);
		waitForRows(root, 4);
		pickWheelItem(root, R.id.linlay_brand, BRANDS[0]);
		waitForRows(root, 3);
		tap(root, R.id.linlay_tonnage);
		// Tonnage is typed into a dialog rather than picked from a wheel.
		typeTonnageAndConfirm("25");
		waitForRows(root, 2);
		pickWheelItem(root, R.id.linlay_money, "5000元以上");
		list = waitForRows(root, 1);
		assertEquals("河北省石家庄市25吨" + TYPES[0] + "机手求职", rowText(list, 0, R.id.rental_title));

		// Tapping the row starts the detail screen with that post's findjob_id.
		tapRow(list, 0);
		Intent detail = started(talent, JobDetailActivity.class);
		assertEquals(wanted.get("findjob_id"), detail.getStringExtra("findjob_id"));
	}

	@Test
	public void publishNeedsLoginAndIsHiddenFromManagers() {
		TalentActivity talent = startActivity(TalentActivity.class);
		click(talent, R.id.talent_job_information);
		View root = fragment(talent, R.id.jobfragmet).getView();
		// With nobody logged in, the publish button prompts for login, and confirming starts the
		// login screen.
		tap(root, R.id.titlelay_right);
		confirmPrompt("请先登录 !");
		started(talent, LoginActivity.class);

		// After a login with 1 as the second argument instead of 0, a fresh screen shows the
		// publish button invisible.
		loggedIn("13800000002", "1");
		talent = startActivity(TalentActivity.class);
		assertEquals(View.INVISIBLE, fragment(talent, R.id.jobfragmet).getView().findViewById(R.id.titlelay_right).getVisibility());
	}

	@Test
	public void publishJobFromOwnResumeThenItIsListed() {
		Object me = loggedIn("13800000003", "0").get("user_id");
		// two own resumes made at the same time carry the same label
		resume(me, TYPES[0], BRANDS[0], "25", "2024-03-01 08:00:00");
		resume(me, TYPES[0], BRANDS[1], "25", "2024-03-01 08:00:00");
		// A resume of another user must not be offered, so the form loads exactly two.
		resume(newUser("13800000004", "123456", "0").get("user_id"), TYPES[1], BRANDS[1], "50", "2024-02-01 08:00:00");
		TalentActivity talent = startActivity(TalentActivity.class);
		click(talent, R.id.talent_job_information);
		View root = fragment(talent, R.id.jobfragmet).getView();
		waitForRows(root, 0);
		tap(root, R.id.titlelay_right);
		// The same intent starts the release form and later carries RESULT_OK back to the
		// container.
		ShadowActivity.IntentForResult forResult = startedForResult(talent, JobReleaseActivity.class);

		final JobReleaseActivity release = startActivity(JobReleaseActivity.class, forResult.intent);
		// The form loads the user's resumes into its remlist field; waiting on its size keeps the
		// clicks from coming before they arrive.
		waitUntil("resumes", () -> ((List<?>) fieldValue(release, "remlist")).size() == 2);
		clickExpectingToast(release, R.id.rentin_release_releasebutton, "请选择一份简历");
		// The resume wheel is set to its second item, so the resume_id of the second entry in
		// rembeanlist is the one the saved post must carry.
		click(release, R.id.edit_resume);
		((WheelView) latestDialog().getWindow().findViewById(R.id.select_item)).setCurrentItem(1);
		confirmWheel();
		Object picked = fieldValue(((List<?>) fieldValue(release, "rembeanlist")).get(1), "resume_id");
		// The form checks resume, then salary, then place; each click shows the toast for the next
		// missing field.
		clickExpectingToast(release, R.id.rentin_release_releasebutton, "请选择薪资范围");
		pickWheelItem(release, R.id.edit_salay, "4000元~5000元");
		clickExpectingToast(release, R.id.rentin_release_releasebutton, "请选择工作地点");
		pickPlace(release, R.id.edit_address, "河北省", "石家庄市");
		assertEquals("河北省石家庄市", text(release, R.id.edit_address));
		click(release, R.id.rentin_release_releasebutton);
		waitForToast("发布成功");
		waitForFinishWithResult(release, Activity.RESULT_OK);

		// Jobs are stored under createuserid, and exactly one exists for this user after
		// publishing.
		List<Map<String, Object>> jobs = server.store().table(TalentApi.JOBS).where("createuserid", me);
		assertEquals(1, jobs.size());
		assertEquals(picked, String.valueOf(jobs.get(0).get("resume_id")));
		assertEquals("4000元~5000元", jobs.get(0).get("salaryid"));
		assertEquals("石家庄市", jobs.get(0).get("city"));
		// Delivering RESULT_OK to the container reloads the seeker list, which then shows the new
		// post.
		shadowOf(talent).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		ListView list = waitForRows(root, 1);
		assertEquals("河北省石家庄市25吨" + TYPES[0] + "机手求职", rowText(list, 0, R.id.rental_title));
	}

	@Test
	public void withoutResumeTheFormLeadsToAddingOne() {
		loggedIn("13800000005", "0");
		JobReleaseActivity release = startActivity(JobReleaseActivity.class);
		// Waiting for loading to end ensures the empty resume list has come back before the field
		// is tapped.
		waitForLoadingToEnd(release);
		click(release, R.id.edit_resume);
		confirmPrompt("暂无简历，请添加简历");
		started(release, ResumeAddActivity.class);
	}

	@Test
	public void jobDetailShowsTheSeekerOpensImagesAndShares() {
		Map<String, Object> seeker = namedUser("13800000006", "张三");
		Map<String, Object> resume = resume(seeker.get("user_id"), TYPES[0], BRANDS[0], "25", "2024-03-01");
		String id = String.valueOf(job(resume, "5000元以上", "河北省", "石家庄市").get("findjob_id"));

		JobDetailActivity detail = startActivity(JobDetailActivity.class, intent(JobDetailActivity.class, "findjob_id", id));
		waitUntil("detail", () -> "张三".equals(text(detail, R.id.job_detail_name)));
		assertEquals("5000元以上", text(detail, R.id.job_detail_money));
		assertEquals("河北省石家庄市", text(detail, R.id.job_detail_address));
		assertEquals("13800000006", text(detail, R.id.job_detail_phone));
		assertEquals("25吨", text(detail, R.id.job_detail_ton));
		assertEquals(BRANDS[0], text(detail, R.id.job_detail_brand));
		// Values not passed here, such as driving years and the note, are those the seeding
		// helpers put in the resume.
		assertEquals("6", text(detail, R.id.job_detail_drivinglife));
		assertEquals("持证上岗", text(detail, R.id.job_detail_other));

		// Tapping the driving image opens the viewer at position 1 of a two-image list holding
		// imgoperation first and imgdrive second.
		click(detail, R.id.job_detail_driving);
		Intent viewer = started(detail, ShowImageDetailActivity.class);
		assertEquals(1, viewer.getIntExtra("position", -1));
		ArrayList<String> images = viewer.getStringArrayListExtra("imagelist");
		assertEquals(resume.get("imgoperation"), images.get(0));
		assertEquals(resume.get("imgdrive"), images.get(1));

		// Sharing goes through the title button and then the WeChat item; the captured request
		// carries the post title and the server's detail URL for this findjob_id.
		SendMessageToWX.Req req = shareToWeChat(detail, R.id.titlelay_right, R.id.ll_wx);
		assertEquals("河北省石家庄市25吨" + TYPES[0] + "机手求职", req.message.title);
		assertEquals(server.url("/Crane/app_findjob/findfindjobDatailById.do?findjob_id=" + id),
				((WXWebpageObject) req.message.mediaObject).webpageUrl);

		// An unknown id ends in a not-found toast, and a start without any id finishes the screen
		// at once.
		startActivity(JobDetailActivity.class, intent(JobDetailActivity.class, "findjob_id", "999"));
		waitForToast("该求职信息不存在");
		assertTrue(startActivity(JobDetailActivity.class).isFinishing());
	}
}
