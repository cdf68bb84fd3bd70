// Stand-in for the Facebook Android SDK 4's GraphRequest (not served by any registry): the "me" and "my friends"
// Graph API requests. executeAsync answers on the UI thread: for the signed-in user's current token the user
// ({"id","name"}) or the friends (an array of {"id","name"}) that FacebookSdk's test setters hold; else null.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback objectCallback;
	private final GraphJSONArrayCallback arrayCallback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
		this.accessToken = accessToken;
		this.objectCallback = objectCallback;
		this.arrayCallback = arrayCallback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, null, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean signedIn = accessToken != null && accessToken == AccessToken.getCurrentAccessToken();
				if (objectCallback != null) {
					objectCallback.onCompleted(signedIn ? user(accessToken.getUserId(), FacebookSdk.userName) : null, new GraphResponse());
				} else {
					JSONArray friends = null;
					if (signedIn) {
						friends = new JSONArray();
						for (Map.Entry<String, String> friend : FacebookSdk.friends.entrySet()) {
							friends.put(user(friend.getKey(), friend.getValue()));
						}
					}
					arrayCallback.onCompleted(friends, new GraphResponse());
				}
			}
		});
	}

	private static JSONObject user(String id, String name) {
		try {
			return new JSONObject().put("id", id).put("name", name);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
