// Stand-in for the Kontagent analytics SDK (an outside SDK): debug switches, sessions, custom events,
// revenue and device information are logged, and nothing is sent.
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Kontagent {
	private static final String TAG = "Kontagent";

	public static void enableDebug() {
		Log.i(TAG, "enableDebug()");
	}

	public static void disableDebug() {
		Log.i(TAG, "disableDebug()");
	}

	public static void startSession(String apiKey, Context context, String mode) {
		Log.i(TAG, "startSession(" + apiKey + ", " + mode + ")");
	}

	public static void stopSession() {
		Log.i(TAG, "stopSession()");
	}

	public static void customEvent(String eventName, Map<String, String> params) {
		Log.i(TAG, "customEvent(" + eventName + ", " + params + ")");
	}

	public static void revenueTracking(int value, Map<String, String> params) {
		Log.i(TAG, "revenueTracking(" + value + ", " + params + ")");
	}

	public static void sendDeviceInformation(Map<String, String> params) {
		Log.i(TAG, "sendDeviceInformation(" + params + ")");
	}
}
