/*
 * Drives the three edit screens opened from account settings through their local checks, a refusal
 * from the stub server where there is one, and a successful save. It then reads the server's users
 * table and the saved profile preferences to confirm what was stored. Each test logs in its own
 * phone number, so no two tests touch the same user row. The password test ends by logging in
 * again, showing that the old password is refused and the new one is accepted.
 */
package com.torvovio.platform.mine;

import android.app.Activity;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.ui.mine.setup.NicknameEditActivity;
import com.torvovio.platform.ui.mine.setup.PasswordEditActivity;
import com.torvovio.platform.ui.mine.setup.PhoneEditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The edit screens of the account settings: nickname, phone, password. */
public class EditTest extends AppTestBase {

	/** Types into the field with that tag and taps 保存. */
	private static void submit(Activity activity, String tag, String value) {
		// The value is typed before the tap, so the screen validates exactly this text; fields not
		// named here keep whatever was typed into them earlier.
		typeWithTag(activity, tag, value);
		click(activity, R.id.submit);
	}

	private static Object stored(Map<String, Object> user, String key) {
		// Reads the column straight from the stub server's store, keyed by the user_id of the row
		// that loggedIn returned, so it shows what the server saved rather than what the screen
		// displays.
		return server.store().table(UserApi.USERS).get(user.get("user_id")).get(key);
	}

	@Test
	public void nicknameIsCheckedThenSaved() {
		Map<String, Object> user = loggedIn("13910000001", "0");
		NicknameEditActivity edit = startActivity(NicknameEditActivity.class,
				intent(NicknameEditActivity.class, "username", "旧昵称"));
		assertEquals("旧昵称", textWithTag(edit, "username"));
		click(edit, R.id.delete);
		assertEquals("", textWithTag(edit, "username"));
		// With the field cleared by the delete button, saving is refused locally.
		clickExpectingToast(edit, R.id.submit, "昵称不能为空");
		// Twelve characters, past the limit, so the screen refuses with a toast and sends nothing;
		// the stored username is still the phone number the account began with.
		submit(edit, "username", "一二三四五六七八九十十一");
		assertEquals("昵称不能11个字符", ShadowToast.getTextOfLatestToast());
		assertEquals("13910000001", stored(user, "username"));

		submit(edit, "username", "挖机老李");
		waitForToast("修改成功");
		waitForFinishWithResult(edit, Activity.RESULT_OK);
		assertEquals("挖机老李", stored(user, "username"));
		// A successful save writes the new nickname both to the server row and to the local
		// profile preferences.
		assertEquals("挖机老李", profilePreferences().getString("username", null));
	}

	@Test
	public void phoneIsCheckedThenSaved() {
		Map<String, Object> user = loggedIn("13910000002", "0");
		newUser("13910000009", "123456", "0");
		PhoneEditActivity edit = startActivity(PhoneEditActivity.class,
				intent(PhoneEditActivity.class, "phone", "13910000002"));
		assertEquals("13910000002", textWithTag(edit, "phone"));
		// Seven digits fail the local format check before any request is made.
		submit(edit, "phone", "1391000");
		assertEquals("请输入正确格式手机号", ShadowToast.getTextOfLatestToast());
		// another user's number is refused by the server
		submit(edit, "phone", "13910000009");
		waitForToast("该手机号码已被使用");
		assertFalse(edit.isFinishing());

		submit(edit, "phone", "15012345678");
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());
		assertEquals("15012345678", stored(user, "phone"));
		// Changing the phone leaves loginname untouched, so the account still logs in with its
		// original number.
		assertEquals("13910000002", stored(user, "loginname"));
	}

	@Test
	public void passwordIsCheckedThenOnlyTheNewOneLogsIn() {
		loggedIn("13910000003", "0");
		PasswordEditActivity edit = startActivity(PasswordEditActivity.class);
		typeWithTag(edit, "oldpwd", "123456");
		type(edit, R.id.newpassword2, "abc");
		// abc is three characters, under the 6 to 20 range, so the length check fires before the
		// two fields are compared.
		submit(edit, "newpwd", "abc");
		assertEquals("请输入6-20位密码", ShadowToast.getTextOfLatestToast());
		// abcdef12 has a valid length of 8, but the confirm field still holds abc, so the mismatch
		// check fires next.
		submit(edit, "newpwd", "abcdef12");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		click(edit, R.id.newpassword_delete2);
		assertEquals("", ((TextView) edit.findViewById(R.id.newpassword2)).getText().toString());

		// a wrong old password is refused by the server
		typeWithTag(edit, "oldpwd", "654321");
		type(edit, R.id.newpassword2, "abcdef12");
		submit(edit, "newpwd", "abcdef12");
		waitForToast("原密码错误");
		assertFalse(edit.isFinishing());

		typeWithTag(edit, "oldpwd", "123456");
		// Both new-password fields still hold abcdef12 from the refused attempt, so only the old
		// password needs correcting before the second submit.
		click(edit, R.id.submit);
		waitForToast("修改成功");
		assertTrue(edit.isFinishing());

		LoginActivity login = startActivity(LoginActivity.class);
		logIn(login, "13910000003", "123456");
		waitForToast("密码错误，请重新输入");
		logIn(login, "13910000003", "abcdef12");
		waitForToast("登录成功");
	}
}
