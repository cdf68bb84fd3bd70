package com.valnetec.http;

/**
 * CacheCodec implements this interface. onSuccess gets the response body as a string; onFailure
 * gets no detail.
 */
public interface ResponseCallback {
	/**
	 * 返回成功
	 * @param ret 返回的值
	 */
	void onSuccess(String ret);
	
	/**
	 * 返回失败
	 */
	void onFailure();
}
