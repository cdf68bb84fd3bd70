// Stand-in for Google Play services' Google+ sign-in client (not served by any registry): connect answers on the UI
// thread: the account set by the caller (a test) with setAccount is signed in (onConnected), nobody set:
// onConnectionFailed. loadVisiblePeople answers with the friends set with setFriends.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PlusClient {

	public interface ConnectionCallbacks {
		void onConnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed();
	}

	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(List<Person> people);
	}

	private static volatile Person account;
	private static volatile String accountEmail;
	private static volatile List<Person> friends = Collections.emptyList();

	/** The Google account signed in on the device; a null id: nobody. */
	public static void setAccount(String id, String displayName, String email) {
		account = id == null ? null : new Person(id, displayName);
		accountEmail = email;
	}

	/** The account's friends, id to display name, in order. */
	public static void setFriends(Map<String, String> idToName) {
		List<Person> people = new ArrayList<Person>();
		for (Map.Entry<String, String> friend : idToName.entrySet()) {
			people.add(new Person(friend.getKey(), friend.getValue()));
		}
		friends = people;
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private Person currentPerson;
	private String accountName;

	public PlusClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					connectionFailedListener.onConnectionFailed();
				} else {
					currentPerson = account;
					accountName = accountEmail;
					connectionCallbacks.onConnected();
				}
			}
		});
	}

	public void disconnect() {
		currentPerson = null;
		accountName = null;
	}

	public boolean isConnected() {
		return currentPerson != null;
	}

	/**
	 * Null when not connected here; the real client throws IllegalStateException.
	 */
	public Person getCurrentPerson() {
		return currentPerson;
	}

	public String getAccountName() {
		return accountName;
	}

	/**
	 * This stub answers even when not connected, unlike the real client, which throws.
	 */
	public void loadVisiblePeople(final OnPeopleLoadedListener listener) {
		final List<Person> people = friends;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPeopleLoaded(people);
			}
		});
	}
}
