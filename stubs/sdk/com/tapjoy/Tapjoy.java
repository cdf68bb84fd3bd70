// Stand-in for the Tapjoy SDK's Tapjoy (not served by any registry): connecting, the listeners and the user's
// currency balance. No ad is ready and no currency is earned until the caller (a test) sets an ad with setAdReady;
// showing it (TJPlacement.showContent) earns its currency once. Listeners are answered on the UI thread.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class Tapjoy {

	static final String CURRENCY_NAME = "coins";
	static final Handler handler = new Handler(Looper.getMainLooper());

	private static final Map<String, Integer> readyAds = new HashMap<String, Integer>();
	private static int balance;
	static TJEarnedCurrencyListener earnedCurrencyListener;
	static TJViewListener viewListener;
	static TJVideoListener videoListener;

	private Tapjoy() {
	}

	/** An ad ready at the placement; watching it earns earnedCurrency. */
	public static synchronized void setAdReady(String placementName, int earnedCurrency) {
		readyAds.put(placementName, earnedCurrency);
	}

	static synchronized boolean isAdReady(String placementName) {
		return readyAds.containsKey(placementName);
	}

	/** Takes the placement's ad for showing: adds its currency to the balance and answers it. */
	static synchronized int watchAd(String placementName) {
		int earned = readyAds.remove(placementName);
		balance += earned;
		return earned;
	}

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> connectFlags, final TJConnectListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConnectSuccess();
			}
		});
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
		earnedCurrencyListener = listener;
	}

	public static void setTapjoyViewListener(TJViewListener listener) {
		viewListener = listener;
	}

	public static void setVideoListener(TJVideoListener listener) {
		videoListener = listener;
	}

	public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int value;
				synchronized (Tapjoy.class) {
					value = balance;
				}
				listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, value);
			}
		});
	}

	public static void spendCurrency(final int amount, final TJSpendCurrencyListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int left;
				synchronized (Tapjoy.class) {
					if (amount > balance) {
						left = -1;
					} else {
						balance -= amount;
						left = balance;
					}
				}
				if (left < 0) {
					listener.onSpendCurrencyResponseFailure("Balance too low");
				} else {
					listener.onSpendCurrencyResponse(CURRENCY_NAME, left);
				}
			}
		});
	}

	public static void onActivityStart(Activity activity) {
	}

	public static void onActivityStop(Activity activity) {
	}
}
