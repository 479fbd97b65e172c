package com.fendevel.smartcity311.network.result;

/**
 * The answer to a road check-in entry.
 */
public class RoadCheckinEntryResult {

	private boolean success;
	private InnerError error;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}
}
