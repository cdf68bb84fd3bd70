/*
 * Reports mission begin, completion and failure as tracker events named mission, missionSucc and
 * missionFailed. Each event carries the missionId, and failures also carry the cause.
 */
package com.valnetec.analyse.game;

import com.valnetec.analyse.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class CCMission {

	public static void onMissionBegin(String missionId){
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("missionId", missionId);
		AppConfig.getEventTracker().onEventWithParams("mission", "", data, true);
	}
	
	public static void onMissionCompleted(String missionId){
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("missionId", missionId);
		AppConfig.getEventTracker().onEventWithParams("missionSucc", "", data, true);
	}
	
	public static void onMissionFailed(String missionId, String cause){
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("missionId", missionId);
		// The cause is stored as given; a HashMap accepts null here.
		data.put("cause", cause);
		AppConfig.getEventTracker().onEventWithParams("missionFailed", "", data, true);
	}
}
