package com.nordanix.plugins.ainapppurchase.amazon;

import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.RecordedCallbacks;
import com.nordanix.plugins.ainapppurchase.StoreCapability;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonIAPTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordedCallbacks callbacks = new RecordedCallbacks();
    private final AmazonIAP iap = new AmazonIAP(() -> activity, callbacks);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job21_purchasesThroughTheAppstore() {
        iap.init();
        idle();
        assertEquals("amzn1.account.STANDIN", iap.getUserId());
        assertTrue(iap.isSupported(StoreCapability.QUERY_STORE_ITEMS));
        assertFalse(iap.isSupported(StoreCapability.USER_CAN_CHOOSE_AMOUNT));
        iap.validateSkus(Arrays.asList("Coins.Pack-1"));
        iap.queryStoreItems(Arrays.asList("coins"));
        iap.queryOwnedItems();
        iap.requestPurchase("coins", INAPPPURCHASE, null);
        idle();
        PurchasingService.setPaid(true);
        iap.requestPurchase("coins", INAPPPURCHASE, null);
        idle();
        iap.queryOwnedItems();
        idle();
        iap.confirm(callbacks.bought.get(0).getToken(), "coins", INAPPPURCHASE);
        iap.queryOwnedItems();
        idle();
        assertEquals(Arrays.asList("connected", "items [coins] [coins=$0.99 INAPPPURCHASE_UNMANAGED]",
                "owned [] errors 0", "cancelled coins", "bought coins INAPPPURCHASE_UNMANAGED",
                "owned [coins INAPPPURCHASE_UNMANAGED] errors 0", "owned [] errors 0"), callbacks.events);
    }

    @Test
    public void badRequestsAreRefusedAndAnswersAfterDestroyDropped() {
        iap.init();
        idle();
        assertThrows(IllegalStateException.class, () -> iap.validateSkus(Arrays.asList("coins", "coins pack")));
        assertThrows(UnsupportedOperationException.class,
                () -> iap.requestPurchase("vip", InAppPurchaseType.SUBSCRIPTION, null));
        iap.queryOwnedItems();
        iap.destroy();
        idle();
        assertEquals(Arrays.asList("connected"), callbacks.events);
    }
}
