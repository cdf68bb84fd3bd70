/*
 * Captures the arguments of one analytics call, plus the account info present at construction.
 * When run, it builds an Event and posts it as message 1, with its priority in arg1, to the
 * handler from HandlerProvider. Callers set duration, the begin/end flags and priority on the
 * public fields before running it.
 */
package com.valnetec.analyse;

import android.os.Message;

import com.valnetec.analyse.game.CCAccount;

import java.util.Map;

import org.json.JSONObject;

public final class EventTask implements Runnable{

	private String eventId;
	private String label = "";
	private Map<String, Object> params = null;
	private boolean highLevel = false;
	private JSONObject account = null;
	public long duration = 0l;
	public boolean isBegin = false;
	public boolean isEnd = false;
	public int priority = 0; 

	EventTask(String eventId, boolean highLevel){
	    
		this.eventId = eventId;
		this.highLevel = highLevel;
		
		// The account is read at construction, not at run time, so a change made before run is not
		// seen.
		CCAccount ca = AppConfig.getAccount();
		if(ca != null)
			account = ca.getAccountInfo();
		
	}
	
	private EventTask(String eventId, String label, boolean highLevel){
	    this(eventId, highLevel);
		this.label = label;
	}
	
	EventTask(String eventId, String label, Map<String, Object> params, boolean highLevel){
		this(eventId, label, highLevel);
		this.params = params;
	}
	
	@Override
	public final void run(){
		
	    Event event = new Event(eventId, label, params, account, highLevel);
	    event.duration = duration;
	    event.isBegin = this.isBegin;
	    event.isEnd = this.isEnd;

	    // EventManager handles message code 1 by confirmUpload, reading the priority from arg1.
	    Message message = HandlerProvider.getHandler().obtainMessage(1, event);
	    message.arg1 = priority;
		message.sendToTarget();
        
	}
	
}
