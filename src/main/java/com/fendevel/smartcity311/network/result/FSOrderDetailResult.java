/*
 * Carries one flying-squad order, read from the JSON key order and returned by getFSOrder, plus
 * the success flag, message and error.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.FSOrder;

/**
 * One flying-squad order.
 */
public class FSOrderDetailResult {

	private boolean success;
	private InnerError error;
	private String message;
	private FSOrder order;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public FSOrder getFSOrder() {
		return order;
	}
}
