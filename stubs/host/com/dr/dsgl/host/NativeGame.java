// Stand-in for the native game (libclient, the Cocos2d-x game's C++ side): a Robolectric shadow of AccountPlatform's
// native j2cOnEvent / j2cSetParam that keeps what the game received, in order; send() is the game calling onGameEvent.
package com.dr.dsgl.host;

import com.jalbefen.base.AccountPlatform;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AccountPlatform.class, isInAndroidSdk = false)
public class NativeGame {
	private static final List<String> received = new ArrayList<>();

	/**
	 * Replaces the native call into the game; this shadow only records it.
	 */
	@Implementation
	protected static void j2cOnEvent(String eventName, String param) {
		add("j2cOnEvent " + eventName + " " + param);
	}

	@Implementation
	protected static void j2cSetParam(String key, String value) {
		add("j2cSetParam " + key + "=" + value);
	}

	private static synchronized void add(String line) {
		received.add(line);
	}

	/** what the game received so far, in order: "j2cOnEvent <event> <params>" and "j2cSetParam <key>=<value>" */
	public static synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	public static synchronized void clear() {
		received.clear();
	}

	/** the game's call into Java: AccountPlatform.onGameEvent(event, "key:value,...") */
	public static void send(String event, String params) {
		AccountPlatform.onGameEvent(event, params);
	}
}
