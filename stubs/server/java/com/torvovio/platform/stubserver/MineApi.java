package com.torvovio.platform.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.torvovio.platform.stubserver.Store.textOrEmpty;

/**
 * Stand-in for the app's backend (the real server can't be had): the personal centre endpoints
 * (MineFragment and MineManageFragment badges, SetupActivity, NicknameEditActivity,
 * PhoneEditActivity, PasswordEditActivity, SuggestActivity, AboutActivity, MessageListActivity,
 * MessageDetailActivity).
 *
 * The profile is the user's row of UserApi's table "user". Messages live in table "message" (id
 * key "message_id"): user_id (to whom), title, content, createdate and isread ("0" unread, "1"
 * read; reading the detail marks it read). Feedback is kept in table "feedback" (id key
 * "feedback_id"): user_id, content, createdate. The about text is the seed value "about" (its keys
 * are the tags of AboutActivity's layout).
 *
 * The badges count what is new for the user, each as a number in text ("0" = nothing new):
 * message = unread messages; car = logs written on the user's cars (table "car") not yet seen by
 * the owner (states "未查看"); recruitmen = resumes delivered to the user's recruitments (table
 * "resume_delivery" of TalentApi) that are not marked seen (isread "1"). The log and delivery
 * tables belong to other screens' endpoints; a table that does not exist counts nothing.
 */
public class MineApi implements Api {

	public static final String MESSAGES = "message";
	public static final String FEEDBACKS = "feedback";
	public static final String ABOUT = "about";

	/** The log tables of the driver screens (work log, monthly check, repair, upkeep). */
	public static final String[] LOG_TABLES = { "worklog", "monthlycheck", "maintenance", "maintain" };
	/** A log the owner has not opened yet. */
	public static final String LOG_UNSEEN = "未查看";

	@Override
	public void register(StubServer server) {
		server.store().table(MESSAGES, "message_id");
		server.store().table(FEEDBACKS, "feedback_id");
		server.handle("/app_user/Identification.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return prompt(request);
			}
		});
		server.handle("/app_user/mangerIdentification.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return managerPrompt(request);
			}
		});
		server.handle("/app_user/selectuserid.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return information(request);
			}
		});
		server.handle("/app_user/updateimghead.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return updateImghead(request);
			}
		});
		server.handle("/app_user/updateusername.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return updateUsername(request);
			}
		});
		server.handle("/app_user/updateaphone.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return updatePhone(request);
			}
		});
		server.handle("/app_user/updatePwd.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return updatePassword(request);
			}
		});
		server.handle("/app_feedback/save.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return feedback(request);
			}
		});
		server.handle("/app_user/aboutCrane.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return about(request);
			}
		});
		server.handle("/app_message/list_param.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return messages(request);
			}
		});
		server.handle("/app_message/messageDetailById.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return messageDetail(request);
			}
		});
	}

	/* ---------------- badges ---------------- */

	/** MYCENTER_PROMPT: user_id → data = {car, recruitmen, message}. */
	Reply prompt(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		Store store = request.store();
		String userId = Store.text(user.get("user_id"));
		Map<String, Object> flags = new LinkedHashMap<String, Object>();
		flags.put("car", String.valueOf(newCarLogs(store, userId)));
		flags.put("recruitmen", String.valueOf(newResumes(store, userId)));
		flags.put("message", String.valueOf(unreadMessages(store, userId)));
		return Reply.ok(flags);
	}

	/** MYCENTER_MANAGE_PROMPT: user_id → data = {message}. */
	Reply managerPrompt(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		Map<String, Object> flags = new LinkedHashMap<String, Object>();
		flags.put("message", String.valueOf(unreadMessages(request.store(), Store.text(user.get("user_id")))));
		return Reply.ok(flags);
	}

	static int unreadMessages(Store store, String userId) {
		int count = 0;
		for (Map<String, Object> message : store.table(MESSAGES).where("user_id", userId)) {
			if (!"1".equals(Store.text(message.get("isread")))) {
				count++;
			}
		}
		return count;
	}

	/** Unseen logs written on a car the user owns (matched by car_id or carnumber). */
	static int newCarLogs(Store store, String userId) {
		Set<String> names = store.tableNames();
		if (!names.contains(VehicleApi.CARS)) {
			return 0;
		}
		List<String> carIds = new ArrayList<String>();
		List<String> carNumbers = new ArrayList<String>();
		for (Map<String, Object> car : store.table(VehicleApi.CARS).where("user_id", userId)) {
			carIds.add(Store.text(car.get("car_id")));
			if (car.get("carnumber") != null && Store.text(car.get("carnumber")).length() > 0) {
				carNumbers.add(Store.text(car.get("carnumber")));
			}
		}
		int count = 0;
		for (String name : LOG_TABLES) {
			if (!names.contains(name)) {
				continue;
			}
			for (Map<String, Object> log : store.table(name).list()) {
				boolean mine = (log.get("car_id") != null && carIds.contains(Store.text(log.get("car_id"))))
						|| (log.get("carnumber") != null && carNumbers.contains(Store.text(log.get("carnumber"))));
				if (mine && LOG_UNSEEN.equals(Store.text(log.get("states")))) {
					count++;
				}
			}
		}
		return count;
	}

	/** Unseen resumes delivered to a recruitment the user published. */
	static int newResumes(Store store, String userId) {
		Set<String> names = store.tableNames();
		if (!names.contains(TalentApi.DELIVERIES)) {
			return 0;
		}
		List<String> recruits = new ArrayList<String>();
		if (names.contains(TalentApi.RECRUITS)) {
			for (Map<String, Object> recruit : store.table(TalentApi.RECRUITS).where("user_id", userId)) {
				recruits.add(Store.text(recruit.get("recruitment_id")));
			}
		}
		int count = 0;
		for (Map<String, Object> delivery : store.table(TalentApi.DELIVERIES).list()) {
			boolean mine = Store.same(delivery.get("recruituserid"), userId)
					|| recruits.contains(Store.text(delivery.get("messageid")));
			if (mine && !"1".equals(Store.text(delivery.get("isread")))) {
				count++;
			}
		}
		return count;
	}

	/* ---------------- profile ---------------- */

	/** MINE_USER_INFORMATION: user_id → data = the profile (loginname, sex, username, imghead, phone, createdate, ...). */
	Reply information(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		return Reply.ok(UserApi.profile(user));
	}

	/** MINE_USER_UPDATEIMGHEAD: user_id, file part imghead → the user's imghead is the upload's url. */
	Reply updateImghead(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		Upload upload = request.file("imghead");
		if (upload == null || upload.size() == 0) {
			return Reply.fail("请选择头像照片");
		}
		request.store().table(UserApi.USERS).set(user.get("user_id"), "imghead", upload.url());
		return Reply.ok("头像修改成功", null).put("url", upload.url());
	}

	/** MINE_USER_UPDATEUSERNAME: user_id, username (1 to 11 characters). */
	Reply updateUsername(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		String username = request.param("username", null);
		if (username == null) {
			return Reply.fail("昵称不能为空");
		}
		if (username.length() > 11) {
			return Reply.fail("昵称不能超过11个字符");
		}
		request.store().table(UserApi.USERS).set(user.get("user_id"), "username", username);
		return Reply.ok("修改成功", null);
	}

	/** MINE_USER_UPDATEAPHONE: user_id, phone (a mobile number no other user has). */
	Reply updatePhone(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		String phone = request.param("phone", null);
		if (phone == null || !phone.matches("1\\d{10}")) {
			return Reply.fail("请输入正确格式手机号");
		}
		Table users = request.store().table(UserApi.USERS);
		for (Map<String, Object> other : users.list()) {
			if (!Store.same(other.get("user_id"), user.get("user_id"))
					&& (Store.same(other.get("phone"), phone) || Store.same(other.get("loginname"), phone))) {
				return Reply.fail("该手机号码已被使用");
			}
		}
		users.set(user.get("user_id"), "phone", phone);
		return Reply.ok("修改成功", null);
	}

	/** MINE_USER_UPDATEPWD: user_id (or loginname), oldpwd (must be the current password), newpwd (6 to 20). */
	Reply updatePassword(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			user = UserApi.findUser(request.store(), request.param("loginname", null));
		}
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		String oldpwd = request.param("oldpwd");
		if (oldpwd == null || oldpwd.trim().length() == 0) {
			return Reply.fail("请输入原密码");
		}
		if (!Store.same(user.get("password"), oldpwd.trim())) {
			return Reply.fail("原密码错误");
		}
		String newpwd = request.param("newpwd", null);
		if (newpwd == null || newpwd.length() < 6 || newpwd.length() > 20) {
			return Reply.fail("请输入6-20位密码");
		}
		request.store().table(UserApi.USERS).set(user.get("user_id"), "password", newpwd);
		return Reply.ok("修改成功", null);
	}

	/* ---------------- feedback, about ---------------- */

	/** SUGGEST_BACK: user_id, content (10 to 150 characters) → kept in table "feedback". */
	Reply feedback(Request request) {
		Map<String, Object> user = user(request);
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		String content = request.param("content", request.param("feedback", null));
		if (content == null) {
			return Reply.fail("内容不能为空");
		}
		if (content.length() < 10 || content.length() > 150) {
			return Reply.fail("内容应在10到150个字之间");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("user_id", Store.text(user.get("user_id")));
		row.put("content", content);
		row.put("createdate", Store.now());
		request.store().table(FEEDBACKS).insert(row);
		return Reply.ok("提交成功", null);
	}

	/** ABOUT_US: → data = the seed value "about". */
	Reply about(Request request) {
		Object about = request.store().value(ABOUT);
		if (!(about instanceof Map)) {
			return Reply.fail("暂无信息");
		}
		return Reply.ok(about);
	}

	/* ---------------- messages ---------------- */

	/** MESSAGE_LIST: page, user_id → data = [{message_id, title, createdate, isread}], newest first. */
	Reply messages(Request request) {
		String userId = request.param("user_id", null);
		if (userId == null) {
			return Reply.fail("请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> message : request.store().table(MESSAGES).where("user_id", userId)) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("message_id", textOrEmpty(message.get("message_id")));
			item.put("title", textOrEmpty(message.get("title")));
			item.put("createdate", textOrEmpty(message.get("createdate")));
			item.put("isread", "1".equals(Store.text(message.get("isread"))) ? "1" : "0");
			rows.add(item);
		}
		Collections.reverse(rows);
		return Reply.list(request.page(rows));
	}

	/** MESSAGE_DETAIL: message_id → data = the message; it is read from now on. */
	Reply messageDetail(Request request) {
		Table messages = request.store().table(MESSAGES);
		Map<String, Object> message = messages.get(request.param("message_id", null));
		if (message == null) {
			return Reply.fail("该消息不存在");
		}
		message = messages.update(message.get("message_id"), Collections.singletonMap("isread", "1"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : message.entrySet()) {
			data.put(e.getKey(), textOrEmpty(e.getValue()));
		}
		return Reply.ok(data);
	}

	/** The user named by the user_id parameter, or null. */
	private static Map<String, Object> user(Request request) {
		String userId = request.param("user_id", null);
		return userId == null ? null : request.store().table(UserApi.USERS).get(userId);
	}

}
