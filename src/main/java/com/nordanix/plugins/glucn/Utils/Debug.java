/*
 * Writes messages to the Android log under one fixed tag at error, warning or debug level, but
 * only after SetDebug(true); until then every call is dropped.
 */
package com.nordanix.plugins.glucn.Utils;

import android.util.Log;

public class Debug {
	private static final String TAG = "AGlucnTools";
	private static boolean isDebug = false;
	public static void SetDebug(boolean debug) {
		isDebug = debug;
	}
	public static void LogError(String str)
	{
		if (isDebug)
			Log.e(TAG, str);
	}
	public static void LogWarning(String str)
	{
		if (isDebug)
			Log.w(TAG, str);
	}
	
	public static void LogDebug(String str)
	{
		if (isDebug)
			Log.d(TAG, str);
	}
}
