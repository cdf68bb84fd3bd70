/*
 * A variant of GetRequest that returns method code 2 and wraps the given bytes as the body, so
 * HttpThread sends it as a POST.
 */
package com.valnetec.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * http的POST请求
 */
public final class PostRequest extends GetRequest {
	private byte[] postData = null;
	
	public PostRequest(String url, byte[] postData) {
		super(url);
		this.postData = postData;
	}
	
	@Override
	public final int getMethod() {
		return 2;
	}
	
	@Override
	public final HttpEntity getEntity() {
		HttpEntity ret = null;
		// A null body gives a null entity, which means a POST with no content.
		if (null == postData) {
			ret = null;
		} else {
			try {
				ret = new ByteArrayEntity(postData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
