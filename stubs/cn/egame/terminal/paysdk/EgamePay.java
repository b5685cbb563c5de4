// Stand-in for China Telecom's payment SDK (EgamePay), a billing host outside this project. Each
// call is logged; a payment answers unpaid (cancelled) unless a test sets another answer with
// setPayResult.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {
	private static final String TAG = "EgamePay";

	public static final int PAY_SUCCESS = 0;
	public static final int PAY_CANCEL = 1;

	private static int sPayResult = PAY_CANCEL;

	/** For tests: how the next payments end; any other value fails with it as the error code. */
	public static void setPayResult(int result) {
		sPayResult = result;
	}

	public static void init(Activity activity) {
		Log.i(TAG, "init");
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		Log.i(TAG, "pay " + params);
		if (sPayResult == PAY_SUCCESS) {
			listener.paySuccess(params);
		} else if (sPayResult == PAY_CANCEL) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, sPayResult);
		}
	}
}
