/*
 * Carries one page of feedback entries with the success flag, the error and the paging counters;
 * it has no setters, so only deserialization fills it.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of feedback entries.
 */
public class FeedbackListResult {

	private boolean success;
	private InnerError error;
	private List<InnerFeedback> feedbacks;
	private int page;
	/**
	 * Stays 0 if the answer omits it.
	 */
	private int total_pages;
	private int total_count;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public List<InnerFeedback> getFeedbacks() {
		return feedbacks;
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
