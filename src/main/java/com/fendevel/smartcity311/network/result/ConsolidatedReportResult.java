/*
 * Holds a consolidated report response, a success flag, an error and a list of projects. Each
 * project carries location, contractor, code and zone road text, a running total and a list of
 * daily reports. Each daily report holds a date, two officer fields and that day's completed feet.
 * All quantities are strings, so any arithmetic on them needs parsing first.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;
import java.util.List;

public class ConsolidatedReportResult {

	/**
	 * Null until set; the getter returns this same list.
	 */
	private List<CosnsolidatedRCFproject> rcf_projects;
	private boolean success;
	private InnerError error;

	public List<CosnsolidatedRCFproject> getRcfProjects() {
		return rcf_projects;
	}

	public void setRcfProjects(List<CosnsolidatedRCFproject> rcfProjects) {
		this.rcf_projects = rcfProjects;
	}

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

	/**
	 * Inner class, so plain Java code creates it only through an enclosing
	 * ConsolidatedReportResult.
	 */
	public class CosnsolidatedRCFproject {

		private String checking_location;
		private String contractor_name;
		private String plant_location;
		private String project_code;
		/**
		 * Accessed as getTotalFeetWorkCompleted and setTotalFeetWorkCompleted, names without the
		 * trailing "_feet".
		 */
		private String total_feet_work_completed_feet;
		/**
		 * Nothing here checks that the daily feet add up to the project total; each is stored as
		 * given.
		 */
		private List<ConsolidatedDailyReport> daily_report;
		private String zone_road;

		public List<ConsolidatedDailyReport> getDailyReport() {
			return daily_report;
		}

		public void setDailyReport(List<ConsolidatedDailyReport> dailyReport) {
			this.daily_report = dailyReport;
		}

		public String getTotalFeetWorkCompleted() {
			return total_feet_work_completed_feet;
		}

		public void setTotalFeetWorkCompleted(String total_feet_work_completed_feet) {
			this.total_feet_work_completed_feet = total_feet_work_completed_feet;
		}

		public String getZoneRoad() {
			return zone_road;
		}

		public void setZoneRoad(String zoneRoad) {
			this.zone_road = zoneRoad;
		}

		public String getPlantLocation() {
			return plant_location;
		}

		public void setPlantLocation(String plantLocation) {
			this.plant_location = plantLocation;
		}

		public String getContractorName() {
			return contractor_name;
		}

		public void setContractorName(String contractorName) {
			this.contractor_name = contractorName;
		}

		public String getCheckingLocation() {
			return checking_location;
		}

		public void setCheckingLocation(String checkingLocation) {
			this.checking_location = checkingLocation;
		}

		public String getProjectCode() {
			return project_code;
		}

		public void setProjectCode(String projectCode) {
			this.project_code = projectCode;
		}
	}

	/**
	 * Implements Serializable with a fixed serialVersionUID, while the enclosing class and the
	 * project class do not.
	 */
	public class ConsolidatedDailyReport implements Serializable {

		private static final long serialVersionUID = 1L;
		private String checking_date;
		private String checking_officer1;
		private String checking_officer2;
		/**
		 * Text rather than a number; "12.5" and "12.50" stay distinct strings.
		 */
		private String daily_work_completed_feet;

		public String getCheckingDate() {
			return checking_date;
		}

		public void setCheckingDate(String checkingDate) {
			this.checking_date = checkingDate;
		}

		public String getCheckingOfficer1() {
			return checking_officer1;
		}

		public void setCheckingOfficer1(String checkingOfficer1) {
			this.checking_officer1 = checkingOfficer1;
		}

		public String getCheckingOfficer2() {
			return checking_officer2;
		}

		public void setCheckingOfficer2(String checkingOfficer2) {
			this.checking_officer2 = checkingOfficer2;
		}

		public String getDailyWorkCompletedFeet() {
			return daily_work_completed_feet;
		}

		public void setDailyWorkCompletedFeet(String dailyWorkCompletedFeet) {
			this.daily_work_completed_feet = dailyWorkCompletedFeet;
		}
	}
}
