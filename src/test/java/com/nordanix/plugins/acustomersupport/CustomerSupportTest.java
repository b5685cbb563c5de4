/*
 * Tests the customer-support plugin through its Unity and plain factories, with the Helpshift SDK
 * class shadowed, and reads results from lines logged under the Helpshift and UnityPlayer tags.
 * The shadow answers the notification-count query at once by posting sCount in a Bundle to the
 * success handler. setUp resets sCount to 0 and gives UnityPlayer a fresh activity. log idles the
 * main looper first so posted messages are handled, then returns and clears the logged lines, so
 * each call sees only what happened since the previous one.
 */
package com.nordanix.plugins.acustomersupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.helpshift", shadows = CustomerSupportTest.ShadowHelpshiftSdk.class)
public class CustomerSupportTest {

	/** Answers the asynchronous notification count with sCount, as the service would. */
	@Implements(className = "com.helpshift.Helpshift")
	public static class ShadowHelpshiftSdk {
		/**
		 * Static, so it survives across tests; setUp puts it back to 0 before each one.
		 */
		static int sCount;

		@Implementation
		protected static void getNotificationCount(Handler success, Handler failure) {
			Bundle data = new Bundle();
			data.putInt("value", sCount);
			success.sendMessage(success.obtainMessage(0, data));
		}
	}

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowHelpshiftSdk.sCount = 0;
	}

	private static String log(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		ShadowLog.clear();
		return text.toString();
	}

	private static Map<String, String> properties(String... pairs) {
		Map<String, String> map = new HashMap<>();
		// An odd number of arguments makes pairs[i + 1] throw ArrayIndexOutOfBoundsException, so
		// callers must pass whole key/value pairs.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	// Job 16
	@Test
	public void unityGameLaunchesFaqAndHearsNotificationCount() {
		UnityCustomerSupport support = UnityCustomerSupportFactory.createCustomerSupport("Support", new String[] {
				"ACS_HELPSHIFT_API_KEY", "key", "ACS_HELPSHIFT_APP_ID", "app", "BUILD_TYPE", "glucn",
				"ACS_HELPSHIFT_CONVERSATION_ENABLED_TIER", "1" }, true, true);
		// The unpaired trailing "dangling" entry must not stop the name/Bob pair from reaching the
		// FAQ metadata.
		support.launch(false, new String[] { "name", "Bob", "dangling" });
		String faq = log("Helpshift");
		assertTrue(faq.contains("install(key, customer-support.example, app)"));
		assertTrue(faq.contains("\"enableContactUs\":false"));
		assertTrue(faq.contains("\"name\":\"Bob\""));
		assertTrue(faq.contains("\"lifetimeValue\":\"0.0\""));
		// The tags rooted and glucn may come in either order, followed by tier0, since no revenue
		// has been tracked yet.
		assertTrue(faq.matches("(?s).*\"hs-tags\":\\[(\"(rooted|glucn)\",){2}\"tier0\"\\].*"));

		ShadowHelpshiftSdk.sCount = 3;
		support.queryNotifications();
		support.resume();
		support.queryNotifications();
		// Two queries that both answer 3, one before and one after resume, produce exactly one
		// UnitySendMessage line.
		assertEquals("UnitySendMessage(Support, OnCustomerSupportNotificationCountChanged, 3)\n", log("UnityPlayer"));
		support.launch(false, new String[0]);
		// A launch with an empty metadata array writes no enableContactUs entry at all.
		assertFalse(log("Helpshift").contains("enableContactUs"));
	}

	@Test
	public void helpshiftNeedsKeyAndAppIdAndCocos2dSupportReachesNothing() {
		CustomerSupportFactory factory = new CustomerSupportFactory(new UnityPlatformEnvironment());
		CustomerSupport.Callbacks callbacks = count -> fail();
		// The callbacks fail the test if any notification count reaches them.
		CustomerSupport noAppId = factory.createCustomerSupport(callbacks,
				properties("ACS_HELPSHIFT_API_KEY", "key", "ACS_HELPSHIFT_DOMAIN", "d.example"), false, false);
		CustomerSupport noKey = factory.createCustomerSupport(callbacks,
				properties("ACS_HELPSHIFT_APP_ID", "app", "ACS_HELPSHIFT_DOMAIN", "d.example"), false, false);
		noAppId.launch();
		noKey.launch();
		Cocos2dCustomerSupport cocos2d = new Cocos2dCustomerSupport();
		cocos2d.launch();
		// The Cocos2d support answers a count of 0.
		assertEquals(0, cocos2d.getNotificationCount());
		// Lacking either ACS_HELPSHIFT_APP_ID or ACS_HELPSHIFT_API_KEY, the factory returns
		// something other than Helpshift, and its launch logs nothing.
		assertFalse(noAppId instanceof Helpshift || noKey instanceof Helpshift);
		assertEquals("", log("Helpshift"));
	}

	@Test
	public void revenueRaisesKeptLifetimeValueAndTier() {
		CustomerSupportFactory factory = new CustomerSupportFactory(new UnityPlatformEnvironment());
		Map<String, String> properties = properties("ACS_HELPSHIFT_API_KEY", "key", "ACS_HELPSHIFT_APP_ID", "app",
				"ACS_HELPSHIFT_CONVERSATION_ENABLED_TIER", "2");
		CustomerSupport first = factory.createCustomerSupport(count -> {}, properties, false, false);
		// At 49.999 USD the first launch still shows enableContactUs false for tier setting 2.
		first.trackRevenueInUsd("gems", 49.999);
		first.launch();
		assertTrue(log("Helpshift").contains("\"enableContactUs\":false"));
		first.trackRevenueInUsd("coins", 0.01);

		// A new instance from the same factory sees the earlier revenue: 49.999 + 0.01 = 50.009,
		// reported as lifetimeValue 50.0 with tag tier2, and contact-us is no longer switched off.
		factory.createCustomerSupport(count -> {}, properties, false, false).launch();
		String faq = log("Helpshift");
		assertFalse(faq.contains("enableContactUs"));
		assertTrue(faq.contains("\"lifetimeValue\":\"50.0\""));
		assertTrue(faq.contains("\"hs-tags\":[\"tier2\"]"));
	}
}
