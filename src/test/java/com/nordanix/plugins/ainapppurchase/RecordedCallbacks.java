package com.nordanix.plugins.ainapppurchase;

import java.util.ArrayList;
import java.util.List;

/** Test callbacks: each callback as one line, and the receipts bought. */
public class RecordedCallbacks implements AInAppPurchaseCallbacks {
    public final List<String> events = new ArrayList<>();
    public final List<Receipt> bought = new ArrayList<>();

    public void onConnected() { events.add("connected"); }
    public void onFailed(Throwable t) { events.add("failed " + t.getMessage()); }
    public void onPurchasePending(String token, String sku, ResponseOrigin o) { events.add("pending " + sku); }
    public void onPurchaseSuccessful(Receipt r, ResponseOrigin o) {
        bought.add(r);
        events.add("bought " + r.getSku() + " " + r.getType());
    }
    public void onPurchaseFailed(Throwable t, String token, String sku, ResponseOrigin o) {
        events.add("purchaseFailed " + sku + " " + t.getMessage());
    }
    public void onPurchaseCancelled(String sku) { events.add("cancelled " + sku); }
    public void onQueryOwnedItemsSuccessful(List<Receipt> receipts, List<?> errors) {
        List<String> skus = new ArrayList<>();
        receipts.forEach(r -> skus.add(r.getSku() + " " + r.getType()));
        events.add("owned " + skus + " errors " + errors.size());
    }
    public void onQueryStoreItemsSuccessful(List<String> skus, List<ItemDescription> items) {
        List<String> found = new ArrayList<>();
        items.forEach(i -> found.add(i.getSku() + "=" + i.getPrice() + " " + i.getType()));
        events.add("items " + skus + " " + found);
    }
    public void onQueryStoreItemsFailed(Throwable t) { events.add("itemsFailed " + t.getMessage()); }
}
