/*
 * Robolectric tests that drive the DinerDashX activity. One test walks the activity through setup,
 * pause, stop and destroy, and checks the keep-screen-on window flag and the lifetime of the
 * PluginManager singleton. Two tests check getPackageCodePath with and without expansion-file
 * settings. The OBB case applies the ObbSettings shadow to the downloader Helpers class, so the
 * activity reads OBB_ENABLED as true and main.obb as the file name.
 */
package com.lormetro.dinerdashx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import com.nordanix.plugins.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DinerDashXTest {

	// Job 2: the screen stays on, PluginManager runs from onCreate to onDestroy, and a pause
	// reaches a plugin.
	@Test
	public void gameStartRunsPluginManagerThroughTheLifecycle() {
		ActivityController<DinerDashX> game = Robolectric.buildActivity(DinerDashX.class).setup();
		int flags = game.get().getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNotNull(PluginManager.getInstance());

		PluginManager.getInstance().createUpsight();
		// Clearing after createUpsight leaves only what the pause writes, so index 1 of the
		// Kontagent tag is the second entry logged during pause.
		ShadowLog.clear();
		game.pause();
		assertEquals("stopSession()", ShadowLog.getLogsForTag("Kontagent").get(1).msg);

		game.stop().destroy();
		// Destroy clears the singleton, so getInstance returns null once the activity is gone.
		assertNull(PluginManager.getInstance());
	}

	// Job 3: without OBB_ENABLED the app's own code path; with it, the expansion file.
	@Test
	public void packageCodePathWithoutObb() {
		Context app = RuntimeEnvironment.getApplication();
		// The activity is only built, not set up, and its code path must still equal the
		// application's own.
		assertEquals(app.getPackageCodePath(), Robolectric.buildActivity(DinerDashX.class).get().getPackageCodePath());
	}

	@Test
	@Config(instrumentedPackages = "com.google.android.vending.expansion.downloader", shadows = ObbSettings.class)
	public void packageCodePathWithObb() {
		assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.lormetro.dinerdashx/main.obb",
				Robolectric.buildActivity(DinerDashX.class).get().getPackageCodePath());
	}

	@Implements(className = "com.google.android.vending.expansion.downloader.Helpers")
	public static class ObbSettings {
		@Implementation
		public static String GetProperty(Context context, String key) {
			// Every key other than OBB_ENABLED answers main.obb, which the expected path uses as
			// the file name under Android/obb/ and the package name.
			return "OBB_ENABLED".equals(key) ? "true" : "main.obb";
		}
	}
}
