/*
 * Runs on the handler thread with the fetched server app info. It first closes the progress
 * dialog. A null result is reported through the callback as a failed receive, and any other result
 * opens DownloadActivity.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

 class ServerAppinfoResultTask implements Runnable {
    final ServerAppinfoLoadTask outer;
    private final ServerAppinfo serverAppinfo;
    private final ProgressDialog pd;
    private final RecDownloadCallback callback;
    private final Activity activity;

    ServerAppinfoResultTask(ServerAppinfoLoadTask outer, ServerAppinfo serverAppinfo, ProgressDialog pd, RecDownloadCallback callback, Activity activity) {
        this.outer = outer;
        this.serverAppinfo = serverAppinfo;
        this.pd = pd;
        this.callback = callback;
        this.activity = activity;
    }

    public void run() {
        AppUtils.logger.info("serverAppinfo:{}", serverAppinfo);
        // The dialog is cancelled before the branch, so it closes on both paths.
        pd.cancel();
        if (serverAppinfo == null) {
            AppUtils.logger.info("download ret 1");
            // The callback is invoked only on this null path.
            callback.receive(false, null);
        } else {
            // The intent carries no extras, so the fetched info is not passed to DownloadActivity.
            Intent intent = new Intent(activity, DownloadActivity.class);
            activity.startActivity(intent);
        }
    }
}
