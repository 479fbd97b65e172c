/*
 * Carries one flying-squad report, read from the JSON key orderreport, together with the success
 * flag, message and error of the call.
 */
package com.fendevel.smartcity311.network.result;

/**
 * One flying-squad report.
 */
public class FSReportDetailResult {

	private boolean success;
	private InnerError error;
	private String message;
	private InnerFSReport orderreport;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public InnerFSReport getOrderreport() {
		return orderreport;
	}
}
