// Stand-in for the Playhaven SDK's content request for a placement, outside this project. Each
// call is logged; nothing reaches a server and no content is shown.
package com.playhaven.src.publishersdk.content;

import android.app.Activity;
import android.util.Log;

public class PHPublisherContentRequest {
	private static final String TAG = "Playhaven";

	public interface PurchaseDelegate {
		void shouldMakePurchase(PHPublisherContentRequest request, PHPurchase purchase);
	}

	private final String mPlacement;

	public PHPublisherContentRequest(Activity activity, String placement) {
		mPlacement = placement;
	}

	public void setOverlayImmediately(boolean overlay) {
		Log.i(TAG, "setOverlayImmediately " + overlay);
	}

	public void setOnPurchaseListener(PurchaseDelegate delegate) {
		Log.i(TAG, "setOnPurchaseListener");
	}

	public void send() {
		Log.i(TAG, "content " + mPlacement);
	}
}
