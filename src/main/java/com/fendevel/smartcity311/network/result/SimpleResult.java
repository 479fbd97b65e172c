package com.fendevel.smartcity311.network.result;

/**
 * The plain answer of a call: success, an optional message and, on failure, the error.
 */
public class SimpleResult {

	private boolean success;
	private String message;
	private InnerError error;

	public boolean isSuccess() {
		return success;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public InnerError getError() {
		return error;
	}

	public void setError(InnerError error) {
		this.error = error;
	}
}
