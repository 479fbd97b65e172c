package com.fendevel.smartcity311.network.result;

/**
 * The state of one project before a progress report: status ("Deactive" stops it), whether it was deleted, and its progress so far.
 */
public class ProjectStatusResult {

	private boolean success;
	private InnerError error;
	private String message;
	private String status;
	private boolean is_deleted;
	private InnerProject project_info;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

	public boolean isDeleted() {
		return is_deleted;
	}

	public InnerProject getProjectInfo() {
		return project_info;
	}
}
