// Stand-in for the Facebook Android SDK 4's AppEventsLogger (not served by any registry): app activation
// reports; the stand-in sends nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}

	public static void deactivateApp(Context context) {
	}
}
