/*
 * Holds one decoded page of yojana daily reports with its paging counters (page, total_pages,
 * total_count), the success flag and the server error; it has getters only, so every value comes
 * from the decoded response.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of document (yojana) reports.
 */
public class YojanaReportsResult {

	private boolean success;
	private InnerError error;
	private List<InnerYojanaReport> yojana_daily_reports;
	private int page;
	private int total_pages;
	private int total_count;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public List<InnerYojanaReport> getYojanaDailyReports() {
		return yojana_daily_reports;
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
