/*
 * Seeds cars into the stub server's CARS table and drives the manager's vehicle screens.
 * VehicleActivity lists the user's cars, newest first, and narrows them by place, type, brand and
 * tonnage. SubVehicleAddActivity checks its fields, uploads three photos and saves the car.
 * VehicleDetailActivity shows a car, opens its photos, and binds or unbinds a driver through
 * VehicleBundingActivity. car and firstPlace are also used by OrderTest. The last test covers
 * refusals: lists requested while logged out, and binding a car of another user or one already
 * bound.
 */
package com.torvovio.platform.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.VehicleApi;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.ui.home.report.ReportActivity;
import com.torvovio.platform.ui.home.vehicle.SubVehicleAddActivity;
import com.torvovio.platform.ui.home.vehicle.VehicleActivity;
import com.torvovio.platform.ui.home.vehicle.VehicleBundingActivity;
import com.torvovio.platform.ui.home.vehicle.VehicleDetailActivity;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.refresh.ILoadingLayout;
import com.torvovio.platform.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's vehicles (list and filters, add, detail, bind and unbind a driver). */
public class VehicleTest extends AppTestBase {

	/** A vehicle of the user. */
	static Map<String, Object> car(Object userId, String type, String brand, String tonnage, String place) {
		// carnumber is "CL", then the character counts of type and brand, then tonnage: 汽车吊, 三一
		// and "25" give "CL3225".
		return insertRow(VehicleApi.CARS, "user_id", userId, "type", type, "brand", brand, "tonnage", tonnage,
				"caraddress", place, "carnumber", "CL" + type.length() + brand.length() + tonnage, "merchant", "远航租赁");
	}

	/** Province + city the place wheel shows first. */
	static String firstPlace() {
		// Reads the province and city that a freshly built place wheel starts on.
		WheelCitys wheel = new WheelCitys(RuntimeEnvironment.getApplication());
		return wheel.getmCurrentProviceName() + wheel.getmCurrentCityName();
	}

	@Test
	public void listNarrowsByPlaceTypeBrandAndTonnage() {
		Object me = loggedIn("13800000201", "1").get("user_id");
		String place = firstPlace();
		// Five of the cars belong to the user, and each filter below drops one: 别处 by place, 履带吊
		// by type, 徐工 by brand and the 30-ton car by tonnage.
		car(me, "汽车吊", "三一", "25", place + "某区");
		car(me, "汽车吊", "三一", "30", place);
		car(me, "汽车吊", "徐工", "25", place);
		car(me, "履带吊", "三一", "25", place);
		car(me, "汽车吊", "三一", "25", "别处");
		// The other user's car is never listed.
		car("999", "汽车吊", "三一", "25", place);
		VehicleActivity activity = startActivity(VehicleActivity.class);
		ListView list = listView(activity, R.id.vehicle_manager_refushlistView);
		waitForRows(list, 5);
		// The newest car, at 别处, comes first, titled as brand, tonnage, 吨, type.
		assertEquals("三一25吨汽车吊", rowText(list, 0, R.id.vehicle_item_title));
		assertEquals("别处", rowText(list, 0, R.id.vehicle_item_address));

		click(activity, R.id.linlay_location);
		// Confirming the default place keeps the four cars with that place in their address,
		// including place + 某区.
		confirmWheel();
		waitForRows(list, 4);
		pickWheelItem(activity, R.id.linlay_type, "汽车吊");
		waitForRows(list, 3);
		pickWheelItem(activity, R.id.linlay_brand, "三一");
		waitForRows(list, 2);
		click(activity, R.id.linlay_tonnage);
		typeTonnageAndConfirm("25");
		waitForRows(list, 1);
		assertEquals(place + "某区", rowText(list, 0, R.id.vehicle_item_address));

		tapRow(list, 0);
		Intent detail = started(activity, VehicleDetailActivity.class);
		// The one car left was inserted first, so its car_id is 1.
		assertEquals("1", detail.getStringExtra("car_id"));
	}

	@Test
	public void addSubordinateVehicleUploadsItsPhotosFirst() throws Exception {
		Object me = loggedIn("13800000202", "1").get("user_id");
		VehicleActivity vehicles = startActivity(VehicleActivity.class);
		// the first load ends before the add screen opens, so the reload after it is the only one
		ListView list = waitForRows(listView(vehicles, R.id.vehicle_manager_refushlistView), 0);
		click(vehicles, R.id.vehicle_manager_subvehicle);
		Intent addIntent = shadowOf(vehicles).getNextStartedActivity();
		SubVehicleAddActivity add = startActivity(SubVehicleAddActivity.class, addIntent);

		type(add, R.id.vehicle_add_company, "远航租赁");
		pickWheelItem(add, R.id.vehicle_add_type, "履带吊");
		pickWheelItem(add, R.id.vehicle_add_brand, "徐工");
		assertEquals("履带吊", text(add, R.id.vehicle_add_type));
		type(add, R.id.vehicle_add_tonnage, "50");
		// The submit is refused in order: no certificate number, then a number that is too long,
		// then no inspection photo, then no car photo.
		clickExpectingToast(add, R.id.vehicle_add_submit, "请填写合格证号");
		type(add, R.id.vehicle_add_certificate, "HG202400000000000000X");
		// A number longer than 20 characters is refused.
		clickExpectingToast(add, R.id.vehicle_add_submit, "合格证号不超过20个字");
		type(add, R.id.vehicle_add_certificate, "HG2024001");
		clickExpectingToast(add, R.id.vehicle_add_submit, "检验照片不能为空");
		pickPhoto(add, R.id.vehicle_add_imgtest, "test.png");
		pickPhoto(add, R.id.vehicle_add_certificateimg, "certificate.png");
		clickExpectingToast(add, R.id.vehicle_add_submit, "车辆照片不能为空");
		pickPhoto(add, R.id.vehicle_add_imgcar, "car.png");

		click(add, R.id.vehicle_add_submit);
		waitForToast("添加成功");
		waitForFinishWithResult(add, Activity.RESULT_OK);
		// Exactly one car is saved for the user, with its title built as brand, tonnage, 吨, type.
		List<Map<String, Object>> cars = server.store().table(VehicleApi.CARS).where("user_id", me);
		assertEquals(1, cars.size());
		Map<String, Object> car = cars.get(0);
		assertEquals("徐工50吨履带吊", car.get("title"));
		assertEquals("HG2024001", car.get("certificate"));
		assertEquals("远航租赁", car.get("merchant"));
		assertEquals("CL000001", car.get("carnumber"));
		for (String photo : new String[] { "imgtest", "certificateimg", "imgcar" }) {
			// Each photo field holds a server file URL, so the uploads finished before the car was
			// saved.
			assertTrue(photo, String.valueOf(car.get(photo)).startsWith(server.base() + "/files/"));
		}

		shadowOf(vehicles).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitForRows(list, 1);
		assertEquals("徐工50吨履带吊", rowText(list, 0, R.id.vehicle_item_title));
	}

	@Test
	public void detailShowsThePhotosAndBindsThenUnbindsADriver() throws Exception {
		Object me = loggedIn("13800000203", "1").get("user_id");
		Map<String, Object> row = car(me, "汽车吊", "三一", "25", "杭州");
		String carId = String.valueOf(row.get("car_id"));
		// Three small server images are made, and their URLs are stored on the car under the photo
		// keys in the order the viewer gets them.
		ArrayList<String> photos = new ArrayList<String>();
		for (String key : new String[] { "imgtest", "certificateimg", "imgcar" }) {
			photos.add(serverImage(key + ".png", 8, 6, 0));
			server.store().table(VehicleApi.CARS).set(carId, key, photos.get(photos.size() - 1));
		}
		// The certificate value lets the wait below tell when the details have loaded.
		server.store().table(VehicleApi.CARS).set(carId, "certificate", "HG77");
		VehicleDetailActivity detail = startActivity(VehicleDetailActivity.class,
				intent(VehicleDetailActivity.class, "car_id", carId));
		waitUntil("details", () -> text(detail, R.id.vehicle_details_certificate).equals("HG77"));
		assertEquals("25吨", text(detail, R.id.vehicle_details_tonnage));
		assertEquals("汽车吊", text(detail, R.id.vehicle_details_type));
		// An unbound car offers 绑定机手.
		assertEquals("绑定机手", text(detail, R.id.vehicle_details_bunding));

		click(detail, R.id.vehicle_details_imgcar);
		Intent viewer = started(detail, ShowImageDetailActivity.class);
		// Tapping the car photo opens the viewer at index 2 of the list imgtest, certificateimg,
		// imgcar.
		assertEquals(2, viewer.getIntExtra("position", -1));
		assertEquals(photos, viewer.getStringArrayListExtra("imagelist"));

		click(detail, R.id.vehicle_details_bunding);
		Intent bindIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(carId, bindIntent.getStringExtra("car_id"));
		VehicleBundingActivity bind = startActivity(VehicleBundingActivity.class, bindIntent);
		type(bind, R.id.vehicle_bunddriver_tel, "1380000");
		// A seven-digit phone is refused with a toast.
		clickExpectingToast(bind, R.id.submit, "请输入正确手机号");
		type(bind, R.id.vehicle_bunddriver_tel, "13800009999");
		click(bind, R.id.submit);
		waitForToast("绑定成功");
		// Binding sets RESULT_OK and stores the phone as bindingtel.
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals("13800009999", server.store().table(VehicleApi.CARS).get(carId).get("bindingtel"));

		shadowOf(detail).receiveResult(bindIntent, Activity.RESULT_OK, null);
		// The label flips as soon as the result arrives, without waiting for a reload.
		assertEquals("解绑机手", text(detail, R.id.vehicle_details_bunding));
		click(detail, R.id.vehicle_details_bunding);
		// Unbinding asks for confirmation first, then clears bindingtel to an empty string.
		confirmPrompt("确定解绑该手机吗?");
		waitForToast("解绑成功");
		assertEquals("绑定机手", text(detail, R.id.vehicle_details_bunding));
		assertEquals("", server.store().table(VehicleApi.CARS).get(carId).get("bindingtel"));
	}

	@Test
	public void refusedRequestsSayWhy() {
		// Not logged in: the lists are refused, say so and stop refreshing.
		for (Class<? extends Activity> screen : Arrays.asList(VehicleActivity.class, ReportActivity.class)) {
			// Clears earlier toasts so the first screen's toast cannot satisfy the wait for the
			// second screen.
			ShadowToast.reset();
			Activity activity = startActivity(screen);
			int pullId = screen == VehicleActivity.class ? R.id.vehicle_manager_refushlistView
					: R.id.report_list_refushlistView;
			waitForToastWithClockRunning("非法用户,禁止操作");
			PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(pullId);
			// The pull header is back in RESET, so the refresh stopped after the refusal.
			assertEquals(ILoadingLayout.State.RESET, pull.getHeaderLoadingLayout().getState());
		}

		// Someone else's car can't be bound; a bound car can't be bound twice.
		Object me = loggedIn("13800000204", "1").get("user_id");
		// A car of user 999 is refused as not found, and the user's own car, given a bindingtel,
		// is refused as already bound.
		String other = String.valueOf(car("999", "汽车吊", "三一", "25", "").get("car_id"));
		Map<String, Object> mine = car(me, "汽车吊", "三一", "25", "");
		server.store().table(VehicleApi.CARS).set(mine.get("car_id"), "bindingtel", "13800001111");
		for (String carId : new String[] { other, String.valueOf(mine.get("car_id")) }) {
			VehicleBundingActivity bind = startActivity(VehicleBundingActivity.class,
					intent(VehicleBundingActivity.class, "car_id", carId));
			type(bind, R.id.vehicle_bunddriver_tel, "13800009999");
			click(bind, R.id.submit);
			waitForToast(carId.equals(other) ? "车辆信息不存在" : "该车辆已绑定机手");
			// Both refusals keep the bind screen open.
			assertTrue(!bind.isFinishing());
		}
		// The existing binding is left unchanged.
		assertEquals("13800001111", server.store().table(VehicleApi.CARS).get(mine.get("car_id")).get("bindingtel"));
	}
}
