/*
 * Runs the tstore backend against an IapPlugin fake whose product answers and errors are set
 * statically. TSTORE_SKU_MAPPING links each SKU to a product id. Results arrive asynchronously;
 * host.await(n) waits until n events exist and returns them. Indexes into that list therefore
 * follow the order of requests.
 */
package com.nordanix.plugins.ainapppurchase.tstore;

import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE;
import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE_UNMANAGED;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase.StoreTestHost;
import com.skplanet.dodo.IapPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TStoreIAPTest {
    private final StoreTestHost host = new StoreTestHost();

    private static String product(String id, String kind, int validity) {
        // Builds a product record with single-quoted values; kind sets consumable or
        // non-consumable, and validity is the number passed in (30 in the main test, 0 in the
        // expiry test).
        return "{id:'" + id + "',name:'N',kind:'" + kind + "',price:1000,validity:" + validity + "}";
    }

    private AInAppPurchase create(String mapping) {
        // S44 is the managed item; the events report s44 as MANAGED and s0 as UNMANAGED, so SKU
        // matching ignores case.
        return host.create("BUILD_TYPE", "tstore", "APP_PUBLIC_KEY", "K", "TSTORE_SKU_MAPPING", mapping,
                "IAP_MANAGED_ITEMS", "S44");
    }

    @Test
    public void connectsQueriesBuysAndConfirms() throws Exception {
        IapPlugin.setAnswer(true, product("p0", "consumable", 30), product("p44", "non-consumable", 30));
        StringBuilder mapping = new StringBuilder();
        List<String> skus = new ArrayList<String>();
        // Builds "S0;P0|S1;P1|…|S44;P44|" with a trailing separator and 45 SKUs; only p0 and p44
        // have products, so the items event lists just s0 and s44.
        for (int i = 0; i < 45; i++) {
            mapping.append("S").append(i).append(";P").append(i).append('|');
            skus.add("s" + i);
        }
        AInAppPurchase store = create(mapping.toString());
        store.queryOwnedItems();
        store.queryStoreItems(skus);
        // Three events: the connection, an empty owned list, and the two answered items.
        assertEquals(asList("connected", "owned",
                "items s0 \u20a91000 INAPPPURCHASE_UNMANAGED s44 \u20a91000 INAPPPURCHASE_MANAGED"), host.await(3));

        store.requestPurchase("s0", INAPPPURCHASE, null);
        assertEquals("paid s0 INAPPPURCHASE_UNMANAGED PURCHASE_REQUEST", host.await(4).get(3));
        // A second purchase of the same consumable before it is confirmed throws at once instead
        // of producing an event.
        try {
            store.requestPurchase("s0", INAPPPURCHASE, null);
            fail("bought twice before confirm");
        } catch (IllegalStateException expected) {
        }
        // After the confirmation, whose event is the fifth, s0 can be bought again, and the next
        // owned query lists it.
        store.confirm(host.receipts.get(0).getToken(), "s0", INAPPPURCHASE_UNMANAGED);
        host.await(5);
        store.requestPurchase("s0", INAPPPURCHASE, null);
        store.queryOwnedItems();
        assertEquals(asList("paid s0 INAPPPURCHASE_UNMANAGED PURCHASE_REQUEST", "owned s0 INAPPPURCHASE_UNMANAGED"),
                host.await(6).subList(4, 6));
        assertTrue(store.isSupported(StoreCapability.QUERY_STORE_ITEMS));
        store.destroy();
    }

    @Test
    public void cancelExpiryAndUnknownSkus() throws Exception {
        // Only p1 has a product, with validity 0; b maps to p2, which has none.
        IapPlugin.setAnswer(true, product("p1", "consumable", 0));
        AInAppPurchase store = create("a;p1|b;p2");
        store.requestPurchase("a", INAPPPURCHASE, null);
        store.requestPurchase("b", INAPPPURCHASE, null);
        host.await(3);
        store.queryOwnedItems();
        // Buying b yields "cancelled b", and the owned list is empty, even though a was paid.
        assertEquals(asList("connected", "paid a INAPPPURCHASE_UNMANAGED PURCHASE_REQUEST", "cancelled b", "owned"),
                host.await(4));
        // From here the plugin answers commands with an error code, so the owned query reports
        // "owned errors".
        IapPlugin.setCommandError("1001");
        store.queryOwnedItems();
        assertEquals("owned errors", host.await(5).get(4));
        try {
            store.validateSkus(asList("a", "x", "y"));
            fail();
        } catch (IllegalStateException expected) {
            // Only the unknown SKUs are listed, in request order and comma-separated; the known
            // "a" is left out.
            assertEquals("Unknown SKUs: x, y", expected.getMessage());
        }
    }
}
