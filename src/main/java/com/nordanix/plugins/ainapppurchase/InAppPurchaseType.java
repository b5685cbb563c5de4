/*
 * Item kinds shared by every store; each store maps its own product types onto these.
 */
package com.nordanix.plugins.ainapppurchase;

public enum InAppPurchaseType {
    INAPPPURCHASE,
    INAPPPURCHASE_MANAGED,
    INAPPPURCHASE_UNMANAGED,
    SUBSCRIPTION,
    UNKNOWN
}
