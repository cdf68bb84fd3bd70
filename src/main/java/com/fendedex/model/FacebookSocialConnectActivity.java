/*
 * Binds the user's Facebook account to the app account without showing any screen of its own.
 * onCreate starts login, a successful login loads the user's profile, and a worker thread sends
 * the profile id and name to the bind API. On success it also loads the friend list into AppUtils'
 * friend callback. Every path ends in end, which reports the outcome through the social Facebook
 * callback on the main thread and finishes the activity.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookSocialConnectActivity extends Activity {

	private static final Logger logger = LoggerFactory.getLogger(FacebookSocialConnectActivity.class);
	private FacebookCalls facebookCalls;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so the posts made by end run there, whatever
		// thread calls end.
		handler = new Handler();
		facebookCalls = new FacebookCalls(getApplicationContext());
		facebookCalls.login(this, Arrays.asList("email", "public_profile", "user_friends"), new FacebookCalls.LoginCallback() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				logger.info("facebook result:{}", loginResult);
				bind();
			}

			@Override
			public void onCancel() {
				logger.info("facebook onCancel");
				end(false);
			}

			@Override
			public void onError(FacebookException e) {
				logger.warn("facebook Exception", e);
				end(false);
			}
		});
	}

	private void bind() {
		facebookCalls.loadMe(new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(final JSONObject object, GraphResponse response) {
				logger.info("facebook user:{}", object);
				// A null profile is reported as failure without calling the bind API.
				if (object == null) {
					end(false);
					return;
				}
				AppUtils.getThreadpoolexecutor().execute(new Runnable() {
					@Override
					public void run() {
						boolean status = false;
						try {
							// getString throws JSONException when id or name is absent, and status
							// then stays false.
							JsonObject result = ResetApi.bindThirdParty(AppUtils.getUnid(), LoginType.FACEBOOK.getType(), object.getString("id"), object.getString("name"), false);
							logger.info("facebook bind result:{}", result);
							// Success needs a non-null result whose code equals CodeRet.SUCCESS; a
							// missing code counts as failure.
							status = result != null && result.has("code") && result.get("code").getAsInt() == CodeRet.SUCCESS;
						} catch (JSONException e) {
							logger.warn("Exception", e);
						}
						if (status) {
							// The friend request is asynchronous, and end reports success without
							// waiting for it.
							facebookCalls.loadFriend(AppUtils.getFriendArrayCallback());
						}
						end(status);
					}
				});
			}
		});
	}

	private void end(final boolean status) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppUtils.getSocialFacebookCallback().callback(status);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the login screen's result so that the FacebookCalls login callback can fire.
		facebookCalls.onActivityResult(requestCode, resultCode, data);
	}
}
