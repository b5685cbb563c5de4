// Stand-in for the Amazon Appstore's purchasing service (in-app purchasing v2), in this process.
// Each request is answered on the main thread through the registered listener. Every SKU asked for
// is a consumable at $0.99. A purchase fails (as a user's cancel does) unless setPaid(true); a paid
// purchase's receipt is returned by getPurchaseUpdates until its fulfilment is notified. The
// records belong to one installed app: a new application (each test) starts with none, unpaid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
	private static final List<Receipt> sReceipts = new ArrayList<Receipt>();
	private static Context sApplication;
	private static PurchasingListener sListener;
	private static boolean sPaid;
	private static int sPurchases;

	private PurchasingService() {
	}

	public static synchronized void registerListener(Context context, PurchasingListener listener) {
		Context application = context.getApplicationContext();
		if (application != sApplication) {
			sApplication = application;
			sReceipts.clear();
			sPaid = false;
		}
		sListener = listener;
	}

	/** Tests only: purchases of the registered app from now on are paid (true) or fail (false). */
	public static synchronized void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static synchronized void getUserData() {
		final PurchasingListener listener = sListener;
		final UserDataResponse response = new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL,
				new UserData("amzn1.account.STANDIN"));
		post(new Runnable() {
			@Override
			public void run() {
				listener.onUserDataResponse(response);
			}
		});
	}

	public static synchronized void getProductData(Set<String> skus) {
		final PurchasingListener listener = sListener;
		Map<String, Product> products = new HashMap<String, Product>();
		for (String sku : skus) {
			products.put(sku, new Product(sku, ProductType.CONSUMABLE, sku, sku, "$0.99"));
		}
		final ProductDataResponse response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
				products);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onProductDataResponse(response);
			}
		});
	}

	public static synchronized void purchase(String sku) {
		final PurchasingListener listener = sListener;
		final PurchaseResponse response;
		if (sPaid) {
			Receipt receipt = new Receipt("receipt." + (++sPurchases), sku, ProductType.CONSUMABLE);
			sReceipts.add(receipt);
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
		} else {
			response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResponse(response);
			}
		});
	}

	public static synchronized void getPurchaseUpdates(boolean reset) {
		final PurchasingListener listener = sListener;
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
				PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(sReceipts), false);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseUpdatesResponse(response);
			}
		});
	}

	public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
		if (result == FulfillmentResult.FULFILLED) {
			for (Receipt receipt : sReceipts) {
				if (receipt.getReceiptId().equals(receiptId)) {
					sReceipts.remove(receipt);
					return;
				}
			}
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
