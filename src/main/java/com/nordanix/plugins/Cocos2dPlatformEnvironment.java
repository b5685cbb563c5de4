package com.nordanix.plugins;

import android.app.Activity;

import com.nordanix.plugins.astats.AStatsPlatformEnvironment;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The Cocos2d-x game's current activity, for the plugins.
 */
public class Cocos2dPlatformEnvironment implements AStatsPlatformEnvironment {

	@Override
	public Activity getCurrentActivity() {
		return (Activity) Cocos2dxHelper.getContext();
	}
}
