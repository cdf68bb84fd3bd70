// Stand-in for the Facebook Android SDK 4's FacebookSdk (not served by any registry): the SDK's start-up call, and
// the Facebook account this stand-in plays. Nobody signs in until the caller (a test) sets the user with setUser;
// LoginManager then signs that user in, and GraphRequest answers with the user and the friends set with setFriends.
package com.facebook;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FacebookSdk {

	static volatile String userId;
	static volatile String userName;
	static volatile String userToken;
	static volatile Map<String, String> friends = Collections.emptyMap();

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
		// the stand-in needs no set-up
	}

	/** The Facebook user who signs in when the app asks; a null id: nobody. */
	public static void setUser(String id, String name, String token) {
		userId = id;
		userName = name;
		userToken = token;
	}

	/** The user's friends, id to name, in order. */
	public static void setFriends(Map<String, String> idToName) {
		friends = new LinkedHashMap<String, String>(idToName);
	}

	/** The token LoginManager signs in with: the set user's, or null when nobody is set. */
	public static AccessToken userAccessToken() {
		return userId == null ? null : new AccessToken(userToken, userId);
	}
}
