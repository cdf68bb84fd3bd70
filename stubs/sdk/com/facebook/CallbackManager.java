// Stand-in for the Facebook Android SDK 4's CallbackManager (not served by any registry): takes the activity results
// of Facebook's login and share screens. The stand-in's login and share answer without a screen, so no activity
// result is ever theirs: onActivityResult answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
