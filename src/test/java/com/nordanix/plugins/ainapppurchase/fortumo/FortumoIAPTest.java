/*
 * Tests the Fortumo store: Fortumo.setPaymentAnswer picks the billing status that the payment
 * screen reports, and broadcast sends PAYMENT_STATUS_CHANGED intents. start builds a store with
 * sword as a managed item and two mapped services, then waits for "connected". buy returns the
 * intent the store started for a result, which tests feed back through onActivityResult. As the
 * expected events show, status 2 ends as paid, status 3 as unpaid, and status 1 leaves a purchase
 * open. Open transactions are kept in the "AInAppPurchase.Fortumo" preferences under
 * PENDING_TRANSACTIONS, so a restarted store replays them.
 */
package com.nordanix.plugins.ainapppurchase.fortumo;

import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE;
import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE_UNMANAGED;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentResponse;
import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.StoreTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FortumoIAPTest {
    private final StoreTestHost host = new StoreTestHost();

    private AInAppPurchase start() throws Exception {
        // Clearing first makes each start's await count from its own "connected" line.
        host.events.clear();
        AInAppPurchase store = host.create("BUILD_TYPE", "fortumo", "IAP_MANAGED_ITEMS", "sword",
                "AINAPPPURCHASE_SKU_MAPPING", "Gems;svc1;sec1| |Sword;svc2;sec2");
        assertEquals("connected", host.await(1).get(0));
        return store;
    }

    private IntentForResult buy(AInAppPurchase store, String sku) {
        store.requestPurchase(sku, INAPPPURCHASE, null);
        return shadowOf(host.activity).getNextStartedActivityForResult();
    }

    private void broadcast(String token, int billingStatus) {
        Intent intent = new Intent("com.fortumo.android.PAYMENT_STATUS_CHANGED");
        // service_id is always svc1, the gems service, so every broadcast is reported for gems.
        intent.putExtra("payment_code", token).putExtra("billing_status", billingStatus).putExtra("service_id", "svc1");
        host.activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buysQueriesOwnedAndHearsBroadcasts() throws Exception {
        Fortumo.setPaymentAnswer(2);
        AInAppPurchase store = start();
        IntentForResult paid = buy(store, "sword");
        store.onActivityResult(host.activity, paid.requestCode, Activity.RESULT_OK, paid.intent);
        store.queryOwnedItems();
        assertEquals(asList("connected", "paid sword INAPPPURCHASE_MANAGED PURCHASE_REQUEST",
                "owned sword INAPPPURCHASE_MANAGED"), host.await(3));
        Fortumo.setPaymentAnswer(3);
        IntentForResult failed = buy(store, "gems");
        store.onActivityResult(host.activity, failed.requestCode, Activity.RESULT_OK, failed.intent);
        IntentForResult cancelled = buy(store, "gems");
        store.onActivityResult(host.activity, cancelled.requestCode, Activity.RESULT_CANCELED, cancelled.intent);
        // T1 matches no request, yet it is still reported as an unpaid gems SERVER_NOTIFICATION.
        broadcast("T1", 3);
        assertEquals(asList("unpaid gems PURCHASE_REQUEST", "cancelled gems", "unpaid gems SERVER_NOTIFICATION"),
                host.events.subList(3, 6));
        try {
            // "x" has no mapping, so validation throws.
            store.validateSkus(asList("gems", "x"));
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void sortsKeepsReplaysAndDropsTamperedStore() throws Exception {
        Fortumo.setPaymentAnswer(1);
        AInAppPurchase store = start();
        IntentForResult pending = buy(store, "gems");
        String token = new PaymentResponse(pending.intent).getPaymentCode();
        broadcast(token, 2);
        broadcast("F1", 1);
        broadcast("F1", 3);
        broadcast("F1", 2);
        store.onActivityResult(host.activity, pending.requestCode, Activity.RESULT_OK, pending.intent);
        // Of these four broadcasts and the late activity result, only two produce events: the
        // token's status 2 as paid, and F1's status 3 as unpaid. F1's status 1 and later status 2
        // add nothing, and neither does the activity result.
        assertEquals(asList("connected", "paid gems INAPPPURCHASE_UNMANAGED SERVER_NOTIFICATION",
                "unpaid gems SERVER_NOTIFICATION"), host.events);

        store.destroy();
        store = start();
        store.queryOwnedItems();
        store.confirm(token, "gems", INAPPPURCHASE_UNMANAGED);
        // The restarted store replays the stored paid and unpaid lines before the owned answer,
        // and confirming the token then removes it from storage.
        assertEquals(asList("connected", "paid gems INAPPPURCHASE_UNMANAGED SERVER_NOTIFICATION",
                "unpaid gems SERVER_NOTIFICATION", "owned"), host.await(4));

        SharedPreferences preferences = host.activity.getSharedPreferences("AInAppPurchase.Fortumo", 0);
        String json = preferences.getString("PENDING_TRANSACTIONS", "");
        assertFalse(json.contains(token));
        // Swapping ":3" for ":2" alters the saved statuses; after this the restarted store replays
        // nothing and owns nothing.
        preferences.edit().putString("PENDING_TRANSACTIONS", json.replace(":3", ":2")).commit();
        store.destroy();
        store = start();
        store.queryOwnedItems();
        assertEquals(asList("connected", "owned"), host.await(2));
    }
}
