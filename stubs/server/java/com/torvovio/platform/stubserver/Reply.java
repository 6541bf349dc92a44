package com.torvovio.platform.stubserver;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (the real server can't be had): the reply envelope.
 *
 * The callers read {"status":"1" or "0","msg":"…","data":…}. msg is always present; data is left
 * out when there is none; lists are JSON arrays, never null (use {@link #list(List)}). Extra
 * top-level keys (such as the "url" of an upload) are added with {@link #put(String, Object)}.
 * Replies are HTTP 200 (the app treats any other code as a network failure) except the 404 of an
 * unknown path and the 500 of a handler that threw.
 */
public class Reply {

	public static final String OK = "1";
	public static final String FAIL = "0";

	private final Map<String, Object> body = new LinkedHashMap<String, Object>();
	private int httpStatus = HttpURLConnection.HTTP_OK;

	private Reply(String status, String msg) {
		body.put("status", status);
		body.put("msg", msg == null ? "" : msg);
	}

	/** status "1", msg "操作成功", no data. */
	public static Reply ok() {
		return new Reply(OK, "操作成功");
	}

	/** status "1" with data (left out when null). */
	public static Reply ok(Object data) {
		return ok().data(data);
	}

	public static Reply ok(String msg, Object data) {
		return new Reply(OK, msg).data(data);
	}

	/** status "1" with data = the list as a JSON array ([] for null). */
	public static Reply list(List<?> rows) {
		return ok().data(rows == null ? new ArrayList<Object>() : rows);
	}

	/** status "0" with the message the app shows. */
	public static Reply fail(String msg) {
		return new Reply(FAIL, msg);
	}

	/** status "1" with the top-level "url" of an uploaded file. */
	public static Reply upload(Upload upload) {
		return ok("上传成功", null).put("url", upload.url());
	}

	static Reply notFound(String path) {
		Reply reply = fail("接口不存在: " + path);
		reply.httpStatus = HttpURLConnection.HTTP_NOT_FOUND;
		return reply;
	}

	static Reply error(Throwable e) {
		Reply reply = fail("服务器错误: " + e);
		reply.httpStatus = HttpURLConnection.HTTP_INTERNAL_ERROR;
		return reply;
	}

	public Reply data(Object data) {
		if (data == null) {
			body.remove("data");
		} else {
			body.put("data", data);
		}
		return this;
	}

	public Reply msg(String msg) {
		body.put("msg", msg == null ? "" : msg);
		return this;
	}

	/** Adds (or with null removes) a top-level key beside status, msg and data. */
	public Reply put(String key, Object value) {
		if (value == null) {
			body.remove(key);
		} else {
			body.put(key, value);
		}
		return this;
	}

	public Reply httpStatus(int code) {
		this.httpStatus = code;
		return this;
	}

	public int httpStatus() {
		return httpStatus;
	}

	public String status() {
		return (String) body.get("status");
	}

	public Object data() {
		return body.get("data");
	}

	/** The envelope as it is sent. */
	public Map<String, Object> body() {
		return body;
	}

	public String toJson() {
		return Store.GSON.toJson(body);
	}

	@Override
	public String toString() {
		return toJson();
	}
}
