/*
 * Connects a PlusClient and, once it is connected, reports the signed-in account and then the
 * visible people list through two callbacks supplied by the caller. The owning activity calls
 * startConnect to begin and onStop to disconnect. The last account seen is kept in memory, saved
 * as JSON under a fixed key, and returned by loadMe.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleCalls implements PlusClient.ConnectionCallbacks, PlusClient.OnConnectionFailedListener {

	private static final Logger logger = LoggerFactory.getLogger(GoogleCalls.class);
	private final GoogleAccountCallback accountCallback;
	private final FriendsCallback friendsCallback;
	private final PlusClient plusClient;
	/**
	 * Null until the first onConnected.
	 */
	private GoogleAccount me;

	public GoogleCalls(Activity activity, GoogleAccountCallback accountCallback, FriendsCallback friendsCallback) {
		this.accountCallback = accountCallback;
		this.friendsCallback = friendsCallback;
		plusClient = new PlusClient(activity, this, this);
	}

	public void startConnect() {
		if (plusClient.isConnected()) {
			// When already connected, it reports at once instead of connecting again.
			onConnected();
		} else {
			plusClient.connect();
		}
	}

	@Override
	public void onConnected() {
		Person person = plusClient.getCurrentPerson();
		// The account name is stored in the email field; the friends built below get null there.
		me = new GoogleAccount(person.getId(), person.getDisplayName(), plusClient.getAccountName());
		logger.info("google account:{}", me.getId());
		// Written on every connect, so the key holds the latest account.
		AppUtils.saveValue("google_plus_account_save", new Gson().toJson(me));
		accountCallback.postGoogleAccount(me);
		// Friends are posted later, in a separate call, so a caller gets postGoogleAccount first.
		plusClient.loadVisiblePeople(new PlusClient.OnPeopleLoadedListener() {
			@Override
			public void onPeopleLoaded(List<Person> people) {
				List<GoogleAccount> friends = new ArrayList<GoogleAccount>();
				for (Person friend : people) {
					friends.add(new GoogleAccount(friend.getId(), friend.getDisplayName(), null));
				}
				friendsCallback.postFriends(friends);
			}
		});
	}

	@Override
	public void onConnectionFailed() {
		// Only logs; neither callback is called, so a caller waiting for an account receives
		// nothing.
		logger.warn("google connect failed: no account signed in");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the sign-in client answers connect itself; no sign-in screen returns a result here
		logger.info("google onActivityResult requestCode:{} resultCode:{}", requestCode, resultCode);
	}

	public void onStop() {
		if (plusClient.isConnected()) {
			plusClient.disconnect();
		}
	}

	public GoogleAccount loadMe() {
		return me;
	}

	public static class GoogleAccount {
		private String id;
		private String displayName;
		private String email;

		public GoogleAccount(String id, String displayName, String email) {
			this.id = id;
			this.displayName = displayName;
			this.email = email;
		}

		public String getId() {
			return id;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getEmail() {
			return email;
		}
	}

	public interface GoogleAccountCallback {
		void postGoogleAccount(GoogleAccount account);
	}

	public interface FriendsCallback {
		void postFriends(List<GoogleAccount> friends);
	}
}
