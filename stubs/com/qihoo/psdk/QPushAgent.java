// Stand-in for Qihoo's push SDK (QPushAgent), outside this project. Each call is logged; nothing
// registers with a server, so the app and register ids are empty.
package com.qihoo.psdk;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class QPushAgent {
	private static final String TAG = "QPushAgent";

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static String getAppId(Context context) {
		Log.i(TAG, "getAppId");
		return "";
	}

	public static String getRegisterId(Context context) {
		Log.i(TAG, "getRegisterId");
		return "";
	}

	public static void setAlias(Context context, String alias) {
		Log.i(TAG, "setAlias " + alias);
	}

	public static void setTags(Context context, Set<String> tags) {
		Log.i(TAG, "setTags " + tags);
	}

	public static void setTagsAndAlias(Context context, String alias, Set<String> tags) {
		Log.i(TAG, "setTagsAndAlias " + alias + " " + tags);
	}
}
