/*
 * Wraps another AInAppPurchase and forwards every call to it unchanged, logging method entry with
 * the arguments before most calls. The factory creates one per store, passing that store's own
 * logger, so the entries show up under the store's log name.
 */
package com.nordanix.plugins.ainapppurchase;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.slf4j.ext.XLogger;

class LoggingDecorator implements AInAppPurchase {
    
    private final AInAppPurchase _impl;

    private final XLogger _log;

    public LoggingDecorator(AInAppPurchase impl, XLogger log) {
        super();
        _impl = impl;
        _log = log;
    }

    /**
     * Logs the purchase token together with the SKU and type before delegating.
     */
    @Override
    public void confirm(String sku, String purchaseToken, InAppPurchaseType type) {
        _log.entry(sku, purchaseToken, type);
        _impl.confirm(sku, purchaseToken, type);
    }
    
    @Override
    public void destroy() {
        _log.entry();
        _impl.destroy();
    }
    
    /**
     * Not logged, like isSupported.
     */
    @Override
    public String getUserId() {
        return _impl.getUserId();
    }
    
    @Override
    public void init() {
        // Logs a fixed version string before the wrapped store initializes.
        _log.info("AInAppPurchase Version: {}", "2.5.4");
        _impl.init();
    }
    
    @Override
    public boolean isSupported(StoreCapability capability) {
        return _impl.isSupported(capability);
    }
    
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Logs only the intent's action rather than the whole intent, writing "null" when there is
        // no intent.
        _log.entry(activity, requestCode, resultCode, data == null ? "null" : data.getAction());
        if (_impl != null) {
            _impl.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
    
    @Override
    public void queryOwnedItems() {
        _log.entry();
        _impl.queryOwnedItems();
    }
    
    @Override
    public void queryStoreItems(List<String> skus) {
        _log.entry(skus);
        _impl.queryStoreItems(skus);
    }
    
    @Override
    public void requestPurchase(String sku, InAppPurchaseType type, String developerPayload) {
        _log.entry(sku, type, developerPayload);
        _impl.requestPurchase(sku, type, developerPayload);
    }
    
    @Override
    public void validateSkus(List<String> skus) {
        _log.entry(skus);
        _impl.validateSkus(skus);
    }
}
