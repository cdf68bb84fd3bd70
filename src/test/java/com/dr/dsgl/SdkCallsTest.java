/*
 * Robolectric tests of AppUtils calls the game makes directly rather than through events:
 * leaderboards, cdkeys, Facebook binding and sharing, rewarded ads, language and orientation, and
 * startLogin. Each callback appends to got, and waitFor(n) waits until it holds n entries, so
 * tests assert the whole ordered list at the end. The @Before method resets landscape and Facebook
 * state and calls Game.init, whose result game is passed to the calls that take it.
 */
package com.dr.dsgl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dr.dsgl.host.AccountServer;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.fendedex.model.AdBuyCallback;
import com.fendedex.model.AppUtils;
import com.fendedex.model.FacebookSocialConnectActivity;
import com.fendedex.model.FendeDexActivity;
import com.fendedex.model.LBoardStatus;
import com.fendedex.model.LBoardValue;
import com.fendedex.model.LoginJsonCallback;
import com.fendedex.model.QueryLBoardInf;
import com.fendedex.model.ResetApi;
import com.fendedex.model.ShareActivity;
import com.fendedex.model.ShareContentRef;
import com.fendedex.sdk.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tapjoy.Tapjoy;
import com.vungle.publisher.VunglePub;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
	/**
	 * A copy-on-write list, so the test can read it while callbacks may still append.
	 */
	private final List<Object> got = new CopyOnWriteArrayList<>();
	private xyj game;

	@Before
	public void start() {
		AppUtils.setLandscape(false);
		AccessToken.setCurrentAccessToken(null);
		FacebookSdk.setUser(null, null, null);
		game = Game.init();
	}

	private void waitFor(int n) {
		Game.until(() -> got.size() >= n);
	}

	/**
	 * Gives my score first ("-" if absent), then the others' scores. For example, my 70 with
	 * others 90 and 80 gives "70 90 80".
	 */
	private static String board(LBoardStatus s) {
		StringBuilder b = new StringBuilder(s.getMyValue() == null ? "-" : String.valueOf(s.getMyValue().getScore()));
		for (LBoardValue v : s.getOtherValues()) {
			b.append(' ').append(v.getScore());
		}
		return b.toString();
	}

	/**
	 * Tags each answer with the path that gave it, remote or cache.
	 */
	private QueryLBoardInf query() {
		return new QueryLBoardInf() {
			public void remoteCallback(LBoardStatus s) { got.add("remote " + board(s)); }
			public void cacheCallback(LBoardStatus s) { got.add("cache " + board(s)); }
		};
	}

	/** scores kept until putlboard takes them; queries answer from the cache, then from the server */
	@Test
	public void leaderboardKeepsScoresAndAnswersFromCacheThenServer() {
		String me = AccountServer.addAccount("lbme", "secret1", null);
		AppUtils.updateUserId(me);
		ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
		// With no active network, score 50 is only kept in LBOARD_DATA and putlboard is never
		// called.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppUtils.putLBoard("b1", 50);
		Game.until(() -> AppUtils.getValue("LBOARD_DATA", "").contains("\"score\":50"));
		Game.idleFor(300);
		assertFalse(AccountServer.names().contains("putlboard"));
		// With wifi but putlboard down, two calls fail carrying 50 and 70, and both scores stay
		// queued.
		Game.network(ConnectivityManager.TYPE_WIFI);
		AccountServer.setDown("putlboard", true);
		AppUtils.putLBoard("b1", 70);
		Game.until(() -> AccountServer.names().stream().filter("putlboard"::equals).count() == 2);
		Game.idleFor(200);
		assertTrue(AppUtils.getValue("LBOARD_DATA", "").matches(".*\"score\":50.*\"score\":70.*"));
		AccountServer.setDown("putlboard", false);
		// A null board sends each queued score once more, and the queue empties to [].
		AppUtils.putLBoard(null, 0);
		Game.until(() -> "[]".equals(AppUtils.getValue("LBOARD_DATA", null)));
		assertEquals(Arrays.asList("50", "70", "50", "70"), AccountServer.calls().stream().filter(c -> c.name().equals("putlboard"))
				.map(c -> c.params().get("score")).collect(Collectors.toList()));
		// Three more players are added through ResetApi with scores 90, 80 and 60.
		String fb = ResetApi.fbsignin("fb-9", "Fb", null).getAsJsonObject("data").get("unid").getAsString();
		String gp = ResetApi.gplussignin("g-7", "Gp", "g@x.y", null).getAsJsonObject("data").get("unid").getAsString();
		ResetApi.putLBoard(fb, "b1", 90, 1L);
		ResetApi.putLBoard(gp, "b1", 80, 1L);
		ResetApi.putLBoard(AccountServer.addAccount("other", "secret1", null), "b1", 60, 1L);
		// The first world query answers remote only. The second answers from the cache and then
		// remote, so got reaches 3.
		AppUtils.queryForLBoardWorld("b1", 1, query());
		waitFor(1);
		AppUtils.queryForLBoardWorld("b1", 1, query());
		waitFor(3);
		AppUtils.queryForLBoardLocation("b1", 1, query());
		waitFor(4);
		// The location query sends load_status 2.
		assertEquals("2", AccountServer.lastParams("querylboard").get("load_status"));
		// Friends stored under types 1 and 4 go into friend_status, and the friends board holds
		// only them after my score.
		AppUtils.saveValue("FRIEND_STATUS_" + me + "_1", "[{\"id\":\"fb-9\"}]");
		AppUtils.saveValue("FRIEND_STATUS_" + me + "_4", "[{\"id\":\"g-7\"}]");
		AppUtils.queryForLBoardFriends("b1", 1, query());
		waitFor(5);
		assertEquals(Arrays.asList("remote 70 90 80 70 60", "cache 70 90 80 70 60", "remote 70 90 80 70 60",
				"remote 70 90 80 70 60", "remote 70 90 80"), got);
		assertEquals("{\"1\":[\"fb-9\"],\"4\":[\"g-7\"]}", AccountServer.lastParams("querylboard").get("friend_status"));
	}

	/** a known key gives its reward; else the server's code (or CODE_ text); an empty key fails without a request */
	@Test
	public void cdkeyGivesTheRewardOrTheServersMessage() {
		AccountServer.addCdkey("GIFT-1", "100 gold");
		// GIFT-1 first gives 100 gold, then CDKEY_USED; NOPE gives CDKEY_NOT_EXIST.
		for (String key : new String[] { "GIFT-1", "GIFT-1", "NOPE" }) {
			AppUtils.useCdkey(key, (ok, reward, msg) -> got.add(ok + " " + reward + " " + msg));
			waitFor(got.size() + 1);
		}
		int calls = AccountServer.calls().size();
		// An empty key answers Failed without any server call.
		AppUtils.useCdkey("", (ok, reward, msg) -> got.add(ok + " " + reward + " " + msg));
		assertEquals(calls, AccountServer.calls().size());
		// With usecdkey down, the message is Unknown error.
		AccountServer.setDown("usecdkey", true);
		AppUtils.useCdkey("GIFT-2", (ok, reward, msg) -> got.add(ok + " " + reward + " " + msg));
		waitFor(5);
		assertEquals(Arrays.asList("true 100 gold null", "false null CDKEY_USED", "false null CDKEY_NOT_EXIST",
				"false null Failed", "false null Unknown error."), got);
	}

	/** bound with the friends uploaded, the name read, a share's status, unbound; no user: false */
	@Test
	public void facebookSocialBindsReadsSharesAndUnbinds() {
		String me = AccountServer.addAccount("fbme", "secret1", null);
		AppUtils.updateUserId(me);
		FacebookSdk.setUser("fb-1", "Fay", "tok");
		FacebookSdk.setFriends(Map.of("fb-2", "Bo"));
		AppUtils.connectSocialFacebook(game, got::add);
		Game.until(() -> got.size() == 1 && AccountServer.names().contains("uploadfriends"));
		// The connect screen has finished once bindthirdparty (type 1) and uploadfriends are done.
		assertTrue(Game.started(FacebookSocialConnectActivity.class).isFinishing());
		Map<String, String> bind = AccountServer.lastParams("bindthirdparty");
		assertEquals(Arrays.asList(me, "1", "fb-1", "Fay"), Arrays.asList(bind.get("unid"), bind.get("third_type"), bind.get("third_id"), bind.get("display_name")));
		assertEquals("fb-1", AccountServer.lastParams("uploadfriends").get("me"));
		assertTrue(AccountServer.lastParams("uploadfriends").get("friend_data").contains("\"id\":\"fb-2\""));
		assertTrue(AppUtils.getValue("FRIEND_STATUS_" + me + "_1", "").contains("fb-2"));
		AppUtils.loadConnectSocialFacebookName(got::add);
		waitFor(2);
		// A share with content answers true; one with null content answers false.
		AppUtils.doShare(game, ShareContentRef.create(new ShareContent<Object, Object>() {}, got::add));
		waitFor(3);
		AppUtils.doShare(game, ShareContentRef.create(null, got::add));
		waitFor(4);
		AppUtils.disconnectSocialFacebook(() -> got.add("unbound"));
		waitFor(5);
		assertEquals(Arrays.asList(me, "1"), Arrays.asList(AccountServer.lastParams("unbindthirdparty").get("unid"), AccountServer.lastParams("unbindthirdparty").get("third_type")));
		// After unbinding, the name reads null.
		AppUtils.loadConnectSocialFacebookName(got::add);
		// With fb-3 already signed in as its own account, binding it answers false. With no
		// Facebook user it also answers false, and uploadfriends ran only for the first bind.
		ResetApi.fbsignin("fb-3", "Cy", null);
		FacebookSdk.setUser("fb-3", "Cy", "tok3");
		AppUtils.connectSocialFacebook(game, got::add);
		waitFor(7);
		FacebookSdk.setUser(null, null, null);
		AppUtils.connectSocialFacebook(game, got::add);
		waitFor(8);
		assertEquals(1, AccountServer.names().stream().filter("uploadfriends"::equals).count());
		assertEquals(Arrays.asList(true, "Fay", true, false, "unbound", null, false, false), got);
		// the share screen made anew while its Facebook login is under way: the share fails and the screen ends
		AppUtils.doShare(game, ShareContentRef.create(new ShareContent<Object, Object>() {}, got::add));
		// The share screen is built from the intent just started, so recreate can be called on it.
		// Its result is the ninth entry.
		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		share.recreate();
		assertTrue(share.get().isFinishing());
		assertEquals(false, got.get(8));
	}

	/** the Tapjoy ad first, its currency spent and reported; then Vungle's completed view; none ready: false */
	@Test
	public void rewardedAdsReportTheEarnedCurrency() {
		AppUtils.initAdBuyCallback(game, new AdBuyCallback() {
			public void onContentShow() { got.add("show"); }
			public void onContentDismiss() { got.add("dismiss"); }
			public void buyResultCallback(int result) { got.add("buy " + result); }
		});
		Game.idleFor(300);
		// With nothing ready, startAdBuy returns false.
		assertFalse(AppUtils.startAdBuy());
		// Tapjoy goes first: show, dismiss, then buy 7 with the amount set here. Vungle reports
		// VUNGLE_FREE_CURRENCY before its dismiss. With Vungle off, one more ad shows and
		// dismisses with no buy, and after that nothing is ready.
		Tapjoy.setAdReady("tapjoy-ad", 7);
		VunglePub.setAdReady(true);
		assertTrue(AppUtils.startAdBuy());
		waitFor(3);
		Game.idleFor(300);
		assertTrue(AppUtils.startAdBuy());
		waitFor(6);
		VunglePub.setAdReady(false);
		assertTrue(AppUtils.startAdBuy());
		waitFor(8);
		Game.idleFor(300);
		assertFalse(AppUtils.startAdBuy());
		assertEquals(Arrays.asList("show", "dismiss", "buy 7", "show", "buy " + AccountServer.VUNGLE_FREE_CURRENCY, "dismiss",
				"show", "dismiss"), got);
	}

	/** the language kept and applied; landscape switches the login layout and the sizes; the login bundle as JSON */
	@Test
	public void languageAndScreenReachTheLoginScreen() {
		// Setting null after ENGLISH clears the stored language.
		AppUtils.updateLang(AppUtils.ENGLISH);
		AppUtils.updateLang(null);
		assertNull(AppUtils.findLang());
		AppUtils.updateLang(AppUtils.TRADITIONAL_CHINESE);
		assertEquals(AppUtils.TRADITIONAL_CHINESE, AppUtils.findLang());
		// Portrait gives a first value below the second; landscape returns the two swapped.
		int[] size = AppUtils.loadPhoneViewSize(game);
		assertTrue(size[0] < size[1]);
		AppUtils.setLandscape(true);
		assertTrue(AppUtils.isLandscape());
		assertArrayEquals(new int[] { size[1], size[0] }, AppUtils.loadPhoneViewSize(game));
		AccountServer.addAccount("land1", "secret1", "a@b.c");
		// The login screen takes the stored locale, landscape orientation and a horizontal logo
		// layout.
		FendeDexActivity a = login();
		assertEquals(AppUtils.TRADITIONAL_CHINESE, a.getResources().getConfiguration().locale);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) a.findViewById(R.id.logo_p_layout)).getOrientation());
		((TextView) a.findViewById(R.id.username_edit)).setText("land1");
		((TextView) a.findViewById(R.id.password_edit)).setText("secret1");
		a.findViewById(R.id.login_btn).performClick();
		waitFor(1);
		// The callback text is "true " plus JSON, so substring(5) skips those five characters and
		// substring(0, 4) takes "true".
		JsonObject user = JsonParser.parseString(((String) got.get(0)).substring(5)).getAsJsonObject();
		assertEquals("true land1 a@b.c", got.get(0).toString().substring(0, 4) + " " + user.get("accountid").getAsString() + " " + user.get("email").getAsString());
		AppUtils.setLandscape(false);
		a = login();
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) a.findViewById(R.id.logo_p_layout)).getOrientation());
		// Back answers false with an empty JSON object.
		a.onBackPressed();
		assertEquals("false {}", got.get(1));
	}

	/**
	 * Opens the login screen through startLogin with a callback that records ok and info, and
	 * returns the activity built at index n.
	 */
	private FendeDexActivity login() {
		int n = Game.built.size();
		AppUtils.startLogin(game, new LoginJsonCallback() {
			public void callback(boolean ok, String info) { got.add(ok + " " + info); }
		});
		Game.until(() -> Game.built.size() > n);
		return (FendeDexActivity) Game.built.get(n);
	}
}
