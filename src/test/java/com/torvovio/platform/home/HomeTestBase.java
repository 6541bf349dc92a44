package com.torvovio.platform.home;

import android.app.Activity;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.RentApi;

/** Data shared by the home-area tests (rental and rent-wanted ads). */
abstract class HomeTestBase extends AppTestBase {

	/** 51 characters: one more than the forms allow. */
	static final String TOO_LONG = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多";

	/** The owner (机主) info of the user, as the owner screens save it. */
	static void owner(Object userId) {
		insertRow(RentApi.OWNERS, "user_id", userId, "merchar", "单位", "company", "顺达吊装", "username", "王经理",
				"tel", "13900000009");
	}

	/** The employer (业主) info of the user, as the employer screen saves it ("" company = 个人). */
	static void employer(Object userId, String company) {
		insertRow(RentApi.EMPLOYERS, "user_id", userId, "company", company, "username", "李工", "tel", "13700000007");
	}

	/** A car of the owner, as VEHICLE_ADD saves it; returns its car_id. */
	static String car(Object userId, String type, String brand, String tonnage, String carnumber) {
		return textOf(insertRow(RentApi.CARS, "user_id", userId, "type", type, "brand", brand, "tonnage", tonnage,
				"carnumber", carnumber, "certificate", "HG" + carnumber, "imgcar", server.url("/static/home/banner1.png")),
				"car_id");
	}

	/** A rental ad of the car; returns its rental_id. */
	static String rental(Object userId, String carId, String state, String provice, String city, String lat, String lng) {
		return textOf(insertRow(RentApi.RENTALS, "user_id", userId, "car_id", carId, "rentalstate", state, "provice",
				provice, "city", city, "address", provice + city, "lat", lat, "lng", lng, "configure", "带配重", "details",
				"可长期租用", "createdate", "2024-05-01 10:00:00"), "rental_id");
	}

	/** A rent-wanted ad; returns its findrent_id. */
	static String rentout(Object userId, String state, String type, String brand, String tonnage, String address) {
		return textOf(insertRow(RentApi.RENTOUTS, "user_id", userId, "rentalstate", state, "type", type, "brand", brand,
				"tonnage", tonnage, "address", address, "configure", "工地吊装", "details", "租期一个月", "createdate",
				"2024-05-02 10:00:00"), "findrent_id");
	}

	/** Taps 发布 on a publish form and checks the toast its checks answer with. */
	static void release(Activity form, String toast) {
		clickExpectingToast(form, R.id.rentin_release_releasebutton, toast);
	}
}
