/*
 * Adapts the generic in-app purchase interface to the TStore billing plugin by turning each
 * operation into a RequestTask, which pairs a Requester that builds and sends the query with a
 * ResultHandler that turns responses into calls on the shared callbacks. Caller SKUs and store
 * product IDs are translated through two maps built once in the constructor and only read
 * afterwards. Because the store returns no purchase token for owned items, per-SKU tokens are kept
 * in ownedItems, guarded by synchronized methods. init must run first, since every Requester sends
 * through impl.
 */
package com.nordanix.plugins.ainapppurchase.tstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordanix.plugins.ainapppurchase.AInAppPurchase;
import com.nordanix.plugins.ainapppurchase.AInAppPurchaseCallbacks;
import com.nordanix.plugins.ainapppurchase.AInAppPurchasePlatformEnvironment;
import com.nordanix.plugins.ainapppurchase.InAppPurchaseType;
import com.nordanix.plugins.ainapppurchase.ItemDescription;
import com.nordanix.plugins.ainapppurchase.Receipt;
import com.nordanix.plugins.ainapppurchase.ResponseOrigin;
import com.nordanix.plugins.ainapppurchase.StoreCapability;
import com.nordanix.plugins.ainapppurchase._amiscutils.AndroidUtils;
import com.nordanix.plugins.ainapppurchase.common.MiscUtils;
import com.nordanix.plugins.ainapppurchase.common.RequestContext;
import com.nordanix.plugins.ainapppurchase.common.RequestFailedException;
import com.nordanix.plugins.ainapppurchase.common.ResultHandler;
import com.nordanix.plugins.ainapppurchase.tstore.JSONResponse.Product;
import com.nordanix.plugins.ainapppurchase.tstore.RequestTask.Requester;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapPlugin.RequestCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * An implementation of AInAppPurchase based on TStore billing library.
 */
public class TStoreIAP implements AInAppPurchase {
	/**
	 * Handles the consume request sent by confirm; only after the request completes is the SKU
	 * dropped from ownedItems, so requestPurchase accepts it again.
	 */
	private class ConsumeHandler implements ResultHandler<JSONResponse> {
		private final XLogger log = XLoggerFactory.getXLogger(this.getClass());

		private final String sku;
	
		public ConsumeHandler(String sku) {
			Preconditions.checkNotNull(sku, "sku == null"); //$NON-NLS-1$
			
			this.sku = sku;
		}
	
		@Override
		public void onDone() {
			consumeItem(sku);
		}
	
		/**
		 * A failed consume is only logged, so the SKU stays in ownedItems and a repeat purchase of
		 * it keeps being refused.
		 */
		@Override
		public void onError(Throwable t) {
			log.error("confirm() failed", t); //$NON-NLS-1$
		}
	
		/**
		 * Nothing to read from the response; the consume is recorded in onDone.
		 */
		@Override
		public void onResult(JSONResponse resp) {
		}
	}

	
	/**
	 * Gathers products from every response in onResult, then in onDone turns them into receipts
	 * with locally kept tokens.
	 */
	private class QueryOwnedItemsHandler implements ResultHandler<JSONResponse> {
		private final XLogger log = XLoggerFactory.getXLogger(this.getClass());

		private final List<Product> products;
	
		public QueryOwnedItemsHandler() {
			this.products = new ArrayList<Product>();
		}

		@Override
		public void onDone() {
			final List<String> skus = new ArrayList<String>();
			final List<InAppPurchaseType> types = new ArrayList<InAppPurchaseType>();
			// skus and types are filled in step, so index i of one always matches index i of the
			// other in the receipt loop below.
			for (final Product product : products) {
				// Ignore expired items
				if (product.getValidity() == 0) {
					continue;
				}
				
				// Products whose store ID is not in the mapping given to the constructor cannot be
				// reported under a SKU, so they are dropped.
				final String sku = idToSkuMapping.get(product.getId());
				if (sku == null) {
					log.warn("Unknown product ID: \"{}\" - ignore", product.getId()); //$NON-NLS-1$
					continue;
				}
				
				skus.add(sku);
				

				final String productKind = product.getKind();
				// Both consumable and non-consumable kinds start as INAPPPURCHASE; the managed or
				// unmanaged split is decided later from managedItems.
				InAppPurchaseType type = InAppPurchaseType.UNKNOWN;
				if (productKind.equals("consumable") || productKind.equals("non-consumable")) { //$NON-NLS-1$ //$NON-NLS-2$
					type = InAppPurchaseType.INAPPPURCHASE;
				}
				types.add(type);
			}


			final int count = skus.size();
			final List<Receipt> receipts = new ArrayList<Receipt>();
			for (int i = 0; i < count; ++i) {
				final String sku = skus.get(i);
				// Reuses the token already stored for this SKU, or mints a new one, so repeated
				// queries report the same token for the same item.
				final String token = generateToken(sku);
				
				Receipt receipt = new Receipt();
				receipt.setToken(token);
				receipt.setSku(sku);
				// Whether the SKU was listed as managed at construction is passed to
				// MiscUtils.adjustType to settle the final type.
				receipt.setType(MiscUtils.adjustType(types.get(i), managedItems.contains(sku)));
				
				receipts.add(receipt);
			}

			callbacks.onQueryOwnedItemsSuccessful(receipts, new ArrayList<Receipt>());
		}
	
		@Override
		public void onError(Throwable t) {
			// Only a RequestFailedException carries a RequestContext with the store's error code;
			// any other Throwable goes straight to the generic failure path.
			if (t instanceof RequestFailedException) {
			    final RequestFailedException ex = (RequestFailedException)t;
                final RequestContext ctx = ex.getContext();
                if (ctx != null) {
                  final String errorCode = ctx.getErrorCode();
                  // No owned products
                  if (Objects.equal(errorCode, "3001")) { //$NON-NLS-1$
                      callbacks.onQueryOwnedItemsSuccessful(new ArrayList<Receipt>(), new ArrayList<Receipt>());
                      return;
                  }
			    }
			}

			// Any other failure is reported as the one error of an empty result.
			log.error("queryOwnedItems() failed", t); //$NON-NLS-1$
			callbacks.onQueryOwnedItemsSuccessful(new ArrayList<Receipt>(), Collections.singletonList(t));
		}
	
		@Override
		public void onResult(JSONResponse resp) {
			Collections.addAll(this.products, resp.getResult().getProducts());
		}
	}


	/**
	 * Builds one ItemDescription per known product across all chunked responses and reports them
	 * together in onDone.
	 */
	private class QueryStoreItemsHandler implements ResultHandler<JSONResponse> {
		private final XLogger log = XLoggerFactory.getXLogger(this.getClass());

		private final List<String> skus;
		private final List<ItemDescription> items;

		public QueryStoreItemsHandler(List<String> skus) {
			this.skus = skus;
			this.items = new ArrayList<ItemDescription>();
		}

		@Override
		public void onDone() {
			// Passes back the SKU list as the caller gave it, including SKUs that were dropped
			// because they had no product ID.
			callbacks.onQueryStoreItemsSuccessful(this.skus, items);
		}

		@Override
		public void onError(Throwable t) {
			log.error("queryStoreItems() failed", t); //$NON-NLS-1$
			
			callbacks.onQueryStoreItemsFailed(t);
		}

		@Override
		public void onResult(JSONResponse resp) {
			for (final Product product : resp.getResult().getProducts()) {
				String sku = idToSkuMapping.get(product.getId());
				if (sku == null) {
					log.warn("Unknown product ID {} - ignore", product.getId()); //$NON-NLS-1$
					continue;
				}
				final String name = product.getName();
				final String productKind = product.getKind();
				// Prefixes the store's price text with the won sign (U+20A9) using a fixed locale;
				// a price of "1000" becomes "₩1000".
				final String price = String.format(Locale.ENGLISH, "\u20a9%s", product.getPrice()); //$NON-NLS-1$
				
				// Unlike the owned-items query, the kind maps directly: consumable gives
				// UNMANAGED, non-consumable gives MANAGED, any other kind gives UNKNOWN.
				InAppPurchaseType type = InAppPurchaseType.UNKNOWN;
				if (productKind.equals("consumable")) { //$NON-NLS-1$
					type = InAppPurchaseType.INAPPPURCHASE_UNMANAGED;
				} else if (productKind.equals("non-consumable")) { //$NON-NLS-1$
					type = InAppPurchaseType.INAPPPURCHASE_MANAGED;
				}
				
				final ItemDescription item = new ItemDescription(sku, name, null, type, price);
				
				items.add(item);
			}
		}
	}
	
	
	/**
	 * Turns a payment response into a Receipt for the one SKU, using the type already adjusted by
	 * requestPurchase.
	 */
	private class RequestPurchaseHandler implements ResultHandler<JSONResponse> {
		private final XLogger log = XLoggerFactory.getXLogger(this.getClass());
		
		private final String sku;
		private final InAppPurchaseType type;
	
		public RequestPurchaseHandler(String sku, InAppPurchaseType type) {
			this.sku = sku;
			this.type = type;
		}
	
		/**
		 * Nothing to do here; success is reported from onResult when the payment response arrives.
		 */
		@Override
		public void onDone() { }
	
		@Override
		public void onError(Throwable t) {
			if (t instanceof RequestFailedException) {
				final RequestFailedException ex = (RequestFailedException) t;
				final RequestContext ctx = ex.getContext();
				if (ctx != null) {
					final String errorCode = ctx.getErrorCode();
					// Purchase cancelled by the user
					if (Objects.equal(errorCode, "9100")) { //$NON-NLS-1$
						callbacks.onPurchaseCancelled(sku);
						return;
					}
				}
			}

			log.error("requestPurchase() failed", t); //$NON-NLS-1$
			
			callbacks.onPurchaseFailed(t, null, sku, ResponseOrigin.PURCHASE_REQUEST);
		}
	
		@Override
		public void onResult(JSONResponse resp) {
			final String data = resp.getResult().getReceipt();
			// Stores the store's token as this SKU's owned token, so hasItem now refuses a second
			// purchase until confirm consumes it.
			final String token = setToken(sku, resp.getResult().getToken());
			
			final Receipt result = new Receipt();
			result.setToken(token);
			result.setSku(sku);
			result.setData(data);
			result.setType(type);

			callbacks.onPurchaseSuccessful(result, ResponseOrigin.PURCHASE_REQUEST);
		}
	}
	
	
	/**
	 * Largest number of product IDs sent in one product-info request; 95 IDs go out as sublists of
	 * 40, 40 and 15.
	 */
	private static final int CHUNK_SIZE = 40;


	private final XLogger log = XLoggerFactory.getXLogger(this.getClass());


	private final AInAppPurchasePlatformEnvironment platformEnvironment;

	private final AInAppPurchaseCallbacks callbacks;


	/**
	 * Inverse of skuToIdMapping; if two SKUs share an ID, only one of them survives here.
	 */
	private final Map<String, String> idToSkuMapping;
	private final Map<String, String> skuToIdMapping;


	/**
	 * SKU to token for items known to be owned, either minted locally or taken from a purchase
	 * response; shared by the handlers and read and written only through synchronized methods.
	 */
	private final Map<String, String> ownedItems;


	private final String appKey;

	private final boolean development;
	

	private final Collection<String> managedItems;
	

	/**
	 * Created by init and cleared by destroy; every Requester sends through it, so requests made
	 * before init or after destroy have no plugin to use.
	 */
	private IapPlugin impl;

	/**
	 * Counter behind minted tokens; it only grows, so each new token differs from earlier ones for
	 * the life of this object.
	 */
	private int currentToken;


	public TStoreIAP(AInAppPurchasePlatformEnvironment platformEnvironment, AInAppPurchaseCallbacks callbacks,
	                 String appKey, Map<String, String> mapping, Collection<String> managedItems, boolean dev) {
	    Preconditions.checkNotNull(appKey, "appKey == null"); //$NON-NLS-1$

	    this.platformEnvironment = platformEnvironment;
	    this.callbacks = callbacks;
        // Copies the mapping, so later changes by the caller have no effect; a null mapping or
        // managedItems throws from the collection constructors.
        this.skuToIdMapping = new HashMap<String, String>(mapping);
        this.idToSkuMapping = invertMap(skuToIdMapping);
        this.ownedItems = new HashMap<String, String>();
        this.appKey = appKey;
        this.development = dev;
        this.managedItems = new HashSet<String> (managedItems);
	}
	

	private synchronized void consumeItem(String sku) {
		ownedItems.remove(sku);
	}


	/**
	 * Unknown SKUs are logged and skipped, so the result can be shorter than the input and is
	 * empty for an empty list.
	 */
	private List<String> convertSKUsToIds(List<String> skus) {
		final List<String> ids = new ArrayList<String>();
		for (final String sku : skus) {
			final String id = skuToIdMapping.get(sku);
			if (id == null) {
				log.warn("Unknown SKU \"{}\" - ignore", sku); //$NON-NLS-1$
				continue;
			}
			
			ids.add(id);
		}
		return ids;
	}


	/**
	 * The first call for an SKU with no token stores "FAKE_" plus the counter, for example FAKE_0,
	 * then FAKE_1 for the next new SKU; later calls return the stored value.
	 */
	private synchronized String generateToken(String sku) {
		String token = ownedItems.get(sku);
		if (token == null) {
			token = String.format(Locale.ENGLISH, "FAKE_%d", currentToken); //$NON-NLS-1$
			++currentToken;
			
			ownedItems.put(sku, token);
		}
		return token;
	}


	private synchronized boolean hasItem(String sku) {
		return ownedItems.containsKey(sku);
	}

	
	/**
	 * For each entry the value becomes the key; when values repeat, the entry iterated last wins.
	 */
	private static Map<String, String> invertMap(Map<String, String> map) {
		final Map<String, String> result = new HashMap<String,String>();

		for (final Map.Entry<String,String> entry : map.entrySet()) {
			result.put(entry.getValue(), entry.getKey());
		}

		return result;
	}


	/**
	 * Overwrites any token already stored for the SKU and returns the given token unchanged.
	 */
	private synchronized String setToken(String sku, String token) {
		ownedItems.put(sku, token);
		return token;
	}


	@Override
	public void confirm(String token, String sku, InAppPurchaseType type) {
		// Only unmanaged (consumable) items are consumed at the store; confirming any other type
		// does nothing, and the SKU stays in ownedItems.
		if (type != InAppPurchaseType.INAPPPURCHASE_UNMANAGED) {
			log.debug("Item {} is not consumable - ignore", sku); //$NON-NLS-1$
			return;
		}
	
		final String productId = skuToIdMapping.get(sku);
		if (productId == null) {
			log.warn("Failed to map SKU \"{}\" to Id - ignore", sku); //$NON-NLS-1$
			return;
		}
		
		final List<String> products = new ArrayList<String>();
		products.add(productId);
		
		// Sends a single-product command that subtracts points from the product, which the store
		// treats as consumption.
		final Requester requester = new RequestTask.Requester() {
			@Override
			public String buildRequest(List<String> products) {
				return RequestUtils.buildRequest(appKey, "change_product_properties", "subtract_points", products); //$NON-NLS-1$ //$NON-NLS-2$
			}
	
			@Override
			public Bundle sendRequest(String query, RequestCallback callback) {
				return impl.sendCommandRequest(query, callback);
			}
		};
		
		final ResultHandler<JSONResponse> handler = new ConsumeHandler(sku);
		final RequestTask task = new RequestTask(requester, handler, "TStoreIAP.confirm"); //$NON-NLS-1$
		task.addProducts(products);
		task.run();
	}


	/**
	 * Calling it again, or before init, does nothing because impl is already null.
	 */
	@Override
	public void destroy() {
        if (impl != null) {
            impl.exit();
            impl = null;
        }
	}


	@Override
	public String getUserId() {
		// TStore doesn't return user Id.
		return null;
	}


	public XLogger getXLogger() {
		return log;
	}


	@Override
	public void init() {
		try {
			// The plugin is created on the UI thread and this call waits for it, so onConnected
			// fires before init returns.
			AndroidUtils.runOnUIThreadBlocking(new Runnable() {
				@Override
				public void run() {
					// The development flag given to the constructor picks the plugin mode string.
					TStoreIAP.this.impl = IapPlugin.getPlugin(platformEnvironment.getCurrentActivity(), development ? "development" : "release"); //$NON-NLS-1$ //$NON-NLS-2$

					callbacks.onConnected();
				}
			});
		} catch (final Exception ex) {
			// Any failure, including one thrown while creating the plugin, is reported and then
			// destroy clears whatever was set.
			callbacks.onFailed(ex);
			destroy();
		}
	}

	
	@Override
	public boolean isSupported(StoreCapability capability) {
        switch (capability) {
        case QUERY_STORE_ITEMS:
            return true;
            
        case USER_CAN_CHOOSE_AMOUNT:
        case SUBSCRIPTIONS:
            return false;
        }

        // Reached by any capability the switch does not list, since every listed case returns.
        throw new UnsupportedOperationException(String.format("Unsupported capability: %s", capability)); //$NON-NLS-1$
	}

	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		
	}


	/**
	 * Asks for the full purchase history; QueryOwnedItemsHandler treats store error 3001 as an
	 * empty result.
	 */
	@Override
	public void queryOwnedItems() {
		final Requester requester = new RequestTask.Requester() {
			@Override
			public String buildRequest(List<String> products) {
				return RequestUtils.buildRequest(appKey, "request_purchase_history", products); //$NON-NLS-1$
			}
		
			@Override
			public Bundle sendRequest(String query, RequestCallback callback) {
				return impl.sendCommandRequest(query, callback);
			}
		};
        final ResultHandler<JSONResponse> handler = new QueryOwnedItemsHandler();
        final RequestTask task = new RequestTask(requester, handler, "TStoreIAP.queryOwnedItems"); //$NON-NLS-1$
        task.addProducts(null);
        task.run();
	}


	@Override
	public void queryStoreItems(List<String> skus) {
		final List<String> ids = convertSKUsToIds(skus);
		
		final Requester requester = new Requester() {
			@Override
			public String buildRequest(List<String> products) {
				return RequestUtils.buildRequest(appKey, "request_product_info", products); //$NON-NLS-1$
			}
		
			@Override
			public Bundle sendRequest(String query, RequestCallback callback) {
				return impl.sendCommandRequest(query, callback);
			}
		};
		// The handler gets the original SKUs, while the request carries only those that mapped to
		// IDs.
		final ResultHandler<JSONResponse> handler = new QueryStoreItemsHandler(skus);
		
        RequestTask task = new RequestTask(requester, handler, "TStoreIAP.queryStoreItems"); //$NON-NLS-1$
        // Adds each sublist view of ids as its own product group, at most CHUNK_SIZE IDs each;
        // with no known IDs no group is added.
        for (int j = 0; j < ids.size(); j += CHUNK_SIZE) {
        	// Split array
            task.addProducts(ids.subList(j, Math.min(j + CHUNK_SIZE, ids.size())));
        }
        task.run();
	}


	@Override
	public void requestPurchase(String sku, InAppPurchaseType type, String uniqueUserId) {
		if (type == InAppPurchaseType.SUBSCRIPTION) {
			throw new UnsupportedOperationException("Subscriptions are not supported"); //$NON-NLS-1$
		}
		
		// The check and the later setToken are separate locked calls, so the check only reflects
		// purchases whose response has already been handled.
		if (hasItem(sku)) {
			// TStore doesn't support purchase tokens
			throw new IllegalStateException(String.format("Item '%s' already owned, If it's unmanaged, it must be confirmed first", sku)); //$NON-NLS-1$
		}
		
		final String productId = skuToIdMapping.get(sku);
		if (productId == null) {
			throw new IllegalStateException(String.format("Unknown SKU '%s", sku)); //$NON-NLS-1$
		}
		
		final Requester requester = new Requester() {
			@Override
			public String buildRequest(List<String> products) {
				// Payment requests carry exactly one product; only the first entry of the list is
				// used, with api_version fixed at 1.
				return String.format(Locale.ENGLISH, "appid=%s&product_id=%s&api_version=%d", appKey, products.get(0), 1); //$NON-NLS-1$
			}
		
			@Override
			public Bundle sendRequest(String query, RequestCallback callback) {
				// Unlike the other operations, purchases go through the payment call rather than
				// the command call.
				return impl.sendPaymentRequest(query, callback);
			}
		};
		// The adjusted type is the one recorded in the receipt, not the type the caller passed.
		final InAppPurchaseType realType = MiscUtils.adjustType(type, managedItems.contains(sku));
		final ResultHandler<JSONResponse> handler = new RequestPurchaseHandler(sku, realType);
		final RequestTask task = new RequestTask(requester, handler, "TStoreIAP.requestPurchase"); //$NON-NLS-1$
		
		final List<String> products = new ArrayList<String>();
		products.add(productId);
		
        task.addProducts(products);
        task.run();
	}


	/**
	 * Checks every element before throwing, so one exception lists all unknown SKUs, e.g. "Unknown
	 * SKUs: a, c".
	 */
	@Override
	public void validateSkus(List<String> skus) {
		Preconditions.checkNotNull(skus, "skus == null"); //$NON-NLS-1$
		
		final List<String> invalidSkus = new ArrayList<String>();
		int i = 0;
		for (final String sku : skus) {
			// The message is formatted with the current index before it is incremented, so a null
			// third element reports "skus[2] == null".
			Preconditions.checkNotNull(sku, String.format("skus[%d] == null", i)); //$NON-NLS-1$
			++i;
			
			if (!skuToIdMapping.containsKey(sku)) {
				invalidSkus.add(sku);
			}
		}
		
		if (!invalidSkus.isEmpty()) {
			throw new IllegalStateException("Unknown SKUs: " + Joiner.on(", ").join(invalidSkus)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
