/*
 * Covers the employer screens. The info screen loads the stored employer row read-only, switches
 * to an editable form from the title bar, validates each field in turn and saves to the stub
 * server. The rent-wanted manager lists only the logged-in user's posts. It marks one post done,
 * re-releases it, deletes another after a prompt, and opens a post's detail. Checks read both the
 * rows on screen and the EMPLOYERS and RENTOUTS tables.
 */
package com.torvovio.platform.owner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.EmployerApi;
import com.torvovio.platform.stubserver.RentApi;
import com.torvovio.platform.ui.home.rentout.RentoutDetailActivity;
import com.torvovio.platform.ui.mine.employer.EmployerInformationSetupActivity;
import com.torvovio.platform.ui.mine.employer.RentoutManagerActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The employer (雇主) info and the employer's rent-wanted posts (求租管理). */
public class EmployerTest extends OwnerTestBase {

	@Test
	public void employerInfoIsShownThenEditedPastItsChecks() {
		Object me = loggedIn("13800001331", "0").get("user_id");
		insertRow(EmployerApi.EMPLOYERS, "user_id", me, "company", "宏达建设", "username", "李工", "tel",
				"13700000007", "email", "", "address", "杭州市上城区");
		EmployerInformationSetupActivity info = startActivity(EmployerInformationSetupActivity.class);
		waitWithClockRunning("employer info", () -> textWithTag(info, "username").equals("李工"));
		assertEquals("宏达建设", textWithTag(info, "company"));
		// The form starts read-only; tapping the right side of the title bar switches it to edit
		// mode, and that same button then acts as save.
		assertFalse(viewWithTag(info, "tel").isEnabled());

		click(info, R.id.titlelay_right);
		assertEquals("保存", text(info, R.id.title_right));
		assertTrue(viewWithTag(info, "tel").isEnabled());
		// a private person leaves the company empty, as its hint says
		String[][] steps = { { "company", "", null }, { "tel", "", "请填写联系电话" }, { "tel", "12345", "请输入正确手机格式" }, { "tel", "13700000008", null },
				{ "email", "li@", "邮箱格式不正确" }, { "email", "li@example.com", null }, { "username", "", "请填写联系人" },
				{ "username", "李工程师", null }, { "address", "", "请填写地址" } };
		// Each step types a value into the tagged field. When a toast is given, it taps save and
		// expects that refusal; a null toast means the value passes and stays in place for the
		// checks that follow. This is how the empty company survives to the final save.
		for (String[] step : steps) {
			typeWithTag(info, step[0], step[1]);
			if (step[2] != null) {
				clickExpectingToast(info, R.id.titlelay_right, step[2]);
			}
		}
		typeWithTag(info, "address", "杭州市滨江区");
		// The final save goes through the submit button once every field is valid.
		click(info, R.id.submit);
		waitForToastWithClockRunning("修改成功");
		assertEquals("编辑", text(info, R.id.title_right));
		Map<String, Object> employer = server.store().table(EmployerApi.EMPLOYERS).get(me);
		assertEquals("", employer.get("company"));
		assertEquals("13700000008", employer.get("tel"));
		assertEquals("li@example.com", employer.get("email"));
		assertEquals("李工程师", employer.get("username"));
		assertEquals("杭州市滨江区", employer.get("address"));
	}

	@Test
	public void rentWantedPostsAreMarkedDoneReReleasedDeletedAndOpened() {
		Object me = loggedIn("13800001332", "0").get("user_id");
		Map<String, Object> wanted = insertRow(RentApi.RENTOUTS, "user_id", me, "rentalstate", "求租", "type",
				"汽车吊", "brand", "三一", "tonnage", "25", "address", "浙江省杭州市", "createdate", OLD_DATE);
		Map<String, Object> expired = insertRow(RentApi.RENTOUTS, "user_id", me, "rentalstate", "已失效",
				"type", "履带吊", "brand", "徐工", "tonnage", "50", "address", "浙江省宁波市", "createdate", OLD_DATE);
		// A post owned by user 999 must not appear, so the list shows two rows.
		insertRow(RentApi.RENTOUTS, "user_id", "999", "rentalstate", "求租", "createdate", OLD_DATE);
		RentoutManagerActivity posts = startActivity(RentoutManagerActivity.class);
		ListView list = refreshList(posts);
		waitForRows(list, 2);
		// The title is tonnage, 吨, brand and type followed by 求租, even for the expired post: 50,
		// 徐工 and 履带吊 give 50吨徐工履带吊求租.
		assertEquals("50吨徐工履带吊求租", rowText(list, 0, R.id.rental_title));
		assertEquals("已失效", rowText(list, 0, R.id.rental_state));
		assertEquals("个人", rowText(list, 0, R.id.rental_merchant));

		tapRow(list, 1);
		Intent detail = started(posts, RentoutDetailActivity.class);
		assertEquals("manager", detail.getStringExtra("callFlags"));
		// Row 1 holds the post that is still wanted, which is the one marked done and re-released
		// below.
		assertEquals(textOf(wanted, "findrent_id"), detail.getStringExtra("findrentid"));

		clickInRow(list, 1, R.id.rentout_manager_done);
		waitForToastWithClockRunning("已成交");
		waitWithClockRunning("done", () -> rowCount(list) == 2 && rowText(list, 1, R.id.rental_state).equals("已成交"));
		// A finished post keeps its row but hides its done button.
		assertEquals(View.INVISIBLE, rowView(list, 1).findViewById(R.id.rentout_manager_done).getVisibility());
		assertEquals("已成交", server.store().table(RentApi.RENTOUTS).get(wanted.get("findrent_id")).get("rentalstate"));

		clickInRow(list, 1, R.id.rentout_manager_release);
		waitForToastWithClockRunning("重新发布成功");
		// After re-release the post is back to 求租 and sits in row 0, so the expired post is now
		// row 1 and is the one deleted next.
		waitWithClockRunning("re-released first", () -> rowCount(list) == 2
				&& rowText(list, 0, R.id.rental_state).equals("求租"));
		assertEquals("25吨三一汽车吊求租", rowText(list, 0, R.id.rental_title));

		clickInRow(list, 1, R.id.rentout_manager_delete);
		confirmPrompt("确定删除该信息么？");
		waitForToastWithClockRunning("删除成功");
		waitForRows(list, 1);
		assertNull(server.store().table(RentApi.RENTOUTS).get(expired.get("findrent_id")));
	}
}
