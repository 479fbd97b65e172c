/*
 * Wraps the reply for one project tracking report: a success flag, an optional error and a single
 * InnerProjectTrackingReport. Each is stored and returned unchanged, and the report stays null
 * until it is set, so callers must test it before use.
 */
package com.fendevel.smartcity311.network.result;

public class ProjectTrackingDetailResult {
	private boolean success;
	private InnerError error;
	private InnerProjectTrackingReport projecttracking;
	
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

	public InnerProjectTrackingReport getProjecttracking() {
		return projecttracking;
	}

	public void setProjecttracking(InnerProjectTrackingReport projecttracking) {
		this.projecttracking = projecttracking;
	}
}
