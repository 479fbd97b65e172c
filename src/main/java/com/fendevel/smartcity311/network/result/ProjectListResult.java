/*
 * Holds one page of a project list: the projects on that page, the paging numbers, and success and
 * error. The class only stores these values and never derives them or checks them against each
 * other.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class ProjectListResult {
	private boolean success;
	private InnerError error;
	private List<InnerProject> projects;
	/**
	 * total_pages is not computed from total_count and per_page. With 45 projects at 20 per page a
	 * consistent reply would give 3 pages, but the getter returns whatever value was set, and all
	 * four ints default to 0.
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

	public List<InnerProject> getProjects() {
		return projects;
	}

	public void setProjects(List<InnerProject> projects) {
		this.projects = projects;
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
}
