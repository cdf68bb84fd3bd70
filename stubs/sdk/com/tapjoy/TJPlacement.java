// Stand-in for the Tapjoy SDK's TJPlacement (not served by any registry): one ad placement. Its content is ready
// when it was requested and the caller (a test) set an ad for it with Tapjoy.setAdReady. showContent plays the ad
// as the real one would: content shown, video, currency earned, content dismissed (on the UI thread).
package com.tapjoy;

import android.content.Context;

public class TJPlacement {

	private static final int VIEW_TYPE_FULLSCREEN = 1;

	private final String name;
	private final TJPlacementListener listener;
	private boolean requested;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	public void requestContent() {
		Tapjoy.handler.post(new Runnable() {
			@Override
			public void run() {
				requested = true;
				listener.onRequestSuccess(TJPlacement.this);
				if (Tapjoy.isAdReady(name)) {
					listener.onContentReady(TJPlacement.this);
				}
			}
		});
	}

	public boolean isContentAvailable() {
		return isContentReady();
	}

	public boolean isContentReady() {
		return requested && Tapjoy.isAdReady(name);
	}

	public void showContent() {
		if (!isContentReady()) {
			return;
		}
		final int earned = Tapjoy.watchAd(name);
		Tapjoy.handler.post(new Runnable() {
			@Override
			public void run() {
				if (Tapjoy.viewListener != null) {
					Tapjoy.viewListener.onViewWillOpen(VIEW_TYPE_FULLSCREEN);
					Tapjoy.viewListener.onViewDidOpen(VIEW_TYPE_FULLSCREEN);
				}
				listener.onContentShow(TJPlacement.this);
				if (Tapjoy.videoListener != null) {
					Tapjoy.videoListener.onVideoStart();
					Tapjoy.videoListener.onVideoComplete();
				}
				if (earned > 0 && Tapjoy.earnedCurrencyListener != null) {
					Tapjoy.earnedCurrencyListener.onEarnedCurrency(Tapjoy.CURRENCY_NAME, earned);
				}
				if (Tapjoy.viewListener != null) {
					Tapjoy.viewListener.onViewWillClose(VIEW_TYPE_FULLSCREEN);
					Tapjoy.viewListener.onViewDidClose(VIEW_TYPE_FULLSCREEN);
				}
				listener.onContentDismiss(TJPlacement.this);
			}
		});
	}
}
