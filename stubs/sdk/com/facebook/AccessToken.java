// Stand-in for the Facebook Android SDK 4's AccessToken (not served by any registry): the signed-in user's token,
// set by the LoginManager stand-in when a user signs in and cleared by logOut. Stand-in tokens do not expire.
package com.facebook;

public final class AccessToken {

	private static volatile AccessToken currentAccessToken;

	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return false;
	}

	@Override
	public String toString() {
		return "AccessToken [userId=" + userId + "]";
	}
}
