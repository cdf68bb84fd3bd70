// Stand-in for the Facebook Android SDK 4's LoginResult (not served by any registry): a successful login's token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	/**
	 * This stub offers no getAccessToken, unlike the SDK's LoginResult.
	 */
	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public String toString() {
		return "LoginResult [accessToken=" + accessToken + "]";
	}
}
