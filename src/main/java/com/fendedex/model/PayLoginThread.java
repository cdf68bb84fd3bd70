/*
 * Thread that starts an asynchronous login and passes it a PayLoginCallback, so that payment for
 * the given product and payload starts once login succeeds.
 */
package com.fendedex.model;

import android.app.Activity;

 class PayLoginThread extends Thread {
    private final Activity activity;
    private final String product;
    private final String payLoad;
    private final ChargeCallback callback;

    PayLoginThread(Activity activity, String product, String payLoad, ChargeCallback callback) {
        super();
        this.activity = activity;
        this.product = product;
        this.payLoad = payLoad;
        this.callback = callback;
    }

    public void run() {
        AppUtils.asynLogin(activity, new PayLoginCallback(this, activity, product, payLoad, callback));
    }
}
