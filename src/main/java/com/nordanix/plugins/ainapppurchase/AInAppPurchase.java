package com.nordanix.plugins.ainapppurchase;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * One store's in-app purchases. Results reach the AInAppPurchaseCallbacks that the store was made
 * with.
 */
public interface AInAppPurchase {

    void confirm(String token, String sku, InAppPurchaseType type);

    void destroy();

    String getUserId();

    void init();

    boolean isSupported(StoreCapability capability);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void queryOwnedItems();

    void queryStoreItems(List<String> skus);

    void requestPurchase(String sku, InAppPurchaseType type, String developerPayload);

    void validateSkus(List<String> skus);
}
