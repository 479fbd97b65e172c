package com.fendevel.smartcity311.network.result;

/**
 * The lookup value a create, update or delete call acted on.
 */
public class LookupResult {

	private boolean success;
	private InnerError error;
	private String message;
	private InnerLookup lookup;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public InnerLookup getLookup() {
		return lookup;
	}
}
