/*
 * Checks the analytics wrappers (AdX, Kontagent, Nanigans and MobileAppTrackerGlu) by reading what
 * their fakes log through ShadowLog, with each wrapper under its own tag. setUp installs a started
 * Activity as UnityPlayer.currentActivity before each test. Most tests then call AStats.init and
 * create a wrapper through UnityAStatsFactory or its static init. The assertions cover several
 * behaviours: calls made before a wrapper is set up, or after it is destroyed, never show up in
 * the log. A .gludebug file read at init switches on debug and test mode. Oversized event data is
 * replaced by a marker.
 */
package com.nordanix.plugins.astats;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;

import com.nordanix.plugins.astats.adx.AdX;
import com.nordanix.plugins.astats.kontagent.Kontagent;
import com.nordanix.plugins.astats.mobileapptracking.MobileAppTrackerGlu;
import com.nordanix.plugins.astats.nanigans.GluNanigans;
import com.nordanix.plugins.astats.unity.UnityAStatsFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own, so the static AdX and MobileAppTrackerGlu state starts uninitialized here.
@Config(instrumentedPackages = "com.AdX.tag")
public class AStatsTest {

	@Before
	public void setUp() {
		// Takes the activity through create, start and resume before it is stored.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Joins every message for the tag, one per line, so assertions can search or regex-match
	 * across all entries.
	 */
	private static String log(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	// Job 15
	@Test
	public void unityGameReportsToAdXKontagentAndNanigans() {
		// Logged before AdX exists; the assertion below shows it is dropped, not queued.
		AdX.logEvent("Early");
		AStats.init(false);
		// The AdX log then shows getAdXConnectInstance(false, 0) and a Launch event with empty
		// fields.
		UnityAStatsFactory.createAdX(true, false);
		AdX.trackRevenueInUsd(4.99);
		Kontagent kontagent = UnityAStatsFactory.createKontagent(new String[] { "ASTATS_KONTAGENT_KEY", "k1" }, false, false);
		// The first array ends up as st1=GAME in the event's map; the second ends up as
		// "level":"3" in JSON data next to "ver":"1.2.0".
		kontagent.logEvent("LEVEL", new String[] { "st1", "GAME" }, new String[] { "level", "3" });
		kontagent.trackRevenue(199);
		// Logged as onApplicationCreate(fb1, 42), with the ids in the opposite order from this
		// call, followed by setUserId(u7).
		UnityAStatsFactory.createNanigans("42", "fb1", "u7", false);
		// The type is logged upper-cased as PURCHASE, and the single value is wrapped as
		// value=[9].
		GluNanigans.trackEvent("Purchase", "buy", "9");

		String adx = log("AdXConnect");
		assertFalse(adx.contains("Early"));
		assertTrue(adx.contains("getAdXConnectInstance(false, 0)"));
		assertTrue(adx.contains("(Launch, , )"));
		assertTrue(adx.contains("(Sale, 4.99, USD)"));
		String kt = log("Kontagent");
		assertTrue(kt.contains("startSession(k1, production)"));
		assertTrue(kt.matches("(?s).*customEvent\\(LEVEL, \\{.*st1=GAME.*"));
		assertTrue(kt.matches("(?s).*customEvent\\(LEVEL, .*\"ver\":\"1.2.0\".*\"level\":\"3\".*"));
		assertTrue(kt.contains("revenueTracking(199, "));
		String nanigans = log("NanigansEventManager");
		assertTrue(nanigans.contains("onApplicationCreate(fb1, 42)"));
		assertTrue(nanigans.contains("setUserId(u7)"));
		assertTrue(nanigans.contains("trackNanigansEvent(PURCHASE, buy, [value=[9]])"));
	}

	@Test
	public void gluDebugFileTurnsOnDebugAndTestModeAndLongDataIsDropped() throws Exception {
		// AStats.init reads this file; KONTAGENT_MODE=test makes the session start in test mode
		// and makes AStats.isDebug true.
		File gluDebug = new File(Environment.getExternalStorageDirectory(), ".gludebug");
		gluDebug.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(gluDebug);
		writer.write("KONTAGENT_MODE=test\n");
		writer.close();
		AStats.init(false);
		Kontagent kontagent = UnityAStatsFactory.createKontagent(new String[] { "ASTATS_KONTAGENT_KEY", "k2" }, false,
				new String[] { "idfa", "ad1" }, new String[] { "store", "glucn" });
		// The file is gone before any event, so the mode was taken during init and creation.
		gluDebug.delete();
		// A 1000-character value is too long, so the whole data is logged as
		// {"dropped_data":true}.
		kontagent.logEvent("BIG", null, new String[] { "blob", new String(new char[1000]).replace('\0', 'x') });
		// The store pair given at creation is added to this event's data, while the idfa pair
		// appears on SESSION_START.
		kontagent.logEvent("SMALL");

		assertTrue(AStats.isDebug());
		String kt = log("Kontagent");
		assertTrue(kt.contains("startSession(k2, test)"));
		assertTrue(kt.matches("(?s).*customEvent\\(SESSION_START, .*\"idfa\":\"ad1\".*"));
		assertTrue(kt.contains("customEvent(BIG, {data={\"dropped_data\":true}})"));
		assertTrue(kt.matches("(?s).*customEvent\\(SMALL, .*\"store\":\"glucn\".*"));
	}

	@Test
	public void nanigansTracksByTypeOnlyWhileInitialized() {
		// Clears any Nanigans session and log lines left from earlier, so the counts below see
		// only this test.
		GluNanigans.destroy();
		ShadowLog.clear();
		// An empty app id gives no onApplicationCreate, and the following event is not logged.
		UnityAStatsFactory.createNanigans("", "fb1", null, false);
		GluNanigans.trackEvent("user", "early", "1");
		// This second creation is the only one logged, and debug true shows as setDebug(true).
		UnityAStatsFactory.createNanigans("7", "fb1", null, true);
		GluNanigans.trackEvent("USER", "signup", Collections.singletonMap("a", new String[] { "1", "2" }));
		// A type it does not recognise is logged as null, with the single value wrapped as
		// value=[v].
		GluNanigans.trackEvent("other", "misc", "v");
		GluNanigans.destroy();
		// Destroying twice logs onDestroy once, and the event after it is dropped.
		GluNanigans.destroy();
		GluNanigans.trackEvent("user", "late", "1");

		String nanigans = log("NanigansEventManager");
		assertEquals(1, nanigans.split("onApplicationCreate").length - 1);
		assertTrue(nanigans.contains("setDebug(true)"));
		assertFalse(nanigans.contains("early") || nanigans.contains("late"));
		assertTrue(nanigans.contains("trackNanigansEvent(USER, signup, [a=[1, 2]])"));
		assertTrue(nanigans.contains("trackNanigansEvent(null, misc, [value=[v]])"));
		assertTrue(nanigans.endsWith("onDestroy()\n"));
		assertEquals(1, nanigans.split("onDestroy").length - 1);
	}

	@Test
	public void mobileAppTrackerNeedsBothKeysAndKeepsFlagsAndTime() {
		AStats.init(false);
		// With an empty conversion key nothing is logged, and the handled flag set afterwards is
		// not kept.
		MobileAppTrackerGlu.init("com.lormetro.dinerdashx", "", "gaid", false);
		MobileAppTrackerGlu.trackAction("early");
		MobileAppTrackerGlu.setEventHandled("tutorial", true);
		assertFalse(MobileAppTrackerGlu.isEventHandled("tutorial"));
		assertEquals("", log("MobileAppTracker"));

		// With both keys present, init logs the setup calls and measures "open" by itself before
		// the "level" action.
		MobileAppTrackerGlu.init("com.lormetro.dinerdashx", "conv", "gaid", true);
		MobileAppTrackerGlu.trackAction("level");
		MobileAppTrackerGlu.trackRevenue("iap", 0.99, "USD");
		MobileAppTrackerGlu.setEventHandled("tutorial", true);
		MobileAppTrackerGlu.setEventHandled("store", true);
		// Setting false clears the flag again; the flags and the cumulative time are kept without
		// being logged.
		MobileAppTrackerGlu.setEventHandled("store", false);
		MobileAppTrackerGlu.setCumulativeTime(120);

		assertEquals("init(2376, conv)\nsetGoogleAdvertisingId(gaid, true)\nsetDebugMode(false)\n"
				+ "setPackageName(com.lormetro.dinerdashx)\nmeasureAction(open)\nmeasureAction(level)\n"
				+ "measureAction(iap, 0.99, USD)\n", log("MobileAppTracker"));
		assertTrue(MobileAppTrackerGlu.isEventHandled("tutorial"));
		assertFalse(MobileAppTrackerGlu.isEventHandled("store"));
		assertEquals(120, MobileAppTrackerGlu.getCumulativeTime());
	}
}
