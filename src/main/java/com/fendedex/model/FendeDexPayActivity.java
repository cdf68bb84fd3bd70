/*
 * Runs one in-app purchase described by the payOrder extra. A worker thread first creates a server
 * order for Google Play. A debug order is then closed on the server directly, while a normal one
 * moves to the main thread and goes through GooglePlayBilling with the server order id. Every
 * outcome ends in end, which reports status, product and message through AppUtils' charge callback
 * on the main thread and finishes the activity.
 */
package com.fendedex.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.android.vending.billing.GooglePlayBilling;
import com.fendedex.sdk.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FendeDexPayActivity extends Activity {

	private static final Logger logger = LoggerFactory.getLogger(FendeDexPayActivity.class);
	/**
	 * The pay channel id sent to the order API.
	 */
	private static final int PAY_CHANNEL_GOOGLE = 1;
	private PayOrder payOrder;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present, since the later getProduct calls dereference it.
		payOrder = (PayOrder) getIntent().getSerializableExtra("payOrder");
		handler = new Handler();
		logger.info("pay start:{}", payOrder);
		AppUtils.getThreadpoolexecutor().execute(new Runnable() {
			@Override
			public void run() {
				JsonObject result = ResetApi.payOrder(AppUtils.getUnid(), payOrder.getProduct(), PAY_CHANNEL_GOOGLE, payOrder.getPay_load());
				// No response, or a response without a code, is reported as a network failure.
				if (result == null || !result.has("code")) {
					end(false, getString(R.string.network_fail));
				} else if (result.get("code").getAsInt() != CodeRet.SUCCESS) {
					// The server's codeValue is turned into text by AppUtils.findString; without
					// it the generic unknown_fail message is used.
					end(false, result.has("codeValue") ? AppUtils.findString(result.get("codeValue").getAsString()) : getString(R.string.unknown_fail));
				} else {
					final OrderLog order = new Gson().fromJson(result.get("data"), OrderLog.class);
					logger.info("pay order:{}", order.getOrder_txid());
					if (payOrder.isDebug()) {
						JsonObject debugResult = ResetApi.finishDebugOrder(order.getOrder_txid());
						boolean status = debugResult != null && debugResult.has("code") && debugResult.get("code").getAsInt() == CodeRet.SUCCESS;
						end(status, status ? null : getString(R.string.unknown_fail));
					} else {
						// The billing flow is started on the main thread through the handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								buy(order.getOrder_txid());
							}
						});
					}
				}
			}
		});
	}

	private void buy(String orderId) {
		// The billing key comes from the server app info.
		GooglePlayBilling billing = new GooglePlayBilling(this, AppUtils.getServerAppinfo().getGoogle_key());
		billing.purchase(this, payOrder.getProduct(), orderId, new GooglePlayBilling.PurchaseListener() {
			@Override
			public void onPurchaseFinished(int responseCode, String purchaseData, String signature) {
				logger.info("google purchase response:{}", responseCode);
				if (responseCode == GooglePlayBilling.RESULT_OK) {
					// Runs on AppUtils' executor; end(true) follows without waiting for it.
					AppUtils.purchasebackEnd(AppUtils.getThreadpoolexecutor(), purchaseData, signature);
					AppUtils.sendPurchase(payOrder.getProduct());
					end(true, null);
				} else {
					// Any code other than RESULT_OK is a failure, and its message carries the
					// numeric code.
					end(false, "google purchase response " + responseCode);
				}
			}
		});
	}

	private void end(final boolean status, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				logger.info("pay end status:{} message:{}", status, message);
				AppUtils.chargeCallback(status, payOrder.getProduct(), message);
				finish();
			}
		});
	}
}
