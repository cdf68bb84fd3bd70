/*
 * Sends analytics events to the upload URL, either as stored files from the high and low priority
 * stores or as a single live event. Every request body has the same shape, built by send. The
 * result arrives later through RequestManager's callback, which decides whether a file is deleted
 * or an event is handed back for storage.
 */
package com.valnetec.analyse;

import com.valnetec.http.PostRequest;
import com.valnetec.http.RequestManager;
import com.valnetec.http.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传事件到统计服务器：{"params": 设备参数, "device": 设备信息, "events": [事件]}，以CacheCodec压缩后POST
 */
public final class Uploader {

	/**
	 * 上传存储的事件文件，成功后删除文件，失败时保留
	 */
	public static void upload(final String file, boolean high) {
		Logger2.info("upload " + (high ? "high" : "low") + " level file " + file);
		try {
			// Stored files hold compressed JSON arrays; any read, decode or parse error is caught
			// below, and the file stays on disk.
			JSONArray events = new JSONArray(CacheCodec.decompress(EventStorage.readFileBytes(file)));
			send(events, new ResponseCallback() {
				@Override
				public void onSuccess(String ret) {
					Logger2.info("upload file " + file + " success");
					// The file is deleted only on success, so a file that failed is sent again by
					// the next uploadAll.
					FileUtil.deleteFile(file);
				}

				@Override
				public void onFailure() {
					Logger2.error("upload file " + file + " failed, keep it");
				}
			});
		} catch (Exception e) {
			Logger2.error("upload file " + file + " failed " + e.getMessage());
		}
	}

	/**
	 * 直接上传一个事件，失败时交给统计线程存储
	 */
	public static void upload(final Event event) {
		try {
			JSONArray events = new JSONArray();
			events.put(event.toJson());
			send(events, new ResponseCallback() {
				@Override
				public void onSuccess(String ret) {
					Logger2.info("upload event " + event.eventId + " success");
				}

				@Override
				public void onFailure() {
					// Sends message what 2, with the event as obj, to the analytics thread.
					HandlerProvider.getHandler().obtainMessage(2, event).sendToTarget();
				}
			});
		} catch (Exception e) {
			Logger2.error("upload event " + event.eventId + " failed " + e.getMessage());
		}
	}

	/**
	 * 上传高、低优先级存储的全部文件
	 */
	public static void uploadAll() {
		List<String> highFiles = new ArrayList<String>();
		// High priority files are sent before low ones; each file is its own request, and none
		// waits for another.
		new EventStorage("h").collectFiles(highFiles);
		for (String file : highFiles) {
			upload(file, true);
		}

		List<String> lowFiles = new ArrayList<String>();
		new EventStorage("l").collectFiles(lowFiles);
		for (String file : lowFiles) {
			upload(file, false);
		}
	}

	private static void send(JSONArray events, ResponseCallback callback) throws JSONException, UnsupportedEncodingException {
		JSONObject data = new JSONObject();
		data.put("params", AppState.getDeviceParams());
		data.put("device", DeviceInfo.getDeviceInfo());
		data.put("events", events);
		// The whole JSON body is compressed before posting, not only the events.
		PostRequest request = new PostRequest(UploadConfig.getUrl(), CacheCodec.compress(data.toString()));
		RequestManager.getInstance().send(request, callback);
	}
}
