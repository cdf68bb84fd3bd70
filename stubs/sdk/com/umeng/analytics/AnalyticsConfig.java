// Stand-in for the Umeng analytics SDK's AnalyticsConfig (not served by any registry): the app key and channel;
// the stand-in sends nothing.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void setAppkey(String appkey) {
	}

	public static void setChannel(String channel) {
	}
}
