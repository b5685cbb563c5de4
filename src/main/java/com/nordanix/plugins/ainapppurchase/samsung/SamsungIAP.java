/*
 * Connects the game's in-app purchases to the Samsung IAP helper. init binds the service and
 * stores the helper only when binding succeeds, so every query or purchase before onConnected
 * fails through getHelper, and destroy releases it again. The configured items are indexed twice:
 * requests go out by item ID, and the item IDs in the store's answers are mapped back to SKUs and
 * types. Each request reports to the shared callbacks from its own listener, and store errors are
 * wrapped by failure() with the error code as their context.
 */
package com.nordanix.plugins.ainapppurchase.samsung;

import android.app.Activity;
import android.content.Intent;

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
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * An implementation of AInAppPurchase over Samsung's IAP service. The service answers on the main
 * thread. A purchase consumes an unmanaged item, so only managed items are owned, and there is
 * nothing to confirm.
 */
public class SamsungIAP implements AInAppPurchase {

    // The most items read from one list of the item group or of the inbox.
    private static final int LIST_SIZE = 100;

    /**
     * First day of the inbox range read by queryOwnedItems, in the same yyyyMMdd form as the end
     * date built there.
     */
    private static final String INBOX_START_DATE = "20130101";

    private final XLogger mLog = XLoggerFactory.getXLogger(getClass());

    private final AInAppPurchasePlatformEnvironment mPlatformEnvironment;

    private final AInAppPurchaseCallbacks mCallbacks;

    private final String mItemGroupId;

    /**
     * Keyed by SKU for the caller's requests (requestPurchase, validateSkus).
     */
    private final Map<String, SamsungItemInfo> mItemsBySku;

    /**
     * Keyed by store item ID, so that store answers can be turned back into configured SKUs and
     * types.
     */
    private final Map<String, SamsungItemInfo> mItemsById;

    private final SamsungIapMode mMode;

    /**
     * Written by the bind listener and by destroy, and read by every request; volatile makes the
     * write seen by whatever thread calls next.
     */
    private volatile SamsungIapHelper mHelper;

    /**
     * If two items share a SKU or an item ID, the later one in the list replaces the earlier one
     * in that map.
     */
    public SamsungIAP(AInAppPurchasePlatformEnvironment platformEnvironment, AInAppPurchaseCallbacks callbacks,
            String itemGroupId, List<SamsungItemInfo> items, SamsungIapMode mode) {
        mPlatformEnvironment = Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");
        mCallbacks = Preconditions.checkNotNull(callbacks, "callbacks == null");
        mItemGroupId = Preconditions.checkNotNull(itemGroupId, "itemGroupId == null");
        Preconditions.checkNotNull(items, "items == null");
        mMode = Preconditions.checkNotNull(mode, "mode == null");
        mItemsBySku = new HashMap<String, SamsungItemInfo>();
        mItemsById = new HashMap<String, SamsungItemInfo>();
        for (final SamsungItemInfo item : items) {
            mItemsBySku.put(item.getSku(), item);
            mItemsById.put(item.getItemId(), item);
        }
    }

    /**
     * Error code 42 with text "msg" from getItemList gives "getItemList() failed: 42 msg", with
     * "42" as the request context.
     */
    private static RequestFailedException failure(String request, ErrorVo error) {
        return new RequestFailedException(String.format("%s() failed: %d %s", request, error.getErrorCode(),
                error.getErrorString()), new RequestContext(String.valueOf(error.getErrorCode())));
    }

    /**
     * Throws IllegalStateException before init's bind has succeeded or after destroy.
     */
    private SamsungIapHelper getHelper() {
        final SamsungIapHelper helper = mHelper;
        Preconditions.checkState(helper != null, "Not connected");
        return helper;
    }

    /**
     * The token is Samsung's purchase ID. The SKU and type come from the configured item, since
     * the purchase gives only the item ID.
     */
    private static Receipt toReceipt(PurchaseVo purchase, String sku, InAppPurchaseType type) {
        final Receipt receipt = new Receipt();
        receipt.setToken(purchase.getPurchaseId());
        receipt.setSku(sku);
        receipt.setType(type);
        return receipt;
    }

    @Override
    public void confirm(String token, String sku, InAppPurchaseType type) {
        mLog.debug("Samsung IAP consumes items on purchase - nothing to confirm for {}", sku);
    }

    /**
     * Clearing the field makes later requests fail in getHelper instead of using a disposed
     * helper.
     */
    @Override
    public void destroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    @Override
    public String getUserId() {
        // Samsung IAP doesn't return a user Id.
        return null;
    }

    public XLogger getXLogger() {
        return mLog;
    }

    /**
     * LIVE and any mode not named below fall to the default and use the commercial service.
     */
    @Override
    public void init() {
        final int mode;
        switch (mMode) {
        case DEVELOPMENT_TEST_SUCCESS:
            mode = SamsungIapHelper.IAP_MODE_TEST_SUCCESS;
            break;
        case DEVELOPMENT_TEST_FAIL:
            mode = SamsungIapHelper.IAP_MODE_TEST_FAIL;
            break;
        default:
            mode = SamsungIapHelper.IAP_MODE_COMMERCIAL;
            break;
        }
        final SamsungIapHelper helper = SamsungIapHelper.getInstance(mPlatformEnvironment.getCurrentActivity(), mode);
        helper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
            @Override
            public void onBindIapFinished(int result) {
                // On failure mHelper stays null, so the object remains unconnected and init can be
                // called again.
                if (result != SamsungIapHelper.IAP_RESPONSE_RESULT_OK) {
                    mCallbacks.onFailed(new RequestFailedException("bindIapService() failed: " + result,
                            new RequestContext(String.valueOf(result))));
                    return;
                }
                mHelper = helper;
                mCallbacks.onConnected();
            }
        });
    }

    /**
     * Any capability not listed falls out of the switch and throws.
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

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void queryOwnedItems() {
        // Locale.ENGLISH keeps the date in ASCII digits whatever the device locale is.
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        // Reads inbox entries 1 to LIST_SIZE between the two dates, so anything past the hundredth
        // entry is not reported.
        getHelper().getItemInboxList(mItemGroupId, 1, LIST_SIZE, INBOX_START_DATE, today,
                new SamsungIapHelper.OnGetInboxListListener() {
            @Override
            public void onGetItemInboxList(ErrorVo error, ArrayList<PurchaseVo> inbox) {
                final List<Receipt> receipts = new ArrayList<Receipt>();
                final List<Throwable> errors = new ArrayList<Throwable>();
                // On error the callback gets an empty receipt list and this one error.
                if (error.getErrorCode() != SamsungIapHelper.IAP_ERROR_NONE) {
                    errors.add(failure("getItemInboxList", error));
                } else {
                    for (final PurchaseVo purchase : inbox) {
                        final SamsungItemInfo item = mItemsById.get(purchase.getItemId());
                        // Entries with an unconfigured item ID, and unmanaged items, are skipped.
                        // For example, an inbox with one managed and one unmanaged configured item
                        // yields one receipt.
                        if (item != null && item.getType() == InAppPurchaseType.INAPPPURCHASE_MANAGED) {
                            receipts.add(toReceipt(purchase, item.getSku(), item.getType()));
                        }
                    }
                }
                mCallbacks.onQueryOwnedItemsSuccessful(receipts, errors);
            }
        });
    }

    @Override
    public void queryStoreItems(final List<String> skus) {
        Preconditions.checkNotNull(skus, "skus == null");
        // Fetches items 1 to LIST_SIZE of every type in the group, and then filters them locally
        // to the requested SKUs.
        getHelper().getItemList(mItemGroupId, 1, LIST_SIZE, SamsungIapHelper.ITEM_TYPE_ALL,
                new SamsungIapHelper.OnGetItemListListener() {
            @Override
            public void onGetItemList(ErrorVo error, ArrayList<ItemVo> itemList) {
                if (error.getErrorCode() != SamsungIapHelper.IAP_ERROR_NONE) {
                    mCallbacks.onQueryStoreItemsFailed(failure("getItemList", error));
                    return;
                }
                final List<ItemDescription> items = new ArrayList<ItemDescription>();
                for (final ItemVo itemVo : itemList) {
                    final SamsungItemInfo item = mItemsById.get(itemVo.getItemId());
                    // An item is kept only if it is configured and its SKU was asked for.
                    // Requested SKUs that the store did not return are simply absent from the
                    // result.
                    if (item != null && skus.contains(item.getSku())) {
                        items.add(new ItemDescription(item.getSku(), itemVo.getItemName(), itemVo.getItemDesc(),
                                item.getType(), itemVo.getItemPriceString()));
                    }
                }
                // Passes the requested list unchanged, together with the descriptions that were
                // found.
                mCallbacks.onQueryStoreItemsSuccessful(skus, items);
            }
        });
    }

    @Override
    public void requestPurchase(final String sku, InAppPurchaseType type, String developerPayload) {
        Preconditions.checkNotNull(sku, "sku == null");
        // Subscriptions are rejected before any lookup, in line with isSupported(SUBSCRIPTIONS)
        // returning false.
        if (type == InAppPurchaseType.SUBSCRIPTION) {
            throw new UnsupportedOperationException("Subscriptions are not supported");
        }
        final SamsungItemInfo item = mItemsBySku.get(sku);
        // Unknown SKUs throw IllegalStateException here, before the helper is touched.
        Preconditions.checkState(item != null, String.format("Unknown SKU '%s'", sku));
        // Derived from the requested type and from whether the configured item is managed, and
        // then used in the receipt.
        final InAppPurchaseType realType = MiscUtils.adjustType(type,
                item.getType() == InAppPurchaseType.INAPPPURCHASE_MANAGED);
        getHelper().startPayment(mItemGroupId, item.getItemId(), true, new SamsungIapHelper.OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo error, PurchaseVo purchase) {
                switch (error.getErrorCode()) {
                case SamsungIapHelper.IAP_ERROR_NONE:
                    mCallbacks.onPurchaseSuccessful(toReceipt(purchase, sku, realType), ResponseOrigin.PURCHASE_REQUEST);
                    break;

                // A cancelled payment is reported as cancelled, not failed, and carries only the
                // SKU.
                case SamsungIapHelper.IAP_PAYMENT_IS_CANCELED:
                    mCallbacks.onPurchaseCancelled(sku);
                    break;

                default:
                    // Every other error code becomes a failure. The second argument is passed as
                    // null.
                    mCallbacks.onPurchaseFailed(failure("startPayment", error), null, sku,
                            ResponseOrigin.PURCHASE_REQUEST);
                    break;
                }
            }
        });
    }

    @Override
    public void validateSkus(List<String> skus) {
        Preconditions.checkNotNull(skus, "skus == null");

        final List<String> unknownSkus = new ArrayList<String>();
        // Counts positions so that a null entry is reported by its index. For example, a null at
        // position 1 throws NullPointerException "skus[1] == null", and later SKUs are not
        // checked.
        int i = 0;
        for (final String sku : skus) {
            Preconditions.checkNotNull(sku, String.format("skus[%d] == null", i));
            ++i;

            // Collects every unknown SKU instead of stopping at the first one. For [a, b, c] with
            // b and c unconfigured, the message is "Unknown SKUs: b, c".
            if (!mItemsBySku.containsKey(sku)) {
                unknownSkus.add(sku);
            }
        }

        if (!unknownSkus.isEmpty()) {
            throw new IllegalStateException("Unknown SKUs: " + Joiner.on(", ").join(unknownSkus));
        }
    }
}
