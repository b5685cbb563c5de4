package com.nordanix.plugins.AUnityInstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GluInstallReferrerBroadcastReceiverTest {
	private static void sendReferrer(Application app) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=news&utm_medium=mail"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Job 13: the manifest's receiver hands the referrer to the receiver that the manifest lists.
	@Test
	public void referrerReachesManifestReceiver() {
		sendReferrer(RuntimeEnvironment.getApplication());
		assertEquals("onReceive(utm_source=news&utm_medium=mail)",
				ShadowLog.getLogsForTag("MobileAppTracker").get(0).msg);
	}

	// A listed class that is missing is skipped, one that can't be built is logged, and the others
	// still get the referrer.
	@Test
	public void unusableReceiversAreSkipped() {
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		metaData.putString(GluInstallReferrerBroadcastReceiver.INSTALL_REFERRER_PREFIX + "missing", "com.example.Missing");
		metaData.putString(GluInstallReferrerBroadcastReceiver.INSTALL_REFERRER_PREFIX + "noctor", "java.lang.Runtime");
		sendReferrer(app);
		assertEquals("Failed to instantiate java.lang.Runtime",
				ShadowLog.getLogsForTag(GluInstallReferrerBroadcastReceiver.class.getName()).get(0).msg);
		assertEquals(1, ShadowLog.getLogsForTag("MobileAppTracker").size());
	}
}
