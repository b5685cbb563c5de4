// Stand-in for the Playhaven SDK's session-open request, outside this project. send() only logs,
// with the token in use; nothing reaches a server.
package com.playhaven.src.publishersdk.open;

import android.content.Context;
import android.util.Log;

import com.playhaven.src.common.PHConfig;

public class PHPublisherOpenRequest {
	private static final String TAG = "Playhaven";

	public PHPublisherOpenRequest(Context context) {
	}

	public void send() {
		Log.i(TAG, "open " + PHConfig.token);
	}
}
