/*
 * Starts the game on channel "360" and checks each analytics and push call by the last line logged
 * under its tag. It then sends the payload broadcast and reads the toast that follows.
 */
package com.nordanix.plugins.glucn.qihoo.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nordanix.plugins.glucn.GameTestBase;
import com.nordanix.plugins.glucn.qihoo.analysis.QihooAnalysisManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class QihooTest extends GameTestBase {

	private static String last(String tag) {
		// The newest entry for the tag; an empty log throws, since index -1 is read.
		return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
	}

	@Test
	public void analyticsPushAndPayload() {
		Activity game = startGame("360");
		assertEquals("init", last("QHStatDo"));
		assertEquals("init", last("QPushAgent"));

		QihooAnalysisManager.startLevel("day1");
		assertEquals("startLevel day1", last("QHStatDo"));
		// The three numbers appear after "pay" in the order they were passed.
		QihooAnalysisManager.trackRevenue(6, 2, 60);
		assertEquals("pay 6 2 60", last("QHStatDo"));
		QihooAnalysisManager.buy("chef", 1, 30);
		assertEquals("buy chef 1 30", last("QHStatDo"));
		QihooPushManager.setTagsAndAlias(Collections.singleton("vip"), "player");
		// The alias comes before the tag set in the logged line.
		assertEquals("setTagsAndAlias player [vip]", last("QPushAgent"));
		// No registration has happened, so the id is an empty string.
		assertEquals("", QihooPushManager.getRegisterId());

		game.sendBroadcast(new Intent("com.qihoo.psdk.PAYLOAD").putExtra("payload", "周末双倍金币"));
		// Idling runs the broadcast receiver and the toast it posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("周末双倍金币", ShadowToast.getTextOfLatestToast());
	}
}
