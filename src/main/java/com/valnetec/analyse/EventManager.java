/*
 * Keeps analytics event state, driven by messages. Code 0 initialises and re-sends stored files, 1
 * accepts a new event, 2 stores an event whose upload failed, and 3 runs a scheduled bulk upload.
 * New events either go straight to Uploader or are appended to a high- or low-priority
 * EventStorage. That storage is rotated and handed to Uploader once its file reaches the
 * configured size or age. Begin events wait in pendingEvents until the matching end event supplies
 * their duration.
 */
package com.valnetec.analyse;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件管理类
 *
 */
public final class EventManager {

	private static EventManager instance = null;
	
	private EventStorage highStorage = null;
	private EventStorage lowStorage = null;
	
	/**
	 * Keyed by event id, so a second begin with the same id replaces the first and only one timing
	 * per id is open.
	 */
	private Map<String, Event> pendingEvents = new HashMap<String, Event>();
	
	/**
	 * Wall-clock millis at which the current low or high file was started. storeEvent uses them
	 * for the interval check.
	 */
	private long lastLowUpload = 0L;
	private long lastHighUpload = 0L;
	
	private boolean uploadScheduled = false;
	private long uploadDelay = 0L;
	
	private boolean uploadImmediately = false;

	// get instance
	public static EventManager getInstance(){
		
		if(instance == null)
			instance = new EventManager();
		
		return instance;
	}
	
	// 延迟上传事件文件
	public final void scheduleUpload(long delay){
		
		// The delay is stored under the lock and then used for timed message 3, which resets it to
		// zero when handled.
		synchronized(this){
			uploadDelay = delay;
		}
		
		TimedMessage taskMessage = new TimedMessage(3);
		taskMessage.setDelay(uploadDelay);
		TaskDispatcher.dispatch(taskMessage);
	}
	
	// 消息分发
	public final void dispatchMessage(Message message){
		switch(message.what){
		case 1:
			confirmUpload((Event)message.obj, message.arg1);
			break;
		case 2:
			Logger2.info("event upload failed, save it");
			storeEvent((Event)message.obj);
			break;
		case 3:
			Logger2.info("execute upload message");
			synchronized(this){
				uploadScheduled = false;
				uploadDelay = 0L;
			}
			Uploader.uploadAll();
			break;
		case 0:
			Init();
		}
	}
	
	// 初始化
	private void Init(){
		// Only the value "true", ignoring case, turns on direct upload over any network.
		String uui = AppConfig.getConfig(AppState.getContext(), "coco_uploadimm");
		if(uui != null && uui.toLowerCase().equals("true"))
			uploadImmediately = true;
			
		Logger2.info("Execute thread init");
		UploadConfig.refresh();
		
		List<String> hItemList = new ArrayList<String>();
		getHighStorage().collectFiles(hItemList);
		// High-priority leftover files are re-uploaded regardless of age.
		for(int i = 0; i < hItemList.size(); ++i){
			Uploader.upload(hItemList.get(i), true);
		}
		
		List<String> lItemList = new ArrayList<String>();
		getLowStorage().collectFiles(lItemList);
		long currentTime = System.currentTimeMillis();
		for(int i = 0; i < lItemList.size(); ++i){
			long createTime = 0l;
			// Low-priority files are named by their creation time in millis; a name that does not
			// parse is deleted.
			String fileName = lItemList.get(i).substring(lItemList.get(i).lastIndexOf("/") + 1 );
			try{
			    createTime = Long.parseLong(fileName);
			}catch(Exception e){
				Logger2.info("file error ：" + lItemList.get(i));
				FileUtil.deleteFile(lItemList.get(i));
				continue;
			}
			
			// Age in seconds. For example, a file named 1000000 checked at 4600000 millis is 3600
			// seconds old and is deleted only if getDiscardAge() is below 3600.
			long elapsedTime = (currentTime - createTime) / 1000;
			if(elapsedTime > UploadConfig.getDiscardAge()){
				Logger2.info("file " + lItemList.get(i) + " need to discard");
				FileUtil.deleteFile(lItemList.get(i));
			} else {
				Uploader.upload(lItemList.get(i), false);
			}
		}
	}
	
	// 事件处理和上传
	private void confirmUpload(Event event, int priority){
		// A begin event is only remembered, never stored or uploaded on its own.
		if(event.isBegin){
			if(pendingEvents.get(event.eventId) != null)
				pendingEvents.remove(event.eventId);
			
			pendingEvents.put(event.eventId, event);
			return;

		} else if (event.isEnd) {
			Event beginEvent = pendingEvents.get(event.eventId);
			// An end event without a matching begin is dropped.
			if(null == beginEvent) return;
			
			// For example, a begin at 100 and an end at 130 give 30. The begin event is sent with
			// the end message's priority.
			beginEvent.duration = event.timestamp - beginEvent.timestamp;
			event = beginEvent;
			pendingEvents.remove(event.eventId);
		}
		
		// Priority 0 uploads directly on any network when immediate upload is on, otherwise only
		// on wifi. Every other case goes to storage.
		if(priority == 0 && uploadImmediately && (NetworkUtil.getNetworkType() != "none")){
			Logger2.info("upload event directly");
			Uploader.upload(event);
			
		} else if(priority == 0 && (NetworkUtil.getNetworkType() == "wifi")){
			Logger2.info("upload event directly");
			Uploader.upload(event);
			
		} else
			storeEvent(event);
		
	}
	
	// 获取事件高度优先存储文件夹
	private EventStorage getHighStorage(){
		if(highStorage == null)
			highStorage = new EventStorage("h");
		
		return highStorage;
	}
	
	// 获取事件低度优先存储文件夹
	private EventStorage getLowStorage(){
		if(lowStorage == null)
			lowStorage = new EventStorage("l");
		
		return lowStorage;
	}
	
	// 存储事件
	private void storeEvent(Event event){
		EventStorage storage;
		long lastUpload = 0L;
		
		if(event.highLevel){
			storage = getHighStorage();
			lastUpload = lastHighUpload;
		}
		else{
			storage = getLowStorage();
			lastUpload = lastLowUpload;
		}
			
		if(null == storage){
			Logger2.error("failed to get storage");
			return;
		}
		
		// A missing current file starts a new interval, so the age check below measures from when
		// this file began.
		if(storage.isFileMissing()){
			lastUpload = System.currentTimeMillis();
			if(event.highLevel)
				lastHighUpload = lastUpload;
			else
				lastLowUpload = lastUpload;
		}
		
		String file = storage.getCurrentFilePath();
		
		Logger2.info("storage event " + event.eventId + " to file " + file);
		storage.appendEvent(event);
		
		boolean needUpload = false;
		if(storage.getFileSize() >= UploadConfig.getSize())
			needUpload = true;
		
		// The interval is configured in seconds; for example, 60 means a file started more than
		// 60000 ms ago is uploaded after this append.
		if(System.currentTimeMillis() - lastUpload > UploadConfig.getInterval() * 1000)
			needUpload = true;
		
		if(needUpload){
			// The file is rotated before upload, so following events go to a new file while the
			// saved path is uploaded.
			storage.rotateFile();
			Logger2.info("storage " + file + " need upload");
			Uploader.upload(file, event.highLevel);
		}
		
	}
	
}
