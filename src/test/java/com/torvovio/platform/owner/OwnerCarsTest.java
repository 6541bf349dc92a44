/*
 * Checks the owner's car screens against the stub server. The list shows only the user's cars,
 * with each driver's name and a mark for unseen logs, and deletes a car after a prompt. Adding a
 * car is refused until the owner info exists; after that the form validates its fields, uploads
 * four photos and refreshes the list through the activity result. The detail shows the photos,
 * binds and unbinds a driver by phone, and opens the car's logs.
 */
package com.torvovio.platform.owner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.MineApi;
import com.torvovio.platform.stubserver.OwnerApi;
import com.torvovio.platform.stubserver.VehicleApi;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.ui.home.vehicle.VehicleBundingActivity;
import com.torvovio.platform.ui.mine.driver.log.VehicleLogDetailActivity;
import com.torvovio.platform.ui.mine.owner.OwnerCarAddActivity;
import com.torvovio.platform.ui.mine.owner.OwnerCarDetailActivity;
import com.torvovio.platform.ui.mine.owner.OwnerCarsActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cars (list, delete), adding a car, and a car's detail with its driver and its logs. */
public class OwnerCarsTest extends OwnerTestBase {

	/**
	 * Inserts a car with fixed defaults, then overwrites columns from the name and value pairs in
	 * more; a trailing name with no value is skipped. The car number embeds the title's length:
	 * 三一25吨汽车吊 has 8 characters and gives 浙A80001. The row is read back from the store, so the
	 * overrides are included.
	 */
	static Map<String, Object> car(Object userId, String title, Object... more) {
		Map<String, Object> car = insertRow(VehicleApi.CARS, "user_id", userId, "title", title, "type", "汽车吊",
				"brand", "三一", "tonnage", "25", "carnumber", "浙A" + title.length() + "0001", "certificate", "HG7",
				"bindingtel", "");
		for (int i = 0; i + 1 < more.length; i += 2) {
			server.store().table(VehicleApi.CARS).set(car.get("car_id"), String.valueOf(more[i]), more[i + 1]);
		}
		return server.store().table(VehicleApi.CARS).get(car.get("car_id"));
	}

	@Test
	public void listShowsDriversAndNewLogsAndDeletesAfterThePrompt() {
		Object me = loggedIn("13800001311", "0").get("user_id");
		namedUser("13800009999", "赵师傅");
		Map<String, Object> bound = car(me, "三一25吨汽车吊", "bindingtel", "13800009999");
		Map<String, Object> logged = car(me, "徐工50吨履带吊");
		car("999", "别人的车");
		// An unseen worklog row for the second car is what turns on its hasnew mark; the bound car
		// has no log.
		insertRow("worklog", "car_id", logged.get("car_id"), "states", MineApi.LOG_UNSEEN);

		OwnerCarsActivity cars = startActivity(OwnerCarsActivity.class);
		ListView list = refreshList(cars);
		waitForRows(list, 2);
		assertEquals("徐工50吨履带吊", rowText(list, 0, R.id.carname));
		// A car without a bindingtel shows 暂无信息 instead of a driver's name.
		assertEquals("暂无信息", rowText(list, 0, R.id.name));
		assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.hasnew).getVisibility());
		// The name comes from the user whose phone matches the car's bindingtel, set up by
		// namedUser.
		assertEquals("机手姓名 : 赵师傅", rowText(list, 1, R.id.name));
		assertEquals(View.INVISIBLE, rowView(list, 1).findViewById(R.id.hasnew).getVisibility());

		tapRow(list, 1);
		Intent detail = started(cars, OwnerCarDetailActivity.class);
		assertEquals(textOf(bound, "car_id"), detail.getStringExtra("car_id"));

		// Row 0 is the car with the log; deleting it leaves only the bound car.
		clickInRow(list, 0, R.id.rightlay);
		confirmPrompt("确定删除该信息吗?");
		waitWithClockRunning("deleted", () -> server.store().table(VehicleApi.CARS).get(logged.get("car_id")) == null);
		waitForRows(list, 1);
		assertEquals("三一25吨汽车吊", rowText(list, 0, R.id.carname));
	}

	@Test
	public void addingACarNeedsTheOwnerInfoThenUploadsItsFourPhotosAndListsIt() throws Exception {
		Object me = loggedIn("13800001312", "0").get("user_id");
		OwnerCarsActivity cars = startActivity(OwnerCarsActivity.class);
		ListView list = refreshList(cars);
		click(cars, R.id.car_add);
		Intent addIntent = started(cars, OwnerCarAddActivity.class);
		OwnerCarAddActivity first = startActivity(OwnerCarAddActivity.class, addIntent);
		// No owner row exists yet, so the add screen refuses with a toast and finishes itself.
		waitForToastWithClockRunning("请先完善机主个人信息");
		assertTrue(first.isFinishing());

		insertRow(OwnerApi.OWNERS, "user_id", me, "merchar", "单位", "company", "顺达吊装", "username", "王经理",
				"tel", "13900000009", "email", "", "address", "杭州", "bussiness", "");
		// The same intent is started again, now that an owner row exists.
		OwnerCarAddActivity add = startActivity(OwnerCarAddActivity.class, addIntent);
		// The wait ends when the driving-licence layout turns visible, which the test takes as the
		// owner info having loaded.
		waitWithClockRunning("owner info", () -> add.findViewById(R.id.driving_lay).getVisibility() == View.VISIBLE);
		clickExpectingToast(add, R.id.vehicle_add_submit, "请填写车辆类型");
		pickWheelItem(add, R.id.vehicle_add_type, "履带吊");
		pickWheelItem(add, R.id.vehicle_add_brand, "徐工");
		type(add, R.id.vehicle_add_tonnage, "123456");
		// 123456 has six digits, one over the five-digit limit.
		clickExpectingToast(add, R.id.vehicle_add_submit, "车辆吨位不超过5位数");
		type(add, R.id.vehicle_add_tonnage, "50");
		type(add, R.id.vehicle_add_certificate, "HG2024001");
		type(add, R.id.vehicle_add_carnumber, "浙A12345");
		pickPhoto(add, R.id.owner_car_report_img, "report.png");
		pickPhoto(add, R.id.owner_car_conformity_img, "conformity.png");
		// With only the report and conformity photos chosen, the missing driving-licence photo is
		// the next refusal.
		clickExpectingToast(add, R.id.vehicle_add_submit, "请上传行驶证照片");
		pickPhoto(add, R.id.owner_car_driving_license_img, "licence.png");
		pickPhoto(add, R.id.owner_car_carimg, "car.png");
		click(add, R.id.vehicle_add_submit);
		waitForToastWithClockRunning("添加车辆成功");
		waitForFinishWithResult(add, Activity.RESULT_OK);
		List<Map<String, Object>> saved = server.store().table(VehicleApi.CARS).where("user_id", me);
		assertEquals(1, saved.size());
		Map<String, Object> car = saved.get(0);
		assertEquals("履带吊", car.get("type"));
		assertEquals("徐工", car.get("brand"));
		assertEquals("浙A12345", car.get("carnumber"));
		// Each of the four photo columns must hold a URL under the stub server's files path, so
		// all four were uploaded.
		for (String photo : new String[] { "imgtest", "certificateimg", "imgdriver", "imgcar" }) {
			assertTrue(photo, String.valueOf(car.get(photo)).startsWith(server.base() + "/files/"));
		}

		// Hands RESULT_OK back to the list for the add request, which makes it reload and show the
		// new car.
		shadowOf(cars).receiveResult(addIntent, Activity.RESULT_OK, null);
		waitForRows(list, 1);
		assertEquals("徐工50吨履带吊", rowText(list, 0, R.id.carname));
	}

	@Test
	public void detailShowsThePhotosBindsAndUnbindsADriverAndOpensTheLogs() throws Exception {
		Object me = loggedIn("13800001313", "0").get("user_id");
		String[] photos = { serverImage("t.png", 8, 6, 0), serverImage("c.png", 8, 6, 0), serverImage("d.png", 8, 6, 0), serverImage("car.png", 8, 6, 0) };
		String carId = textOf(car(me, "三一25吨汽车吊", "imgtest", photos[0], "certificateimg", photos[1], "imgdriver", photos[2],
				"imgcar", photos[3]), "car_id");
		OwnerCarDetailActivity detail = startActivity(OwnerCarDetailActivity.class,
				intent(OwnerCarDetailActivity.class, "car_id", carId));
		waitWithClockRunning("details", () -> text(detail, R.id.vehicle_details_certificate).equals("HG7"));
		assertEquals("25吨", text(detail, R.id.vehicle_details_tonnage));
		assertEquals("三一25吨汽车吊", text(detail, R.id.vehicle_details_title));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.vehicle_details_imgdriver_layout).getVisibility());
		assertEquals("绑定机手", text(detail, R.id.vehicle_details_bunding));

		click(detail, R.id.vehicle_details_imgcar);
		Intent viewer = started(detail, ShowImageDetailActivity.class);
		// The car image is the fourth photo, so the viewer opens at index 3 of a list ordered
		// imgtest, certificateimg, imgdriver, imgcar.
		assertEquals(3, viewer.getIntExtra("position", -1));
		assertEquals(new ArrayList<String>(Arrays.asList(photos)), viewer.getStringArrayListExtra("imagelist"));

		click(detail, R.id.vehicle_details_bunding);
		Intent bindIntent = started(detail, VehicleBundingActivity.class);
		assertEquals(carId, bindIntent.getStringExtra("car_id"));
		VehicleBundingActivity bind = startActivity(VehicleBundingActivity.class, bindIntent);
		type(bind, R.id.vehicle_bunddriver_tel, "13800009999");
		click(bind, R.id.submit);
		waitForToastWithClockRunning("绑定成功");
		assertEquals("13800009999", server.store().table(VehicleApi.CARS).get(carId).get("bindingtel"));
		// The binding screen's result is delivered by hand, and the button label switches to
		// unbind at once.
		shadowOf(detail).receiveResult(bindIntent, Activity.RESULT_OK, null);
		assertEquals("解绑机手", text(detail, R.id.vehicle_details_bunding));

		// Opened again, the bound car offers to unbind; unbinding asks first.
		OwnerCarDetailActivity again = startActivity(OwnerCarDetailActivity.class,
				intent(OwnerCarDetailActivity.class, "car_id", carId));
		// A fresh detail screen reads the bound state from the server.
		waitWithClockRunning("details", () -> text(again, R.id.vehicle_details_bunding).equals("解绑机手"));
		click(again, R.id.vehicle_details_bunding);
		confirmPrompt("确定解绑该手机吗?");
		waitForToastWithClockRunning("解绑成功");
		assertEquals("绑定机手", text(again, R.id.vehicle_details_bunding));
		assertEquals("", server.store().table(VehicleApi.CARS).get(carId).get("bindingtel"));
		// Unbinding clears only bindingtel; the imgdriver photo stays.
		assertEquals(photos[2], server.store().table(VehicleApi.CARS).get(carId).get("imgdriver"));

		click(again, R.id.vehicle_details_maintainlog);
		Intent log = started(again, VehicleLogDetailActivity.class);
		assertEquals(carId, log.getStringExtra("car_id"));
		// Opened from the owner's detail, the log screen gets car_id but no flag extra, and the
		// detail stays open behind it.
		assertNull(log.getStringExtra("flag"));
		assertFalse(again.isFinishing());
	}
}
