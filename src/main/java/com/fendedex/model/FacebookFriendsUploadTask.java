/*
 * Serializes the Facebook friend list to JSON and saves it under the key
 * "FRIEND_STATUS_<unid>_<facebook type>". It then uploads the same JSON with the user's Facebook
 * id, and any failure is only logged.
 */
package com.fendedex.model;

import com.google.gson.Gson;

import java.util.List;

class FacebookFriendsUploadTask implements Runnable {
    final FacebookFriendsCallback outer;
    private final List list;
    private final String me;

    FacebookFriendsUploadTask(FacebookFriendsCallback outer, List list, String me) {
        this.outer = outer;
        this.list = list;
        this.me = me;
    }

    public void run() {
    	try{
    		String fb_friend_data = new Gson().toJson(list);
        	AppUtils.saveValue("FRIEND_STATUS_" + AppUtils.getUnid() + "_" + LoginType.FACEBOOK.getType(), fb_friend_data);
            ResetApi.uploadFriends(me, fb_friend_data);
    	}catch(Exception e){
    		AppUtils.logger.warn("Exception", e);
    	}
    	
    }
}
