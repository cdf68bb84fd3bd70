/*
 * Robolectric tests of payment: the game sends a pay event with Product_Id, Product_Price, Role_Id
 * and Server_Id, and each test checks the reply result (0 or 1). They also check the startorder
 * and finish requests recorded by AccountServer, the requests PaymentServer saw, and the stored
 * Google result. Each test calls Game.init and then login(), which adds an account, makes it the
 * current user and resets PaymentServer so its request list starts empty.
 */
package com.dr.dsgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.vending.billing.GooglePlayBilling;
import com.appsflyer.AppsFlyerLib;
import com.dr.dsgl.host.AccountServer;
import com.dr.dsgl.host.NativeGame;
import com.dr.dsgl.host.PaymentServer;
import com.fendedex.model.AppUtils;
import com.fendedex.model.ChargeCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Product 1 at price 6. payFromTheGame expects it to map to com.dr.dsgl.60 and to be reported
	 * as 6.00.
	 */
	private static final String PAY6 = "Product_Id:1,Product_Price:6,Role_Id:r1,Server_Id:s1";

	/** the game sends pay and receives result (0 or 1) */
	private static void pay(String params, int result) {
		// Cleared first so a reply from an earlier pay cannot satisfy the wait.
		NativeGame.clear();
		NativeGame.send("pay", params);
		Game.until(() -> Game.received("j2cOnEvent pay result:" + result + ","));
	}

	private static String login() {
		String unid = AccountServer.addAccount("payer", "secret1", null);
		AppUtils.updateUserId(unid);
		PaymentServer.reset();
		return unid;
	}

	/**
	 * Counts calls to one request name over the whole run, e.g. three finishgoogleorder attempts
	 * while that endpoint is down.
	 */
	private static long count(String name) {
		return AccountServer.names().stream().filter(name::equals).count();
	}

	@Test
	public void payFromTheGame() {
		Game.init();
		String unid = login();
		// With no purchase queued, pay replies 0, yet the order was started with channel 1, and
		// the payment server saw role r1. Nothing is stored and no finish request is made.
		pay(PAY6, 0);
		Map<String, String> order = AccountServer.lastParams("startorder");
		assertEquals(Arrays.asList(unid, "com.dr.dsgl.60", "1"), Arrays.asList(order.get("unid"), order.get("product"), order.get("pay_channel")));
		assertEquals("r1", PaymentServer.requests().get(0).get("account_id").getAsString());
		assertTrue(order.get("pay_load").startsWith("ORDER"));
		assertNull(AppUtils.getValue("GOOGLE_PAY_RESULT", null));
		assertEquals(0, count("finishgoogleorder"));
		String data = "{\"productId\":\"com.dr.dsgl.60\",\"orderId\":\"G1\"}";
		// Once a purchase is set, the same pay replies 1 and finishgoogleorder sends the data and
		// signature. G1 leaves GOOGLE_PAY_RESULT, and AppsFlyer gets a purchase event of 6.00.
		GooglePlayBilling.setPurchase(data, "sig1");
		pay(PAY6, 1);
		Game.until(() -> AppUtils.isGoogleResultDone(data));
		assertEquals(Arrays.asList(data, "sig1"), Arrays.asList(AccountServer.lastParams("finishgoogleorder").get("google_data"),
				AccountServer.lastParams("finishgoogleorder").get("google_signature")));
		assertFalse(AppUtils.getValue("GOOGLE_PAY_RESULT", "").contains("G1"));
		assertEquals(Arrays.asList("purchase", "6.00"), Arrays.asList(AppsFlyerLib.getLastEventName(), AppsFlyerLib.getLastEventValue()));
	}

	@Test
	public void unfinishedPurchaseIsFinishedAtNextInit() {
		Game.init();
		login();
		// With finishgoogleorder down, the test waits for three attempts. The purchase then stays
		// in GOOGLE_PAY_RESULT, and the next Game.init finishes it with the same signature.
		AccountServer.setDown("finishgoogleorder", true);
		String data = "{\"productId\":\"com.dr.dsgl.300\",\"orderId\":\"G2\"}";
		GooglePlayBilling.setPurchase(data, "sig2");
		pay("Product_Id:2,Product_Price:30,Role_Id:r1,Server_Id:s1", 1);
		Game.until(() -> count("finishgoogleorder") == 3);
		assertFalse(AppUtils.isGoogleResultDone(data));
		assertTrue(AppUtils.getValue("GOOGLE_PAY_RESULT", "").contains("G2"));
		assertEquals("30.00", AppsFlyerLib.getLastEventValue());
		Game.init();
		Game.until(() -> AppUtils.isGoogleResultDone(data));
		assertEquals("sig2", AccountServer.lastParams("finishgoogleorder").get("google_signature"));
	}

	@Test
	public void debugDialogYesFinishesADebugOrderNoPaysNormally() {
		Game.init();
		login();
		AppUtils.setDebugable(true);
		// The latest dialog is read before paying so the wait below picks out the new yes/no
		// dialog.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		NativeGame.send("pay", PAY6);
		Game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != loading);
		AlertDialog yesNo = ShadowAlertDialog.getLatestAlertDialog();
		NativeGame.clear();
		// The negative button finishes a debug order, which the server marks finished, and pay
		// replies 1. The positive button starts a normal order, which replies 0 with no purchase
		// set. Both runs call startorder, hence 2.
		yesNo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.until(() -> Game.received("j2cOnEvent pay result:1,"));
		String debugOrder = AccountServer.lastParams("finishdebugorder").get("tx_orderid");
		assertEquals("finished", AccountServer.orders().get(debugOrder));
		NativeGame.send("pay", PAY6);
		Game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != yesNo);
		NativeGame.clear();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.until(() -> Game.received("j2cOnEvent pay result:0,"));
		assertEquals(2, count("startorder"));
		assertEquals(1, count("finishdebugorder"));
		AppUtils.setDebugable(false);
	}

	@Test
	public void unknownProductOrNoOrderFromThePaymentServerFails() throws Exception {
		Game.init();
		login();
		// Product 9 is not mapped and fails first. Error code 2 and a down payment server fail
		// after one payment request each, hence two requests and no startorder.
		pay("Product_Id:9,Product_Price:7,Role_Id:r1,Server_Id:s1", 0);
		PaymentServer.setErrorCode("2");
		pay(PAY6, 0);
		PaymentServer.setErrorCode(null);
		PaymentServer.setDown(true);
		pay(PAY6, 0);
		assertEquals(2, PaymentServer.requests().size());
		assertEquals(0, count("startorder"));
		// no app info and the server out of reach: one more try, then the pay fails
		PaymentServer.setDown(false);
		// Reflection sets serverAppinfo to null so pay has to fetch app info. With appinfo down,
		// exactly one more request is made and pay replies 0.
		Field appinfo = AppUtils.class.getDeclaredField("serverAppinfo");
		appinfo.setAccessible(true);
		appinfo.set(null, null);
		AccountServer.setDown("appinfo", true);
		long tries = count("appinfo");
		pay(PAY6, 0);
		Game.idleFor(300);
		assertEquals(tries + 1, count("appinfo"));
	}

	@Test
	public void asynStartPayLogsAGuestInFirst() {
		xyj game = Game.init();
		List<List<String>> charged = Collections.synchronizedList(new ArrayList<>());
		// Each call is kept as status, product and payload text so whole calls can be compared.
		ChargeCallback callback = (status, product, payLoad) -> charged.add(Arrays.asList(String.valueOf(status), product, String.valueOf(payLoad)));
		// With the guest login refused, the charge fails, echoing the caller's payload, and no
		// unid is stored.
		AccountServer.setError("anonymity", "GUEST_NOT_EXIST");
		AppUtils.asynStartPay(game, "com.dr.dsgl.60", "p1", callback);
		Game.until(() -> charged.size() == 1);
		assertEquals(Arrays.asList("false", "com.dr.dsgl.60", "p1"), charged.get(0));
		assertNull(AppUtils.getUnid());
		AccountServer.setError("anonymity", null);
		// With guests allowed, startorder carries the new guest's unid and payload p2. With no
		// purchase set, the callback gets the Google response text in place of the payload.
		AppUtils.asynStartPay(game, "com.dr.dsgl.60", "p2", callback);
		Game.until(() -> charged.size() == 2);
		assertEquals(Arrays.asList("false", "com.dr.dsgl.60", "google purchase response 1"), charged.get(1));
		assertEquals(AppUtils.getUnid(), AccountServer.lastParams("startorder").get("unid"));
		assertEquals("p2", AccountServer.lastParams("startorder").get("pay_load"));
		// com.dr.dsgl.70 is not configured. This failure makes no new guest request, so anonymity
		// ran twice in all.
		AppUtils.asynStartPay(game, "com.dr.dsgl.70", "p3", callback);
		Game.until(() -> charged.size() == 3);
		assertEquals(Arrays.asList("false", "com.dr.dsgl.70", "productId is not config!"), charged.get(2));
		assertEquals(2, count("anonymity"));
	}
}
