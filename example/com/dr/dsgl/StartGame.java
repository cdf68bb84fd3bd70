package com.dr.dsgl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dr.dsgl.host.NativeGame;
import com.dr.dsgl.host.Servers;
import com.jalbefen.base.AccountPlatform;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: Android launches the game, the native game sends "init", and Android's part is played here
 * (the main looper idled, each started activity built) until the game has received initSuccess.
 * Run: mvn -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	private int printed;

	@Test
	public void start() throws Exception {
		Servers.start();
		NativeGame.clear();
		xyj game = Robolectric.buildActivity(xyj.class).setup().get();
		AccountPlatform.onGameEvent("init", "");
		long end = System.currentTimeMillis() + 30 * 1000;
		while (!NativeGame.received().contains("j2cOnEvent initSuccess ") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(game).getNextStartedActivity();
			if (intent != null) {
				System.out.println("start activity " + intent.getComponent().getClassName());
				Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			}
			printReceived();
			Thread.sleep(10);
		}
		printReceived();
		assertTrue("the game received initSuccess", NativeGame.received().contains("j2cOnEvent initSuccess "));
	}

	/** prints the lines the game received since the last call */
	private void printReceived() {
		List<String> received = NativeGame.received();
		for (; printed < received.size(); printed++) {
			System.out.println(received.get(printed));
		}
	}
}
