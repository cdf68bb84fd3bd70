/*
 * Converts a Facebook Graph friends array into Gson objects holding the id, the name and the
 * Facebook login-type value, then hands them to an upload task on the shared pool. A null array
 * only logs a warning. Any exception while reading the entries, such as a missing "id" or "name",
 * is logged, and nothing is uploaded.
 */
package com.fendedex.model;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class FacebookFriendsCallback implements GraphRequest.GraphJSONArrayCallback {
    public void onCompleted(JSONArray objects, GraphResponse response) {
    	AppUtils.logger.info("facebook friend start load");
    	if(objects == null){
    		AppUtils.logger.warn("facebook load data fail!");
    	}else{
    		try {
                List<JsonObject> list = new ArrayList<JsonObject>();
                // The uploader's own id comes from the current access token, which is read before
                // any entry is parsed.
                String me = AccessToken.getCurrentAccessToken().getUserId();
                JsonObject friendInfo = null;
                JSONObject user = null;
                for (int i = 0; i < objects.length(); i++) {
                	friendInfo = new JsonObject();
                	user = objects.getJSONObject(i);
                	friendInfo.addProperty("id",user.getString("id"));
                	friendInfo.addProperty("name",user.getString("name"));
                	friendInfo.addProperty("third_party", LoginType.FACEBOOK.getType());
                	list.add(friendInfo);
                }

                // The list and the user id are passed to FacebookFriendsUploadTask, so the
                // serialization and upload run on the pool.
                AppUtils.getThreadpoolexecutor().execute(new FacebookFriendsUploadTask(this, list, me));
    		} catch (Exception e) {
    			AppUtils.logger.warn("Exception", e);
    		}
    	}
    }
}
