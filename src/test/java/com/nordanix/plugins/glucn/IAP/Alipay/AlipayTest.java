/*
 * Tests the Alipay purchase path on the 360 channel against an AlixPay fake and a local GameServer
 * that signs orders. While the Alipay app package is absent, BuyProduct reaches neither AlixPay
 * nor the native game. Once it is added, the signed order is logged under the AlixPay tag, and
 * AlixPay's static paid flag decides between cancel and success. The second test round-trips
 * Rsa.sign and Rsa.doCheck with a fresh key.
 */
package com.nordanix.plugins.glucn.IAP.Alipay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alipay.android.app.AlixPay;
import com.nordanix.plugins.glucn.GameTestBase;
import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.servers.GameServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlipayTest extends GameTestBase {
	private static final String P = "com.lormetro.dinerdashx.currencyd010";

	private static List<ShadowLog.LogItem> alixPayLog() {
		return ShadowLog.getLogsForTag("AlixPay");
	}

	@Test
	public void alipayPurchase() throws Exception {
		GameServer server = GameServer.start();
		try {
			Activity game = startGame("360");
			Cocos2dAGlucnIAP.alipay.BuyProduct(P, true);
			settle();
			// The app package is not installed yet, so nothing is logged and no callback fires.
			assertTrue(alixPayLog().isEmpty());
			assertTrue(NATIVE.isEmpty());

			shadowOf(game.getPackageManager()).addPackage("com.alipay.android.app");
			Cocos2dAGlucnIAP.alipay.BuyProduct(P, true);
			await(() -> !NATIVE.isEmpty());
			assertEquals("[canceled " + P + "]", NATIVE.toString());

			// The order reaches the Alipay app with the pay server's signature.
			Matcher order = Pattern.compile("pay (.*)&sign=\"(.*)\"&sign_type=\"RSA\"").matcher(alixPayLog().get(0).msg);
			assertTrue(order.matches());
			assertTrue(order.group(1).contains("subject=\"" + P + "\"&body=\"360,ALIPAY,1.2.0,0\""));
			assertTrue(Rsa.doCheck(order.group(1), order.group(2), server.getOrderPublicKey()));

			AlixPay.setPaid(true);
			// Restarts the game, and NATIVE is cleared afterwards so only the paid purchase's
			// callback is counted.
			startGame("360");
			NATIVE.clear();
			Cocos2dAGlucnIAP.alipay.BuyProduct(P, false);
			await(() -> !NATIVE.isEmpty());
			// Drains the remaining GL and main-looper work so that a second callback would show up
			// in the check below.
			settle();
			assertEquals("[success " + P + "]", NATIVE.toString());
			assertTrue(alixPayLog().get(1).msg.contains(",CMCC,"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void signatureVerifiesOnlyForItsText() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair key = generator.generateKeyPair();
		// Uses this package's Base64 helper for both keys, matching the text form that Rsa.sign
		// and Rsa.doCheck take.
		String publicKey = Base64.encode(key.getPublic().getEncoded());

		String sign = Rsa.sign("partner=\"1\"&total_fee=\"5\"", Base64.encode(key.getPrivate().getEncoded()));
		assertTrue(Rsa.doCheck("partner=\"1\"&total_fee=\"5\"", sign, publicKey));
		// Changing total_fee from 5 to 6 makes the same signature fail.
		assertFalse(Rsa.doCheck("partner=\"1\"&total_fee=\"6\"", sign, publicKey));
	}
}
