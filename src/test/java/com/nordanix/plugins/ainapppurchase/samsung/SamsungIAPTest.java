/*
 * Runs the Samsung backend against a SamsungIapHelper fake whose results are posted to the main
 * looper, so nothing arrives until idle() drains it. Each batch of requests is therefore followed
 * by idle() before its events are checked. AINAPPPURCHASE_SKU_MAPPING links each SKU to a store
 * item id. The helper's static paid flag decides between a cancelled and a paid purchase.
 */
package com.nordanix.plugins.ainapppurchase.samsung;

import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase.StoreTestHost;
import com.sec.android.iap.lib.helper.SamsungIapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungIAPTest {
    private final StoreTestHost host = new StoreTestHost();
    // A debug build, so the factory picks DEVELOPMENT_TEST_SUCCESS.
    private final AInAppPurchase iap = host.create("BUILD_TYPE", "samsung", "APP_PUBLIC_KEY", "100000100001",
            "AINAPPPURCHASE_SKU_MAPPING", "coins;000001|level2;000002", "IAP_MANAGED_ITEMS", "level2");

    private static void idle() {
        // Runs every task queued on the main looper, which is where connection and purchase
        // results are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job22_purchasesThroughSamsungIap() {
        // The connection completes only here; before it, requests throw, as the second test shows.
        idle();
        assertTrue(iap.isSupported(StoreCapability.QUERY_STORE_ITEMS));
        assertFalse(iap.isSupported(StoreCapability.SUBSCRIPTIONS));
        iap.validateSkus(asList("coins", "level2"));
        iap.queryStoreItems(asList("level2"));
        iap.queryOwnedItems();
        // The fake is still unpaid at this point, so this purchase yields "cancelled coins".
        iap.requestPurchase("coins", INAPPPURCHASE, null);
        idle();
        SamsungIapHelper.setPaid(true);
        iap.requestPurchase("coins", INAPPPURCHASE, null);
        iap.requestPurchase("level2", INAPPPURCHASE, null);
        idle();
        // Confirming the coins receipt removes it from the owned list, so the final query reports
        // only level2.
        iap.confirm(host.receipts.get(0).getToken(), "coins", INAPPPURCHASE);
        iap.queryOwnedItems();
        iap.destroy();
        idle();
        assertEquals(asList("connected", "items level2 $0.99 INAPPPURCHASE_MANAGED", "owned", "cancelled coins",
                "paid coins INAPPPURCHASE_UNMANAGED PURCHASE_REQUEST",
                "paid level2 INAPPPURCHASE_MANAGED PURCHASE_REQUEST", "owned level2 INAPPPURCHASE_MANAGED"),
                host.events);
        assertEquals(asList(asList("level2")), host.itemSkus);
    }

    @Test
    public void unknownSkusAndRequestsBeforeConnectingAreRefused() {
        // Nothing has been idled yet, so the store is not connected and the call throws.
        assertThrows(IllegalStateException.class, () -> iap.queryOwnedItems());
        idle();
        // After connecting, "gems" has no mapping entry, so both validation and purchase throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> iap.validateSkus(asList("coins", "gems")));
        assertThrows(IllegalStateException.class, () -> iap.requestPurchase("gems", INAPPPURCHASE, null));
    }
}
