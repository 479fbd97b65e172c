/*
 * Adds a list of per-status issue totals, read from the report_data key, to the plain success,
 * message and error answer.
 */
package com.fendevel.smartcity311.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Citizen issue counts per status name ("Open", "Assigned", "Un-Assigned", "Closed", ...).
 */
public class ComplaintStaticsResult extends SimpleResult {

	@SerializedName("report_data")
	private List<ReportDataBean> reportData;

	public List<ReportDataBean> getReportData() {
		return reportData;
	}

	public static class ReportDataBean {
		@SerializedName("status_name")
		private String statusName;
		@SerializedName("total")
		private int total;

		public String getStatusName() {
			return statusName;
		}

		public int getTotal() {
			return total;
		}
	}
}
