/*
 * Looks up a resource id by name and type in this app's package, returning 0 when there is none.
 */
package com.fendedex.model;

import android.content.Context;

public class ResUtils {

	public static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
