/*
 * The base type for HTTP requests. Each instance takes an id from RequestIds when it is built, and
 * HttpThread sends that id back in its result.
 */
package com.valnetec.http;

import org.apache.http.HttpEntity;

/**
 * http请求
 */
public abstract class Request {
	private int requestId = RequestIds.nextId();
	
	public final int getId() {
		return requestId;
	}
	
	public abstract String getUrl();
	
	public abstract int getMethod();
	
	public abstract HttpEntity getEntity();
}
