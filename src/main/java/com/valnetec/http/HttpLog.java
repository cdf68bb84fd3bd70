/*
 * Writes HTTP errors to the Android log under a fixed tag; debug messages are discarded.
 */
package com.valnetec.http;

import android.util.Log;

/**
 * Http的日志
 */
public final class HttpLog {
	private static boolean debugEnabled = false;
	
	public static void debug(String log) {
	}

	public static void error(String log) {
		Log.e("SdkHttpError", log);
	}
}
