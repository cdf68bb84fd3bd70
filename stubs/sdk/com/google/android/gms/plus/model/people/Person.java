// Stand-in for Google Play services' Google+ Person (not served by any registry): a Google user's id and name.
package com.google.android.gms.plus.model.people;

/**
 * A class here; the library's Person is an interface.
 */
public class Person {

	private final String id;
	private final String displayName;

	public Person(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
