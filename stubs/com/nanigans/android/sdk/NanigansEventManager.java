// Stand-in for the Nanigans SDK's NanigansEventManager (an outside analytics SDK): one manager whose
// setup, launch and events are logged; nothing is sent.
package com.nanigans.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class NanigansEventManager {
	private static final String TAG = "NanigansEventManager";
	private static final NanigansEventManager sInstance = new NanigansEventManager();

	public enum TYPE {
		USER, PURCHASE
	}

	public static NanigansEventManager getInstance() {
		return sInstance;
	}

	public void onApplicationCreate(Context context, String facebookAppId, int nanigansAppId) {
		Log.i(TAG, "onApplicationCreate(" + facebookAppId + ", " + nanigansAppId + ")");
	}

	public void setUserId(String userId) {
		Log.i(TAG, "setUserId(" + userId + ")");
	}

	public void trackAppLaunch(String userId, NanigansEventParameter... params) {
		Log.i(TAG, "trackAppLaunch(" + userId + ", " + Arrays.toString(params) + ")");
	}

	public void setDebug(boolean debug) {
		Log.i(TAG, "setDebug(" + debug + ")");
	}

	public void trackNanigansEvent(TYPE type, String name, NanigansEventParameter... params) {
		Log.i(TAG, "trackNanigansEvent(" + type + ", " + name + ", " + Arrays.toString(params) + ")");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
	}
}
