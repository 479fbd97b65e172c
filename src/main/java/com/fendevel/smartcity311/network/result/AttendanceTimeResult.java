/*
 * Holds a success flag, an InnerError and a list of InnerAttendance entries named timings, each
 * behind a plain getter and setter.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class AttendanceTimeResult {
	
	private boolean success;
	private InnerError error;
	/**
	 * Same element type as the attendances list in AttendanceListResult, only stored under a
	 * different name.
	 */
	private List<InnerAttendance> timings;
	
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
	public List<InnerAttendance> getTimings() {
		return timings;
	}
	public void setTimings(List<InnerAttendance> timings) {
		this.timings = timings;
	}
	
}
