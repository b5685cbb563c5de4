/*
 * Talks to the Play billing service over a bound interface: init binds, and once
 * isBillingSupported answers OK it stores the service and reports onConnected; the other request
 * methods then call it synchronously and report through AInAppPurchaseCallbacks. Purchases go
 * through a buy intent launched for result, so the game activity must forward onActivityResult
 * here, where the remembered SKU and type meet the returned data. Every receipt, bought or
 * queried, passes a SHA1withRSA signature check against the key given at construction. Whether
 * confirm consumes an item depends on the requested type and the managed SKU set, through getType.
 */
package com.nordanix.plugins.ainapppurchase.googlev3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.AInAppPurchaseCallbacks;
import com.nordanix.plugins.ainapppurchase.AInAppPurchasePlatformEnvironment;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.ItemDescription;
import com.nordanix.plugins.ainapppurchase.Receipt;
import com.nordanix.plugins.ainapppurchase.ResponseOrigin;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase.common.MiscUtils;
import com.nordanix.plugins.ainapppurchase.common.RequestContext;
import com.nordanix.plugins.ainapppurchase.common.RequestFailedException;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * An implementation of AInAppPurchase over Google Play in-app billing version 3.
 */
public class GoogleIAP implements AInAppPurchase {

    /**
     * The billing API version passed on every service call.
     */
    private static final int API_VERSION = 3;

    /**
     * Every query and purchase here uses this item type.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Bundle key under which the service puts its result code; see getResponseCode.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private static final int RESULT_OK = 0;

    private static final int RESULT_USER_CANCELED = 1;

    /**
     * Request code of the buy intent; onActivityResult ignores results carrying any other.
     */
    private static final int REQUEST_CODE = 0x1802;

    // getSkuDetails takes at most 20 SKUs a call.
    private static final int SKU_DETAILS_CHUNK_SIZE = 20;

    // Google Play product IDs: lowercase letters, digits, '_' and '.', starting with a letter or digit.
    private static final Pattern SKU_PATTERN = Pattern.compile("[a-z0-9][a-z0-9_.]*");

    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

    private final AInAppPurchasePlatformEnvironment mPlatformEnvironment;

    private final AInAppPurchaseCallbacks mCallbacks;

    /**
     * Decoded once in the constructor; verify checks every purchase signature against it.
     */
    private final PublicKey mPublicKey;

    /**
     * A copy, so later changes to the caller's collection don't change which SKUs count as
     * managed.
     */
    private final Collection<String> mManagedSkus;

    /**
     * Non-null only while bound, so destroy unbinds only after a successful bindService, and only
     * once.
     */
    private ServiceConnection mServiceConnection;

    /**
     * Null until the connection passes isBillingSupported, and again after a disconnect or
     * destroy; getService throws while it is null.
     */
    private volatile IInAppBillingService mService;

    /**
     * Set by requestPurchase for onActivityResult to report; a second request before the first
     * result overwrites it and mPurchasingType.
     */
    private volatile String mPurchasingSku;

    private volatile InAppPurchaseType mPurchasingType;

    public GoogleIAP(AInAppPurchasePlatformEnvironment platformEnvironment, AInAppPurchaseCallbacks callbacks,
            String base64PublicKey, Collection<String> managedSkus) {
        mPlatformEnvironment = Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");
        mCallbacks = Preconditions.checkNotNull(callbacks, "callbacks == null");
        Preconditions.checkNotNull(base64PublicKey, "base64PublicKey == null");
        Preconditions.checkNotNull(managedSkus, "managedSkus == null");
        // Text that is not base64 makes Base64.decode throw IllegalArgumentException, and bytes
        // that are not an X.509 RSA key are rethrown as one, so a bad key fails construction
        // rather than the first purchase.
        try {
            mPublicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Invalid base64PublicKey", e);
        }
        mManagedSkus = new HashSet<String>(managedSkus);
    }

    /**
     * Any code other than RESULT_OK becomes an exception carrying the code as text, e.g. 5 from
     * getBuyIntent gives getBuyIntent() failed: 5 and error code 5.
     */
    private static void checkResponse(int responseCode, String request) throws RequestFailedException {
        if (responseCode != RESULT_OK) {
            throw new RequestFailedException(String.format("%s() failed: %d", request, responseCode),
                    new RequestContext(String.valueOf(responseCode)));
        }
    }

    /**
     * The application context is used, so binding and unbinding are not tied to whichever activity
     * is current.
     */
    private Context getContext() {
        return mPlatformEnvironment.getCurrentActivity().getApplicationContext();
    }

    /**
     * The response code is an int or a long; none means OK.
     */
    private static int getResponseCode(Bundle bundle) {
        // A missing bundle or key gives RESULT_OK, and a Long 1 gives 1.
        final Object responseCode = bundle == null ? null : bundle.get(RESPONSE_CODE);
        return responseCode == null ? RESULT_OK : ((Number) responseCode).intValue();
    }

    private IInAppBillingService getService() {
        final IInAppBillingService service = mService;
        // Throws IllegalStateException before init connects or after destroy; each caller calls
        // this outside its try, so the exception reaches the game rather than a callback.
        Preconditions.checkState(service != null, "Not connected");
        return service;
    }

    /**
     * Adjusts the requested type by whether the SKU is in the managed set; confirm, receipts and
     * store items all use this, so they agree on which items are consumable.
     */
    private InAppPurchaseType getType(InAppPurchaseType type, String sku) {
        return MiscUtils.adjustType(type, mManagedSkus.contains(sku));
    }

    /**
     * A purchase whose signature does not match the app's public key, or which is not in the
     * purchased state, is refused.
     */
    private Receipt toReceipt(String data, String signature, InAppPurchaseType type)
            throws RequestFailedException, JSONException {
        // Checked before the JSON is parsed, so data whose signature fails is not parsed at all.
        if (!verify(data, signature)) {
            throw new RequestFailedException("Signature verification failed");
        }
        final JSONObject purchase = new JSONObject(data);
        // A missing purchaseState counts as 0, the purchased state; any other value refuses the
        // receipt, e.g. 1 gives Purchase state 1.
        final int purchaseState = purchase.optInt("purchaseState", 0);
        if (purchaseState != 0) {
            throw new RequestFailedException(String.format("Purchase state %d", purchaseState));
        }
        // productId and purchaseToken are required and a missing one throws JSONException;
        // developerPayload may be absent and is then null.
        final String sku = purchase.getString("productId");
        final Receipt receipt = new Receipt();
        receipt.setToken(purchase.getString("purchaseToken"));
        receipt.setSku(sku);
        receipt.setData(data);
        receipt.setSignature(signature);
        receipt.setDeveloperPayload(purchase.optString("developerPayload", null));
        receipt.setType(getType(type, sku));
        return receipt;
    }

    /**
     * Returns false rather than throwing for null input, a key or algorithm failure, or a
     * signature that is not base64, so toReceipt reports each as the same refusal.
     */
    private boolean verify(String data, String signature) {
        if (data == null || signature == null) {
            return false;
        }
        try {
            // A new Signature for each call, since the object keeps state between initVerify and
            // verify.
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(mPublicKey);
            // Verified over the UTF-8 bytes of the JSON text, so data must reach here exactly as
            // the service returned it.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            mLog.warn("Signature verification failed", e);
            return false;
        } catch (IllegalArgumentException e) {
            mLog.warn("Bad signature encoding", e);
            return false;
        }
    }

    @Override
    public void confirm(String token, String sku, InAppPurchaseType type) {
        // Only unmanaged items are consumed; managed ones stay owned.
        if (getType(type, sku) != InAppPurchaseType.INAPPPURCHASE_UNMANAGED) {
            mLog.debug("Item {} is not consumable - ignore", sku);
            return;
        }
        // Reached only for consumables; a missing service throws from here, but a failed consume
        // is only logged and the caller is not told.
        final IInAppBillingService service = getService();
        try {
            checkResponse(service.consumePurchase(API_VERSION, getContext().getPackageName(), token),
                    "consumePurchase");
        } catch (Exception e) {
            mLog.error("confirm() failed", e);
        }
    }

    @Override
    public void destroy() {
        // unbindService runs only when bindService succeeded; mService is cleared either way so
        // later requests fail in getService.
        if (mServiceConnection != null) {
            getContext().unbindService(mServiceConnection);
            mServiceConnection = null;
        }
        mService = null;
    }

    @Override
    public String getUserId() {
        // Google Play doesn't return a user Id.
        return null;
    }

    public XLogger getXLogger() {
        return mLog;
    }

    @Override
    public void init() {
        // The connection's callbacks come later on the main thread; init returns before
        // onConnected or onFailed.
        final ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                final IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    if (service == null) {
                        throw new RequestFailedException("No billing service");
                    }
                    // The service is kept only if it supports in-app items for this package;
                    // otherwise onFailed gets the response code and mService stays null.
                    checkResponse(service.isBillingSupported(API_VERSION, getContext().getPackageName(),
                            ITEM_TYPE_INAPP), "isBillingSupported");
                } catch (Exception e) {
                    mCallbacks.onFailed(e);
                    return;
                }
                // Set before onConnected so a request made from that callback finds the service.
                mService = service;
                mCallbacks.onConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Requests after a disconnect throw from getService until the system reconnects
                // and onServiceConnected checks the service again.
                mService = null;
            }
        };
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // With the package set, only that package's service can answer the bind.
        intent.setPackage("com.android.vending");
        // When binding fails, mServiceConnection stays null so destroy does not unbind.
        if (getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            mServiceConnection = serviceConnection;
        } else {
            mCallbacks.onFailed(new RequestFailedException("Billing service unavailable"));
        }
    }

    @Override
    public boolean isSupported(StoreCapability capability) {
        switch (capability) {
        case QUERY_STORE_ITEMS:
            return true;

        case USER_CAN_CHOOSE_AMOUNT:
        case SUBSCRIPTIONS:
            return false;
        }
        throw new UnsupportedOperationException(String.format("Unsupported capability: %s", capability));
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results of other requests are ignored, so the host may pass every activity result here.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        final String sku = mPurchasingSku;
        // A missing intent or missing extras count as OK here; the checks below decide.
        final int responseCode = getResponseCode(data == null ? null : data.getExtras());
        // Either signal counts as a cancel, e.g. RESULT_CANCELED is reported as cancelled even
        // when no data came back.
        if (resultCode == Activity.RESULT_CANCELED || responseCode == RESULT_USER_CANCELED) {
            mCallbacks.onPurchaseCancelled(sku);
            return;
        }
        final Receipt receipt;
        try {
            // Any other result that is not RESULT_OK, or RESULT_OK without data, is a failure;
            // e.g. result code 2 gives Purchase failed: result 2.
            if (data == null || resultCode != Activity.RESULT_OK) {
                throw new RequestFailedException(String.format("Purchase failed: result %d", resultCode));
            }
            checkResponse(responseCode, "purchase");
            // The type remembered at request time, adjusted by the managed set, becomes the
            // receipt's type.
            receipt = toReceipt(data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"), mPurchasingType);
        } catch (Exception e) {
            mLog.error("requestPurchase() failed", e);
            mCallbacks.onPurchaseFailed(e, null, sku, ResponseOrigin.PURCHASE_REQUEST);
            return;
        }
        mCallbacks.onPurchaseSuccessful(receipt, ResponseOrigin.PURCHASE_REQUEST);
    }

    @Override
    public void queryOwnedItems() {
        // The service calls are synchronous, so paging and callbacks finish before this returns.
        final IInAppBillingService service = getService();
        final List<Receipt> receipts = new ArrayList<Receipt>();
        final List<Throwable> errors = new ArrayList<Throwable>();
        try {
            String continuationToken = null;
            // Each call passes the previous page's continuation token, null for the first; paging
            // stops when a page returns none.
            do {
                final Bundle owned = service.getPurchases(API_VERSION, getContext().getPackageName(),
                        ITEM_TYPE_INAPP, continuationToken);
                checkResponse(getResponseCode(owned), "getPurchases");
                final List<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                final List<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < dataList.size(); ++i) {
                    // A refused entry is logged and added to errors while the rest still count, so
                    // one bad receipt doesn't drop the others.
                    try {
                        receipts.add(toReceipt(dataList.get(i), signatureList.get(i), InAppPurchaseType.INAPPPURCHASE));
                    } catch (Exception e) {
                        mLog.warn("Owned item refused: {}", dataList.get(i), e);
                        errors.add(e);
                    }
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);
        } catch (Exception e) {
            // A failed page stops paging but still reports receipts from earlier pages, with this
            // error last in errors.
            mLog.error("queryOwnedItems() failed", e);
            errors.add(e);
        }
        // Reached on every path after getService, so failures show only in errors, never through a
        // failure callback.
        mCallbacks.onQueryOwnedItemsSuccessful(receipts, errors);
    }

    @Override
    public void queryStoreItems(List<String> skus) {
        Preconditions.checkNotNull(skus, "skus == null");
        final IInAppBillingService service = getService();
        final List<ItemDescription> items = new ArrayList<ItemDescription>();
        try {
            // At most 20 SKUs a call: 45 SKUs make calls of 20, 20 and 5, and an empty list makes
            // no call and reports no items.
            for (int i = 0; i < skus.size(); i += SKU_DETAILS_CHUNK_SIZE) {
                final Bundle query = new Bundle();
                // Copied into an ArrayList because the bundle takes that type and subList is only
                // a view.
                query.putStringArrayList("ITEM_ID_LIST",
                        new ArrayList<String>(skus.subList(i, Math.min(i + SKU_DETAILS_CHUNK_SIZE, skus.size()))));
                final Bundle details = service.getSkuDetails(API_VERSION, getContext().getPackageName(),
                        ITEM_TYPE_INAPP, query);
                checkResponse(getResponseCode(details), "getSkuDetails");
                // Each returned detail becomes one item; the callback gets the requested skus
                // alongside, which need not match items one to one.
                for (final String json : details.getStringArrayList("DETAILS_LIST")) {
                    final JSONObject detail = new JSONObject(json);
                    final String sku = detail.getString("productId");
                    items.add(new ItemDescription(sku, detail.optString("title"), detail.optString("description"),
                            getType(InAppPurchaseType.INAPPPURCHASE, sku), detail.optString("price")));
                }
            }
        } catch (Exception e) {
            // One failed chunk fails the whole query, dropping items from earlier chunks.
            mLog.error("queryStoreItems() failed", e);
            mCallbacks.onQueryStoreItemsFailed(e);
            return;
        }
        mCallbacks.onQueryStoreItemsSuccessful(skus, items);
    }

    @Override
    public void requestPurchase(String sku, InAppPurchaseType type, String developerPayload) {
        Preconditions.checkNotNull(sku, "sku == null");
        // Refused before the service is touched, matching isSupported(SUBSCRIPTIONS) returning
        // false.
        if (type == InAppPurchaseType.SUBSCRIPTION) {
            throw new UnsupportedOperationException("Subscriptions are not supported");
        }
        final IInAppBillingService service = getService();
        final Activity activity = mPlatformEnvironment.getCurrentActivity();
        try {
            final Bundle buy = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE_INAPP,
                    developerPayload);
            checkResponse(getResponseCode(buy), "getBuyIntent");
            final PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored only once the buy intent is obtained, so a failed getBuyIntent leaves the
            // previous SKU and type in place.
            mPurchasingSku = sku;
            mPurchasingType = type;
            // The result returns through the activity's onActivityResult with REQUEST_CODE, which
            // must be forwarded to this object.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            mLog.error("requestPurchase() failed", e);
            mCallbacks.onPurchaseFailed(e, null, sku, ResponseOrigin.PURCHASE_REQUEST);
        }
    }

    @Override
    public void validateSkus(List<String> skus) {
        Preconditions.checkNotNull(skus, "skus == null");

        // Every SKU is checked before throwing, so all invalid ones are named; e.g. Gold.pack and
        // _x fail, gold.pack passes, and an empty SKU fails.
        final List<String> invalidSkus = new ArrayList<String>();
        int i = 0;
        for (final String sku : skus) {
            Preconditions.checkNotNull(sku, String.format("skus[%d] == null", i));
            ++i;

            if (!SKU_PATTERN.matcher(sku).matches()) {
                invalidSkus.add(sku);
            }
        }

        if (!invalidSkus.isEmpty()) {
            throw new IllegalStateException("Invalid SKUs: " + Joiner.on(", ").join(invalidSkus));
        }
    }
}
