/*
 * Features a store may offer; AInAppPurchase.isSupported answers for each.
 */
package com.nordanix.plugins.ainapppurchase;

public enum StoreCapability {
    QUERY_STORE_ITEMS,
    SUBSCRIPTIONS,
    USER_CAN_CHOOSE_AMOUNT
}
