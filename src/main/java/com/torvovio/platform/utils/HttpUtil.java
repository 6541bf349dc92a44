package com.torvovio.platform.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Static access to one shared AsyncHttpClient. Urls are absolute. The handlers call back on the
 * Looper of the thread that made the call (the main thread for every caller).
 */
public class HttpUtil {

	private static final int TIMEOUT = 10 * 1000;

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(TIMEOUT);
	}

	private HttpUtil() {
	}

	/**
	 * GET url with params as the query string.
	 */
	public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.get(url, params, handler);
	}

	/**
	 * POST params as a form, or as multipart when they hold a file.
	 */
	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}

	/**
	 * POST with an explicit Content-Type header; null keeps the one that fits the params.
	 */
	public static void post(String url, String contentType, RequestParams params,
			ResponseHandlerInterface handler) {
		client.post(null, url, null, params, contentType, handler);
	}

	/**
	 * POST params holding a file as multipart/form-data.
	 */
	public static void postFile(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}
}
