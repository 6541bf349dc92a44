/*
 * Drives MainActivity's tab bar under Robolectric for three callers: a guest, a user whose
 * identitytype is "1" and one whose identitytype is "0". A guest gets HomeFragment, and tapping
 * mine or circle raises a login prompt. The "1" user gets ManagerFragment and MineManageFragment,
 * and the "0" user gets HomeFragment and MineFragment. Login state is set through loggedIn before
 * the activity starts. The last test checks that back only exits when pressed twice within two
 * seconds.
 */
package com.torvovio.platform.login;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.ui.circle.CircleFragmentActivity;
import com.torvovio.platform.ui.home.HomeFragment;
import com.torvovio.platform.ui.home.ManagerFragment;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.ui.login.MainActivity;
import com.torvovio.platform.ui.mine.MineFragment;
import com.torvovio.platform.ui.mine.MineManageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab shell (MainActivity): home tab by identitytype, login gate, back twice to leave. */
public class MainTest extends AppTestBase {

	/** Taps the tab and answers the login prompt with the given button. */
	private static void promptedToLogIn(MainActivity main, int tab, int answer) {
		click(main, tab);
		Dialog prompt = latestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("请先登录 !", ((TextView) prompt.findViewById(R.id.dialog_prompt_content)).getText().toString());
		prompt.findViewById(answer).performClick();
		// Runs the posted main-thread work so the dialog's dismissal has happened before it is
		// checked.
		ShadowLooper.idleMainLooper();
		assertFalse(prompt.isShowing());
	}

	@Test
	public void guestGetsHomeAndIsAskedToLogIn() {
		MainActivity main = startActivity(MainActivity.class);
		assertTrue(shownFragment(main) instanceof HomeFragment);

		promptedToLogIn(main, R.id.tv_mine, R.id.dialog_no);
		// Declining starts no activity and leaves the home fragment in place.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(shownFragment(main) instanceof HomeFragment);

		// Accepting the prompt opens LoginActivity from either tab; each launch is checked before
		// the next tab is tapped.
		promptedToLogIn(main, R.id.tv_circle, R.id.dialog_ok);
		started(main, LoginActivity.class);
		promptedToLogIn(main, R.id.tv_mine, R.id.dialog_ok);
		started(main, LoginActivity.class);
	}

	@Test
	public void managerGetsTheManagersTabs() {
		loggedIn("13500000001", "1");
		MainActivity main = startActivity(MainActivity.class);
		assertTrue(shownFragment(main) instanceof ManagerFragment);
		click(main, R.id.tv_mine);
		assertTrue(shownFragment(main) instanceof MineManageFragment);
		click(main, R.id.tv_circle);
		// Circle is not a fragment tab: it launches CircleFragmentActivity, and tapping home
		// afterwards still shows ManagerFragment.
		started(main, CircleFragmentActivity.class);
		click(main, R.id.tv_home);
		assertTrue(shownFragment(main) instanceof ManagerFragment);
	}

	@Test
	public void userGetsHomeAndMine() {
		loggedIn("13500000002", "0");
		MainActivity main = startActivity(MainActivity.class);
		assertTrue(shownFragment(main) instanceof HomeFragment);
		click(main, R.id.tv_mine);
		assertTrue(shownFragment(main) instanceof MineFragment);
		// A logged-in user reaches Mine without any prompt dialog.
		assertNull(latestDialog());
	}

	@Test
	public void backTwiceLeavesTheApp() {
		// LoginActivity is started first so the exit can be seen to finish it too.
		LoginActivity login = startActivity(LoginActivity.class);
		MainActivity main = startActivity(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// pressed more than 2 s after the first (it times by System.currentTimeMillis): asks again
		main.exitTime -= 2001;
		main.dispatchKeyEvent(back);
		// The late press counts as a new first press, so a second toast appears and the activity
		// stays open.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// A press within the window finishes MainActivity and the earlier LoginActivity.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
	}
}
