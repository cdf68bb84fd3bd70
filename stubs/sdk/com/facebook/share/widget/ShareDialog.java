// Stand-in for the Facebook Android SDK 4's ShareDialog (not served by any registry): show answers the registered
// callback on the UI thread: shared (onSuccess) when a user is signed in, else onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareContent<?, ?> content) {
		// Without registerCallback, this stub throws on the UI thread; the SDK's dialog does not.
		final FacebookCallback<Sharer.Result> shareCallback = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (AccessToken.getCurrentAccessToken() != null) {
					shareCallback.onSuccess(new Sharer.Result());
				} else {
					shareCallback.onCancel();
				}
			}
		});
	}
}
