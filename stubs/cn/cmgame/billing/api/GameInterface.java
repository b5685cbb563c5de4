// Stand-in for China Mobile's game billing SDK (GameInterface), a billing host outside this
// project. Each call is logged; a billing request answers unpaid (result code 0) unless a test
// sets another answer with setBillingResult. The exit dialog answers "stay in the game".
package cn.cmgame.billing.api;

import android.app.Activity;
import android.util.Log;

public class GameInterface {
	private static final String TAG = "GameInterface";

	private static int sBillingResult = 0;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	/** For tests: the result code that the next billing requests answer with. */
	public static void setBillingResult(int resultCode) {
		sBillingResult = resultCode;
	}

	public static void initializeApp(Activity activity) {
		Log.i(TAG, "initializeApp");
	}

	public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		Log.i(TAG, "doBilling " + billingIndex);
		callback.onResult(sBillingResult, billingIndex, null);
	}

	public static void exit(Activity activity, GameExitCallback callback) {
		Log.i(TAG, "exit");
		callback.onCancelExit();
	}

	public static boolean isMusicEnabled() {
		Log.i(TAG, "isMusicEnabled");
		return true;
	}

	public static void viewMoreGames(Activity activity) {
		Log.i(TAG, "viewMoreGames");
	}
}
