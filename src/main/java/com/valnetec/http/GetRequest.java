/*
 * A request that carries only a URL. Method code 1 makes HttpThread send it as a GET with no body.
 */
package com.valnetec.http;

import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * http的GET请求
 */
public class GetRequest extends Request {
	private String url = null;
	private Map<String, Object> params = null;
	
	public GetRequest(String url) {
		this.url = url;
	}
	
	@Override
	public final String getUrl() {		
		return url;
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	public HttpEntity getEntity() {
		return null;
	}
}
