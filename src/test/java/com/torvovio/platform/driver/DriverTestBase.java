package com.torvovio.platform.driver;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.DriverApi;
import com.torvovio.platform.stubserver.Table;
import com.torvovio.platform.stubserver.VehicleApi;
import com.torvovio.platform.ui.common.photochoose.PictureChooseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Driver screens: what the server holds before a screen opens, and what a user taps and turns. */
abstract class DriverTestBase extends AppTestBase {

	/** A logged-in driver whose driver info is complete; returns the user row. */
	protected static Map<String, Object> driver(String phone, String name) {
		Map<String, Object> user = loggedIn(phone, "0");
		insertRow(DriverApi.DRIVERS, "user_id", user.get("user_id"), "username", name, "tel", phone, "sex", "男",
				"birthdata", "1985-06-01");
		return user;
	}

	/** Another user's car (number "CL00xxxx"), bound to the phone ("" for none); returns the row. */
	protected static Map<String, Object> car(String carnumber, String bindingtel) {
		Object owner = newUser("1390000" + carnumber.substring(4), "123456", "0").get("user_id");
		return insertRow(VehicleApi.CARS, "user_id", owner, "carnumber", carnumber, "title", "徐工25吨汽车吊",
				"type", "汽车吊", "brand", "徐工", "tonnage", "25", "bindingtel", bindingtel,
				"createdate", "2024-01-02 08:00:00");
	}

	/** Opens a log screen of the car as VehicleLogDetailActivity does ("vehicleData", "flag"). */
	protected static Intent withCar(Class<?> type, Map<String, Object> car, String flag) {
		HashMap<String, String> data = new HashMap<String, String>();
		for (Map.Entry<String, Object> e : VehicleApi.car(car).entrySet()) {
			data.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return intent(type, "flag", flag).putExtra("vehicleData", data);
	}

	/** A log of the car written by the user (unseen unless fields say otherwise); returns the row. */
	protected static Map<String, Object> log(String table, Map<String, Object> car, Object userId, String date,
			Object... fields) {
		Map<String, Object> row = insertRow(table, "user_id", userId, "car_id", car.get("car_id"), "carnumber",
				car.get("carnumber"), "username", "张师傅", "states", "未查看", "createdate", date);
		Table logs = server.store().table(table);
		return logs.update(row.get(logs.idKey()), rowOf(fields));
	}

	/** Taps the view and confirms what its picker (place, date or time) shows; returns what the view then shows. */
	protected static String pick(Activity activity, int id) {
		click(activity, id);
		confirmWheel();
		return text(activity, id);
	}

	/** Taps the grid's add tile and 相册, and hands the screen the picker's "pathlist" as the picker would. */
	protected static void addPhotos(Activity activity, int gridId, String... names) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		Adapter adapter = grid.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, grid).findViewById(R.id.image).performClick();
		latestDialog().findViewById(R.id.dialog_chooseimages).performClick();
		Intent request = startedForResult(activity, PictureChooseActivity.class).intent;
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : names) {
			paths.add(imageFile(name, 8, 6, 0x3366CC).getAbsolutePath());
		}
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("pathlist", paths));
	}
}
