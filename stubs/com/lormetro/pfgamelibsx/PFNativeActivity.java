// Stand-in for the game engine's activity (PFNativeActivity). The engine and its native game are a
// host program that is not rebuilt here: this plain Activity only keeps the running instance and
// declares the GCM sender id that a game supplies.
package com.lormetro.pfgamelibsx;

import android.app.Activity;
import android.os.Bundle;

public abstract class PFNativeActivity extends Activity {
	public static PFNativeActivity sInstance;

	protected abstract String getGCMSenderId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
	}
}
