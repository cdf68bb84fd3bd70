/*
 * Runs each request on its own HttpThread and delivers the outcome on the main thread. send
 * records the thread under the request id and starts it. The thread reports back to
 * ResponseHandler with a Bundle, and the handler looks the request up by id, removes it and calls
 * its callback.
 */
package com.valnetec.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * http请求管理：每个请求一个HttpThread，结果在主线程回调
 */
public final class RequestManager {
	private static RequestManager instance = null;
	private final Map<Integer, HttpThread> requests = new ConcurrentHashMap<Integer, HttpThread>();
	/**
	 * Bound to the main looper, so every callback runs on the main thread.
	 */
	private final ResponseHandler handler = new ResponseHandler(Looper.getMainLooper());

	public static synchronized RequestManager getInstance() {
		if (null == instance) {
			instance = new RequestManager();
		}
		return instance;
	}

	public final void send(Request request, ResponseCallback callback) {
		HttpThread thread = new HttpThread(request, handler, callback);
		// Stored before start, so even a quick response finds its entry; ids must be unique among
		// pending requests, since a repeated id replaces the earlier entry.
		requests.put(request.getId(), thread);
		thread.start();
	}

	/**
	 * 接收HttpThread的结果，回调请求的ResponseCallback
	 */
	public final class ResponseHandler extends Handler {

		ResponseHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Removing the entry keeps the map limited to pending requests.
			HttpThread thread = requests.remove(data.getInt("REQUEST_ID"));
			ResponseCallback callback = thread.getListener();
			if (data.getBoolean("SUCCESS")) {
				callback.onSuccess(data.getString("DATA"));
			} else {
				callback.onFailure();
			}
		}
	}
}
