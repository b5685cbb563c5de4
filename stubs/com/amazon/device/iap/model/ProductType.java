// Stand-in for part of the Amazon Appstore's in-app purchasing library (v2): the kinds of
// product.
package com.amazon.device.iap.model;

public enum ProductType {
	CONSUMABLE,
	ENTITLED,
	SUBSCRIPTION
}
