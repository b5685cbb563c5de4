// Stand-in for part of the Amazon Appstore's in-app purchasing library (v2): the Appstore
// user.
package com.amazon.device.iap.model;

public final class UserData {
	private final String userId;

	public UserData(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
