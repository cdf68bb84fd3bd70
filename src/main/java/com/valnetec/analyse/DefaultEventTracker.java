/*
 * Turns each tracking call into an EventTask and hands it to TaskDispatcher. Each call first
 * checks the "disableapp" switch through UploadConfig and is dropped, with a debug log, when that
 * switch is true. The begin, end and duration variants differ only in the flag or duration set on
 * the task before dispatch. onResume and onPause only log.
 */
package com.valnetec.analyse;

import java.util.Map;

public final class DefaultEventTracker implements EventTracker {

	/**
	 * 返回true表示应用统计未被禁用
	 */
	private static boolean isEnabled() {
		// Settings are read on every call, so a refreshed switch takes effect on the next event.
		// UploadConfig.init must have run first.
		boolean ret = UploadConfig.isAppDisabled();
		if (ret) {
			Logger2.debug("App analyse disabled");
		}
		return !ret;
	}
	
	@Override
	public final void onResume() {
		Logger2.debug("Activity onResume");
	}

	@Override
	public final void onPause() {
		Logger2.debug("Activity onPause");
	}
	
	@Override
	public final void onEvent(String eventId, boolean level) {
		if (isEnabled()) {
			EventTask exe = new EventTask(eventId, level);
			TaskDispatcher.dispatch(exe);
		}
	}

	@Override
	public final void onEventWithParams(String eventId, String label,
			Map<String, Object> params, boolean level) {
		if (isEnabled()) {
			TaskDispatcher.dispatch(new EventTask(eventId, label, params, level));
		}
	}

	@Override
	public final void onEventBegin(String eventId, boolean level) {
		if (isEnabled()) {
			EventTask exe = new EventTask(eventId, level);
			exe.isBegin = true;
			TaskDispatcher.dispatch(exe);
		}
	}

	@Override
	public final void onEventBeginWithParams(String eventId, String label,
			Map<String, Object> params, boolean level) {
		if (isEnabled()) {
			EventTask exe = new EventTask(eventId, label, params, level);
			exe.isBegin = true;
			TaskDispatcher.dispatch(exe);
		}
	}

	@Override
	public final void onEventEnd(String eventId) {
		if (isEnabled()) {
			// End markers carry no params and always pass level false.
			EventTask exe = new EventTask(eventId, false);
			exe.isEnd = true;
			TaskDispatcher.dispatch(exe);
		}
	}

	@Override
	public final void onEventDuration(String eventId, long duration, boolean level) {
		if (isEnabled()) {
			EventTask exe = new EventTask(eventId, level);
			// The duration is set after construction and before dispatch, so the task already
			// holds it when it runs.
			exe.duration = duration;
			TaskDispatcher.dispatch(exe);
		}
	}

	@Override
	public final void onEventDurationWithParams(String eventId, String label,
			Map<String, Object> params, long duration, boolean level) {
		if (isEnabled()) {
			EventTask exe = new EventTask(eventId, label, params, level);
			exe.duration = duration;
			TaskDispatcher.dispatch(exe);
		}
	}
	
}
