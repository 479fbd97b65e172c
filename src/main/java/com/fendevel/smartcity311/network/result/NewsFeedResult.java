package com.fendevel.smartcity311.network.result;

import java.util.List;

/**
 * One page of the notification feed. With type "count" only total_count (the unread count) is
 * filled.
 */
public class NewsFeedResult {

	private boolean success;
	private InnerError error;
	private List<InnerNewsFeed> newsfeeds;
	private int page;
	private int total_pages;
	private int total_count;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public List<InnerNewsFeed> getNewsfeeds() {
		return newsfeeds;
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
