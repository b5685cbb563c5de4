/*
 * Runs the Google store backend of AInAppPurchase against an InAppBillingService fake and checks
 * the event strings that StoreTestHost records, in order. connect registers the fake under the
 * Play billing component name before host.create, so that creating the store finds a service. buy
 * then replays the purchase screen as an OK activity result. The fake's paid flag decides whether
 * a purchase comes back paid or cancelled. The public key given to create decides whether the
 * fake's signed purchases verify.
 */
package com.nordanix.plugins.ainapppurchase.googlev3;

import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase.StoreTestHost;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest {
    private final StoreTestHost host = new StoreTestHost();
    private final InAppBillingService play = new InAppBillingService(host.activity);

    private AInAppPurchase connect(String publicKey) throws InterruptedException {
        // This must run before host.create, because creation binds at once; with no binding the
        // store fails with "No billing service", as the last test shows.
        shadowOf(host.activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        AInAppPurchase iap = host.create("BUILD_TYPE", "google", "APP_PUBLIC_KEY", publicKey,
                "IAP_MANAGED_ITEMS", "Level2");
        // Waits for the first event, "connected", so no request is made before the service is
        // bound.
        host.await(1);
        return iap;
    }

    // Play's purchase screen answers through the activity result.
    private void buy(AInAppPurchase iap, String sku) {
        iap.requestPurchase(sku, INAPPPURCHASE, "payload");
        ShadowActivity shadow = shadowOf(host.activity);
        // The request code comes from the last IntentSender the activity launched, and the data is
        // the next started activity's intent; both go back as RESULT_OK, as if the purchase screen
        // had answered.
        iap.onActivityResult(host.activity, shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                shadow.getNextStartedActivity());
    }

    @Test
    public void job20_purchasesThroughGooglePlay() throws Exception {
        AInAppPurchase iap = connect(InAppBillingService.getPublicKey());
        assertTrue(iap.isSupported(StoreCapability.QUERY_STORE_ITEMS));
        assertFalse(iap.isSupported(StoreCapability.SUBSCRIPTIONS));
        iap.validateSkus(asList("coins", "level2"));
        iap.queryStoreItems(asList("coins", "level2"));
        iap.queryOwnedItems();
        // The fake starts unpaid, so this first purchase yields "cancelled coins" even though the
        // result code is OK.
        buy(iap, "coins");
        play.setPaid(true);
        buy(iap, "coins");
        // IAP_MANAGED_ITEMS lists "Level2", and the events show level2 as INAPPPURCHASE_MANAGED,
        // so the match ignores case; coins is not listed and comes back UNMANAGED.
        buy(iap, "level2");
        iap.queryOwnedItems();
        // Confirms the two paid receipts, coins and then level2; the last owned query then lists
        // only level2, so the confirmed unmanaged coins is no longer owned.
        for (int i = 0; i < 2; ++i) {
            iap.confirm(host.receipts.get(i).getToken(), host.receipts.get(i).getSku(), INAPPPURCHASE);
        }
        iap.queryOwnedItems();
        iap.destroy();
        assertEquals(asList("connected",
                "items coins $0.99 INAPPPURCHASE_UNMANAGED level2 $0.99 INAPPPURCHASE_MANAGED",
                "owned", "cancelled coins", "paid coins INAPPPURCHASE_UNMANAGED PURCHASE_REQUEST",
                "paid level2 INAPPPURCHASE_MANAGED PURCHASE_REQUEST",
                "owned coins INAPPPURCHASE_UNMANAGED level2 INAPPPURCHASE_MANAGED",
                "owned level2 INAPPPURCHASE_MANAGED"), host.events);
        // One inner list per queryStoreItems call.
        assertEquals(asList(asList("coins", "level2")), host.itemSkus);
        assertEquals("payload", host.receipts.get(0).getDeveloperPayload());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsNotBought() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The key pair is freshly generated and is not the fake's, so its signatures fail: the
        // paid purchase is reported as "unpaid" and the owned query as "owned errors".
        AInAppPurchase iap = connect(Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), 0));
        play.setPaid(true);
        buy(iap, "coins");
        iap.queryOwnedItems();
        assertEquals(asList("connected", "unpaid coins PURCHASE_REQUEST", "owned errors"), host.events);
    }

    @Test
    public void withoutPlayNothingConnectsAndBadSkusAreRefused() throws Exception {
        // No billing service is bound here, so the single event is the connection failure, and
        // later requests throw IllegalStateException.
        AInAppPurchase iap = host.create("BUILD_TYPE", "google", "APP_PUBLIC_KEY", InAppBillingService.getPublicKey());
        assertEquals(asList("failed com.nordanix.plugins.ainapppurchase.common.RequestFailedException: "
                + "No billing service"), host.await(1));
        assertThrows(IllegalStateException.class, () -> iap.queryOwnedItems());
        assertThrows(IllegalStateException.class, () -> iap.validateSkus(asList("coins", "Gems!")));
        // A key string that does not parse is refused synchronously by create with
        // IllegalArgumentException, before any event.
        assertThrows(IllegalArgumentException.class,
                () -> host.create("BUILD_TYPE", "google", "APP_PUBLIC_KEY", "bm90IGEga2V5"));
    }
}
