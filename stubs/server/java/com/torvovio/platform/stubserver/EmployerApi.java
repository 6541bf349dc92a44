package com.torvovio.platform.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend (the real server can't be had): the employer's (雇主) records of
 * the personal centre (EmployerInformationSetupActivity, RentoutManagerActivity).
 *
 * The employer info lives in table "employer" (id key "user_id"): company ("" for a private
 * person), username, tel, email, address, modifydate; the rent-wanted release and the ads read
 * it. The employer's rent-wanted posts are RentApi's table "rentout" (id key "findrent_id"),
 * listed by RentApi's RENTOUT_LIST filtered by user_id; here they are marked done (已成交),
 * re-released (求租 again, dated today and listed first) and deleted.
 */
public class EmployerApi implements Api {

	public static final String EMPLOYERS = "employer";

	/** The keys of the employer info, as the screen's tagged fields name them. */
	static final String[] EMPLOYER_KEYS = { "company", "username", "tel", "email", "address" };

	@Override
	public void register(StubServer server) {
		server.store().table(EMPLOYERS, "user_id");
		server.store().table(RentApi.RENTOUTS, "findrent_id");
		server.handle("/app_user/selectOwnerInfo.do", this::info);
		server.handle("/app_user/updateOwnerInfo.do", this::updateInfo);
		server.handle("/app_findrent/updateRentalstate.do", this::done);
		server.handle("/app_findrent/afreshFindRental.do", this::rerelease);
		server.handle("/app_findrent/updateDelete.do", this::delete);
	}

	/** EMPLOYER_GETINFORMATION: user_id → data = the employer info (EMPLOYER_KEYS, "" when unset). */
	Reply info(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Map<String, Object> employer = request.store().table(EMPLOYERS).get(userId);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (String key : EMPLOYER_KEYS) {
			data.put(key, employer == null ? "" : Store.textOrEmpty(employer.get(key)));
		}
		return Reply.ok(data);
	}

	/**
	 * EMPLOYER_UPDATEINFORMATION: user_id, company, username, tel, email, address → the employer
	 * info is saved (a field not sent is saved empty: the app leaves empty fields out).
	 */
	Reply updateInfo(Request request) {
		String userId = request.param("user_id", null);
		Store store = request.store();
		if (userId == null || store.table(UserApi.USERS).get(userId) == null) {
			return Reply.fail("请先登录");
		}
		if (request.param("company", "").length() > 20) {
			return Reply.fail("业主名称不超过20个字");
		}
		if (!request.has("username")) {
			return Reply.fail("请填写联系人");
		}
		if (!request.param("tel", "").matches("1[3-9]\\d{9}")) {
			return Reply.fail("请输入正确手机格式");
		}
		if (!request.has("address")) {
			return Reply.fail("请填写地址");
		}
		Map<String, Object> employer = new LinkedHashMap<String, Object>();
		employer.put("user_id", userId);
		for (String key : EMPLOYER_KEYS) {
			employer.put(key, request.param(key, ""));
		}
		employer.put("modifydate", Store.now());
		store.table(EMPLOYERS).upsert(employer);
		return Reply.ok("修改成功", null);
	}

	/** EMPLOYER_RENTOUT_DONE: findrent_id → the post is 已成交. */
	Reply done(Request request) {
		Table rentouts = request.store().table(RentApi.RENTOUTS);
		Map<String, Object> post = rentouts.get(request.param("findrent_id", null));
		if (post == null) {
			return Reply.fail("该信息不存在");
		}
		if ("已成交".equals(Store.textOrEmpty(post.get("rentalstate")))) {
			return Reply.fail("该信息已成交");
		}
		rentouts.set(post.get("findrent_id"), "rentalstate", "已成交");
		return Reply.ok("操作成功", null);
	}

	/** EMPLOYER_RENTOUT_RELEASE: findrent_id, createdate → 求租 again, dated today and listed first. */
	Reply rerelease(Request request) {
		Map<String, Object> changes = new LinkedHashMap<String, Object>();
		changes.put("rentalstate", "求租");
		return OwnerApi.rerelease(request.store().table(RentApi.RENTOUTS), request.param("findrent_id", null), changes);
	}

	/** EMPLOYER_RENTOUT_DELETE: findrent_id → the post is deleted. */
	Reply delete(Request request) {
		if (!request.store().table(RentApi.RENTOUTS).delete(request.param("findrent_id", null))) {
			return Reply.fail("该信息不存在");
		}
		return Reply.ok("删除成功", null);
	}
}
