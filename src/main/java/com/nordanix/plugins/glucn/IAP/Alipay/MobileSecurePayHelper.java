/*
 * Looks up the Alipay package through the package manager of the activity given at construction. A
 * found package gives true, and a NameNotFoundException from the lookup gives false after a debug
 * log line.
 */
package com.nordanix.plugins.glucn.IAP.Alipay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.nordanix.plugins.glucn.Utils.Debug;

/**
 * Checks whether the Alipay app, which carries out the payment, is installed.
 */
public class MobileSecurePayHelper {
	static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	Activity mContext = null;

	public MobileSecurePayHelper(Activity context) {
		this.mContext = context;
	}

	public boolean detectMobile_sp() {
		try {
			// Flags 0 asks for no extra package details, since only whether the lookup succeeds
			// matters.
			mContext.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.LogDebug("Alipay app not installed");
			return false;
		}
	}
}
