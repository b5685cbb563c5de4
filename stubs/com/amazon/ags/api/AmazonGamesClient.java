// Stand-in for Amazon GameCircle's client (a sign-in service, a host): initialize is logged and
// reaches no server, so the service never answers ready.
package com.amazon.ags.api;

import android.app.Activity;
import android.util.Log;

import java.util.EnumSet;

public class AmazonGamesClient {
	private static final String TAG = "AmazonGamesClient";

	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		Log.i(TAG, "initialize(" + activity.getClass().getName() + ", " + features + ")");
	}
}
