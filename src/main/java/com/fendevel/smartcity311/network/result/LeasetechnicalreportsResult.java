/*
 * Wraps a reply holding a success flag, a Leasetechnicalreports object, an error and a message,
 * each stored and returned unchanged.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.Leasetechnicalreports;

public class LeasetechnicalreportsResult {
	/**
	 * success is a boxed Boolean, so it is null when never set, and unboxing it in a condition
	 * then throws NullPointerException; callers must null-check it first.
	 */
	private Boolean success;
	private Leasetechnicalreports leasetechnicalreports;
	private InnerError error;
	private String message;
	
	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}	


	public Leasetechnicalreports getLeasetechnicalreports() {
		return leasetechnicalreports;
	}

	public void setLeasetechnicalreports(Leasetechnicalreports leasetechnicalreports) {
		this.leasetechnicalreports = leasetechnicalreports;
	}

	
	public String getMessage() {
		return message;
	}

	public void setMessage(String  message) {
		this.message = message;
	}

	
	public InnerError getError() {
		return error;
	}

	public void setError(InnerError error) {
		this.error = error;
	}
}
