package com.nordanix.plugins;

import android.app.Activity;
import android.content.Intent;

/**
 * A plugin that ignores every lifecycle call; subclasses override the ones they need.
 */
public abstract class AbstractPlugin implements Plugin {

	@Override
	public void destroy() {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStop() {
	}
}
