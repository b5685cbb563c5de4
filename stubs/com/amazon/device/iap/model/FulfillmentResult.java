// Stand-in for part of the Amazon Appstore's in-app purchasing library (v2): what the app
// reports about a receipt it was given.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED
}
