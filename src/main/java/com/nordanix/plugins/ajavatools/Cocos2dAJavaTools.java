/*
 * Logs the call to init and keeps the given platform environment in a static field. A null
 * environment throws NullPointerException before the assignment, so any earlier value stays in
 * place.
 */
package com.nordanix.plugins.ajavatools;

import com.google.common.base.Preconditions;
import com.nordanix.plugins.Cocos2dPlatformEnvironment;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The Cocos2d-x game's side of AJavaTools: it keeps the game's platform environment.
 */
public class Cocos2dAJavaTools {
	private static final XLogger mLog = XLoggerFactory.getXLogger(Cocos2dAJavaTools.class);

	private static Cocos2dPlatformEnvironment sPlatformEnvironment;

	public static void init(Cocos2dPlatformEnvironment platformEnvironment) {
		mLog.entry(platformEnvironment);

		sPlatformEnvironment = Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");
	}
}
