/*
 * Each callback appends one line to events, a keyword followed by SKUs, types and origin, so tests
 * can compare the whole sequence with a list. onPurchaseSuccessful also keeps the Receipt so a
 * test can read its token later, and onQueryStoreItemsSuccessful keeps the SKU list it was asked
 * about. The lists are synchronized so callbacks from other threads can append while a test reads
 * them. await drives the main looper while polling, so callbacks posted to handlers get to run.
 */
package com.nordanix.plugins.ainapppurchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/** The game's side of a store in tests: an activity, and callbacks that record one line each. */
public class StoreTestHost implements AInAppPurchasePlatformEnvironment, AInAppPurchaseCallbacks {
    /**
     * The activity is built once per host and taken through setup; every store created here
     * receives it through getCurrentActivity.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<Receipt> receipts = Collections.synchronizedList(new ArrayList<Receipt>());
    public final List<List<String>> itemSkus = Collections.synchronizedList(new ArrayList<List<String>>());

    /** Builds a store through the factory from key/value pairs of build properties. */
    public AInAppPurchase create(String... keyValues) {
        Map<String, String> properties = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // An odd number of arguments throws ArrayIndexOutOfBoundsException at the missing
            // value.
            properties.put(keyValues[i], keyValues[i + 1]);
        }
        // This host serves both as the factory's platform environment and as the store's
        // callbacks.
        return new AInAppPurchaseFactory(this).createAInAppPurchase(this, properties, true, null);
    }

    /** Runs the main looper until n events arrived (5 s at most); returns the events. */
    public List<String> await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A copy is returned, so later events don't change what the test compares; if time runs
        // out it holds fewer than n lines and the assertion fails.
        return new ArrayList<String>(events);
    }

    @Override public Activity getCurrentActivity() { return activity; }
    @Override public void onConnected() { events.add("connected"); }
    @Override public void onFailed(Throwable t) { events.add("failed " + t); }
    @Override public void onPurchasePending(String token, String sku, ResponseOrigin origin) {
        events.add("pending " + sku + " " + origin);
    }
    @Override public void onPurchaseSuccessful(Receipt receipt, ResponseOrigin origin) {
        receipts.add(receipt);
        events.add("paid " + receipt.getSku() + " " + receipt.getType() + " " + origin);
    }
    @Override public void onPurchaseFailed(Throwable t, String token, String sku, ResponseOrigin origin) {
        events.add("unpaid " + sku + " " + origin);
    }
    @Override public void onPurchaseCancelled(String sku) { events.add("cancelled " + sku); }
    @Override public void onQueryOwnedItemsSuccessful(List<Receipt> owned, List<?> errors) {
        StringBuilder line = new StringBuilder("owned");
        for (Receipt receipt : owned) {
            line.append(' ').append(receipt.getSku()).append(' ').append(receipt.getType());
        }
        // " errors" is appended only when the error list is non-empty, for example "owned coins
        // INAPPPURCHASE_UNMANAGED errors".
        events.add(line.append(errors.isEmpty() ? "" : " errors").toString());
    }
    @Override public void onQueryStoreItemsSuccessful(List<String> skus, List<ItemDescription> items) {
        itemSkus.add(skus);
        StringBuilder line = new StringBuilder("items");
        for (ItemDescription item : items) {
            line.append(' ').append(item.getSku()).append(' ').append(item.getPrice()).append(' ').append(item.getType());
        }
        events.add(line.toString());
    }
    /**
     * Unlike onFailed, this records only the message, not the throwable's toString.
     */
    @Override public void onQueryStoreItemsFailed(Throwable t) { events.add("itemsFailed " + t.getMessage()); }
}
