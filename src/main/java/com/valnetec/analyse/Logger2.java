/*
 * A static logging wrapper with one global debug switch, using the CCAnalyse tag.
 */
package com.valnetec.analyse;

import android.util.Log;

/**
 * 统计的日志：调试模式下输出debug和info，error总是输出
 */
public final class Logger2 {
	private static final String TAG = "CCAnalyse";
	/**
	 * Off by default, so only error reaches logcat until setDebugMode(true) is called.
	 */
	private static boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void debug(String log) {
		if (debugMode) {
			Log.d(TAG, log);
		}
	}

	public static void info(String log) {
		if (debugMode) {
			Log.i(TAG, log);
		}
	}

	public static void error(String log) {
		Log.e(TAG, log);
	}
}
