/*
 * Bundles lookup lists that arrive together: zones, offices, request-type categories, departments,
 * designations, minerals, per-module actions, issue priorities, tags, statuses, channels, leave
 * types, user roles and attendance purposes, plus success and error. Each list is returned as the
 * same reference that was stored, and is null when never set. Only zones, offices, categories,
 * departments and module actions have list setters; the other lists can only be read from outside.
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
import com.fendevel.smartcity311.model.Office;
import com.fendevel.smartcity311.model.RequestType;
import com.fendevel.smartcity311.model.UserRole;
import com.fendevel.smartcity311.model.Zone;

import java.util.List;

public class LocalResult {
	private boolean success;
	private List<Zone> zones;
	private List<Office> offices;
	/**
	 * getCategories returns RequestType elements; the accessor name does not match the element
	 * type.
	 */
	private List<RequestType> categories;
	/**
	 * Exposed as getDepartments/setDepartments without the _list suffix.
	 */
	private List<Department> departments_list;	
	private List<Designation> designation;	
	/**
	 * minerals is a plain list of strings with no model type behind it.
	 */
	private List<String> minerals;	
	private List<ModuleAction> module_wise_action;
    private List<IssuePriority> issuepriority;
    private List<IssueTag> issuetag;
    private List<IssueStatus> issuestatus;
    private List<IssueChannel> channels;
    /**
     * The three _upgrade fields are read through getLeaveType, getUserRoleUpgrade and
     * getAttendancePurposeUpgrade; getLeaveType drops the suffix.
     */
    private List<LeaveType> leave_type_upgrade;
    private List<UserRole> user_role_upgrade;
    private List<AttendancePurpose> attendance_purpose_upgrade;
    
	private InnerError error;



	public boolean isSuccess() {
		return success;
	}



	public void setSuccess(boolean success) {
		this.success = success;
	}



	public List<Zone> getZones() {
		return zones;
	}



	public void setZones(List<Zone> zones) {
		this.zones = zones;
	}



	public InnerError getError() {
		return error;
	}



	public void setError(InnerError error) {
		this.error = error;
	}



	public List<Office> getOffices() {
		return offices;
	}



	public void setOffices(List<Office> offices) {
		this.offices = offices;
	}



	public List<RequestType> getCategories() {
		return categories;
	}



	public void setCategories(List<RequestType> categories) {
		this.categories = categories;
	}
	
	public List<Department> getDepartments() {
		return departments_list;
	}



	public void setDepartments(List<Department> departments_list) {
		this.departments_list = departments_list;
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
	
	public List<IssuePriority> getIssuepriority() {
		return issuepriority;
	}
	
	public List<IssueTag> getIssuetag() {
		return issuetag;
	}

	public List<IssueStatus> getIssuestatus() {
		return issuestatus;
	}
	
	public List<IssueChannel> getChannels() {
		return channels;
	}
	
	public List<LeaveType> getLeaveType(){
		return leave_type_upgrade; 
	}
	
	public List<UserRole> getUserRoleUpgrade(){
		return user_role_upgrade; 
	}
	
	public List<AttendancePurpose> getAttendancePurposeUpgrade(){
		return attendance_purpose_upgrade;
	}

}
