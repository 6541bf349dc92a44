package com.torvovio.platform.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form to url on its own thread. The caller starts it with start(); the constructor does
 * not. The listener is called on this worker thread: onSuccess gets the whole reply body of an
 * HTTP 200 reply (possibly ""), onFailure a message that can be shown to the user as it is.
 */
public class HttpThreadTask extends Thread {

	private static final int TIMEOUT = 10 * 1000;
	private static final String CHARSET = "UTF-8";

	private String url;
	private Map<String, String> map;
	private ResponseListener listener;

	/**
	 * @param map form fields, may be null. Null values are left out, "" is sent as an empty field.
	 */
	public HttpThreadTask(String url, Map<String, String> map, ResponseListener listener) {
		this.url = url;
		this.map = map;
		this.listener = listener;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		String result;
		try {
			byte[] body = buildForm().getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
				out.flush();
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				onFailure("错误代码:" + code + "请联系客服人员");
				return;
			}
			result = readBody(conn);
		} catch (ConnectException e) {
			e.printStackTrace();
			onFailure("网络异常，请检查网络连接");
			return;
		} catch (SocketTimeoutException e) {
			// 连接或响应超时
			e.printStackTrace();
			onFailure("连接已超时");
			return;
		} catch (IOException e) {
			// 网络异常
			e.printStackTrace();
			onFailure("网络异常，请检查网络连接");
			return;
		} catch (RuntimeException e) {
			// e.g. a malformed url or a connection refused by the security policy
			e.printStackTrace();
			onFailure("网络异常，请检查网络连接");
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (listener != null) {
			listener.onSuccess(result);
		}
	}

	private void onFailure(String message) {
		if (listener != null) {
			listener.onFailure(message);
		}
	}

	private String buildForm() throws IOException {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
				sb.append('=');
				sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		String charset = CHARSET;
		String contentType = conn.getContentType();
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					charset = part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			try {
				return new String(bos.toByteArray(), charset);
			} catch (IOException e) {
				// unknown charset name in the reply
				return new String(bos.toByteArray(), CHARSET);
			}
		} finally {
			in.close();
		}
	}
}
