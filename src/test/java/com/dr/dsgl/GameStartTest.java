/*
 * Robolectric tests of the game's start path through xyj, AccountPlatform and GameBase: each
 * launches through Game, sends native calls with NativeGame.send and steps the main looper with
 * Game.until until the lines the game received, an alert dialog or a toast show the outcome.
 * AccountServer serves the resource zip and can be taken down, cut short after a byte count or
 * made to ignore Range, so init's download, resume and unpack paths can each be driven. Later
 * tests cover analytics, logout and exit, engine toasts and manifest reads, and the parsing and
 * unzip helpers.
 */
package com.dr.dsgl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.dr.dsgl.host.AccountServer;
import com.dr.dsgl.host.AnalyticsServer;
import com.dr.dsgl.host.NativeGame;
import com.fendedex.model.DownloadActivity;
import com.jalbefen.base.AccountPlatform;
import com.jalbefen.base.GameBase;
import com.jalbefen.base.XYJGLSurfaceView;
import com.valnetec.analyse.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	/**
	 * True once the server has recorded an event with that id.
	 */
	private static boolean analyticsEvent(String id) {
		return AnalyticsServer.eventIds().contains(id);
	}

	@Test
	public void startSetsUpThePlatformTheEngineViewAndAnalytics() {
		AnalyticsServer.reset();
		ActivityController<xyj> controller = Robolectric.buildActivity(xyj.class);
		Game.launch();
		// Game.launch resets the SDK and servers first, then this controller's activity is set up
		// and checked.
		controller.setup();
		assertTrue(AccountPlatform.getInstance() instanceof AccountPlatformImpl);
		assertTrue(shadowOf(controller.get()).getContentView() instanceof XYJGLSurfaceView);
		assertEquals("1001", AppState.getAppId());
		assertEquals("000007", AppState.getChannel());
		File stored = new File(controller.get().getFilesDir(), "joyCache/analyse/1001/h");
		// The init event is either already uploaded or stored in h; list gives null until that
		// folder exists.
		Game.until(() -> analyticsEvent("init") || stored.list() != null && stored.list().length > 0);
		// Pausing, resuming and tearing the activity down must go through without an exception.
		controller.pause().resume().pause().stop().destroy();
	}

	@Test
	public void initUnzipsTheServersResourcesOnceAndAnswersInitSuccess() {
		// A first init downloads res_data.zip (the last name asked of AccountServer) through
		// DownloadActivity and unpacks it into obb_data, then sends data_path and the platform
		// params.
		xyj game = Game.init();
		File data = new File(game.getFilesDir(), "obb_data");
		assertNotNull(Game.started(DownloadActivity.class));
		assertTrue(data.list().length > 0);
		assertEquals("res_data.zip", AccountServer.names().get(AccountServer.names().size() - 1));
		assertTrue(NativeGame.received().containsAll(java.util.Arrays.asList("j2cSetParam data_path=" + data.getAbsolutePath(),
				"j2cSetParam platformName=fendedex", "j2cSetParam platformSupportLogin=1", "j2cSetParam platformSupportIAP=1",
				"j2cSetParam platformSupportUpdate=1")));
		// a second init finds obb_data and downloads nothing
		Game.built.clear();
		// Clearing both lists means the checks below see only the second init: no new
		// DownloadActivity, the same data_path.
		NativeGame.clear();
		NativeGame.send("init", "");
		Game.until(() -> Game.received("j2cOnEvent initSuccess "));
		assertNull(Game.started(DownloadActivity.class));
		assertTrue(Game.received("j2cSetParam data_path=" + data.getAbsolutePath()));
	}

	@Test
	public void initWithoutTheServerShowsTheAlertWhoseButtonEndsTheGame() {
		xyj game = Game.launch();
		// The finally block brings the server back up even when until times out.
		AccountServer.setDown(true);
		try {
			NativeGame.send("init", "");
			Game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			AccountServer.setDown(false);
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.msg_obb_failed), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // GameBase.Exit's delay
		assertTrue(game.isFinishing());
		assertFalse(Game.received("j2cOnEvent initSuccess "));
	}

	@Test
	public void aBrokenDownloadFailsAndResumesAtTheNextInit() {
		Game.launch();
		// The first download stops after 100 bytes and ends in the alert; the next init asks for
		// the rest, so its last call carries Range "bytes=100-".
		AccountServer.cutResDataAfter(100);
		NativeGame.send("init", "");
		Game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		NativeGame.send("init", "");
		Game.until(() -> Game.received("j2cOnEvent initSuccess "));
		List<AccountServer.Call> calls = AccountServer.calls();
		assertEquals("bytes=100-", calls.get(calls.size() - 1).params().get("Range"));
	}

	/** the init's resource alert: msg_obb_failed (DownloadActivity's progress is an AlertDialog too) */
	private static void untilResourcesFail(xyj game) {
		// Matches the msg_obb_failed text so DownloadActivity's own dialog isn't taken for it;
		// String.valueOf handles a dialog with no message.
		Game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && game.getString(R.string.msg_obb_failed)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Reset so a later wait sees only dialogs shown after this point.
		ShadowAlertDialog.reset();
	}

	@Test
	public void aResumeAnsweredWithTheWholeFileStartsTheFileAfresh() throws Exception {
		xyj game = Game.launch();
		AccountServer.cutResDataAfter(100);
		NativeGame.send("init", "");
		untilResourcesFail(game);
		// The server now ignores Range and sends the whole file, and the cached file must equal
		// RES_ZIP byte for byte rather than 100 bytes plus the full file.
		AccountServer.ignoreRange(true);
		NativeGame.send("init", "");
		Game.until(() -> Game.received("j2cOnEvent initSuccess "));
		assertArrayEquals(AccountServer.RES_ZIP, Files.readAllBytes(new File(game.getCacheDir(), AccountServer.RES_DATA).toPath()));
	}

	@Test
	public void aFailedUnpackLeavesNoDataFolderSoTheNextInitFetchesAgain() throws Exception {
		xyj game = Game.launch();
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.dr.dsgl/main.1.com.dr.dsgl.obb");
		obb.getParentFile().mkdirs();
		// The first 40 bytes of the zip at the expansion file path make the unpack fail; once it
		// is deleted the next init fetches the zip and obb_data/readme.txt exists.
		Files.write(obb.toPath(), Arrays.copyOf(AccountServer.RES_ZIP, 40)); // a broken expansion file
		NativeGame.send("init", "");
		untilResourcesFail(game);
		assertTrue(obb.delete());
		NativeGame.send("init", "");
		Game.until(() -> Game.received("j2cOnEvent initSuccess "));
		assertTrue(new File(game.getFilesDir(), "obb_data/readme.txt").exists());
	}

	@Test
	public void logoutAnalyticsLoginAndExit() {
		Game.network(ConnectivityManager.TYPE_WIFI);
		xyj game = Game.init();
		AnalyticsServer.reset();
		// Comma-separated key:value pairs; the login event must carry each value sent.
		NativeGame.send("analytics", "type:login,accid:acc9,name:Ann,wid:w2,level:12");
		NativeGame.send("logout", "");
		Game.until(() -> Game.received("j2cOnEvent logout "));
		Game.until(() -> analyticsEvent("login") && analyticsEvent("logout"));
		String login = AnalyticsServer.events().get(AnalyticsServer.eventIds().indexOf("login")).toString();
		assertTrue(login, login.contains("acc9") && login.contains("Ann") && login.contains("w2") && login.contains("12"));
		// exit: No keeps the game, Yes ends it through the engine
		NativeGame.send("exit", "");
		Game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// No keeps the game running; the reset below lets the next wait see only the new dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(game.isFinishing());
		ShadowAlertDialog.reset();
		NativeGame.send("exit", "");
		Game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(game.isFinishing());
	}

	@Test
	public void engineCallsShowTheirToastsAndReadTheManifest() {
		xyj game = Game.launch();
		// Each engine call shows its own string as a toast; GetMetaString returns a manifest
		// meta-data value, or "" for a missing key.
		GameBase.OpenShop();
		Game.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(game.getString(R.string.open_shop), ShadowToast.getTextOfLatestToast());
		GameBase.LoginNetworkError();
		Game.until(() -> game.getString(R.string.login_network_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("7", GameBase.GetMetaString("coco_cid"));
		assertEquals("", GameBase.GetMetaString("no_such_key"));
	}

	@Test
	public void paramStringsProductIdsAndZipEntriesFollowTheirRules() throws Exception {
		// Pairs without exactly one colon are dropped: "broken" and "b:2:3" go, a and c stay, and
		// writing back puts a comma after every pair, giving "a:1,c:x,".
		Bundle bundle = AccountPlatform.paramString2Bundle("a:1,broken,b:2:3,c:x");
		assertEquals(2, bundle.size());
		assertEquals("x", bundle.getString("c"));
		assertEquals("a:1,c:x,", AccountPlatform.bundle2ParamString(bundle));
		// getProductId is private, so it is reached by reflection; 98 gives "com.dr.dsgl.980" and
		// 99 gives "".
		Method productId = AccountPlatformImpl.class.getDeclaredMethod("getProductId", int.class);
		productId.setAccessible(true);
		xyj game = Game.launch();
		AccountPlatformImpl platform = (AccountPlatformImpl) AccountPlatform.getInstance();
		assertEquals("com.dr.dsgl.980", productId.invoke(platform, 98));
		assertEquals("", productId.invoke(platform, 99));
		// a zip entry pointing outside the folder is skipped, the others are unpacked
		File zip = new File(game.getCacheDir(), "slip.zip");
		// One entry whose path leaves the target folder, one plain entry, and one in a folder with
		// no entry of its own.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write(1);
			out.putNextEntry(new ZipEntry("good.txt"));
			out.write(2);
			out.putNextEntry(new ZipEntry("sub/inner.txt")); // no entry of its own for sub/
			out.write(3);
		}
		Method unpack = AccountPlatformImpl.class.getDeclaredMethod("unpackZip", String.class, String.class);
		unpack.setAccessible(true);
		File dir = new File(game.getCacheDir(), "out");
		// Arguments are the target folder, then the zip; it returns true, unpacks good.txt and
		// sub/inner.txt, and writes nothing outside out.
		assertTrue((Boolean) unpack.invoke(platform, dir.getPath(), zip.getPath()));
		assertTrue(new File(dir, "good.txt").exists() && new File(dir, "sub/inner.txt").exists());
		assertFalse(new File(game.getCacheDir(), "evil.txt").exists());
	}
}
