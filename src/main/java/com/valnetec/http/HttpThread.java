/*
 * Runs one Request on its own thread with an Apache HttpClient and posts the outcome to
 * RequestManager's ResponseHandler as a Message. The Bundle holds the request id, status code,
 * success flag and body text. getListener exposes the ResponseCallback to notify. A new client is
 * built for each run, and its connection manager is shut down at the end.
 */
package com.valnetec.http;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 在线程中运行的http请求功能
 */
public final class HttpThread extends Thread {
	private Request request;
	private RequestManager.ResponseHandler handler;
	private ResponseCallback listener;
	private boolean cancelled = false;
	private HttpClient client;

	public HttpThread(Request request, RequestManager.ResponseHandler handler, ResponseCallback listener) {
		this.request = request;
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public final void run() {
		boolean success = true;

		BasicHttpParams params = new BasicHttpParams();
		// Connect and read timeouts are both 20 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setTcpNoDelay(params, true);
		client = new DefaultHttpClient(params);
		HttpResponse httpResponse = null;
		// The status stays 400 when no response arrives, so the handler sees a failure code.
		int statusCode = 400;
		int requestId = request.getId();
		String dataString = "";
		try {
			// The method codes come from the Request subclasses: 1 for GetRequest and 2 for
			// PostRequest.
			switch (request.getMethod()) {
			case 1: {
				HttpGet request = new HttpGet(this.request.getUrl());
				httpResponse = client.execute(request);
				break;
			}
			case 2: {
				HttpPost request = new HttpPost(this.request.getUrl());
				request.setEntity(this.request.getEntity());
				httpResponse = client.execute(request);
				break;
			}
			default:
				break;
			}
			
			statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only statuses 200 and 212 count as success; any other status leaves dataString
			// empty.
			success = (200 == statusCode || 212 == statusCode);
			HttpLog.debug("http ret status code " + statusCode);
			if (success) {
				boolean noEntity = (null == httpResponse.getEntity());
				if (null != httpResponse && !noEntity) {
					dataString = EntityUtils.toString(httpResponse.getEntity());
					HttpLog.debug("http ret " + dataString);
				}
			}

		} catch (ClientProtocolException e) {
			success = false;
			statusCode = 400;
			HttpLog.error("http exception " + e.getMessage());
		} catch (IOException e) {
			success = false;
			statusCode = 400;
			HttpLog.error("http exception " + e.getMessage());
		} catch (Exception e) {
			success = false;
			statusCode = 400;
			HttpLog.error("http exception " + e.getMessage());
		}

		Bundle bundle = new Bundle();
		bundle.putInt("REQUEST_ID", requestId);
		bundle.putInt("STATUS_CODE", statusCode);
		bundle.putBoolean("SUCCESS", success);
		bundle.putString("DATA", dataString);

		// With no handler the result is dropped, but the client is still shut down.
		if (null != handler) {
			Message msg = new Message();
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		client.getConnectionManager().shutdown();
	}

	public final Request getRequest() {
		return request;
	}

	public final ResponseCallback getListener() {
		return listener;
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
