/*
 * Hands out request ids from one shared static counter.
 */
package com.valnetec.http;

/**
 * 请求id
 */
public final class RequestIds {
	private static int counter = 1;
	private static int maxId = 10000;
	
	public static int nextId() {
		// The first call returns 3: counter becomes 2, then 2 % 10000 + 1. Results stay within 1
		// to 10000.
		return ++counter % maxId + 1;
	}
}
