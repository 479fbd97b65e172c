/*
 * Carries a page of quarry-permit inspection reports with the success flag, message, error and
 * paging counters; the getters keep the snake-case names.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of quarry-permit inspection reports.
 */
public class PermitInspectionListResult {

	/**
	 * Boxed, so it is null when omitted; unboxing null in a condition throws NullPointerException.
	 */
	private Boolean success;
	private InnerError error;
	private String message;
	private List<Quarrypermits> quarrypermits;
	private int page;
	private int total_pages;
	private int total_count;

	public Boolean getSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public List<Quarrypermits> getQuarrypermits() {
		return quarrypermits;
	}

	public int getPage() {
		return page;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public int getTotal_count() {
		return total_count;
	}
}
