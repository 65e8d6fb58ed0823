// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar, written for this
// project: no push service is reached; register stores an id made from the sender id and the
// package, which getRegistrationId then returns.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * Does nothing in this stub, unlike the library's checkDevice, which throws when the device
	 * cannot use GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" before register. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String id = "reg-" + Integer.toHexString((String.join(",", senderIds) + "/"
				+ context.getPackageName()).hashCode());
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REG_ID, id).commit();
	}
}
