/*
 * Supplies the current activity that AmazonIAP and GoogleIAP take contexts from and launch
 * purchases with.
 */
package com.nordanix.plugins.ainapppurchase;

import android.app.Activity;

public interface AInAppPurchasePlatformEnvironment {

    Activity getCurrentActivity();
}
