/*
 * Gives callers one static entry point for analytics and hands each call to Analysis with
 * unchanged arguments. DinerDashX calls onCreate with the activity, but only on the "360" channel.
 */
package com.nordanix.plugins.glucn.qihoo.analysis;

import android.content.Context;

/**
 * Manager for sending events to QihooAnalysis, the mobile App analytics engine.
 */
public class QihooAnalysisManager {
	public static void onCreate(Context context) {
		Analysis.onCreate(context);
	}

	public static void onDestroy() {
		Analysis.onDestroy();
	}

	public static void startLevel(String event) {
		Analysis.startLevel(event);
	}

	public static void finishLevel(String event) {
		Analysis.finishLevel(event);
	}

	public static void failedLevel(String event) {
	}
	
	/**
	 * Same argument order as Analysis.trackRevenue: price, quantity, coinCost.
	 */
	public static void trackRevenue(int price, int quantity ,int coinCost)
	{
		Analysis.trackRevenue(price, quantity, coinCost);
	}
	
	public static void buy(String item, int amount, int price)
	{
		Analysis.buy(item, amount, price);
	}
}
