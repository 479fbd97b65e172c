/*
 * Holds one attendance-list response, a success flag, an InnerError and a list of InnerAttendance
 * entries, behind plain getters and setters with no checks.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class AttendanceListResult {
	
	private boolean success;
	private InnerError error;
	/**
	 * Null until set; the getter returns this same list object.
	 */
	private List<InnerAttendance> attendances;
	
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
	public List<InnerAttendance> getAttendances() {
		return attendances;
	}
	public void setAttendances(List<InnerAttendance> attendances) {
		this.attendances = attendances;
	}

	
	
	
}
