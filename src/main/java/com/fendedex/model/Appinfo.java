/*
 * Holds an app id and app key that are set only in the constructor and are read back through
 * getters.
 */
package com.fendedex.model;

public class Appinfo {
    private String appid;
    private String appkey;

    public Appinfo(String appid, String appkey) {
        this.appid = appid;
        this.appkey = appkey;
    }

    public String getAppid() {
        return this.appid;
    }

    public String getAppkey() {
        return this.appkey;
    }
}
