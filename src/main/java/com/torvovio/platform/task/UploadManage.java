/*
 * Runs one upload at a time from a queue. addTask appends a TaskParam, and start sends the task at
 * the head of the queue. Each HTTP callback in Listener then removes the finished task and calls
 * NextTask to send the new head. The isStart flag, shared by start and NextTask, stops a second
 * start call from launching a parallel chain, and it is cleared when the queue empties. Before
 * sending, packValue turns the task map into RequestParams and swaps a .jpg or .png path under the
 * "file" key for its compressed copy. Each result goes to the task's UploadListener and, as a
 * Message, to its Handler.
 */
package com.torvovio.platform.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UploadManage {
	/**
	 * Created lazily by getInstance. The Context passed on the first call is kept for the life of
	 * the instance, and contexts passed on later calls are ignored.
	 */
	public static UploadManage instance = null;
	/**
	 * Pending tasks in insertion order. While isStart is true, index 0 is the task being uploaded,
	 * and it stays in the list until its callback removes it.
	 */
	private List<TaskParam> tasklist = new ArrayList<UploadManage.TaskParam>();
	private boolean isStart = false;
	private Context context;

	private UploadManage(Context _context) {
		this.context = _context;
	}

	/**
	 * Synchronized and checks null again, so two threads that both pass getInstance's unlocked
	 * check still create just one instance.
	 */
	private synchronized static void syncInit(Context _context) {
		if (instance == null) {
			instance = new UploadManage(_context);
		}
	}

	public static UploadManage getInstance(Context _context) {
		if (instance == null) {
			syncInit(_context);
		}
		return instance;
	}

	/**
	 * Only queues the task and sends nothing until start is called. Tasks appended while a chain
	 * is running are picked up by NextTask without another start.
	 */
	public void addTask(String url, HashMap<String, Object> map,
            Handler handler, UploadListener listener) {
		TaskParam task = new TaskParam(url, map, handler, listener);
		if (tasklist != null) {
			tasklist.add(task);
			System.out.println("加入到队列中，现在有：" + tasklist.size() + "个任务在执行");
		} else {
			tasklist = new ArrayList<UploadManage.TaskParam>();
			tasklist.add(task);
			System.out.println("加入到队列中，现在有：" + tasklist.size() + "个任务在执行");
		}
	}

	// 判断队列中是否已存在url和参数都相同的任务
	public boolean containsTask(TaskParam task) {
		boolean isexist = false;
		try {
			Iterator<TaskParam> it = tasklist.iterator();
			while (it.hasNext()) {
				TaskParam item = it.next();
				// A match needs equal, non-empty URLs and map toString texts that are equal. A
				// task with a null or empty map never matches. The loop keeps scanning after a
				// match, and any exception is printed while the value found so far is returned.
				if (!Utils.isEmpty(task.getUrl())
						&& item.getUrl().equals(task.getUrl())) {
					if ((task.getMap() != null)
							&& (!Utils.isEmpty(task.getMap().toString()))
							&& (item.getMap().toString().equals(task.getMap()
									.toString()))) {
						isexist = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isexist;
	}

	/**
	 * Sends only tasks[0], and the rest follow through the Listener callbacks. A call while
	 * isStart is true only logs.
	 */
	public void start() {
		if (!isStart) {
			if (tasklist != null && tasklist.size() > 0) {
				isStart = true;
				uploadFile(tasklist.get(0));
				System.out.println("上传任务队列开始启动");
			} else {
				System.out.println("上传任务队列中没有任务");
			}
		} else {
			System.out.println("上传任务队列已经启动");
		}
	}

	/**
	 * Runs after the finished task has been removed, so index 0 is now the next task. With an
	 * empty list it clears isStart so that a later start can run again.
	 */
	private void NextTask() {
		if (tasklist.size() > 0) {
			uploadFile(tasklist.get(0));
			System.out.println("剩余任务条数：" + tasklist.size());
		} else {
			isStart = false;
			System.out.println("所有任务执行完毕");
		}
	}

	private void DeleteTask(TaskParam par) {
		tasklist.remove(par);
	}

	/**
	 * A FileNotFoundException from packValue drops this task and goes straight to the next one.
	 * Otherwise the result arrives in Listener.
	 */
	private void uploadFile(TaskParam par) {
		System.out.println("正在执行任务中。。。");
		RequestParams params = new RequestParams();
		try {
			params = packValue(par.getMap());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("上传的文件路径为空,删除该上传任务，然后开始下个任务");
			tasklist.remove(par);
			NextTask();
			return;
		}
		HttpUtil.postFile(par.getUrl(), params, new Listener(par));
	}

	/**
	 * Copies every map entry into params. A UPLOADFILEPATH value that does not end in .jpg or .png
	 * is left out, and a matching value is replaced by the File at ImageCompressTask's compressed
	 * path. For example, {"file": "a.gif", "id": 7} sends only id.
	 */
	private RequestParams packValue(Map<String, Object> map)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		for (String key : map.keySet()) {
			if (key.equals(UploadManage.UPLOADFILEPATH)) {
				String fileName = map.get(key).toString();
				if (!fileName.endsWith(".jpg") && !fileName.endsWith(".png")) {
					continue;
				}
				try {
					File fileCompress = new File(ImageCompressTask
							.getCompressPath(context, fileName));
					params.put(key, fileCompress);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					throw e;
				}
			} else {
				params.put(key, map.get(key));
			}
		}
		return params;
	}

	/**
	 * Each instance is bound to one TaskParam, so its callback removes exactly that task before
	 * NextTask reads index 0.
	 */
	class Listener extends AsyncHttpResponseHandler {
		private Handler handler;
		private UploadListener listener;
		private TaskParam par;

		public Listener(TaskParam par) {
			this.par = par;
			this.handler = par.getHandler();
			this.listener = par.getListener();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (listener != null) {
				listener.onFailure(statusCode, headers, responseBody, error,
						par.getMap());
			}
			if (handler != null) {
				Bundle bundle = new Bundle();
				bundle.putInt(UploadManage.UPLOADSTATUSCODE, statusCode);
				bundle.putByteArray(UploadManage.UPLOADRESPONSE, responseBody);
				bundle.putSerializable(UploadManage.UPLOADERROR, error);
				bundle.putString(UploadManage.UPLOADMAP, par.getMap()
						.toString());
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = UploadManage.UPLOADFAILURE;
				handler.sendMessage(msg);
			}
			// Removal must come before NextTask, otherwise NextTask would send this same task
			// again from index 0.
			DeleteTask(par);
			NextTask();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			new String(responseBody);
			if (listener != null) {
				listener.onSuccess(statusCode, headers, responseBody,
						par.getMap());
			}
			if (handler != null) {
				Bundle bundle = new Bundle();
				bundle.putInt(UploadManage.UPLOADSTATUSCODE, statusCode);
				bundle.putString(UploadManage.UPLOADHEADER, Arrays.toString(headers));
				bundle.putByteArray(UploadManage.UPLOADRESPONSE, responseBody);
				bundle.putString(UploadManage.UPLOADMAP, par.getMap()
						.toString());

				Message msg = new Message();
				msg.setData(bundle);
				msg.what = UploadManage.UPLOADSUCCESS;
				handler.sendMessage(msg);
			}

			DeleteTask(par);
			NextTask();
		}
	}

	/**
	 * One upload's URL, form map and callbacks. The handler and the listener may each be null, and
	 * Listener skips whichever one is missing.
	 */
	class TaskParam {
		private String url;
		private Handler handler;
		private HashMap<String, Object> map;
		private UploadListener listener;

		public TaskParam() {

		}

		public TaskParam(String url, HashMap<String, Object> map,
				Handler handler, UploadListener listener) {
			super();
			this.url = url;
			this.map = map;
			this.handler = handler;
			this.listener = listener;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Handler getHandler() {
			return handler;
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		public Map<String, Object> getMap() {
			return map;
		}

		public void setMap(HashMap<String, Object> map) {
			this.map = map;
		}

		public UploadListener getListener() {
			return listener;
		}

		public void setListener(UploadListener listener) {
			this.listener = listener;
		}

	}

	/**
	 * Put into Message.what by Listener so a Handler can tell success from failure. The string
	 * constants below are the Bundle keys used by both Listener callbacks.
	 */
	public static final int UPLOADSUCCESS = 0x0400;
	public static final int UPLOADFAILURE = 0x0401;
	public static final String UPLOADFILEPATH = "file"; // 上传文件路径
	public static final String UPLOADSTATUSCODE = "statuscode";
	public static final String UPLOADRESPONSE = "response";
	public static final String UPLOADERROR = "error";
	public static final String UPLOADHEADER = "header";
	public static final String UPLOADMAP = "map";

	public interface UploadListener {
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody, Map<String, Object> map);

		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error, Map<String, Object> map);
	}
}
