/*
 * Turns the Bundle callback into a JSON string: each key becomes a property read with getString,
 * and a null Bundle gives "{}" to the abstract string callback.
 */
package com.fendedex.model;

import android.os.Bundle;

import com.google.gson.JsonObject;

public abstract class LoginJsonCallback implements LoginCallback {

	@Override
	public void callback(boolean isOk, Bundle info) {
		JsonObject obj = new JsonObject();
		
		if(info!=null){
			for (String key : info.keySet()) {
				obj.addProperty(key, info.getString(key));
			}
		}
		
		callback(isOk, obj.toString());
	}

	public abstract void callback(boolean isOk, String info);
	
}
