/*
 * One test walks Util's static helpers against a started game. Each device, network and process
 * value is set on a Robolectric shadow of the game's system service, then read through Util.
 * Toasts and dialogs go through the main looper, so the test idles it before reading them. Order
 * matters: network state is read before and after an active network is set, and the alert count
 * depends on the first alert being closed.
 */
package com.nordanix.plugins.glucn.Utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nordanix.plugins.glucn.GameTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class UtilTest extends GameTestBase {

	@Test
	public void helpers() {
		Activity game = startGame("CM");
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		assertEquals("861234567890123", Util.GetDeviceId());
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		WifiManager wm = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setConnectionInfo(wifi);
		assertEquals("02:11:22:33:44:55", Util.getMacAddress());
		ShadowBuild.setModel("Mi 4 LTE");
		// Spaces in the model come back as underscores: "Mi 4 LTE" gives "Mi_4_LTE".
		assertEquals("Mi_4_LTE", Util.GetDeviceName());

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wifi reads as off before any network is set.
		assertFalse(Util.GetWifiStatus());
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the status is an empty string.
		assertEquals("", Util.GetNetworkStatus());
		NetworkInfo wifiNet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection, since GetNetworkStatus is expected to return it.
		ReflectionHelpers.setField(wifiNet, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifiNet);
		// Set both as the active network and as the TYPE_WIFI entry, so either lookup sees the
		// same connected network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNet);
		assertEquals("WIFI", Util.GetNetworkStatus());
		assertTrue(Util.GetWifiStatus());
		Util.OpenSetting();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

		// ShowToast takes a string resource name and shows that string's text.
		Util.ShowToast("glucn_purchase_failed");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		Util.ShowToastMessage("你好");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());

		Util.ShowAlert("s", "cb", "标题", "内容", "好", "", null);
		// A second alert while the first is showing adds no dialog, so the count stays 1.
		Util.ShowAlert("s", "cb", "标题2", "内容2", "好", "", null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Util.ShowAlert("s", "cb", "标题3", "内容3", "好", "", null);
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// The process is matched by the game's package name, and its importance decides the
		// answer.
		RunningAppProcessInfo process = new RunningAppProcessInfo(game.getPackageName(), 1, null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(process));
		assertTrue(Util.isAppOnForeground());
		// The list holds this same object, so changing its importance is enough for the next call.
		process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		assertFalse(Util.isAppOnForeground());

		// Both values come from the app's own version name and string resources.
		assertEquals("1.2.0", Util.GetVersionName());
		assertEquals("餐厅大亨", Util.getResString("app_name"));
	}
}
