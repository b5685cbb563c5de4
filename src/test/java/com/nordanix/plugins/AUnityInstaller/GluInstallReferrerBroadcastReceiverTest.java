package com.nordanix.plugins.AUnityInstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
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
	static Intent sReceived;

	public static class Listed extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			sReceived = intent;
		}
	}

	// Job 13: the manifest's receiver hands the referrer to each listed class it can build.
	@Test
	public void referrerReachesListedReceivers() {
		Application app = RuntimeEnvironment.getApplication();
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x");
		Bundle metaData = new Bundle();
		metaData.putString(GluInstallReferrerBroadcastReceiver.INSTALL_REFERRER_PREFIX + "missing", "com.example.Missing");
		metaData.putString(GluInstallReferrerBroadcastReceiver.INSTALL_REFERRER_PREFIX + "noctor", "java.lang.Runtime");
		metaData.putString(GluInstallReferrerBroadcastReceiver.INSTALL_REFERRER_PREFIX + "listed", Listed.class.getName());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		app.sendBroadcast(referrer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=x", sReceived.getStringExtra("referrer"));
		assertEquals("Failed to instantiate java.lang.Runtime",
				ShadowLog.getLogsForTag(GluInstallReferrerBroadcastReceiver.class.getName()).get(0).msg);
	}
}
