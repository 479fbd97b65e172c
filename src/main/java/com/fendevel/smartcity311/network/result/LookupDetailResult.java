package com.fendevel.smartcity311.network.result;

/**
 * Every road-work lookup list, for the app's local copy.
 */
public class LookupDetailResult {

	private boolean success;
	private InnerError error;
	private InnerLookupDetail lookups;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public InnerLookupDetail getLookups() {
		return lookups;
	}
}
