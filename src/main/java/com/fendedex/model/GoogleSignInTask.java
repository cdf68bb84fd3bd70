/*
 * On a background thread, sends the Google account's id, display name and email, plus the stored
 * guest id, to the sign-in endpoint. The result is posted to the outer handler wrapped in
 * GoogleSignInResultTask. If an exception occurs, a null result is posted instead, which that task
 * reports as a network failure.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;

class GoogleSignInTask implements Runnable {
    final AppUtils.GoogleCallbackExe outer;
    private final GoogleCalls.GoogleAccount account;

    GoogleSignInTask(AppUtils.GoogleCallbackExe exe, GoogleCalls.GoogleAccount account) {
        outer = exe;
        this.account = account;
    }

    public void run() {
        try {
            JsonObject result = ResetApi.gplussignin(account.getId(), account.getDisplayName(), account.getEmail(), AppUtils.loadGuestId());
            outer.handler.post(new GoogleSignInResultTask(this, result));
        } catch (Exception e) {
            AppUtils.logger.warn("Exception", e);
            outer.handler.post(new GoogleSignInResultTask(this, null));
        }
    }
}
