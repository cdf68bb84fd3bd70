/*
 * Robolectric tests of the analytics SDK against AnalyticsServer: each test resets the server,
 * picks a network with Game.network, starts the SDK with Game.launch, fires events and then steps
 * the main looper with Game.until until the server's records or the cached files show the expected
 * result. Helpers read what the server got (ids, event, p, batch) and what the SDK keeps on disk,
 * decoding files with CacheCodec (files, read, stored) or planting them (write). Stored event
 * files sit in the h and l subfolders of root; cache holds the settings fetched from the server.
 */
package com.dr.dsgl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.dr.dsgl.host.AnalyticsServer;
import com.google.gson.JsonObject;
import com.valnetec.CCAnalyse;
import com.valnetec.analyse.CacheCodec;
import com.valnetec.analyse.DeviceInfo;
import com.valnetec.analyse.DeviceUniqueId;
import com.valnetec.analyse.SettingsManager;
import com.valnetec.analyse.game.CCAccount;
import com.valnetec.analyse.game.CCMission;
import com.valnetec.analyse.game.CCPayment;
import com.valnetec.analyse.game.CCVirtualCurrency;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.DataFormatException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * The two network types handed to Game.network.
	 */
	private static final int WIFI = ConnectivityManager.TYPE_WIFI, MOBILE = ConnectivityManager.TYPE_MOBILE;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Event files live in its h and l subfolders, named by a millisecond timestamp, as write and
	 * the start-up test use.
	 */
	private final File root = new File(app.getFilesDir(), "joyCache/analyse/1001");
	/**
	 * Tests wait for this file to exist before relying on fetched settings.
	 */
	private final File cache = new File(app.getFilesDir(), "joyCache/setting/1001/cache");

	/** each test starts the analytics server afresh (Game.launch starts the SDK afresh) */
	@Before
	public void newProcess() {
		// Also called mid-test before a second Game.launch, so the server then holds only the new
		// process's traffic.
		AnalyticsServer.reset();
	}

	private static List<String> ids() {
		return AnalyticsServer.eventIds();
	}

	private static JsonObject event(String id) {
		// First event the server recorded with that id; get throws when there is none, so callers
		// wait for it with Game.until first.
		return AnalyticsServer.events().stream().filter(e -> e.get("e").getAsString().equals(id)).findFirst().get();
	}

	private static String p(String id, String key) {
		// Reads one key of the event's "p" object as a string, so numbers come back as text.
		return event(id).getAsJsonObject("p").get(key).getAsString();
	}

	private static List<String> batch(String id) {
		// Maps each upload to the ids in its events array and returns the first list holding id,
		// i.e. the whole batch in order, such as [b1, b2].
		return AnalyticsServer.uploads().stream().map(u -> u.getAsJsonArray("events").asList().stream()
				.map(e -> e.getAsJsonObject().get("e").getAsString()).collect(Collectors.toList()))
				.filter(l -> l.contains(id)).findFirst().get();
	}

	private List<File> files(String dir) {
		File[] list = new File(root, dir).listFiles();
		// listFiles gives null for a missing folder, so stored("l") is "" before the SDK makes it.
		return list == null ? Collections.emptyList() : Arrays.asList(list);
	}

	private static String read(File file) {
		try {
			// A file that fails to decode, for example one read mid-write, counts as "", so a
			// polling check just tries again.
			return CacheCodec.decompress(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	private String stored(String dir) {
		StringBuilder all = new StringBuilder();
		// Concatenates every decoded file, so a contains check finds an event in whichever file
		// holds it.
		files(dir).forEach(f -> all.append(read(f)));
		return all.toString();
	}

	private File write(String name, String id) throws Exception {
		File file = new File(root, name);
		file.getParentFile().mkdirs();
		// Writes a one-event array compressed as the SDK stores it, under the given name.
		Files.write(file.toPath(), CacheCodec.compress("[{\"e\":\"" + id + "\"}]"));
		return file;
	}

	@Test
	public void eventGoesUpAtOnceOnWifiOrWithUploadImmElseIsStoredAsIsAFailedOne() throws Exception {
		// On wifi the event goes up at once with n "wifi" and the logged-in account's id in its u
		// object, after the login event from accountLogin.
		Game.network(WIFI);
		Game.launch();
		CCAccount account = CCAccount.createAccount("p1");
		CCAccount.accountLogin(account);
		CCAnalyse.onEvent("buy", Map.of("item", "sword"), false);
		Game.until(() -> ids().contains("buy"));
		JsonObject buy = event("buy");
		assertEquals("sword", p("buy", "item"));
		assertEquals("wifi", buy.get("n").getAsString());
		assertEquals("p1", buy.getAsJsonObject("u").get("28").getAsString());
		assertTrue(ids().contains("login"));
		// On mobile the event is kept in l instead of sent.
		Game.network(MOBILE);
		CCAnalyse.onEvent("kept", false);
		Game.until(() -> stored("l").contains("\"kept\""));
		Game.network(WIFI);
		// With the server down a wifi event ends up in l as well, and the assertion below checks
		// neither stored event reached the server.
		AnalyticsServer.setDown(true);
		CCAnalyse.onEvent("lost", false);
		Game.until(() -> stored("l").contains("\"lost\""));
		AnalyticsServer.setDown(false);
		assertFalse(ids().contains("kept") || ids().contains("lost"));

		// Setting coco_uploadimm to "true" in the manifest meta-data makes the next process send
		// at once even on mobile, as the "now" event with n "mobile" shows.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("coco_uploadimm", "true");
		newProcess();
		Game.network(MOBILE);
		Game.launch();
		CCAnalyse.onEvent("now", false);
		Game.until(() -> ids().contains("now"));
		assertEquals("mobile", event("now").get("n").getAsString());
	}

	@Test
	public void mobileEventsGoUpInBatchesBySizeOrIntervalAndAFailedBatchIsKept() throws Exception {
		// Settings for this run: size 150, interval 3.
		AnalyticsServer.setSetting("analyse", "size", "150");
		AnalyticsServer.setSetting("analyse", "interval", "3");
		Game.network(MOBILE);
		Game.launch();
		// Waiting for the settings file makes sure the size and interval are in effect before any
		// event.
		Game.until(cache::exists);
		CCAnalyse.onEvent("b1", false);
		Game.until(() -> stored("l").contains("\"b1\""));
		File first = files("l").get(0);
		// The param is three 36-character UUIDs and a space, 109 characters, which the test
		// expects to send b1 and b2 as one batch and delete the file that held b1.
		CCAnalyse.onEvent("b2", Map.of("r", UUID.randomUUID() + " " + UUID.randomUUID() + UUID.randomUUID()), false);
		Game.until(() -> ids().contains("b2") && !first.exists());
		assertEquals(List.of("b1", "b2"), batch("b2"));
		CCAnalyse.onEvent("b3", false);
		Game.until(() -> stored("l").contains("\"b3\""));
		File second = files("l").get(0);
		// After the batch went up, b3 starts a new file.
		assertNotEquals(first, second);
		// Waits past the 3 s interval; with the server then down, b4 joins b3's file and the
		// failed upload leaves that file in place.
		Game.idleFor(3100);
		AnalyticsServer.setDown(true);
		CCAnalyse.onEvent("b4", false);
		Game.until(() -> read(second).contains("\"b4\""));
		Game.idleFor(1000);
		assertTrue(second.exists());
		AnalyticsServer.setDown(false);
		// A new start with the server up sends the kept file, b3 and b4 together, and deletes it.
		Game.launch();
		Game.until(() -> ids().contains("b4") && !second.exists());
		assertEquals(List.of("b3", "b4"), batch("b4"));
	}

	@Test
	public void storedFilesGoUpAtStartButOldOrMisnamedLowFilesAreDeleted() throws Exception {
		// Names are millisecond timestamps, a day being 86,400,000 ms: h1 is 30 days old in h,
		// recent 1 day and old 8 days in l, and junk has no number.
		long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
		File high = write("h/" + (now - 30 * day), "h1"), recent = write("l/" + (now - day), "recent");
		File old = write("l/" + (now - 8 * day), "old"), junk = write("l/junk", "junk");
		Game.network(MOBILE);
		Game.launch();
		// h1 and recent go up and are deleted; old and junk are deleted without being sent.
		Game.until(() -> ids().containsAll(List.of("h1", "recent")) && !high.exists() && !recent.exists());
		assertFalse(old.exists() || junk.exists());
		assertFalse(ids().contains("old") || ids().contains("junk"));
	}

	@Test
	public void settingsFromTheServerAreCachedAndReadAtTheNextStartAndDisableappStopsEvents() throws Exception {
		// disableapp "true" is set on the server before the first start.
		AnalyticsServer.setSetting("analyse", "disableapp", "true");
		Game.network(WIFI);
		Game.launch();
		Game.until(() -> cache.exists() && ids().contains("init")); // the start's init, sent before the settings came
		// The cached settings file decodes to JSON holding the server's value.
		assertEquals("true", new JSONObject(read(cache)).getJSONObject("analyse").getString("disableapp"));
		AnalyticsServer.reset();
		CCAnalyse.onEvent("x", false);
		newProcess();
		Game.launch();
		// One settings request shows the new process has started; from then on, neither its own
		// events nor y may reach the server.
		Game.until(() -> AnalyticsServer.settingsRequests().size() == 1);
		CCAnalyse.onEvent("y", false);
		Game.idleFor(1000);
		assertEquals(List.of(), ids());
		// A key absent from the settings returns the caller's default.
		assertTrue(SettingsManager.getInstance().getBoolean("analyse", "missing", true));
	}

	/** the device id kept in the app's own storage and taken from the copy that still reads; a GSM phone's cell read */
	@Test
	public void deviceIdStaysPrivateAndIsRepairedAndGsmCellIsRead() throws Exception {
		// With external storage mounted, the id must not be written to the public DCIM folder,
		// only to the app's own external DCIM/clog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Game.launch();
		Field uniqueId = DeviceUniqueId.class.getDeclaredField("uniqueId"), info = DeviceInfo.class.getDeclaredField("deviceInfo");
		uniqueId.setAccessible(true);
		info.setAccessible(true);
		// Clearing the static uniqueId makes the next getUniqueId work it out again instead of
		// returning the remembered one.
		uniqueId.set(null, null);
		String id = new DeviceUniqueId().getUniqueId(app);
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clog").exists());
		File stored = new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "clog");
		// The app's copy is broken; the next call must still return the same id from a copy that
		// reads and rewrite this file with it.
		Files.write(stored.toPath(), "{broken".getBytes());
		uniqueId.set(null, null);
		assertEquals(id, new DeviceUniqueId().getUniqueId(app));
		assertTrue(new String(Files.readAllBytes(stored.toPath())).contains(id));

		TelephonyManager tm = app.getSystemService(TelephonyManager.class);
		// A GSM phone with lac 7 and cid 42 and location permissions granted; clearing deviceInfo
		// makes getDeviceInfo read them afresh.
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(7, 42);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		info.set(null, null);
		JSONObject device = DeviceInfo.getDeviceInfo();
		assertEquals(Arrays.asList("GSM", "42", "7"), Arrays.asList(device.getString("53"), device.optString("60"), device.optString("61")));
	}

	@Test
	public void beginThenEndSendsOneEventWithTheDurationBetween() {
		Game.network(WIFI);
		Game.launch();
		CCAnalyse.onEventBegin("stage", Map.of("n", "1"), false);
		// Begin and end 1.2 s apart send one "stage" event whose d the test accepts as 1 or 2;
		// ending "never", which was never begun, sends nothing.
		Game.idleFor(1200);
		CCAnalyse.onEventEnd("stage");
		CCAnalyse.onEventEnd("never");
		CCAnalyse.onEvent("after", false);
		Game.until(() -> ids().containsAll(List.of("stage", "after")));
		// The extra 300 ms gives a duplicate "stage" time to arrive before it is counted.
		Game.idleFor(300);
		long d = event("stage").get("d").getAsLong();
		assertTrue(d == 1 || d == 2);
		assertEquals("1", p("stage", "n"));
		assertEquals(1, Collections.frequency(ids(), "stage"));
		assertFalse(ids().contains("never"));
	}

	@Test
	public void gameCallsSendTheirEventsWithTheirParamsAndCacheCodecRoundTrips() throws Exception {
		String text = "[{\"e\":\"关卡\"}]" + "x".repeat(5000);
		assertEquals(text, CacheCodec.decompress(CacheCodec.compress(text)));
		// The first 20 bytes of a compressed text: decompress must throw DataFormatException
		// rather than hang.
		byte[] cut = Arrays.copyOf(CacheCodec.compress(text), 20); // a file cut short: an error, at once
		// A daemon thread with a 10 s limit turns a hang into a failure (a TimeoutException is not
		// the ExecutionException expected) without keeping the JVM alive.
		Future<String> decoded = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; })
				.submit(() -> CacheCodec.decompress(cut));
		ExecutionException error = assertThrows(ExecutionException.class, () -> decoded.get(10, TimeUnit.SECONDS));
		assertTrue(error.getCause() instanceof DataFormatException);
		Game.network(WIFI);
		Game.launch();
		CCMission.onMissionBegin("m1");
		CCMission.onMissionCompleted("m1");
		CCMission.onMissionFailed("m2", "boss");
		// CCPayment.CARD is sent as payChannel "card" and 60 as vcAmount.
		CCPayment.onChargeRequest("o1", "com.dr.dsgl.60", 0.99, "USD", 60, CCPayment.CARD);
		CCPayment.onChargeSuccess("o1");
		CCPayment.onChargeFailed("o2", "cancel");
		CCVirtualCurrency.onReward(10, "daily", "gold");
		Game.until(() -> ids().containsAll(
				List.of("mission", "missionSucc", "missionFailed", "payRequest", "paySucc", "payFailed", "reward")));
		assertEquals("m1", p("mission", "missionId"));
		assertEquals("m1", p("missionSucc", "missionId"));
		assertEquals("boss", p("missionFailed", "cause"));
		assertEquals("com.dr.dsgl.60", p("payRequest", "iapId"));
		assertEquals(60, event("payRequest").getAsJsonObject("p").get("vcAmount").getAsDouble(), 0);
		assertEquals("card", p("payRequest", "payChannel"));
		assertEquals("o1", p("paySucc", "orderId"));
		assertEquals("cancel", p("payFailed", "reason"));
		assertEquals("gold", p("reward", "type"));
		assertEquals(10, event("reward").getAsJsonObject("p").get("vcAmount").getAsDouble(), 0);
	}
}
