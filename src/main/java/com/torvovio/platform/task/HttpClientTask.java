/*
 * Sends HTTP GET and POST requests through HttpUtil with asynchronous response handlers, reads the
 * status field of each JSON reply, and reports the outcome to the caller's Handler as a Message.
 * Each message carries the request code in what, SUCCESS or FAILURE in arg1, extraParam in arg2
 * when it has been set, and the reply data, uploaded URL or error text in obj, depending on the
 * method. Errors are also shown to the user as short toasts through the stored Context. Image
 * uploads send the file at the path ImageCompressTask.getCompressPath returns, and list uploads
 * run one at a time, each starting from the previous success.
 */
package com.torvovio.platform.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientTask extends Thread {

	public static final int SUCCESS_0 = 200;
	/**
	 * Values placed in Message.arg1: SUCCESS when the reply's status equals 1, and FAILURE on a
	 * network error, a JSON error, any other status or a missing file.
	 */
	public static final int SUCCESS = 201;
	public static final int FAILURE = -200;
	private Handler mHandler;
	/**
	 * Upload queue for postImageList. postEachItem removes its head on each step, so the list also
	 * tracks how far the upload has got.
	 */
	private List<String> imagesList;
	private Context context;
	/**
	 * Copied into arg2 of each result message unless it is still -1, which means none. The
	 * callbacks read the field when they run, so the value held at reply time is the one sent.
	 */
	private int extraParam = -1;

	public HttpClientTask(Context context, Handler handler) {
		this.mHandler = handler;
		this.context = context;
	}

	/**
	 * Builds query parameters from datasMap, skipping values that Utils.isEmpty rejects, then
	 * sends a GET. On success obj is the reply's data field as a string, or an empty string when
	 * the reply has no data field.
	 */
	public void getJSONData(String urlPath, Map<String, String> datasMap, final int requestCode) {
		RequestParams params = new RequestParams();
		if (datasMap != null && datasMap.size() > 0) {
			for (Map.Entry<String, String> param : datasMap.entrySet()) {
				if (!Utils.isEmpty(param.getValue()))
					params.put(param.getKey(), param.getValue());
			}
		}
		// The anonymous handler below fills in this Message and sends it from whichever callback
		// the library invokes.
		final Message msg = new Message();
		msg.what = requestCode;

		HttpUtil.get(urlPath, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody);
					JSONObject jObject = new JSONObject(result);
					// The status is compared case-insensitively with 1. A reply with no status key
					// makes getString throw JSONException, which leads to the catch block below.
					if (jObject.getString("status").equalsIgnoreCase("1")) {
						msg.arg1 = SUCCESS;
						if (extraParam != -1)
							msg.arg2 = extraParam;
						if (jObject.has("data"))
							msg.obj = jObject.getString("data");
						else
							msg.obj = "";
						mHandler.sendMessage(msg);
					} else {
						// The server's msg text is shown as a toast. If msg is absent, getString
						// throws and the catch block reports the failure instead.
						showToast(jObject.getString("msg"));
						msg.arg1 = FAILURE;
						if (extraParam != -1)
							msg.arg2 = extraParam;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					//对象转换异常
					e.printStackTrace();
					showToast("服务器数据异常");
					msg.arg1 = FAILURE;
					if (extraParam != -1)
						msg.arg2 = extraParam;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				//网络异常
				if (error instanceof HttpHostConnectException) {
					showToast("网络异常，请检查网络连接");
				} else if (error instanceof ConnectTimeoutException) {
					// 连接超时
					showToast("连接已超时");
				} else if (error instanceof SocketTimeoutException) {
					// 响应时间超时
					showToast("连接已超时");
				} else if (error instanceof IOException) {
					// 网络异常
					showToast("网络异常，请检查网络连接");
				} else {
					showToast("错误代码:" + statusCode + "请联系客服人员");
				}
				msg.arg1 = FAILURE;
				if (extraParam != -1)
					msg.arg2 = extraParam;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
			}

		});
	}

	/**
	 * Form post with no explicit content type and no files.
	 */
	public void postData(String urlPath, Map<String, String> datasMap, final int requestCode) {
		postData(urlPath, null, datasMap, null, requestCode);
	}

	/**
	 * Form post with files and no explicit content type.
	 */
	public void postData(String urlPath, Map<String, String> datasMap, Map<String, File> filesMap, final int requestCode) {
		postData(urlPath, null, datasMap, filesMap, requestCode);
	}

	/**
	 * Text fields are filtered as in getJSONData. Files are added under their map keys, and an
	 * existing file whose path ends in .jpg or .png (case-sensitive) is replaced by its compressed
	 * copy.
	 */
	public void postData(String urlPath, String contentType, Map<String, String> datasMap, Map<String, File> filesMap, final int requestCode) {
		RequestParams params = new RequestParams();
		if (datasMap != null && datasMap.size() > 0) {
			for (Map.Entry<String, String> param : datasMap.entrySet()) {
				if (!Utils.isEmpty(param.getValue()))
					params.put(param.getKey(), param.getValue());
			}
		}
		if (filesMap != null && filesMap.size() > 0) {
			for (Map.Entry<String, File> param : filesMap.entrySet()) {
				// Null entries and files that do not exist are skipped without any message.
				if (param.getValue() != null && param.getValue().exists()) {
					String filePath = param.getValue().getAbsolutePath();
					if (filePath.endsWith(".jpg") || filePath.endsWith(".png")) {
						try {
							File file = new File(ImageCompressTask.getCompressPath(context, filePath));
							params.put(param.getKey(), file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// If the compressed copy cannot be opened, a separate failure message
							// is sent and the method returns before any request is made.
							Message failMsg = new Message();
							failMsg.what = requestCode;
							failMsg.arg1 = FAILURE;
							if (extraParam != -1)
								failMsg.arg2 = extraParam;
							showToast("文件未找到或没有相关权限");
							mHandler.sendMessage(failMsg);
							return;
						}
					} else {
						try {
							params.put(param.getKey(), param.getValue());
						} catch (FileNotFoundException e) {
							// A non-image file that cannot be opened is only logged, and the
							// request still goes out without that field.
							e.printStackTrace();
						}
					}
				}
			}
		}
		final Message msg = new Message();
		msg.what = requestCode;
		HttpUtil.post(urlPath, contentType, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				//网络异常
				if (error instanceof HttpHostConnectException) {
					showToast("网络异常，请检查网络连接");
				} else if (error instanceof ConnectTimeoutException) {
					// 连接超时
					showToast("连接已超时");
				} else if (error instanceof SocketTimeoutException) {
					// 响应时间超时
					showToast("连接已超时");
				} else if (error instanceof IOException) {
					// 网络异常
					showToast("网络异常，请检查网络连接");
				} else {
					showToast("错误代码:" + statusCode + "请联系客服人员");
				}
				msg.arg1 = FAILURE;
				if (extraParam != -1)
					msg.arg2 = extraParam;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(int code, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody);
					JSONObject jObject = new JSONObject(result);
					if (jObject.getString("status").equalsIgnoreCase("1")) {
						msg.arg1 = SUCCESS;
						if (extraParam != -1)
							msg.arg2 = extraParam;
						// When the reply has no data field, obj stays null here. On a status other
						// than 1, obj carries the server's msg text.
						if (jObject.has("data"))
							msg.obj = jObject.getString("data");
						mHandler.sendMessage(msg);
					} else {
						showToast(jObject.getString("msg"));
						msg.arg1 = FAILURE;
						if (extraParam != -1)
							msg.arg2 = extraParam;
						msg.obj = jObject.getString("msg");
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					//对象转换异常
					e.printStackTrace();
					showToast("服务器数据异常");
					msg.arg1 = FAILURE;
					if (extraParam != -1)
						msg.arg2 = extraParam;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
			}
		});

	}

	/**
	 * Uploads each path in order. Once all of them succeed, one SUCCESS message is sent whose obj
	 * holds the returned URLs joined by commas. A null or empty list gives an immediate SUCCESS
	 * with an empty string. The caller's list is used directly, so it is emptied as the uploads
	 * proceed.
	 */
	public void postImageList(final String urlPath, List<String> list, final int requestCode) {

		if (list == null) {
			imagesList = new ArrayList<String>();
		} else {
			imagesList = list;
		}
		postEachItem(urlPath, "", requestCode);
	}

	/**
	 * resultString gathers each returned url followed by a comma. The next item is posted only
	 * from the previous onSuccess, so uploads never overlap, and the first failure sends FAILURE
	 * and leaves the remaining paths unsent.
	 */
	private void postEachItem(final String urlPath, final String resultString, final int requestCode) {
		final Message msg = new Message();
		msg.what = requestCode;
		if (imagesList.size() <= 0) {
			msg.arg1 = SUCCESS;
			// 去除结尾的逗号
			msg.obj = resultString.length() > 0 ? resultString.subSequence(0, resultString.length() - 1) : resultString;
			if (extraParam != -1)
				msg.arg2 = extraParam;
			mHandler.sendMessage(msg);
		} else {
			// The head is removed before its upload starts, so the queue holds only the items not
			// yet attempted.
			String imgPath = imagesList.remove(0);
			File file = new File(ImageCompressTask.getCompressPath(context, imgPath));
			if (file.exists()) {
				RequestParams params = new RequestParams();
				try {
					params.put("file", file);
				} catch (FileNotFoundException e1) {
					// If the file cannot be opened, this is only logged, and the post still goes
					// out without a file part.
					e1.printStackTrace();
				}
				HttpUtil.post(urlPath, params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						//网络异常
						if (error instanceof HttpHostConnectException) {
							showToast("网络异常，请检查网络连接");
						} else if (error instanceof ConnectTimeoutException) {
							// 连接超时
							showToast("连接已超时");
						} else if (error instanceof SocketTimeoutException) {
							// 响应时间超时
							showToast("连接已超时");
						} else if (error instanceof IOException) {
							// 网络异常
							showToast("网络异常，请检查网络连接");
						} else {
							showToast("错误代码:" + statusCode + "请联系客服人员");
						}
						msg.arg1 = FAILURE;
						if (extraParam != -1)
							msg.arg2 = extraParam;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(int code, Header[] headers, byte[] responseBody) {
						try {
							String result = new String(responseBody);
							JSONObject jObject = new JSONObject(result);
							if (jObject.getString("status").equalsIgnoreCase("1")) {
								// The trailing comma is trimmed once the list runs empty.
								String str = resultString + jObject.getString("url") + ",";
								postEachItem(urlPath, str, requestCode);
							} else {
								showToast(jObject.getString("msg"));
								msg.arg1 = FAILURE;
								if (extraParam != -1)
									msg.arg2 = extraParam;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							//对象转换异常
							e.printStackTrace();
							showToast("服务器数据异常");
							msg.arg1 = FAILURE;
							if (extraParam != -1)
								msg.arg2 = extraParam;
							mHandler.sendMessage(msg);
						}

					}

					@Override
					public void onRetry(int retryNo) {
						super.onRetry(retryNo);
					}

				});
			} else {
				// A missing compressed file fails the whole list at this item.
				msg.arg1 = FAILURE;
				if (extraParam != -1)
					msg.arg2 = extraParam;
				showToast("文件未找到或没有相关权限");
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Uploads the compressed copy of one image under the field name file. On success obj is the
	 * reply's url field.
	 */
	public void postSingleImage(final String urlPath, String imgPath, final int requestCode) {
		final Message msg = new Message();
		msg.what = requestCode;
		File file = new File(ImageCompressTask.getCompressPath(context, imgPath));
		if (file.exists()) {
			RequestParams params = new RequestParams();
			try {
				params.put("file", file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			HttpUtil.post(urlPath, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					//网络异常
					if (error instanceof HttpHostConnectException) {
						showToast("网络异常，请检查网络连接");
					} else if (error instanceof ConnectTimeoutException) {
						// 连接超时
						showToast("连接已超时");
					} else if (error instanceof SocketTimeoutException) {
						// 响应时间超时
						showToast("连接已超时");
					} else if (error instanceof IOException) {
						// 网络异常
						showToast("网络异常，请检查网络连接");
					} else {
						showToast("错误代码:" + statusCode + "请联系客服人员");
					}
					msg.arg1 = FAILURE;
					if (extraParam != -1)
						msg.arg2 = extraParam;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(int code, Header[] headers, byte[] responseBody) {
					try {
						String result = new String(responseBody);
						JSONObject jObject = new JSONObject(result);
						if (jObject.getString("status").equalsIgnoreCase("1")) {
							msg.obj = jObject.getString("url");
							msg.arg1 = SUCCESS;
							if (extraParam != -1)
								msg.arg2 = extraParam;
							mHandler.sendMessage(msg);
						} else {
							showToast(jObject.getString("msg"));
							msg.arg1 = FAILURE;
							if (extraParam != -1)
								msg.arg2 = extraParam;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						//对象转换异常
						e.printStackTrace();
						showToast("服务器数据异常");
						msg.arg1 = FAILURE;
						if (extraParam != -1)
							msg.arg2 = extraParam;
						mHandler.sendMessage(msg);
					}

				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}

			});
		} else {
			msg.arg1 = FAILURE;
			if (extraParam != -1)
				msg.arg2 = extraParam;
			showToast("文件未找到或没有相关权限");
			mHandler.sendMessage(msg);
		}
	}

	public int getExtraParam() {
		return extraParam;
	}

	/**
	 * Must be set before a reply arrives, because every callback reads this field at that point.
	 */
	public void setExtraParam(int extraParam) {
		this.extraParam = extraParam;
	}

	/**
	 * Shows a short toast through the stored Context. Every error path in this class calls it.
	 */
	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

}
