/*
 * Wraps the Facebook SDK for login, profile and friend graph requests, and a share dialog, all
 * sharing one CallbackManager. Login and share register their callbacks on that manager, so
 * results reach them only after the owning activity forwards its onActivityResult here. The two
 * graph requests run asynchronously with the current access token and report to the caller's
 * callback.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookCalls {

	private static final Logger logger = LoggerFactory.getLogger(FacebookCalls.class);
	private final CallbackManager callbackManager;

	public FacebookCalls(Context context) {
		// The SDK is initialized before the CallbackManager is created, since every later call
		// depends on it.
		FacebookSdk.sdkInitialize(context);
		callbackManager = CallbackManager.Factory.create();
	}

	public void login(Activity activity, List<String> permissions, LoginCallback callback) {
		logger.info("facebook login permissions:{}", permissions);
		// The callback is attached to this instance's callbackManager, so only this object's
		// onActivityResult can deliver the login result.
		LoginManager.getInstance().registerCallback(callbackManager, callback);
		LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
	}

	public void loadMe(GraphRequest.GraphJSONObjectCallback callback) {
		// The request uses the token from the current login, and the callback runs when the
		// request completes.
		GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), callback).executeAsync();
	}

	public void loadFriend(GraphRequest.GraphJSONArrayCallback callback) {
		GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), callback).executeAsync();
	}

	public void share(Activity activity, ShareContent<?, ?> content, final ShareCallback callback) {
		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				logger.info("facebook share success");
				callback.status(true);
			}

			@Override
			public void onCancel() {
				// Cancel and error both map to false, so the caller cannot tell them apart; only
				// the log differs.
				logger.info("facebook share cancel");
				callback.status(false);
			}

			@Override
			public void onError(FacebookException error) {
				logger.warn("facebook share Exception", error);
				callback.status(false);
			}
		});
		shareDialog.show(content);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the activity's onActivityResult for the login and share callbacks to
		// fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public interface LoginCallback extends FacebookCallback<LoginResult> {
	}

	public interface ShareCallback {
		void status(boolean status);
	}
}
