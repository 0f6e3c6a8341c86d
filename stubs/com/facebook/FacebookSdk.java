// Stand-in of the Facebook SDK.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		// Null before sdkInitialize here; the SDK throws.
		return applicationContext;
	}
}
