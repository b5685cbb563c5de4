/*
 * Wraps the static com.kontagent.Kontagent SDK for one app key. The constructor fixes the key, the
 * "test" or "production" mode, the debug flag and two data sets. init applies the debug setting
 * and opens the first session. Every event, session marker and revenue call goes through toParams,
 * which turns flattened key/value arrays into the SDK's parameter map and packs extra data into a
 * JSON "data" value. Session markers are sent as custom events whose st1 is APP and whose st2
 * names the marker.
 */
package com.nordanix.plugins.astats.kontagent;

import com.nordanix.plugins.astats.AStatsPlatformEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONStringer;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 *
 * Integrates the Kontagent native SDK as a stats plugin.
 *
 */
public class Kontagent {
	private final XLogger mLog = XLoggerFactory.getXLogger(getClass()); 

	/**
	 * Upper bound, in characters, on the "data" value; toParams replaces a longer value with a
	 * fixed dropped-data marker.
	 */
	private static final int MAX_JSON_DATA_LENGTH							= 1000;

	private final AStatsPlatformEnvironment mPlatformEnvironment;
	private final String mKey;
	private final String mMode;
	private final boolean mDebug;
	
	/**
	 * Session start data as alternating keys and values, added as extra data to each SESSION_START
	 * event; empty when none was given.
	 */
	private final String[] mSessionStartData;
	/**
	 * Merged into the JSON "data" of every event and revenue call; it is copied here, so later
	 * changes to the caller's map are not seen.
	 */
	private final Map<String, String> mEventData;

	public Kontagent(AStatsPlatformEnvironment platformEnvironment, String key, boolean debug, boolean test,
			Map<String, String> sessionStartData, Map<String, String> eventData) {
        mLog.entry(platformEnvironment, key, debug, test, sessionStartData, eventData);
		mPlatformEnvironment = platformEnvironment;
		mKey = key;
		mMode = test ? "test" : "production";
		mDebug = debug;

		if (sessionStartData != null) {
			// Flattened as key, value, key, value, ...
			mSessionStartData = new String[sessionStartData.size() * 2];
			int i = 0;
			final Iterator<Entry<String, String>> iterator = sessionStartData.entrySet().iterator();
			// Pair order follows the iteration order of the given map, so {a=1, b=2} may become
			// [a, 1, b, 2] or [b, 2, a, 1].
			while (iterator.hasNext()) {
				final Entry<String, String> entry = iterator.next();
				mSessionStartData[i] = entry.getKey();
				mSessionStartData[i + 1] = entry.getValue();
				i += 2;
			}

		} else {
			mSessionStartData = new String[0];
		}
		
		mEventData = new HashMap<String, String>();
		if (eventData != null) {
			mEventData.putAll(eventData);
		}
	}	
	    
	public void destroy() {
		// Teardown ends the session, which also sends a SESSION_STOP event.
		stopSession();
	}

	public void init() {
        mLog.entry();
		if (mDebug) {
			com.kontagent.Kontagent.enableDebug();
		} else {
			com.kontagent.Kontagent.disableDebug();
		}
		
		// Passing true adds an APP_START event before SESSION_START; later startSession calls send
		// only SESSION_START.
		startSessionImpl(true);

		com.kontagent.Kontagent.sendDeviceInformation(null);
	}
	
	public void logEvent(final String eventName) {
        mLog.entry(eventName);
		logEventImpl(eventName, null, null);
	}
	
	/**
	 * params and data are flattened key/value arrays and need an even length; with an odd length,
	 * toParams throws ArrayIndexOutOfBoundsException.
	 */
	public void logEvent(final String eventName, final String[] params, final String[] data) {
        mLog.entry(eventName, params, data);
		logEventImpl(eventName, params, data);
	}
	
	private void logEventImpl(final String eventName, final String[] params, final String[] data) {
		final Map<String,String> kontagentParams = toParams(params, data);
		mLog.debug("customEvent({}, {})", eventName, kontagentParams);
		com.kontagent.Kontagent.customEvent(eventName, kontagentParams);
	}

	public void startSession() {
        mLog.entry();
		startSessionImpl(false);
	}

	public void stopSession() {
        mLog.entry();
		// Example: with empty event data this sends customEvent("SESSION_STOP", {st1=APP,
		// st2=SESSION_STOP, data={}}), and it does so before the SDK session is closed.
		logEventImpl("SESSION_STOP", new String[] { "st1", "APP", "st2", "SESSION_STOP" }, null);

		com.kontagent.Kontagent.stopSession();
	}

	public void trackRevenue(final int revenue) {
        mLog.entry(revenue);
		trackRevenueImpl(revenue, null, null);
	}

	public void trackRevenue(final int revenue, final String[] params, final String[] data) {
        mLog.entry(revenue, params, data);
		trackRevenueImpl(revenue, params, data);
	}

	private void startSessionImpl(final boolean autoStart) {
		// The activity is read at call time, so each new session uses whatever activity the
		// platform environment reports then.
		com.kontagent.Kontagent.startSession(mKey, mPlatformEnvironment.getCurrentActivity(), mMode);
		
		if (autoStart) {
			logEventImpl("APP_START", new String[] { "st1", "APP", "st2", "APP_START" }, null);
		}
		logEventImpl("SESSION_START", new String[] { "st1", "APP", "st2", "SESSION_START" }, mSessionStartData);
	}

	// Both arrays hold flattened key/value pairs; the data pairs are merged with mEventData into a JSON "data" param.
	private Map<String, String> toParams(final String[] params, final String[] defaultData) {
		// When params repeats a key, the later value overwrites the earlier one.
		final Map<String, String> result = new HashMap<String, String>();
		if (params != null) {
			for (int i = 0; i < params.length; i += 2) {
				final String key = params[i];
				final String value = params[i + 1];

				result.put(key, value);
			}
		}
		
		final String dataKey = "data";
		// A caller-supplied "data" param is kept as it is; neither mEventData nor defaultData is
		// merged into it.
		if (!result.containsKey(dataKey)) {
			try {
				final JSONStringer jsonData = new JSONStringer().object();

				// Event data goes in first, then the defaultData pairs, all as string values of
				// one flat JSON object.
				for (Entry<String, String> entry : mEventData.entrySet()) {
					jsonData.key(entry.getKey()).value(entry.getValue());
				}

				if (defaultData != null) {
					for (int i = 0; i < defaultData.length; i += 2) {
						jsonData.key(defaultData[i]).value(defaultData[i + 1]);
					}
				}
				jsonData.endObject();
				result.put(dataKey, jsonData.toString());
			
			} catch (JSONException e) {
				// A JSON failure becomes an unchecked exception, so the SDK call after toParams is
				// never reached.
				throw new RuntimeException("Failed to create JSON data", e);
			}
		} else {
			mLog.debug("json_data is passed as a string, can't append extra data");
		}

		final String jsonData = result.get(dataKey);
		// This also applies to caller-supplied data: a value of 1001 or more chars becomes
		// {"dropped_data":true}, while exactly 1000 is kept.
		if (jsonData != null && jsonData.length() > MAX_JSON_DATA_LENGTH) {
			mLog.warn("JSON data is too long {} chars (max={}). Data is dropped", jsonData.length(), MAX_JSON_DATA_LENGTH);
			result.put(dataKey, "{\"dropped_data\":true}");
		}

		return result;
	}
	
	private void trackRevenueImpl(final int revenue, final String[] params, final String[] defaultData) {
		final Map<String, String> kontagentParams = toParams(params, defaultData);
		mLog.debug("revenueTracking({}, {})", revenue, kontagentParams);
		com.kontagent.Kontagent.revenueTracking(revenue, kontagentParams);
	}
}
