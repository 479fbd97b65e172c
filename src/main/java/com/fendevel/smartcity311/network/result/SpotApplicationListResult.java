/*
 * Carries one page of spot applications, read from the spotapplications key, with the success
 * flag, the error and the paging counters; it has getters only, so deserialization fills it.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of spot (lease) applications.
 */
public class SpotApplicationListResult {

	private boolean success;
	private InnerError error;
	private List<Spotapplication> spotapplications;
	private int page;
	private int total_pages;
	/**
	 * Stays 0 if the answer omits it.
	 */
	private int total_count;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public List<Spotapplication> getSpotapplications() {
		return spotapplications;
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
