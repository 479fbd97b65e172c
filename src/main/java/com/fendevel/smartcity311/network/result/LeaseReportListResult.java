/*
 * Carries one page of lease inspection reports, read from the leasereports key, with the success
 * flag, the error and the paging counters.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of lease inspection reports.
 */
public class LeaseReportListResult {

	private boolean success;
	private InnerError error;
	private List<InnerLeaseReport> leasereports;
	private int page;
	/**
	 * The counters stay 0 if omitted; the getters use camel case.
	 */
	private int total_pages;
	private int total_count;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public List<InnerLeaseReport> getLeasereports() {
		return leasereports;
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
