/*
 * Drives the Amazon store through StoreTestHost. PurchasingService.setPaid switches whether a
 * purchase request succeeds, and idle runs the main looper so queued answers reach the callbacks.
 * The first test checks the full sequence of recorded events. The second checks refused requests
 * and that answers arriving after destroy are dropped.
 */
package com.nordanix.plugins.ainapppurchase.amazon;

import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase.StoreTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonIAPTest {
    private final StoreTestHost host = new StoreTestHost();
    private final AInAppPurchase iap = host.create("BUILD_TYPE", "amazon");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job21_purchasesThroughTheAppstore() {
        // Running the looper once delivers "connected" before anything else is asked.
        idle();
        assertEquals("amzn1.account.STANDIN", iap.getUserId());
        assertTrue(iap.isSupported(StoreCapability.QUERY_STORE_ITEMS));
        // Letting the user choose an amount is reported as unsupported.
        assertFalse(iap.isSupported(StoreCapability.USER_CAN_CHOOSE_AMOUNT));
        // Dots, dashes and capitals pass validation here, while a SKU with a space is refused.
        iap.validateSkus(asList("Coins.Pack-1"));
        iap.queryStoreItems(asList("coins"));
        iap.queryOwnedItems();
        // Before setPaid(true) this request ends as "cancelled coins".
        iap.requestPurchase("coins", INAPPPURCHASE, null);
        idle();
        PurchasingService.setPaid(true);
        iap.requestPurchase("coins", INAPPPURCHASE, null);
        idle();
        iap.queryOwnedItems();
        idle();
        // Confirming the receipt's token empties the next owned query, the final bare "owned".
        iap.confirm(host.receipts.get(0).getToken(), "coins", INAPPPURCHASE);
        iap.queryOwnedItems();
        idle();
        // The purchase is requested as INAPPPURCHASE but reported back as INAPPPURCHASE_UNMANAGED.
        assertEquals(asList("connected", "items coins $0.99 INAPPPURCHASE_UNMANAGED", "owned", "cancelled coins",
                "paid coins INAPPPURCHASE_UNMANAGED PURCHASE_REQUEST", "owned coins INAPPPURCHASE_UNMANAGED",
                "owned"), host.events);
        assertEquals(asList(asList("coins")), host.itemSkus);
    }

    @Test
    public void badRequestsAreRefusedAndAnswersAfterDestroyDropped() {
        idle();
        assertThrows(IllegalStateException.class, () -> iap.validateSkus(asList("coins", "coins pack")));
        assertThrows(UnsupportedOperationException.class,
                () -> iap.requestPurchase("vip", InAppPurchaseType.SUBSCRIPTION, null));
        iap.queryOwnedItems();
        // Destroying before idle drops the queued owned answer, so only "connected" remains.
        iap.destroy();
        idle();
        assertEquals(asList("connected"), host.events);
    }
}
