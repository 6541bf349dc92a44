package com.torvovio.platform.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.torvovio.platform.stubserver.Store.textOrEmpty;

/**
 * Stand-in for the app's backend (the real server can't be had): the owner's (机主) records of the
 * personal centre (OwnerInfoActivity, OwnerCarsActivity, OwnerCarAddActivity, OwnerRentalActivity,
 * OwnerRecruitActivity, OwnerResumeActivity, OwnerApplyforActivity).
 *
 * Tables, shared with the other areas that hold the same things:
 * <ul>
 * <li>"owner" (id key "user_id"): the owner info, merchar (个人 / 单位), company, username, tel,
 * email, address, bussiness (the business licence url, "" when none), modifydate. The rental and
 * recruitment releases read it.</li>
 * <li>"car" (VehicleApi): the owner's cars; the list shows the bound driver (bindingtel) by name
 * and a dot (hasnew "1") while a log written on the car is not seen (states "未查看" in the
 * driver log tables of MineApi.LOG_TABLES).</li>
 * <li>"rental" (RentApi) and "recruit", "resume_delivery" (TalentApi): re-release and delete; the
 * owner's rental list is RentApi's list filtered by user_id.</li>
 * </ul>
 * Re-releasing a post dates it today and puts it first in the lists again. Listing the resumes
 * delivered to the owner's recruitments marks them seen (isread "1"), which clears the 应聘简历
 * badge.
 */
public class OwnerApi implements Api {

	public static final String OWNERS = "owner";

	/** The keys of the owner info, as OwnerInfoActivity reads them. */
	static final String[] OWNER_KEYS = { "merchar", "company", "username", "tel", "email", "address", "bussiness" };

	@Override
	public void register(StubServer server) {
		server.store().table(OWNERS, "user_id");
		server.store().table(VehicleApi.CARS, "car_id");
		server.store().table(RentApi.RENTALS, "rental_id");
		server.store().table(TalentApi.RECRUITS, "recruitment_id");
		server.store().table(TalentApi.DELIVERIES, "resumerec_id");
		server.handle("/app_user/selectMachineMain.do", this::info);
		server.handle("/app_user/updateMachineMain.do", this::updateInfo);
		server.handle("/app_user/saveFile.do", this::saveLicence);
		server.handle("/app_car/carlist.do", this::cars);
		server.handle("/app_car/statedeleted.do", this::deleteCar);
		server.handle("/app_rental/afreshRental.do", this::rereleaseRental);
		server.handle("/app_rental/updateDelete.do", this::deleteRental);
		server.handle("/app_recruitment/findMyRecruitment.do", this::recruits);
		server.handle("/app_recruitment/ReRelease.do", this::rereleaseRecruit);
		server.handle("/app_recruitment/delete.do", this::deleteRecruit);
		server.handle("/app_resumerec/findListByMessageId.do", this::resumesOfRecruit);
		server.handle("/app_resumerec/getResumeAndMent.do", this::applications);
	}

	/* ---------------- owner info ---------------- */

	/** OWNER_INFO: user_id → data = the owner info (OWNER_KEYS), or {} (no merchar) when none yet. */
	Reply info(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Map<String, Object> owner = request.store().table(OWNERS).get(userId);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (owner != null) {
			for (String key : OWNER_KEYS) {
				data.put(key, textOrEmpty(owner.get(key)));
			}
		}
		return Reply.ok(data);
	}

	/**
	 * OWNER_UPDATEINFO: user_id, merchar (个人 / 单位), username, tel, email, address, bussiness
	 * (the licence url, "0" for none), company (单位 only) → the owner info is saved, and the
	 * account's merchant follows merchar.
	 */
	Reply updateInfo(Request request) {
		String userId = request.param("user_id", null);
		Store store = request.store();
		Map<String, Object> user = userId == null ? null : store.table(UserApi.USERS).get(userId);
		if (user == null) {
			return Reply.fail("请先登录");
		}
		String merchar = request.param("merchar", "");
		boolean company = "单位".equals(merchar);
		if (!company && !"个人".equals(merchar)) {
			return Reply.fail("请选择类别");
		}
		String licence = request.param("bussiness", "");
		if ("0".equals(licence)) {
			licence = "";
		}
		if (company && !request.has("company")) {
			return Reply.fail("请填写公司名称");
		}
		if (company && licence.length() == 0) {
			return Reply.fail("请选择营业执照");
		}
		if (!request.has("username")) {
			return Reply.fail(company ? "请填写联系人" : "请填写个人姓名");
		}
		if (!request.param("tel", "").matches("1[3-9]\\d{9}")) {
			return Reply.fail("请输入正确手机号码");
		}
		if (!request.has("address")) {
			return Reply.fail("请填写地址");
		}
		Map<String, Object> owner = new LinkedHashMap<String, Object>();
		owner.put("user_id", userId);
		owner.put("merchar", merchar);
		owner.put("company", company ? request.param("company", "") : "");
		owner.put("username", request.param("username", ""));
		owner.put("tel", request.param("tel", ""));
		owner.put("email", request.param("email", ""));
		owner.put("address", request.param("address", ""));
		owner.put("bussiness", company ? licence : "");
		owner.put("modifydate", Store.now());
		store.table(OWNERS).upsert(owner);
		store.table(UserApi.USERS).set(userId, "merchant", merchar);
		return Reply.ok("修改信息成功", null);
	}

	/** OWNER_INFO_LIC: the licence image in part "file" (fileurl: the old one or "0") → data = its url. */
	Reply saveLicence(Request request) {
		Upload file = request.file("file");
		if (file == null || file.size() == 0) {
			return Reply.fail("请选择营业执照");
		}
		return Reply.ok("上传成功", file.url());
	}

	/* ---------------- cars ---------------- */

	/**
	 * MINE_CARLIST: page, userid → data = the user's cars, newest first, as CarBean reads them:
	 * car_id, title, username (the bound driver's name, "" when none), hasnew ("1" while a log of
	 * the car is unseen, else "").
	 */
	Reply cars(Request request) {
		String userId = request.param("userid", request.param("user_id", null));
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		List<Map<String, Object>> rows = store.table(VehicleApi.CARS).where("user_id", userId);
		Collections.reverse(rows);
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> car : request.page(rows)) {
			Map<String, Object> view = VehicleApi.car(car);
			if (textOrEmpty(view.get("title")).length() == 0) {
				view.put("title", RentApi.carName(car));
			}
			view.put("username", driverName(store, textOrEmpty(car.get("bindingtel"))));
			view.put("hasnew", hasNewLog(store, car) ? "1" : "");
			page.add(view);
		}
		return Reply.list(page);
	}

	/** MINE_CARLIST_DEL: car_id → the car is deleted. */
	Reply deleteCar(Request request) {
		if (!request.store().table(VehicleApi.CARS).delete(request.param("car_id", null))) {
			return Reply.fail("车辆信息不存在");
		}
		return Reply.ok("删除成功", null);
	}

	/** The name of the driver registered with this phone (driver info first, else the account). */
	static String driverName(Store store, String phone) {
		if (phone.length() == 0) {
			return "";
		}
		Map<String, Object> user = UserApi.findUser(store, phone);
		if (user == null) {
			return "";
		}
		return textOrEmpty(TalentApi.contact(store, user.get("user_id")).get("username"));
	}

	/** Whether a log written on the car (by car_id or carnumber) is not seen by the owner yet. */
	static boolean hasNewLog(Store store, Map<String, Object> car) {
		String carId = textOrEmpty(car.get("car_id"));
		String number = textOrEmpty(car.get("carnumber"));
		for (String name : MineApi.LOG_TABLES) {
			if (!store.tableNames().contains(name)) {
				continue;
			}
			for (Map<String, Object> log : store.table(name).list()) {
				boolean ofCar = carId.equals(textOrEmpty(log.get("car_id")))
						|| (number.length() > 0 && number.equals(textOrEmpty(log.get("carnumber"))));
				if (ofCar && MineApi.LOG_UNSEEN.equals(textOrEmpty(log.get("states")))) {
					return true;
				}
			}
		}
		return false;
	}

	/* ---------------- rentals ---------------- */

	/** MINE_RENTAL_REPLAY: rental_id, createdate → the ad is dated today and listed first again. */
	Reply rereleaseRental(Request request) {
		return rerelease(request.store().table(RentApi.RENTALS), request.param("rental_id", null),
				new LinkedHashMap<String, Object>());
	}

	/** MINE_RENTAL_DEL: rental_id → the ad is deleted. */
	Reply deleteRental(Request request) {
		if (!request.store().table(RentApi.RENTALS).delete(request.param("rental_id", null))) {
			return Reply.fail("该信息不存在");
		}
		return Reply.ok("删除成功", null);
	}

	/* ---------------- recruitments ---------------- */

	/** RECRUIT_MINE_LIST: page, user_id → data = the user's recruitments [RecruitBean], newest first. */
	Reply recruits(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		List<Map<String, Object>> rows = store.table(TalentApi.RECRUITS).where("user_id", userId);
		Collections.reverse(rows);
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> recruit : request.page(rows)) {
			page.add(TalentApi.recruitView(store, recruit));
		}
		return Reply.list(page);
	}

	/** RECRUIT_REPLAY: recruitment_id, createdate → 招聘中 again, dated today and listed first. */
	Reply rereleaseRecruit(Request request) {
		Map<String, Object> changes = new LinkedHashMap<String, Object>();
		changes.put("currentstatus", "0");
		return rerelease(request.store().table(TalentApi.RECRUITS), request.param("recruitment_id", null), changes);
	}

	/** RECRUIT_DELETE: recruitment_id → the recruitment and the resumes delivered to it are deleted. */
	Reply deleteRecruit(Request request) {
		final String id = request.param("recruitment_id", null);
		Store store = request.store();
		if (!store.table(TalentApi.RECRUITS).delete(id)) {
			return Reply.fail("该招聘信息不存在");
		}
		store.table(TalentApi.DELIVERIES).deleteWhere(row -> Store.same(row.get("messageid"), id));
		return Reply.ok("删除成功", null);
	}

	/**
	 * RECRUIT_RESUME_LIST: page, messageid (the recruitment_id) → data = the resumes delivered to
	 * it, newest first: username, messageid, resumeid, createdate, resumerec_id. They are seen now.
	 */
	Reply resumesOfRecruit(Request request) {
		String messageId = request.param("messageid", null);
		if (messageId == null) {
			return Reply.fail("该招聘信息不存在");
		}
		Table deliveries = request.store().table(TalentApi.DELIVERIES);
		List<Map<String, Object>> rows = deliveries.where("messageid", messageId);
		Collections.reverse(rows);
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> delivery : request.page(rows)) {
			Map<String, Object> view = new LinkedHashMap<String, Object>();
			view.put("resumerec_id", textOrEmpty(delivery.get("resumerec_id")));
			view.put("messageid", textOrEmpty(delivery.get("messageid")));
			view.put("resumeid", first(delivery.get("resumeid"), delivery.get("resume_id")));
			view.put("username", textOrEmpty(delivery.get("username")));
			view.put("createdate", textOrEmpty(delivery.get("createdate")));
			page.add(view);
			deliveries.set(delivery.get("resumerec_id"), "isread", "1");
		}
		return Reply.list(page);
	}

	/**
	 * MINE_APPLY_LIST: page, user_id → data = the resumes delivered to the user's recruitments,
	 * newest first: resumerec_id, resume_id, username, createdate, createuserid (the applicant)
	 * and the recruitment's title, type, tonnage and BRAND. They are seen now.
	 */
	Reply applications(Request request) {
		final String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		final Table recruits = store.table(TalentApi.RECRUITS);
		Table deliveries = store.table(TalentApi.DELIVERIES);
		List<Map<String, Object>> rows = deliveries.where(row -> {
			Map<String, Object> recruit = recruits.get(row.get("messageid"));
			return recruit != null && Store.same(recruit.get("user_id"), userId);
		});
		Collections.reverse(rows);
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> delivery : request.page(rows)) {
			Map<String, Object> recruit = recruits.get(delivery.get("messageid"));
			Map<String, Object> view = new LinkedHashMap<String, Object>();
			view.put("resumerec_id", textOrEmpty(delivery.get("resumerec_id")));
			view.put("resume_id", first(delivery.get("resume_id"), delivery.get("resumeid")));
			view.put("title", textOrEmpty(recruit.get("provice")) + textOrEmpty(recruit.get("city")) + textOrEmpty(recruit.get("tonnage"))
					+ "吨" + textOrEmpty(recruit.get("type")) + "机手招聘");
			view.put("username", textOrEmpty(delivery.get("username")));
			view.put("type", textOrEmpty(recruit.get("type")));
			view.put("tonnage", textOrEmpty(recruit.get("tonnage")));
			view.put("BRAND", textOrEmpty(recruit.get("brand")));
			view.put("createdate", textOrEmpty(delivery.get("createdate")));
			view.put("createuserid", first(delivery.get("createuserid"), delivery.get("deliveryuserid")));
			page.add(view);
			deliveries.set(delivery.get("resumerec_id"), "isread", "1");
		}
		return Reply.list(page);
	}

	/* ---------------- shared ---------------- */

	/**
	 * Re-releases the post with this id: dated now, the changes applied, and moved to the end of
	 * its table so that the newest-first lists show it first.
	 */
	static Reply rerelease(Table table, Object id, Map<String, Object> changes) {
		Map<String, Object> post = id == null ? null : table.get(id);
		if (post == null) {
			return Reply.fail("该信息不存在");
		}
		post.putAll(changes);
		post.put("createdate", Store.now());
		table.delete(id);
		table.insert(post);
		return Reply.ok("重新发布成功", null);
	}

	private static String first(Object a, Object b) {
		String s = textOrEmpty(a);
		return s.length() > 0 ? s : textOrEmpty(b);
	}

}
