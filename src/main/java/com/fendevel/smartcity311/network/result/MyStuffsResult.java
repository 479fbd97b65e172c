/*
 * Wraps a reply that carries one InnerStuff object with a success flag and an optional error; the
 * accessors get and set these three fields with no checks.
 */
package com.fendevel.smartcity311.network.result;

public class MyStuffsResult {
	private boolean success;
	private InnerStuff stuffs;
	private InnerError error;


	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public InnerStuff getStuffs() {
		return stuffs;
	}

	public void setStuffs(InnerStuff stuffs) {
		this.stuffs = stuffs;
	}

	public InnerError getError() {
		return error;
	}

	public void setError(InnerError error) {
		this.error = error;
	}
}
