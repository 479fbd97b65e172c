/*
 * Holds a summary dashboard reply: success and error, a total user count as a string, and one
 * InnerOverview for each of five periods (today, yesterday, this month, last month and lifetime).
 * Each InnerOverview carries a ticket total and three performance values, all strings, stored
 * without checks.
 */
package com.fendevel.smartcity311.network.result;

public class OverviewResult {
	private boolean success;
	private InnerError error;
	private InnerOverview today;
	private InnerOverview yesterday;
	/**
	 * Has a getter but no setter, so it stays null unless the field itself is written.
	 */
	private String total_users;
	private InnerOverview lifetime;
	private InnerOverview thismonth;
	private InnerOverview lastmonth;
	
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

	public InnerOverview getToday() {
		return today;
	}

	public void setToday(InnerOverview today) {
		this.today = today;
	}
	
	public InnerOverview getLifetime() {
		return lifetime;
	}

	public void setLifetime(InnerOverview lifetime) {
		this.lifetime = lifetime;
	}

	public InnerOverview getYesterday() {
		return yesterday;
	}

	public void setYesterday(InnerOverview yesterday) {
		this.yesterday = yesterday;
	}

	public InnerOverview getThismonth() {
		return thismonth;
	}

	public void setThismonth(InnerOverview thismonth) {
		this.thismonth = thismonth;
	}

	public InnerOverview getLastmonth() {
		return lastmonth;
	}

	public void setLastmonth(InnerOverview lastmonth) {
		this.lastmonth = lastmonth;
	}

	public String getTotalUsers() {
		return total_users;
	}

	/**
	 * Non-static inner class, so an instance needs an enclosing OverviewResult. All four values
	 * are strings, so a percentage must be parsed before it is compared: as strings, "9" sorts
	 * after "10".
	 */
	public class InnerOverview {
		private String total_tickets;
		private String performance;
		private String performance_count;
		private String performance_percentage;
		
		public String getTotalTickets() {
			return total_tickets;
		}
		
		public void setTotalTickets(String total_tickets) {
			this.total_tickets = total_tickets;
		}
		
		public String getPerformance() {
			return performance;
		}
		
		public void setPerformance(String performance) {
			this.performance = performance;
		}
		
		public String getPerformanceCount() {
			return performance_count;
		}
		
		public void setPerformanceCount(String performance_count) {
			this.performance_count = performance_count;
		}
		
		public String getPerformancePercentage() {
			return performance_percentage;
		}
		
		public void setPerformancePercentage(String performance_percentage) {
			this.performance_percentage = performance_percentage;
		}
	}
}
