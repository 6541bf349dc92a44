package com.torvovio.platform.stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend (the real server can't be had): the user account endpoints of
 * the login screens (LoginActivity, RegisterActivity, ForgetActivity, UpdatePwdActivity).
 *
 * Users live in table "user" (id key "user_id"): loginname (the phone), password, phone, username,
 * sex, merchant, imghead, identitytype ("0" unless set), createdate. SMS can't be sent, so a
 * verification code is made here, kept in table "captcha" (id key "mobile_num") and answered in
 * data, which is where the app reads it from.
 */
public class UserApi implements Api {

	public static final String USERS = "user";
	public static final String CAPTCHAS = "captcha";

	/** The keys of the profile that login answers, as PersonalBean reads them. */
	public static final String[] PROFILE_KEYS = { "loginname", "sex", "username", "merchant", "createdate",
			"user_id", "imghead", "phone", "identitytype" };

	private final SecureRandom random = new SecureRandom();

	@Override
	public void register(StubServer server) {
		server.store().table(USERS, "user_id");
		server.store().table(CAPTCHAS, "mobile_num");
		server.handle("/app_user/login.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return login(request);
			}
		});
		server.handle("/app_user/sendMsg.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return sendCode(request);
			}
		});
		server.handle("/app_user/save.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return registerUser(request);
			}
		});
		server.handle("/app_user/editPwd.do", new Handler() {
			@Override
			public Object handle(Request request) {
				return resetPassword(request);
			}
		});
	}

	/** LOGIN: loginname, password → data = the user's profile. */
	Reply login(Request request) {
		String loginname = request.param("loginname", null);
		String password = request.param("password");
		if (loginname == null) {
			return Reply.fail("请输入您的手机号码");
		}
		if (password == null || password.length() == 0) {
			return Reply.fail("请输入密码");
		}
		Map<String, Object> user = findUser(request.store(), loginname);
		if (user == null) {
			return Reply.fail("该手机号码尚未注册");
		}
		if (!Store.same(user.get("password"), password.trim())) {
			return Reply.fail("密码错误，请重新输入");
		}
		return Reply.ok("登录成功", profile(user));
	}

	/**
	 * CAPTCHAS: mobile_num, dowhat ("" or absent to register: the phone must be new; "update" to
	 * reset the password: the phone must be registered) → data = the 6-digit code.
	 */
	Reply sendCode(Request request) {
		String phone = request.param("mobile_num", null);
		if (phone == null) {
			return Reply.fail("请输入您的手机号码");
		}
		String dowhat = request.param("dowhat", "");
		boolean registered = findUser(request.store(), phone) != null;
		if ("update".equals(dowhat)) {
			if (!registered) {
				return Reply.fail("该手机号码尚未注册");
			}
		} else if (registered) {
			return Reply.fail("该手机号码已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("mobile_num", phone);
		row.put("code", code);
		row.put("dowhat", dowhat);
		row.put("createdate", Store.now());
		request.store().table(CAPTCHAS).upsert(row);
		return Reply.ok("验证码已发送", code);
	}

	/**
	 * REGISTERED: loginname, password (+ any other profile fields sent). A code sent as "msg"
	 * or "code" must match the last one made for the phone; the app checks it itself and sends
	 * none.
	 */
	Reply registerUser(Request request) {
		String loginname = request.param("loginname", null);
		String password = request.param("password", null);
		if (loginname == null) {
			return Reply.fail("请输入您的手机号码");
		}
		if (password == null) {
			return Reply.fail("请输入密码");
		}
		Store store = request.store();
		if (findUser(store, loginname) != null) {
			return Reply.fail("该手机号码已注册");
		}
		String code = request.param("code", request.param("msg", null));
		Table captchas = store.table(CAPTCHAS);
		if (code != null) {
			Map<String, Object> sent = captchas.get(loginname);
			if (sent == null || !Store.same(sent.get("code"), code)) {
				return Reply.fail("输入的验证码不正确");
			}
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> e : request.params().entrySet()) {
			if (!"code".equals(e.getKey()) && !"msg".equals(e.getKey()) && !"user_id".equals(e.getKey())) {
				user.put(e.getKey(), e.getValue());
			}
		}
		user.put("loginname", loginname);
		user.put("password", password);
		putDefault(user, "phone", loginname);
		putDefault(user, "username", "");
		putDefault(user, "sex", "");
		putDefault(user, "merchant", "");
		putDefault(user, "imghead", "");
		putDefault(user, "identitytype", "0");
		user.put("createdate", Store.now());
		store.table(USERS).insert(user);
		captchas.delete(loginname);
		return Reply.ok("注册成功", null);
	}

	/** UPDATEPWD: loginname, newpwd. */
	Reply resetPassword(Request request) {
		String loginname = request.param("loginname", null);
		String newpwd = request.param("newpwd", null);
		if (loginname == null) {
			return Reply.fail("请输入您的手机号码");
		}
		if (newpwd == null) {
			return Reply.fail("请输入新密码");
		}
		Store store = request.store();
		Map<String, Object> user = findUser(store, loginname);
		if (user == null) {
			return Reply.fail("该手机号码尚未注册");
		}
		store.table(USERS).set(user.get("user_id"), "password", newpwd);
		store.table(CAPTCHAS).delete(loginname);
		return Reply.ok("修改密码成功", null);
	}

	/** The user registered with this login name (phone), or null. */
	public static Map<String, Object> findUser(Store store, String loginname) {
		return loginname == null ? null : store.table(USERS).find("loginname", loginname.trim());
	}

	/** The profile object the app reads (PROFILE_KEYS, "" for a missing one); no password. */
	public static Map<String, Object> profile(Map<String, Object> user) {
		Map<String, Object> profile = new LinkedHashMap<String, Object>();
		for (String key : PROFILE_KEYS) {
			Object value = user.get(key);
			profile.put(key, Store.textOrEmpty(value));
		}
		return profile;
	}

	private static void putDefault(Map<String, Object> row, String key, String value) {
		Object old = row.get(key);
		if (old == null || old.toString().length() == 0) {
			row.put(key, value);
		}
	}
}
