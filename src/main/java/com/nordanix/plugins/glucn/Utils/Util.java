/*
 * Static helpers tied to the game activity held in PFNativeActivity.sInstance: device and network
 * queries, resource lookup by name, and toasts and a single alert dialog run on the UI thread.
 * Most methods reach that activity through GetGameActivity, so it must be set before Util is used.
 */
package com.nordanix.plugins.glucn.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lormetro.pfgamelibsx.PFNativeActivity;

import java.util.List;

public class Util {
	public static final String DEBUG = "1";
	public static final String LIVE = "0";

	/**
	 * Resource type names passed to getIdentifier through getResID.
	 */
	public static final String RES_STRING = "string";
	public static final String RES_ID = "id";
	public static final String RES_LAYOUT = "layout";
	public static final String RES_DRAWABLE = "drawable";

	public static String GetPackageName() {
		return GetGameActivity().getPackageName();
	}

	public static Activity GetGameActivity() {

		return PFNativeActivity.sInstance;
	}

	public static String GetDeviceId() {
		TelephonyManager telephonyManager = (TelephonyManager) GetGameActivity().getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice;
		tmDevice = telephonyManager.getDeviceId();
		if (tmDevice == null)
			return "";

		return tmDevice;
	}

	public static String getMacAddress() {
		WifiManager wm = (WifiManager) GetGameActivity().getSystemService(Context.WIFI_SERVICE);
		String macs = wm.getConnectionInfo().getMacAddress();
		if (macs == null)
			return "";
		return macs;
	}
	
	public static String GetDeviceName() {
		// Spaces become underscores, so a model "Model X 2" is returned as "Model_X_2".
		return Build.MODEL.replace(' ', '_');
	}

	public static String GetSIMType() {
		return UserSIM.getSPType();
	}
	
	public static String GetNetworkStatus() {
		ConnectivityManager manager = (ConnectivityManager) GetGameActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Empty string when no network is active, otherwise the network's type name, such as
		// "WIFI" or "MOBILE".
		return info != null ? info.getTypeName() : "";
	}

	public static boolean GetWifiStatus() {
		ConnectivityManager manager = (ConnectivityManager) GetGameActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info.isConnected();
	}

	public static void OpenSetting() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		GetGameActivity().startActivity(intent);
	}
	
	/**
	 * It calls getMainLooper on the game activity during class initialization, so sInstance must
	 * be set before any Util member is first touched.
	 */
	public static Handler handler = new Handler(GetGameActivity().getMainLooper());

	/**
	 * Takes a string-resource name, not text; the lookup runs on the main thread when the posted
	 * runnable runs. ShowToastMessage below shows literal text instead.
	 */
	public static void ShowToast(final String messageID) {

			handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GetGameActivity(), getResString(messageID), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ShowToastMessage(final String message) {

		GetGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GetGameActivity(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Only one alert is shown at a time; cleared when it is dismissed or cancelled
	private static volatile AlertDialog singleAlert;

	/**
	 * Does nothing while singleAlert is set. singleAlert is assigned only when the runnable runs
	 * on the UI thread, which checks it again, so of two calls queued at once only the first shows.
	 * Both listeners clear it again.
	 */
	public static void ShowAlert(final String unitySender, final String callbackName, final String title, final String message, final String buttonPositive,
			final String buttonNegative, final String buttonNeutral) {
		// unitySender is only used in this log line.
		Debug.LogDebug("ShowAlert( " + unitySender + ", " + callbackName + ", " + title + ", " + message + ", " + buttonPositive + ", " + buttonNegative + ", " + buttonNeutral
					   + " )");

		if (singleAlert == null) {
			GetGameActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (singleAlert != null)
						return;

					// One listener serves all three buttons; button holds the DialogInterface
					// constant of the pressed one, and only the log reports it.
					DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int button) {

							 Debug.LogDebug("UnitySendMessage " + callbackName + "( " + button + " )");
							 dialog.dismiss();
							 singleAlert = null;

						}
					};

					// Logs -2 as the button value, the same number as
					// DialogInterface.BUTTON_NEGATIVE.
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Debug.LogDebug("UnitySendMessage " + callbackName + "( -2 )");
							singleAlert = null;
						}
					};

					AlertDialog alertDialog = new AlertDialog.Builder(GetGameActivity()).create();
					alertDialog.setTitle(title);
					alertDialog.setMessage(message);
					alertDialog.setOnCancelListener(cancelListener);

					// A null or empty label leaves that button out, so passing only buttonPositive
					// gives a one-button dialog.
					if (buttonPositive != null && !buttonPositive.equals(""))
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonPositive, clickListener);
					if (buttonNegative != null && !buttonNegative.equals(""))
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonNegative, clickListener);
					if (buttonNeutral != null && !buttonNeutral.equals(""))
						alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttonNeutral, clickListener);
					// Non-cancelable, so the back key does not dismiss the dialog.
					alertDialog.setCancelable(false);
					alertDialog.show();
					singleAlert = alertDialog;

				}
			});
		}
	}

	public static boolean isAppOnForeground()
	{
	    // Returns a list of application processes that are running on the device
	    ActivityManager activityManager = (ActivityManager) GetGameActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = GetGameActivity().getApplicationContext().getPackageName();
	 
	    // getRunningAppProcesses may return null, which counts as not in the foreground.
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null)
	        return false;
	 
	    // True only when a process whose name equals the package name has foreground importance; a
	    // process of that name at any other importance does not count.
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName) 
	                && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }
	 
	    return false;
	}
	
	/**
	 * Looks resources up by name at run time; getIdentifier returns 0 when no resource of that
	 * name and type exists in the context's package.
	 */
	public static int getResID(Context context, String name, String type) {
		Resources r = context.getResources();
		int id = r.getIdentifier(name, type, context.getPackageName());
		return id;
	}
	
	public static String getResString(String name) {
		// A missing name makes getResID return 0, and getString(0) then throws
		// Resources.NotFoundException.
		return GetGameActivity().getResources().getString( getResID(Util.GetGameActivity(), name, RES_STRING) );
	}
	
	/**
	 * Returns "0" when the package info cannot be found, because the exception is ignored and the
	 * initial value stays.
	 */
	public static String GetVersionName() {
		String versionName = "0";
		try {
			versionName = GetGameActivity().getPackageManager().getPackageInfo(GetPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
}
