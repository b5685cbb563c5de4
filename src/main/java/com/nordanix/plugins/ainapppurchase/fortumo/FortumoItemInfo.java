package com.nordanix.plugins.ainapppurchase.fortumo;

import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;

/**
 * A Fortumo item: its SKU and the Fortumo service that sells it.
 */
public interface FortumoItemInfo {

    String getDisplayString();

    int getIconId();

    String getInApplicationSecret();

    String getProductName();

    String getServiceId();

    String getSku();

    InAppPurchaseType getType();
}
