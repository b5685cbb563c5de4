package com.nordanix.plugins.glucn;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import com.alipay.android.app.AlixPay;
import com.lormetro.dinerdashx.DinerDashX;
import com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP;
import com.nordanix.plugins.glucn.Utils.Util;
import com.unicom.dcLoader.Utils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Starts the game activity for a channel and records what reaches the native game. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nordanix.plugins.glucn",
		shadows = {GameTestBase.ShadowIAP.class, GameTestBase.ShadowGift.class})
public abstract class GameTestBase {
	public static final List<String> NATIVE = new CopyOnWriteArrayList<String>();

	@Implements(className = "com.nordanix.plugins.glucn.IAP.Cocos2dAGlucnIAP")
	public static class ShadowIAP {
		@Implementation protected void onPurchaseSuccessfulCallback(String id) { NATIVE.add("success " + id); }
		@Implementation protected void onPurchaseCanceledCallback(String id) { NATIVE.add("canceled " + id); }
		@Implementation protected void onPurchaseFailedCallback(String id) { NATIVE.add("failed " + id); }
	}

	@Implements(className = "com.nordanix.plugins.glucn.Gift.AGlucnGift")
	public static class ShadowGift {
		@Implementation protected void onGiftRequestCallback(String item) { NATIVE.add("gift " + item); }
	}

	@Before
	public void resetHosts() {
		NATIVE.clear();
		GameInterface.setBillingResult(0);
		EgamePay.setPayResult(EgamePay.PAY_CANCEL);
		Utils.setPayFlag(3);
		AlixPay.setPaid(false);
	}

	private ActivityController<DinerDashX> mGame;

	/** The game activity as the app starts it; the package name names no channel, so the channel stays as set. */
	protected DinerDashX startGame(String channel) {
		endGame();
		Cocos2dAGlucnIAP.CurrentChannel = channel;
		mGame = Robolectric.buildActivity(DinerDashX.class).setup();
		return mGame.get();
	}

	/** Ends the running game as the app does, so the next one starts afresh. */
	@After
	public void endGame() {
		if (mGame != null) {
			mGame.pause().stop().destroy();
			mGame = null;
		}
	}

	/** Waits for the work queued on the GL thread, then runs the main looper. */
	protected static void settle() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Cocos2dxHelper.runOnGLThread(done::countDown);
		assertTrue(done.await(5, SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static int id(Activity activity, String name) {
		return Util.getResID(activity, name, Util.RES_ID);
	}
}
