/*
 * Builds the in-app purchase backend picked by the BUILD_TYPE build property, reading
 * store-specific settings from the same property map. createAInAppPurchase dispatches to one
 * private create method per store. Each create method takes whatever SKU lists or mappings that
 * store needs, already parsed from the properties, builds the store with the shared platform
 * environment, wraps it in a LoggingDecorator and initializes it. SKUs are lowercased in every
 * parser so that mapping entries and the managed-item list match regardless of case. Mapping
 * entries with too few fields raise an exception instead of being skipped.
 */
package com.nordanix.plugins.ainapppurchase;

import android.content.Context;
import android.os.Environment;

import com.nordanix.plugins.ainapppurchase.amazon.AmazonIAP;
import com.nordanix.plugins.ainapppurchase.fortumo.FortumoIAP;
import com.nordanix.plugins.ainapppurchase.fortumo.FortumoItemInfo;
import com.nordanix.plugins.ainapppurchase.googlev3.GoogleIAP;
import com.nordanix.plugins.ainapppurchase.samsung.SamsungIAP;
import com.nordanix.plugins.ainapppurchase.samsung.SamsungIapMode;
import com.nordanix.plugins.ainapppurchase.samsung.SamsungItemInfo;
import com.nordanix.plugins.ainapppurchase.tstore.TStoreIAP;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class AInAppPurchaseFactory {

    private static final XLogger _log = XLoggerFactory.getXLogger(AInAppPurchaseFactory.class);

    private static final String AINAPPPURCHASE_DEFAULT_ITEM_ICON_KEY = "AINAPPPURCHASE_DEFAULT_ITEM_ICON";

    /**
     * Its value is a list of entries separated by '|', each holding fields separated by ';': three
     * fields (sku;serviceId;secret) for Fortumo, and two (sku;storeItemId) for Samsung and TStore.
     */
    private static final String AINAPPPURCHASE_SKU_MAPPING_KEY = "AINAPPPURCHASE_SKU_MAPPING";

    /**
     * The same property is read as the base64 public key for Google and TStore, and as the item
     * group id for Samsung.
     */
    private static final String APP_PUBLIC_KEY = "APP_PUBLIC_KEY";

    private static final String TSTORE_SKU_MAPPING_KEY = "TSTORE_SKU_MAPPING";

    /**
     * Passed unchanged to every store implementation this factory creates.
     */
    private final AInAppPurchasePlatformEnvironment mPlatformEnvironment;

    public AInAppPurchaseFactory(AInAppPurchasePlatformEnvironment platformEnvironment) {
        Preconditions.checkNotNull(platformEnvironment, "platformEnvironment == null");

        mPlatformEnvironment = platformEnvironment;
    }

    /**
     * Like every create method here, init is called on the decorator rather than on the store, so
     * the version line is logged before the store initializes, and the caller receives an instance
     * that is already initialized.
     */
    private AInAppPurchase createAmazon(AInAppPurchaseCallbacks callbacks) {
        final AmazonIAP amazonIAP = new AmazonIAP(mPlatformEnvironment, callbacks);
        final AInAppPurchase aInAppPurchase = new LoggingDecorator(amazonIAP, amazonIAP.getXLogger());
        aInAppPurchase.init();
        return aInAppPurchase;
    }

    private AInAppPurchase createFortumo(AInAppPurchaseCallbacks callbacks,
            List<FortumoItemInfo> items, boolean debug) {
        final FortumoIAP fortumoIAP = new FortumoIAP(mPlatformEnvironment, callbacks, items, debug);
        final AInAppPurchase aInAppPurchase = new LoggingDecorator(fortumoIAP, fortumoIAP.getXLogger());
        aInAppPurchase.init();
        return aInAppPurchase;
    }

    private AInAppPurchase createGoogle(AInAppPurchaseCallbacks callbacks,
            Map<String, String> buildProperties) {
        // Null if the property is absent; it is passed on as is.
        final String base64PublicKey = buildProperties.get(APP_PUBLIC_KEY);
        final Collection<String> managedSkus = getManagedSkus(buildProperties);
        final GoogleIAP googleIAP = new GoogleIAP(mPlatformEnvironment, callbacks, base64PublicKey, managedSkus);
        final AInAppPurchase aInAppPurchase = new LoggingDecorator(googleIAP, googleIAP.getXLogger());
        aInAppPurchase.init();
        return aInAppPurchase;
    }

    private AInAppPurchase createSamsung(AInAppPurchaseCallbacks callbacks, String itemGroupId,
            List<SamsungItemInfo> items, SamsungIapMode mode) {
        final SamsungIAP samsungIAP = new SamsungIAP(mPlatformEnvironment, callbacks, itemGroupId, items, mode);
        final AInAppPurchase aInAppPurchase = new LoggingDecorator(samsungIAP, samsungIAP.getXLogger());
        aInAppPurchase.init();
        return aInAppPurchase;
    }

    private AInAppPurchase createTStore(AInAppPurchaseCallbacks callbacks,
            Map<String, String> buildProperties, boolean debug) {
        final String base64PublicKey = buildProperties.get(APP_PUBLIC_KEY);
        final Map<String, String> tstoreSkuMapping = getTStoreSkuMapping(buildProperties);
        final Collection<String> managedSkus = getManagedSkus(buildProperties);
        final TStoreIAP tstoreIAP = new TStoreIAP(mPlatformEnvironment, callbacks, base64PublicKey, tstoreSkuMapping,
                managedSkus, debug);
        final AInAppPurchase aInAppPurchase = new LoggingDecorator(tstoreIAP, tstoreIAP.getXLogger());
        aInAppPurchase.init();
        return aInAppPurchase;
    }

    /**
     * Example: mapping "Gold;11;s1|silver;22;s2" with IAP_MANAGED_ITEMS "GOLD" yields two items,
     * where gold is managed and silver is unmanaged, both using defaultItemIconId. A missing
     * mapping yields an empty list.
     */
    private static List<FortumoItemInfo> getFortumoItemsInfo(Map<String, String> buildProperties,
            int defaultItemIconId) {
        final String skuMapping = buildProperties.get(AINAPPPURCHASE_SKU_MAPPING_KEY);
        if (skuMapping == null) {
            return new ArrayList<FortumoItemInfo>();
        }
        
        final Collection<String> managedSkus = getManagedSkus(buildProperties);

        final List<FortumoItemInfo> items = new ArrayList<FortumoItemInfo>();
        for (String entry : skuMapping.split("\\|")) {
            // Skips blank entries, such as the whitespace between two bars in "a;b;c| |d;e;f".
            if (entry.trim().length() == 0) {
                continue;
            }
            final int EXPECTED_FIELD_COUNT = 3;
            final String[] fields = entry.split(";");
            // String.split drops trailing empty strings, so an entry made only of semicolons
            // yields zero fields and is ignored, while "gold;11;" yields two fields and is
            // rejected below.
            if (fields.length == 0) {
                // empty entry - ignoring;
                continue;
            }
            // Fields after the third are ignored.
            if (fields.length < EXPECTED_FIELD_COUNT) {
                final String message = String.format("Expected %d fields, got %d in '%s'",
                        EXPECTED_FIELD_COUNT, fields.length, entry);
                throw new IllegalArgumentException(message);
            }
            // Lowercased so that the managedSkus lookup, which holds lowercased names, matches.
            final String sku = fields[0].trim().toLowerCase();
            final String serviceId = fields[1].trim();
            final String inApplicationSecret = fields[2].trim();
            final FortumoItemInfoImpl itemInfo = new FortumoItemInfoImpl(sku, serviceId, inApplicationSecret,
                    managedSkus.contains(sku), defaultItemIconId);
            items.add(itemInfo);
        }
        
        return items;
    }

    /**
     * Example: " Gold | |silver" gives {gold, silver}, because entries are lowercased and trimmed
     * and blanks are dropped. A null list gives an empty set, so no SKU counts as managed.
     */
    private static Collection<String> getManagedSkus(String skuList) {
        if (skuList == null) {
            return new HashSet<String>();
        }
        final String[] sku = skuList.split("\\|");
        Set<String> managedSkus = new HashSet<String>(sku.length);
        for (String s : sku) {
            s = s.toLowerCase(Locale.ENGLISH).trim();
            if (s.length() > 0) {
                managedSkus.add(s);
            }
        }
        return managedSkus;
    }

    private static Collection<String> getManagedSkus(Map<String, String> buildProperties) {
        return getManagedSkus(buildProperties.get("IAP_MANAGED_ITEMS"));
    }

    /**
     * Outside debug mode the result is always LIVE, whatever the name. In debug mode the name is
     * compared with the enum constants' toString, and any name other than DEVELOPMENT_TEST_FAIL or
     * LIVE, including null, selects DEVELOPMENT_TEST_SUCCESS.
     */
    private static SamsungIapMode getSamsungIapMode(final String samsungIapModeName, final boolean debug) {
        final SamsungIapMode mode;
        if (!debug) {
            mode = SamsungIapMode.LIVE;
        } else if (Objects.equal(samsungIapModeName, SamsungIapMode.DEVELOPMENT_TEST_FAIL.toString())) {
            mode = SamsungIapMode.DEVELOPMENT_TEST_FAIL;
        } else if (Objects.equal(samsungIapModeName, SamsungIapMode.LIVE.toString())) {
            mode = SamsungIapMode.LIVE;
        } else {
            mode = SamsungIapMode.DEVELOPMENT_TEST_SUCCESS;
        }
        return mode;
    }

    /**
     * Returns an empty list, after logging a warning, when no mapping is configured.
     */
    private static List<SamsungItemInfo> getSamsungItemsInfo(Map<String, String> buildProperties) {
        final String skuMapping = buildProperties.get(AINAPPPURCHASE_SKU_MAPPING_KEY);
        final List<SamsungItemInfo> itemsInfo = new ArrayList<SamsungItemInfo>();

        if (skuMapping == null) {
            _log.warn("No SKU mapping configured. Check {} property", AINAPPPURCHASE_SKU_MAPPING_KEY);
            return itemsInfo;
        }

        final Map<String, String> skuToSamsungItemIdMapping = new HashMap<String, String>();
        for (String kvp : skuMapping.split("\\|")) {
            final String[] kv = kvp.split(";");
            // Each entry needs exactly two fields, so an empty entry between two bars, or one with
            // a third field, throws.
            if (kv.length != 2) {
                final String message = String.format("Invalid entry '%s' in property '%s", kvp, AINAPPPURCHASE_SKU_MAPPING_KEY);
                throw new IllegalStateException(message);
            }
            // A repeated SKU keeps its last item id, because later puts overwrite earlier ones.
            skuToSamsungItemIdMapping.put(kv[0].trim().toLowerCase(Locale.ENGLISH), kv[1].trim().toLowerCase(Locale.ENGLISH));
        }

        final Collection<String> managedSkus = getManagedSkus(buildProperties);
        // Iterates a HashMap, so the order of the returned list does not follow the order of
        // entries in the property.
        for (String sku : skuToSamsungItemIdMapping.keySet()) {
            final SamsungItemInfo samsungItemInfo = new SamsungItemInfo(sku, 
                    managedSkus.contains(sku) ? InAppPurchaseType.INAPPPURCHASE_MANAGED : InAppPurchaseType.INAPPPURCHASE_UNMANAGED,
                            skuToSamsungItemIdMapping.get(sku));
            itemsInfo.add(samsungItemInfo);
        }
        
        return itemsInfo;
    }

    /**
     * Prefers the generic mapping property and falls back to TSTORE_SKU_MAPPING only when the
     * generic one is absent. Example: "Gold;PID1|silver;pid2" maps gold to pid1 and silver to
     * pid2, with both sides lowercased.
     */
    private static Map<String, String> getTStoreSkuMapping(Map<String, String> buildProperties) {
        String skuMapping = buildProperties.get(AINAPPPURCHASE_SKU_MAPPING_KEY);
        if (skuMapping == null) {
            skuMapping = buildProperties.get(TSTORE_SKU_MAPPING_KEY);
        }
        if (skuMapping == null) {
            return new HashMap<String, String>();
        }

        final Map<String, String> tstoreSkuMapping = new HashMap<String, String>();
        for (String entry : skuMapping.split("\\|")) {
            final int EXPECTED_FIELD_COUNT = 2;
            final String[] fields = entry.split(";");
            if (fields.length == 0) {
                // empty entry - ignoring;
                continue;
            }
            // Only too few fields is rejected, so fields after the second are ignored. A blank
            // entry has one field and throws.
            if (fields.length < EXPECTED_FIELD_COUNT) {
                final String message = String.format("Expected %d fields, got %d in '%s'",
                        EXPECTED_FIELD_COUNT, fields.length, entry);
                throw new IllegalArgumentException(message);
            }
            tstoreSkuMapping.put(fields[0].trim().toLowerCase(), fields[1].trim().toLowerCase());
        }
        return tstoreSkuMapping;
    }

    /**
     * BUILD_TYPE must be present and is matched case-insensitively against google, amazon, tstore,
     * fortumo and samsung. Any other value throws IllegalArgumentException. samsungIapModeName
     * only matters for samsung, and debugMode is ignored for google and amazon.
     */
    public AInAppPurchase createAInAppPurchase(AInAppPurchaseCallbacks callbacks,
            Map<String, String> buildProperties, boolean debugMode, String samsungIapModeName) {

        final String buildNetwork = buildProperties.get("BUILD_TYPE");
        final String samsungItemGroupId = buildProperties.get(APP_PUBLIC_KEY);

        final AInAppPurchase aInAppPurchase;
        if (buildNetwork.equalsIgnoreCase("google")) {
            aInAppPurchase = createGoogle(callbacks, buildProperties);

        } else if (buildNetwork.equalsIgnoreCase("amazon")) {
            aInAppPurchase = createAmazon(callbacks);

        } else if (buildNetwork.equalsIgnoreCase("tstore")) {
            aInAppPurchase = createTStore(callbacks, buildProperties, debugMode);

        } else if (buildNetwork.equalsIgnoreCase("fortumo")) {
            final String gludebugFilename = ".gludebug";
            final File gludebug = new File(Environment.getExternalStorageDirectory(), gludebugFilename);
            // The presence of the marker file in external storage turns debug mode on for Fortumo
            // even when the caller passed false. It never turns debug mode off.
            debugMode |= gludebug.exists();
            String defaultItemIcon = buildProperties.get(AINAPPPURCHASE_DEFAULT_ITEM_ICON_KEY);
            if (defaultItemIcon == null) {
                defaultItemIcon = "app_icon";
            }
            // Needs a current activity, because its resources are used to resolve the icon.
            final Context currentActivity = mPlatformEnvironment.getCurrentActivity();
            // Android's getIdentifier returns 0 when no drawable has that name, and that 0 is then
            // stored as every item's icon id.
            final int defaultItemIconId = currentActivity.getResources().getIdentifier(
                    defaultItemIcon, "drawable", currentActivity.getPackageName());
            final List<FortumoItemInfo> fortumoItemsInfo = getFortumoItemsInfo(buildProperties,
                    defaultItemIconId);
            aInAppPurchase = createFortumo(callbacks, fortumoItemsInfo, debugMode);

        } else if (buildNetwork.equalsIgnoreCase("samsung")) {
            final List<SamsungItemInfo> samsungItemsInfo = getSamsungItemsInfo(buildProperties);
            final SamsungIapMode samsungInitMode = getSamsungIapMode(samsungIapModeName, debugMode);
            aInAppPurchase = createSamsung(callbacks, samsungItemGroupId, samsungItemsInfo,
                    samsungInitMode);

        } else {
            throw new IllegalArgumentException(String.format("Unknown type '%s'", buildNetwork));
        }
        return aInAppPurchase;
    }

    /**
     * An immutable item description built by getFortumoItemsInfo. It carries no display string
     * (null) and an empty product name. Its managed flag comes from the IAP_MANAGED_ITEMS list.
     */
    private static class FortumoItemInfoImpl implements FortumoItemInfo {

        private final String _sku;

        private final String _serviceId;

        private final String _inApplicationSecret;

        private final boolean _managed;

        private final int _iconId;

        public FortumoItemInfoImpl(String sku, String serviceId, String inApplicationSecret,
                boolean managed, int iconId) {
            _sku = sku;
            _serviceId = serviceId;
            _inApplicationSecret = inApplicationSecret;
            _managed = managed;
            _iconId = iconId;
        }
        
        @Override
        public String getDisplayString() {
            return null;
        }

        @Override
        public int getIconId() {
            return _iconId;
        }

        @Override
        public String getInApplicationSecret() {
            return _inApplicationSecret;
        }

        @Override
        public String getProductName() {
            return "";
        }

        @Override
        public String getServiceId() {
            return _serviceId;
        }

        @Override
        public String getSku() {
            return _sku;
        }

        @Override
        public InAppPurchaseType getType() {
            return _managed ? InAppPurchaseType.INAPPPURCHASE_MANAGED
                    : InAppPurchaseType.INAPPPURCHASE_UNMANAGED;
        }
    }
}
