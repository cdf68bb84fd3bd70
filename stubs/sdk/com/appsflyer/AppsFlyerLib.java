// Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served by any registry): keeps what was tracked, readable by
// the caller (a test): the dev key, the user id, the launches sent and the last event with its value.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

	private static volatile String appsFlyerKey;
	private static volatile String appUserId;
	private static volatile int launchCount;
	private static volatile String lastEventName;
	private static volatile String lastEventValue;

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void sendTracking(Context context) {
		launchCount++;
	}

	public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		lastEventName = eventName;
		lastEventValue = eventValue;
	}

	public static void setAppUserId(String id) {
		appUserId = id;
	}

	public static String getAppsFlyerKey() {
		return appsFlyerKey;
	}

	public static String getAppUserId() {
		return appUserId;
	}

	public static int getLaunchCount() {
		return launchCount;
	}

	public static String getLastEventName() {
		return lastEventName;
	}

	public static String getLastEventValue() {
		return lastEventValue;
	}
}
