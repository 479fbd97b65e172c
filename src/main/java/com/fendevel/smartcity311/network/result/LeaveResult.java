/*
 * Carries a reply made of a success flag, a message, an error and an InnerUser, each stored and
 * returned unchanged by its accessor pair.
 */
package com.fendevel.smartcity311.network.result;

public class LeaveResult {
	private boolean success;
	private String message;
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
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	} 
	
	
	
}
