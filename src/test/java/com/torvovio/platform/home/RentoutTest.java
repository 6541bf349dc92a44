/*
 * Tests rent-wanted ads: list filtering, the detail screen and publishing, each over rows made
 * with HomeTestBase's employer and rentout helpers. The list shows ads of every state, and the
 * place, type, brand and tonnage filters narrow it step by step. The detail shows the full phone
 * for an open ad, masks it for a closed deal and hides sharing, unless "callFlags" is "manager".
 * Publishing walks the form's checks in order, is sent back to employer setup when the employer
 * info is missing, and is confirmed in the store and in the refreshed list.
 */
package com.torvovio.platform.home;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.RentApi;
import com.torvovio.platform.ui.home.rentout.RentoutActivity;
import com.torvovio.platform.ui.home.rentout.RentoutDetailActivity;
import com.torvovio.platform.ui.home.rentout.RentoutReleaseActivity;
import com.torvovio.platform.ui.mine.employer.EmployerInformationSetupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rent-wanted ads: the list (RentoutActivity), the detail (RentoutDetailActivity), publishing (RentoutReleaseActivity). */
public class RentoutTest extends HomeTestBase {

	@Test
	public void listFiltersByPlaceTypeBrandAndTonnageAndOpensAnAd() {
		Object id = newUser("13800000061", "123456", "0").get("user_id");
		// An empty company makes the employer a private person, shown as 个人 in the list.
		employer(id, "");
		rentout(id, "求租", "汽车吊", "三一", "25", "广东省深圳市");
		rentout(id, "求租", "履带吊", "三一", "25", "广东省深圳市");
		rentout(id, "已成交", "汽车吊", "中联", "25", "广东省深圳市");
		rentout(id, "求租", "汽车吊", "三一", "16", "广东省深圳市");
		String wanted = rentout(id, "求租", "汽车吊", "三一", "25", "广东省深圳市");
		rentout(id, "已失效", "汽车吊", "三一", "25", "北京市市辖区");

		RentoutActivity activity = startActivity(RentoutActivity.class);
		assertEquals("设备求租", text(activity, R.id.title));
		// All six ads are listed at first, 已成交 and 已失效 included.
		waitForRows(activity, 6);
		pickPlace(activity, R.id.linlay_location, "广东省", "深圳市");
		// The count falls 6 → 5 (Beijing out), 4 (crawler), 3 (中联) and 2 (16-ton), leaving the
		// first ad and "wanted".
		waitForRows(activity, 5);
		pickWheelItem(activity, R.id.linlay_type, "汽车吊");
		waitForRows(activity, 4);
		pickWheelItem(activity, R.id.linlay_brand, "三一");
		waitForRows(activity, 3);
		click(activity, R.id.linlay_tonnage);
		typeTonnageAndConfirm("25");
		// There is no state filter here, unlike the rental list.
		ListView list = waitForRows(activity, 2);
		assertEquals("25吨三一汽车吊求租", rowText(list, 0, R.id.rental_title));
		assertEquals("个人", rowText(list, 0, R.id.rental_merchant));
		assertEquals("求租", rowText(list, 0, R.id.rental_state));

		tapRow(list, 0);
		// Row 0 is "wanted", the later of the two remaining ads, so the list is newest first; the
		// extra is named "findrentid".
		assertEquals(wanted, started(activity, RentoutDetailActivity.class).getStringExtra("findrentid"));
	}

	@Test
	public void detailSharesAnOpenAdAndMasksThePhoneOfAClosedDealUnlessManager() {
		Object id = newUser("13800000062", "123456", "0").get("user_id");
		// A named company shows merchar as 单位.
		employer(id, "宏达建设");
		String open = rentout(id, "求租", "履带吊", "中联", "50", "广东省广州市");
		String done = rentout(id, "已成交", "汽车吊", "三一", "25", "广东省深圳市");

		RentoutDetailActivity detail = startActivity(RentoutDetailActivity.class,
				intent(RentoutDetailActivity.class, "findrentid", open));
		waitUntil("detail", () -> "50吨".equals(text(detail, R.id.rentout_details_tonnage)));
		assertEquals("50吨中联履带吊求租", text(detail, R.id.rentout_details_title));
		assertEquals("单位", text(detail, R.id.rentout_details_merchar));
		assertEquals("13700000007", text(detail, R.id.rentout_details_tel));
		// The QQ share link is server URL + "/Crane" + the rent-wanted details path +
		// "?findrentid=" + id.
		assertEquals(server.url("/Crane" + RentApi.RENTOUT_DETAILS + "?findrentid=" + open),
				shareToQQ(detail, R.id.titlelay_right).getString("targetUrl"));

		RentoutDetailActivity closed = startActivity(RentoutDetailActivity.class,
				intent(RentoutDetailActivity.class, "findrentid", done));
		waitUntil("closed deal", () -> "已成交".equals(text(closed, R.id.rentout_details_rentalstate)));
		// For 已成交 the phone keeps its first three and last four digits: 13700000007 becomes
		// 137****0007.
		assertEquals("137****0007", text(closed, R.id.rentout_details_tel));
		// Sharing is hidden on a closed deal.
		assertEquals(View.INVISIBLE, closed.findViewById(R.id.titlelay_right).getVisibility());

		RentoutDetailActivity manager = startActivity(RentoutDetailActivity.class,
				intent(RentoutDetailActivity.class, "findrentid", done, "callFlags", "manager"));
		waitUntil("manager's view", () -> "已成交".equals(text(manager, R.id.rentout_details_rentalstate)));
		assertEquals("13700000007", text(manager, R.id.rentout_details_tel));
	}

	@Test
	public void employerPublishesAfterTheChecksAndTheAdIsListed() {
		Object id = loggedIn("13800000063", "0").get("user_id");
		employer(id, "宏达建设");
		RentoutActivity list = startActivity(RentoutActivity.class);
		waitForRows(list, 0);
		click(list, R.id.titlelay_right);
		// The list opens the form for a result, so the same intent is used to start the form and
		// later to answer the list.
		ShadowActivity.IntentForResult form = startedForResult(list, RentoutReleaseActivity.class);
		assertEquals(6001, form.requestCode);
		RentoutReleaseActivity activity = startActivity(RentoutReleaseActivity.class, form.intent);
		assertEquals("求租信息发布", text(activity, R.id.title));

		// Each tap names the first empty field: type, brand, tonnage, address, configuration, then
		// details.
		release(activity, "请选择车辆类型");
		pickWheelItem(activity, R.id.edit_cartype, "履带吊");
		release(activity, "请选择车辆品牌");
		pickWheelItem(activity, R.id.edit_brand, "中联");
		release(activity, "请输入车辆吨位");
		// Tonnage is typed as free text, not picked from a wheel.
		type(activity, R.id.edit_ton, "80");
		release(activity, "请选择使用地址");
		pickPlace(activity, R.id.edit_address, "广东省", "深圳市");
		release(activity, "请填写工况配置");
		type(activity, R.id.edit_opera, "桥梁吊装");
		release(activity, "请填写详细信息");
		type(activity, R.id.edit_detail, TOO_LONG);
		release(activity, "详细信息不超过50个字");
		type(activity, R.id.edit_detail, "租期两周");
		click(activity, R.id.rentin_release_releasebutton);
		waitForToast("发布成功");
		waitForFinishWithResult(activity, Activity.RESULT_OK);
		List<Map<String, Object>> rows = server.store().table(RentApi.RENTOUTS).list();
		// The stored state is 求租 even though the form has no state field.
		assertEquals("求租", rows.get(0).get("rentalstate"));
		assertEquals("广东省深圳市", rows.get(0).get("address"));

		// Returning RESULT_OK to the list makes it reload, and the new ad appears as its only row.
		shadowOf(list).receiveResult(form.intent, Activity.RESULT_OK, null);
		assertEquals("80吨中联履带吊求租", rowText(waitForRows(list, 1), 0, R.id.rental_title));
	}

	@Test
	public void withoutEmployerInfoThePublishLeadsToTheEmployerSetup() {
		// This user has no employer row.
		loggedIn("13800000064", "0");
		RentoutReleaseActivity activity = startActivity(RentoutReleaseActivity.class);
		pickWheelItem(activity, R.id.edit_cartype, "汽车吊");
		pickWheelItem(activity, R.id.edit_brand, "三一");
		type(activity, R.id.edit_ton, "25");
		pickPlace(activity, R.id.edit_address, "广东省", "深圳市");
		type(activity, R.id.edit_opera, "基础施工");
		type(activity, R.id.edit_detail, "长期");
		// All field checks pass, and only then does the missing employer info stop the publish.
		click(activity, R.id.rentin_release_releasebutton);
		confirmPrompt("请完善业主信息");
		started(activity, EmployerInformationSetupActivity.class);
		// Nothing may be stored when the publish is sent to employer setup.
		assertEquals(0, server.store().table(RentApi.RENTOUTS).size());
	}
}
