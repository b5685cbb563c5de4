// Stand-in for the MobileAppTracker attribution SDK's install-referrer receiver (an outside SDK): the
// referrer it is handed is logged; nothing is sent.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("MobileAppTracker", "onReceive(" + intent.getStringExtra("referrer") + ")");
	}
}
