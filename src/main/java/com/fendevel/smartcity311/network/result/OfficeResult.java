package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.Office;
import java.util.List;

/**
 * The offices of the app, for the local Office table.
 */
public class OfficeResult {

	private boolean success;
	private InnerError error;
	private List<Office> offices;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public List<Office> getOffices() {
		return offices;
	}
}
