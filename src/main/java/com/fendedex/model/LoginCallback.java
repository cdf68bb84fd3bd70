/*
 * Receives a login outcome flag and an Android Bundle of details.
 */
package com.fendedex.model;

import android.os.Bundle;

public interface LoginCallback {
	public void callback(boolean isOk,Bundle info);
}
