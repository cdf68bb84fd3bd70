/*
 * Reports a redemption attempt with a success flag, the code, and a message.
 */
package com.fendedex.model;

/**
 * 兑换码回调
 */
public interface CdkeyCallback {
    void cdkeyCallback(boolean ret, String cdkey,String msg);
}
