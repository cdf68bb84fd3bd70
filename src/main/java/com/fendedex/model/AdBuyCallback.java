/*
 * Receives notice when ad content shows or is dismissed, plus an integer purchase result.
 */
package com.fendedex.model;

public interface AdBuyCallback {
	void onContentShow();

    void onContentDismiss();

    void buyResultCallback(int result);
}
