// Stand-in for part of Samsung's IAP helper library (item groups): a purchase, as a payment
// answers it and as the inbox lists it.
package com.sec.android.iap.lib.vo;

public class PurchaseVo {
	private final String mItemId;
	private final String mPurchaseId;

	public PurchaseVo(String itemId, String purchaseId) {
		mItemId = itemId;
		mPurchaseId = purchaseId;
	}

	public String getItemId() {
		return mItemId;
	}

	public String getPurchaseId() {
		return mPurchaseId;
	}
}
