package com.nordanix.plugins.glucn.IAP.Alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.AlixPay;
import com.nordanix.plugins.glucn.Utils.Debug;

/**
 * Hands an order to the Alipay app and returns its answer to the caller's handler.
 */
public class MobileSecurePayer {

	/**
	 * The Alipay app is called on a thread of its own; its result string
	 * (resultStatus={...};memo={...};result={...}) reaches the handler as message what.
	 */
	public boolean pay(final String strOrderInfo, final Handler callback, final int what, final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				String strRet = AlixPay.pay(activity, strOrderInfo);
				Debug.LogDebug("MobileSecurePayer result = " + strRet);

				Message msg = callback.obtainMessage(what, strRet);
				callback.sendMessage(msg);
			}
		}.start();
		return true;
	}
}
