/*
 * Holds a maintenance-status reply: a success flag, a message, an optional error, a list of
 * per-app maintenance entries and one separate global entry. The accessors only read and write
 * these fields.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class MaintenanceResult {
	private boolean success;
	private String message;
	private InnerError error;
	private List<InnerMaintenanceMode> apps;
    /**
     * The global entry is kept apart from the apps list and is reached through getMGlobal and
     * setMGlobal; nothing merges the two.
     */
    private InnerMaintenanceMode m_global;

	public List<InnerMaintenanceMode> getApps() {
		return apps;
	}

	public void setApps(List<InnerMaintenanceMode> apps) {
		this.apps = apps;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public InnerError getError() {
		return error;
	}

	public void setError(InnerError error) {
		this.error = error;
	}

	/**
	 * The text includes success, message, error and apps but not m_global, so the global entry is
	 * missing from any log built with this string.
	 */
	@Override
	public String toString() {
		return "MaintenanceResult{" +
				"success=" + success +
				", message='" + message + '\'' +
				", error=" + error +
				", apps=" + apps +
				'}';
	}

    public InnerMaintenanceMode getMGlobal() {
        return m_global;
    }

    public void setMGlobal(InnerMaintenanceMode m_global) {
        this.m_global = m_global;
    }
}
