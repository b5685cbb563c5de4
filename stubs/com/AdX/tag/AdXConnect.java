// Stand-in for the AdX tracking SDK's AdXConnect (an outside analytics SDK): the connection and each
// event are logged, and nothing is sent.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {
	private static final String TAG = "AdXConnect";

	public static void getAdXConnectInstance(Context context, boolean disableAdTracker, int testing) {
		Log.i(TAG, "getAdXConnectInstance(" + disableAdTracker + ", " + testing + ")");
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.i(TAG, "getAdXConnectEventInstance(" + event + ", " + data + ", " + currency + ")");
	}
}
