/*
 * Tests the rental publish form. Each tap on 发布 is answered by the check for the first field still
 * missing, so the fields are filled in that order. A filled form still needs a map point, and that
 * point comes back from MapLocationActivity through a result handed to the form by hand. The saved
 * row is then checked in the store and in the list.
 */
package com.torvovio.platform.home;

import android.app.Activity;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.RentApi;
import com.torvovio.platform.ui.common.MapLocationActivity;
import com.torvovio.platform.ui.home.rentin.RentalActivity;
import com.torvovio.platform.ui.home.rentin.RentalReleaseActivity;
import com.torvovio.platform.ui.mine.owner.OwnerCarAddActivity;
import com.torvovio.platform.ui.mine.owner.OwnerInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a rental ad (RentalReleaseActivity) with the owner's cars and a place from the map. */
public class RentalReleaseTest extends HomeTestBase {

	@Test
	public void ownerPicksCarPlaceAndStateChecksThenTheAdIsListed() {
		Map<String, Object> user = loggedIn("13800000051", "0");
		owner(user.get("user_id"));
		car(user.get("user_id"), "汽车吊", "三一", "25", "粤B40001");
		String crawler = car(user.get("user_id"), "履带吊", "中联", "50", "粤B40002");
		RentalReleaseActivity activity = startActivity(RentalReleaseActivity.class);
		assertEquals("出租信息发布", text(activity, R.id.title));

		// Tapped before the car list loads, the first check asks for a car.
		release(activity, "请选择车辆");
		// the list is filled after the loading dialog closes (the reply is parsed off the main thread)
		waitUntil("the owner's cars", () -> !((List<?>) fieldValue(activity, "carlist")).isEmpty());
		// Wheel labels read carnumber + " " + tonnage + "吨" + brand + type.
		pickWheelItem(activity, R.id.edit_car, "粤B40002 50吨中联履带吊");
		release(activity, "请输入所在地");
		pickPlace(activity, R.id.edit_location, "广东省", "深圳市");
		assertEquals("广东省深圳市", text(activity, R.id.edit_location));
		release(activity, "请选择状态");
		pickWheelItem(activity, R.id.edit_state, "施工中");
		release(activity, "请填写工况配置");
		// The 51-character text fails the 50-character limit; the same length check is then made
		// for the detail field.
		type(activity, R.id.edit_opera, TOO_LONG);
		release(activity, "工况配置不超过50个字");
		type(activity, R.id.edit_opera, "主臂50米");
		release(activity, "请填写详细信息");
		type(activity, R.id.edit_detail, TOO_LONG);
		release(activity, "详细信息不超过50个字");
		type(activity, R.id.edit_detail, "月租优惠");
		// Every field is set, yet the form still demands a map-fixed location.
		release(activity, "请点击右上角的定位图标，进一步确定所在地的详细地址");

		// 定位: the place is picked on the map (see MapTest for how the map is driven)
		click(activity, R.id.titlelay_right);
		ShadowActivity.IntentForResult locate = startedForResult(activity, MapLocationActivity.class);
		assertEquals("广东省深圳市", locate.intent.getStringExtra("address"));
		MapLocationActivity map = startActivity(MapLocationActivity.class, locate.intent);
		// A camera stop alone fixes the point here; the address stays the one from the place
		// picker.
		map.onCameraChangeFinish(new CameraPosition(new LatLng(22.55, 114.06), 12, 0, 0));
		click(map, R.id.titlelay_right);
		// The map's result code and intent are delivered to the form, as the framework would on
		// return.
		shadowOf(activity).receiveResult(locate.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		click(activity, R.id.rentin_release_releasebutton);
		waitForToast("发布成功");
		waitForFinishWithResult(activity, Activity.RESULT_OK);
		// Exactly one ad is stored, with the crawler's car_id, the picked state and the map's
		// coordinates.
		List<Map<String, Object>> rows = server.store().table(RentApi.RENTALS).list();
		assertEquals(1, rows.size());
		Map<String, Object> ad = rows.get(0);
		assertEquals(crawler, ad.get("car_id"));
		assertEquals("施工中", ad.get("rentalstate"));
		assertEquals("广东省深圳市", ad.get("address"));
		assertEquals("22.55", ad.get("lat"));
		assertEquals("114.06", ad.get("lng"));
		assertEquals("主臂50米", ad.get("configure"));

		RentalActivity list = startActivity(RentalActivity.class);
		assertEquals("50吨中联履带吊出租", rowText(waitForRows(list, 1), 0, R.id.rental_title));
	}

	@Test
	public void ownerWithoutInfoOrWithoutCarsIsSentToFillThemIn() {
		// This user has no owner row, so the form prompts before any car is loaded.
		loggedIn("13800000052", "0");
		RentalReleaseActivity noInfo = startActivity(RentalReleaseActivity.class);
		confirmPrompt("请完善机主信息");
		started(noInfo, OwnerInfoActivity.class);
		// The form stays open behind OwnerInfoActivity.
		assertFalse(noInfo.isFinishing());

		Map<String, Object> user = loggedIn("13800000053", "0");
		owner(user.get("user_id"));
		// Dialogs recorded for the first form are dropped before the second starts.
		ShadowDialog.reset();
		RentalReleaseActivity noCars = startActivity(RentalReleaseActivity.class);
		// The empty car list is known only once loading ends, so the car field is tapped after
		// that.
		waitForLoadingToEnd(noCars);
		click(noCars, R.id.edit_car);
		confirmPrompt("请添加车辆信息");
		// Adding a car opens for a result with request code 6002, not the 6001 used by the list.
		assertEquals(6002, startedForResult(noCars, OwnerCarAddActivity.class).requestCode);
	}
}
