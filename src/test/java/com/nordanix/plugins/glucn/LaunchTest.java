/*
 * Builds the launcher activity and waits for its timer thread. It then checks the intent that the
 * launcher fired and builds the game activity from that intent, so one run follows the real
 * hand-off from logo to game.
 */
package com.nordanix.plugins.glucn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lormetro.dinerdashx.DinerDashX;
import com.lormetro.pfgamelibsx.PFNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 1, and the app's start in its host: the launcher shows its logo, then after 3 s opens the
 * game activity, which is created.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void logoThenGame() throws Exception {
		// Sends log output to stdout, so the game's startup logs appear in the test output.
		ShadowLog.stream = System.out;
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// A parent on the view shows that the logo view was attached during setup.
		assertNotNull(logo.m_mainView.getParent());

		// peek consumes nothing; null here shows the game has not started before the timer ends.
		assertNull(shadowOf(logo).peekNextStartedActivity());
		// Waits up to 10 s for the timer thread to end; the launcher's 3 s delay must pass before
		// the intent is queued.
		logo.m_timer.join(10000);

		Intent started = shadowOf(logo).getNextStartedActivity();
		assertEquals(DinerDashX.class.getName(), started.getComponent().getClassName());
		assertTrue(logo.isFinishing());

		// Building from the started intent gives the game the same extras the launcher passed.
		ActivityController<DinerDashX> game = Robolectric.buildActivity(DinerDashX.class, started).setup();
		// assertSame checks that creating the game stored it as the shared static instance.
		assertSame(game.get(), PFNativeActivity.sInstance);
		// Runs the rest of the lifecycle, so the game's teardown code also runs under the test.
		game.pause().stop().destroy();
	}
}
