/*
 * Exercises RegisterActivity against the stub server. Tapping 获取 asks the server for a code, which
 * it stores in its CAPTCHAS table under the phone, and starts a 60-second countdown. Submitting
 * checks the form in a fixed order before a user row is written. The tests read the code straight
 * from that table and advance the main looper to run out the countdown. A phone that already has a
 * user is refused both when asking for a code and at submit. The agreement link opens
 * RegistrationProtocolActivity with its text loaded into a WebView.
 */
package com.torvovio.platform.login;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.ui.login.RegisterActivity;
import com.torvovio.platform.ui.login.RegistrationProtocolActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register (RegisterActivity) with a code from CAPTCHAS, and the registration agreement. */
public class RegisterTest extends AppTestBase {

	/**
	 * Taps 获取 and returns the code the server made for the phone (the "SMS"), once the reply
	 * has reached the screen (capphone and capnumber, which it compares with).
	 */
	static String requestCode(final android.app.Activity activity, final String phone) {
		type(activity, R.id.userphone, phone);
		click(activity, R.id.getcaptchas);
		// Waiting on the activity's own fields, not only on the server table, makes sure the reply
		// has been handled on screen before the form is submitted.
		waitUntil("code for " + phone, () -> phone.equals(fieldValue(activity, "capphone"))
				&& !"".equals(fieldValue(activity, "capnumber")));
		return String.valueOf(server.store().table(UserApi.CAPTCHAS).get(phone).get("code"));
	}

	private static void fill(RegisterActivity activity, String phone, String pwd, String again, String code) {
		type(activity, R.id.userphone, phone);
		type(activity, R.id.pwd, pwd);
		type(activity, R.id.pwd_agein, again);
		type(activity, R.id.captchas, code);
		click(activity, R.id.registbtn);
	}

	@Test
	public void registerThenLogIn() {
		RegisterActivity register = startActivity(RegisterActivity.class);
		String code = requestCode(register, "13700000001");
		Button get = (Button) register.findViewById(R.id.getcaptchas);
		// Right after a code is sent, the button shows the countdown and cannot be tapped.
		assertEquals("60秒", get.getText().toString());
		assertFalse(get.isClickable());
		// Advancing 61 seconds runs the countdown to its end, which restores the label and makes
		// the button tappable again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals("获取", get.getText().toString());
		assertTrue(get.isClickable());

		fill(register, "13700000001", "abc123", "abc123", code);
		waitForToast("注册成功");
		assertTrue(register.isFinishing());
		Map<String, Object> user = UserApi.findUser(server.store(), "13700000001");
		// The stored user keeps the password as typed and gets identitytype "0".
		assertEquals("abc123", user.get("password"));
		assertEquals("0", user.get("identitytype"));

		LoginActivity login = startActivity(LoginActivity.class);
		// The new account logs in with the same phone and password.
		logIn(login, "13700000001", "abc123");
		waitForToast("登录成功");
	}

	@Test
	public void formChecks() {
		RegisterActivity register = startActivity(RegisterActivity.class);
		// Each rule is met in turn, so each toast shows the first rule the form stops at.
		type(register, R.id.userphone, "");
		clickExpectingToast(register, R.id.getcaptchas, "请输入您的手机号码");
		// Seven digits is not a valid phone, for 获取 as well as for submit.
		type(register, R.id.userphone, "1370000");
		clickExpectingToast(register, R.id.getcaptchas, "请输入正确的手机号码");

		fill(register, "", "abc123", "abc123", "");
		assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
		fill(register, "1370000", "abc123", "abc123", "");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		fill(register, "13700000002", "", "abc123", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Five characters is below the 6 to 20 range.
		fill(register, "13700000002", "abc12", "abc12", "");
		assertEquals("请输入6~20位密码", ShadowToast.getTextOfLatestToast());
		fill(register, "13700000002", "abc123", "", "");
		assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
		// A mismatch also empties both password fields.
		fill(register, "13700000002", "abc123", "abc124", "");
		assertEquals("您两次输入输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(register, R.id.pwd));
		assertEquals("", text(register, R.id.pwd_agein));
		// A typed code is refused while none has been requested.
		fill(register, "13700000002", "abc123", "abc123", "123456");
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

		String code = requestCode(register, "13700000002");
		// The code belongs to the phone it was sent to, so changing the phone before submit is
		// refused.
		fill(register, "13700000003", "abc123", "abc123", code);
		assertEquals("验证码对应的手机号码发生改变，请先获取验证码", ShadowToast.getTextOfLatestToast());
		fill(register, "13700000002", "abc123", "abc123", "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Picks a six-digit code that cannot equal the real one.
		fill(register, "13700000002", "abc123", "abc123", code.equals("000000") ? "111111" : "000000");
		assertEquals("输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		// None of the refused submits created a user.
		assertNull(UserApi.findUser(server.store(), "13700000002"));
	}

	@Test
	public void aPhoneRegisteredAlreadyIsRefused() {
		newUser("13700000004", "123456", "0");
		RegisterActivity register = startActivity(RegisterActivity.class);
		type(register, R.id.userphone, "13700000004");
		// The server refuses a code for a phone that already has a user.
		click(register, R.id.getcaptchas);
		waitForToast("该手机号码已注册");
		// Runs out any countdown so 获取 can be tapped again for the next phone.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

		// registered by someone else between the code and the submit
		String code = requestCode(register, "13700000005");
		// Adding the user after the code was sent leaves only the submit to catch the duplicate.
		newUser("13700000005", "999999", "0");
		fill(register, "13700000005", "abc123", "abc123", code);
		waitForToast("该手机号码已注册");
		assertFalse(register.isFinishing());
		// The refused submit leaves the screen open and the existing user's password untouched.
		assertEquals("999999", UserApi.findUser(server.store(), "13700000005").get("password"));
	}

	@Test
	public void agreementShowsTheProtocolText() {
		RegisterActivity register = startActivity(RegisterActivity.class);
		click(register, R.id.registration_protocol);
		Intent next = started(register, RegistrationProtocolActivity.class);

		RegistrationProtocolActivity protocol = startActivity(RegistrationProtocolActivity.class, next);
		assertEquals("用户注册协议", text(protocol, R.id.title));
		WebView content = (WebView) protocol.findViewById(R.id.content);
		// The agreement is loaded with loadDataWithBaseURL, and its data is exactly the
		// register_protocol_content string.
		assertNotNull(shadowOf(content).getLastLoadDataWithBaseURL());
		assertEquals(protocol.getString(R.string.register_protocol_content),
				shadowOf(content).getLastLoadDataWithBaseURL().data);
		// The left title button closes the agreement.
		click(protocol, R.id.titlelay_left);
		assertTrue(protocol.isFinishing());
	}
}
