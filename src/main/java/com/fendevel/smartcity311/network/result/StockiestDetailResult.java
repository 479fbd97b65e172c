package com.fendevel.smartcity311.network.result;

/**
 * One stockiest inspection report. responseString keeps the raw answer, from which the screen reads the geofencing points.
 */
public class StockiestDetailResult {

	private Boolean success;
	private InnerError error;
	private String message;
	private Stockiestreport stockiestreport;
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

	public Stockiestreport getStockiestreport() {
		return stockiestreport;
	}

	public String getResponseString() {
		return responseString;
	}

	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}
}
