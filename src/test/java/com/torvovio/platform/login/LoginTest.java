/*
 * Covers login through LoginActivity. A successful login saves the profile to the "cranceshare"
 * preferences and opens MainActivity. The form checks run in a fixed order, and the server refuses
 * wrong passwords and unknown phones. A saved user goes straight on, and the guest entry and the
 * register and forget links are checked. A server fault shows its code in a toast. That last test
 * replaces the login handler and restores it in finally by registering a fresh UserApi.
 */
package com.torvovio.platform.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.ui.login.ForgetActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.ui.login.MainActivity;
import com.torvovio.platform.ui.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (LoginActivity): checks, the server's answer, the saved profile, guest entry. */
public class LoginTest extends AppTestBase {

	@Test
	public void logInSavesTheProfileAndOpensMain() {
		Map<String, Object> user = newUser("13800000001", "123456", "1");
		LoginActivity login = startActivity(LoginActivity.class);
		// With no saved user, opening the login screen starts nothing.
		assertNull(shadowOf(login).getNextStartedActivity());

		logIn(login, "13800000001", "123456");
		waitForToast("登录成功");

		// MainActivity starts only after the asynchronous login reply, so the test waits for it.
		Intent next = waitForNextActivity(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The saved profile holds the user id, the phone as both login name and phone, and the
		// identity type given at registration.
		SharedPreferences sp = login.getSharedPreferences("cranceshare", Context.MODE_PRIVATE);
		assertEquals(String.valueOf(user.get("user_id")), sp.getString("user_id", ""));
		assertEquals("13800000001", sp.getString("loginname", ""));
		assertEquals("13800000001", sp.getString("phone", ""));
		assertEquals("1", sp.getString("identitytype", ""));
	}

	@Test
	public void formChecksAndRefusedLogins() {
		newUser("13800000002", "123456", "0");
		LoginActivity login = startActivity(LoginActivity.class);

		// The checks run in order: empty phone, a phone not starting with 1, a blank password (a
		// single space counts as empty), and a password under six characters.
		logIn(login, "", "123456");
		assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
		logIn(login, "23800000002", "123456");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000002", " ");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000002", "12345");
		assertEquals("请输入6~20位密码", ShadowToast.getTextOfLatestToast());

		// These two are refused by the server, not by the form.
		logIn(login, "13800000002", "654321");
		waitForToast("密码错误，请重新输入");
		logIn(login, "13900000009", "123456");
		waitForToast("该手机号码尚未注册");

		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// Refused logins save nothing and open nothing.
		assertEquals("", login.getSharedPreferences("cranceshare", Context.MODE_PRIVATE).getString("user_id", ""));
	}

	@Test
	public void savedUserGoesStraightOn() {
		// loggedIn leaves a saved user, so the login screen forwards to MainActivity at once.
		loggedIn("13800000003", "0");
		LoginActivity login = startActivity(LoginActivity.class);
		started(login, MainActivity.class);
	}

	@Test
	public void guestEntryAndLinks() {
		LoginActivity login = startActivity(LoginActivity.class);
		// The register and forget links keep the login screen open, while the guest entry finishes
		// it.
		click(login, R.id.regist);
		started(login, RegisterActivity.class);
		click(login, R.id.login_forget);
		started(login, ForgetActivity.class);
		assertFalse(login.isFinishing());

		click(login, R.id.login_guest);
		started(login, MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void aServerFaultShowsItsCode() {
		// A handler that throws makes the stub reply with a fault. The app reports this with code
		// 500 in its toast and stays on the login screen.
		server.handle("/app_user/login.do", request -> {
			throw new IllegalStateException("the server fails");
		});
		try {
			LoginActivity login = startActivity(LoginActivity.class);
			logIn(login, "13800000002", "123456");
			waitForToast("错误代码:500请联系客服人员");
			assertFalse(login.isFinishing());
		} finally {
			// Restores the normal user handlers for later tests.
			new UserApi().register(server);
		}
	}
}
