/*
 * Holds project counts by area: an overall total and a list of zones, each with its own total and
 * a list of wards that have theirs. Totals at every level are strings stored separately; nothing
 * here sums ward totals into a zone or zone totals into the overall figure, so a caller must not
 * assume they agree.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;
import java.util.List;

public class ProjectStatisticsResult {
	private boolean success;
	private InnerError error;
	private String total_projects;
	private List<InnerProjectZoneStatistics> zones;
	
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

	public String getTotalProjects() {
		return total_projects;
	}

	public void setTotalProjects(String total_projects) {
		this.total_projects = total_projects;
	}

	public List<InnerProjectZoneStatistics> getZones() {
		return zones;
	}

	public void setZones(List<InnerProjectZoneStatistics> zones) {
		this.zones = zones;
	}

	/**
	 * Non-static and Serializable with no declared serialVersionUID, so Java derives one from the
	 * class's structure and any change to its members changes that value.
	 */
	public class InnerProjectZoneStatistics implements Serializable {
		private String zone_id;
		private String zone_name;
		/**
		 * total is a string, so adding zones needs parsing: "12" and "8" give 20 only after
		 * conversion, while joining the strings gives "128".
		 */
		private String total;
		private List<InnerProjectWardStatistics> wards;
		
		public String getZoneId() {
			return zone_id;
		}
		
		public void setZoneId(String zone_id) {
			this.zone_id = zone_id;
		}
		
		public String getZoneName() {
			return zone_name;
		}
		
		public void setZoneName(String zone_name) {
			this.zone_name = zone_name;
		}
		
		public String getTotal() {
			return total;
		}
		
		public void setTotal(String total) {
			this.total = total;
		}

		public List<InnerProjectWardStatistics> getWards() {
			return wards;
		}

		public void setWards(List<InnerProjectWardStatistics> wards) {
			this.wards = wards;
		}
	}

	/**
	 * The lowest level of the tree: a ward id, name and total, with no further nesting; it has the
	 * same derived serialVersionUID behaviour as the zone class.
	 */
	public class InnerProjectWardStatistics implements Serializable {
		private String ward_id;
		private String ward_name;
		private String total;
		
		public String getWardId() {
			return ward_id;
		}
		
		public void setWardId(String ward_id) {
			this.ward_id = ward_id;
		}
		
		public String getWardName() {
			return ward_name;
		}
		
		public void setWardName(String ward_name) {
			this.ward_name = ward_name;
		}
		
		public String getTotal() {
			return total;
		}
		
		public void setTotal(String total) {
			this.total = total;
		}
	}
}
