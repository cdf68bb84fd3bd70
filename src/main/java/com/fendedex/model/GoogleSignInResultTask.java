/*
 * Handles a Google sign-in server response on the handler thread and reports the outcome through
 * AppUtils.loginCallback. A null response or one with no "code" is reported as a network failure.
 * A SUCCESS code updates the stored user id and passes the user fields as a bundle. Other codes
 * show the server message, or a generic message if there is none. Any exception reports failure
 * and shows the generic message.
 */
package com.fendedex.model;

import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.sdk.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

 class GoogleSignInResultTask implements Runnable {
    final GoogleSignInTask outer;
    private final JsonObject result;

    GoogleSignInResultTask(GoogleSignInTask outer, JsonObject result) {
        this.outer = outer;
        this.result = result;
    }

    public void run() {
        // The bundle is created outside the try block so that every failure path, including the
        // catch block, can pass it to the callback.
        Bundle bundle = new Bundle();
        try {
            if (result == null) {
                AppUtils.loginCallback.callback(false, bundle);
                // outer.outer reaches the GoogleCallbackExe that started the sign-in, and its
                // activity is used for toasts.
                Toast.makeText(outer.outer.activity, R.string.network_fail, Toast.LENGTH_LONG).show();
            } else if (!result.has("code")) {
                AppUtils.loginCallback.callback(false, bundle);
                Toast.makeText(outer.outer.activity, R.string.network_fail, Toast.LENGTH_LONG).show();
            } else if (result.has("code") && result.get("code").getAsInt() == CodeRet.SUCCESS) {
                JsonObject user = result.get("data").getAsJsonObject();
                // The user id is updated from "unid" before the fields are copied, so a response
                // without "unid" ends in the catch block without a success callback.
                AppUtils.updateUserId(user.get("unid").getAsString());
                for (Map.Entry<String, JsonElement> entry : user.entrySet()) {
                    // The password field is never copied into the bundle, and the check ignores
                    // case, so "PWD" is skipped too.
                    if (!entry.getKey().equalsIgnoreCase("pwd")) {
                        // A nested object value makes getAsString throw, which sends the run to
                        // the catch block with a failure callback.
                        bundle.putString(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                AppUtils.loginCallback.callback(true, bundle);
            } else if (!result.has("codeValue")) {
                AppUtils.loginCallback.callback(false, bundle);
                Toast.makeText(outer.outer.activity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
            } else {
                AppUtils.loginCallback.callback(false, bundle);
                Toast.makeText(outer.outer.activity, AppUtils.findString(result.get("codeValue").getAsString()) + "(" + result.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            AppUtils.loginCallback.callback(false, bundle);
            AppUtils.logger.warn("Exception", e);
            Toast.makeText(outer.outer.activity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
        }
    }
}
