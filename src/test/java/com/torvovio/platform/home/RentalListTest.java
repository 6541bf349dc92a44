/*
 * Tests the rental list: first page, pull-up paging, the five filters applied one after another, a
 * row tap and the map hand-off. One owner, four cars and twelve ads are set up so that each filter
 * drops a known number of rows, from 12 down to 4. The second test starts from an empty list,
 * where the map refuses and publishing needs a login.
 */
package com.torvovio.platform.home;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovio.platform.R;
import com.torvovio.platform.bean.RentalBean;
import com.torvovio.platform.ui.common.MapActivity;
import com.torvovio.platform.ui.home.rentin.RentalActivity;
import com.torvovio.platform.ui.home.rentin.RentalDetailActivity;
import com.torvovio.platform.ui.home.rentin.RentalReleaseActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.view.refresh.PullToRefreshListView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rental ads list (RentalActivity): paging, the five filters, a row, the map and 发布. */
public class RentalListTest extends HomeTestBase {

	@Test
	public void pagesFiltersAndOpensAnAdAndTheMap() {
		Map<String, Object> user = newUser("13800000021", "123456", "0");
		Object id = user.get("user_id");
		owner(id);
		String crane = car(id, "汽车吊", "三一", "25", "粤B10001");
		String crawler = car(id, "履带吊", "三一", "25", "粤B10002");
		String other = car(id, "汽车吊", "中联", "25", "粤B10003");
		String small = car(id, "汽车吊", "三一", "16", "粤B10004");
		// Builds lat "22.50".."22.53" and lng "114.00".."114.03", so the four 待租 crane ads in
		// Shenzhen can be told apart on the map.
		for (int i = 0; i < 4; i++) {
			rental(id, crane, "待租", "广东省", "深圳市", "22.5" + i, "114.0" + i);
		}
		rental(id, crane, "施工中", "广东省", "深圳市", "22.6", "114.1");
		rental(id, crane, "施工中", "广东省", "深圳市", "22.6", "114.1");
		rental(id, crawler, "待租", "广东省", "深圳市", "22.6", "114.1");
		rental(id, other, "待租", "广东省", "深圳市", "22.6", "114.1");
		rental(id, small, "待租", "广东省", "深圳市", "22.6", "114.1");
		for (int i = 0; i < 3; i++) {
			rental(id, crane, "待租", "广东省", "广州市", "23.1", "113.3");
		}

		RentalActivity activity = startActivity(RentalActivity.class);
		assertEquals("设备出租", text(activity, R.id.title));
		// Twelve ads exist but only ten arrive, so the first page holds ten.
		ListView list = waitForRows(activity, 10);
		// the list reached its end: the next page
		activity.onPullUpToRefresh((PullToRefreshListView) activity.findViewById(R.id.refushlistView));
		waitForRows(activity, 12);

		pickPlace(activity, R.id.linlay_location, "广东省", "深圳市");
		// The count falls 12 → 9 (three Guangzhou ads out), then 8 (crawler), 7 (中联), 5 (two 施工中)
		// and 4 (16-ton car).
		waitForRows(activity, 9);
		pickWheelItem(activity, R.id.linlay_type, "汽车吊");
		waitForRows(activity, 8);
		pickWheelItem(activity, R.id.linlay_brand, "三一");
		waitForRows(activity, 7);
		pickWheelItem(activity, R.id.linlay_state, "待租");
		waitForRows(activity, 5);
		click(activity, R.id.linlay_tonnage);
		typeTonnageAndConfirm("25");
		waitForRows(activity, 4);
		assertEquals("25吨三一汽车吊出租", rowText(list, 0, R.id.rental_title));

		tapRow(list, 0);
		// Row 0 is id "4", the last ad of the first loop, so the list shows newest first.
		assertEquals("4", started(activity, RentalDetailActivity.class).getStringExtra("rental_id"));

		click(activity, R.id.showmap);
		Intent map = started(activity, MapActivity.class);
		// The map gets the place filter and only the four filtered ads; the first, lat "22.53" (i
		// = 3), agrees with newest first.
		assertEquals("广东省深圳市", map.getStringExtra("address"));
		List<RentalBean> shown = new Gson().fromJson(map.getStringExtra("data"),
				new TypeToken<List<RentalBean>>() {}.getType());
		assertEquals(4, shown.size());
		assertEquals("22.53", shown.get(0).getLat());
	}

	@Test
	public void emptyListHasNoMapAndPublishNeedsALogin() {
		RentalActivity activity = startActivity(RentalActivity.class);
		waitForRows(activity, 0);
		clickExpectingToast(activity, R.id.showmap, "暂无数据，无法查看车辆位置");
		// No map screen may start when the list is empty.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// Without a login, 发布 prompts first and then leads to LoginActivity.
		click(activity, R.id.titlelay_right);
		confirmPrompt("请先登录 !");
		started(activity, LoginActivity.class);

		loggedIn("13800000022", "0");
		click(activity, R.id.titlelay_right);
		// Once logged in, the form opens for a result with request code 6001.
		assertEquals(6001, startedForResult(activity, RentalReleaseActivity.class).requestCode);
	}
}
