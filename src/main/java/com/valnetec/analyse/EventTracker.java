package com.valnetec.analyse;

import java.util.Map;

/**
 * 打点器
 */
public interface EventTracker {
	/**
	 * The default implementation only logs the lifecycle hooks.
	 */
	void onResume();

	void onPause();
	/**
	 * 统计事件发生的次数（单次）
	 * @param eventId 事件id
	 */
	void onEvent(String eventId, boolean level);
	/**
	 * 统计事件发生的次数，以及其他属性（单次）
	 * @param eventId 事件id
	 * @param label 事件标签
	 * @param params 事件属性
	 */
	void onEventWithParams(String eventId, String label,
			Map<String, Object> params, boolean level);
	/**
	 * 统计事件发生开始（配对，多次）
	 * @param eventId 事件id
	 */
	void onEventBegin(String eventId, boolean level);
	/**
	 * 统计事件发生开始，以及其他属性（配对，多次）
	 * @param eventId 事件id
	 * @param label 事件标签
	 * @param params 事件属性
	 */
	void onEventBeginWithParams(String eventId, String label,
			Map<String, Object> params, boolean level);
	/**
	 * 统计事件发生结束（配对用，多次）
	 * @param eventId 事件id
	 */
	void onEventEnd(String eventId);
	/**
	 * 登记事件发生的时长（单次）
	 * @param eventId 事件id
	 * @param duration 时长
	 */
	void onEventDuration(String eventId, long duration, boolean level);
	/**
	 * 登记事件发生的时长，以及其他属性（单次）
	 * @param eventId 事件id
	 * @param label 事件标签
	 * @param params 事件属性
	 * @param duration 时长
	 */
	void onEventDurationWithParams(String eventId, String label,
			Map<String, Object> params, long duration, boolean level);
}
