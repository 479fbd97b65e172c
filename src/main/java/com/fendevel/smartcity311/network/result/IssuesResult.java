/*
 * Holds one page of a listing: separate issues and fieldreports lists, paging numbers, an error
 * and a summary list of InnerIssueStatus entries. The paging ints default to 0 when unset, so a
 * total_pages of 0 cannot be told apart from a missing value.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class IssuesResult {

	private boolean success;
	/**
	 * issues and fieldreports share an element type but are separate lists; getIssues never
	 * returns the fieldreports content.
	 */
	private List<InnerIssue> issues;
	private List<InnerIssue> fieldreports;
	private int total_count;
	private int page;
	private int per_page;
	private int total_pages;
	private InnerError error;
	private List<InnerIssueStatus> summary;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<InnerIssue> getIssues() {
		return issues;
	}

	public void setIssues(List<InnerIssue> issues) {
		this.issues = issues;
	}

    public int getTotalCount() {
		return total_count;
	}

	public void setTotalCount(int total_count) {
		this.total_count = total_count;
	}
	
    public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

    public int getPerPage() {
		return per_page;
	}

	public void setPerPage(int per_page) {
		this.per_page = per_page;
	}

    public int getTotalPages() {
		return total_pages;
	}

	public void setTotalPages(int total_pages) {
		this.total_pages = total_pages;
	}
	
	public InnerError getError() {
		return error;
	}

	public void setError(InnerError error) {
		this.error = error;
	}

	public List<InnerIssue> getFieldreports() {
		return fieldreports;
	}


	public void setFieldreports(List<InnerIssue> fieldreports) {
		this.fieldreports = fieldreports;
	}


	public List<InnerIssueStatus> getSummary() {
		return summary;
	}


	public void setSummary(List<InnerIssueStatus> summary) {
		this.summary = summary;
	}
}
