package com.nordanix.plugins.asocial.amazon;

import android.app.Activity;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.google.common.base.Preconditions;

import java.util.EnumSet;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Amazon GameCircle for the Cocos2d-x game: constructing it starts the GameCircle client on the
 * game activity. The debug flag and the Kontagent key id are only logged in this build.
 */
public class Cocos2dAGameCircle {
	private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

	public Cocos2dAGameCircle(boolean debug, long kontagentKeyId) {
		mLog.entry(debug, kontagentKeyId);

		final Activity activity = (Activity) Cocos2dxHelper.getContext();
		Preconditions.checkState(activity != null, "no game activity");

		AmazonGamesClient.initialize(activity, new AmazonGamesCallback() {
			@Override
			public void onServiceReady(AmazonGamesClient client) {
				mLog.debug("GameCircle ready");
			}

			@Override
			public void onServiceNotReady(AmazonGamesStatus status) {
				mLog.warn("GameCircle not ready: {}", status);
			}
		}, EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards));
	}
}
