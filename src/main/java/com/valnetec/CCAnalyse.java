package com.valnetec;

import android.app.Activity;
import android.content.Context;

import com.valnetec.analyse.AppConfig;
import com.valnetec.analyse.Logger2;

import java.util.Map;

/**
 * 对外提供的事件统计API
 */
public class CCAnalyse {
	/**
	 *  设置是否为调试模式
	 * @param debug 是否调试模式
	 */
	public static void setDebugMode(boolean debug) {
		Logger2.setDebugMode(debug);
	}
	/**
	 * 初始化
	 * @param activity 调用init的Activity对象
	 */
	public static void init(Activity activity) {
		AppConfig.init(activity);
	}
	
	public static boolean isInit() {
		return AppConfig.isInit();
	}
	
	/**
	 * 设置appId和channel
	 * @param activity 调用init的Activity对象
	 * @param appId 应用id
	 * @param channel 渠道
	 */
	public static void init(Activity activity, String appId, String channel) {
		// Both Activity init overloads need an Activity; use initContext when only a Context is at
		// hand.
		AppConfig.init(activity, appId, channel);
	}
	
	/**
	 * 设置appId和channel
	 * @param context 上下文
	 * @param appId 应用id
	 * @param channel 渠道
	 */
	public static void initContext(Context context, String appId, String channel) {
		AppConfig.initContext(context, appId, channel);
	}
	/**
	 * Activity暂停
	 * @param activity 当前Activity
	 */
	public static void onPause(Activity activity) {
		AppConfig.onPause(activity);
	}
	/**
	 * Activity恢复
	 * @param activity 当前Activity
	 */
	public static void onResume(Activity activity) {
		AppConfig.onResume(activity);
	}
	/**
	 * 统计事件发生的次数（单次）
	 * @param eventId 事件id
	 */
	public static void onEvent(String eventId, boolean level) {
		// Each event method forwards to the tracker from AppConfig.getEventTracker(); level is
		// passed through unchanged.
		AppConfig.getEventTracker().onEvent(eventId, level);
	}

	/**
	 * 统计事件发生的次数，以及其他属性（单次）
	 * @param eventId 事件id
	 * @param params 事件属性
	 */
	public static void onEvent(String eventId, Map<String, Object> params, boolean level) {
		// The map-taking overloads pass an empty label, so events sent through this class carry no
		// label text.
		AppConfig.getEventTracker().onEventWithParams(eventId, "", params, level);
	}
	
	/**
	 * 统计事件发生开始（配对，多次）
	 * @param eventId 事件id
	 */
	public static void onEventBegin(String eventId, boolean level) {
		AppConfig.getEventTracker().onEventBegin(eventId, level);
	}
	
	/**
	 * 统计事件发生开始，以及其他属性（配对，多次）
	 * @param eventId 事件id
	 * @param params 事件属性
	 */
	public static void onEventBegin(String eventId, Map<String, Object> params, boolean level) {
		AppConfig.getEventTracker().onEventBeginWithParams(eventId, "", params, level);
	}

	/**
	 * 统计事件发生结束（配对用，多次）
	 * @param eventId 事件id
	 */
	public static void onEventEnd(String eventId) {
		// onEventEnd takes no level; the default tracker builds the end task with level false.
		AppConfig.getEventTracker().onEventEnd(eventId);
	}

	/**
	 * 登记事件发生的时长（单次）
	 * @param eventId 事件id
	 * @param duration 时长
	 */
	public static void onEventDuration(String eventId, long duration, boolean level) {
		AppConfig.getEventTracker().onEventDuration(eventId, duration, level);
	}

	/**
	 * 登记事件发生的时长，以及其他属性（单次）
	 * @param eventId 事件id
	 * @param params 事件属性
	 * @param duration 时长
	 */
	public static void onEventDuration(String eventId,
			Map<String, Object> params, long duration, boolean level) {
		AppConfig.getEventTracker().onEventDurationWithParams(eventId, "", params, duration, level);
	}
	
}
