// Stand-in for the Facebook Android SDK 4's Sharer (not served by any registry): the type of a share's outcome.
package com.facebook.share;

public interface Sharer {

	class Result {
	}
}
