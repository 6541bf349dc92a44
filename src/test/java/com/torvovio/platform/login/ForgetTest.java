/*
 * Covers the forgotten-password flow. ForgetActivity checks the phone and a code the stub server
 * issues, then hands the phone to UpdatePwdActivity. UpdatePwdActivity checks the new password
 * twice and stores it. The code is fetched with RegisterTest.requestCode, and the stored password
 * is read straight from the server store. Afterwards only the new password logs in.
 */
package com.torvovio.platform.login;

import android.content.Intent;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.ui.login.ForgetActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.ui.login.UpdatePwdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password: ForgetActivity checks the phone by a code, UpdatePwdActivity sets the new one. */
public class ForgetTest extends AppTestBase {

	/**
	 * Fills the phone and code fields, then presses next. The caller reads the outcome from the
	 * latest toast or the started activity.
	 */
	private static void next(ForgetActivity activity, String phone, String code) {
		type(activity, R.id.userphone, phone);
		type(activity, R.id.captchas, code);
		click(activity, R.id.nextbtn);
	}

	/**
	 * Fills both password fields, then presses complete.
	 */
	private static void complete(UpdatePwdActivity activity, String pwd, String again) {
		type(activity, R.id.userpwd, pwd);
		type(activity, R.id.pwd_again, again);
		click(activity, R.id.completbtn);
	}

	@Test
	public void resetThenOnlyTheNewPasswordLogsIn() {
		newUser("13600000001", "123456", "0");
		ForgetActivity forget = startActivity(ForgetActivity.class);
		// Requests a code for the registered phone and returns the code the stub issued.
		String code = RegisterTest.requestCode(forget, "13600000001");
		next(forget, "13600000001", code);
		Intent next = started(forget, UpdatePwdActivity.class);
		assertEquals("13600000001", next.getStringExtra("phone"));
		// The forget screen finishes once it has handed the phone on.
		assertTrue(forget.isFinishing());

		UpdatePwdActivity update = startActivity(UpdatePwdActivity.class, next);
		complete(update, "new654321", "new654321");
		waitForToast("修改密码成功");
		assertTrue(update.isFinishing());
		// The store holds the new password exactly as typed.
		assertEquals("new654321", UserApi.findUser(server.store(), "13600000001").get("password"));

		LoginActivity login = startActivity(LoginActivity.class);
		// The old password is refused after the reset.
		logIn(login, "13600000001", "123456");
		waitForToast("密码错误，请重新输入");
		logIn(login, "13600000001", "new654321");
		waitForToast("登录成功");
	}

	@Test
	public void forgetChecks() {
		ForgetActivity forget = startActivity(ForgetActivity.class);
		type(forget, R.id.userphone, "");
		// Both the code button and next check the phone first.
		clickExpectingToast(forget, R.id.getcaptchas, "请输入您的手机号码");
		next(forget, "", "");
		assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
		// Next is refused until a code has been requested.
		next(forget, "13600000002", "123456");
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

		// a phone nobody registered gets no code
		type(forget, R.id.userphone, "13600000009");
		click(forget, R.id.getcaptchas);
		waitForToast("该手机号码尚未注册");
		// The refused request stored no code for that phone.
		assertNull(server.store().table(UserApi.CAPTCHAS).get("13600000009"));

		newUser("13600000002", "123456", "0");
		// Runs 61 seconds of main-looper tasks so timers posted by the earlier request have run
		// before a code is requested again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		String code = RegisterTest.requestCode(forget, "13600000002");
		// The code is tied to the phone it was sent to, so changing the phone is refused.
		next(forget, "13600000003", code);
		assertEquals("验证码对应的手机号码发生改变，请先获取验证码", ShadowToast.getTextOfLatestToast());
		next(forget, "13600000002", "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Picks a code that always differs from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		next(forget, "13600000002", code.equals("000000") ? "111111" : "000000");
		assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts started the next screen.
		assertNull(shadowOf(forget).getNextStartedActivity());
	}

	@Test
	public void newPasswordChecks() {
		newUser("13600000004", "123456", "0");
		UpdatePwdActivity update = startActivity(UpdatePwdActivity.class,
				intent(UpdatePwdActivity.class, "phone", "13600000004"));
		complete(update, "", "abc123");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		complete(update, "abc123", "");
		assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
		complete(update, "abc123", "abc124");
		assertEquals("您两次输入输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		// A mismatch clears both fields, keeps the screen open, and leaves the stored password
		// unchanged.
		assertEquals("", text(update, R.id.userpwd));
		assertEquals("", text(update, R.id.pwd_again));
		assertFalse(update.isFinishing());
		assertEquals("123456", UserApi.findUser(server.store(), "13600000004").get("password"));
	}
}
