/*
 * Continues a purchase after login. A successful login starts payment with the same activity,
 * product, payload and callback. A failed login reports the charge as failed with the original
 * product and payload.
 */
package com.fendedex.model;

import android.app.Activity;
import android.os.Bundle;

class PayLoginCallback implements LoginCallback {
    final PayLoginThread outer;
    private final Activity activity;
    private final String product;
    private final String payLoad;
    private final ChargeCallback callback;

    PayLoginCallback(PayLoginThread outer, Activity activity, String product, String payLoad, ChargeCallback callback) {
        this.outer = outer;
        this.activity = activity;
        this.product = product;
        this.payLoad = payLoad;
        this.callback = callback;
    }

    public void callback(boolean loginSucc, Bundle bundle) {
        if (loginSucc) {
            AppUtils.startPay(activity, product, payLoad, callback);
        } else {
            callback.callback(false, product, payLoad);
        }
    }
}
