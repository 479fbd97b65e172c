/*
 * Holds one decoded page of lease technical reports with its paging counters and message. Unlike
 * the list and flags, page, total_pages and total_count have setters, so a screen can overwrite
 * the counters after merging later pages into this result.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.Leasetechnicalreports;
import java.util.List;

/**
 * One page of lease technical inspection reports; screens merge later pages into the first result.
 */
public class leaseTeachnicleSearchResult {

	/**
	 * Boxed Boolean, so it stays null when the response has no success key; unboxing it directly
	 * would then throw a NullPointerException.
	 */
	private Boolean success;
	private InnerError error;
	private String message;
	private List<Leasetechnicalreports> leasetechnicalreports;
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

	public List<Leasetechnicalreports> getLeasetechnicalreports() {
		return leasetechnicalreports;
	}

	public int getPage() {
		return page;
	}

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
