package com.dr.dsgl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dr.dsgl.host.AccountServer;
import com.dr.dsgl.host.NativeGame;
import com.dr.dsgl.host.Servers;
import com.valnetec.analyse.EventManager;
import com.valnetec.analyse.SettingsManager;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Plays Android's and the native game's part for the tests: launches xyj, idles the main looper, builds started activities. */
public final class Game {
	/**
	 * Activities built by step, in start order. Each launch clears it.
	 */
	public static final List<Activity> built = new ArrayList<>();

	/** starts the server stand-ins and launches the game as a new process (the analytics SDK's singletons afresh) */
	public static xyj launch() {
		// Nulling the static instance fields makes the next use create new singletons, as a new
		// process would.
		for (Class<?> c : new Class<?>[] {EventManager.class, SettingsManager.class}) {
			try {
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		Servers.start();
		AccountServer.reset();
		NativeGame.clear();
		built.clear();
		// setup takes the activity through create to resume.
		return Robolectric.buildActivity(xyj.class).setup().get();
	}

	/** launches the game and sends init until it has received initSuccess */
	public static xyj init() {
		xyj game = launch();
		NativeGame.send("init", "");
		until(() -> received("j2cOnEvent initSuccess "));
		return game;
	}

	public static boolean received(String line) {
		return NativeGame.received().contains(line);
	}

	/** plays Android's part (main looper idled, each started activity built) until done holds; fails after 60 s */
	public static void until(BooleanSupplier done) {
		// Wall-clock limit; each loop idles the looper and sleeps a little.
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the game received " + NativeGame.received());
			}
			step();
		}
	}

	/** plays Android's part for a while, for checks that something does not happen */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	private static void step() {
		// Runs everything posted to the main looper so far, then builds at most one started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent != null) {
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				built.add(Robolectric.buildActivity(cls, intent).setup().get());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		try {
			// The short sleep lets worker threads progress between idles.
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** the device is on that network (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE), connected */
	public static void network(int type) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** the last activity of that class that the game started and the test built */
	public static <T extends Activity> T started(Class<T> cls) {
		// Searches newest first. Returns null if none was built since the last launch or clear.
		for (int i = built.size() - 1; i >= 0; i--) {
			if (cls.isInstance(built.get(i))) {
				return cls.cast(built.get(i));
			}
		}
		return null;
	}
}
