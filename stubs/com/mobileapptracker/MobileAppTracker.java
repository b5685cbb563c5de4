// Stand-in for the MobileAppTracker attribution SDK (an outside SDK): one tracker whose settings and
// measured actions are logged; nothing is sent.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	private static final String TAG = "MobileAppTracker";
	private static MobileAppTracker sInstance;

	public static void init(Context context, String advertiserId, String conversionKey) {
		Log.i(TAG, "init(" + advertiserId + ", " + conversionKey + ")");
		sInstance = new MobileAppTracker();
	}

	public static MobileAppTracker getInstance() {
		return sInstance;
	}

	public void setGoogleAdvertisingId(String adId, boolean limitAdTracking) {
		Log.i(TAG, "setGoogleAdvertisingId(" + adId + ", " + limitAdTracking + ")");
	}

	public void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode(" + debug + ")");
	}

	public void setPackageName(String packageName) {
		Log.i(TAG, "setPackageName(" + packageName + ")");
	}

	public void measureAction(String eventName) {
		Log.i(TAG, "measureAction(" + eventName + ")");
	}

	public void measureAction(String eventName, double revenue, String currency) {
		Log.i(TAG, "measureAction(" + eventName + ", " + revenue + ", " + currency + ")");
	}
}
