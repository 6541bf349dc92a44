/*
 * Drives the owner info screen against the stub server and checks both the on-screen fields and
 * the stored owners row. The first test seeds a personal record and switches the screen into edit
 * mode. It turns the record into a company record, sees saving refused until a licence image is
 * picked, then saves and reopens the screen to find the company data back. The second test starts
 * with no owner row and walks the personal form through each validation toast in turn before its
 * first successful save.
 */
package com.torvovio.platform.owner;

import android.view.View;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.OwnerApi;
import com.torvovio.platform.ui.mine.owner.OwnerInfoActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owner (机主) info, viewed and edited as 个人 or as 单位 with the business licence. */
public class OwnerInfoTest extends OwnerTestBase {

	@Test
	public void showsThePersonalRecordAndSavesItAsACompanyWithItsLicence() throws Exception {
		// The user_id from the login keys both the seeded owner row and the later lookups in the
		// owners table.
		Object me = loggedIn("13800001301", "0").get("user_id");
		// The owners row keeps the owner type under merchar and the licence under bussiness; the
		// empty bussiness here is what a company save later replaces with an uploaded file URL.
		insertRow(OwnerApi.OWNERS, "user_id", me, "merchar", "个人", "username", "张三", "tel", "13800001301",
				"email", "", "address", "杭州市西湖区", "bussiness", "");
		OwnerInfoActivity info = startActivity(OwnerInfoActivity.class);
		// The record loads asynchronously, so the test waits with the clock running until the name
		// is filled before reading the other fields.
		waitWithClockRunning("owner info", () -> text(info, R.id.owner_name).equals("张三"));
		assertEquals("个人", text(info, R.id.owner_type));
		assertEquals("杭州市西湖区", text(info, R.id.owner_address));
		// A personal record shows only the personal block; the regional block holds the company
		// fields.
		assertEquals(View.VISIBLE, info.findViewById(R.id.personal).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.regional).getVisibility());

		// The right title button toggles edit mode, and its label tells which mode is on.
		click(info, R.id.titlelay_right);
		assertEquals("保存", text(info, R.id.title_right));
		// Choosing 单位 on the type wheel is what reveals the company block.
		pickWheelItem(info, R.id.owner_type, "单位");
		assertEquals(View.VISIBLE, info.findViewById(R.id.regional).getVisibility());
		type(info, R.id.owner_company, "顺达吊装");
		type(info, R.id.owner_contactperson, "王经理");
		type(info, R.id.owner_manage_phone, "13900000009");
		type(info, R.id.owner_manage_address, "杭州市滨江区");
		// Every company field is filled but no licence picked, so the save is refused with this
		// toast, whose text ends in a space.
		clickExpectingToast(info, R.id.titlelay_right, "请选择营业执照 ");

		pickPhoto(info, R.id.license, "licence.png");
		click(info, R.id.titlelay_right);
		waitForToastWithClockRunning("修改信息成功");
		assertEquals("编辑", text(info, R.id.title_right));
		Map<String, Object> owner = server.store().table(OwnerApi.OWNERS).get(me);
		assertEquals("单位", owner.get("merchar"));
		assertEquals("顺达吊装", owner.get("company"));
		// The contact person typed into the company form is stored in the username column.
		assertEquals("王经理", owner.get("username"));
		assertTrue(String.valueOf(owner.get("bussiness")).startsWith(server.base() + "/files/"));
		// The saved owner type is also kept in the profile preferences under merchant.
		assertEquals("单位", profilePreferences().getString("merchant", null));

		// Opened again, the company record shows with its licence kept.
		OwnerInfoActivity again = startActivity(OwnerInfoActivity.class);
		waitWithClockRunning("company", () -> text(again, R.id.owner_company).equals("顺达吊装"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.regional).getVisibility());
		assertEquals("13900000009", text(again, R.id.owner_manage_phone));
	}

	@Test
	public void aNewOwnerFillsInThePersonalFormPastItsChecks() {
		// No owner row is seeded, so the form opens empty with no type chosen.
		Object me = loggedIn("13800001302", "0").get("user_id");
		OwnerInfoActivity info = startActivity(OwnerInfoActivity.class);
		// Before edit mode is entered and a type picked, the save button only answers with the
		// choose-a-type toast.
		clickExpectingToast(info, R.id.personalbtn, "请选择类别");

		click(info, R.id.titlelay_right);
		pickWheelItem(info, R.id.owner_type, "个人");
		// Each step is a field id name, the text to type, and the toast expected on save, or null
		// when that value passes. For example, an 11-character name fails the 10-character limit,
		// and a 2-character name then passes.
		String[][] steps = { { "owner_name", "", "请填写个人姓名" }, { "owner_name", "欧阳一二三四五六七八九", "个人姓名不超过10个字" },
				{ "owner_name", "李四", null }, { "owner_phone", "1380000", "请输入正确手机号码" },
				{ "owner_phone", "13800001302", null }, { "owner_email", "lisi@", "请输入正确邮箱" },
				{ "owner_email", "lisi@example.com", null }, { "owner_address", "", "请填写地址" } };
		for (String[] step : steps) {
			// Fields are found by resource name, so each step's first entry must match an id in
			// the layout.
			type(info, info.getResources().getIdentifier(step[0], "id", info.getPackageName()), step[1]);
			if (step[2] != null) {
				clickExpectingToast(info, R.id.personalbtn, step[2]);
			}
		}
		// None of the refused saves wrote anything: there is still no owners row for this user.
		assertEquals(null, server.store().table(OwnerApi.OWNERS).get(me));
		// The last step left the address empty; filling it clears the final check.
		type(info, R.id.owner_address, "宁波市鄞州区");
		click(info, R.id.personalbtn);
		waitForToastWithClockRunning("修改信息成功");
		Map<String, Object> owner = server.store().table(OwnerApi.OWNERS).get(me);
		assertEquals("个人", owner.get("merchar"));
		assertEquals("李四", owner.get("username"));
		assertEquals("lisi@example.com", owner.get("email"));
		// A personal save stores an empty licence value.
		assertEquals("", owner.get("bussiness"));
	}
}
