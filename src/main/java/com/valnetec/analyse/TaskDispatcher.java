/*
 * Posts runnables and delayed empty messages to the shared analytics handler.
 */
package com.valnetec.analyse;

/**
 * 把任务和消息交给统计线程
 */
public final class TaskDispatcher {

	public static void dispatch(Runnable task) {
		HandlerProvider.getHandler().post(task);
	}

	public static void dispatch(TimedMessage message) {
		// Only what and delay are sent, and the delay is in milliseconds.
		HandlerProvider.getHandler().sendEmptyMessageDelayed(message.what, message.delay);
	}
}
