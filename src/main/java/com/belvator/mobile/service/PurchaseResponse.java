package com.belvator.mobile.service;

/**
 * Reply to a purchase; a declined one carries the reason in message.
 */
public class PurchaseResponse {
	private boolean approved;
	private String message;

	public boolean isApproved() {
		return approved;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "PurchaseResponse [approved=" + approved + ", message=" + message + "]";
	}
}
