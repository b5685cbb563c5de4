// Stand-in for Google Play's in-app billing service (version 3), in this process: a test hands it
// to bindService (Robolectric's ShadowApplication.setComponentNameAndServiceForBindService). Every
// SKU asked for is an "inapp" product at $0.99. The buy intent carries what Play's purchase screen
// would return: cancelled by the user, unless setPaid(true); a paid purchase is signed
// (SHA1withRSA, Base64) with a key pair made for the run, whose public half getPublicKey() gives,
// and stays owned until it is consumed.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays Google Play's billing service inside the test process: owned purchases and their tokens
 * are kept per instance, while the signing key is shared by every instance.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
	private static final KeyPair sKeyPair = makeKeyPair();

	private final Context mContext;
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
	private final Map<String, String> mTokens = new HashMap<String, String>();
	private boolean mPaid;
	private int mOrders;

	public InAppBillingService(Context context) {
		mContext = context;
	}

	/** The Base64 X.509 public key that the app is given to check purchases. */
	public static String getPublicKey() {
		return Base64.encodeToString(sKeyPair.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** Tests only: purchases from now on are paid (true) or cancelled (false). */
	public synchronized void setPaid(boolean paid) {
		mPaid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only "inapp" is reported as supported here, whereas Play can also report "subs" as
		// supported.
		return "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "$0.99")
						.put("title", sku).put("description", sku).toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle result = response(0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (mOwned.containsKey(sku)) {
			return response(7);
		}
		++mOrders;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (mPaid) {
			String data;
			try {
				data = new JSONObject().put("orderId", "GPA.0000-" + mOrders).put("packageName", packageName)
						.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0).put("developerPayload", developerPayload)
						.put("purchaseToken", "token." + mOrders).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			mOwned.put(sku, data);
			mTokens.put("token." + mOrders, sku);
			screen.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", sign(data));
		} else {
			screen.putExtra("RESPONSE_CODE", 1);
		}
		Bundle result = response(0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, mOrders, screen,
				PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Unlike Play, this ignores the type, package name and continuation token, and returns
		// every owned purchase in one page with no continuation token.
		ArrayList<String> data = new ArrayList<String>(mOwned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (String purchase : data) {
			signatures.add(sign(purchase));
		}
		Bundle result = response(0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		String sku = mTokens.remove(purchaseToken);
		if (sku == null) {
			return 8;
		}
		mOwned.remove(sku);
		return 0;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	private static String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(sKeyPair.getPrivate());
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static KeyPair makeKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
