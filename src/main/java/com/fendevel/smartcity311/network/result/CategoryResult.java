/*
 * Holds a category response, a success flag, an InnerError and a list of RequestType entries, each
 * read and written through a plain getter and setter.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.RequestType;

import java.util.List;

public class CategoryResult {
	
	private InnerError error;
	private boolean success;
	/**
	 * Null until set; the getter hands back this same list object.
	 */
	private List<RequestType> categories;
	
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<RequestType> getCategories() {
		return categories;
	}

	public void setCategories(List<RequestType> categories) {
		this.categories = categories;
	}

	public InnerError getError() {
		return error;
	}

	public void setError(InnerError error) {
		this.error = error;
	}

}
