/*
 * Tests the driver's monthly check form for a bound car. The first test fills the form, checks how
 * each radio choice is stored, then opens the saved check from the list and sees the same radios
 * checked. The second test checks the required location field. It then removes the car's binding
 * in the store so that the server refuses the submit.
 */
package com.torvovio.platform.driver;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.DriverApi;
import com.torvovio.platform.ui.mine.driver.monthlycheck.MonthyCheckAddActivity;
import com.torvovio.platform.ui.mine.driver.monthlycheck.MonthyCheckDetailActivity;
import com.torvovio.platform.ui.mine.driver.monthlycheck.MonthyCheckListActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MonthlyCheckTest extends DriverTestBase {

	@Test
	public void monthlyCheckIsAddedWithItsRadioGroupsListedAndShown() {
		driver("13800000051", "张师傅");
		Map<String, Object> car = car("CL000051", "13800000051");
		MonthyCheckListActivity list = startActivity(MonthyCheckListActivity.class,
				withCar(MonthyCheckListActivity.class, car, "driver"));
		// Waits for the empty list to finish loading before adding a check.
		waitForRows(listView(list, R.id.driver_monthychecklist_refushlistView), 0);
		click(list, R.id.driver_monthychecklist_add);
		MonthyCheckAddActivity add = startActivity(MonthyCheckAddActivity.class, started(list, MonthyCheckAddActivity.class));
		// The car number is filled in from the vehicleData extra passed by withCar.
		assertEquals("CL000051", textWithTag(add, "carnumber"));
		typeWithTag(add, "checkpeople", "张师傅");
		pick(add, R.id.checkdate);
		String site = pick(add, R.id.checksite);
		typeWithTag(add, "workinghours", "120");
		// Each radio id ends in the index of its choice, and the value stored is the label:
		// engineoilquantity1 gives 调整, coolant0 gives 正常 and wirerope3 gives 更换.
		click(add, R.id.engineoilquantity1);
		click(add, R.id.coolant0);
		click(add, R.id.wirerope3);
		click(add, R.id.submit);
		waitForToastWithClockRunning("添加成功");

		Map<String, Object> row = server.store().table(DriverApi.MONTHLYCHECKS).list().get(0);
		assertEquals(site, row.get("checksite"));
		assertEquals("调整", row.get("engineoilquantity"));
		assertEquals("正常", row.get("coolant"));
		assertEquals("更换", row.get("wirerope"));
		// Radio groups left untouched are not sent at all, so the column stays null rather than
		// empty.
		assertNull("nothing chosen, nothing sent", row.get("liftbrake"));

		// Search reloads the list so the new check is listed, labelled 月检表.
		click(list, R.id.driver_monthychecklist_search);
		ListView rows = waitForRows(listView(list, R.id.driver_monthychecklist_refushlistView), 1);
		assertEquals("月检表", rowText(rows, 0, "logtype"));
		tapRow(rows, 0);
		Intent open = started(list, MonthyCheckDetailActivity.class);
		MonthyCheckDetailActivity detail = startActivity(MonthyCheckDetailActivity.class, open);
		// The detail restores the stored choices as checked radios; the untouched liftbrake group
		// has none checked.
		waitWithClockRunning("detail", () -> ((RadioButton) detail.findViewById(R.id.engineoilquantity1)).isChecked());
		assertTrue(((RadioButton) detail.findViewById(R.id.wirerope3)).isChecked());
		assertFalse(((RadioButton) detail.findViewById(R.id.liftbrake0)).isChecked());
	}

	@Test
	public void requiredFieldsAndTheBoundCarAreChecked() {
		driver("13800000052", "张师傅");
		Map<String, Object> car = car("CL000052", "13800000052");
		// The add screen is opened directly with the car extras, without going through the list.
		MonthyCheckAddActivity add = startActivity(MonthyCheckAddActivity.class,
				withCar(MonthyCheckAddActivity.class, car, "driver"));
		typeWithTag(add, "checkpeople", "张师傅");
		pick(add, R.id.checkdate);
		typeWithTag(add, "workinghours", "120");
		// Without a location, submit is refused with this toast before any request is made.
		clickExpectingToast(add, R.id.submit, "请填写点检地点");
		pick(add, R.id.checksite);

		// the car has been unbound from this driver meanwhile: the server refuses
		server.store().table("car").set(car.get("car_id"), "bindingtel", "");
		click(add, R.id.submit);
		waitForToastWithClockRunning("您未绑定该车辆");
		// After the refusal the form stays open and no check is stored.
		assertFalse(add.isFinishing());
		assertEquals(0, server.store().table(DriverApi.MONTHLYCHECKS).size());
	}
}
