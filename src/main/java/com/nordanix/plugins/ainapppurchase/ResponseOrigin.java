/*
 * Tells a purchase callback which kind of event produced the answer.
 */
package com.nordanix.plugins.ainapppurchase;

public enum ResponseOrigin {
    PURCHASE_REQUEST,
    SERVER_NOTIFICATION
}
