// Stand-in for Google Play services' advertising-ID client (an ads service, a host): each call is
// logged and answers one advertising ID for this process, with ad tracking not limited. It reaches
// no server.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String TAG = "AdvertisingIdClient";
	private static final String ID = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) {
		Log.i(TAG, "getAdvertisingIdInfo(" + context.getPackageName() + ")");
		return new Info(ID, false);
	}

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTrackingEnabled;

		Info(String id, boolean limitAdTrackingEnabled) {
			mId = id;
			mLimitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTrackingEnabled;
		}
	}
}
