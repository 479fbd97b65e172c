/*
 * Checked exception that carries the HTTP status code of a failed request; only code in this
 * package can construct it, but any caller can change the code afterwards.
 */
package com.fendevel.smartcity311.network;

public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private int httpResponseCode;

	NetworkException(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

}
