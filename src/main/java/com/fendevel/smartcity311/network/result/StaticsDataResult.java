/*
 * Extends the plain success, message and error answer with a date range and a list of zone rows,
 * each zone holding its total and a list of per-status totals; @SerializedName maps every
 * snake-case key to a camel-case field.
 */
package com.fendevel.smartcity311.network.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Per-zone report counts of one report type for a date range (dates as yyyy-MM-dd), each zone
 * with its counts per status.
 */
public class StaticsDataResult extends SimpleResult {

	/**
	 * Kept as the server's text; nothing here parses or checks the yyyy-MM-dd form.
	 */
	@SerializedName("from_date")
	private String fromDate;
	@SerializedName("to_date")
	private String toDate;
	@SerializedName("report_data")
	private List<ReportDataBean> reportData;

	public String getFromDate() {
		return fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public List<ReportDataBean> getReportData() {
		return reportData;
	}

	public static class ReportDataBean {
		@SerializedName("zone_id")
		private String zoneId;
		@SerializedName("zone_name")
		private String zoneName;
		@SerializedName("total")
		private int total;
		@SerializedName("statuses")
		private List<StatusesBean> statuses;

		public String getZoneId() {
			return zoneId;
		}

		public String getZoneName() {
			return zoneName;
		}

		public int getTotal() {
			return total;
		}

		public List<StatusesBean> getStatuses() {
			return statuses;
		}

		/**
		 * One status inside a zone; status_code is text, not a number, and total stays 0 if
		 * omitted.
		 */
		public static class StatusesBean {
			@SerializedName("status_code")
			private String statusCode;
			@SerializedName("status_name")
			private String statusName;
			@SerializedName("total")
			private int total;

			public String getStatusCode() {
				return statusCode;
			}

			public String getStatusName() {
				return statusName;
			}

			public int getTotal() {
				return total;
			}
		}
	}
}
