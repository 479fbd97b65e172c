/*
 * Holds a paged list of InnerYojana entries with a success flag, an error and pagination counts.
 * Every accessor is a plain read or write of one field with no checks.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class DocumentListResult {

	private boolean success;
	private InnerError error;
	/**
	 * Null until set; the getter returns this same list.
	 */
	private List<InnerYojana> yojana;
	/**
	 * These four counts are independent ints, each 0 until set; none is computed from the others.
	 */
	private int total_count;
	private int page;
	private int per_page;
	private int total_pages;
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public InnerError getError() {
		return error;
	}

	public void setError(InnerError error) {
		this.error = error;
	}

	public List<InnerYojana> getYojana() {
		return yojana;
	}

	public void setYojana(List<InnerYojana> yojana) {
		this.yojana = yojana;
	}

	/**
	 * 
	 * @return The totalCount
	 */
	public int getTotalCount() {
		// A count of 0 cannot be told apart from a count that was never set.
		return total_count;
	}

	/**
	 * 
	 * @param totalCount
	 *            The total_count
	 */
	public void setTotalCount(int totalCount) {
		this.total_count = totalCount;
	}

	/**
	 * 
	 * @return The page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * 
	 * @param page
	 *            The page
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 
	 * @return The perPage
	 */
	public int getPerPage() {
		return per_page;
	}

	/**
	 * 
	 * @param perPage
	 *            The per_page
	 */
	public void setPerPage(int perPage) {
		this.per_page = perPage;
	}

	/**
	 * 
	 * @return The totalPages
	 */
	public int getTotalPages() {
		// Set directly rather than worked out from total_count and per_page.
		return total_pages;
	}

	/**
	 * 
	 * @param totalPages
	 *            The total_pages
	 */
	public void setTotalPages(int totalPages) {
		this.total_pages = totalPages;
	}
	
}
