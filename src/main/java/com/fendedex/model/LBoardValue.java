/*
 * Holds unid, bid, score and put_time behind getters only; nothing here assigns them, so they keep
 * their defaults unless set reflectively.
 */
package com.fendedex.model;

public class LBoardValue {
	private String unid;
	private String bid;
	private int score;
	private long put_time;

	public String getUnid() {
		return unid;
	}

	public String getBid() {
		return bid;
	}

	public int getScore() {
		return score;
	}

	public long getPut_time() {
		return put_time;
	}
}
