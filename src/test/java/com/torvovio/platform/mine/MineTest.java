/*
 * Checks the mine tab of MainActivity for an ordinary user and for a manager: the profile shown,
 * the screen each menu entry starts, the badges that a periodic poll turns on, and that a
 * manager's poll runs as a single chain only while the tab is showing. Each test opens
 * MainActivity through a Robolectric controller kept in a field, so the After method can tear it
 * down. The tests advance the main looper's clock to trigger the polls. unreadMessage is also
 * called by MessageTest to seed the messages table.
 */
package com.torvovio.platform.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.Handler;
import com.torvovio.platform.stubserver.MineApi;
import com.torvovio.platform.stubserver.Reply;
import com.torvovio.platform.stubserver.Request;
import com.torvovio.platform.stubserver.TalentApi;
import com.torvovio.platform.stubserver.VehicleApi;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.ui.login.MainActivity;
import com.torvovio.platform.ui.mine.AboutActivity;
import com.torvovio.platform.ui.mine.MineFragment;
import com.torvovio.platform.ui.mine.MineManageFragment;
import com.torvovio.platform.ui.mine.SuggestActivity;
import com.torvovio.platform.ui.mine.driver.DriverInformationSetupActivity;
import com.torvovio.platform.ui.mine.driver.JobRecruitManagerActivity;
import com.torvovio.platform.ui.mine.driver.ResumeListActivity;
import com.torvovio.platform.ui.mine.driver.log.LogVehicleListActivity;
import com.torvovio.platform.ui.mine.employer.EmployerInformationSetupActivity;
import com.torvovio.platform.ui.mine.employer.RentoutManagerActivity;
import com.torvovio.platform.ui.mine.message.MessageListActivity;
import com.torvovio.platform.ui.mine.owner.OwnerApplyforActivity;
import com.torvovio.platform.ui.mine.owner.OwnerCarsActivity;
import com.torvovio.platform.ui.mine.owner.OwnerInfoActivity;
import com.torvovio.platform.ui.mine.owner.OwnerRecruitActivity;
import com.torvovio.platform.ui.mine.owner.OwnerRentalActivity;
import com.torvovio.platform.ui.mine.setup.SetupActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The mine tab of MainActivity: MineFragment, or MineManageFragment for identitytype "1". */
public class MineTest extends AppTestBase {

	/**
	 * Set by openMineTab and left null by any test that never opens MainActivity, which is why
	 * closeMain checks it.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void closeMain() {
		if (controller != null) {
			// destroys the fragments too, which stops MineFragment's poll timer
			controller.pause().stop().destroy();
		}
	}

	/** Opens MainActivity and taps the mine tab; returns the fragment shown. */
	private Fragment openMineTab() {
		// setup() takes the activity through create, start and resume, so the mine tab can be
		// tapped right away.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		click(controller.get(), R.id.tv_mine);
		return shownFragment(controller.get());
	}

	static void unreadMessage(Object userId, String title) {
		// The day is 1 plus the table's row count modulo 9, so it stays a single digit from 1 to
		// 9. With 4 rows already stored, the new row is dated 2016-05-05; the tenth row wraps back
		// to 2016-05-01. The content is the title followed by ：详情, which MessageTest checks on the
		// detail screen.
		insertRow(MineApi.MESSAGES, "user_id", String.valueOf(userId), "title", title, "content", title + "：详情",
				"isread", "0", "createdate",
				"2016-05-0" + (1 + server.store().table(MineApi.MESSAGES).size() % 9) + " 08:00:00");
	}

	/** Taps each menu entry and checks the screen it starts. */
	private static void menuOpens(Activity main, View page, Object... idsAndScreens) {
		// Arguments alternate between a view id and the Activity class it should start, so their
		// count must be even; each tap is followed at once by started for that class, before the
		// next tap.
		for (int i = 0; i < idsAndScreens.length; i += 2) {
			page.findViewById((Integer) idsAndScreens[i]).performClick();
			started(main, (Class<?>) idsAndScreens[i + 1]);
		}
	}

	private static boolean visible(View page, int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void minePageShowsProfileMenusAndBadges() {
		Map<String, Object> user = loggedIn("13700000001", "0");
		unreadMessage(user.get("user_id"), "您的出租信息已通过审核");
		insertRow(TalentApi.DELIVERIES, "messageid", "7", "recruituserid", String.valueOf(user.get("user_id")),
				"resume_id", "3");
		Map<String, Object> car = insertRow(VehicleApi.CARS, "user_id", String.valueOf(user.get("user_id")), "carnumber",
				"C0001");
		// One unseen log row for a car this user owns is what turns the car badge on.
		insertRow(MineApi.LOG_TABLES[0], "car_id", car.get("car_id"), "states", MineApi.LOG_UNSEEN);
		Fragment mine = openMineTab();
		assertTrue(mine instanceof MineFragment);
		View page = mine.getView();
		assertEquals("个人中心", text(controller.get(), R.id.title));
		assertEquals("13700000001", text(controller.get(), R.id.username));
		assertEquals("13700000001", text(controller.get(), R.id.phone));

		// the first poll (after 1 s) finds an unread message, a resume received and an unseen log
		waitUntil("badges", () -> visible(page, R.id.construction_image) && visible(page, R.id.resume_image)
				&& visible(page, R.id.carrun_image));

		menuOpens(controller.get(), page,
				R.id.setup, SetupActivity.class,
				R.id.owner_settinginfo, EmployerInformationSetupActivity.class,
				R.id.rentoutrun, RentoutManagerActivity.class,
				R.id.mainmachine_settinginfo, OwnerInfoActivity.class,
				R.id.carrun, OwnerCarsActivity.class,
				R.id.viewlog, OwnerCarsActivity.class,
				R.id.rentalrun, OwnerRentalActivity.class,
				R.id.recruitmentmanage, OwnerRecruitActivity.class,
				R.id.resume, OwnerApplyforActivity.class,
				R.id.handmachine_settinginfo, DriverInformationSetupActivity.class,
				R.id.resumemanage, ResumeListActivity.class,
				R.id.jobmanage, JobRecruitManagerActivity.class,
				R.id.writelog, LogVehicleListActivity.class,
				R.id.infocenter, MessageListActivity.class,
				R.id.feedback, SuggestActivity.class,
				R.id.aboutthis, AboutActivity.class);
		// no head image yet: the default one is shown full screen
		page.findViewById(R.id.header).performClick();
		Intent image = started(controller.get(), ShowImageDetailActivity.class);
		// The default head is passed as its drawable resource id, written as a string, in a
		// one-element list.
		assertEquals(new ArrayList<String>(Collections.singletonList(String.valueOf(R.drawable.icon_default_head))),
				image.getStringArrayListExtra("imagelist"));
	}

	@Test
	public void managerPageMenuAndMessageBadge() {
		Map<String, Object> user = loggedIn("13700000002", "1");
		Fragment mine = openMineTab();
		assertTrue(mine instanceof MineManageFragment);
		View page = mine.getView();
		assertEquals("13700000002", text(controller.get(), R.id.username));
		menuOpens(controller.get(), page,
				R.id.mycenter, SetupActivity.class,
				R.id.setup, SetupActivity.class,
				R.id.rentalrun, OwnerRentalActivity.class,
				R.id.rentoutrun, RentoutManagerActivity.class,
				R.id.infocenter, MessageListActivity.class,
				R.id.feedback, SuggestActivity.class,
				R.id.aboutthis, AboutActivity.class);

		// nothing unread at the first poll; a message arrives and the next poll (15 s on) shows it
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(!visible(page, R.id.construction_image));
		unreadMessage(user.get("user_id"), "新的求租信息");
		// The message is seeded between polls, so only the poll 15 seconds later can find it; the
		// wait then lets that reply reach the badge.
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		waitUntil("message badge", () -> visible(page, R.id.construction_image));
	}

	@Test
	public void managerPollsWithOneChainOnlyWhileShown() throws Exception {
		loggedIn("13700000003", "1");
		final AtomicInteger polls = new AtomicInteger();
		// Replaces the poll endpoint with one that counts calls and always answers message 0, so
		// no badge changes and only the number of calls matters.
		server.handle("/app_user/mangerIdentification.do", new Handler() {
			@Override
			public Object handle(Request request) {
				polls.incrementAndGet();
				return Reply.ok(Collections.singletonMap("message", "0"));
			}
		});
		try {
			// the mine tab's view is made three times (the fragment itself is kept)
			openMineTab();
			click(controller.get(), R.id.tv_home);
			click(controller.get(), R.id.tv_mine);
			click(controller.get(), R.id.tv_home);
			click(controller.get(), R.id.tv_mine);
			assertTrue(shownFragment(controller.get()) instanceof MineManageFragment);
			// Three polls for three views means one poll each; more would mean an earlier view's
			// chain was still running.
			waitUntil("first polls", () -> polls.get() == 3);

			polls.set(0);
			// After the counter is reset, one 15 second step must trigger exactly one poll; the
			// sleep gives any extra chain's request time to arrive before counting.
			ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
			waitUntil("next poll", () -> polls.get() >= 1);
			Thread.sleep(300);
			assertEquals("one poll every 15 s", 1, polls.get());

			// away from the tab: no more polls
			click(controller.get(), R.id.tv_home);
			polls.set(0);
			// Thirty seconds covers two poll periods, so a chain still running after leaving the
			// tab would show at least one call.
			ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
			Thread.sleep(300);
			assertEquals(0, polls.get());
		} finally {
			// Registers the MineApi handlers again so the counting handler does not outlive this
			// test, even when an assertion above fails.
			new MineApi().register(server);
		}
	}
}
