/*
 * Carries a page of check-post reports with the success flag, the failure error and the paging
 * counters; it has getters only, so only deserialization fills it.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of check-post reports.
 */
public class CheckPostListResult {

	private boolean success;
	private InnerError error;
	private List<InnerCheckPost> checkposts;
	private int page;
	/**
	 * Stays 0 when the answer leaves it out.
	 */
	private int total_pages;
	private int total_count;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public List<InnerCheckPost> getCheckposts() {
		return checkposts;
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
