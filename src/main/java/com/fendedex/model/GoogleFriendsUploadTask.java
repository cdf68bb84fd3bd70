/*
 * Serializes the Google friend list to JSON and saves it under "FRIEND_STATUS_<unid>_<google
 * type>". It then uploads the JSON with the id returned by googleCalls.loadMe(), logging any
 * exception.
 */
package com.fendedex.model;

import com.google.gson.Gson;

import java.util.List;

class GoogleFriendsUploadTask implements Runnable {
    final AppUtils.GoogleCallbackExe outer;
    private final List flist;

    GoogleFriendsUploadTask(AppUtils.GoogleCallbackExe exe, List flist) {
        outer = exe;
        this.flist = flist;
    }

    public void run() {
        try {
            String gplus_friend_data = new Gson().toJson(flist);
            AppUtils.saveValue("FRIEND_STATUS_" + AppUtils.getUnid() + "_" + LoginType.GOOGLE.getType(), gplus_friend_data);
            ResetApi.uploadFriends(AppUtils.googleCalls.loadMe().getId(), gplus_friend_data);
        } catch (Exception e) {
            AppUtils.logger.warn("Exception", e);
        }
    }
}
