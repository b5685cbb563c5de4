/*
 * Checks which logo the launcher shows by making the app report a channel build's package name.
 * The context shadow returns the channel package. The resources shadow maps lookups in that
 * package back to the real one, so resources still resolve while the launcher's code sees the
 * channel name.
 */
package com.nordanix.plugins.glucn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
	/**
	 * The package whose resources exist in the test build.
	 */
	private static final String APP = "com.lormetro.dinerdashx";
	private static final String CU_BUILD = APP + ".cncu";

	/** The app built for the Unicom channel: its package name, which also names its resources. */
	@Implements(className = "android.app.ContextImpl")
	public static class ShadowCuContext extends ShadowContextImpl {
		@Implementation
		protected String getPackageName() {
			return CU_BUILD;
		}
	}

	@Implements(Resources.class)
	public static class ShadowCuResources extends ShadowResources {
		@RealObject Resources real;

		/**
		 * Forwards to the framework's getIdentifier with only the package swapped: ("logo_cu",
		 * "drawable", CU_BUILD) is looked up in APP. Calling real.getIdentifier directly would
		 * re-enter this shadow.
		 */
		@Implementation
		protected int getIdentifier(String name, String type, String pkg) {
			return reflector(Direct_.class, real).getIdentifier(name, type, CU_BUILD.equals(pkg) ? APP : pkg);
		}

		@ForType(Resources.class)
		interface Direct_ {
			@Direct
			int getIdentifier(String name, String type, String pkg);
		}
	}

	/**
	 * Interrupts the timer thread right after setup, so each test looks only at the logo.
	 */
	private static LogoActivity logo() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		logo.m_timer.interrupt();
		return logo;
	}

	@Test
	@Config(shadows = {ShadowCuContext.class, ShadowCuResources.class})
	public void channelBuildShowsItsLogo() {
		LogoActivity logo = logo();
		// The expected id is looked up in APP, the package that the shadow maps the channel build
		// to.
		int cu = logo.getResources().getIdentifier("logo_cu", "drawable", APP);
		assertEquals(cu, shadowOf(logo.m_mainView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void plainBuildShowsNoLogo() {
		// Without the shadows the package is the plain one, and the view has no drawable.
		assertNull(logo().m_mainView.getDrawable());
	}
}
