/*
 * Holds the reply to an upgrade check: a success flag and error, department, designation and
 * mineral lists, a department-upgrade number, a vacation-mode flag, an access menu list and a
 * nested UpgradeUser. UpgradeUser carries per-area upgrade numbers, feature switches, an
 * offline-mode list and a nested UpgradeAndroid. UpgradeAndroid holds a version number, priority,
 * release notes, reminder days and a maintenance message. Both nested classes are inner
 * (non-static) classes, so plain Java code can create one only through an enclosing
 * CheckUpgradeResult instance. Apart from getOfflineMode, every method only reads or writes a
 * single field.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.Department;
import com.fendevel.smartcity311.model.Designation;

import java.util.List;

public class CheckUpgradeResult {
	private boolean success;
	private InnerError error;
	
	private List<Department> departments;
	private List<Designation> designation;
	/**
	 * A plain int, so it reads 0 whenever nothing has set it.
	 */
	private int server_department_upgrade;
	private UpgradeUser user;
	/**
	 * Read and written through getMenuList and setMenuList, whose names differ from the field's.
	 */
	private List<InnerMenu> access_menu_list;
	private List<String> minerals;
	/**
	 * There is no setter, and no method here writes this field, so it keeps its default false
	 * unless it is filled without going through this class's methods.
	 */
	private boolean vacation_mode;
	
	
	
	public List<InnerMenu> getMenuList() {
		return access_menu_list;
	}

	public void setMenuList(List<InnerMenu> access_menu_list) {
		this.access_menu_list = access_menu_list;
	}

	public UpgradeUser getUser() {
		return user;
	}

	public void setUser(UpgradeUser user) {
		this.user = user;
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

	public List<Department> getDepartments() {
		return departments;
	}

	public void setDepartments(List<Department> departments) {
		this.departments = departments;
	}

	public int getServerDepartmentUpgrade() {
		return server_department_upgrade;
	}

	public void setServerDepartmentUpgrade(int server_department_upgrade) {
		this.server_department_upgrade = server_department_upgrade;
	}

	

		
	
	public List<Designation> getDesignation()
	{
		return designation;
	}

	public List<String> getMinerals() {
		return minerals;
	}

	public void setMinerals(List<String> minerals) {
		this.minerals = minerals;
	}
	
	
	public void setDesignation(List<Designation> designation)
	{
		this.designation = designation;
	}

	/**
	 * Each instance belongs to an enclosing CheckUpgradeResult. Several int fields here have a
	 * getter but no setter, so nothing in this class changes them from 0. Those read-only fields
	 * include task category, task status, user role, issue priority, issue status, issue tag,
	 * leave type, designation, channel, attendance purpose and mineral.
	 */
	public class UpgradeUser {

		private int zone_upgrade;
		private int office_upgrade;
		private int task_category_upgrade;
		private int task_status_upgrade;
		private int user_role_upgrade;
		private int category_upgrade;
		private int issuepriority_upgrade;
		private int issuestatus_upgrade;
		private int issuetag_upgrade;
		private int leave_type_upgrade;
		private int designation_upgrade;
		/**
		 * Exposed as getUpgrade_300 and setUpgrade_300, names that drop the field's prefix.
		 */
		private UpgradeAndroid officerappupgrade_300;
		private int vendor_status_upgrade;
		private int channel_upgrade;
		private int attendance_purpose_upgrade;
		private int upgrade_module_action;
		private boolean is_gps_attendance_enable;
		private boolean is_road_checking_enable;
		private boolean video_for_citizen_issue;
		private boolean video_for_field_report;
		private boolean video_for_rcf;
		private boolean project_monitoring;
		/**
		 * getOfflineMode flattens this list into one comma-separated string; there is no getter
		 * for the list itself.
		 */
		private List<String> offline_mode;
		private boolean is_show_department_who_is_in;
		private int vendor_relation_upgrade;
		private int mineral_upgrade;
		
		
		
		
		public int getCategoryUpgrade() {
			return category_upgrade;
		}

		public void setCategoryUpgrade(int category_upgrade) {
			this.category_upgrade = category_upgrade;
		}

		/**
		 * Returns the nested object itself, so changes made through it show up here too.
		 */
		public UpgradeAndroid getUpgrade_300() {
			return officerappupgrade_300;
		}

		public void setUpgrade_300(UpgradeAndroid officerappupgrade_300) {
			this.officerappupgrade_300 = officerappupgrade_300;
		}
		
		
		public int getZoneUpgrade() {
			return zone_upgrade;
		}

		public void setZoneUpgrade(int zone_upgrade) {
			this.zone_upgrade = zone_upgrade;
		}

		public int getOfficeUpgrade() {
			return office_upgrade;
		}

		public void setOfficeUpgrade(int office_upgrade) {
			this.office_upgrade = office_upgrade;
		}

		public boolean isGpsAttendanceEnable() {
			return is_gps_attendance_enable;
		}

		public void setGpsAttendanceEnable(boolean is_gps_attendance_enable) {
			this.is_gps_attendance_enable = is_gps_attendance_enable;
		}

		public boolean isRoadCheckingEnable() {
			return is_road_checking_enable;
		}

		public void setRoadCheckingEnable(boolean is_road_checking_enable) {
			this.is_road_checking_enable = is_road_checking_enable;
		}

		public boolean isVideoForCitizenIssue() {
			return video_for_citizen_issue;
		}

		public void setVideoForCitizenIssue(boolean video_for_citizen_issue) {
			this.video_for_citizen_issue = video_for_citizen_issue;
		}

		public boolean isVideoForFieldReport() {
			return video_for_field_report;
		}

		public void setVideoForFieldReport(boolean video_for_field_report) {
			this.video_for_field_report = video_for_field_report;
		}

		public boolean isVideoForRcf() {
			return video_for_rcf;
		}

		public void setVideoForRcf(boolean video_for_rcf) {
			this.video_for_rcf = video_for_rcf;
		}

		
		public boolean isProjectMonitoring() {
			return project_monitoring;
		}

		public void setProjectMonitoring(boolean project_monitoring) {
			this.project_monitoring = project_monitoring;
		}

		public int getMineralUpgrade() {
			return mineral_upgrade;
		}


		public int getDesignationUpgrade()
		{
			return designation_upgrade;
		}
		
		/**
		 * Each entry is appended with a comma after it, and the last comma is cut off. For
		 * example, ["a","b"] builds "a,b," and returns "a,b", while an empty list returns "".
		 */
		public String getOfflineMode() {

			StringBuilder sb = new StringBuilder();

			for (String str : offline_mode) {
				sb.append(str);
				sb.append(",");
			}
			if (sb.length() == 0) {
				return "";
			}
			// drop the trailing comma
			return sb.toString().substring(0, sb.length() - 1);

		}
		
		
		
		
		
		public int getUpgradeModuleAction()
		{
			return upgrade_module_action;
		}
		
		public void setUpgradeModuleAction(int upgrade_module_action){
			this.upgrade_module_action = upgrade_module_action;
		}
		
		public int getChannelUpgrade()
		{
			return channel_upgrade;
		}
		
		public int getIssuePriorityUpgrade() {
			return issuepriority_upgrade;
		}

		public int getIssueStatusUpgrade() {
			return issuestatus_upgrade;
		}

		public int getIssueTagUpgrade() {
			return issuetag_upgrade;
		}

		public int getLeaveTypeUpgrade() {
			return leave_type_upgrade;
		}

		/**
		 * Uses underscore-style names, unlike the camelCase accessors around it, so callers must
		 * use these exact names.
		 */
		public int getVendor_status_upgrade() {
			return vendor_status_upgrade;
		}

		public void setVendor_status_upgrade(int vendor_status_upgrade) {
			this.vendor_status_upgrade = vendor_status_upgrade;
		}
		
		

		public int getUserRoleUpgrade() {
			return user_role_upgrade;
		}
		
		public int getTaskCategoryUpgrade() {
			return task_category_upgrade;
		}
		
		public int getTaskStatusUpgrade(){
			return task_status_upgrade;
		}

		public boolean isShowDepartmentWhoIsIn() {
			return is_show_department_who_is_in;
		}

		/**
		 * The setter name keeps "Is" while the getter isShowDepartmentWhoIsIn does not, so the two
		 * do not pair up as a standard bean property.
		 */
		public void setIsShowDepartmentWhoIsIn(boolean is_show_department_who_is_in) {
			this.is_show_department_who_is_in = is_show_department_who_is_in;
		}

		public int getVendor_relation_upgrade() {
			return vendor_relation_upgrade;
		}

		public void setVendor_relation_upgrade(int vendor_relation_upgrade) {
			this.vendor_relation_upgrade = vendor_relation_upgrade;
		}

		public int getAttendancePurposeUpgrade() {
			return attendance_purpose_upgrade;
		}
		
	}

	/**
	 * Inner class referenced through UpgradeUser's officerappupgrade_300 field; nothing here
	 * checks its values against a range or a fixed set.
	 */
	public class UpgradeAndroid {
		private int latest_version;
		private String priority;
		private String release_notes;
		/**
		 * A plain int, so 0 when never set.
		 */
		private int reminder_days;
		private String scheduled_system_maintenance_message;

		public String getPriority() {
			return priority;
		}

		public void setPriority(String priority) {
			this.priority = priority;
		}

		public int getLatest_version() {
			return latest_version;
		}

		public void setLatest_version(int latest_version) {
			this.latest_version = latest_version;
		}

		public String getRelease_notes() {
			return release_notes;
		}

		public void setRelease_notes(String release_notes) {
			this.release_notes = release_notes;
		}

		public int getReminder_days() {
			return reminder_days;
		}

		public void setReminder_days(int reminder_days) {
			this.reminder_days = reminder_days;
		}
		
		public String getScheduledSystemMaintenanceMessage() {
			return scheduled_system_maintenance_message;
		}

		public void setScheduledSystemMaintenanceMessage(
				String scheduled_system_maintenance_message) {
			this.scheduled_system_maintenance_message = scheduled_system_maintenance_message;
		}

	}

	/**
	 * Reads the flag that no method in this class writes.
	 */
	public boolean isVacationMode() {
		return vacation_mode;
	}

	
}
