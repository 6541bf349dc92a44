/*
 * Tests the driver information screen in its read-only and edit modes. The first test waits for
 * the account phone to load, shows that the screen opens read-only and does not open pickers, then
 * switches to edit mode, fills the fields through typing and wheel pickers, saves, and checks the
 * driver row on the stub server. The second test feeds one bad value at a time and expects each
 * check's toast, restoring the field each time so that only one check fails per submit.
 */
package com.torvovio.platform.driver;

import android.widget.EditText;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.DriverApi;
import com.torvovio.platform.ui.mine.driver.DriverInformationSetupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DriverInfoTest extends DriverTestBase {

	@Test
	public void driverEditsHisInfoWithThePickersAndSavesIt() {
		Map<String, Object> user = loggedIn("13800000001", "0");
		DriverInformationSetupActivity screen = startActivity(DriverInformationSetupActivity.class);
		waitWithClockRunning("account phone", () -> "13800000001".equals(textWithTag(screen, "tel")));
		assertEquals("编辑", text(screen, R.id.title_right));
		// Read-only until the title button is tapped; the fields are disabled and the sex row
		// opens no dialog.
		assertFalse(viewWithTag(screen, "username").isEnabled());
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(screen, R.id.driver_information_sex);
		assertEquals("read-only: no picker", dialogs, ShadowDialog.getShownDialogs().size());

		click(screen, R.id.titlelay_right);
		assertEquals("保存", text(screen, R.id.title_right));
		assertTrue(viewWithTag(screen, "username").isEnabled());
		typeWithTag(screen, "username", "张师傅");
		click(screen, R.id.driver_information_sex);
		pickWheelItem("女");
		// A year 30 years back is always within the birthday wheel's range.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 30);
		click(screen, R.id.driver_information_birthday);
		turnDateWheel(R.id.szzc_select_tiem_year, year);
		turnDateWheel(R.id.szzc_select_tiem_month, "06");
		turnDateWheel(R.id.szzc_select_tiem_day, "01");
		confirmWheel();
		typeWithTag(screen, "email", "zhang@example.com");
		click(screen, R.id.titlelay_right);

		waitForToastWithClockRunning("提交成功");
		assertEquals("编辑", text(screen, R.id.title_right));
		assertFalse(viewWithTag(screen, "email").isEnabled());
		// The phone is not typed; it comes from the account and is saved as it is.
		Map<String, Object> info = server.store().table(DriverApi.DRIVERS).get(user.get("user_id"));
		assertEquals("张师傅", info.get("username"));
		assertEquals("女", info.get("sex"));
		// The server column is named birthdata and holds the date as year-month-day.
		assertEquals(year + "-06-01", info.get("birthdata"));
		assertEquals("13800000001", info.get("tel"));
		assertEquals("zhang@example.com", info.get("email"));
	}

	@Test
	public void eachCheckStopsTheSaveWithItsMessage() {
		Map<String, Object> user = driver("13800000002", "李师傅");
		DriverInformationSetupActivity screen = startActivity(DriverInformationSetupActivity.class);
		waitWithClockRunning("saved info", () -> "李师傅".equals(textWithTag(screen, "username")));
		click(screen, R.id.titlelay_right);

		// Eleven characters exceeds the ten-character name limit, and the phone has only ten
		// digits.
		String[][] cases = { { "username", "一二三四五六七八九十一", "机手姓名不超过10个字" },
				{ "tel", "1380000000", "请输入正确手机格式" }, { "email", "zhang@", "邮箱格式不正确" },
				{ "birthdata", "", "请选择出生日期" } };
		for (String[] c : cases) {
			String before = textWithTag(screen, c[0]);
			typeWithTag(screen, c[0], c[1]);
			// Toasts are cleared before each submit so that a leftover message cannot match.
			ShadowToast.reset();
			clickExpectingToast(screen, R.id.submit, c[2]);
			// The old value is put back, so each later case fails only on its own field.
			typeWithTag(screen, c[0], before);
		}
		assertEquals("保存", text(screen, R.id.title_right));
		// No failed submit reached the server, so the saved name is unchanged and the screen stays
		// in edit mode.
		assertEquals("李师傅", server.store().table(DriverApi.DRIVERS).get(user.get("user_id")).get("username"));
		assertTrue(((EditText) viewWithTag(screen, "tel")).isEnabled());
	}
}
