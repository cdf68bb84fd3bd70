package com.valnetec.analyse.game;

import com.valnetec.analyse.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class CCVirtualCurrency {

	/**
	 * @param virtualCurrencyAmount: the amount of virtual currency received
	 * @param reason: the explanation of where the virtual currency comes from
	 * @param type: the detail type of virtual currency
	 */
	public static void onReward(double virtualCurrencyAmount, String reason, String type){
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("vcAmount", virtualCurrencyAmount);
		data.put("reason", reason);
		data.put("type", type);
		AppConfig.getEventTracker().onEventWithParams("reward", "", data, true);
	}
}
