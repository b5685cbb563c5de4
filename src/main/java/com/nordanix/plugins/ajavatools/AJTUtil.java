package com.nordanix.plugins.ajavatools;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AJTUtil {
	private static final XLogger mLog = XLoggerFactory.getXLogger(AJTUtil.class);

	private static final String SETTINGS_FILE = "settings.properties";
	private static final String PREFERENCES_NAME = "AJavaTools";
	private static final String KEY_RUN_COUNT = "RUN_COUNT";

	private static Map<String, String> sProperties;
	private static int sRunCount;

	/**
	 * The settings file in the game's assets, read once and then shared by every caller. An
	 * unreadable file gives an empty map, and the next call tries again.
	 */
	public static synchronized Map<String, String> getProperties() {
		mLog.entry();

		if (sProperties == null) {
			final Properties properties = new Properties();
			try {
				final InputStream is = AJavaTools.getActivity().getAssets().open(SETTINGS_FILE);
				try {
					properties.load(is);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				mLog.error("Failed to read " + SETTINGS_FILE, e);
				return new HashMap<String, String>();
			}

			final Map<String, String> map = new HashMap<String, String>();
			for (String key : properties.stringPropertyNames()) {
				map.put(key, properties.getProperty(key));
			}
			sProperties = map;
		}
		return sProperties;
	}

	/**
	 * How many runs came before this one: 0 on the first launch.
	 */
	public static int getRunCount() {
		return sRunCount;
	}

	// Keeps the count of earlier runs for getRunCount and stores this run in the preferences.
	static void countRun(Context context) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		sRunCount = preferences.getInt(KEY_RUN_COUNT, 0);
		preferences.edit().putInt(KEY_RUN_COUNT, sRunCount + 1).commit();
		mLog.debug("Run count: {}", sRunCount);
	}
}
