package com.nordanix.plugins.ajavatools;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.common.base.Preconditions;
import com.nordanix.plugins.Cocos2dPlatformEnvironment;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Device and game facts for the plugins. init must run first: every other call reads the game
 * activity from the platform environment given to it.
 */
public class AJavaTools {
	private static final XLogger mLog = XLoggerFactory.getXLogger(AJavaTools.class);

	private static Cocos2dPlatformEnvironment sPlatformEnvironment;
	private static Cocos2dAJavaToolsCallbacks sCallbacks;

	/**
	 * Each init counts one run of the game (AJTUtil.getRunCount).
	 */
	public static void init(Cocos2dPlatformEnvironment platformEnvironment, Cocos2dAJavaToolsCallbacks callbacks,
			boolean debug) {
		mLog.entry(platformEnvironment, callbacks, debug);

		sPlatformEnvironment = Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");
		sCallbacks = Preconditions.checkNotNull(callbacks, "callbacks == null");

		AJTUtil.countRun(getActivity());
	}

	static Activity getActivity() {
		Preconditions.checkState(sPlatformEnvironment != null, "AJavaTools.init has not run");
		return sPlatformEnvironment.getCurrentActivity();
	}

	/**
	 * Google Play services' advertising ID, or null when it cannot be read. The client blocks, so
	 * this is not for the UI thread.
	 */
	public static String getAdvertisingID() {
		mLog.entry();

		final AdvertisingIdClient.Info info = getAdvertisingIdInfo();
		return (info != null) ? info.getId() : null;
	}

	/**
	 * True when the user limits ad tracking. False when the ID cannot be read, since then there is
	 * no ID to send.
	 */
	public static boolean getAdvertisingIDOptOutFlag() {
		mLog.entry();

		final AdvertisingIdClient.Info info = getAdvertisingIdInfo();
		return (info != null) && info.isLimitAdTrackingEnabled();
	}

	private static AdvertisingIdClient.Info getAdvertisingIdInfo() {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
		} catch (Exception e) {
			mLog.warn("Failed to read the advertising ID", e);
			return null;
		}
	}
}
