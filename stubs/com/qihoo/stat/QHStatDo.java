// Stand-in for Qihoo's analytics SDK (QHStatDo), outside this project. Each call is logged;
// nothing reaches a server.
package com.qihoo.stat;

import android.content.Context;
import android.util.Log;

public class QHStatDo {
	private static final String TAG = "QHStatDo";

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void OnExit() {
		Log.i(TAG, "OnExit");
	}

	public static void startLevel(String level) {
		Log.i(TAG, "startLevel " + level);
	}

	public static void finishLevel(String level) {
		Log.i(TAG, "finishLevel " + level);
	}

	public static void pay(int price, int quantity, int coinCost) {
		Log.i(TAG, "pay " + price + " " + quantity + " " + coinCost);
	}

	public static void buy(String item, int amount, int price) {
		Log.i(TAG, "buy " + item + " " + amount + " " + price);
	}
}
