// Stand-in for the Tapjoy SDK's TJVideoListener (not served by any registry): a video ad's start and end.
package com.tapjoy;

public interface TJVideoListener {
	void onVideoStart();

	void onVideoComplete();

	void onVideoError(int statusCode);
}
