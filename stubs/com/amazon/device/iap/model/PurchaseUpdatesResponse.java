// Stand-in for part of the Amazon Appstore's in-app purchasing library (v2): the answer to
// getPurchaseUpdates, one page of receipts.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
	public enum RequestStatus {
		SUCCESSFUL,
		FAILED
	}

	private final RequestStatus requestStatus;
	private final List<Receipt> receipts;
	private final boolean hasMore;

	public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts, boolean hasMore) {
		this.requestStatus = requestStatus;
		this.receipts = receipts;
		this.hasMore = hasMore;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}

	public boolean hasMore() {
		return hasMore;
	}
}
