// Stand-in for the Facebook Android SDK 4's LoginManager (not served by any registry): logInWithReadPermissions
// answers the registered callback on the UI thread: the user set by FacebookSdk.setUser becomes the current
// AccessToken (onSuccess); nobody set: onCancel (the user closed the login). logOut clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> loginCallback = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken accessToken = FacebookSdk.userAccessToken();
				if (accessToken == null) {
					loginCallback.onCancel();
				} else {
					AccessToken.setCurrentAccessToken(accessToken);
					loginCallback.onSuccess(new LoginResult(accessToken));
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
