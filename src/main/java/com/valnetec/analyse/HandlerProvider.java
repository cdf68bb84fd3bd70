/*
 * Starts one CCAnalyse background thread on first use and keeps an EventHandler on its looper.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 统计线程的Handler
 */
public final class HandlerProvider {
	private static EventHandler handler = null;

	/**
	 * synchronized, so concurrent first callers still create only one thread.
	 */
	public static synchronized Handler getHandler() {
		if (null == handler) {
			HandlerThread thread = new HandlerThread("CCAnalyse");
			thread.start();
			handler = new EventHandler(thread.getLooper());
		}
		return handler;
	}
}
