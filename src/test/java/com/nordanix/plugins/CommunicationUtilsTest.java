/*
 * Starts the game activity so CommunicationUtils has an activity to launch from, then reads each
 * intent it starts through the shadow activity. sendEmail yields a chooser wrapping a
 * message/rfc822 intent with subject and text extras. sendSMS yields an ACTION_SENDTO to smsto:
 * that carries the text in sms_body.
 */
package com.nordanix.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lormetro.dinerdashx.DinerDashX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommunicationUtilsTest {

	// Job 12: the mail chooser and the SMS screen get the text with its share link rewritten; SMS
	// keeps the "linke" form.
	@Test
	public void emailAndSmsRewriteShareLinks() {
		ActivityController<DinerDashX> game = Robolectric.buildActivity(DinerDashX.class).setup();
		try {
			CommunicationUtils.sendEmail("Diner", "Play http://share.example/linke/7");
			// getNextStartedActivity takes intents in start order, so the email chooser must be
			// read before the SMS call.
			Intent chooser = shadowOf(game.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("message/rfc822", email.getType());
			assertEquals("Diner", email.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("Play http://share.example/link/7", email.getStringExtra(Intent.EXTRA_TEXT));

			CommunicationUtils.sendSMS("a share.example/linkx/1 b share.example/linke/2");
			Intent sms = shadowOf(game.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals("smsto:", sms.getDataString());
			assertEquals("a share.example/link/1 b share.example/linke/2", sms.getStringExtra("sms_body"));
		} finally {
			// The activity is taken down in finally, so a failed assertion still ends its
			// lifecycle and the PluginManager singleton.
			game.pause().stop().destroy();
		}
	}
}
