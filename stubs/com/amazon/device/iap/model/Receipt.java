// Stand-in for part of the Amazon Appstore's in-app purchasing library (v2): the receipt
// of a purchase.
package com.amazon.device.iap.model;

public final class Receipt {
	private final String receiptId;
	private final String sku;
	private final ProductType productType;

	public Receipt(String receiptId, String sku, ProductType productType) {
		this.receiptId = receiptId;
		this.sku = sku;
		this.productType = productType;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getSku() {
		return sku;
	}

	public ProductType getProductType() {
		return productType;
	}

	public boolean isCanceled() {
		return false;
	}
}
