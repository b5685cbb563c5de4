package com.nordanix.plugins.ainapppurchase.samsung;

import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE;
import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE_MANAGED;
import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE_UNMANAGED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nordanix.plugins.ainapppurchase.RecordedCallbacks;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.sec.android.iap.lib.helper.SamsungIapHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungIAPTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordedCallbacks callbacks = new RecordedCallbacks();
    // As AInAppPurchaseFactory builds it from APP_PUBLIC_KEY, AINAPPPURCHASE_SKU_MAPPING
    // "coins;000001|level2;000002", IAP_MANAGED_ITEMS "level2" and a debug build.
    private final SamsungIAP iap = new SamsungIAP(() -> activity, callbacks, "100000100001",
            Arrays.asList(new SamsungItemInfo("coins", INAPPPURCHASE_UNMANAGED, "000001"),
                    new SamsungItemInfo("level2", INAPPPURCHASE_MANAGED, "000002")),
            SamsungIapMode.DEVELOPMENT_TEST_SUCCESS);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job22_purchasesThroughSamsungIap() {
        iap.init();
        idle();
        assertTrue(iap.isSupported(StoreCapability.QUERY_STORE_ITEMS));
        assertFalse(iap.isSupported(StoreCapability.SUBSCRIPTIONS));
        iap.validateSkus(Arrays.asList("coins", "level2"));
        iap.queryStoreItems(Arrays.asList("level2"));
        iap.queryOwnedItems();
        iap.requestPurchase("coins", INAPPPURCHASE, null);
        idle();
        SamsungIapHelper.setPaid(true);
        iap.requestPurchase("coins", INAPPPURCHASE, null);
        iap.requestPurchase("level2", INAPPPURCHASE, null);
        idle();
        iap.confirm(callbacks.bought.get(0).getToken(), "coins", INAPPPURCHASE);
        iap.queryOwnedItems();
        iap.destroy();
        idle();
        assertEquals(Arrays.asList("connected", "items [level2] [level2=$0.99 INAPPPURCHASE_MANAGED]",
                "owned [] errors 0", "cancelled coins", "bought coins INAPPPURCHASE_UNMANAGED",
                "bought level2 INAPPPURCHASE_MANAGED", "owned [level2 INAPPPURCHASE_MANAGED] errors 0"),
                callbacks.events);
    }

    @Test
    public void unknownSkusAndRequestsBeforeConnectingAreRefused() {
        assertThrows(IllegalStateException.class, () -> iap.queryOwnedItems());
        iap.init();
        idle();
        assertThrows(IllegalStateException.class, () -> iap.validateSkus(Arrays.asList("coins", "gems")));
        assertThrows(IllegalStateException.class, () -> iap.requestPurchase("gems", INAPPPURCHASE, null));
    }
}
