package com.nordanix.plugins.glucn.IAP.Alipay;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseHelper {

	/**
	 * Shows a message dialog with an icon and one confirm button.
	 */
	public static void showDialog(Activity context, String strTitle, String strText, int icon) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton("确定", null);
		tDialog.show();
	}
}
