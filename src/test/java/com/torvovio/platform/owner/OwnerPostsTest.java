/*
 * Checks the owner's three lists (posted rentals, posted recruitments and received applications)
 * by seeding rows in the stub server, opening each list and tapping buttons inside its rows. In
 * the rentals and recruitments lists, the left button opens a detail screen. The middle one
 * re-releases a post so it moves to the top, and the right one deletes it. Each effect is
 * confirmed both in the list and in the stored tables. The recruit and delivery helpers seed a
 * recruitment and an application to it with fixed place and crane fields, so the built titles can
 * be asserted exactly.
 */
package com.torvovio.platform.owner;

import android.content.Intent;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.RecruitBean;
import com.torvovio.platform.stubserver.OwnerApi;
import com.torvovio.platform.stubserver.RentApi;
import com.torvovio.platform.stubserver.TalentApi;
import com.torvovio.platform.stubserver.VehicleApi;
import com.torvovio.platform.ui.home.rentin.RentalDetailActivity;
import com.torvovio.platform.ui.mine.driver.ResumeDetailActivity;
import com.torvovio.platform.ui.mine.owner.OwnerApplyforActivity;
import com.torvovio.platform.ui.mine.owner.OwnerRecruitActivity;
import com.torvovio.platform.ui.mine.owner.OwnerRentalActivity;
import com.torvovio.platform.ui.mine.owner.OwnerResumeActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My rentals, my recruitments with the resumes they got, and the applications received. */
public class OwnerPostsTest extends OwnerTestBase {

	/**
	 * Seeds one recruitment for userId; status goes into currentstatus, and the returned row
	 * carries the recruitment_id that deliveries link to.
	 */
	static Map<String, Object> recruit(Object userId, String status, String date) {
		return insertRow(TalentApi.RECRUITS, "user_id", userId, "provice", "浙江省", "city", "杭州市",
				"address", "浙江省杭州市", "type", "汽车吊", "brand", "三一", "tonnage", "25", "salaryid", "5000元以上",
				"number", "2", "currentstatus", status, "createdate", date);
	}

	/**
	 * Seeds an application: messageid points at the recruitment, and the resume id goes into both
	 * resumeid and resume_id. recruituserid names the owner whose lists should show it; the sender
	 * is fixed.
	 */
	static Map<String, Object> delivery(Object recruitId, Object recruiterId, String name, String resumeId) {
		return insertRow(TalentApi.DELIVERIES, "messageid", recruitId, "resumeid", resumeId,
				"resume_id", resumeId, "deliveryuserid", "77", "createuserid", "77", "username", name,
				"recruituserid", recruiterId, "createdate", "2024-06-01 09:00:00");
	}

	@Test
	public void rentalsOpenTheirDetailAreReReleasedAndDeleted() {
		Object me = loggedIn("13800001321", "0").get("user_id");
		// The owner row lets each rental row show the owner type.
		insertRow(OwnerApi.OWNERS, "user_id", me, "merchar", "个人", "username", "张三", "tel", "13800001321");
		Object carId = insertRow(VehicleApi.CARS, "user_id", me, "type", "汽车吊", "brand", "三一", "tonnage",
				"25").get("car_id");
		// The old rental gets a fixed past date and the other the store's current time, so the
		// recent one lists first until the old one is re-released.
		Map<String, Object> old = insertRow(RentApi.RENTALS, "user_id", me, "car_id", carId, "rentalstate",
				"即将下线", "address", "浙江省杭州市", "createdate", OLD_DATE);
		Map<String, Object> recent = insertRow(RentApi.RENTALS, "user_id", me, "car_id", carId, "rentalstate",
				"待租", "address", "浙江省宁波市", "createdate", com.torvovio.platform.stubserver.Store.now());
		// A rental by another user shares the car but must not be listed, hence two rows.
		insertRow(RentApi.RENTALS, "user_id", "999", "car_id", carId, "rentalstate", "待租", "createdate",
				OLD_DATE);
		OwnerRentalActivity rentals = startActivity(OwnerRentalActivity.class);
		ListView list = refreshList(rentals);
		waitForRows(list, 2);
		assertEquals("待租", rowText(list, 0, R.id.status));
		// The title is built from the car row as tonnage, brand, type and a fixed suffix.
		assertEquals("25吨三一汽车吊出租", rowText(list, 0, R.id.rental_title));
		assertEquals("个人", rowText(list, 0, R.id.textview_black));
		// Dates are reformatted to year-month-day: OLD_DATE 2024-03-05 10:00:00 reads 2024年03月05日.
		assertEquals("2024年03月05日", rowText(list, 1, R.id.textview_gray));

		// Row 1 is the old rental, since newer posts list first.
		clickInRow(list, 1, R.id.leftbtn);
		Intent detail = started(rentals, RentalDetailActivity.class);
		assertEquals(textOf(old, "rental_id"), detail.getStringExtra("rental_id"));

		// Re-release rewrites createdate, so after the reload the old rental, known by its
		// Hangzhou address, sits at row 0.
		clickInRow(list, 1, R.id.midbtn);
		waitForToastWithClockRunning("重新发布成功");
		waitWithClockRunning("re-released first", () -> rowCount(list) == 2
				&& rowText(list, 0, R.id.textview_bold).equals("浙江省杭州市"));
		assertFalse(String.valueOf(server.store().table(RentApi.RENTALS).get(old.get("rental_id")).get("createdate"))
				.startsWith("2024"));

		// Row 1 is now the recent rental, so deleting it removes that row from the store.
		clickInRow(list, 1, R.id.rightbtn);
		waitForToastWithClockRunning("删除成功");
		waitForRows(list, 1);
		assertNull(server.store().table(RentApi.RENTALS).get(recent.get("rental_id")));
	}

	@Test
	public void recruitmentsAreReReleasedDeletedAndShowTheResumesTheyGot() {
		Object me = loggedIn("13800001322", "0").get("user_id");
		// The expired post has status 1 and the open one 0; each gets one application, so the
		// resume list can be told apart by name.
		Map<String, Object> expired = recruit(me, "1", OLD_DATE);
		Map<String, Object> open = recruit(me, "0", OLD_DATE);
		delivery(expired.get("recruitment_id"), me, "赵师傅", "41");
		delivery(open.get("recruitment_id"), me, "钱师傅", "42");
		OwnerRecruitActivity recruits = startActivity(OwnerRecruitActivity.class);
		ListView list = refreshList(recruits);
		waitForRows(list, 2);
		// The title joins province, city, tonnage, type and a fixed suffix, and the bold line
		// shows the type as a job.
		assertEquals("浙江省杭州市25吨汽车吊机手招聘", rowText(list, 1, R.id.rental_title));
		assertEquals("汽车吊驾驶员", rowText(list, 1, R.id.textview_bold));

		// Both posts show the same text, so the re-released one is recognised at row 0 by its
		// recruitment id. Its status is reset to 0.
		clickInRow(list, 1, R.id.midbtn);
		waitForToastWithClockRunning("重新发布成功");
		waitWithClockRunning("listed first", () -> rowCount(list) == 2
				&& ((RecruitBean) rowsOf(list).getItem(0)).getRecruitmentId().equals(textOf(expired, "recruitment_id")));
		assertEquals("0", server.store().table(TalentApi.RECRUITS).get(expired.get("recruitment_id")).get("currentstatus"));

		// Row 0 is now the re-released post, so its resume list holds only the application sent to
		// it.
		clickInRow(list, 0, R.id.leftbtn);
		Intent resumesIntent = started(recruits, OwnerResumeActivity.class);
		// The intent the list fired is replayed to start the resumes screen for that recruitment.
		OwnerResumeActivity resumes = startActivity(OwnerResumeActivity.class, resumesIntent);
		ListView resumeList = refreshList(resumes);
		waitForRows(resumeList, 1);
		assertEquals("姓名 :赵师傅", rowText(resumeList, 0, R.id.textview_black));
		assertEquals("浙江省杭州市25吨汽车吊机手招聘", rowText(resumeList, 0, R.id.rental_title));
		// Opening a resume from the list marks its delivery read, with isread set to 1.
		clickInRow(resumeList, 0, R.id.leftbtn);
		Intent resume = started(resumes, ResumeDetailActivity.class);
		assertEquals("41", resume.getStringExtra("resume_id"));
		assertEquals("1", server.store().table(TalentApi.DELIVERIES).find("resumeid", "41").get("isread"));

		// Row 1 is now the open recruitment; deleting it also removes its application from the
		// deliveries table.
		clickInRow(list, 1, R.id.rightbtn);
		waitForToastWithClockRunning("删除成功");
		waitForRows(list, 1);
		assertNull(server.store().table(TalentApi.RECRUITS).get(open.get("recruitment_id")));
		assertNull(server.store().table(TalentApi.DELIVERIES).find("resumeid", "42"));
	}

	@Test
	public void applicationsReceivedOpenTheResume() {
		// Only deliveries whose recruituserid is the logged-in user are listed, so the application
		// to user 999's post is left out.
		Object me = loggedIn("13800001323", "0").get("user_id");
		Map<String, Object> mine = recruit(me, "0", OLD_DATE);
		delivery(mine.get("recruitment_id"), me, "孙师傅", "51");
		Map<String, Object> others = recruit("999", "0", OLD_DATE);
		delivery(others.get("recruitment_id"), "999", "李师傅", "52");
		OwnerApplyforActivity applications = startActivity(OwnerApplyforActivity.class);
		ListView list = refreshList(applications);
		waitForRows(list, 1);
		assertEquals("浙江省杭州市25吨汽车吊机手招聘", rowText(list, 0, R.id.rental_title));
		assertEquals("职业 :汽车吊驾驶员", rowText(list, 0, R.id.textview_bold));
		assertEquals("姓名 :孙师傅", rowText(list, 0, R.id.textview_black));
		// The delivery's 2024-06-01 09:00:00 shows as 2024年06月01日 followed by 申请.
		assertEquals("2024年06月01日申请", rowText(list, 0, R.id.textview_gray));
		// Received applications offer no re-release, so the middle button is not visible.
		assertTrue(rowView(list, 0).findViewById(R.id.midbtn).getVisibility() != android.view.View.VISIBLE);

		clickInRow(list, 0, R.id.leftbtn);
		Intent resume = started(applications, ResumeDetailActivity.class);
		assertEquals("51", resume.getStringExtra("resume_id"));
		assertEquals("1", server.store().table(TalentApi.DELIVERIES).find("resumeid", "51").get("isread"));
		// Only the opened application is marked read; the other one never gets an isread value.
		assertNull(server.store().table(TalentApi.DELIVERIES).find("resumeid", "52").get("isread"));
	}
}
