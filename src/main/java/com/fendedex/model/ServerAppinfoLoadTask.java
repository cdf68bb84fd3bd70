/*
 * Fetches the server app info on the thread that runs it and logs when the fetch starts and ends.
 * It then posts a ServerAppinfoResultTask carrying the result to the handler. The progress dialog,
 * callback and activity are only passed along to that task.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

 class ServerAppinfoLoadTask implements Runnable {
    private final Handler handler;
    private final ProgressDialog pd;
    private final RecDownloadCallback callback;
    private final Activity activity;

    ServerAppinfoLoadTask(Handler handler, ProgressDialog pd, RecDownloadCallback callback, Activity activity) {
        this.handler = handler;
        this.pd = pd;
        this.callback = callback;
        this.activity = activity;
    }

    public void run() {
        AppUtils.logger.info("serverAppinfo:start");
        ServerAppinfo serverAppinfo = AppUtils.getServerAppinfo();
        AppUtils.logger.info("serverAppinfo:end");
        handler.post(new ServerAppinfoResultTask(this, serverAppinfo, pd, callback, activity));
    }
}
