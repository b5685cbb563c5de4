// Stand-in for China Telecom's game service tool (CheckTool), outside this project. Each call is
// logged; the exit dialog answers "stay in the game".
package cn.play.dserv;

import android.app.Activity;
import android.util.Log;

public class CheckTool {
	private static final String TAG = "CheckTool";

	public static void exit(Activity activity, ExitCallBack callback) {
		Log.i(TAG, "exit");
		callback.cancel();
	}

	public static void more(Activity activity) {
		Log.i(TAG, "more");
	}
}
