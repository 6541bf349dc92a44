package com.torvovio.platform.stubserver;

import com.torvovio.platform.constants.constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.torvovio.platform.stubserver.Store.flat;
import static com.torvovio.platform.stubserver.Store.textOrEmpty;

/**
 * Stand-in for the app's backend (the real server can't be had): the driver (机手) screens of the
 * personal centre — driver info (DriverInformationSetupActivity), resumes (ResumeListActivity,
 * ResumeAddActivity, ResumeDetailActivity), the driver's own job-seeking posts and applications
 * (DriverJobFragment, DriverRecruitFragment), the cars to write logs for (LogVehicleListActivity,
 * VehicleLogDetailActivity) and the four vehicle logs: work log, monthly check, repair (维修) and
 * upkeep (保养).
 *
 * Tables:
 * <ul>
 * <li>"driver" (id key "user_id"): the driver info: username, tel, sex, birthdata, email. It is
 * complete once username, tel, sex and birthdata are set; resumes and logs need it complete.</li>
 * <li>"resume", "job", "resume_delivery": TalentApi's (the resume list is TalentApi's
 * DRIVER_RESUME_LIST).</li>
 * <li>"car": the cars of VehicleApi; a car is the driver's when its bindingtel is the driver's
 * phone (login name, account phone or driver info tel).</li>
 * <li>"worklog" (id "log_id"), "monthlycheck" ("monthlycheck_id"), "maintenance"
 * ("maintenance_id", repairs) and "maintain" ("maintain_id", upkeep): one row per log with every
 * field the form sent, plus user_id (the driver), car_id and carnumber (the car), username (the
 * driver's name), states ("未查看" until the car's owner opens it with machineid=1, then "已查看")
 * and createdate. MineApi counts the unseen ones for the owner's badge.</li>
 * </ul>
 * Lists are newest first, 10 a page.
 */
public class DriverApi implements Api {

	public static final String DRIVERS = "driver";
	public static final String WORKLOGS = "worklog";
	public static final String MONTHLYCHECKS = "monthlycheck";
	public static final String REPAIRS = "maintenance";
	public static final String UPKEEPS = "maintain";

	static final String UNSEEN = MineApi.LOG_UNSEEN;
	static final String SEEN = "已查看";
	static final String INCOMPLETE = "请完善机手信息";

	public static final String RESUME_DETAIL = "/app_resume/findById.do";

	/** One kind of vehicle log: its table, id key and the fields the add form must fill. */
	static final class LogKind {
		final String table;
		final String idKey;
		final String[][] required;

		LogKind(String table, String idKey, String[]... required) {
			this.table = table;
			this.idKey = idKey;
			this.required = required;
		}
	}

	static final LogKind WORKLOG = new LogKind(WORKLOGS, "log_id",
			new String[] { "customer", "客户名称不能为空" }, new String[] { "projectname", "项目名称不能为空" },
			new String[] { "projectsite", "请选择项目地点" });
	static final LogKind MONTHLYCHECK = new LogKind(MONTHLYCHECKS, "monthlycheck_id",
			new String[] { "checkpeople", "请填写点检人" }, new String[] { "checkdate", "请选择点检日期" },
			new String[] { "checksite", "请填写点检地点" }, new String[] { "workinghours", "请填写工作时数" });
	static final LogKind REPAIR = new LogKind(REPAIRS, "maintenance_id",
			new String[] { "repairperson", "请填写报修人" }, new String[] { "repairdate", "请选择报修时间" });
	static final LogKind UPKEEP = new LogKind(UPKEEPS, "maintain_id",
			new String[] { "maintenanceman", "请填写保养人" }, new String[] { "maintenancedate", "请选择保养时间" });

	/** Keys a log's add or edit request cannot set. */
	private static final String[] OWN_KEYS = { "user_id", "car_id", "username", "states", "createdate", "modifydate" };

	@Override
	public void register(StubServer server) {
		Store store = server.store();
		store.table(DRIVERS, "user_id");
		store.table(TalentApi.RESUMES, "resume_id");
		store.table(TalentApi.JOBS, "findjob_id");
		store.table(TalentApi.DELIVERIES, "resumerec_id");
		store.table(VehicleApi.CARS, "car_id");
		for (LogKind kind : new LogKind[] { WORKLOG, MONTHLYCHECK, REPAIR, UPKEEP }) {
			store.table(kind.table, kind.idKey);
		}

		server.handle("/app_user/selectHanmachine.do", this::information);
		server.handle("/app_user/updateHanmachine.do", this::updateInformation);
		server.handle("/app_user/checkHanmachine.do", this::checkInformation);

		server.handle("/app_resume/save.do", this::addResume);
		server.handle("/app_resume/save_noimg.do", this::addResume);
		server.handle(RESUME_DETAIL, this::resumeDetail);
		server.handle("/app_resume/delete.do", this::deleteResume);

		server.handle("/app_findjob/findMyFindjobList.do", this::myJobs);
		server.handle("/app_findjob/delete.do", this::deleteJob);
		server.handle("/app_findjob/ReRelease.do", this::releaseJob);
		server.handle("/app_recruitment/applyforList.do", this::myApplications);
		server.handle("/app_resumerec/delete.do", this::deleteApplication);

		server.handle("/app_operationrec/operationrecList.do", this::myCars);
		server.handle("/app_operationrec/operationrecardetails.do", this::carDetail);
		server.handle("/app_car/hasnew.do", this::news);

		server.handle("/app_log/loglist.do", request -> logs(request, WORKLOG));
		server.handle("/app_log/getlogdetails.do", request -> logDetail(request, WORKLOG));
		server.handle("/app_log/addlog.do", request -> addLog(request, WORKLOG));
		server.handle("/app_monthlycheck/monthlychecklist.do", request -> logs(request, MONTHLYCHECK));
		server.handle("/app_monthlycheck/monthlycheckdetails.do", request -> logDetail(request, MONTHLYCHECK));
		server.handle("/app_monthlycheck/addmonthlycheck.do", request -> addLog(request, MONTHLYCHECK));
		server.handle("/app_maintenance/mantaincelist.do", request -> logs(request, REPAIR));
		server.handle("/app_maintenance/getmaintenancedetails.do", request -> logDetail(request, REPAIR));
		server.handle("/app_maintenance/addmaintenance.do", request -> addLog(request, REPAIR));
		server.handle("/app_maintenance/editmaintenance.do", this::addRepairProgress);
		server.handle("/app_maintain/mantainlist.do", request -> logs(request, UPKEEP));
		server.handle("/app_maintain/getmantaindetails.do", request -> logDetail(request, UPKEEP));
		server.handle("/app_maintain/addmaintain.do", request -> addLog(request, UPKEEP));
		// DRIVER_RESUME_LIST is TalentApi's, SINGLEIMG_UPLOAD VehicleApi's.
	}

	/* ---------------- driver info ---------------- */

	/**
	 * DRIVER_GETINFORMATION: user_id → data = {user_id, username, tel, sex, birthdata, email}; before
	 * the first save tel and sex come from the account.
	 */
	Reply information(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		Map<String, Object> driver = request.store().table(DRIVERS).get(user.get("user_id"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("user_id", textOrEmpty(user.get("user_id")));
		if (driver == null) {
			data.put("username", "");
			data.put("tel", textOrEmpty(user.get("phone")));
			data.put("sex", textOrEmpty(user.get("sex")));
			data.put("birthdata", "");
			data.put("email", "");
		} else {
			for (String key : new String[] { "username", "tel", "sex", "birthdata", "email" }) {
				data.put(key, textOrEmpty(driver.get(key)));
			}
		}
		return Reply.ok(data);
	}

	/** DRIVER_UPDATEINFORMATION: user_id, username (≤10), tel (mobile), sex (男/女), birthdata, email (optional). */
	Reply updateInformation(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		String username = request.param("username", null);
		if (username == null) {
			return Reply.fail("请填写机手姓名");
		}
		if (username.length() > 10) {
			return Reply.fail("机手姓名不超过10个字");
		}
		String tel = request.param("tel", null);
		if (tel == null || !tel.matches("1[3-9]\\d{9}")) {
			return Reply.fail("请输入正确手机格式");
		}
		String sex = request.param("sex", null);
		if (!"男".equals(sex) && !"女".equals(sex)) {
			return Reply.fail("请选择性别");
		}
		String birthdata = request.param("birthdata", null);
		if (birthdata == null || !birthdata.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return Reply.fail("请选择出生日期");
		}
		String email = request.param("email", "");
		if (email.length() > 0 && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return Reply.fail("邮箱格式不正确");
		}
		Map<String, Object> driver = new LinkedHashMap<String, Object>();
		driver.put("user_id", textOrEmpty(user.get("user_id")));
		driver.put("username", username);
		driver.put("tel", tel);
		driver.put("sex", sex);
		driver.put("birthdata", birthdata);
		driver.put("email", email);
		driver.put("modifydate", Store.now());
		request.store().table(DRIVERS).upsert(driver);
		return Reply.ok("修改成功", null);
	}

	/** DRIVER_INFO_CHECK: user_id → data = "1" when the driver info is complete, else "0". */
	Reply checkInformation(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		return Reply.ok(isComplete(request.store(), user.get("user_id")) ? "1" : "0");
	}

	/** Whether the user's driver info has a name, phone, sex and birth date. */
	static boolean isComplete(Store store, Object userId) {
		Map<String, Object> driver = store.table(DRIVERS, "user_id").get(userId);
		if (driver == null) {
			return false;
		}
		for (String key : new String[] { "username", "tel", "sex", "birthdata" }) {
			if (textOrEmpty(driver.get(key)).length() == 0) {
				return false;
			}
		}
		return true;
	}

	/* ---------------- resumes ---------------- */

	/**
	 * DRIVER_RESUME_ADD (multipart, files imgoperation and imgdrive) and DRIVER_RESUME_ADD_NOIMG:
	 * user_id, brand, type, tonnage, driverdate, other → a new resume; status "0" with
	 * "请完善机手信息" while the driver info is incomplete.
	 */
	Reply addResume(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		Store store = request.store();
		if (!isComplete(store, user.get("user_id"))) {
			return Reply.fail(INCOMPLETE);
		}
		String[][] required = { { "brand", "车辆品牌不能为空" }, { "type", "车辆类型不能为空" },
				{ "tonnage", "车辆吨位不能为空" }, { "driverdate", "驾驶年限不能为空" }, { "other", "其它技能说明不能为空" } };
		for (String[] field : required) {
			if (!request.has(field[0])) {
				return Reply.fail(field[1]);
			}
		}
		if (!isNumber(request.param("tonnage", ""))) {
			return Reply.fail("吨位格式不正确");
		}
		Map<String, Object> resume = new LinkedHashMap<String, Object>();
		resume.put("user_id", textOrEmpty(user.get("user_id")));
		for (String[] field : required) {
			resume.put(field[0], request.param(field[0], ""));
		}
		for (String image : new String[] { "imgoperation", "imgdrive" }) {
			Upload file = request.file(image);
			resume.put(image, file == null || file.size() == 0 ? "" : file.url());
		}
		resume.put("createdate", Store.now());
		store.table(TalentApi.RESUMES).insert(resume);
		return Reply.ok("添加成功", null);
	}

	/**
	 * DRIVER_RESUME_DETAIL: resume_id → data = JobDetailBean: the resume, the driver's contact, the
	 * salary and place of the newest job-seeking post made with it, and shareurl.
	 */
	Reply resumeDetail(Request request) {
		Store store = request.store();
		Map<String, Object> resume = store.table(TalentApi.RESUMES).get(request.param("resume_id", null));
		if (resume == null) {
			return Reply.fail("该简历不存在");
		}
		Map<String, Object> data = flat(resume);
		data.putAll(TalentApi.contact(store, resume.get("user_id")));
		List<Map<String, Object>> jobs = store.table(TalentApi.JOBS).where("resume_id", resume.get("resume_id"));
		Map<String, Object> job = jobs.isEmpty() ? new LinkedHashMap<String, Object>() : jobs.get(jobs.size() - 1);
		for (String key : new String[] { "salaryid", "provice", "city", "address" }) {
			data.put(key, textOrEmpty(job.get(key)));
		}
		data.put("shareurl", request.server().url("/" + constants.SERVER_NAME + RESUME_DETAIL
				+ "?resume_id=" + data.get("resume_id")));
		return Reply.ok(data);
	}

	/** DRIVER_RESUME_DELETE: user_id, resume_id → the user's resume is gone. */
	Reply deleteResume(Request request) {
		Table resumes = request.store().table(TalentApi.RESUMES);
		Map<String, Object> resume = resumes.get(request.param("resume_id", null));
		if (resume == null || !Store.same(resume.get("user_id"), request.param("user_id", null))) {
			return Reply.fail("该简历不存在");
		}
		resumes.delete(resume.get("resume_id"));
		return Reply.ok("删除成功", null);
	}

	/* ---------------- own job-seeking posts and applications ---------------- */

	/** DRIVER_JOB_LIST: page, user_id → data = the user's job-seeking posts [JobManagerBean], newest first. */
	Reply myJobs(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> job : store.table(TalentApi.JOBS).where("createuserid", userId)) {
			rows.add(TalentApi.jobView(store, job));
		}
		Collections.reverse(rows);
		return Reply.list(request.page(rows));
	}

	/** DRIVER_JOB_LIST_DELETE: user_id, findjob_id → the user's post is gone. */
	Reply deleteJob(Request request) {
		Map<String, Object> job = ownJob(request);
		if (job == null) {
			return Reply.fail("该求职信息不存在");
		}
		request.store().table(TalentApi.JOBS).delete(job.get("findjob_id"));
		return Reply.ok("删除成功", null);
	}

	/**
	 * DRIVER_JOB_LIST_RELEASE: user_id, findjob_id, createdate (the post's date as the app shows
	 * it) → the post is seeking again (auditstatus "1"), dated now and listed first.
	 */
	Reply releaseJob(Request request) {
		Map<String, Object> job = ownJob(request);
		if (job == null) {
			return Reply.fail("该求职信息不存在");
		}
		Table jobs = request.store().table(TalentApi.JOBS);
		jobs.delete(job.get("findjob_id"));
		job.put("auditstatus", "1");
		job.put("createdate", Store.now());
		jobs.insert(job);
		return Reply.ok("重新发布成功", null);
	}

	private static Map<String, Object> ownJob(Request request) {
		Map<String, Object> job = request.store().table(TalentApi.JOBS).get(request.param("findjob_id", null));
		if (job == null || !Store.same(job.get("createuserid"), request.param("user_id", null))) {
			return null;
		}
		return job;
	}

	/**
	 * DRIVER_APPLY_LIST: page, user_id → data = the recruitments the user delivered a resume to
	 * [RecruitManagerBean], newest application first, createdate = the application's date.
	 */
	Reply myApplications(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		Store store = request.store();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> delivery : store.table(TalentApi.DELIVERIES).where("deliveryuserid", userId)) {
			Map<String, Object> recruit = store.table(TalentApi.RECRUITS, "recruitment_id").get(delivery.get("messageid"));
			if (recruit == null) {
				continue;
			}
			Map<String, Object> view = TalentApi.recruitView(store, recruit);
			view.put("createdate", textOrEmpty(delivery.get("createdate")));
			rows.add(view);
		}
		Collections.reverse(rows);
		return Reply.list(request.page(rows));
	}

	/** DRIVER_APPLY_LIST_DELETE: user_id, recruitment_id → the user's application to it is gone. */
	Reply deleteApplication(Request request) {
		final String userId = request.param("user_id", null);
		final String recruitId = request.param("recruitment_id", null);
		if (userId == null || recruitId == null) {
			return Reply.fail("该应聘信息不存在");
		}
		int count = request.store().table(TalentApi.DELIVERIES).deleteWhere(row ->
				Store.same(row.get("deliveryuserid"), userId) && Store.same(row.get("messageid"), recruitId));
		if (count == 0) {
			return Reply.fail("该应聘信息不存在");
		}
		return Reply.ok("删除成功", null);
	}

	/* ---------------- cars to log for ---------------- */

	/** DRIVER_VEHICLELOG_LIST: page, user_id → data = the cars bound to the driver's phone [VehicleBean]. */
	Reply myCars(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		final Set<String> phones = phones(request.store(), user);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> car : request.store().table(VehicleApi.CARS)
				.where(row -> phones.contains(textOrEmpty(row.get("bindingtel"))))) {
			rows.add(VehicleApi.car(car));
		}
		Collections.reverse(rows);
		return Reply.list(request.page(rows));
	}

	/** DRIVER_VEHICLELOG_DETAIL: car_id → data = the car. */
	Reply carDetail(Request request) {
		Map<String, Object> car = request.store().table(VehicleApi.CARS).get(request.param("car_id", null));
		if (car == null) {
			return Reply.fail("车辆信息不存在");
		}
		return Reply.ok(VehicleApi.car(car));
	}

	/**
	 * DRIVER_NEWS: car_id → data = {hasnew1: unseen work logs, hasnew2: unseen monthly checks,
	 * hasnew3: unseen repair and upkeep records}, each key only when there is one.
	 */
	Reply news(Request request) {
		Store store = request.store();
		Map<String, Object> car = store.table(VehicleApi.CARS).get(request.param("car_id", null));
		if (car == null) {
			return Reply.fail("车辆信息不存在");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		putCount(data, "hasnew1", unseen(store, car, WORKLOG));
		putCount(data, "hasnew2", unseen(store, car, MONTHLYCHECK));
		putCount(data, "hasnew3", unseen(store, car, REPAIR) + unseen(store, car, UPKEEP));
		return Reply.ok(data);
	}

	private static void putCount(Map<String, Object> data, String key, int count) {
		if (count > 0) {
			data.put(key, String.valueOf(count));
		}
	}

	private static int unseen(Store store, final Map<String, Object> car, LogKind kind) {
		return store.table(kind.table, kind.idKey).where(row -> ofCar(row, car)
				&& UNSEEN.equals(textOrEmpty(row.get("states")))).size();
	}

	/** Whether a log row belongs to the car (by car_id, or by carnumber for a row without one). */
	private static boolean ofCar(Map<String, Object> row, Map<String, Object> car) {
		if (row.get("car_id") != null) {
			return Store.same(row.get("car_id"), car.get("car_id"));
		}
		return textOrEmpty(car.get("carnumber")).length() > 0 && Store.same(row.get("carnumber"), car.get("carnumber"));
	}

	/* ---------------- vehicle logs ---------------- */

	/**
	 * The four log lists: page, carnumber, user_id (the driver's own logs; the owner sends none and
	 * sees every log of the car), begintime and endtime (yyyy-MM-dd, inclusive, on the date written)
	 * → data = [{&lt;id key&gt;, username, states, createdate}], newest first.
	 */
	Reply logs(Request request, LogKind kind) {
		final String carnumber = request.param("carnumber", null);
		if (carnumber == null) {
			return Reply.fail("车辆信息不存在");
		}
		final String userId = request.param("user_id", null);
		final String begin = request.param("begintime", null);
		final String end = request.param("endtime", null);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> log : request.store().table(kind.table, kind.idKey).where(row ->
				Store.same(row.get("carnumber"), carnumber)
						&& (userId == null || Store.same(row.get("user_id"), userId))
						&& inRange(textOrEmpty(row.get("createdate")), begin, end))) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put(kind.idKey, textOrEmpty(log.get(kind.idKey)));
			item.put("username", textOrEmpty(log.get("username")));
			item.put("states", textOrEmpty(log.get("states")));
			item.put("createdate", textOrEmpty(log.get("createdate")));
			rows.add(item);
		}
		Collections.reverse(rows);
		return Reply.list(request.page(rows));
	}

	private static boolean inRange(String date, String begin, String end) {
		String day = date.length() >= 10 ? date.substring(0, 10) : date;
		return (begin == null || day.compareTo(begin) >= 0) && (end == null || day.compareTo(end) <= 0);
	}

	/**
	 * The four log details: &lt;id key&gt;, machineid ("1" when the car's owner looks: the log is seen
	 * from then on) → data = every field of the log, the car's type, brand and tonnage filled in.
	 */
	Reply logDetail(Request request, LogKind kind) {
		Store store = request.store();
		Table table = store.table(kind.table, kind.idKey);
		Map<String, Object> log = table.get(request.param(kind.idKey, null));
		if (log == null) {
			return Reply.fail("该记录不存在");
		}
		if ("1".equals(request.param("machineid", null)) && UNSEEN.equals(textOrEmpty(log.get("states")))) {
			log = table.update(log.get(kind.idKey), Collections.singletonMap("states", SEEN));
		}
		Map<String, Object> data = flat(log);
		Map<String, Object> car = store.table(VehicleApi.CARS).get(log.get("car_id"));
		if (car != null) {
			for (String key : new String[] { "carnumber", "type", "brand", "tonnage" }) {
				if (textOrEmpty(data.get(key)).length() == 0) {
					data.put(key, textOrEmpty(car.get(key)));
				}
			}
		}
		return Reply.ok(data);
	}

	/**
	 * The four log adds: user_id, carnumber (a car bound to the driver) and the form's fields (the
	 * required ones of the kind filled) → a new log, unseen by the car's owner.
	 */
	Reply addLog(Request request, LogKind kind) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("非法用户,禁止操作");
		}
		Store store = request.store();
		if (!isComplete(store, user.get("user_id"))) {
			return Reply.fail(INCOMPLETE);
		}
		Map<String, Object> car = boundCar(store, user, request.param("carnumber", null));
		if (car == null) {
			return Reply.fail("您未绑定该车辆");
		}
		for (String[] field : kind.required) {
			if (!request.has(field[0])) {
				return Reply.fail(field[1]);
			}
		}
		Map<String, Object> log = fields(request, kind);
		log.put("user_id", textOrEmpty(user.get("user_id")));
		log.put("car_id", textOrEmpty(car.get("car_id")));
		log.put("carnumber", textOrEmpty(car.get("carnumber")));
		log.put("username", driverName(store, user));
		log.put("states", UNSEEN);
		log.put("createdate", Store.now());
		store.table(kind.table, kind.idKey).insert(log);
		return Reply.ok("添加成功", null);
	}

	/**
	 * DRIVER_MANTAINCELOG_EDIT: maintenance_id and the repair progress (maintenanceman,
	 * contactphone, maintenancedatestart, maintenancedateend, maintenancecontent, replacementparts,
	 * repairannexadded) → the repair record has its progress, unseen by the owner again.
	 */
	Reply addRepairProgress(Request request) {
		Table repairs = request.store().table(REPAIR.table, REPAIR.idKey);
		Map<String, Object> repair = repairs.get(request.param(REPAIR.idKey, null));
		if (repair == null) {
			return Reply.fail("该维修记录不存在");
		}
		if (textOrEmpty(repair.get("maintenanceman")).length() > 0) {
			return Reply.fail("该维修记录已有维修进度");
		}
		String man = request.param("maintenanceman", null);
		if (man == null) {
			return Reply.fail("请填写维修人");
		}
		String phone = request.param("contactphone", null);
		if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
			return Reply.fail("请输入正确的手机号码");
		}
		if (!request.has("maintenancedatestart") || !request.has("maintenancedateend")) {
			return Reply.fail("请选择维修时间");
		}
		Map<String, Object> change = fields(request, REPAIR);
		change.put("states", UNSEEN);
		change.put("modifydate", Store.now());
		repairs.update(repair.get(REPAIR.idKey), change);
		return Reply.ok("添加成功", null);
	}

	/** The fields a log form sent, without the id and the keys the server keeps itself. */
	private static Map<String, Object> fields(Request request, LogKind kind) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> e : request.params().entrySet()) {
			row.put(e.getKey(), e.getValue() == null ? "" : e.getValue().trim());
		}
		row.remove(kind.idKey);
		for (String key : OWN_KEYS) {
			row.remove(key);
		}
		return row;
	}

	/** The car with that number bound to one of the user's phones, or null. */
	private static Map<String, Object> boundCar(Store store, Map<String, Object> user, String carnumber) {
		if (carnumber == null) {
			return null;
		}
		Set<String> phones = phones(store, user);
		for (Map<String, Object> car : store.table(VehicleApi.CARS).where("carnumber", carnumber)) {
			if (phones.contains(textOrEmpty(car.get("bindingtel")))) {
				return car;
			}
		}
		return null;
	}

	/** The phones a car may be bound to for this user: login name, account phone, driver info tel. */
	private static Set<String> phones(Store store, Map<String, Object> user) {
		Set<String> phones = new java.util.HashSet<String>();
		Map<String, Object> driver = store.table(DRIVERS, "user_id").get(user.get("user_id"));
		for (Object phone : new Object[] { user.get("loginname"), user.get("phone"),
				driver == null ? null : driver.get("tel") }) {
			if (textOrEmpty(phone).length() > 0) {
				phones.add(textOrEmpty(phone));
			}
		}
		return phones;
	}

	/** The name the driver's logs carry: the driver info name, else the account's. */
	private static String driverName(Store store, Map<String, Object> user) {
		Map<String, Object> driver = store.table(DRIVERS, "user_id").get(user.get("user_id"));
		String name = driver == null ? "" : textOrEmpty(driver.get("username"));
		return name.length() > 0 ? name : textOrEmpty(user.get("username"));
	}

	/* ---------------- shared ---------------- */

	private static Map<String, Object> user(Request request) {
		String userId = request.param("user_id", null);
		return userId == null ? null : request.store().table(UserApi.USERS, "user_id").get(userId);
	}

	private static boolean isNumber(String value) {
		try {
			return Double.parseDouble(value) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}


}
