/*
 * Seeds customer rows straight into the stub server's CUSTOMERS table, then drives the manager's
 * customer screens. CustomerActivity lists only the logged-in user's rows, newest modifydate first
 * and ten per page, with a fuzzy search that ignores surrounding spaces. CustomerAddActivity
 * checks each field before saving. CustomerDetailActivity loads a row by member_id and opens
 * CustomerEditActivity. Screens pass user_id and member_id as string extras, and a child's
 * RESULT_OK is fed back with receiveResult so the parent reloads.
 */
package com.torvovio.platform.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.ManagerApi;
import com.torvovio.platform.ui.home.customer.CustomerActivity;
import com.torvovio.platform.ui.home.customer.CustomerAddActivity;
import com.torvovio.platform.ui.home.customer.CustomerDetailActivity;
import com.torvovio.platform.ui.home.customer.CustomerEditActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The manager's customers (list and search, add, detail, edit). */
public class CustomerTest extends AppTestBase {

	/** A customer of the user, changed at the given time (epoch millis). */
	static Map<String, Object> customer(Object userId, String company, String membernae, long modified) {
		// Phone and address are fixed, and modifydate is stored as a string of epoch millis, which
		// sets the list order.
		return insertRow(ManagerApi.CUSTOMERS, "user_id", userId, "company", company, "membernae", membernae, "tel",
				"13900000000", "address", "杭州市西湖区", "modifydate", String.valueOf(modified));
	}

	@Test
	public void listPagesAndSearchesTheUsersCustomers() {
		Object me = loggedIn("13800000101", "1").get("user_id");
		for (int i = 1; i <= 12; i++) {
			// Every third index gets 三一, so i = 3, 6, 9 and 12 give four 三一 rows among twelve,
			// modified 1000 ms apart.
			customer(me, (i % 3 == 0 ? "三一" : "远航") + "公司" + i, "联系人" + i, 1000L * i);
		}
		// A row of another user, with the latest modifydate, must never be listed.
		customer("999", "别人的公司", "别人", 99999);
		CustomerActivity activity = startActivity(CustomerActivity.class);
		ListView list = listView(activity, R.id.customer_manager_refushlistView);

		// The first page holds ten rows, led by the newest, 三一公司12 at 12000 ms.
		waitForRows(list, 10);
		assertEquals("三一公司12", rowText(list, 0, R.id.customer_item_company));
		// Scrolling to the end loads the last two, ending with the oldest, 远航公司1.
		scrollToEnd(list);
		waitForRows(list, 12);
		assertEquals("远航公司1", rowText(list, 11, R.id.customer_item_company));

		// The spaces around the query do not stop it matching the four 三一 rows, again newest
		// first.
		type(activity, R.id.customer_manager_fuzzyquery, " 三一 ");
		click(activity, R.id.search);
		waitForRows(list, 4);
		assertEquals("三一公司3", rowText(list, 3, R.id.customer_item_company));

		type(activity, R.id.customer_manager_fuzzyquery, "没有这家");
		click(activity, R.id.search);
		// No match shows the empty toast and clears the list.
		waitForToastWithClockRunning("暂无客户信息");
		assertEquals(0, rowCount(list));
	}

	@Test
	public void addChecksEachFieldThenTheNewCustomerIsListed() {
		Object me = loggedIn("13800000102", "1").get("user_id");
		CustomerActivity customers = startActivity(CustomerActivity.class);
		ListView list = listView(customers, R.id.customer_manager_refushlistView);
		// The empty toast marks the end of the first load before 添加 is tapped.
		waitForToastWithClockRunning("暂无客户信息");
		click(customers, R.id.add);
		Intent addIntent = shadowOf(customers).getNextStartedActivity();
		assertEquals(String.valueOf(me), addIntent.getStringExtra("user_id"));
		CustomerAddActivity add = startActivity(CustomerAddActivity.class, addIntent);

		// Starts from a valid form and breaks one field at a time, restoring it after each
		// refusal.
		fill(add, "王经理", "大桥建设", "杭州市滨江区", "13900001111", "wang@example.com");
		type(add, R.id.customer_add_membernae, "");
		assertRefused(add, "联系人不能为空");
		// Eleven characters is one over the limit of ten.
		type(add, R.id.customer_add_membernae, "一二三四五六七八九十一");
		assertRefused(add, "联系人不超过10个字");
		type(add, R.id.customer_add_membernae, "王经理");
		type(add, R.id.customer_add_company, "");
		assertRefused(add, "公司名称不能为空");
		type(add, R.id.customer_add_company, "大桥建设");
		type(add, R.id.customer_add_address, "");
		assertRefused(add, "公司地址不能为空");
		type(add, R.id.customer_add_address, "杭州市滨江区");
		type(add, R.id.customer_add_tel, "1390000");
		assertRefused(add, "请输入正确手机号码");
		type(add, R.id.customer_add_tel, "13900001111");
		type(add, R.id.customer_add_email, "wang.example.com");
		assertRefused(add, "邮箱格式不正确");
		type(add, R.id.customer_add_email, "wang@example.com");
		// Fax has no refusal step here; a value is set to check that it is saved.
		type(add, R.id.customer_add_fax, "0571-88886666");

		click(add, R.id.customer_add_add);
		waitForToast("添加成功");
		waitForFinishWithResult(add, Activity.RESULT_OK);
		List<Map<String, Object>> saved = server.store().table(ManagerApi.CUSTOMERS).where("user_id", me);
		assertEquals(1, saved.size());
		assertEquals("0571-88886666", saved.get(0).get("fax"));
		assertEquals("wang@example.com", saved.get(0).get("email"));

		// Passing RESULT_OK back to the list makes it reload and show the new row.
		shadowOf(customers).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitForRows(list, 1);
		assertEquals("大桥建设", rowText(list, 0, R.id.customer_item_company));
		tapRow(list, 0);
		Intent detail = started(customers, CustomerDetailActivity.class);
		// The detail screen gets the saved row's member_id as a string extra.
		assertEquals(String.valueOf(saved.get(0).get("member_id")), detail.getStringExtra("member_id"));
	}

	private static void fill(Activity add, String membernae, String company, String address, String tel, String email) {
		type(add, R.id.customer_add_membernae, membernae);
		type(add, R.id.customer_add_company, company);
		type(add, R.id.customer_add_address, address);
		type(add, R.id.customer_add_tel, tel);
		type(add, R.id.customer_add_email, email);
	}

	/** Taps 提交 and expects that toast, the screen still open and nothing saved. */
	private static void assertRefused(Activity add, String toast) {
		clickExpectingToast(add, R.id.customer_add_add, toast);
		assertFalse(add.isFinishing());
		// The whole table is checked, which works only because the test seeds no customer rows.
		assertEquals(0, server.store().table(ManagerApi.CUSTOMERS).size());
	}

	@Test
	public void detailOpensTheEditFormWhoseSaveShowsInTheDetail() {
		Object me = loggedIn("13800000103", "1").get("user_id");
		Map<String, Object> row = customer(me, "远航吊装", "李工", 1000);
		CustomerDetailActivity detail = startActivity(CustomerDetailActivity.class,
				intent(CustomerDetailActivity.class, "member_id", String.valueOf(row.get("member_id"))));
		// Waits, with the clock running, until the detail fields are filled from the server.
		waitWithClockRunning("details", () -> text(detail, R.id.customer_details_company).equals("远航吊装"));
		assertEquals("李工", text(detail, R.id.customer_details_membernae));
		assertEquals("杭州市西湖区", text(detail, R.id.customer_details_address));

		click(detail, R.id.title_right);
		Intent editIntent = started(detail, CustomerEditActivity.class);
		CustomerEditActivity edit = startActivity(CustomerEditActivity.class, editIntent);
		// The edit form opens filled with the current values.
		assertEquals("远航吊装", text(edit, R.id.customer_edit_company));
		assertEquals("13900000000", text(edit, R.id.customer_edit_tel));

		type(edit, R.id.customer_edit_company, "远航重工");
		// Mobile is a separate field from tel.
		type(edit, R.id.customer_edit_mobile, "0571-12345678");
		click(edit, R.id.customer_edit_add);
		waitForToast("修改成功");
		waitForFinishWithResult(edit, Activity.RESULT_OK);
		Map<String, Object> saved = server.store().table(ManagerApi.CUSTOMERS).get(row.get("member_id"));
		assertEquals("远航重工", saved.get("company"));
		assertEquals("0571-12345678", saved.get("mobile"));
		// Fields that were not typed in keep their stored values.
		assertEquals("李工", saved.get("membernae"));

		// RESULT_OK makes the detail reload from the server.
		shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, null);
		waitWithClockRunning("reloaded details", () -> text(detail, R.id.customer_details_company).equals("远航重工"));
		assertEquals("0571-12345678", text(detail, R.id.customer_details_mobile));

		// The server holds the add form's rules: a refused save closes the form without RESULT_OK.
		click(detail, R.id.title_right);
		edit = startActivity(CustomerEditActivity.class, shadowOf(detail).getNextStartedActivity());
		// A five-digit tel is refused, and the stored tel keeps its seeded value.
		type(edit, R.id.customer_edit_tel, "12345");
		click(edit, R.id.customer_edit_add);
		waitForToast("请输入正确手机号码");
		waitForFinishWithResult(edit, Activity.RESULT_CANCELED);
		assertEquals("13900000000", server.store().table(ManagerApi.CUSTOMERS).get(row.get("member_id")).get("tel"));
	}
}
