/*
 * A message code plus a delay, both read by TaskDispatcher.
 */
package com.valnetec.analyse;

/**
 * 延迟发送给统计线程的消息
 */
public final class TimedMessage {
	final int what;
	/**
	 * Zero by default, so the message is sent at once.
	 */
	long delay = 0L;

	public TimedMessage(int what) {
		this.what = what;
	}

	public final void setDelay(long delay) {
		this.delay = delay;
	}
}
