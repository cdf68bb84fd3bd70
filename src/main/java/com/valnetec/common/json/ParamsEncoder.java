/*
 * Copies every map entry into a new JSONObject.
 */
package com.valnetec.common.json;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件属性转为JSON
 */
public final class ParamsEncoder {

	public static JSONObject encode(Map<String, Object> params) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// org.json removes the key when its value is null.
			json.put(param.getKey(), param.getValue());
		}
		return json;
	}
}
