/*
 * Wraps the reply for a single officer's profile: a success flag, an optional error and one
 * InnerUser, stored and returned as they are, defaulting to false and null.
 */
package com.fendevel.smartcity311.network.result;

public class OfficerProfileResult {
	private boolean success;
	private InnerError error;
	private InnerUser user;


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

	public InnerUser getUser() {
		return user;
	}

	public void setUser(InnerUser user) {
		this.user = user;
	}

}
