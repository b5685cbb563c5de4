/*
 * Redeems gift codes on the gift screen against a local GameServer, which is reached through the
 * gift screen's Config proxy settings. redeem calls AGlucnGift.GiftRequest and builds
 * GiftSystemActivity from the intent the game started. It then types the code into the dialog,
 * presses OK and waits for the given toasts. Each granted item reaches the native game as "gift
 * <item>" through the base class's ShadowGift.
 */
package com.nordanix.plugins.glucn.Gift;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.nordanix.plugins.glucn.GameTestBase;
import com.nordanix.servers.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GiftSystemActivityTest extends GameTestBase {

	private static void redeem(Activity game, String code, String... toasts) throws InterruptedException {
		AGlucnGift.GiftRequest();
		final GiftSystemActivity gift = Robolectric.buildActivity(GiftSystemActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(id(gift, "glucn_ui_gift_edit"))).setText(code);
		// Counts toasts before the click, so the wait looks only for new ones; await fails after
		// about 10 seconds if too few appear.
		final int shown = ShadowToast.shownToastCount();
		dialog.findViewById(id(gift, "glucn_ui_gift_ok")).performClick();
		await(() -> ShadowToast.shownToastCount() >= shown + toasts.length);
		for (String toast : toasts) {
			assertTrue(toast, ShadowToast.showedToast(toast));
		}
	}

	@Test
	public void giftCodes() throws Exception {
		GameServer server = GameServer.start();
		try {
			// Only the gift screen's own proxy reaches the server, and the JVM's stays unset.
			System.clearProperty("http.proxyHost");
			Config.m_strProxyHost = "127.0.0.1";
			Config.m_strProxyPort = String.valueOf(server.getPort());
			// Each code maps to a comma-separated item list; "1111" has none.
			server.addGiftCode("2468", "coins500,chef");
			server.addGiftCode("1111", "");
			Activity game = startGame("CM");

			redeem(game, "2468", "激活码兑换成功");
			assertEquals("[gift coins500, gift chef]", NATIVE.toString());
			redeem(game, "", "请输入激活码");
			// A code that was already used shows two toasts, the used message and then the failure
			// message.
			redeem(game, "2468", "该激活码已被使用", "兑换失败");
			redeem(game, "1357", "激活码无效");
			assertEquals("兑换失败", ShadowToast.getTextOfLatestToast());
			// A code with no items shows success and then failure, and grants nothing, so NATIVE
			// still holds two entries.
			redeem(game, "1111", "激活码兑换成功", "兑换失败");
			assertEquals(2, NATIVE.size());
			assertNull(System.getProperty("http.proxyHost"));
		} finally {
			server.stop();
		}
	}
}
