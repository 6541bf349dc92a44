/*
 * Builds an order through OrderEditActivity. Text fields and wheel pickers fill in the details.
 * VehicleAddActivity, opened for a result, adds the ticked cars to the form's vehicle list, and
 * rows can be deleted from that list again. Saving writes one ORDERS row whose carid joins the
 * car_ids in list order. OrderActivity then lists the order, filters it by project type and opens
 * OrderDetailActivity by order_id. Cars come from VehicleTest.car and the default place from
 * VehicleTest.firstPlace.
 */
package com.torvovio.platform.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.ManagerApi;
import com.torvovio.platform.ui.home.order.OrderActivity;
import com.torvovio.platform.ui.home.order.OrderDetailActivity;
import com.torvovio.platform.ui.home.order.OrderEditActivity;
import com.torvovio.platform.ui.home.order.VehicleAddActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.torvovio.platform.manager.VehicleTest.car;
import static com.torvovio.platform.manager.VehicleTest.firstPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders (the form with its pickers and vehicles, then the list and the detail). */
public class OrderTest extends AppTestBase {

	/** Opens the vehicle picker from the order form, ticks the rows at positions, taps 确定. */
	private static void pickVehicles(OrderEditActivity form, String filterType, int shown, int... positions) {
		// The form starts the picker for a result, and the intent is kept so the picker's result
		// can be routed back to it.
		click(form, R.id.order_add_addvehicle);
		Intent pick = started(form, VehicleAddActivity.class);
		VehicleAddActivity picker = startActivity(VehicleAddActivity.class, pick);
		ListView list = listView(picker, R.id.vehicle_manager_refushlistView);
		if (filterType != null) {
			// The type is only picked after the unfiltered first page has arrived, so the wait
			// below counts the filtered rows.
			waitWithClockRunning("first page", () -> rowCount(list) > 0);
			pickWheelItem(picker, R.id.linlay_type, filterType);
		}
		waitForRows(list, shown);
		for (int position : positions) {
			// Each row is ticked through its own checkbox, in the order the positions are given.
			rowView(list, position).findViewById(R.id.checkbox).performClick();
		}
		click(picker, R.id.vehicle_manager_ok);
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent to the form, as the platform would after the
		// picker finishes.
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void savedOrderWithItsPickedVehiclesShowsInTheListAndDetail() {
		Object me = loggedIn("13800000301", "1").get("user_id");
		// c1 and the 中联 car are both 汽车吊, and c2 is the only 履带吊.
		Map<String, Object> c1 = car(me, "汽车吊", "三一", "25", "");
		Map<String, Object> c2 = car(me, "履带吊", "徐工", "50", "");
		car(me, "汽车吊", "中联", "30", "");
		OrderActivity orders = startActivity(OrderActivity.class);
		ListView list = listView(orders, R.id.order_manager_refushlistView);
		waitForRows(list, 0);
		click(orders, R.id.order_manager_add);
		Intent formIntent = shadowOf(orders).getNextStartedActivity();
		OrderEditActivity form = startActivity(OrderEditActivity.class, formIntent);

		typeWithTag(form, "ordername", "滨江大桥吊装");
		pickWheelItem(form, R.id.order_add_engcategory, "桥梁施工");
		click(form, R.id.order_add_endaddress);
		// Accepting the wheels unchanged gives the first place and today's date.
		confirmWheel();
		click(form, R.id.order_add_enddate);
		confirmWheel();
		assertEquals("桥梁施工", textWithTag(form, "engcategory"));
		assertEquals(firstPlace(), textWithTag(form, "endaddress"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, textWithTag(form, "enddate"));

		// The picker sends its type filter as a code: 履带吊 lists only c2.
		pickVehicles(form, "履带吊", 1, 0);
		// Picked again, c2 stays once; the third car is taken off the form again.
		pickVehicles(form, null, 3, 0, 1, 2);
		ListView picked = (ListView) form.findViewById(R.id.order_add_ordervehicle);
		// c2 keeps row 0 with no duplicate, and 中联 lands at row 1.
		assertEquals(3, picked.getAdapter().getCount());
		assertEquals(c2.get("carnumber"), rowText(picked, 0, R.id.item_ordervehicle_carnumber));
		assertEquals("中联", rowText(picked, 1, R.id.item_ordervehicle_brand));
		// The delete button in row 1 removes the 中联 car, leaving c2 and c1.
		picked.getAdapter().getView(1, null, picked).findViewById(R.id.item_ordervehicle_delete).performClick();
		assertEquals(2, picked.getAdapter().getCount());

		click(form, R.id.order_add_submit);
		waitForToast("保存成功");
		assertTrue(form.isFinishing());
		List<Map<String, Object>> saved = server.store().table(ManagerApi.ORDERS).list();
		assertEquals(1, saved.size());
		Map<String, Object> order = saved.get(0);
		// carid joins the remaining car_ids with a comma in list order: c2, then c1.
		assertEquals(c2.get("car_id") + "," + c1.get("car_id"), order.get("carid"));
		assertEquals("滨江大桥吊装", order.get("ordername"));
		assertEquals(today, order.get("enddate"));
		assertEquals(String.valueOf(me), order.get("user_id"));

		// The list reloads even though the result code here is RESULT_CANCELED.
		shadowOf(orders).receiveResult(formIntent, Activity.RESULT_CANCELED, null);
		waitForRows(list, 1);
		assertEquals("滨江大桥吊装", rowText(list, 0, R.id.order_item_title));
		assertEquals(firstPlace(), rowText(list, 0, R.id.order_item_address));
		assertEquals("桥梁施工", rowText(list, 0, R.id.order_item_projecttype));
		// The project-type wheel filters the list: 道路施工 hides the order and 桥梁施工 brings it back.
		pickWheelItem(orders, R.id.order_choice_type, "道路施工");
		waitForRows(list, 0);
		pickWheelItem(orders, R.id.order_choice_type, "桥梁施工");
		waitForRows(list, 1);

		tapRow(list, 0);
		Intent detailIntent = shadowOf(orders).getNextStartedActivity();
		assertEquals(String.valueOf(order.get("order_id")), detailIntent.getStringExtra("order_id"));
		OrderDetailActivity detail = startActivity(OrderDetailActivity.class, detailIntent);
		waitUntil("details", () -> textWithTag(detail, "ordername").equals("滨江大桥吊装"));
		assertEquals(order.get("orderno"), textWithTag(detail, "orderno"));
		assertEquals(firstPlace(), textWithTag(detail, "endaddress"));
		// The detail holds one view per car, in the saved order, with views tagged carnumber,
		// tonnage and brand.
		LinearLayout vehicles = (LinearLayout) detail.findViewById(R.id.order_detail_vehicles);
		assertEquals(2, vehicles.getChildCount());
		View first = vehicles.getChildAt(0);
		assertEquals(c2.get("carnumber"), ((TextView) first.findViewWithTag("carnumber")).getText().toString());
		assertEquals("50", ((TextView) first.findViewWithTag("tonnage")).getText().toString());
		assertEquals("三一", ((TextView) vehicles.getChildAt(1).findViewWithTag("brand")).getText().toString());
	}
}
