// Stand-in for the expansion-file downloader library's Helpers (outside code that no served library
// has): GetProperty reads a key from the app's settings file in its assets, and Log.e logs.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Helpers {
	public static final String SETTINGS_FILE = "settings.properties";

	public static String GetProperty(Context context, String key) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(SETTINGS_FILE);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("Helpers", "Cannot read " + SETTINGS_FILE + ": " + e);
			return null;
		}
		return properties.getProperty(key);
	}

	public static class Log {
		public static void e(String tag, String message) {
			android.util.Log.e(tag, message);
		}
	}
}
