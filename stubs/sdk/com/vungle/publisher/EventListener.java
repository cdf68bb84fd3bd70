// Stand-in for the Vungle publisher SDK's EventListener (not served by any registry): what happens to an ad.
package com.vungle.publisher;

public interface EventListener {
	void onAdStart();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdEnd(boolean wasCallToActionClicked);

	void onAdPlayableChanged(boolean isAdPlayable);

	void onAdUnavailable(String reason);
}
