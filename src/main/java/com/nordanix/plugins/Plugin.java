package com.nordanix.plugins;

import android.app.Activity;
import android.content.Intent;

/**
 * A plugin that PluginManager hands the game activity's lifecycle to.
 */
public interface Plugin {

	void destroy();

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onPause();

	void onResume();

	void onStop();
}
