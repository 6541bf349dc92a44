/*
 * Exercises the recruitment side of the talent screen: the list and its filters, the publish form
 * with its client checks and server refusals, and the detail screen with QQ share. It also covers
 * applying to a post with one of the user's resumes through DialogResume. Posts are seeded after
 * an owner row, since list rows and the detail show the company and contact from it and publishing
 * without owner info is refused. The fill helper puts passing values in the required fields so a
 * test can vary the tonnage alone. Applying is offered only when logged in, with a resume, and on
 * another user's post.
 */
package com.torvovio.platform.talent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.TalentApi;
import com.torvovio.platform.ui.home.talent.TalentActivity;
import com.torvovio.platform.ui.home.talent.fragment.RecruitDetailActivity;
import com.torvovio.platform.ui.home.talent.fragment.RecruitReleaseActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovio.platform.ui.mine.driver.ResumeAddActivity;
import com.torvovio.platform.ui.mine.owner.OwnerInfoActivity;
import com.torvovio.platform.utils.dialog.DialogResume;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recruitment list, publishing a recruitment post, its detail, and applying with a resume. */
public class RecruitTest extends TalentTestBase {

	@Test
	public void recruitListFilters() {
		// The boss gets an owner row, so every post lists under that company name.
		Object boss = newUser("13900000001", "123456", "0").get("user_id");
		owner(boss, "恒达吊装");
		// One post is elsewhere and four of the five in 河北省石家庄市 differ from wanted in one field
		// each, so each filter removes a known set.
		recruit(boss, TYPES[1], BRANDS[1], "50", "2000元~3000元", "天津市", "市辖区");
		recruit(boss, TYPES[0], BRANDS[0], "25", "3000元~4000元", "河北省", "石家庄市");
		recruit(boss, TYPES[1], BRANDS[0], "25", "5000元以上", "河北省", "石家庄市");
		recruit(boss, TYPES[0], BRANDS[1], "25", "5000元以上", "河北省", "石家庄市");
		recruit(boss, TYPES[0], BRANDS[0], "30", "5000元以上", "河北省", "石家庄市");
		Map<String, Object> wanted = recruit(boss, TYPES[0], BRANDS[0], "25", "5000元以上", "河北省", "石家庄市");

		TalentActivity talent = startActivity(TalentActivity.class);
		View root = fragment(talent, R.id.recruitfragmet).getView();
		ListView list = waitForRows(root, 6);
		assertEquals("恒达吊装", rowText(list, 0, R.id.rental_merchant));
		assertEquals("招聘中", rowText(list, 0, R.id.rental_state));
		// The date comes from the recruit helper's seeded createdate, reformatted to
		// year-month-day.
		assertEquals("2024年03月06日", rowText(list, 0, R.id.rental_createdate));
		// Salary goes first: it drops the other-city post and the 3000元~4000元 one, six rows to
		// four.
		pickWheelItem(root, R.id.linlay_money, "5000元以上");
		waitForRows(root, 4);
		// the salary filter holds, so closing its picker unchosen keeps the icon marked
		tap(root, R.id.linlay_money);
		latestDialog().findViewById(R.id.wheel_dialog_cancle).performClick();
		// The image loader keeps the URI last requested for the icon view; a drawable URI of the
		// normal icon would mean the marker was cleared.
		String icon = ImageLoader.getInstance().getLoadingUriForView((ImageView) root.findViewById(R.id.image_money));
		assertFalse(icon, icon != null && icon.startsWith("drawable://" + R.drawable.choice_icon_normal));
		// The place filter now removes nothing, since the other-city post is already gone.
		pickPlace(root, R.id.linlay_location, "河北省", "石家庄市");
		waitForRows(root, 4);
		pickWheelItem(root, R.id.linlay_type, TYPES[0]);
		waitForRows(root, 3);
		pickWheelItem(root, R.id.linlay_brand, BRANDS[0]);
		waitForRows(root, 2);
		tap(root, R.id.linlay_tonnage);
		typeTonnageAndConfirm("25");
		list = waitForRows(root, 1);
		assertEquals("河北省石家庄市25吨" + TYPES[0] + "机手招聘", rowText(list, 0, R.id.rental_title));

		tapRow(list, 0);
		android.content.Intent detail = started(talent, RecruitDetailActivity.class);
		assertEquals(wanted.get("recruitment_id"), detail.getStringExtra("recruitment_id"));
	}

	/**
	 * Fills every required publish field with passing values except tonnage, which the caller
	 * passes in.
	 */
	private static void fill(RecruitReleaseActivity release, String tonnage) {
		type(release, R.id.edit_pernum, "3");
		pickWheelItem(release, R.id.edit_money, "4000元~5000元");
		pickPlace(release, R.id.edit_address, "河北省", "石家庄市");
		pickWheelItem(release, R.id.edit_type, TYPES[0]);
		pickWheelItem(release, R.id.edit_brand, BRANDS[0]);
		type(release, R.id.edit_ton, tonnage);
	}

	@Test
	public void publishRecruitmentThenItIsListed() {
		Object me = loggedIn("13900000002", "0").get("user_id");
		owner(me, "恒达吊装");
		TalentActivity talent = startActivity(TalentActivity.class);
		View root = fragment(talent, R.id.recruitfragmet).getView();
		waitForRows(root, 0);
		tap(root, R.id.titlelay_right);
		ShadowActivity.IntentForResult forResult = startedForResult(talent, RecruitReleaseActivity.class);

		RecruitReleaseActivity release = startActivity(RecruitReleaseActivity.class, forResult.intent);
		// The form checks fields in this fixed order, so each field is filled right after its
		// toast is seen, and the next click reaches the next check.
		String[] checks = { "请输入招聘人数", "请选择薪资范围", "请选择工作地点", "请选择职位类型", "请选择品牌", "请选择输入吨位" };
		clickExpectingToast(release, R.id.rentin_release_releasebutton, checks[0]);
		type(release, R.id.edit_pernum, "3");
		clickExpectingToast(release, R.id.rentin_release_releasebutton, checks[1]);
		pickWheelItem(release, R.id.edit_money, "4000元~5000元");
		clickExpectingToast(release, R.id.rentin_release_releasebutton, checks[2]);
		pickPlace(release, R.id.edit_address, "河北省", "石家庄市");
		clickExpectingToast(release, R.id.rentin_release_releasebutton, checks[3]);
		pickWheelItem(release, R.id.edit_type, TYPES[0]);
		clickExpectingToast(release, R.id.rentin_release_releasebutton, checks[4]);
		pickWheelItem(release, R.id.edit_brand, BRANDS[0]);
		clickExpectingToast(release, R.id.rentin_release_releasebutton, checks[5]);
		type(release, R.id.edit_ton, "25");
		// The optional note is stored in the other column.
		type(release, R.id.edit_other, "包食宿");
		click(release, R.id.rentin_release_releasebutton);
		waitForToast("发布招聘信息成功");
		waitForFinishWithResult(release, Activity.RESULT_OK);

		List<Map<String, Object>> rows = server.store().table(TalentApi.RECRUITS).where("user_id", me);
		assertEquals(1, rows.size());
		assertEquals("3", rows.get(0).get("number"));
		assertEquals("河北省", rows.get(0).get("provice"));
		assertEquals("包食宿", rows.get(0).get("other"));
		// Delivering RESULT_OK to the container reloads the recruitment list, which then shows the
		// new post with its company.
		shadowOf(talent).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		ListView list = waitForRows(root, 1);
		assertEquals("河北省石家庄市25吨" + TYPES[0] + "机手招聘", rowText(list, 0, R.id.rental_title));
		assertEquals("恒达吊装", rowText(list, 0, R.id.rental_merchant));
	}

	@Test
	public void serverRefusesRecruitmentWithoutOwnerInfoOrWithBadTonnage() {
		// No owner row exists yet, so a complete form is refused with a prompt whose confirmation
		// opens the owner info screen.
		Object me = loggedIn("13900000003", "0").get("user_id");
		final RecruitReleaseActivity release = startActivity(RecruitReleaseActivity.class);
		fill(release, "25");
		click(release, R.id.rentin_release_releasebutton);
		confirmPrompt("请完善机主信息");
		started(release, OwnerInfoActivity.class);

		// With owner info present, a non-numeric tonnage is refused with a toast; the form stays
		// open and no recruitment is stored.
		owner(me, "恒达吊装");
		type(release, R.id.edit_ton, "二十");
		click(release, R.id.rentin_release_releasebutton);
		waitForToast("吨位格式不正确");
		assertFalse(release.isFinishing());
		assertEquals(0, server.store().table(TalentApi.RECRUITS).size());
	}

	@Test
	public void recruitDetailSharesAndTakesAResume() {
		Object boss = newUser("13900000004", "123456", "0").get("user_id");
		owner(boss, "恒达吊装");
		String id = String.valueOf(recruit(boss, TYPES[0], BRANDS[0], "25", "5000元以上", "河北省", "石家庄市").get("recruitment_id"));
		Object me = loggedIn("13900000005", "0").get("user_id");
		resume(me, TYPES[0], BRANDS[0], "25", "2024-03-01 08:00:00");
		// The applicant's two resumes are a day apart, and the later one, listed first in the
		// dialog, is the one sent.
		Map<String, Object> chosen = resume(me, TYPES[0], BRANDS[1], "30", "2024-03-02 08:00:00");

		RecruitDetailActivity detail = startActivity(RecruitDetailActivity.class, intent(RecruitDetailActivity.class, "recruitment_id", id));
		waitUntil("detail", () -> ("25吨" + TYPES[0] + "机手招聘").equals(text(detail, R.id.recruit_title)));
		// The count line is the seeded number 2 followed by 人.
		assertEquals("2人", text(detail, R.id.recruit_number));
		assertEquals("河北省石家庄市", text(detail, R.id.recruit_address));
		assertEquals("恒达吊装", text(detail, R.id.recruit_company));
		// Contact name and phone come from the owner row the owner helper seeds.
		assertEquals("王经理", text(detail, R.id.recruit_call));
		assertEquals("13900000009", text(detail, R.id.recruit_phone));

		// The QQ share bundle carries the full place-and-type title and the server's detail URL
		// for this recruitment_id.
		Bundle qq = shareToQQ(detail, R.id.titlelay_right);
		assertEquals("河北省石家庄市25吨" + TYPES[0] + "机手招聘", qq.getString("title"));
		assertEquals(server.url("/Crane/app_recruitment/findrecruitmentDatailById.do?recruitment_id=" + id),
				qq.getString("targetUrl"));

		// nothing chosen: the dialog just closes
		DialogResume dialog = openResumes(detail, 2);
		dialog.findViewById(R.id.btnyes).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, server.store().table(TalentApi.DELIVERIES).size());

		// chosen, then unchosen: nothing is sent either
		dialog = openResumes(detail, 2);
		ListView resumes = (ListView) dialog.findViewById(R.id.resumelist);
		// Tapping the same row twice toggles its selection off again.
		visibleRow(resumes, 0).findViewById(R.id.outside_linear).performClick();
		visibleRow(resumes, 0).findViewById(R.id.outside_linear).performClick();
		dialog.findViewById(R.id.btnyes).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, server.store().table(TalentApi.DELIVERIES).size());

		dialog = openResumes(detail, 2);
		assertEquals("请选择您要投递的简历", ((TextView) dialog.findViewById(R.id.title_resumelist)).getText().toString());
		resumes = (ListView) dialog.findViewById(R.id.resumelist);
		// Resumes are titled 简历 plus their creation time, so row 0 is the 2024-03-02 resume.
		assertEquals("简历2024-03-02 08:00:00", rowText(resumes, 0, R.id.resume_title));
		visibleRow(resumes, 0).findViewById(R.id.outside_linear).performClick();
		dialog.findViewById(R.id.btnyes).performClick();
		waitForToast("简历投递成功");
		assertFalse(dialog.isShowing());
		// The delivery links the recruitment as messageid, the chosen resume, the applicant and
		// the post's owner.
		Map<String, Object> delivery = server.store().table(TalentApi.DELIVERIES).list().get(0);
		assertEquals(id, delivery.get("messageid"));
		assertEquals(chosen.get("resume_id"), delivery.get("resumeid"));
		assertEquals(me, delivery.get("deliveryuserid"));
		assertEquals(boss, delivery.get("recruituserid"));

		dialog = openResumes(detail, 2);
		resumes = (ListView) dialog.findViewById(R.id.resumelist);
		// Sending the other resume to the same post is refused; the dialog stays open and the
		// count stays at one.
		visibleRow(resumes, 1).findViewById(R.id.outside_linear).performClick();
		dialog.findViewById(R.id.btnyes).performClick();
		waitForToast("您已投递过该招聘信息");
		assertTrue(dialog.isShowing());
		assertEquals(1, server.store().table(TalentApi.DELIVERIES).size());
	}

	/** Taps 立即投简历 and waits until the dialog lists count resumes. */
	private static DialogResume openResumes(RecruitDetailActivity detail, final int count) {
		click(detail, R.id.apply);
		DialogResume dialog = (DialogResume) latestDialog();
		// Waiting for the count keeps callers from touching rows before the dialog's list has
		// loaded.
		waitForRows((ListView) dialog.findViewById(R.id.resumelist), count);
		return dialog;
	}

	@Test
	public void applyingNeedsLoginAResumeAndSomeoneElsesPost() {
		Object boss = loggedIn("13900000006", "0").get("user_id");
		owner(boss, "恒达吊装");
		String id = String.valueOf(recruit(boss, TYPES[0], BRANDS[0], "25", "5000元以上", "河北省", "石家庄市").get("recruitment_id"));
		final RecruitDetailActivity own = startActivity(RecruitDetailActivity.class, intent(RecruitDetailActivity.class, "recruitment_id", id));
		// On the user's own post the apply button is hidden.
		waitUntil("own post", () -> own.findViewById(R.id.apply).getVisibility() == View.GONE);

		loggedIn("13900000007", "0");
		RecruitDetailActivity detail = startActivity(RecruitDetailActivity.class, intent(RecruitDetailActivity.class, "recruitment_id", id));
		waitUntil("detail", () -> text(detail, R.id.recruit_company).length() > 0);
		click(detail, R.id.apply);
		final DialogResume dialog = (DialogResume) latestDialog();
		final TextView title = (TextView) dialog.findViewById(R.id.title_resumelist);
		// With no resume the dialog title changes, and its confirm button leads to adding a
		// resume.
		waitUntil("no resume", () -> "暂无简历, 请添加!".equals(title.getText().toString()));
		dialog.findViewById(R.id.btnyes).performClick();
		started(detail, ResumeAddActivity.class);

		// After logging out, apply asks for login instead of opening the dialog.
		logOut();
		RecruitDetailActivity guest = startActivity(RecruitDetailActivity.class, intent(RecruitDetailActivity.class, "recruitment_id", id));
		waitUntil("detail", () -> text(guest, R.id.recruit_company).length() > 0);
		click(guest, R.id.apply);
		confirmPrompt("请先登录 !");
		started(guest, LoginActivity.class);
	}
}
