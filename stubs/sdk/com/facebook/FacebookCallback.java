// Stand-in for the Facebook Android SDK 4's FacebookCallback (not served by any registry): the outcome of a login
// or a share.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
