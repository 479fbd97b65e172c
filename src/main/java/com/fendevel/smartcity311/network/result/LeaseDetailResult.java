package com.fendevel.smartcity311.network.result;

/**
 * One approved lease or stockiest with its pillars and photos.
 */
public class LeaseDetailResult {

	private boolean success;
	private InnerError error;
	private String message;
	private InnerLease leases;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public InnerLease getLeases() {
		return leases;
	}
}
