/*
 * Carries a page of spot reports with the success flag, message, error and paging counters; unlike
 * the other list results here, its counters have setters.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of road check-in (spot) reports; screens merge later pages into the first result.
 */
public class RoadCheckinListResult {

	private boolean success;
	private InnerError error;
	private String message;
	private List<SpotReport> spotreports;
	private int page;
	private int total_pages;
	private int total_count;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public List<SpotReport> getSpotreports() {
		return spotreports;
	}

	public int getPage() {
		return page;
	}

	/**
	 * The paging setters let the first result's counters be updated to those of each later page
	 * merged into it.
	 */
	public void setPage(int page) {
		this.page = page;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public void setTotal_pages(int total_pages) {
		this.total_pages = total_pages;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}
}
