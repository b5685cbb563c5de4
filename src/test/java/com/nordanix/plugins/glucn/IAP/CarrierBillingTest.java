/*
 * Buys one product through each carrier backend, chosen by the channel passed to startGame. Each
 * purchase is checked by the single native callback it leaves and by the latest toast. Each fake
 * SDK's result is set with a static setter; the base class's resetHosts sets values that end in
 * cancel. The other tests cover CM and CT sound, more-games and exit calls, and, for a store
 * channel, CreateIAP choosing CU or CM from the SIM subscriber id.
 */
package com.nordanix.plugins.glucn.IAP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import com.nordanix.plugins.glucn.GameTestBase;
import com.nordanix.plugins.glucn.IAP.CM.GlucnIAP_CM;
import com.nordanix.plugins.glucn.IAP.CU.GlucnIAP_CU;
import com.unicom.dcLoader.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class CarrierBillingTest extends GameTestBase {
	private static final String P = "com.lormetro.dinerdashx.currencyd003";

	private void buy(String expected, String toast) throws InterruptedException {
		// Cleared before every purchase, so exactly one callback is expected.
		NATIVE.clear();
		Cocos2dAGlucnIAP.BuyProduct(P);
		// Callbacks and toasts come from GL-thread and main-looper work, so both are drained
		// first.
		settle();
		assertEquals("[" + expected + " " + P + "]", NATIVE.toString());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachCarrierEndsInSuccessCancelOrFailure() throws InterruptedException {
		startGame("CM");
		buy("canceled", "购买已取消");
		GameInterface.setBillingResult(2);
		// Result 0, the reset value, cancels the purchase, and 2 pays it; for CT, PAY_SUCCESS pays
		// and 7 fails; for CU, flag 3 cancels, 9 pays and 2 fails.
		buy("success", "购买成功");

		startGame("CT");
		buy("canceled", "购买已取消");
		EgamePay.setPayResult(EgamePay.PAY_SUCCESS);
		buy("success", "购买成功");
		EgamePay.setPayResult(7);
		buy("failed", "购买失败");

		startGame("CU");
		buy("canceled", "购买已取消");
		Utils.setPayFlag(9);
		buy("success", "购买成功");
		Utils.setPayFlag(2);
		buy("failed", "购买失败");
		assertTrue(logged("pay 103"));
	}

	@Test
	public void carrierExtras() {
		Activity game = startGame("CM");
		// CM reports sound as enabled, while CT reports it as disabled.
		assertTrue(Cocos2dAGlucnIAP.SDKIsSoundEnabled());
		Cocos2dAGlucnIAP.SDKViewMoreGame();
		Cocos2dAGlucnIAP.SDKExitGame();
		// Exit is only logged; the activity is not finishing.
		assertTrue(logged("viewMoreGames") && logged("exit") && !game.isFinishing());

		startGame("CT");
		assertFalse(Cocos2dAGlucnIAP.SDKIsSoundEnabled());
		// Clears CM's log lines, so this "exit" match can only come from CT.
		ShadowLog.clear();
		Cocos2dAGlucnIAP.SDKViewMoreGame();
		Cocos2dAGlucnIAP.SDKExitGame();
		assertTrue(logged("more") && logged("exit"));
	}

	@Test
	public void storeChannelsPickTheCarrierBySim() {
		Activity game = startGame("360");
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460012345678901");
		// CreateIAP reads the subscriber id on each call, so changing the id switches the backend
		// between CU and CM.
		Cocos2dAGlucnIAP.CreateIAP();
		assertTrue(Cocos2dAGlucnIAP.iap instanceof GlucnIAP_CU);
		shadowOf(tm).setSubscriberId("460032345678901");
		Cocos2dAGlucnIAP.CreateIAP();
		assertTrue(Cocos2dAGlucnIAP.iap instanceof GlucnIAP_CM);
	}

	private static boolean logged(String msg) {
		// Matches the whole message exactly, under any tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.equals(msg)) return true;
		}
		return false;
	}
}
