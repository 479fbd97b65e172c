package com.fendevel.smartcity311.network.result;

/**
 * One quarry-permit inspection report. responseString keeps the raw answer, from which the screen reads the geofencing points.
 */
public class QuarryPermitDetailResult {

	private Boolean success;
	private InnerError error;
	private String message;
	private Quarrypermits quarrypermits;
	private String responseString;

	public Boolean getSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public Quarrypermits getQuarrypermits() {
		return quarrypermits;
	}

	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}
}
