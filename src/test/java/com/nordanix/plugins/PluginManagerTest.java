package com.nordanix.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.lormetro.dinerdashx.DinerDashX;
import com.nordanix.plugins.ajavatools.AJavaTools;
import com.nordanix.servers.GameServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
	private ActivityController<DinerDashX> mGame;

	private PluginManager startGame() {
		mGame = Robolectric.buildActivity(DinerDashX.class).setup();
		ShadowLog.clear();
		return PluginManager.getInstance();
	}

	private void stopGame() {
		mGame.pause().stop().destroy();
		mGame = null;
	}

	@After
	public void tearDown() {
		if (mGame != null) {
			stopGame();
		}
	}

	private static List<String> logs(String tag) {
		List<String> result = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			result.add(item.msg);
		}
		return result;
	}

	// Init: the .gludebug marker on external storage turns the plugins' debug logging on; a second
	// init while one runs throws.
	@Test
	public void initReadsDebugMarkerAndRunsOnce() throws Exception {
		Logger plugins = Logger.getLogger("com.nordanix.plugins");
		startGame();
		assertFalse(plugins.isLoggable(Level.FINE));
		stopGame();

		File marker = new File(Environment.getExternalStorageDirectory(), ".gludebug");
		assertTrue(marker.getParentFile().mkdirs() | marker.createNewFile());
		startGame();
		assertTrue(plugins.isLoggable(Level.FINE));
		assertThrows(IllegalStateException.class, PluginManager::init);
	}

	// Job 14, createAdX: Launch at init and at each resume; only the first run leaves the ad
	// tracker on.
	@Test
	public void createAdX() {
		startGame().createAdX();
		mGame.pause().resume();
		assertEquals("[getAdXConnectInstance(false, 0), getAdXConnectEventInstance(Launch, , ), "
				+ "getAdXConnectEventInstance(Launch, , )]", logs("AdXConnect").toString());
		stopGame();

		startGame().createAdX();
		assertEquals("getAdXConnectInstance(true, 0)", logs("AdXConnect").get(0));
	}

	// Job 14, createNanigans: started with the settings' ids, destroyed with PluginManager.
	@Test
	public void createNanigans() {
		startGame().createNanigans();
		assertTrue(logs("NanigansEventManager").contains("onApplicationCreate(YOUR_FACEBOOK_APPID, 0)"));
		stopGame();
		List<String> logs = logs("NanigansEventManager");
		assertEquals("onDestroy()", logs.get(logs.size() - 1));
	}

	// Job 14, createUpsight: the live key, the device data and advertising ID at session start,
	// and a new session on resume.
	@Test
	public void createUpsight() {
		startGame().createUpsight();
		List<String> logs = logs("Kontagent");
		assertEquals("startSession(YOUR_KONTAGENT_KEY, production)", logs.get(1));
		String sessionStart = logs.get(3);
		assertTrue(sessionStart, sessionStart.startsWith("customEvent(SESSION_START"));
		assertTrue(sessionStart, sessionStart.contains("\"idfa\":\"" + AJavaTools.getAdvertisingID() + "\""));
		assertTrue(sessionStart, sessionStart.contains("\"ver\":\"1.2.0\""));

		mGame.pause();
		ShadowLog.clear();
		mGame.resume();
		assertEquals("startSession(YOUR_KONTAGENT_KEY, production)", logs("Kontagent").get(0));
	}

	// Job 14, createANotificationManager: the file for the channel and version, each non-empty
	// line a notification that opens the game.
	@Test
	public void createANotificationManager() throws Exception {
		GameServer server = GameServer.start();
		try {
			server.putFile("/china_android/live/DinerDash/Other/1.2.0/PN/push_live.txt", "新关卡上线了！\n\n快来玩\n");
			startGame().createANotificationManager();
			NotificationManager manager = (NotificationManager) mGame.get()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < 1000 && shadowOf(manager).size() < 2; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Notification first = shadowOf(manager).getNotification(0);
			assertEquals("新关卡上线了！", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals("快来玩", shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(DinerDashX.class.getName(),
					shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());

			// A second, shorter file replaces all of the first one's notifications.
			server.putFile("/china_android/live/DinerDash/Other/1.2.0/PN/push_live.txt", "周末双倍金币\n");
			PluginManager.getInstance().createANotificationManager();
			for (int i = 0; i < 1000 && shadowOf(manager).size() != 1; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, shadowOf(manager).size());
			assertEquals("周末双倍金币", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			server.stop();
		}
	}

	// Job 14, createAGameCircle: the GameCircle client starts on the game activity.
	@Test
	public void createAGameCircle() {
		startGame().createAGameCircle(1L);
		assertEquals("[initialize(" + DinerDashX.class.getName() + ", [Achievements, Leaderboards])]",
				logs("AmazonGamesClient").toString());
	}
}
