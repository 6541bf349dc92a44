/*
 * Exercises SetupActivity against the stub server. It first shows the locally saved profile, then
 * the server's, and writes the server's values into the profile preferences. Its rows start the
 * three edit screens with the current values. The avatar flow goes from the choose-image dialog
 * through an album pick to an upload, and logout asks first and clears the saved profile only once
 * confirmed.
 */
package com.torvovio.platform.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.ui.mine.setup.NicknameEditActivity;
import com.torvovio.platform.ui.mine.setup.PasswordEditActivity;
import com.torvovio.platform.ui.mine.setup.PhoneEditActivity;
import com.torvovio.platform.ui.mine.setup.SetupActivity;
import com.torvovio.platform.utils.dialog.DialogChooseImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account settings (SetupActivity): the server's profile, the avatar, the edit screens it opens, logout. */
public class SetupTest extends AppTestBase {

	@Test
	public void showsTheServersProfileAndSavesIt() {
		Map<String, Object> user = loggedIn("13900000001", "0");
		Map<String, Object> change = new LinkedHashMap<String, Object>();
		change.put("username", "老王");
		change.put("sex", "男");
		change.put("createdate", "2016-03-08 10:20:30");
		// Changing the stored row before the screen opens makes the server's profile differ from
		// the saved one, so the wait below can tell when the server's reply has arrived.
		server.store().table(UserApi.USERS).update(user.get("user_id"), change);

		SetupActivity setup = startActivity(SetupActivity.class);
		// the saved profile at once, then the server's
		assertEquals("账号设置", text(setup, R.id.title));
		waitUntil("server profile", () -> "老王".equals(textWithTag(setup, "username")));
		assertEquals("13900000001", textWithTag(setup, "phone"));
		assertEquals("13900000001", textWithTag(setup, "loginname"));
		// The stored createdate is a full timestamp; the screen shows only its date part,
		// 2016-03-08.
		assertEquals("2016-03-08", textWithTag(setup, "createdate"));
		assertEquals("老王", profilePreferences().getString("username", null));
		assertEquals("男", profilePreferences().getString("sex", null));
		assertEquals("13900000001", profilePreferences().getString("loginname", null));

		// the rows open the edit screens with the current values
		click(setup, R.id.mine_setup_nickname);
		Intent nickname = started(setup, NicknameEditActivity.class);
		assertEquals("老王", nickname.getStringExtra("username"));
		click(setup, R.id.mine_setup_tel);
		Intent phone = started(setup, PhoneEditActivity.class);
		assertEquals("13900000001", phone.getStringExtra("phone"));
		click(setup, R.id.mine_setup_password);
		started(setup, PasswordEditActivity.class);
	}

	@Test
	public void avatarFromTheAlbumIsUploadedSavedAndShown() throws Exception {
		Map<String, Object> user = loggedIn("13900000002", "0");
		SetupActivity setup = startActivity(SetupActivity.class);
		// Waits until the profile load has finished, shown by createdate being saved and the phone
		// filled in, before starting the avatar flow.
		waitUntil("profile", () -> profilePreferences().contains("createdate") && !"".equals(textWithTag(setup, "phone")));

		click(setup, R.id.mine_setup_imghead);
		Dialog choose = latestDialog();
		assertTrue(choose.isShowing());
		choose.findViewById(R.id.dialog_chooseimages).performClick();
		// Choosing the album starts a pick for result and closes the dialog; the result below is
		// delivered against this same intent, so it arrives under CODE_ALBUM.
		ShadowActivity.IntentForResult album = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		assertEquals(DialogChooseImage.CODE_ALBUM, album.requestCode);
		assertFalse(choose.isShowing());

		// the album hands back a file:// Uri of the picture chosen
		File picture = imageFile("head.png", 12, 8, 0);
		shadowOf(setup).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitForToast("头像修改成功");

		String url = (String) server.store().table(UserApi.USERS).get(user.get("user_id")).get("imghead");
		// The stored URL points at the stub server's files path, so the picture went through an
		// upload before the user row was updated.
		assertTrue(url, url.startsWith(server.base() + "/files/"));
		waitUntil("saved head image", () -> url.equals(profilePreferences().getString("imghead", null)));
		ImageView head = (ImageView) viewWithTag(setup, "imghead");
		waitUntil("head image shown", () -> {
			Drawable shown = head.getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 12;
		});
	}

	@Test
	public void logoutAfterThePromptClearsTheProfile() {
		loggedIn("13900000003", "0");
		SetupActivity setup = startActivity(SetupActivity.class);
		click(setup, R.id.loginout);
		Dialog prompt = latestDialog();
		assertEquals("确定退出登录？", ((TextView) prompt.findViewById(R.id.dialog_prompt_content)).getText().toString());
		prompt.findViewById(R.id.dialog_no).performClick();
		// Runs pending main-thread work, so any effect of the cancel would have happened before
		// the checks below.
		ShadowLooper.idleMainLooper();
		assertTrue(profilePreferences().contains("user_id"));
		assertNull(shadowOf(setup).getNextStartedActivity());

		click(setup, R.id.loginout);
		confirmPrompt("确定退出登录？");
		assertFalse(profilePreferences().contains("user_id"));
		assertFalse(profilePreferences().contains("loginname"));
		started(setup, LoginActivity.class);
		assertTrue(setup.isFinishing());
	}
}
