/*
 * Starts the game on the CU channel and drives a placement through the content request. A shadow
 * replaces the request: it records the purchase delegate and counts down a latch on send. The test
 * then plays a purchase into that delegate and reads back the fields the plugin stored in its
 * shared preferences. The test waits on the latch before it uses sDelegate.
 */
package com.nordanix.plugins.glucn.Playhaven;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;

import com.nordanix.plugins.glucn.GameTestBase;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;

/**
 * instrumentedPackages lets Robolectric apply the shadow to the library's classes, which it leaves
 * alone otherwise.
 */
@Config(instrumentedPackages = "com.playhaven", shadows = AGlucnPlayhavenTest.ShadowContentRequest.class)
public class AGlucnPlayhavenTest extends GameTestBase {

	/** Plays the content unit's user: keeps the purchase listener that the game sets. */
	@Implements(className = "com.playhaven.src.publishersdk.content.PHPublisherContentRequest")
	public static class ShadowContentRequest {
		/**
		 * Static, so the test can reach the delegate of whichever request instance the plugin
		 * created.
		 */
		static PHPublisherContentRequest.PurchaseDelegate sDelegate;
		/**
		 * A count of one: the first send opens the latch, and later sends change nothing.
		 */
		static final CountDownLatch sSent = new CountDownLatch(1);

		@Implementation
		protected void setOnPurchaseListener(PHPublisherContentRequest.PurchaseDelegate delegate) {
			sDelegate = delegate;
		}

		@Implementation
		protected void send() {
			sSent.countDown();
		}
	}

	@Test
	public void sessionAndPlacementPurchase() throws InterruptedException {
		Activity game = startGame("CU");
		// Index 0 is the first log line under the tag; it must be the session open with the CU
		// channel's token.
		assertEquals("open YOUR_PLAYHAVEN_TOKEN_CU", ShadowLog.getLogsForTag("Playhaven").get(0).msg);
		assertEquals("YOUR_PLAYHAVEN_SECRET_CU", com.playhaven.src.common.PHConfig.secret);

		AGlucnPlayhaven.ShowPlacement("more_games");
		// Waits up to 5 s for send to run before the delegate recorded by the shadow is used.
		assertTrue(ShadowContentRequest.sSent.await(5, SECONDS));
		PHPurchase purchase = new PHPurchase();
		purchase.product = "com.lormetro.dinerdashx.currencyd002";
		purchase.name = "20金币";
		purchase.quantity = 3;
		purchase.receipt = "r-1";
		purchase.callback = "cb";
		purchase.contentview_intent = "intent-1";
		// A null request is passed, so the plugin is expected to use only the purchase.
		ShadowContentRequest.sDelegate.shouldMakePurchase(null, purchase);

		// Each field lands under its own "phvgp_" key, and quantity is stored as an int.
		SharedPreferences sp = game.getSharedPreferences("aglucnplayhaven", Activity.MODE_PRIVATE);
		assertEquals(purchase.product, sp.getString("phvgp_product", null));
		assertEquals("20金币", sp.getString("phvgp_name", null));
		assertEquals(3, sp.getInt("phvgp_quantity", 0));
		assertEquals("r-1", sp.getString("phvgp_receipt", null));
		assertEquals("cb", sp.getString("phvgp_callback", null));
		assertEquals("intent-1", sp.getString("phvgp_intent", null));
	}
}
