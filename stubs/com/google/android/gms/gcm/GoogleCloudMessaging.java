// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, written for
// this project: no push service is reached; register returns a token made from the sender id
// and the package.
package com.google.android.gms.gcm;

import java.io.IOException;

import android.content.Context;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * Never throws here; the library's blocking register can throw IOException.
	 */
	public String register(String... senderIds) throws IOException {
		return "token-" + Integer.toHexString((String.join(",", senderIds) + "/"
				+ context.getPackageName()).hashCode());
	}
}
