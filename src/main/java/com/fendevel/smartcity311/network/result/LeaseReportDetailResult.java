package com.fendevel.smartcity311.network.result;

/**
 * One lease inspection report. reponseString keeps the raw answer, from which the screen reads the pillars.
 */
public class LeaseReportDetailResult {

	private boolean success;
	private InnerError error;
	private String message;
	private InnerLeaseReport leasereports;
	private String reponseString;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public InnerLeaseReport getLeasereports() {
		return leasereports;
	}

	public String getReponseString() {
		return reponseString;
	}

	public void setReponseString(String reponseString) {
		this.reponseString = reponseString;
	}
}
