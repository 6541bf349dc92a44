package com.torvovio.platform.stubserver;

import com.torvovio.platform.constants.constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torvovio.platform.stubserver.Store.flat;
import static com.torvovio.platform.stubserver.Store.sameTonnage;
import static com.torvovio.platform.stubserver.Store.textOrEmpty;

/**
 * Stand-in for the app's backend (the real server can't be had): rental ads (出租, RentalActivity,
 * RentalDetailActivity, RentalReleaseActivity, CarDetailActivity, MapActivity) and rent-wanted ads
 * (求租, RentoutActivity, RentoutDetailActivity, RentoutReleaseActivity).
 *
 * Tables (other areas use the same ones for the same things):
 * <ul>
 * <li>"rental" (id key "rental_id"): user_id, car_id, rentalstate (待租 / 施工中 / 即将下线), configure,
 * details, address (province + city), provice, city, lat, lng, createdate.</li>
 * <li>"rentout" (id key "findrent_id"): user_id, rentalstate (求租 / 已成交 / 已失效), type, brand,
 * tonnage, address, configure, details, createdate.</li>
 * <li>"car" (id key "car_id"): the owner's cars as VEHICLE_ADD saves them: user_id, type, brand,
 * tonnage, certificate, carnumber, imgtest, imgcar, imgdriver, certificateimg (bindingtel once a
 * driver is bound).</li>
 * <li>"owner" (id key "user_id"): the owner (机主) info: merchar (个人 / 单位), company, username, tel,
 * email, address, bussiness. Only read here.</li>
 * <li>"employer" (id key "user_id"): the employer (业主) info: company, username, tel, email, address.
 * Only read here.</li>
 * </ul>
 * The ads' lists and details join in the car (type, brand, tonnage, imgcar) and the poster's
 * owner or employer info (company, username, tel); "title" is made from the car's tonnage, brand
 * and type. Lists are newest first, 10 a page.
 */
public class RentApi implements Api {

	public static final String RENTALS = "rental";
	public static final String RENTOUTS = "rentout";
	public static final String CARS = "car";
	public static final String OWNERS = "owner";
	public static final String EMPLOYERS = "employer";

	public static final String RENTAL_DETAILS = "/app_rental/findrentalDetailById.do";
	public static final String RENTOUT_DETAILS = "/app_findrent/findrentalDetailById.do";
	public static final String CAR_DETAILS = "/app_car/cardetails.do";

	@Override
	public void register(final StubServer server) {
		server.store().table(RENTALS, "rental_id");
		server.store().table(RENTOUTS, "findrent_id");
		server.store().table(CARS, "car_id");
		server.store().table(OWNERS, "user_id");
		server.store().table(EMPLOYERS, "user_id");
		server.handle("/app_rental/list_param.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return rentals(request);
			}
		});
		server.handle(RENTAL_DETAILS, new Handler() {
			@Override
			public Object handle(Request request) {
				return rentalDetail(request);
			}
		});
		server.handle("/app_rental/judgeRental.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return releaseCheck(request);
			}
		});
		server.handle("/app_rental/save.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return releaseRental(request);
			}
		});
		server.handle("/app_findrent/findList.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return rentouts(request);
			}
		});
		server.handle(RENTOUT_DETAILS, new Handler() {
			@Override
			public Object handle(Request request) {
				return rentoutDetail(request);
			}
		});
		server.handle("/app_findrent/save.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return releaseRentout(request);
			}
		});
		// CAR_DETAILS is the same path as VEHICLE_DETAILS; the vehicle screens' Api may serve it
		// already (the reply is the same car row).
		if (!server.handles(CAR_DETAILS)) {
			server.handle(CAR_DETAILS, new Handler() {
				@Override
				public Object handle(Request request) {
					return carDetail(request);
				}
			});
		}
	}

	/* ---------------- rental ads (出租) ---------------- */

	/**
	 * RENTALLIST / MINE_RENTAL_LIST: page, and the filters address, provice, city, type, brand,
	 * rentalstate, tonnage, user_id (each only when not blank) → data = [RentalBean].
	 */
	Reply rentals(Request request) {
		Store store = request.store();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rental : newestFirst(store.table(RENTALS).list())) {
			Map<String, Object> view = rentalView(store, rental);
			if (matches(request, view, "address", "provice", "city", "type", "brand", "rentalstate", "user_id")
					&& sameTonnage(request.param("tonnage", null), view.get("tonnage"))) {
				rows.add(view);
			}
		}
		return Reply.list(request.page(rows));
	}

	/** RENTAL_DETAILS: rental_id → data = the ad with its car and owner, shareurl and title. */
	Reply rentalDetail(Request request) {
		Map<String, Object> rental = request.store().table(RENTALS).get(request.param("rental_id", null));
		if (rental == null) {
			return Reply.fail("该信息不存在");
		}
		Map<String, Object> view = rentalView(request.store(), rental);
		view.put("shareurl", request.server().url("/" + constants.SERVER_NAME
				+ RENTAL_DETAILS + "?rental_id=" + view.get("rental_id")));
		return Reply.ok(view);
	}

	/**
	 * RENTIN_RELEASE_CHECK: user_id → data = the owner's cars [{carname, car_id}], or status "0"
	 * with "请完善机主信息" when the owner info is missing.
	 */
	Reply releaseCheck(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		if (!hasOwnerInfo(store, userId)) {
			return Reply.fail("请完善机主信息");
		}
		List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> car : store.table(CARS).where("user_id", userId)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("carname", carName(car));
			row.put("car_id", textOrEmpty(car.get("car_id")));
			cars.add(row);
		}
		return Reply.list(cars);
	}

	/**
	 * RENTIN_RELEASE: user_id, carid, rentalstate, configure, details, address, provice, city, lat,
	 * lng (RentinMessageBean's fields) → a new rental ad.
	 */
	Reply releaseRental(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		if (!hasOwnerInfo(store, userId)) {
			return Reply.fail("请完善机主信息");
		}
		String carId = request.param("carid", request.param("car_id", null));
		if (carId == null) {
			return Reply.fail("请选择车辆");
		}
		Map<String, Object> car = store.table(CARS).get(carId);
		if (car == null || !Store.same(car.get("user_id"), userId)) {
			return Reply.fail("车辆不存在");
		}
		String address = request.param("address", null);
		if (address == null) {
			return Reply.fail("请输入所在地");
		}
		String state = request.param("rentalstate", null);
		if (state == null) {
			return Reply.fail("请选择状态");
		}
		Reply bad = checkText(request.param("configure", null), "请填写工况配置", "工况配置不超过50个字");
		if (bad == null) {
			bad = checkText(request.param("details", null), "请填写详细信息", "详细信息不超过50个字");
		}
		if (bad != null) {
			return bad;
		}
		String lat = request.param("lat", null);
		String lng = request.param("lng", null);
		if (!isNumber(lat) || !isNumber(lng)) {
			return Reply.fail("请确定所在地的详细地址");
		}
		Map<String, Object> rental = new LinkedHashMap<String, Object>();
		rental.put("user_id", userId);
		rental.put("car_id", carId);
		rental.put("rentalstate", state);
		rental.put("configure", request.param("configure", ""));
		rental.put("details", request.param("details", ""));
		rental.put("address", address);
		rental.put("provice", request.param("provice", ""));
		rental.put("city", request.param("city", ""));
		rental.put("lat", lat);
		rental.put("lng", lng);
		rental.put("createdate", Store.now());
		store.table(RENTALS).insert(rental);
		return Reply.ok("发布成功", null);
	}

	/** CAR_DETAILS (= VEHICLE_DETAILS): car_id → data = the car row with its title. */
	Reply carDetail(Request request) {
		Map<String, Object> car = request.store().table(CARS).get(request.param("car_id", null));
		if (car == null) {
			return Reply.fail("车辆不存在");
		}
		Map<String, Object> view = flat(car);
		view.put("title", carName(car));
		// an unbound car has no bindingtel (OwnerCarDetailActivity tells bound by the key)
		if (textOrEmpty(view.get("bindingtel")).length() == 0) {
			view.remove("bindingtel");
		}
		return Reply.ok(view);
	}

	/* ---------------- rent-wanted ads (求租) ---------------- */

	/**
	 * RENTOUT_LIST: page, and the filters address, type, brand, rentalstate, tonnage, user_id (each
	 * only when not blank) → data = [RentoutBean].
	 */
	Reply rentouts(Request request) {
		Store store = request.store();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rentout : newestFirst(store.table(RENTOUTS).list())) {
			Map<String, Object> view = rentoutView(store, rentout);
			if (matches(request, view, "address", "type", "brand", "rentalstate", "user_id")
					&& sameTonnage(request.param("tonnage", null), view.get("tonnage"))) {
				view.put("merchant", view.remove("merchar"));
				rows.add(view);
			}
		}
		return Reply.list(request.page(rows));
	}

	/** RENTOUT_DETAILS: findrentid → data = the ad with the employer's contact, shareurl and title. */
	Reply rentoutDetail(Request request) {
		String id = request.param("findrentid", request.param("findrent_id", null));
		Map<String, Object> rentout = request.store().table(RENTOUTS).get(id);
		if (rentout == null) {
			return Reply.fail("该信息不存在");
		}
		Map<String, Object> view = rentoutView(request.store(), rentout);
		view.put("shareurl", request.server().url("/" + constants.SERVER_NAME
				+ RENTOUT_DETAILS + "?findrentid=" + view.get("findrent_id")));
		return Reply.ok(view);
	}

	/**
	 * RENTOUT_RELEASE: user_id, rentalstate, type, brand, tonnage, address, configure, details
	 * (RentoutReleaseBean's fields) → a new rent-wanted ad, or status "0" with "请完善业主信息" when
	 * the employer info is missing.
	 */
	Reply releaseRentout(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		if (store.table(EMPLOYERS).get(userId) == null) {
			return Reply.fail("请完善业主信息");
		}
		if (!request.has("type")) {
			return Reply.fail("请选择车辆类型");
		}
		if (!request.has("brand")) {
			return Reply.fail("请选择车辆品牌");
		}
		if (!request.has("tonnage")) {
			return Reply.fail("请输入车辆吨位");
		}
		if (!isNumber(request.param("tonnage", null))) {
			return Reply.fail("车辆吨位格式不正确");
		}
		if (!request.has("address")) {
			return Reply.fail("请选择使用地址");
		}
		Reply bad = checkText(request.param("configure", null), "请填写工况配置", "工况配置不超过50个字");
		if (bad == null) {
			bad = checkText(request.param("details", null), "请填写详细信息", "详细信息不超过50个字");
		}
		if (bad != null) {
			return bad;
		}
		Map<String, Object> rentout = new LinkedHashMap<String, Object>();
		rentout.put("user_id", userId);
		rentout.put("rentalstate", request.param("rentalstate", "求租"));
		rentout.put("type", request.param("type", ""));
		rentout.put("brand", request.param("brand", ""));
		rentout.put("tonnage", request.param("tonnage", ""));
		rentout.put("address", request.param("address", ""));
		rentout.put("configure", request.param("configure", ""));
		rentout.put("details", request.param("details", ""));
		rentout.put("createdate", Store.now());
		store.table(RENTOUTS).insert(rentout);
		return Reply.ok("发布成功", null);
	}

	/* ---------------- shared ---------------- */

	/** A car as the app names it, e.g. "鲁A12345 25吨三一汽车吊". */
	public static String carName(Map<String, Object> car) {
		String number = textOrEmpty(car.get("carnumber"));
		String name = describe(car.get("tonnage"), car.get("brand"), car.get("type"));
		return number.length() == 0 ? name : (number + " " + name).trim();
	}

	/** Whether the user has filled in the owner (机主) info. */
	public static boolean hasOwnerInfo(Store store, String userId) {
		Map<String, Object> owner = store.table(OWNERS).get(userId);
		return owner != null && textOrEmpty(owner.get("merchar")).length() > 0;
	}

	/** A rental row joined with its car and its owner, every value a string. */
	public static Map<String, Object> rentalView(Store store, Map<String, Object> rental) {
		Map<String, Object> view = flat(rental);
		Map<String, Object> car = store.table(CARS).get(rental.get("car_id"));
		Map<String, Object> none = new LinkedHashMap<String, Object>();
		if (car == null) {
			car = none;
		}
		for (String key : new String[] { "type", "brand", "tonnage", "carnumber", "imgcar" }) {
			view.put(key, textOrEmpty(car.get(key)));
		}
		view.put("title", describe(car.get("tonnage"), car.get("brand"), car.get("type")) + "出租");
		Object userId = rental.get("user_id");
		Map<String, Object> owner = store.table(OWNERS).get(userId);
		if (owner == null) {
			owner = none;
		}
		Map<String, Object> user = store.table(UserApi.USERS, "user_id").get(userId);
		if (user == null) {
			user = none;
		}
		view.put("merchar", textOrEmpty(owner.get("merchar")));
		view.put("company", textOrEmpty(owner.get("company")));
		view.put("username", first(owner.get("username"), user.get("username")));
		view.put("tel", first(owner.get("tel"), user.get("phone")));
		return view;
	}

	/** A rent-wanted row joined with its employer's contact, every value a string. */
	public static Map<String, Object> rentoutView(Store store, Map<String, Object> rentout) {
		Map<String, Object> view = flat(rentout);
		view.put("title", describe(rentout.get("tonnage"), rentout.get("brand"), rentout.get("type")) + "求租");
		Object userId = rentout.get("user_id");
		Map<String, Object> none = new LinkedHashMap<String, Object>();
		Map<String, Object> employer = store.table(EMPLOYERS).get(userId);
		if (employer == null) {
			employer = none;
		}
		Map<String, Object> user = store.table(UserApi.USERS, "user_id").get(userId);
		if (user == null) {
			user = none;
		}
		String company = textOrEmpty(employer.get("company"));
		view.put("company", company);
		view.put("merchar", company.length() == 0 ? "个人" : "单位");
		view.put("username", first(employer.get("username"), user.get("username")));
		view.put("tel", first(employer.get("tel"), user.get("phone")));
		return view;
	}

	/** "25吨三一汽车吊" from tonnage, brand and type (parts that are missing are left out). */
	private static String describe(Object tonnage, Object brand, Object type) {
		String t = textOrEmpty(tonnage);
		return (t.length() == 0 ? "" : t + "吨") + textOrEmpty(brand) + textOrEmpty(type);
	}

	/** Whether every filter sent (not blank) equals the row's value; "address" may be a prefix. */
	private static boolean matches(Request request, Map<String, Object> view, String... keys) {
		for (String key : keys) {
			String wanted = request.param(key, null);
			if (wanted == null) {
				continue;
			}
			String value = textOrEmpty(view.get(key));
			if ("address".equals(key) ? !value.startsWith(wanted) : !value.equals(wanted)) {
				return false;
			}
		}
		return true;
	}


	private static Reply checkText(String value, String empty, String tooLong) {
		if (value == null) {
			return Reply.fail(empty);
		}
		if (value.length() > 50) {
			return Reply.fail(tooLong);
		}
		return null;
	}

	private static boolean isNumber(String value) {
		if (value == null) {
			return false;
		}
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		Collections.reverse(rows);
		return rows;
	}


	private static String first(Object a, Object b) {
		String s = textOrEmpty(a);
		return s.length() > 0 ? s : textOrEmpty(b);
	}

}
