// Stand-in for the Helpshift support SDK (an outside SDK): install, breadcrumbs and the FAQ screen are
// logged (its config as JSON), nothing is sent, and there are never any notifications: both
// notification counts answer 0, the asynchronous one through a Message whose obj is a Bundle with
// int "value".
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Map;

public class Helpshift {
	private static final String TAG = "Helpshift";

	public static void install(Application application, String apiKey, String domain, String appId) {
		Log.i(TAG, "install(" + apiKey + ", " + domain + ", " + appId + ")");
	}

	public static void clearBreadCrumbs() {
		Log.i(TAG, "clearBreadCrumbs()");
	}

	public static int getNotificationCount() {
		Log.i(TAG, "getNotificationCount()");
		return 0;
	}

	public static void getNotificationCount(Handler success, Handler failure) {
		Log.i(TAG, "getNotificationCount(Handler, Handler)");
		Bundle data = new Bundle();
		data.putInt("value", 0);
		Message message = success.obtainMessage();
		message.obj = data;
		success.sendMessage(message);
	}

	public static void showFAQs(Activity activity, Map<String, Object> config) {
		Log.i(TAG, "showFAQs(" + new Gson().toJson(config) + ")");
	}
}
