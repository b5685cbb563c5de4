/*
 * Exercises the pre-purchase step on two channels. On "360", PreDoBuyProduct opens a chooser
 * activity, which is built here from the intent the game started. Its texts, operator logo and
 * buttons depend on the product and on the SIM's subscriber id. On "CU" no chooser opens. NATIVE
 * from the base class is read as the list of results reported back, after settle lets queued work
 * finish.
 */
package com.nordanix.plugins.glucn.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.nordanix.plugins.glucn.GameTestBase;
import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.plugins.glucn.Utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreDoBuyActivityTest extends GameTestBase {
	/**
	 * A product whose chooser offers an SMS button; SINGLE_PRODUCT shows none.
	 */
	private static final String SMS_PRODUCT = "com.lormetro.dinerdashx.currencyd001";
	private static final String SINGLE_PRODUCT = "com.lormetro.dinerdashx.currencyd009";

	/**
	 * Asserts that the chooser was the activity started, then builds it from that intent so it
	 * receives the product.
	 */
	private static Activity choose(Activity game, String productID) {
		Cocos2dAGlucnIAP.PreDoBuyProduct(productID);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PreDoBuyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PreDoBuyActivity.class, intent).setup().get();
	}

	private static String text(Activity a, String name) {
		return ((TextView) a.findViewById(id(a, name))).getText().toString();
	}

	private static int logo(Activity a) {
		// The resource id that the logo background was created from, to compare with an operator
		// drawable.
		return shadowOf(a.findViewById(id(a, "glucn_ui_logo")).getBackground()).getCreatedFromResId();
	}

	@Test
	public void alipayChannelsChooseHowToPay() throws InterruptedException {
		Activity game = startGame("360");
		Activity sms = choose(game, SMS_PRODUCT);
		assertEquals("短信支付1元（10金币）", text(sms, "glucn_ui_sms"));
		assertEquals("购买10金币，需支付1元", text(sms, "glucn_ui_bottom_context"));
		// With no subscriber id set, the logo is the glucn_ui_cm drawable.
		assertEquals(Util.getResID(sms, "glucn_ui_cm", Util.RES_DRAWABLE), logo(sms));
		sms.findViewById(id(sms, "glucn_ui_sms")).performClick();
		// Lets the click's queued work run before the finish and the result are checked.
		settle();
		assertTrue(sms.isFinishing());
		// The SMS path reports one canceled result for the product.
		assertEquals("[canceled " + SMS_PRODUCT + "]", NATIVE.toString());

		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// With this subscriber id set, the next chooser shows the glucn_ui_cu logo instead.
		shadowOf(tm).setSubscriberId("460012345678901");
		Activity single = choose(game, SINGLE_PRODUCT);
		// No SMS button for this product, so findViewById returns null.
		assertNull(single.findViewById(id(single, "glucn_ui_sms")));
		assertEquals("购买500金币，需支付50元", text(single, "glucn_ui_bottom_context"));
		assertEquals(Util.getResID(single, "glucn_ui_cu", Util.RES_DRAWABLE), logo(single));
		single.findViewById(id(single, "glucn_ui_cancel")).performClick();
		// Cancel finishes the chooser.
		assertTrue(single.isFinishing());

		Activity alipay = choose(game, SINGLE_PRODUCT);
		alipay.findViewById(id(alipay, "glucn_ui_alipay")).performClick();
		assertTrue(alipay.isFinishing());
		settle();
		// The list still holds only the SMS result; neither cancel nor the alipay button added
		// one.
		assertEquals(1, NATIVE.size());
	}

	@Test
	public void otherChannelsBuyAtOnce() throws InterruptedException {
		Activity game = startGame("CU");
		Cocos2dAGlucnIAP.PreDoBuyProduct(SMS_PRODUCT);
		settle();
		// No chooser on this channel, yet the product still gets a canceled result.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("[canceled " + SMS_PRODUCT + "]", NATIVE.toString());
	}
}
