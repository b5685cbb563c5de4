// Stand-in for part of the Amazon Appstore's in-app purchasing library (v2): a product of
// the app's catalogue.
package com.amazon.device.iap.model;

public final class Product {
	private final String sku;
	private final ProductType productType;
	private final String title;
	private final String description;
	private final String price;

	public Product(String sku, ProductType productType, String title, String description, String price) {
		this.sku = sku;
		this.productType = productType;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public ProductType getProductType() {
		return productType;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}
}
