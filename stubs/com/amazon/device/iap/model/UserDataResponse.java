// Stand-in for part of the Amazon Appstore's in-app purchasing library (v2): the answer to
// getUserData.
package com.amazon.device.iap.model;

public final class UserDataResponse {
	public enum RequestStatus {
		SUCCESSFUL,
		FAILED
	}

	private final RequestStatus requestStatus;
	private final UserData userData;

	public UserDataResponse(RequestStatus requestStatus, UserData userData) {
		this.requestStatus = requestStatus;
		this.userData = userData;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public UserData getUserData() {
		return userData;
	}
}
