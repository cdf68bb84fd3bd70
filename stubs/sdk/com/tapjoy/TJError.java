// Stand-in for the Tapjoy SDK's TJError (not served by any registry): why a placement's request failed.
package com.tapjoy;

public class TJError {

	public final String message;

	public TJError(String message) {
		this.message = message;
	}
}
