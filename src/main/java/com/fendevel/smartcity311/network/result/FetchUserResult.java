/*
 * Holds a user lookup response, a success flag, an error and two user lists named user and users.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class FetchUserResult {
	
	private boolean success;
	private InnerError error;
	/**
	 * Both fields are lists of InnerUser; callers have to know which one the response they handle
	 * fills.
	 */
	private List<InnerUser> user;
	private List<InnerUser> users;
	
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
	public List<InnerUser> getUser() {
		return user;
	}
	public void setUser(List<InnerUser> user) {
		this.user = user;
	}
	/**
	 * There is no setter for users, and no method here writes it, so it returns null unless filled
	 * some other way.
	 */
	public List<InnerUser> getUsers() {
		return users;
	}
	
}
