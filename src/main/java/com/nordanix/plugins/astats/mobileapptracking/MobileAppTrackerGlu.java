/*
 * Drives the MobileAppTracker SDK from static state shared by all callers, and keeps a private
 * SharedPreferences store named astats_mat. init sets up both: it opens the store on the calling
 * thread, then hands SDK setup to the UI thread, which also records an "open" action. Until the
 * tracker exists, every tracking method returns without doing anything. Until the store is open,
 * reads return 0 or false and writes are ignored. The store holds a cumulative time value and one
 * handled flag per event name.
 */
package com.nordanix.plugins.astats.mobileapptracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordanix.plugins.astats.AStats;
import com.nordanix.plugins.astats._amiscutils.AndroidUtils;
import com.mobileapptracker.MobileAppTracker;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class MobileAppTrackerGlu {
	private static final XLogger log = XLoggerFactory.getXLogger(MobileAppTrackerGlu.class);

	private static final String ADVERTISER_ID = "2376";

	private static final String TIME_PROPERTY = "time";
	private static final String EVENT_PROPERTY_PREFIX = "handled_";

	/**
	 * Assigned only inside the UI-thread setup in init; while it is null, tracking is off.
	 */
	private static MobileAppTracker mobileAppTracker;
	/**
	 * init assigns this before SDK setup, so the stored time and flags still work when SDK setup
	 * fails.
	 */
	private static SharedPreferences properties;

	public static long getCumulativeTime() {
		log.entry();
		long result = 0;
		if (properties != null) {
			result = properties.getLong(TIME_PROPERTY, 0);
		}
		log.exit(result);
		return result;
	}

	/**
	 * Example: "tutorial_done" maps to the key "handled_tutorial_done".
	 */
	private static String getEventPropertyName(final String eventName) {
		return EVENT_PROPERTY_PREFIX + eventName;
	}

	public static void init(final String packageName, final String conversionKey, final String googleAdId, final boolean limitAds) {
		log.entry(packageName, conversionKey, googleAdId, limitAds);
		// A null or empty key disables the whole class, because properties and mobileAppTracker
		// then stay null.
		if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(conversionKey)) {
			final Context context = UnityPlayer.currentActivity;
			if (null == context) {
				// This is thrown outside the try below, so a missing activity reaches the caller
				// instead of being logged.
				throw new IllegalStateException("No current activity");
			}

			properties = context.getSharedPreferences("astats_mat", Context.MODE_PRIVATE);

			try {
				AndroidUtils.runOnUIThreadBlocking(UnityPlayer.currentActivity, new Callable<Object>() {
					public Object call() {
						MobileAppTracker.init(context, ADVERTISER_ID, conversionKey);
						mobileAppTracker = MobileAppTracker.getInstance();
						// The advertising id is set only when non-empty; limitAds is used only
						// together with it.
						if (googleAdId != null && googleAdId.length() != 0) {
							mobileAppTracker.setGoogleAdvertisingId(googleAdId, limitAds);
						}
						mobileAppTracker.setDebugMode(AStats.isDebug());
						mobileAppTracker.setPackageName(packageName);

						// This runs inside the setup, so the first "open" is measured as soon as
						// the tracker exists.
						trackOpens();

						return null;
					}
				});
			} catch (final Exception e) {
				// Setup failures are logged and swallowed; the tracker may then stay null, and
				// tracking calls are skipped.
				log.error("Failed to initialize MobileAppTracking", e);
			}

		} else {
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("**********                WARNING                **********");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("MAT is disabled, because no keys were passed in.");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
		}
	}

	public static boolean isEventHandled(final String eventName) {
		log.entry(eventName);
		boolean result = false;
		if (properties != null) {
			final String property = getEventPropertyName(eventName);
			result = properties.getBoolean(property, false);
		}
		log.exit(result);
		return result;
	}

	public static void setCumulativeTime(final long time) {
		log.entry(time);
		if (properties != null) {
			final SharedPreferences.Editor editor = properties.edit();
			editor.putLong(TIME_PROPERTY, time);
			// commit writes synchronously, so the value is stored when this returns.
			editor.commit();
		}
	}

	public static void setEventHandled(final String eventName, final boolean handled) {
		log.entry(eventName, handled);
		if (properties != null) {
			final SharedPreferences.Editor editor = properties.edit();
			final String property = getEventPropertyName(eventName);
			if (handled) {
				editor.putBoolean(property, true);
			} else {
				// A removed key reads back as false through the default in isEventHandled, the
				// same as a stored false.
				editor.remove(property);
			}
			editor.commit();
		}
	}

	public static void trackAction(final String eventName) {
		log.entry(eventName);
		if (mobileAppTracker != null) {
			// The empty-name check runs only once the tracker exists; before that, an empty name
			// is silently ignored.
			if (TextUtils.isEmpty(eventName)) {
				throw new IllegalArgumentException("eventName cannot be empty");
			}
			mobileAppTracker.measureAction(eventName);
		}
	}

	public static void trackOpens() {
		log.entry();
		if (mobileAppTracker != null) {
			mobileAppTracker.measureAction("open");
		}
	}

	public static void trackRevenue(final String eventName, final double amount, final String currencyCode) {
		log.entry(eventName, amount, currencyCode);
		if (mobileAppTracker != null) {
			mobileAppTracker.measureAction(eventName, amount, currencyCode);
		}
	}
}
