/*
 * Classifies the active network for analytics, using the AppState context.
 */
package com.valnetec.analyse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
public final class NetworkUtil {

	/**
	 * @return "wifi"、"mobile"或"none"
	 */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) AppState.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as none.
		if (null == info || !info.isConnected()) {
			return "none";
		}
		if (ConnectivityManager.TYPE_WIFI == info.getType()) {
			return "wifi";
		}
		// Any connected type other than wifi, such as ethernet, is reported as mobile.
		return "mobile";
	}
}
