/*
 * Carries one spot report, read from the JSON key spotreports even though it holds a single
 * object, plus the success flag, message and error.
 */
package com.fendevel.smartcity311.network.result;

/**
 * One road check-in (spot) report.
 */
public class RoadCheckinDetailResult {

	private boolean success;
	private InnerError error;
	private String message;
	private SpotReport spotreports;

	public boolean isSuccess() {
		return success;
	}

	public InnerError getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public SpotReport getSpotreports() {
		return spotreports;
	}
}
