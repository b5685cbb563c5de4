/*
 * Feeds app launch and custom events to the NanigansEventManager singleton, gated by one static
 * flag that init sets and destroy clears. init needs both app ids. Without them it returns with
 * the flag still false, so each trackEvent call logs an error and returns, and destroy does
 * nothing. Event types are mapped from text to the SDK's TYPE enum, and values are wrapped in
 * NanigansEventParameter objects.
 */
package com.nordanix.plugins.astats.nanigans;

import com.nordanix.plugins.astats.AStatsPlatformEnvironment;
import com.nanigans.android.sdk.NanigansEventManager;
import com.nanigans.android.sdk.NanigansEventParameter;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class GluNanigans {
	private final static XLogger mLogger = XLoggerFactory.getXLogger(GluNanigans.class);

	private static boolean mNanigansInitialized = false;

	public static void destroy() {
		if (mNanigansInitialized) {
			// The flag is cleared before onDestroy, so a second destroy call does nothing.
			mNanigansInitialized = false;
			NanigansEventManager.getInstance().onDestroy();
		}
	}

	/**
	 * Each element is cast to String, so a non-String element throws ClassCastException.
	 */
	private static String[] getStringArrayFromObjectArray(Object[] paramValue) {
		final String[] convertedValue = new String[paramValue.length];
		for (int i = 0; i < paramValue.length; i++) {
			convertedValue[i] = (String) paramValue[i];
		}
		return convertedValue;
	}

	public static void init(AStatsPlatformEnvironment platformEnvironment, final String nanigansAppId,
			final String facebookAppId, final String userId, final boolean isDebugMode) {
		mLogger.entry(platformEnvironment, nanigansAppId, facebookAppId, userId, isDebugMode);

		if (nanigansAppId == null || nanigansAppId.equals("") || facebookAppId == null
				|| facebookAppId.equals("")) {
			mLogger.debug("Either nanigansAppId or facebookAppId is not set. Will not be initializing nanigans!!!");
			return;
		}
		int intNanigansAppId = 0;
		// Example: "  " passes the empty check above but trims to length 0, so the id stays 0. A
		// non-numeric id such as "12a" makes parseInt throw NumberFormatException.
		if (nanigansAppId != null && nanigansAppId.trim().length() > 0) {
			intNanigansAppId = Integer.parseInt(nanigansAppId);
		}

		NanigansEventManager.getInstance().onApplicationCreate(
				platformEnvironment.getCurrentActivity().getApplicationContext(), facebookAppId,
				intNanigansAppId);
		// The flag is set right after onApplicationCreate, before the user id, launch event and
		// debug setting are applied.
		mNanigansInitialized = true;

		if (userId != null && userId.length() > 0) {
			NanigansEventManager.getInstance().setUserId(userId);
		}
		NanigansEventManager.getInstance().trackAppLaunch(null, new NanigansEventParameter[] {});

		// setDebug is applied only after the launch event has been tracked.
		NanigansEventManager.getInstance().setDebug(isDebugMode);
	}

	private static NanigansEventManager.TYPE parseEventType(String eventType) {
		NanigansEventManager.TYPE type = null;
		if (eventType != null) {
			// Matching ignores case, and Locale.ENGLISH keeps lowercasing stable across device
			// locales. Any other text, or null, yields a null type that is passed to the SDK
			// unchanged.
			eventType = eventType.toLowerCase(Locale.ENGLISH);
			if (eventType.equals("user")) {
				type = NanigansEventManager.TYPE.USER;
			} else if (eventType.equals("purchase")) {
				type = NanigansEventManager.TYPE.PURCHASE;
			}
		}
		return type;
	}

	public static void trackEvent(final String eventType, final String eventTag,
			final String eventValue) {
		mLogger.entry(eventType, eventTag, eventValue);

		if (!mNanigansInitialized) {
			mLogger.error("Nanigans is not initialized");
			return;
		}

		final NanigansEventParameter params[] = new NanigansEventParameter[1];
		// Example: trackEvent("purchase", "gem_pack", "4.99") sends TYPE.PURCHASE with one
		// parameter named value that holds ["4.99"].
		params[0] = new NanigansEventParameter("value", new Object[] { eventValue });

		NanigansEventManager.getInstance().trackNanigansEvent(parseEventType(eventType), eventTag,
				params);
	}

	public static void trackEvent(final String eventType, final String eventTag,
			final Map<String, String[]> parameters) {
		mLogger.entry(eventType, eventTag, parameters);

		if (!mNanigansInitialized) {
			mLogger.error("Nanigans is not initialized");
			return;
		}

		// Parameters are filled from the end of the array backwards.
		int i = parameters.size() - 1;
		// A null map throws NullPointerException at size(); an empty map sends a zero-length
		// parameter array.
		final NanigansEventParameter params[] = new NanigansEventParameter[parameters.size()];
		final Iterator<Entry<String, String[]>> itrSetParameters = parameters.entrySet().iterator();
		while (itrSetParameters.hasNext()) {
			Entry<String, String[]> entry = itrSetParameters.next();
			String paramName = entry.getKey();
			// Each value's elements are copied into a new String array.
			String[] paramValue = getStringArrayFromObjectArray(entry.getValue());

			// Example: if entries iterate as a then b, b lands at index 1 and a at index 0 only
			// when reversed, so a ends at index 1 and b at index 0, the reverse of iteration
			// order.
			params[(i--)] = new NanigansEventParameter(paramName, paramValue);
		}
		NanigansEventManager.getInstance()
				.trackNanigansEvent(parseEventType(eventType), eventTag, params);
	}
}
