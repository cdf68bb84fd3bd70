// Stand-in for the Vungle publisher SDK's VunglePub (not served by any registry): no ad is playable until the caller
// (a test) sets one with setAdReady; playAd plays it once and tells the listeners on the UI thread as the real flow
// would: ad start, the video view (completed or not, as set), ad end, no longer playable.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {

	private static final int VIDEO_DURATION_MILLIS = 30000;
	private static final VunglePub instance = new VunglePub();

	private static boolean adReady;
	private static boolean completedView;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private EventListener[] eventListeners = new EventListener[0];

	/** An ad ready to play; completedView: the user watches it to the end. */
	public static synchronized void setAdReady(boolean completedView) {
		adReady = true;
		VunglePub.completedView = completedView;
	}

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
	}

	public void setEventListeners(EventListener... listeners) {
		eventListeners = listeners;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public boolean isAdPlayable() {
		synchronized (VunglePub.class) {
			return adReady;
		}
	}

	public void playAd(AdConfig adConfig) {
		final boolean played;
		final boolean completed;
		synchronized (VunglePub.class) {
			played = adReady;
			completed = completedView;
			adReady = false;
		}
		final EventListener[] listeners = eventListeners;
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (EventListener listener : listeners) {
					if (!played) {
						listener.onAdUnavailable("No ad ready");
						continue;
					}
					listener.onAdStart();
					listener.onVideoView(completed, completed ? VIDEO_DURATION_MILLIS : VIDEO_DURATION_MILLIS / 3, VIDEO_DURATION_MILLIS);
					listener.onAdEnd(false);
					listener.onAdPlayableChanged(false);
				}
			}
		});
	}
}
