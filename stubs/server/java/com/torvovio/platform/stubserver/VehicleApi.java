package com.torvovio.platform.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (the real server can't be had): the vehicle endpoints of the
 * manager's screens (VehicleActivity, SubVehicleAddActivity, VehicleDetailActivity,
 * VehicleBundingActivity, VehicleAddActivity) and the single image upload.
 *
 * Vehicles live in table "car" (id key "car_id"), one row per vehicle, owned by the user who added
 * it ("user_id"): merchant, type (the label, e.g. 汽车吊), brand, tonnage, certificate, imgtest,
 * certificateimg, imgcar (uploaded urls), carnumber (a system number made on add), title (brand +
 * tonnage + type, the name lists show), bindingtel (the bound driver's phone, "" when none),
 * imgdriver (the driving licence photo; binding leaves it), caraddress, projecttype, rentalstate,
 * createdate, modifydate. The owner screens and the rental release read the same table.
 */
public class VehicleApi implements Api {

	public static final String CARS = "car";

	/** The vehicle type codes VehicleAddActivity sends for its first two labels. */
	private static final String[] TYPE_CODES = { "汽车吊", "履带吊" };
	/** The rental state codes 0, 1, 2 and their labels. */
	private static final String[] STATE_CODES = { "待租", "施工中", "即将下线" };

	/** Keys every vehicle reply carries, "" when unset. */
	private static final String[] CAR_KEYS = { "car_id", "user_id", "carnumber", "title", "type", "brand", "tonnage",
			"certificate", "merchant", "imgtest", "certificateimg", "imgcar", "imgdriver", "bindingtel", "caraddress",
			"projecttype", "rentalstate", "createdate", "modifydate" };

	@Override
	public void register(StubServer server) {
		server.store().table(CARS, "car_id");
		server.handle("/app_car/carMemberlist.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return list(request);
			}
		});
		server.handle("/app_car/saveCar.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return add(request);
			}
		});
		server.handle("/app_car/cardetails.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return details(request);
			}
		});
		server.handle("/app_operationrec/binding.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return bind(request);
			}
		});
		server.handle("/app_operationrec/unbinding.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return unbind(request);
			}
		});
		server.handle("/app_log/singleimgupload.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return upload(request);
			}
		});
	}

	/**
	 * VEHICLE_LIST: page, user_id and the filters, as VehicleActivity names them (caraddress, type,
	 * brand, tonnage) or as VehicleAddActivity does (choiceaddress, choicetype "0"/"1",
	 * choicebrand, choicerentalstate "0"/"1"/"2", choicetonnage) → the user's vehicles, newest
	 * first. The place matches when the vehicle's address contains it, the tonnage by value.
	 */
	Reply list(Request request) {
		final String user = request.param("user_id", null);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		final String address = request.param("caraddress", request.param("choiceaddress", null));
		final String type = request.param("type", code(request.param("choicetype", null), TYPE_CODES));
		final String brand = request.param("brand", request.param("choicebrand", null));
		final String state = code(request.param("choicerentalstate", null), STATE_CODES);
		final String tonnage = request.param("tonnage", request.param("choicetonnage", null));
		List<Map<String, Object>> rows = request.store().table(CARS).where(new Predicate<Map<String, Object>>() {
			@Override
			public boolean test(Map<String, Object> row) {
				return Store.same(row.get("user_id"), user)
						&& (address == null || text(row, "caraddress").contains(address))
						&& (type == null || type.equals(text(row, "type")))
						&& (brand == null || brand.equals(text(row, "brand")))
						&& (state == null || state.equals(code(text(row, "rentalstate"), STATE_CODES)))
						&& (tonnage == null || sameNumber(tonnage, text(row, "tonnage")));
			}
		});
		Collections.reverse(rows);
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : request.page(rows)) {
			page.add(car(row));
		}
		return Reply.list(page);
	}

	/**
	 * VEHICLE_ADD: user_id, merchant, type, brand, tonnage, certificate and the uploaded imgtest,
	 * certificateimg, imgcar urls → a new vehicle of the user, with its system number.
	 */
	Reply add(Request request) {
		String user = request.param("user_id", null);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		if (!request.has("certificate")) {
			return Reply.fail("请填写合格证号");
		}
		if (!request.has("tonnage")) {
			return Reply.fail("请填写吨位");
		}
		if (!request.has("imgtest")) {
			return Reply.fail("检验照片不能为空");
		}
		if (!request.has("certificateimg")) {
			return Reply.fail("合格证照片不能为空");
		}
		if (!request.has("imgcar")) {
			return Reply.fail("车辆照片不能为空");
		}
		Table cars = request.store().table(CARS);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String key : CAR_KEYS) {
			row.put(key, request.param(key, ""));
		}
		String id = cars.nextId();
		row.put("car_id", id);
		row.put("user_id", user);
		if (text(row, "carnumber").length() == 0) {
			row.put("carnumber", String.format("CL%06d", Long.parseLong(id)));
		}
		row.put("title", text(row, "brand") + text(row, "tonnage") + "吨" + text(row, "type"));
		row.put("bindingtel", "");
		row.put("createdate", Store.now());
		row.put("modifydate", Store.now());
		row.put("createuserid", user);
		cars.insert(row);
		return Reply.ok("添加成功", null);
	}

	/**
	 * VEHICLE_DETAILS (also CAR_DETAILS, the same path): car_id → the vehicle. An unbound vehicle
	 * has no bindingtel key (OwnerCarDetailActivity tells bound by the key).
	 */
	Reply details(Request request) {
		Map<String, Object> row = request.store().table(CARS).get(request.param("car_id", null));
		if (row == null) {
			return Reply.fail("车辆信息不存在");
		}
		Map<String, Object> car = car(row);
		if (text(car, "bindingtel").length() == 0) {
			car.remove("bindingtel");
		}
		return Reply.ok(car);
	}

	/** VEHICLE_BUNDING: user_id, car_id, bindingtel → the owner's vehicle gets the driver's phone. */
	Reply bind(Request request) {
		Map<String, Object> row = ownCar(request);
		if (row == null) {
			return Reply.fail("车辆信息不存在");
		}
		String phone = request.param("bindingtel", null);
		if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
			return Reply.fail("请输入正确手机号");
		}
		if (text(row, "bindingtel").length() > 0) {
			return Reply.fail("该车辆已绑定机手");
		}
		Map<String, Object> change = new LinkedHashMap<String, Object>();
		change.put("bindingtel", phone);
		change.put("modifydate", Store.now());
		request.store().table(CARS).update(row.get("car_id"), change);
		return Reply.ok("绑定成功", null);
	}

	/** VEHICLE_UNBUNDING: car_id, user_id → the owner's vehicle has no driver any more. */
	Reply unbind(Request request) {
		Map<String, Object> row = ownCar(request);
		if (row == null) {
			return Reply.fail("车辆信息不存在");
		}
		if (text(row, "bindingtel").length() == 0) {
			return Reply.fail("该车辆未绑定机手");
		}
		Map<String, Object> change = new LinkedHashMap<String, Object>();
		change.put("bindingtel", "");
		change.put("modifydate", Store.now());
		request.store().table(CARS).update(row.get("car_id"), change);
		return Reply.ok("解绑成功", null);
	}

	/** SINGLEIMG_UPLOAD: one file in the part "file" → the top-level url it is served at. */
	Reply upload(Request request) {
		Upload file = request.file("file");
		if (file == null || file.size() == 0) {
			return Reply.fail("请选择要上传的图片");
		}
		return Reply.upload(file);
	}

	/** The vehicle of car_id when it belongs to user_id, else null. */
	private static Map<String, Object> ownCar(Request request) {
		Map<String, Object> row = request.store().table(CARS).get(request.param("car_id", null));
		if (row == null || !Store.same(row.get("user_id"), request.param("user_id", null))) {
			return null;
		}
		return row;
	}

	/** A vehicle as the app reads it: CAR_KEYS as strings ("" when unset). */
	public static Map<String, Object> car(Map<String, Object> row) {
		Map<String, Object> car = new LinkedHashMap<String, Object>();
		for (String key : CAR_KEYS) {
			car.put(key, text(row, key));
		}
		return car;
	}

	/** The label of a code "0", "1", ... (a label or anything else comes back as it is). */
	private static String code(String value, String[] labels) {
		if (value != null && value.matches("\\d")) {
			int i = Integer.parseInt(value);
			return i < labels.length ? labels[i] : value;
		}
		return value;
	}

	private static boolean sameNumber(String a, String b) {
		try {
			return Double.parseDouble(a) == Double.parseDouble(b);
		} catch (NumberFormatException e) {
			return a.equals(b);
		}
	}

	static String text(Map<String, Object> row, String key) {
		return Store.textOrEmpty(row.get(key));
	}
}
