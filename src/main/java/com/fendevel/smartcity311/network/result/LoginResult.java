/*
 * Holds the reply to a login request as plain fields with getters and setters and no logic. It
 * carries a success flag with an optional error and message, the signed-in user, a set of lookup
 * lists, feature switches and the menu entries; most lookup lists sit beside an int named
 * server_*_upgrade. Each accessor reads or writes one field without checks. No accessor looks at
 * success, so after a failed reply the user and list getters return whatever is stored. Until
 * written, lists and objects are null, ints are 0 and booleans are false.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.AttendancePurpose;
import com.fendevel.smartcity311.model.Department;
import com.fendevel.smartcity311.model.Designation;
import com.fendevel.smartcity311.model.IssueChannel;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.model.IssueStatus;
import com.fendevel.smartcity311.model.IssueTag;
import com.fendevel.smartcity311.model.LeaveType;
import com.fendevel.smartcity311.model.ModuleAction;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.UserRole;
import com.fendevel.smartcity311.model.Zone;

import java.util.List;

/**
 * Accessor names often differ from field names, as in the menu and channel getters, so searching
 * by field name will not find every caller.
 */
public class LoginResult {
	private boolean success;
	private InnerUser user;
	private InnerError error;
	/**
	 * Each lookup list and its int companion are separate fields; nothing here compares them or
	 * updates one from the other.
	 */
	private List<RequestType> categories;
	private int server_category_upgrade;
	private List<Zone> zones;
	private int server_zone_upgrade;
	private List<Department> departments;
	private int server_department_upgrade;
	private int server_mineral_upgrade;
	private int server_office_upgrade;
	/**
	 * minerals holds plain strings rather than a model type, and it has a getter but no setter.
	 */
	private List<String> minerals;
	private int server_designation_upgrade;
	/**
	 * From designation down, most lists and their int companions have getters only, so they keep
	 * their null or 0 default unless the field itself is written.
	 */
	private List<Designation> designation;
	private int server_issuestatus_upgrade;
	private List<IssueStatus> issuestatus;
	private int server_issuepriority_upgrade;
	private List<IssuePriority> issuepriority;
	private int server_issuetag_upgrade;
	private List<IssueTag> issuetag;
	private int server_user_role_upgrade;
	private List<UserRole> user_role_upgrade;
	private int server_upgrade_module_action;
	private List<ModuleAction> module_wise_action;
	private int server_attendance_purpose_upgrade;
	private List<AttendancePurpose> attendance_purpose_upgrade;
	private int server_leave_type_upgrade;
	private List<LeaveType> leave_type_upgrade;
	private int server_channel_upgrade;
	private List<IssueChannel> channels;
	/**
	 * These switches default to false, so a switch that is never set reads as off.
	 */
	private boolean is_gps_attendance_enable;
	private boolean is_road_checking_enable;
	private boolean video_for_citizen_issue;
	private boolean video_for_field_report;
	private boolean video_for_rcf;
	private boolean is_phone_verified;
	/**
	 * Returned as stored; it can be null, so callers must test it before showing or comparing it.
	 */
	private String message;
	private boolean project_monitoring;
	/**
	 * Read and written through getMenuList and setMenuList, not through accessors named after the
	 * field.
	 */
	private List<InnerMenu> access_menu_list;


	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public InnerUser getUser() {
		return user;
	}

	public void setUser(InnerUser user) {
		this.user = user;
	}

	public InnerError getError() {
		return error;
	}

	public void setError(InnerError error) {
		this.error = error;
	}

	public List<RequestType> getCategories() {
		return categories;
	}

	public void setCategories(List<RequestType> categories) {
		this.categories = categories;
	}

	/**
	 * The int companions are returned unchanged and this class gives them no meaning; 0 is both a
	 * stored value and the default when nothing was set.
	 */
	public int getServerCategoryUpgrade() {
		return server_category_upgrade;
	}

	public void setServerCategoryUpgrade(int server_category_upgrade) {
		this.server_category_upgrade = server_category_upgrade;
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

	public List<Zone> getZones() {
		return zones;
	}

	public void setZones(List<Zone> zones) {
		this.zones = zones;
	}

	public int getServerZoneUpgrade() {
		return server_zone_upgrade;
	}

	public void setServerZoneUpgrade(int server_zone_upgrade) {
		this.server_zone_upgrade = server_zone_upgrade;
	}

	public boolean isPhoneVerified() {
		return is_phone_verified;
	}

	public void setPhoneVerified(boolean is_phone_verified) {
		this.is_phone_verified = is_phone_verified;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isProjectMonitoring() {
		return project_monitoring;
	}

	public void setProjectMonitoring(boolean project_monitoring) {
		this.project_monitoring = project_monitoring;
	}

	public List<InnerMenu> getMenuList() {
		return access_menu_list;
	}

	public void setMenuList(List<InnerMenu> access_menu_list) {
		this.access_menu_list = access_menu_list;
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



	public int getServerMineralUpgrade() {
		return server_mineral_upgrade;
	}

	public void setServerMineralUpgrade(int server_mineral_upgrade) {
		this.server_mineral_upgrade = server_mineral_upgrade;
	}

	public int getServerDesignationUpgrade() {
		return server_designation_upgrade;
	}

	public void setServerDesignationUpgrade(int server_designation_upgrade) {
		this.server_designation_upgrade = server_designation_upgrade;
	}

	/**
	 * Takes the list of roles; the int of similar name is read separately through
	 * getServerUserRoleUpgrade.
	 */
	public void setUserRoleUpgrade(List<UserRole> user_role_upgrade) {
		this.user_role_upgrade = user_role_upgrade;
	}

	public int getServerIssuestatusUpgrade() {
		return server_issuestatus_upgrade;
	}

	public int getServerIssuepriorityUpgrade() {
		return server_issuepriority_upgrade;
	}

	public int getServerIssuetagUpgrade() {
		return server_issuetag_upgrade;
	}

	public int getServerLeaveTypeUpgrade() {
		return server_leave_type_upgrade;
	}

	public int getServerChannelUpgrade() {
		return server_channel_upgrade;
	}

	public int getServerUserRoleUpgrade() {
		return server_user_role_upgrade;
	}

	public int getServerUpgradeModuleAction() {
		return server_upgrade_module_action;
	}

	public int getServerAttendancePurposeUpgrade() {
		return server_attendance_purpose_upgrade;
	}

	public List<Designation> getDesignation() {
		return designation;
	}

	public List<String> getMinerals() {
		return minerals;
	}

	public List<ModuleAction> getModuleWiseAction() {
		return module_wise_action;
	}


	public void setModuleWiseAction(List<ModuleAction> module_wise_action) {
		this.module_wise_action = module_wise_action;
	}


	/**
	 * Returns the role list, not a number, despite the Upgrade in its name.
	 */
	public List<UserRole> getUserRoleUpgrade() {
		return user_role_upgrade;
	}

	public List<IssueStatus> getIssuestatus() {
		return issuestatus;
	}

	public List<IssueTag> getIssuetag() {
		return issuetag;
	}

	public List<IssuePriority> getIssuepriority() {
		return issuepriority;
	}

	public List<LeaveType> getLeaveTypeUpgrade() {
		return leave_type_upgrade;
	}

	/**
	 * Returns the channels field; the int paired with it is read through getServerChannelUpgrade.
	 */
	public List<IssueChannel> getChannelUpgrade() {
		return channels;
	}

	public void setLeaveTypeUpgrade(List<LeaveType> leave_type_upgrade) {
		this.leave_type_upgrade = leave_type_upgrade;
	}

	/**
	 * Reads the attendance_purpose_upgrade list; no setter exists for it, nor for the issue
	 * status, priority and tag lists above.
	 */
	public List<AttendancePurpose> getAttendancePurpose() {
		return attendance_purpose_upgrade;
	}
}
