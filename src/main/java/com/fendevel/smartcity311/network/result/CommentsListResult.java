/*
 * Holds a page of comment-type entries, which can be comments, history or task comments, together
 * with a success flag, a message and pagination counts. The pagination fields carry Gson
 * annotations, while the other fields are plain. Every accessor only reads or writes one field.
 */
package com.fendevel.smartcity311.network.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentsListResult {

	private boolean success;
	private List<InnerComment> comments;
	private String message;
	private List<InnerComment> history;
	private List<InnerComment> task_comments;
	@SerializedName("total_count")
	@Expose
	private int total_count;
	@SerializedName("page")
	@Expose
	private int page;
	@SerializedName("per_page")
	@Expose
	private int per_page;
	@SerializedName("total_pages")
	@Expose
	private int total_pages;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<InnerComment> getComments() {
		return comments;
	}

	public void setComments(List<InnerComment> comments) {
		this.comments = comments;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<InnerComment> getHistory() {
		return history;
	}

	public void setHistory(List<InnerComment> history) {
		this.history = history;
	}

	public List<InnerComment> getTaskComments() {
		return task_comments;
	}

	public void setTaskComments(List<InnerComment> task_comments) {
		this.task_comments = task_comments;
	}

	/**
	 * 
	 * @return The totalCount
	 */
	public int getTotalCount() {
		// An int with no value set reads 0, so an absent count and a real count of 0 look the same
		// here.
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
		// Holds whatever page number was set; nothing here checks it against total_pages.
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
		// Not derived from total_count and per_page; for example, 45 items at 20 per page give 3
		// pages only if the value set here is 3.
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
