// Stand-in for China Unicom's payment SDK (Utils), a billing host outside this project. Each call
// is logged; a payment answers unpaid (flag 3, cancelled) unless a test sets another flag with
// setPayFlag.
package com.unicom.dcLoader;

import android.app.Activity;
import android.util.Log;

public class Utils {
	private static final String TAG = "UnicomUtils";

	private static final Utils sInstance = new Utils();
	private static int sPayFlag = 3;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, String desc);
	}

	/** For tests: the flag that the next payments answer with. */
	public static void setPayFlag(int flag) {
		sPayFlag = flag;
	}

	public static Utils getInstances() {
		return sInstance;
	}

	public void initSDK(Activity activity, int mode) {
		Log.i(TAG, "initSDK " + mode);
	}

	public void pay(Activity activity, String paycode, UnipayPayResultListener listener) {
		Log.i(TAG, "pay " + paycode);
		listener.PayResult(paycode, sPayFlag, "flag " + sPayFlag);
	}
}
