// Stand-in for Google Play in-app billing (the Play Store's billing service, version 3; not served by any registry):
// purchase answers on the UI thread. Unpaid (RESULT_USER_CANCELED, the user closed the purchase) unless the caller
// (a test) has set a purchase with setPurchase: then RESULT_OK with that purchase data and signature, once.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GooglePlayBilling {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	public interface PurchaseListener {
		void onPurchaseFinished(int responseCode, String purchaseData, String signature);
	}

	private static String purchaseData;
	private static String signature;

	/** The next purchase the user makes: its purchase data (JSON) and signature; used once. */
	public static synchronized void setPurchase(String purchaseData, String signature) {
		GooglePlayBilling.purchaseData = purchaseData;
		GooglePlayBilling.signature = signature;
	}

	public GooglePlayBilling(Context context, String base64PublicKey) {
	}

	public void purchase(Activity activity, String productId, String developerPayload, final PurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String data;
				String sign;
				synchronized (GooglePlayBilling.class) {
					data = purchaseData;
					sign = signature;
					purchaseData = null;
					signature = null;
				}
				if (data == null) {
					listener.onPurchaseFinished(RESULT_USER_CANCELED, null, null);
				} else {
					listener.onPurchaseFinished(RESULT_OK, data, sign);
				}
			}
		});
	}
}
