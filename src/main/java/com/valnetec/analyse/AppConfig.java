/*
 * A static front for the analytics library. The init variants pass an app id and channel to
 * AppState, lifecycle calls go to one shared event tracker, and the current account is held in a
 * static field. Manifest meta-data values are read by getConfig, which both the one-argument init
 * and the sandbox flag use.
 */
package com.valnetec.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valnetec.analyse.game.CCAccount;

/**
 * 统计的入口：初始化、打点器、当前账号和manifest配置
 */
public final class AppConfig {
	/**
	 * One tracker for the whole process; onPause and onResume ignore their activity argument and
	 * forward to it.
	 */
	private static final EventTracker tracker = new DefaultEventTracker();
	private static CCAccount account = null;

	/**
	 * 用manifest的meta-data coco_aid和coco_cid初始化
	 */
	public static void init(Activity activity) {
		init(activity, getConfig(activity, "coco_aid"), getConfig(activity, "coco_cid"));
	}

	public static void init(Activity activity, String appId, String channel) {
		AppState.initWithActivity(activity, appId, channel);
	}

	public static void initContext(Context context, String appId, String channel) {
		AppState.init(context, appId, channel);
	}

	public static boolean isInit() {
		// True once AppState holds a context.
		return null != AppState.getContext();
	}

	public static void onPause(Activity activity) {
		tracker.onPause();
	}

	public static void onResume(Activity activity) {
		tracker.onResume();
	}

	public static EventTracker getEventTracker() {
		return tracker;
	}

	public static CCAccount getAccount() {
		return account;
	}

	public static void setAccount(CCAccount ccAccount) {
		account = ccAccount;
	}

	/**
	 * 获取Application下面的meta-data值，没有时为空字符串
	 */
	public static String getConfig(Context context, String name) {
		Object value = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Values that are not strings are turned to text, e.g. an integer 5 gives "5"; a
				// missing key or an unknown package ends as "".
				value = info.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.error("get meta-data " + name + " failed");
		}
		return value == null ? "" : value.toString();
	}

	/**
	 * 沙盒开关（meta-data coco_sandbox）："true"或"false"
	 */
	public static String getSandboxFlag() {
		// Needs init first, since it reads AppState's context; any value other than exactly "true"
		// gives "false".
		return "true".equals(getConfig(AppState.getContext(), "coco_sandbox")) ? "true" : "false";
	}
}
