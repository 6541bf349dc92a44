package com.torvovio.platform.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's backend (the real server can't be had): the manager's customers, orders
 * and work reports (CustomerActivity and its add, detail and edit screens; OrderActivity,
 * OrderDetailActivity, OrderEditActivity; ReportActivity, ReportAddActivity, ReportDetailActivity).
 *
 * Each record belongs to the user who made it ("user_id") and lists only for that user, newest
 * first:
 * <ul>
 * <li>table "member" (id key "member_id"), the customers: membernae, company, address, mobile,
 * fax, tel, email, companymessage, createdate, modifydate (epoch millis, as CustomerAdapter reads
 * it);</li>
 * <li>table "order" (id key "order_id"): orderno (made on save), ordername, engcategory,
 * endaddress, enddate, carid (comma-joined car_id of table "car"), createdate, and whatever other
 * fields the tag-driven form sends;</li>
 * <li>table "report" (id key "report_id"): content, username, createdate.</li>
 * </ul>
 */
public class ManagerApi implements Api {

	public static final String CUSTOMERS = "member";
	public static final String ORDERS = "order";
	public static final String REPORTS = "report";

	/** The customer fields the add and edit forms send. */
	private static final String[] CUSTOMER_FIELDS = { "membernae", "company", "address", "mobile", "fax", "tel",
			"email", "companymessage" };
	/** The vehicle keys of an order's carList. */
	private static final String[] ORDER_CAR_KEYS = { "car_id", "carnumber", "type", "brand", "tonnage", "merchant" };

	@Override
	public void register(StubServer server) {
		server.store().table(CUSTOMERS, "member_id");
		server.store().table(ORDERS, "order_id");
		server.store().table(REPORTS, "report_id");
		server.handle("/app_member/memberlist.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return customers(request);
			}
		});
		server.handle("/app_member/saveMember.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return addCustomer(request);
			}
		});
		server.handle("/app_member/memberDetails.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return customer(request);
			}
		});
		server.handle("/app_member/editMember.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return editCustomer(request);
			}
		});
		server.handle("/app_order/getOrderList.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return orders(request);
			}
		});
		server.handle("/app_order/getOrderDatailsById.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return order(request);
			}
		});
		server.handle("/app_order/edit.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return saveOrder(request);
			}
		});
		server.handle("/app_report/findReportListByid.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return reports(request);
			}
		});
		server.handle("/app_report/save.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return addReport(request);
			}
		});
		server.handle("/app_report/findReportDetails.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return report(request);
			}
		});
	}

	// ------------------------------------------------------------------ customers

	/**
	 * CUSTOMER_LIST: page, user_id, fuzzyquery (found in the contact, company, phones or address)
	 * → the user's customers, last changed first. An empty page says why in msg, which the list
	 * shows.
	 */
	Reply customers(Request request) {
		final String user = request.param("user_id", null);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		final String query = request.param("fuzzyquery", null);
		List<Map<String, Object>> rows = request.store().table(CUSTOMERS).where(new Predicate<Map<String, Object>>() {
			@Override
			public boolean test(Map<String, Object> row) {
				if (!Store.same(row.get("user_id"), user)) {
					return false;
				}
				if (query == null) {
					return true;
				}
				for (String key : new String[] { "membernae", "company", "tel", "mobile", "address" }) {
					if (text(row, key).contains(query)) {
						return true;
					}
				}
				return false;
			}
		});
		Collections.sort(rows, (a, b) -> Long.compare(millis(b), millis(a)));
		List<Map<String, Object>> page = flat(request.page(rows));
		if (page.isEmpty()) {
			return Reply.list(page).msg(request.page() == 0 ? "暂无客户信息" : "没有更多客户了");
		}
		return Reply.list(page);
	}

	/** CUSTOMER_ADD: user_id and the customer fields → a new customer of the user. */
	Reply addCustomer(Request request) {
		String user = request.param("user_id", null);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		Reply refused = checkCustomer(request);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("user_id", user);
		for (String key : CUSTOMER_FIELDS) {
			row.put(key, request.param(key, ""));
		}
		row.put("createdate", Store.now());
		row.put("modifydate", String.valueOf(System.currentTimeMillis()));
		request.store().table(CUSTOMERS).insert(row);
		return Reply.ok("添加成功", null);
	}

	/** CUSTOMER_DETAILS: member_id → the customer. */
	Reply customer(Request request) {
		Map<String, Object> row = request.store().table(CUSTOMERS).get(request.param("member_id", null));
		if (row == null) {
			return Reply.fail("客户信息不存在");
		}
		return Reply.ok(Store.flat(row));
	}

	/**
	 * CUSTOMER_EDIT: member_id, user_id (the owner's, when sent) and the customer fields sent →
	 * the customer changed.
	 */
	Reply editCustomer(Request request) {
		Table table = request.store().table(CUSTOMERS);
		Map<String, Object> row = table.get(request.param("member_id", null));
		if (row == null || (request.has("user_id") && !Store.same(row.get("user_id"), request.param("user_id", null)))) {
			return Reply.fail("客户信息不存在");
		}
		Reply refused = checkCustomer(request);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> change = new LinkedHashMap<String, Object>();
		for (String key : CUSTOMER_FIELDS) {
			if (request.param(key) != null) {
				change.put(key, request.param(key).trim());
			}
		}
		change.put("modifydate", String.valueOf(System.currentTimeMillis()));
		table.update(row.get("member_id"), change);
		return Reply.ok("修改成功", null);
	}

	/** The rules of CustomerAddActivity for the fields sent; null when they pass. */
	private static Reply checkCustomer(Request request) {
		String membernae = request.param("membernae", "");
		String company = request.param("company", "");
		String tel = request.param("tel", "");
		String email = request.param("email", "");
		if (membernae.length() == 0) {
			return Reply.fail("联系人不能为空");
		}
		if (company.length() == 0) {
			return Reply.fail("公司名称不能为空");
		}
		if (!tel.matches("1[3-9]\\d{9}")) {
			return Reply.fail("请输入正确手机号码");
		}
		if (email.length() > 0 && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return Reply.fail("邮箱格式不正确");
		}
		return null;
	}

	// ------------------------------------------------------------------ orders

	/**
	 * ORDER_LIST: page, user_id, endaddress (a place the order's contains), engcategory → the
	 * user's orders, newest first, each with the car numbers of its vehicles.
	 */
	Reply orders(Request request) {
		final String user = request.param("user_id", null);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		final String address = request.param("endaddress", null);
		final String category = request.param("engcategory", null);
		List<Map<String, Object>> rows = request.store().table(ORDERS).where(new Predicate<Map<String, Object>>() {
			@Override
			public boolean test(Map<String, Object> row) {
				return Store.same(row.get("user_id"), user)
						&& (address == null || text(row, "endaddress").contains(address))
						&& (category == null || category.equals(text(row, "engcategory")));
			}
		});
		Collections.reverse(rows);
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : request.page(rows)) {
			Map<String, Object> order = Store.flat(row);
			StringBuilder numbers = new StringBuilder();
			for (Map<String, Object> car : cars(request.store(), text(row, "carid"))) {
				numbers.append(numbers.length() > 0 ? "," : "").append(text(car, "carnumber"));
			}
			order.put("carnumber", numbers.toString());
			page.add(order);
		}
		return Reply.list(page);
	}

	/** ORDER_DETAILS: order_id → the order, with carList, the array of its vehicles. */
	Reply order(Request request) {
		Map<String, Object> row = request.store().table(ORDERS).get(request.param("order_id", null));
		if (row == null) {
			return Reply.fail("订单信息不存在");
		}
		Map<String, Object> order = Store.flat(row);
		List<Map<String, Object>> carList = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> car : cars(request.store(), text(row, "carid"))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			for (String key : ORDER_CAR_KEYS) {
				item.put(key, text(car, key));
			}
			carList.add(item);
		}
		order.put("carList", carList);
		return Reply.ok(order);
	}

	/**
	 * ORDER_EDIT: user_id, the form's fields and carid (comma-joined car_id of the user's
	 * vehicles) → a new order with its number, or, with the order_id of one of the user's orders,
	 * that order changed.
	 */
	Reply saveOrder(Request request) {
		String user = request.param("user_id", null);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		Store store = request.store();
		List<String> ids = new ArrayList<String>();
		for (String id : request.param("carid", "").split(",")) {
			id = id.trim();
			if (id.length() == 0 || ids.contains(id)) {
				continue;
			}
			Map<String, Object> car = store.table(VehicleApi.CARS).get(id);
			if (car == null || !Store.same(car.get("user_id"), user)) {
				return Reply.fail("车辆信息不存在");
			}
			ids.add(id);
		}
		Table orders = store.table(ORDERS);
		Map<String, Object> old = null;
		if (request.has("order_id")) {
			old = orders.get(request.param("order_id", null));
			if (old == null || !Store.same(old.get("user_id"), user)) {
				return Reply.fail("订单信息不存在");
			}
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> e : request.params().entrySet()) {
			if (!"order_id".equals(e.getKey()) && !"orderno".equals(e.getKey())) {
				row.put(e.getKey(), e.getValue().trim());
			}
		}
		row.put("carid", String.join(",", ids));
		if (old != null) {
			orders.update(old.get("order_id"), row);
			return Reply.ok("修改成功", null);
		}
		String id = orders.nextId();
		row.put("order_id", id);
		row.put("orderno", new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Long.parseLong(id)));
		row.put("createdate", Store.now());
		orders.insert(row);
		return Reply.ok("保存成功", null);
	}

	/** The vehicles of a comma-joined car_id list that still exist, in that order. */
	private static List<Map<String, Object>> cars(Store store, String carid) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (String id : carid.split(",")) {
			Map<String, Object> car = id.trim().length() == 0 ? null : store.table(VehicleApi.CARS).get(id.trim());
			if (car != null) {
				result.add(car);
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ reports

	/** REPORT_LIST: page, user_id → the user's reports, newest first. */
	Reply reports(Request request) {
		String user = request.param("user_id", null);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		List<Map<String, Object>> rows = request.store().table(REPORTS).where("user_id", user);
		Collections.reverse(rows);
		return Reply.list(flat(request.page(rows)));
	}

	/** REPORT_ADD: user_id, content (1 to 150 characters) → a new report of the user. */
	Reply addReport(Request request) {
		String user = request.param("user_id", null);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		String content = request.param("content", "");
		if (content.length() == 0) {
			return Reply.fail("内容不能为空");
		}
		if (content.length() > 150) {
			return Reply.fail("内容不超过150字");
		}
		Map<String, Object> author = request.store().table(UserApi.USERS).get(user);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("user_id", user);
		row.put("content", content);
		row.put("username", author == null ? "" : text(author, "username"));
		row.put("createdate", Store.now());
		request.store().table(REPORTS).insert(row);
		return Reply.ok("添加成功", null);
	}

	/** REPORT_DETAIL: report_id → the report. */
	Reply report(Request request) {
		Map<String, Object> row = request.store().table(REPORTS).get(request.param("report_id", null));
		if (row == null) {
			return Reply.fail("报告不存在");
		}
		return Reply.ok(Store.flat(row));
	}

	// ------------------------------------------------------------------ helpers


	private static List<Map<String, Object>> flat(List<Map<String, Object>> rows) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			result.add(Store.flat(row));
		}
		return result;
	}

	private static long millis(Map<String, Object> row) {
		try {
			return Long.parseLong(text(row, "modifydate"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String text(Map<String, Object> row, String key) {
		return VehicleApi.text(row, key);
	}
}
