// Stand-in for the Facebook Android SDK 4's FacebookException (not served by any registry): a failed Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
