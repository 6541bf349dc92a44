/*
 * Robolectric tests drive MainActivity's home tabs against the stub server, changing its store and
 * the logged-in profile between steps. The guest test waits until the tab has fetched the carousel
 * and saved it as one comma-joined string in the "home_images" preferences, and that saved string
 * later feeds the image viewer and the next start. Each tile tap is checked through the intent it
 * starts. Login-gated tiles first show a prompt, and confirming it leads to LoginActivity. The
 * manager test passes "1" as the second loggedIn argument instead of "0" and checks its eight
 * tiles in one loop.
 */
package com.torvovio.platform.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.HomeApi;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.ui.home.customer.CustomerActivity;
import com.torvovio.platform.ui.home.expert.ExpertActivity;
import com.torvovio.platform.ui.home.knowledge.KnowledgeActivity;
import com.torvovio.platform.ui.home.order.OrderActivity;
import com.torvovio.platform.ui.home.report.ReportActivity;
import com.torvovio.platform.ui.home.rentin.RentalActivity;
import com.torvovio.platform.ui.home.rentout.RentoutActivity;
import com.torvovio.platform.ui.home.talent.TalentActivity;
import com.torvovio.platform.ui.home.vehicle.VehicleActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.ui.login.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The home tabs inside MainActivity: the guest/user tab (HomeFragment) and the manager's (ManagerFragment). */
public class HomeTabsTest extends AppTestBase {

	/**
	 * Joins the three banner URLs with commas in order, e.g. "u1,u2,u3", because it must equal the
	 * preference string exactly and split back into the viewer's list.
	 */
	private static String savedCarousel() {
		return server.url("/static/home/banner1.png") + "," + server.url("/static/home/banner2.png") + ","
				+ server.url("/static/home/banner3.png");
	}

	private static String prefsImages() {
		return org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("home_images", Context.MODE_PRIVATE).getString("images", "");
	}

	/**
	 * Counts carousel pages through the banner pager's adapter, not through its child views.
	 */
	private static int pages(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.pager_banner)).getAdapter().getCount();
	}

	@Test
	public void guestHomeTabSavesTheCarouselAndOpensTiles() {
		MainActivity main = startActivity(MainActivity.class);
		// Waits on the saved preference rather than on the page count, so the save itself is what
		// is proven.
		waitUntil("carousel saved", () -> savedCarousel().equals(prefsImages()));
		assertEquals("租赁通", text(main, R.id.title));
		assertEquals("登录", text(main, R.id.title_right));
		assertEquals(3, pages(main));
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager_banner);
		// Tapping any page opens the viewer with the whole list, not just the tapped image.
		pager.getChildAt(0).performClick();
		Intent viewer = started(main, ShowImageDetailActivity.class);
		assertEquals(Arrays.asList(savedCarousel().split(",")), viewer.getStringArrayListExtra("imagelist"));

		// the next start shows the saved images at once (the server now has none to give)
		server.store().putValue(HomeApi.CAROUSEL, new ArrayList<Object>());
		// Checked with no wait on a fresh MainActivity, so the three pages must come from the
		// saved preferences and not from the server.
		assertEquals(3, pages(startActivity(MainActivity.class)));

		click(main, R.id.linlay_rental);
		started(main, RentalActivity.class);
		click(main, R.id.linlay_rentout);
		started(main, RentoutActivity.class);
		click(main, R.id.linlay_talent);
		started(main, TalentActivity.class);
		// The "more" tile starts nothing and only shows this toast.
		clickExpectingToast(main, R.id.linlay_more, "暂无更多，敬请期待！");
		click(main, R.id.titlelay_right);
		started(main, LoginActivity.class);

		// knowledge and expert Q&A need a login: the prompt leads to LoginActivity
		click(main, R.id.linlay_knowledgebase);
		confirmPrompt("请先登录 !");
		started(main, LoginActivity.class);
		click(main, R.id.linlay_expertanswer);
		confirmPrompt("请先登录 !");
		started(main, LoginActivity.class);
	}

	@Test
	public void loggedInUserOpensKnowledgeAndExpertAndSeesLoginAgainAfterLogout() {
		// The profile is set before the activity is built, so the tab sees a logged-in user from
		// its first draw.
		loggedIn("13800000011", "0");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The login corner is hidden, not removed, for a logged-in user.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.titlelay_right).getVisibility());
		click(main, R.id.linlay_knowledgebase);
		started(main, KnowledgeActivity.class);
		click(main, R.id.linlay_expertanswer);
		started(main, ExpertActivity.class);

		// logged out meanwhile (SetupActivity clears the profile): back on the tab, 登录 shows again
		logOut();
		// The pause and resume make the tab run its resume path again, which re-reads the now
		// empty profile.
		controller.pause().resume();
		assertEquals("登录", text(main, R.id.title_right));
		assertEquals(View.VISIBLE, main.findViewById(R.id.titlelay_right).getVisibility());
	}

	@Test
	public void managerTabFetchesTheCarouselAndOpensItsTiles() {
		loggedIn("13800000012", "1");
		MainActivity main = startActivity(MainActivity.class);
		assertEquals("租赁通", text(main, R.id.title));
		// The manager tab has no saved-preferences check, so the wait is on the page count from
		// the server.
		waitUntil("server carousel", () -> pages(main) == 3);
		// Parallel arrays: tiles[i] must open screens[i], so both keep the same eight entries in
		// the same order.
		int[] tiles = { R.id.linlay_coustom, R.id.linlay_car, R.id.linlay_order, R.id.linlay_report,
				R.id.linlay_rental, R.id.linlay_rentout, R.id.linlay_talent, R.id.linlay_knowledgebase };
		Class<?>[] screens = { CustomerActivity.class, VehicleActivity.class, OrderActivity.class,
				ReportActivity.class, RentalActivity.class, RentoutActivity.class, TalentActivity.class,
				KnowledgeActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(main, tiles[i]);
			started(main, screens[i]);
		}
	}
}
