/*
 * Carries one spot application with a message and error; success is a Boolean, so getSuccess
 * returns null when the answer omits it, and unboxing that null throws.
 */
package com.fendevel.smartcity311.network.result;

/**
 * The answer to a spot (lease) application call.
 */
public class SpotApplicationResult {

	private Boolean success;
	private InnerError error;
	private String message;
	private Spotapplication spotapplication;

	public Boolean getSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public Spotapplication getSpotapplication() {
		return spotapplication;
	}
}
