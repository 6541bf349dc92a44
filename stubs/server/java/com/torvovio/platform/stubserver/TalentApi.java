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
 * Stand-in for the app's backend (the real server can't be had): talent posts, i.e. job-seeking
 * posts (求职, JobFragment, JobReleaseActivity, JobDetailActivity), recruitment posts (招聘,
 * RecruitFragment, RecruitReleaseActivity, RecruitDetailActivity), the user's resumes to pick
 * from, and delivering a resume to a recruitment (DialogResume).
 *
 * Tables (other areas use the same ones for the same things):
 * <ul>
 * <li>"job" (id key "findjob_id"): createuserid, resume_id, salaryid (the salary text), provice,
 * city, address (province + city), auditstatus ("1" 求职中, "2" 已失效, "3" 已就职), createdate.</li>
 * <li>"recruit" (id key "recruitment_id"): user_id, number, salaryid, provice, city, address,
 * type, brand, tonnage, other, currentstatus ("0" 招聘中, "1" 已失效), createdate.</li>
 * <li>"resume" (id key "resume_id"): a driver's resume as DRIVER_RESUME_ADD saves it: user_id,
 * type, brand, tonnage, driverdate, other, imgoperation, imgdrive, createdate (title optional).</li>
 * <li>"resume_delivery" (id key "resumerec_id"): a resume delivered to a recruitment: messageid
 * (the recruitment_id), resumeid and resume_id (the resume), deliveryuserid and createuserid (who
 * delivered it), username (the applicant's name), recruituserid (the recruiter), createdate.
 * The recruiter's received-resume lists read these rows.</li>
 * </ul>
 * A job post shows its resume's type, brand and tonnage and the seeker's contact (the driver info
 * of table "driver" when there is one, else the user's account); a recruitment shows the
 * poster's owner (机主) info of table "owner" (company, username, tel, email). Lists are newest
 * first, 10 a page.
 */
public class TalentApi implements Api {

	public static final String JOBS = "job";
	public static final String RECRUITS = "recruit";
	public static final String RESUMES = "resume";
	public static final String DELIVERIES = "resume_delivery";
	/** The owner (机主) info, same table as the rental screens' (id key "user_id"). */
	static final String OWNERS = "owner";
	/** The driver (机手) info, when the driver screens keep it (rows with a "user_id"). */
	static final String DRIVERS = "driver";

	public static final String JOB_DETAIL = "/app_findjob/findfindjobDatailById.do";
	public static final String RECRUIT_DETAILS = "/app_recruitment/findrecruitmentDatailById.do";

	@Override
	public void register(StubServer server) {
		server.store().table(JOBS, "findjob_id");
		server.store().table(RECRUITS, "recruitment_id");
		server.store().table(RESUMES, "resume_id");
		server.store().table(DELIVERIES, "resumerec_id");
		server.store().table(OWNERS, "user_id");
		server.handle("/app_findjob/list_param.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return jobs(request);
			}
		});
		server.handle("/app_findjob/save.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return releaseJob(request);
			}
		});
		server.handle(JOB_DETAIL, new Handler() {
			@Override
			public Object handle(Request request) {
				return jobDetail(request);
			}
		});
		server.handle("/app_recruitment/list_param.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return recruits(request);
			}
		});
		server.handle("/app_recruitment/save.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return releaseRecruit(request);
			}
		});
		server.handle(RECRUIT_DETAILS, new Handler() {
			@Override
			public Object handle(Request request) {
				return recruitDetail(request);
			}
		});
		server.handle("/app_resume/getlistByUserid.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return resumes(request);
			}
		});
		server.handle("/app_resumerec/save.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return deliver(request);
			}
		});
	}

	/* ---------------- job-seeking posts (求职) ---------------- */

	/**
	 * JOB_LIST: page, and the filters address (a prefix), provice, city, type, brand, tonnage and
	 * the salary, sent as salaryid or (JobFragment) as rentalstate; blank ones are left out →
	 * data = [JobBean].
	 */
	Reply jobs(Request request) {
		Store store = request.store();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> job : newestFirst(store.table(JOBS).list())) {
			Map<String, Object> view = jobView(store, job);
			if (matchesFilters(request, view)) {
				rows.add(view);
			}
		}
		return Reply.list(request.page(rows));
	}

	/** JOB_RELEASE: resumeid, salaryid, createuserid, provice, city → a new job-seeking post. */
	Reply releaseJob(Request request) {
		String userId = request.param("createuserid", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		String resumeId = request.param("resumeid", null);
		Map<String, Object> resume = resumeId == null ? null : store.table(RESUMES).get(resumeId);
		if (resume == null || !Store.same(resume.get("user_id"), userId)) {
			return Reply.fail("请选择一份简历");
		}
		if (!request.has("salaryid")) {
			return Reply.fail("请选择薪资范围");
		}
		if (!request.has("provice") || !request.has("city")) {
			return Reply.fail("请选择工作地点");
		}
		Map<String, Object> job = new LinkedHashMap<String, Object>();
		job.put("createuserid", userId);
		job.put("resume_id", resume.get("resume_id"));
		job.put("salaryid", request.param("salaryid", ""));
		job.put("provice", request.param("provice", ""));
		job.put("city", request.param("city", ""));
		job.put("address", request.param("provice", "") + request.param("city", ""));
		job.put("auditstatus", "1");
		job.put("createdate", Store.now());
		store.table(JOBS).insert(job);
		return Reply.ok("发布成功", null);
	}

	/** JOB_DETAIL: findjob_id → data = JobDetailBean (post, resume and contact) with shareurl. */
	Reply jobDetail(Request request) {
		Store store = request.store();
		Map<String, Object> job = store.table(JOBS).get(request.param("findjob_id", null));
		if (job == null) {
			return Reply.fail("该求职信息不存在");
		}
		Map<String, Object> view = jobView(store, job);
		Map<String, Object> resume = orNone(store.table(RESUMES).get(job.get("resume_id")));
		for (String key : new String[] { "driverdate", "other", "imgoperation", "imgdrive" }) {
			view.put(key, textOrEmpty(resume.get(key)));
		}
		view.putAll(contact(store, job.get("createuserid")));
		view.put("shareurl", request.server().url("/" + constants.SERVER_NAME + JOB_DETAIL
				+ "?findjob_id=" + view.get("findjob_id")));
		return Reply.ok(view);
	}

	/** A job row with its resume's type, brand and tonnage, every value a string. */
	static Map<String, Object> jobView(Store store, Map<String, Object> job) {
		Map<String, Object> view = flat(job);
		Map<String, Object> resume = orNone(store.table(RESUMES).get(job.get("resume_id")));
		for (String key : new String[] { "type", "brand", "tonnage" }) {
			view.put(key, textOrEmpty(resume.get(key)));
		}
		return view;
	}

	/* ---------------- recruitment posts (招聘) ---------------- */

	/** RECRUIT_LIST: page and the same filters as JOB_LIST → data = [RecruitBean]. */
	Reply recruits(Request request) {
		Store store = request.store();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> recruit : newestFirst(store.table(RECRUITS).list())) {
			Map<String, Object> view = recruitView(store, recruit);
			if (matchesFilters(request, view)) {
				rows.add(view);
			}
		}
		return Reply.list(request.page(rows));
	}

	/**
	 * RECRUIT_RELEASE: number, salaryid, provice, city, type, brand, tonnage, other, user_id → a
	 * new recruitment post, or status "0" with "请完善机主信息" when the owner info is missing.
	 */
	Reply releaseRecruit(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		Map<String, Object> owner = store.table(OWNERS, "user_id").get(userId);
		if (owner == null || textOrEmpty(owner.get("merchar")).length() == 0) {
			return Reply.fail("请完善机主信息");
		}
		String number = request.param("number", null);
		if (number == null) {
			return Reply.fail("请输入招聘人数");
		}
		if (!number.matches("[1-9][0-9]{0,4}")) {
			return Reply.fail("招聘人数格式不正确");
		}
		if (!request.has("salaryid")) {
			return Reply.fail("请选择薪资范围");
		}
		if (!request.has("provice") || !request.has("city")) {
			return Reply.fail("请选择工作地点");
		}
		if (!request.has("type")) {
			return Reply.fail("请选择职位类型");
		}
		if (!request.has("brand")) {
			return Reply.fail("请选择品牌");
		}
		String tonnage = request.param("tonnage", null);
		if (tonnage == null) {
			return Reply.fail("请选择输入吨位");
		}
		if (!isNumber(tonnage)) {
			return Reply.fail("吨位格式不正确");
		}
		Map<String, Object> recruit = new LinkedHashMap<String, Object>();
		recruit.put("user_id", userId);
		recruit.put("number", number);
		recruit.put("salaryid", request.param("salaryid", ""));
		recruit.put("provice", request.param("provice", ""));
		recruit.put("city", request.param("city", ""));
		recruit.put("address", request.param("provice", "") + request.param("city", ""));
		recruit.put("type", request.param("type", ""));
		recruit.put("brand", request.param("brand", ""));
		recruit.put("tonnage", tonnage);
		recruit.put("other", request.param("other", ""));
		recruit.put("currentstatus", "0");
		recruit.put("createdate", Store.now());
		store.table(RECRUITS).insert(recruit);
		return Reply.ok("发布招聘信息成功", null);
	}

	/** RECRUIT_DETAILS: recruitment_id → data = RecruitDetailBean with shareurl. */
	Reply recruitDetail(Request request) {
		Store store = request.store();
		Map<String, Object> recruit = store.table(RECRUITS).get(request.param("recruitment_id", null));
		if (recruit == null) {
			return Reply.fail("该招聘信息不存在");
		}
		Map<String, Object> view = recruitView(store, recruit);
		view.put("shareurl", request.server().url("/" + constants.SERVER_NAME + RECRUIT_DETAILS
				+ "?recruitment_id=" + view.get("recruitment_id")));
		return Reply.ok(view);
	}

	/** A recruitment row with its poster's company and contact, every value a string. */
	static Map<String, Object> recruitView(Store store, Map<String, Object> recruit) {
		Map<String, Object> view = flat(recruit);
		Object userId = recruit.get("user_id");
		Map<String, Object> owner = orNone(store.table(OWNERS, "user_id").get(userId));
		Map<String, Object> user = orNone(store.table(UserApi.USERS, "user_id").get(userId));
		String company = textOrEmpty(owner.get("company"));
		view.put("company", company.length() > 0 ? company : "个人");
		view.put("username", first(owner.get("username"), user.get("username")));
		view.put("tel", first(owner.get("tel"), user.get("phone")));
		view.put("email", textOrEmpty(owner.get("email")));
		return view;
	}

	/* ---------------- resumes ---------------- */

	/** DRIVER_RESUME_LIST: page, user_id → data = the user's resumes [ResumeBean], newest first. */
	Reply resumes(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> resume : newestFirst(request.store().table(RESUMES).where("user_id", userId))) {
			Map<String, Object> view = flat(resume);
			if (textOrEmpty(view.get("title")).length() == 0) {
				view.put("title", describe(resume.get("tonnage"), resume.get("type")) + "机手简历");
			}
			rows.add(view);
		}
		return Reply.list(request.page(rows));
	}

	/**
	 * SAVERESUMEREC: resumeid, messageid (the recruitment_id), deliveryuserid → the resume is
	 * delivered to the recruiter (a "resume_delivery" row), once per applicant and recruitment.
	 */
	Reply deliver(Request request) {
		String userId = request.param("deliveryuserid", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		final Store store = request.store();
		String resumeId = request.param("resumeid", null);
		Map<String, Object> resume = resumeId == null ? null : store.table(RESUMES).get(resumeId);
		if (resume == null || !Store.same(resume.get("user_id"), userId)) {
			return Reply.fail("简历不存在");
		}
		final String messageId = request.param("messageid", null);
		Map<String, Object> recruit = messageId == null ? null : store.table(RECRUITS).get(messageId);
		if (recruit == null) {
			return Reply.fail("该招聘信息不存在");
		}
		if (!"0".equals(textOrEmpty(recruit.get("currentstatus")))) {
			return Reply.fail("该招聘信息已失效");
		}
		if (Store.same(recruit.get("user_id"), userId)) {
			return Reply.fail("不能向自己发布的招聘投递简历");
		}
		final String applicant = userId;
		if (!store.table(DELIVERIES).where(row -> Store.same(row.get("messageid"), messageId)
				&& Store.same(row.get("deliveryuserid"), applicant)).isEmpty()) {
			return Reply.fail("您已投递过该招聘信息");
		}
		Map<String, Object> delivery = new LinkedHashMap<String, Object>();
		delivery.put("messageid", textOrEmpty(recruit.get("recruitment_id")));
		delivery.put("resumeid", textOrEmpty(resume.get("resume_id")));
		delivery.put("resume_id", textOrEmpty(resume.get("resume_id")));
		delivery.put("deliveryuserid", userId);
		delivery.put("createuserid", userId);
		delivery.put("username", contact(store, userId).get("username"));
		delivery.put("recruituserid", textOrEmpty(recruit.get("user_id")));
		delivery.put("createdate", Store.now());
		store.table(DELIVERIES).insert(delivery);
		return Reply.ok("简历投递成功", null);
	}

	/* ---------------- shared ---------------- */

	/**
	 * A seeker's contact as JobDetailBean reads it: username, sex, phone, email, birthdata, from
	 * the driver info when there is one, else from the account.
	 */
	static Map<String, Object> contact(Store store, Object userId) {
		Map<String, Object> driver = null;
		if (store.tableNames().contains(DRIVERS)) {
			List<Map<String, Object>> rows = store.table(DRIVERS).where("user_id", userId);
			driver = rows.isEmpty() ? null : rows.get(0);
		}
		driver = orNone(driver);
		Map<String, Object> user = orNone(store.table(UserApi.USERS, "user_id").get(userId));
		Map<String, Object> contact = new LinkedHashMap<String, Object>();
		contact.put("username", first(driver.get("username"), user.get("username")));
		contact.put("sex", first(driver.get("sex"), user.get("sex")));
		contact.put("phone", first(driver.get("tel"), user.get("phone")));
		contact.put("email", first(driver.get("email"), user.get("email")));
		contact.put("birthdata", first(driver.get("birthdata"), user.get("birthdata")));
		return contact;
	}

	/**
	 * The list filters: address is a prefix, provice, city, type and brand must be equal, tonnage
	 * the same number, and the salary (salaryid, or rentalstate when salaryid is blank) equal to
	 * the post's salaryid. Filters sent blank are left out.
	 */
	private static boolean matchesFilters(Request request, Map<String, Object> view) {
		String address = request.param("address", null);
		if (address != null && !textOrEmpty(view.get("address")).startsWith(address)) {
			return false;
		}
		for (String key : new String[] { "provice", "city", "type", "brand" }) {
			String wanted = request.param(key, null);
			if (wanted != null && !wanted.equals(textOrEmpty(view.get(key)))) {
				return false;
			}
		}
		String salary = request.param("salaryid", request.param("rentalstate", null));
		if (salary != null && !salary.equals(textOrEmpty(view.get("salaryid")))) {
			return false;
		}
		return sameTonnage(request.param("tonnage", null), view.get("tonnage"));
	}

	/** "25吨汽车吊" from tonnage and type (parts that are missing are left out). */
	private static String describe(Object tonnage, Object type) {
		String t = textOrEmpty(tonnage);
		return (t.length() == 0 ? "" : t + "吨") + textOrEmpty(type);
	}

	private static boolean isNumber(String value) {
		try {
			return Double.parseDouble(value) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		Collections.reverse(rows);
		return rows;
	}

	private static Map<String, Object> orNone(Map<String, Object> row) {
		return row == null ? new LinkedHashMap<String, Object>() : row;
	}


	private static String first(Object a, Object b) {
		String s = textOrEmpty(a);
		return s.length() > 0 ? s : textOrEmpty(b);
	}

}
