package com.nordanix.plugins.ainapppurchase.samsung;

/**
 * The Samsung IAP service mode: live purchases, or development test purchases that always succeed
 * or always fail.
 */
public enum SamsungIapMode {
    LIVE,
    DEVELOPMENT_TEST_SUCCESS,
    DEVELOPMENT_TEST_FAIL
}
