/*
 * Reports a download's outcome as a success flag plus an array of file strings.
 */
package com.fendedex.model;

public interface RecDownloadCallback {
    public void receive(boolean success, String[] files);
}
