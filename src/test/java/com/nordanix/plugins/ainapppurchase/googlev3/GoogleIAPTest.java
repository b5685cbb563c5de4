package com.nordanix.plugins.ainapppurchase.googlev3;

import static com.nordanix.plugins.ainapppurchase.InAppPurchaseType.INAPPPURCHASE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.nordanix.plugins.ainapppurchase.RecordedCallbacks;
import com.nordanix.plugins.ainapppurchase.StoreCapability;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final InAppBillingService play = new InAppBillingService(activity);
    private final RecordedCallbacks callbacks = new RecordedCallbacks();

    // As AInAppPurchaseFactory builds it: APP_PUBLIC_KEY, and IAP_MANAGED_ITEMS "Level2" lowercased.
    private GoogleIAP connect(String publicKey) {
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), play);
        GoogleIAP iap = new GoogleIAP(() -> activity, callbacks, publicKey, Collections.singleton("level2"));
        iap.init();
        shadowOf(Looper.getMainLooper()).idle();
        return iap;
    }

    // Play's purchase screen answers through the activity result.
    private void buy(GoogleIAP iap, String sku) {
        iap.requestPurchase(sku, INAPPPURCHASE, "payload");
        ShadowActivity shadow = shadowOf(activity);
        iap.onActivityResult(activity, shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                shadow.getNextStartedActivity());
    }

    @Test
    public void job20_purchasesThroughGooglePlay() {
        GoogleIAP iap = connect(InAppBillingService.getPublicKey());
        assertTrue(iap.isSupported(StoreCapability.QUERY_STORE_ITEMS));
        assertFalse(iap.isSupported(StoreCapability.SUBSCRIPTIONS));
        iap.validateSkus(Arrays.asList("coins", "level2"));
        iap.queryStoreItems(Arrays.asList("coins", "level2"));
        iap.queryOwnedItems();
        buy(iap, "coins");
        play.setPaid(true);
        buy(iap, "coins");
        buy(iap, "level2");
        iap.queryOwnedItems();
        for (int i = 0; i < 2; ++i) {
            iap.confirm(callbacks.bought.get(i).getToken(), callbacks.bought.get(i).getSku(), INAPPPURCHASE);
        }
        iap.queryOwnedItems();
        iap.destroy();
        assertEquals(Arrays.asList("connected",
                "items [coins, level2] [coins=$0.99 INAPPPURCHASE_UNMANAGED, level2=$0.99 INAPPPURCHASE_MANAGED]",
                "owned [] errors 0", "cancelled coins", "bought coins INAPPPURCHASE_UNMANAGED",
                "bought level2 INAPPPURCHASE_MANAGED",
                "owned [coins INAPPPURCHASE_UNMANAGED, level2 INAPPPURCHASE_MANAGED] errors 0",
                "owned [level2 INAPPPURCHASE_MANAGED] errors 0"), callbacks.events);
        assertEquals("payload", callbacks.bought.get(0).getDeveloperPayload());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsNotBought() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        GoogleIAP iap = connect(Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), 0));
        play.setPaid(true);
        buy(iap, "coins");
        iap.queryOwnedItems();
        assertEquals(Arrays.asList("connected", "purchaseFailed coins Signature verification failed",
                "owned [] errors 1"), callbacks.events);
    }

    @Test
    public void withoutPlayNothingConnectsAndBadSkusAreRefused() {
        GoogleIAP iap = new GoogleIAP(() -> activity, callbacks, InAppBillingService.getPublicKey(),
                Collections.<String>emptySet());
        iap.init();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed No billing service"), callbacks.events);
        assertThrows(IllegalStateException.class, () -> iap.queryOwnedItems());
        assertThrows(IllegalStateException.class, () -> iap.validateSkus(Arrays.asList("coins", "Gems!")));
        assertThrows(IllegalArgumentException.class,
                () -> new GoogleIAP(() -> activity, callbacks, "bm90IGEga2V5", Collections.<String>emptySet()));
    }
}
