package com.torvovio.platform.talent;

import android.support.v4.app.Fragment;
import android.view.View;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.OwnerApi;
import com.torvovio.platform.stubserver.TalentApi;
import com.torvovio.platform.ui.home.talent.TalentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** Talent screens: what the server holds before a screen opens, and the tabs a user works. */
abstract class TalentTestBase extends AppTestBase {

	static final String[] TYPES = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.cartype);
	static final String[] BRANDS = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.carbrand);

	/** A resume of the user, as the resume screens save it; returns its row. */
	static Map<String, Object> resume(Object userId, String type, String brand, String tonnage, String date) {
		return insertRow(TalentApi.RESUMES, "user_id", userId, "type", type, "brand", brand, "tonnage", tonnage,
				"driverdate", "6", "other", "持证上岗", "imgoperation", server.url("/files/operation.png"), "imgdrive",
				server.url("/files/drive.png"), "createdate", date);
	}

	/** A job-seeking post of the resume's owner; returns its row. */
	static Map<String, Object> job(Map<String, Object> resume, String salary, String provice, String city) {
		return insertRow(TalentApi.JOBS, "createuserid", resume.get("user_id"), "resume_id", resume.get("resume_id"),
				"salaryid", salary, "provice", provice, "city", city, "address", provice + city, "auditstatus", "1",
				"createdate", "2024-03-05 10:00:00");
	}

	/** A recruitment post of the user; returns its row. */
	static Map<String, Object> recruit(Object userId, String type, String brand, String tonnage, String salary,
			String provice, String city) {
		return insertRow(TalentApi.RECRUITS, "user_id", userId, "number", "2", "salaryid", salary, "provice", provice,
				"city", city, "address", provice + city, "type", type, "brand", brand, "tonnage", tonnage, "other",
				"有三年以上经验", "currentstatus", "0", "createdate", "2024-03-06 09:30:00");
	}

	/** The owner (机主) info of the user, as the owner screens save it. */
	static void owner(Object userId, String company) {
		insertRow(OwnerApi.OWNERS, "user_id", userId, "merchar", "单位", "company", company, "username", "王经理", "tel",
				"13900000009", "email", "hr@example.com");
	}

	/** A tab of the talent container (R.id.jobfragmet or R.id.recruitfragmet). */
	static Fragment fragment(TalentActivity talent, int id) {
		return talent.getSupportFragmentManager().findFragmentById(id);
	}

	/** Taps a view of a tab. */
	static void tap(View root, int id) {
		root.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}
}
