/*
 * Carries one page of project progress reports, read from the projecttrackings key, with the
 * success flag, the error and the paging counters; it has getters only.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of project progress reports.
 */
public class ProjectTrackingReportListResult {

	private boolean success;
	private InnerError error;
	private List<InnerProjectTrackingReport> projecttrackings;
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

	public List<InnerProjectTrackingReport> getProjecttrackings() {
		return projecttrackings;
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
