/*
 * Starts the AdX tracking library by reflection and forwards launch, custom and sale events to it.
 * It logs instead of failing when the library is missing or the init call throws. init stores the
 * platform environment and sets a static flag only after the reflective call succeeds. Every event
 * goes through logEventImpl, which drops it while that flag is false.
 */
package com.nordanix.plugins.astats.adx;

import android.content.Context;

import com.AdX.tag.AdXConnect;
import com.nordanix.plugins.astats.AStatsPlatformEnvironment;

import java.lang.reflect.Method;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AdX {

	private static final XLogger mLogger = XLoggerFactory.getXLogger(AdX.class);
	private static AStatsPlatformEnvironment mPlatformEnvironment;
	
	private static boolean mInitialized = false;
	
	public static void init(AStatsPlatformEnvironment platformEnvironment, boolean enableAdTracker, boolean isTesting) {
		mLogger.entry(platformEnvironment, enableAdTracker, isTesting);
		
		mPlatformEnvironment = platformEnvironment;
		
		Class<?> adXConnect;
		try {
			adXConnect = Class.forName("com.AdX.tag.AdXConnect");
			if (adXConnect != null) {
				Method getAdXConnectInstance = adXConnect.getMethod(
						"getAdXConnectInstance", new Class[] { Context.class,
								boolean.class, Integer.TYPE });

				getAdXConnectInstance.invoke(null, new Object[] { mPlatformEnvironment.getCurrentActivity(),
						!enableAdTracker, isTesting ? 1 : 0 });
				mInitialized = true;
				logEvent("Launch");
			}
		} catch (Exception e) {
			mLogger.debug("Will not be initializing AdX!!! Error="+e.toString());
		} 
	}

	private static void logEventImpl(String evt0, String evt1, String evt2) {
		mLogger.entry(evt0, evt1, evt2);
		
		if (!mInitialized) {
			mLogger.debug("AdX not initialized, will not be logging events!");
			return;
		}
		AdXConnect.getAdXConnectEventInstance(mPlatformEnvironment.getCurrentActivity(),
					evt0, evt1, evt2);
	}
	
	public static void logEvent(String evt) {
		mLogger.entry(evt);
		
		logEventImpl(evt, "", "");
	}
	
	public static void trackRevenueInUsd(double revenue) {
		mLogger.entry(revenue);
		
		// Revenue is sent as its decimal string with the currency fixed to USD; for example, 4.99
		// gives "4.99".
		logEventImpl("Sale", String.valueOf(revenue), "USD");
	}
}
