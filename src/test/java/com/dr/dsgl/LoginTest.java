/*
 * Robolectric tests that drive the login screen the game opens when it sends a login event, and
 * check both the line the game gets back and the requests AccountServer records. The @Before
 * method resets landscape, Facebook and Google sign-in state, calls Game.init, and gives the
 * telephony service the phone-state permission and device id dev-1. Each test calls open() to
 * capture the newly built FendeDexActivity, then works its views through type, click and text.
 * toast() and login() read the results, and the shown counter makes each toast read only once.
 */
package com.dr.dsgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dr.dsgl.host.AccountServer;
import com.dr.dsgl.host.NativeGame;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.fendedex.model.AppUtils;
import com.fendedex.model.FendeDexActivity;
import com.fendedex.model.FendeDexDialog;
import com.fendedex.sdk.R;
import com.google.android.gms.plus.PlusClient;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Kept from Game.init so facebookAndGoogle can pass it to AppUtils.googleLogin and reach its
	 * telephony service.
	 */
	private xyj game;
	private FendeDexActivity a;
	/**
	 * Toasts already consumed by toast(). It starts at 0 in each test instance, so the first call
	 * takes the first toast that test shows.
	 */
	private int shown;

	@Before
	public void start() {
		// Clears state a test can leave set, such as landscape or a Facebook or Google user, so
		// each test starts portrait with no token, no Facebook user and no Google account.
		AppUtils.setLandscape(false);
		AccessToken.setCurrentAccessToken(null);
		FacebookSdk.setUser(null, null, null);
		PlusClient.setAccount(null, null, null);
		game = Game.init();
		// guestLogin and bindGuest assert that the sent deviceid starts with dev-1, so both the
		// permission and this id are needed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev-1");
	}

	/**
	 * The activity count is read before sending, so index n is the activity this login event
	 * built. NativeGame.clear runs first so that login() and the later isEmpty checks see only
	 * what follows this event.
	 */
	private void open() {
		int n = Game.built.size();
		NativeGame.clear();
		NativeGame.send("login", "");
		Game.until(() -> Game.built.size() > n);
		a = (FendeDexActivity) Game.built.get(n);
	}

	private void type(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Waits for the toast count to pass the last one consumed, then moves shown up to it and
	 * returns the newest text. If two toasts arrive together, only the newest is checked.
	 */
	private String toast() {
		Game.until(() -> ShadowToast.shownToastCount() > shown);
		shown = ShadowToast.shownToastCount();
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/**
	 * Compares against the localized string. checks passes ids only for rows 0 to 5, so the 0
	 * entries in its array never reach here.
	 */
	private void toast(int id) {
		assertEquals(a.getString(id), toast());
	}

	/**
	 * Returns the first login line since the last clear, e.g. "j2cOnEvent login result:0," after
	 * Back. A second login line in the same run would not be seen.
	 */
	private String login() {
		Game.until(() -> NativeGame.received().stream().anyMatch(l -> l.startsWith("j2cOnEvent login ")));
		return NativeGame.received().stream().filter(l -> l.startsWith("j2cOnEvent login ")).findFirst().get();
	}

	/**
	 * Asserts a successful login for the given user id. Null means the id read from
	 * AppUtils.getUnid at check time, for guest, sign-up and social logins whose id is not known
	 * beforehand.
	 */
	private void in(String unid) {
		String line = login();
		// The commas after result:1 and after the id keep, for example, userID:12 from matching a
		// line holding userID:123. The full line is the failure message.
		assertTrue(line, line.contains("result:1,") && line.contains("userID:" + (unid == null ? AppUtils.getUnid() : unid) + ","));
	}

	private Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Advances the main looper clock, used to step the bind dialog's countdown one second at a
	 * time and to pass the 2 s auto-login delay.
	 */
	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Shared by register and bindGuest: it fills the four form fields row by row and clicks the
	 * given button after each row. Rows 0 to 5 expect the toast at the same index in toasts. Row 6
	 * expects the server's ACCOUNT_EXIST(1002) for the name added here. Row 7 is valid input whose
	 * outcome the caller checks.
	 */
	private void checks(int button) {
		AccountServer.addAccount("taken", "secret1", null);
		int[] fields = { R.id.reg_username_edit, R.id.reg_password_edit, R.id.reg_password_edit_2, R.id.reg_email_edit };
		String[][] input = { { "", "secret1", "secret1", "" }, { "newbie", "", "", "" }, { "new!", "secret1", "secret1", "" },
				{ "newbie", "12345", "12345", "" }, { "newbie", "secret1", "secret2", "" }, { "newbie", "secret1", "secret1", "p@x" },
				{ "taken", "secret1", "secret1", "" }, { "newbie", "secret1", "secret1", "p@x.com" } };
		int[] toasts = { R.string.login_empty, R.string.login_empty, R.string.accountid_size, R.string.pwd_size, R.string.pwd_not_the_same,
				R.string.email_format_error, 0, 0 };
		for (int i = 0; i < input.length; i++) {
			for (int f = 0; f < 4; f++) {
				type(fields[f], input[i][f]);
			}
			click(button);
			if (i < 6) {
				toast(toasts[i]);
			} else if (i == 6) {
				assertEquals("ACCOUNT_EXIST(1002)", toast());
			}
		}
	}

	/**
	 * After a login has been stored, a second open shows an auto-login dialog that would log in
	 * after its delay. Clicking its cancel view keeps the test on the login screen.
	 */
	private void cancelAuto() {
		assertTrue(dialog().isShowing());
		dialog().findViewById(R.id.cannel_auto_login).performClick();
	}

	/** empty fields, a wrong password, then in; the fields remembered (landscape layout); Back answers result:0 */
	@Test
	public void accountLogin() {
		// addAccount returns the user id that in() later expects.
		String unid = AccountServer.addAccount("player1", "secret1", null);
		open();
		// An empty name and password, then a name alone, both give login_empty without any server
		// message. The wrong password does reach the server, whose text with code 1004 is shown.
		click(R.id.login_btn);
		toast(R.string.login_empty);
		type(R.id.username_edit, "player1");
		click(R.id.login_btn);
		toast(R.string.login_empty);
		type(R.id.password_edit, "wrong1");
		click(R.id.login_btn);
		assertEquals("Wrong password(1004)", toast());
		type(R.id.password_edit, "secret1");
		click(R.id.login_btn);
		in(unid);
		// A successful login closes the activity.
		assertTrue(a.isFinishing());
		// The landscape layout must carry the same view ids, holding the remembered name and
		// password.
		AppUtils.setLandscape(true);
		open();
		assertEquals("player1", text(R.id.username_edit));
		assertEquals("secret1", text(R.id.password_edit));
		// Back without logging in reports result:0 with nothing after the comma.
		a.onBackPressed();
		assertEquals("j2cOnEvent login result:0,", login());
	}

	/** the first guest login goes in; with the guest id stored the bind dialog counts down and enters at 0 */
	@Test
	public void guestLogin() {
		open();
		click(R.id.guest_login);
		in(null);
		String unid = AppUtils.getUnid();
		// The anonymity request carried the device id set in start().
		assertTrue(AccountServer.lastParams("anonymity").get("deviceid").startsWith("dev-1"));
		// With a guest id now stored, open shows the auto-login dialog, and a second guest tap
		// shows a FendeDexDialog instead of logging in.
		open();
		cancelAuto();
		click(R.id.guest_login);
		Game.until(() -> dialog() instanceof FendeDexDialog);
		TextView right = dialog().findViewById(R.id.right_text);
		// The right-hand label counts from 10s down to 1s, one second per idle, and nothing
		// reaches the game until the count runs out. Then the same guest id logs in.
		for (int s = 10; s > 0; s--) {
			assertEquals(s + "s", right.getText().toString());
			assertTrue(NativeGame.received().isEmpty());
			idle(1);
		}
		in(unid);
	}

	/** RegViewAty's checks, then signup logs in */
	@Test
	public void register() {
		open();
		click(R.id.register_btn);
		checks(R.id.signup_button);
		in(null);
		assertEquals("p@x.com", AccountServer.lastParams("signup").get("email"));
		assertEquals("newbie", AppUtils.getValue("accountid", null));
	}

	/** the bind suggestion opens BindingAty: its checks, then bindingaccount; back on the login screen, account auto-login */
	@Test
	public void bindGuest() {
		open();
		click(R.id.guest_login);
		in(null);
		String unid = AppUtils.getUnid();
		open();
		cancelAuto();
		click(R.id.guest_login);
		Game.until(() -> dialog() instanceof FendeDexDialog);
		// The positive button opens the binding form, where the same checks apply.
		dialog().findViewById(R.id.positive_button).performClick();
		checks(R.id.binding_button);
		// Row 7 binds the guest and shows CODE_SUCCESS. The request carries the device id,
		// AUTO_LOGIN_STATUS becomes 1, and the login screen returns with newbie filled in.
		toast(R.string.CODE_SUCCESS);
		assertTrue(AccountServer.lastParams("bindingaccount").get("deviceid").startsWith("dev-1"));
		assertEquals("1", AppUtils.getValue("AUTO_LOGIN_STATUS", null));
		assertEquals("newbie", text(R.id.username_edit));
		// Logging in with the new account keeps the guest's user id.
		click(R.id.login_btn);
		in(unid);
	}

	/** bind and Facebook logout only with a guest id / a token; edit and forget password send the typed values */
	@Test
	public void settings() {
		AccountServer.addAccount("player1", "secret1", "p@x.com");
		open();
		click(R.id.setting);
		// With no stored guest id and no Facebook token, the bind and Facebook logout entries are
		// hidden.
		assertEquals(View.GONE, a.findViewById(R.id.binding).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.logout_fb).getVisibility());
		click(R.id.cannel_login);
		// Storing a guest id and setting a token makes both entries visible the next time settings
		// opens.
		AppUtils.saveValue("guest_login", "dev-1");
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "fb1"));
		click(R.id.setting);
		assertEquals(View.VISIBLE, a.findViewById(R.id.binding).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.logout_fb).getVisibility());
		click(R.id.edit_pwd_btn);
		type(R.id.reg_username_edit, "player1");
		type(R.id.old_password_edit, "secret1");
		type(R.id.reg_password_edit, "secret2");
		type(R.id.reg_password_edit_2, "secret2");
		click(R.id.edit_pwd_button);
		toast(R.string.CODE_SUCCESS);
		Map<String, String> sent = AccountServer.lastParams("editpwd");
		// editpwd sends the name, old and new password as typed, and the remembered password on
		// the login screen becomes secret2.
		assertEquals("player1 secret1 secret2", sent.get("accountid") + " " + sent.get("opwd") + " " + sent.get("npwd"));
		assertEquals("secret2", text(R.id.password_edit));
		click(R.id.setting);
		click(R.id.forget_pwd_btn);
		type(R.id.reg_username_edit, "player1");
		type(R.id.reg_email_edit, "q@x.com");
		click(R.id.forget_pwd_button);
		assertEquals("EMAIL_ERROR(1005)", toast());
		assertEquals("q@x.com", AccountServer.lastParams("forgetpwd").get("email"));
	}

	/** the box and its text keep auto_login; the stored login runs again after 2 s; cancel stops it; box off: no dialog */
	@Test
	public void autoLogin() {
		String unid = AccountServer.addAccount("player1", "secret1", null);
		open();
		// The first click on the box stores false; a click on its label stores true and checks the
		// box again.
		click(R.id.auto_login);
		assertEquals("false", AppUtils.getValue("auto_login", null));
		click(R.id.auto_login_text);
		assertEquals("true", AppUtils.getValue("auto_login", null));
		assertTrue(((CheckBox) a.findViewById(R.id.auto_login)).isChecked());
		type(R.id.username_edit, "player1");
		type(R.id.password_edit, "secret1");
		click(R.id.login_btn);
		in(unid);
		// With a stored login, open shows the dialog, and after 2 s the same account logs in and
		// the dialog closes.
		open();
		assertTrue(dialog().isShowing());
		idle(2);
		in(unid);
		assertFalse(dialog().isShowing());
		open();
		cancelAuto();
		// After cancel, 2 s plus 300 ms more bring no server call and no event to the game.
		int calls = AccountServer.calls().size();
		idle(2);
		Game.idleFor(300);
		assertEquals(calls, AccountServer.calls().size());
		assertTrue(NativeGame.received().isEmpty());
		// Unchecking the box means the next open shows no dialog.
		click(R.id.auto_login);
		open();
		assertFalse(dialog().isShowing());
	}

	/** Facebook: nobody cancels; a user: fbsignin, friends kept and uploaded; Google: gplussignin, then googleLogin without asking */
	@Test
	public void facebookAndGoogle() {
		open();
		// The Google button stays hidden until setGoogleAccountEnabled(true).
		assertEquals(View.GONE, a.findViewById(R.id.gplus_login).getVisibility());
		int calls = AccountServer.calls().size();
		// With no Facebook user set, the tap makes no server call and sends nothing to the game.
		click(R.id.fb_login);
		Game.idleFor(300);
		assertTrue(AccountServer.calls().size() == calls && NativeGame.received().isEmpty());
		FacebookSdk.setUser("fb1", "Fred", "tok1");
		FacebookSdk.setFriends(Map.of("fb2", "Fay"));
		// With a user, fbsignin gets the token and the friends go up as JSON with third_party 1.
		// The same JSON is stored under FRIEND_STATUS_<unid>_1.
		click(R.id.fb_login);
		in(null);
		assertEquals("tok1", AccountServer.lastParams("fbsignin").get("token"));
		Game.until(() -> AccountServer.lastParams("uploadfriends") != null);
		String friends = "[{\"id\":\"fb2\",\"name\":\"Fay\",\"third_party\":1}]";
		assertEquals(friends, AccountServer.lastParams("uploadfriends").get("friend_data"));
		assertEquals(friends, AppUtils.getValue("FRIEND_STATUS_" + AppUtils.getUnid() + "_1", null));
		AppUtils.setGoogleAccountEnabled(true);
		PlusClient.setAccount("g1", "Gina", "g@x.com");
		open();
		cancelAuto();
		assertEquals(View.VISIBLE, a.findViewById(R.id.gplus_login).getVisibility());
		click(R.id.gplus_login);
		in(null);
		String unid = AppUtils.getUnid();
		assertEquals("g1", AccountServer.lastParams("gplussignin").get("gplusid"));
		// With the Google account cleared, googleLogin is still expected to hand back the unid of
		// the earlier Google login.
		PlusClient.setAccount(null, null, null);
		// One-element arrays let the callbacks leave results that Game.until can poll.
		Bundle[] got = new Bundle[1];
		AppUtils.googleLogin(game, (ok, bundle) -> got[0] = bundle);
		Game.until(() -> got[0] != null);
		assertEquals(unid, got[0].getString("unid"));
		// the device id out of reach (the phone permission denied): the login fails, with the toast
		shadowOf(game.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		// With the permission off, googleLogin reports failure and the network_fail toast appears.
		boolean[] failed = new boolean[1];
		AppUtils.googleLogin(game, (ok, bundle) -> failed[0] = !ok);
		Game.until(() -> failed[0]);
		assertEquals(game.getString(R.string.network_fail), toast());
	}
}
