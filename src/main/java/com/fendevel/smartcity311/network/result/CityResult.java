/*
 * Holds a city response, a success flag, an InnerError and a list of InnerApp entries, each behind
 * a plain getter and setter.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class CityResult {
	
	private boolean success;
	private InnerError error;
	/**
	 * Null until set; the getter returns the same list object.
	 */
	private List<InnerApp> apps;
	
	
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
	public List<InnerApp> getApps() {
		return apps;
	}
	public void setApps(List<InnerApp> apps) {
		this.apps = apps;
	}

	
	

}
