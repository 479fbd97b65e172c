/*
 * Holds a single-issue reply: success, error and two independent InnerIssue slots, fieldreport and
 * issue. Whichever slot is never set stays null, so callers must check the one they read.
 */
package com.fendevel.smartcity311.network.result;

public class IssueDetailsResult {
	
	private boolean success;
	private InnerError error;
	private InnerIssue fieldreport;
	private InnerIssue issue;
	
	public InnerIssue getIssue() {
		return issue;
	}


	public void setIssue(InnerIssue issue) {
		this.issue = issue;
	}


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

	public InnerIssue getFieldreport() {
		return fieldreport;
	}


	public void setFieldreport(InnerIssue fieldreport) {
		this.fieldreport = fieldreport;
	}

}
