// Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served by any registry): sends nothing; keeps the last event
// tracked with its value, readable by the caller (a test).
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

	private static volatile String lastEventName;
	private static volatile String lastEventValue;

	public static void setAppsFlyerKey(String key) {
	}

	public static void sendTracking(Context context) {
	}

	public static synchronized void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		lastEventName = eventName;
		lastEventValue = eventValue;
	}

	public static void setAppUserId(String id) {
	}

	public static String getLastEventName() {
		return lastEventName;
	}

	public static String getLastEventValue() {
		return lastEventValue;
	}
}
