/*
 * Process-wide singleton that sets up logging and tool libraries, then builds analytics and
 * notification helpers on request. Alongside some helpers it registers small Plugin objects that
 * forward activity lifecycle calls to them. init must run before getInstance returns anything but
 * null, and destroy tears down every registered plugin and clears the singleton so init can run
 * again. Lifecycle dispatch iterates a locked snapshot of the plugin list, so plugins added during
 * a dispatch do not disturb it.
 */
package com.nordanix.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.nordanix.plugins.ajavatools.AJTDeviceInfo;
import com.nordanix.plugins.ajavatools.AJTGameInfo;
import com.nordanix.plugins.ajavatools.AJTUtil;
import com.nordanix.plugins.ajavatools.AJavaTools;
import com.nordanix.plugins.ajavatools.Cocos2dAJavaTools;
import com.nordanix.plugins.ajavatools.Cocos2dAJavaToolsCallbacks;
import com.nordanix.plugins.amiscutils.LoggingUtils;
import com.nordanix.plugins.asocial.amazon.Cocos2dAGameCircle;
import com.nordanix.plugins.astats.AStatsFactory;
import com.nordanix.plugins.astats.KontagentDataBuilder;
import com.nordanix.plugins.astats.adx.AdX;
import com.nordanix.plugins.astats.kontagent.Kontagent;
import com.nordanix.plugins.astats.nanigans.GluNanigans;
import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.plugins.glucn.Utils.Util;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PluginManager {

	/**
	 * This is true only when the DEVELOPMENT_BUILD property is exactly "true", and a missing
	 * property gives false. It is the flag passed to every created helper.
	 */
	private final boolean mIsDebug;
	private final Collection<Plugin> mPlugins = new ArrayList<Plugin>();
	private static PluginManager sInstance;
	private final Cocos2dPlatformEnvironment mPlatformEnvironment = new Cocos2dPlatformEnvironment();

	private final AStatsFactory mAStatsFactory;
	
	// initialises the PluginManager
	private PluginManager() {
		// forceDebug is constant false, so the marker-file check below always runs.
		final boolean forceDebug = false;

		boolean isDebug = false;

		if (!forceDebug) {
			final File debugFile = new File(Environment.getExternalStorageDirectory(), ".gludebug");
			// The debug flag is true when a .gludebug file exists at the external storage root. It
			// drives the loggers and tools, and is separate from mIsDebug.
			isDebug = debugFile.exists();
		}

		LoggingUtils.initLoggers(isDebug);

		// create ajt
		AJavaTools.init(mPlatformEnvironment, new Cocos2dAJavaToolsCallbacks(), isDebug);
		// create c2dajt
		Cocos2dAJavaTools.init(mPlatformEnvironment);

		final Map<String, String> properties = AJTUtil.getProperties();

		mIsDebug = "true".equals(properties.get("DEVELOPMENT_BUILD"));

		// The factory shares the same platform environment that the tool libraries were
		// initialised with.
		mAStatsFactory = new AStatsFactory(mPlatformEnvironment);
	}

	private void addPlugin(Plugin p) {
		synchronized (mPlugins) {
			mPlugins.add(p);
		}
	}

	public static void destroy() {
		final PluginManager instance = sInstance;

		// The field is cleared before teardown, so getInstance returns null while plugins are
		// being destroyed, and a second call does nothing.
		sInstance = null;

		if (instance != null) {
			instance.doDestroy();
		}
	}

	private void doDestroy() {
		// Plugins are destroyed in registration order over a snapshot, then the list is emptied.
		for (Plugin p : getPlugins()) {
			p.destroy();
		}
		synchronized (mPlugins) {
			mPlugins.clear();
		}
	}

	public static PluginManager getInstance() {
		return sInstance;
	}

	private Iterable<Plugin> getPlugins() {
		synchronized (mPlugins) {
			return new ArrayList<Plugin>(mPlugins); // prevent
													// ConcurrentModificationException
		}
	}

	public static void init() {

		if (sInstance != null) {
			// A second init without a destroy in between throws.
			throw new IllegalStateException("Already initialized");
		}

		sInstance = new PluginManager();
	}

	public Cocos2dAGameCircle createAGameCircle(long kontagentKeyId) {
		return new Cocos2dAGameCircle(mIsDebug, kontagentKeyId);
	}

	public void createANotificationManager() {
		String versionNum = AJTGameInfo.getVersionName();
		String prefix = "http://assets.example/china_android/live/DinerDash/";
		String channelName;
		
		// The check is case-sensitive and covers eight channel codes. For example "MI" is kept as
		// is, and any other value, such as "XYZ", becomes "Other".
		if (Cocos2dAGlucnIAP.CurrentChannel.equals("CM") || Cocos2dAGlucnIAP.CurrentChannel.equals("CT") || 
			Cocos2dAGlucnIAP.CurrentChannel.equals("CU") || Cocos2dAGlucnIAP.CurrentChannel.equals("360") ||
			Cocos2dAGlucnIAP.CurrentChannel.equals("91") || Cocos2dAGlucnIAP.CurrentChannel.equals("BAIDU") ||
			Cocos2dAGlucnIAP.CurrentChannel.equals("WDJ") || Cocos2dAGlucnIAP.CurrentChannel.equals("MI")) {
			channelName = Cocos2dAGlucnIAP.CurrentChannel;
		}
		else
		{
			channelName = "Other";
		}
		
		// With version "1.2" and channel "CM", this gives prefix + "CM/1.2/PN/push_live.txt".
		String notificationFilenameUrl = prefix + channelName + "/" + versionNum + "/PN/push_live.txt";

		final Map<String, String> properties = AJTUtil.getProperties();
		Helpers.Log.e("ANotificationManager", notificationFilenameUrl);

		// BUILD_TYPE comes straight from the properties, so it is null when absent.
		ANotificationManager.Init(Util.GetGameActivity(), notificationFilenameUrl, mIsDebug, properties.get("BUILD_TYPE"),
				null, null, null, "");
	}

	public void createAdX() {
		AJTUtil.getProperties();

		// The first-run flag is true only when the run count is zero.
		mAStatsFactory.createAdX(AJTUtil.getRunCount() == 0, mIsDebug);

		// A "Launch" event is logged on every resume, not only the first.
		addPlugin(new AbstractPlugin() {
			@Override
			public void onResume() {
				AdX.logEvent("Launch");
			}
		});
	}

	public void createNanigans() {
		final Map<String, String> properties = AJTUtil.getProperties();
		String appID = properties.get("ASTATS_NANIGANS_APP_ID");
		String fbAppId = properties.get("FACEBOOK_APPID");

		mAStatsFactory.createNanigans(appID, fbAppId, null, mIsDebug);

		// Only destroy is overridden, so this plugin ignores all the other lifecycle calls.
		addPlugin(new AbstractPlugin() {
			@Override
			public void destroy() {
				GluNanigans.destroy();
			}
		});
	}

	public Kontagent createUpsight() {

		final Map<String, String> p = AJTUtil.getProperties();

		final KontagentDataBuilder b = new KontagentDataBuilder(mPlatformEnvironment.getCurrentActivity());

		b.setRootedDevice(AJTDeviceInfo.isDeviceRooted());
		b.setGluDevice(AJTDeviceInfo.isGluDebug());

		// if they wish to opt-out, don't send it
		if (!AJavaTools.getAdvertisingIDOptOutFlag()) {
			// The advertising ID is added only when the user has not opted out.
			b.setAdvertisingId(AJavaTools.getAdvertisingID());
		}

		// A copy is made so that the added key does not change the shared properties map.
		final Map<String, String> params = new HashMap<String, String>(p);
		// The live key is copied into the key name the factory reads.
		params.put("ASTATS_KONTAGENT_KEY", params.get("KONTAGENT_KEY_LIVE"));

		final Kontagent ret = mAStatsFactory.createKontagent(params, mIsDebug, null, b.buildSessionStartData(),
				b.buildEventData());
		// The session stops on pause and starts again on resume, following the activity.
		addPlugin(new AbstractPlugin() {
			@Override
			public void destroy() {
				ret.destroy();
			}

			@Override
			public void onPause() {
				ret.stopSession();
			}

			@Override
			public void onResume() {
				ret.startSession();
			}
		});

		return ret;
	}

	// these methods pass the Cocos2dActivity lifecycle methods onto all the
	// plugins
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Each lifecycle call goes to every plugin in the snapshot, in registration order.
		for (Plugin p : getPlugins()) {
			p.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	public void onPause() {
		for (Plugin p : getPlugins()) {
			p.onPause();
		}
	}

	public void onResume() {
		for (Plugin p : getPlugins()) {
			p.onResume();
		}
	}

	public void onStop() {
		for (Plugin p : getPlugins()) {
			p.onStop();
		}
	}

}
