/*
 * Holds one analytics event captured at construction and serialises it to a compact JSON object
 * for storage or upload. The constructor stamps the time in seconds and the current network type.
 * EventManager later sets the duration and uses the begin/end flags. toJson fixes a single session
 * stamp, on first use, that is shared by every event in the process.
 */
package com.valnetec.analyse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Event {

	public String eventId = "";
	private String label = "";
	private Map<String, Object> params = null;
	public long timestamp;
	public boolean highLevel = false;
	private String networkType = "";
	/**
	 * Static, so every Event serialised in this process reports the same "s" value, set on the
	 * first toJson call.
	 */
	private static String sessionStamp = null;
	public boolean isBegin = false;
	public boolean isEnd = false;
	public long duration = 0;
	private JSONObject account = null;
	
	Event(String eventId, String label, Map<String, Object> params, JSONObject account, boolean highLevel){
		
		this.eventId = eventId;
		this.label = label;
		this.params = params;
		// In seconds, so durations computed from two timestamps are whole seconds.
		timestamp = System.currentTimeMillis() / 1000;
		networkType = NetworkUtil.getNetworkType();
		this.highLevel = highLevel;
		this.account = account;
		
	}
	
	public final JSONObject toJson() throws JSONException, UnsupportedEncodingException{
		
		JSONObject json = new JSONObject();
		
		// Only the event id is URL-encoded as UTF-8; the label is stored as is.
		json.put("e", URLEncoder.encode(eventId, "UTF-8"));
		json.put("lb", label);
		json.put("t", String.valueOf(timestamp));
		json.put("n", networkType);
		json.put("d", String.valueOf(duration));
		
		if(sessionStamp == null)
			sessionStamp = String.valueOf(System.currentTimeMillis() / 1000);
		
		json.put("s", sessionStamp);
		
		// A null or empty map leaves out the "p" key.
		if(params != null && !params.isEmpty()){
			json.put("p", com.valnetec.common.json.ParamsEncoder.encode(params));
		}
			
		if(this.account != null)
			json.put("u", this.account);
		
		return json;
		
	}
	
}
