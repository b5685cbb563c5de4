package com.nordanix.plugins.ainapppurchase;

import java.util.List;

/**
 * What a store reports back to the game.
 */
public interface AInAppPurchaseCallbacks {

    void onConnected();

    void onFailed(Throwable t);

    void onPurchasePending(String token, String sku, ResponseOrigin origin);

    void onPurchaseSuccessful(Receipt receipt, ResponseOrigin origin);

    void onPurchaseFailed(Throwable t, String token, String sku, ResponseOrigin origin);

    void onPurchaseCancelled(String sku);

    /**
     * @param errors what could not be queried; the stores that have none pass an empty list
     */
    void onQueryOwnedItemsSuccessful(List<Receipt> receipts, List<?> errors);

    void onQueryStoreItemsSuccessful(List<String> skus, List<ItemDescription> items);

    void onQueryStoreItemsFailed(Throwable t);
}
