/*
 * Static pass-through to the QHStatDo statistics class. onCreate initialises it with a context and
 * onDestroy reports exit. The level, payment and purchase calls forward their arguments unchanged.
 */
package com.nordanix.plugins.glucn.qihoo.analysis;

import android.content.Context;

import com.qihoo.stat.QHStatDo;

public class Analysis {

	public static void onCreate(Context context)
	{
		QHStatDo.init(context);
	}

	public static void onDestroy()
	{
		QHStatDo.OnExit();
	}

	public static void startLevel(String level)
	{
		QHStatDo.startLevel(level);
	}

	public static void finishLevel(String level)
	{
		QHStatDo.finishLevel(level);
	}

	public static void failedLevel(String level)
	{
	}
	
	/**
	 * Arguments keep their order, price then quantity then coinCost, into QHStatDo.pay.
	 */
	public static void trackRevenue(int price, int quantity ,int coinCost)
	{
		QHStatDo.pay(price, quantity, coinCost);
	}	
	
	public static void buy(String item, int amount, int price)
	{
		QHStatDo.buy(item, amount, price);
	}		
}
