package com.nordanix.plugins.ajavatools;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AJTGameInfo {
	private static final XLogger mLog = XLoggerFactory.getXLogger(AJTGameInfo.class);

	/**
	 * The game's versionName from its manifest, or null if the package cannot be read.
	 */
	public static String getVersionName() {
		mLog.entry();

		final Activity activity = AJavaTools.getActivity();
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			mLog.error("Failed to read the version name", e);
			return null;
		}
	}
}
