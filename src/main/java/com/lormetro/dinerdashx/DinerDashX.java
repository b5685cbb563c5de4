/*
 * Runs the game's native activity. When a build property turns the feature on, getPackageCodePath
 * points the code path at an expansion file on external storage. The flag is read once per
 * instance and the path is built once into a static field that all instances share. onCreate
 * starts the purchase and gift plugins, and on the "360" channel also the analytics and push
 * wrappers. It then initialises PluginManager, which receives the lifecycle callbacks until
 * onDestroy destroys it.
 */
package com.lormetro.dinerdashx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.nordanix.plugins.PluginManager;
import com.nordanix.plugins.glucn.Gift.AGlucnGift;
import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.plugins.glucn.qihoo.analysis.QihooAnalysisManager;
import com.nordanix.plugins.glucn.qihoo.push.QihooPushManager;
import com.google.android.vending.expansion.downloader.Helpers;
import com.lormetro.pfgamelibsx.PFNativeActivity;

import java.io.File;

public class DinerDashX extends PFNativeActivity {
	/**
	 * Filled lazily from the OBB_ENABLED property; obb_checked keeps the property lookup to the
	 * first call only.
	 */
	private boolean obb_enabled = false;
	private boolean obb_checked = false;
	private static final String KEY_OBB_ENABLED = "OBB_ENABLED";
	private static final String KEY_OBB_MAIN_FN = "OBB_MAIN_FILENAME";

	/**
	 * Static cache, so the path is built once and reused by later instances.
	 */
	private static String OBB_PATH = null;

	@Override
	protected String getGCMSenderId() {
		return "YOUR_GCM_SENDER_ID";
	}

	@Override
	public String getPackageCodePath() {
		if (!obb_checked) {
			String obb_enabled_value = Helpers.GetProperty(this, KEY_OBB_ENABLED);
			obb_enabled = (obb_enabled_value != null) ? Boolean.parseBoolean(obb_enabled_value)
					: false;
			obb_checked = true;
		}

		if (!obb_enabled)
			return super.getPackageCodePath();

		if (OBB_PATH == null) {
			// Main file name specified in project settings
			String main_obb_filename = Helpers.GetProperty(this,
					KEY_OBB_MAIN_FN);
			// For package com.lormetro.dinerdashx this gives <external
			// storage>/Android/obb/com.lormetro.dinerdashx/<OBB_MAIN_FILENAME value>.
			String obb_dir = new File(Environment.getExternalStorageDirectory()
					.toString() + "/Android/obb/" + this.getPackageName())
					.getAbsolutePath();
			OBB_PATH = obb_dir + "/" + main_obb_filename;
		}
		return OBB_PATH;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake while this activity's window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Cocos2dAGlucnIAP.Init();
		AGlucnGift.Init();
		// Only this channel gets analytics and push, and both receive the activity as their
		// context.
		if (Cocos2dAGlucnIAP.CurrentChannel.equals("360")) {
			QihooAnalysisManager.onCreate(this);
			QihooPushManager.init(this);
		}

		// The plugins' lifecycle comes through PluginManager, from here to onDestroy.
		PluginManager.init();
	}

	@Override
	protected void onPause() {
		// Plugins pause before the superclass and resume after it (see onResume), so they bracket
		// the base activity's own state changes.
		PluginManager.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginManager.getInstance().onResume();
	}

	@Override
	protected void onStop() {
		PluginManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Plugins are torn down before the base activity finishes destroying.
		PluginManager.destroy();
		super.onDestroy();
	}

	public static final boolean GLUCN_BUILD = true;
}
