/*
 * Carries one page of flying-squad orders with the success flag, the error and the paging
 * counters; it has getters only, so deserialization alone fills it.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.FSOrder;

import java.util.List;

/**
 * One page of flying-squad orders.
 */
public class FSOrderResult {

	private boolean success;
	private InnerError error;
	private List<FSOrder> orders;
	private int page;
	/**
	 * These snake-case fields match the JSON keys; their getters use camel case.
	 */
	private int total_pages;
	private int total_count;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public List<FSOrder> getOrders() {
		return orders;
	}

	public int getPage() {
		return page;
	}

	public int getTotalPages() {
		return total_pages;
	}

	public int getTotalCount() {
		return total_count;
	}
}
