/*
 * Adapts the Appstore purchasing service to AInAppPurchase. init registers mListener and asks for
 * user data, and each request method starts a service call whose answer arrives later at one of
 * the listener's four methods, which turn it into AInAppPurchaseCallbacks calls. Answers are
 * matched to requests through state kept between them: a FIFO queue of store-item SKU lists, the
 * SKU of the latest purchase request, and receipts gathered across pages of owned items. After
 * destroy every answer is dropped.
 */
package com.nordanix.plugins.ainapppurchase.amazon;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.AInAppPurchaseCallbacks;
import com.nordanix.plugins.ainapppurchase.AInAppPurchasePlatformEnvironment;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.ItemDescription;
import com.nordanix.plugins.ainapppurchase.Receipt;
import com.nordanix.plugins.ainapppurchase.ResponseOrigin;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase.common.RequestContext;
import com.nordanix.plugins.ainapppurchase.common.RequestFailedException;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * An implementation of AInAppPurchase over the Amazon Appstore's purchasing service. The service
 * answers on the main thread.
 */
public class AmazonIAP implements AInAppPurchase {

    // Appstore SKUs: up to 150 letters, digits, '_', '.' and '-'.
    private static final Pattern SKU_PATTERN = Pattern.compile("[A-Za-z0-9_.\\-]{1,150}");

    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

    private final AInAppPurchasePlatformEnvironment mPlatformEnvironment;

    /**
     * Receives every translated answer; never null after construction.
     */
    private final AInAppPurchaseCallbacks mCallbacks;

    // The SKU lists of the store-item queries awaiting their answers, in order.
    private final Queue<List<String>> mStoreItemsRequests = new ConcurrentLinkedQueue<List<String>>();

    // Owned receipts collected over the pages of one getPurchaseUpdates answer.
    private final List<Receipt> mOwnedReceipts = new ArrayList<Receipt>();

    /**
     * Set by destroy; each listener method checks it and returns before reporting anything.
     */
    private volatile boolean mDestroyed;

    /**
     * Null until a successful user-data answer; getUserId returns it as is.
     */
    private volatile String mUserId;

    /**
     * Only the latest purchase request's SKU is kept; a second purchase started before the first
     * answers overwrites it, and cancel or failure reports then name the newer SKU.
     */
    private volatile String mPurchasingSku;

    private final PurchasingListener mListener = new PurchasingListener() {
        @Override
        public void onUserDataResponse(UserDataResponse response) {
            if (mDestroyed) {
                return;
            }
            // Any status other than SUCCESSFUL fails the connection with the status name as error
            // code, and mUserId stays unset.
            if (response.getRequestStatus() != UserDataResponse.RequestStatus.SUCCESSFUL) {
                mCallbacks.onFailed(failure("getUserData", response.getRequestStatus()));
                return;
            }
            mUserId = response.getUserData().getUserId();
            // onConnected comes only after the user id is stored, so getUserId is already set when
            // the game reacts.
            mCallbacks.onConnected();
        }

        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            // Polled before the destroyed check so the queue stays in step with the answers; if
            // answers come in request order, skus is the list of the call being answered, and null
            // when no query is pending.
            final List<String> skus = mStoreItemsRequests.poll();
            if (mDestroyed) {
                return;
            }
            if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
                mCallbacks.onQueryStoreItemsFailed(failure("getProductData", response.getRequestStatus()));
                return;
            }
            final List<ItemDescription> items = new ArrayList<ItemDescription>();
            // items holds only what the product map holds, while skus is passed on as queried, so
            // the two lists need not match one to one.
            for (final Product product : response.getProductData().values()) {
                items.add(new ItemDescription(product.getSku(), product.getTitle(), product.getDescription(),
                        toType(product.getProductType()), product.getPrice()));
            }
            mCallbacks.onQueryStoreItemsSuccessful(skus, items);
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            // Read before the switch; every outcome except success reports this SKU, and success
            // reports the receipt's own.
            final String sku = mPurchasingSku;
            if (mDestroyed) {
                return;
            }
            switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                mCallbacks.onPurchaseSuccessful(toReceipt(response.getReceipt()), ResponseOrigin.PURCHASE_REQUEST);
                break;

            case FAILED:
                // The Appstore answers a user's cancel as FAILED.
                mCallbacks.onPurchaseCancelled(sku);
                break;

            // Every status other than SUCCESSFUL and FAILED is reported as a failure with no token
            // and the status name as error code.
            default:
                mCallbacks.onPurchaseFailed(failure("purchase", response.getRequestStatus()), null, sku,
                        ResponseOrigin.PURCHASE_REQUEST);
                break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            if (mDestroyed) {
                return;
            }
            // Stays empty on success, so a fully successful query reports an empty error list.
            final List<Throwable> errors = new ArrayList<Throwable>();
            if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                for (final com.amazon.device.iap.model.Receipt receipt : response.getReceipts()) {
                    // Cancelled receipts are left out of the owned list.
                    if (!receipt.isCanceled()) {
                        mOwnedReceipts.add(toReceipt(receipt));
                    }
                }
                // More pages remain: ask for the next with false, not from the start, and report
                // nothing yet; receipts so far wait in mOwnedReceipts until the last page.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                    return;
                }
            } else {
                // A failed page still reports, with the receipts of earlier pages and this one
                // error.
                errors.add(failure("getPurchaseUpdates", response.getRequestStatus()));
            }
            // Copied before clearing so the next query starts empty and the callback's list is not
            // changed by it; pages of 2 and 3 receipts reach the callback as one list of 5.
            final List<Receipt> receipts = new ArrayList<Receipt>(mOwnedReceipts);
            mOwnedReceipts.clear();
            mCallbacks.onQueryOwnedItemsSuccessful(receipts, errors);
        }
    };

    public AmazonIAP(AInAppPurchasePlatformEnvironment platformEnvironment, AInAppPurchaseCallbacks callbacks) {
        mPlatformEnvironment = Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");
        mCallbacks = Preconditions.checkNotNull(callbacks, "callbacks == null");
    }

    /**
     * Wraps a failed status, e.g. getUserData with FAILED gives the message getUserData() failed:
     * FAILED and error code FAILED.
     */
    private static RequestFailedException failure(String request, Enum<?> status) {
        return new RequestFailedException(String.format("%s() failed: %s", request, status),
                new RequestContext(status.name()));
    }

    /**
     * Only token, SKU and type are set here; data, signature and developer payload are not.
     */
    private static Receipt toReceipt(com.amazon.device.iap.model.Receipt amazonReceipt) {
        final Receipt receipt = new Receipt();
        receipt.setToken(amazonReceipt.getReceiptId());
        receipt.setSku(amazonReceipt.getSku());
        receipt.setType(toType(amazonReceipt.getProductType()));
        return receipt;
    }

    /**
     * Consumables map to unmanaged, entitlements to managed; any other type gives UNKNOWN.
     */
    private static InAppPurchaseType toType(ProductType productType) {
        switch (productType) {
        case CONSUMABLE:
            return InAppPurchaseType.INAPPPURCHASE_UNMANAGED;
        case ENTITLED:
            return InAppPurchaseType.INAPPPURCHASE_MANAGED;
        case SUBSCRIPTION:
            return InAppPurchaseType.SUBSCRIPTION;
        }
        return InAppPurchaseType.UNKNOWN;
    }

    @Override
    public void confirm(String token, String sku, InAppPurchaseType type) {
        // Every purchase, consumable or not, is reported fulfilled; a consumable is owned until then.
        PurchasingService.notifyFulfillment(token, FulfillmentResult.FULFILLED);
    }

    @Override
    public void destroy() {
        // The service keeps its listener; answers after this are dropped.
        mDestroyed = true;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    public XLogger getXLogger() {
        return mLog;
    }

    /**
     * Must run before any other request: it registers the listener that receives all answers, and
     * the getUserData answer is what triggers onConnected or onFailed.
     */
    @Override
    public void init() {
        PurchasingService.registerListener(mPlatformEnvironment.getCurrentActivity().getApplicationContext(),
                mListener);
        PurchasingService.getUserData();
    }

    /**
     * Every current StoreCapability value is handled; the throw is reached only by a value not
     * listed here.
     */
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

    /**
     * Purchase results arrive through mListener, so there is nothing to handle here.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void queryOwnedItems() {
        // true asks for receipts from the start; later pages are fetched from the listener with
        // false.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void queryStoreItems(List<String> skus) {
        Preconditions.checkNotNull(skus, "skus == null");
        // Queued before the request is sent so its answer finds the list waiting.
        mStoreItemsRequests.add(skus);
        // The service takes a set, so a duplicate SKU is asked for once while the callback still
        // gets the list as given.
        PurchasingService.getProductData(new HashSet<String>(skus));
    }

    @Override
    public void requestPurchase(String sku, InAppPurchaseType type, String developerPayload) {
        Preconditions.checkNotNull(sku, "sku == null");
        // Refused here, matching isSupported(SUBSCRIPTIONS) returning false.
        if (type == InAppPurchaseType.SUBSCRIPTION) {
            throw new UnsupportedOperationException("Subscriptions are not supported");
        }
        // Stored before the purchase starts so its answer can report this SKU.
        mPurchasingSku = sku;
        PurchasingService.purchase(sku);
    }

    @Override
    public void validateSkus(List<String> skus) {
        Preconditions.checkNotNull(skus, "skus == null");

        // Every SKU is checked before throwing, so the message names all invalid ones, e.g.
        // Invalid SKUs: a b, x/y; an empty SKU fails the one-character minimum and one of 151
        // characters fails the maximum.
        final List<String> invalidSkus = new ArrayList<String>();
        int i = 0;
        for (final String sku : skus) {
            // The index counts from zero, so a null third element gives skus[2] == null.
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
