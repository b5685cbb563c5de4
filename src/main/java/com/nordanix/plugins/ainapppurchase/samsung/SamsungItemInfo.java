package com.nordanix.plugins.ainapppurchase.samsung;

import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;

/**
 * A Samsung item: its SKU, its type and its item ID in the app's item group.
 */
public class SamsungItemInfo {

    private final String _sku;

    private final InAppPurchaseType _type;

    private final String _itemId;

    public SamsungItemInfo(String sku, InAppPurchaseType type, String itemId) {
        _sku = sku;
        _type = type;
        _itemId = itemId;
    }

    public String getItemId() {
        return _itemId;
    }

    public String getSku() {
        return _sku;
    }

    public InAppPurchaseType getType() {
        return _type;
    }
}
