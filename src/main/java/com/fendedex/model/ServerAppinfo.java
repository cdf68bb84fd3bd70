/*
 * Holds application settings as plain get/set properties: an id, keys, a resource entry with its
 * size, a currency amount and a product map keyed by string.
 */
package com.fendedex.model;

import java.util.Map;

public class ServerAppinfo {

    private String app_id;

    private String app_key;

    private String google_key;

    private String res_data;

    /**
     * res_size is a long, so a size above the int range still fits.
     */
    private long res_size;

    private int vungle_free_currency;

    /**
     * setProductMap stores the caller's map instance as is, without copying or checking it, and
     * the getter returns that same instance.
     */
    private Map<String, Product> productMap;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getRes_data() {
        return res_data;
    }

    public void setRes_data(String res_data) {
        this.res_data = res_data;
    }

    public Map<String, Product> getProductMap() {
        return productMap;
    }

    public void setProductMap(Map<String, Product> productMap) {
        this.productMap = productMap;
    }

    public long getRes_size() {
        return res_size;
    }

    public void setRes_size(long res_size) {
        this.res_size = res_size;
    }

    public String getGoogle_key() {
        return google_key;
    }

    public void setGoogle_key(String google_key) {
        this.google_key = google_key;
    }

    public int getVungle_free_currency() {
        return vungle_free_currency;
    }

    public void setVungle_free_currency(int vungle_free_currency) {
        this.vungle_free_currency = vungle_free_currency;
    }

    @Override
    public String toString() {
        // Only app_id, app_key and productMap appear in the text; the other four fields are left
        // out.
        return "ServerAppinfo [app_id=" + app_id + ", app_key=" + app_key + ", productMap=" + productMap + "]";
    }

}
