/*
 * Checks how the factory picks a store implementation from BUILD_TYPE, and how SKU-mapping
 * properties are parsed and validated. storeOf builds a store through StoreTestHost and uses
 * reflection to read the private _impl field of the LoggingDecorator the factory returns. It then
 * destroys the store and gives back the implementation's simple class name.
 */
package com.nordanix.plugins.ainapppurchase;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AInAppPurchaseFactoryTest {
    private final StoreTestHost host = new StoreTestHost();

    private String storeOf(String... keyValues) throws Exception {
        LoggingDecorator store = (LoggingDecorator) host.create(keyValues);
        // The lookup depends on the field name _impl; renaming that field breaks this helper with
        // NoSuchFieldException.
        Field impl = LoggingDecorator.class.getDeclaredField("_impl");
        impl.setAccessible(true);
        store.destroy();
        return impl.get(store).getClass().getSimpleName();
    }

    @Test
    public void buildsTheStoreOfEachBuildType() throws Exception {
        // The Google store is given a real RSA public key, as encoded X.509 bytes in Base64; the
        // other stores get short placeholder keys.
        String key = Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        assertEquals("GoogleIAP", storeOf("BUILD_TYPE", "Google", "APP_PUBLIC_KEY", key));
        assertEquals("AmazonIAP", storeOf("BUILD_TYPE", "amazon"));
        assertEquals("TStoreIAP", storeOf("BUILD_TYPE", "tstore", "APP_PUBLIC_KEY", "K"));
        // Google, amazon and FORTUMO all resolve, so BUILD_TYPE is matched without regard to case.
        assertEquals("FortumoIAP", storeOf("BUILD_TYPE", "FORTUMO"));
        assertEquals("SamsungIAP", storeOf("BUILD_TYPE", "samsung", "APP_PUBLIC_KEY", "100000100001"));
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> host.create("BUILD_TYPE", "nokia"));
        assertEquals("Unknown type 'nokia'", unknown.getMessage());
    }

    @Test
    public void skuMappingRules() {
        // " Gems ;P1" is trimmed and lowercased, so "gems" validates; "old" from
        // TSTORE_SKU_MAPPING is refused when AINAPPPURCHASE_SKU_MAPPING is also given.
        AInAppPurchase tstore = host.create("BUILD_TYPE", "tstore", "APP_PUBLIC_KEY", "K",
                "AINAPPPURCHASE_SKU_MAPPING", " Gems ;P1", "TSTORE_SKU_MAPPING", "old;p0");
        tstore.validateSkus(asList("gems"));
        assertThrows(IllegalStateException.class, () -> tstore.validateSkus(asList("old")));
        AInAppPurchase samsung = host.create("BUILD_TYPE", "samsung", "APP_PUBLIC_KEY", "1",
                "AINAPPPURCHASE_SKU_MAPPING", "Coins; 000001|level2;000002");
        samsung.validateSkus(asList("coins", "level2"));

        // An entry with no ";" part is an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> host.create("BUILD_TYPE", "tstore",
                "APP_PUBLIC_KEY", "K", "TSTORE_SKU_MAPPING", "gems;p1|sword"));
        // A two-field entry is refused for Fortumo.
        assertThrows(IllegalArgumentException.class, () -> host.create("BUILD_TYPE", "fortumo",
                "AINAPPPURCHASE_SKU_MAPPING", "gems;svc1"));
        // A three-field entry is refused for Samsung with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> host.create("BUILD_TYPE", "samsung",
                "APP_PUBLIC_KEY", "1", "AINAPPPURCHASE_SKU_MAPPING", "coins;1;2"));
    }
}
