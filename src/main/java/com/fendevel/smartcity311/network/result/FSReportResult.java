/*
 * Carries one page of flying-squad reports, read from the orderreports key, with the success flag,
 * the error and the paging counters.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of flying-squad reports.
 */
public class FSReportResult {

	private boolean success;
	private InnerError error;
	private List<InnerFSReport> orderreports;
	/**
	 * The page counters stay 0 when the answer leaves them out.
	 */
	private int page;
	private int total_pages;
	private int total_count;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public List<InnerFSReport> getOrderreports() {
		return orderreports;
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
