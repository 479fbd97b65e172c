package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

/**
 * The error of a failed call. Gson reads a code sent as a string ("0") into the int as well.
 */
public class InnerError implements Serializable {

	private static final long serialVersionUID = 1L;
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
