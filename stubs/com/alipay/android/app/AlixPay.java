// Stand-in for the Alipay app (com.alipay.android.app), the billing host that carries out an
// order. Each payment is logged and answers unpaid (resultStatus 4000) unless a test sets a paid
// answer (resultStatus 9000) with setPaid.
package com.alipay.android.app;

import android.content.Context;
import android.util.Log;

public class AlixPay {
	private static final String TAG = "AlixPay";

	private static volatile boolean sPaid = false;

	/** For tests: whether the next payments are paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static String pay(Context context, String orderInfo) {
		Log.i(TAG, "pay " + orderInfo);
		String status = sPaid ? "9000" : "4000";
		return "resultStatus={" + status + "};memo={" + (sPaid ? "paid" : "unpaid") + "};result={" + orderInfo + "}";
	}
}
