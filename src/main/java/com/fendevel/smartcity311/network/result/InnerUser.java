/*
 * Holds one user record as it comes from the server, and stores a subset of its fields as a row in
 * a local ORMLite table. Only fields marked @DatabaseField become columns. Java serialization
 * writes every non-transient field, including the lists. Apart from plain accessors, getAuthorName
 * builds a display name from first and last name, and compareTo sorts users by that derived name,
 * so any change to the name logic also changes sort order. toString renders a JSON-shaped snapshot
 * of the scalar fields.
 */
package com.fendevel.smartcity311.network.result;

import android.text.TextUtils;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Department;
import com.fendevel.smartcity311.model.SubDepartment;
import com.fendevel.smartcity311.model.VacationDate;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

/**
 * Comparable is used raw, so compareTo receives Object and casts it; comparing against anything
 * that is not an InnerUser throws ClassCastException.
 */
public class InnerUser implements Serializable ,Comparable {

	/**
	 * Fixed at 1, so Java serialization treats older stored forms as compatible: fields added
	 * later come back with default values, and fields removed are ignored.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exactly nine fields are ORMLite columns: email, first_name, last_name, designation,
	 * avatar_thumb_url, _id, zone_name, ward_name and the generated id. Everything else, including
	 * auth_token, role, counters and lists, is empty or zero when a user is read back from the
	 * database.
	 */
	@DatabaseField
	private String email;
	@DatabaseField
	private String first_name;
	@DatabaseField
	private String last_name;
	private String auth_token;
	private String mobile_number;
	private String new_mobile_number;
	private int user_role;
	private boolean phone_edited_verified;
	private String app_master_id;
	private String app_name;
	private boolean is_phone_verified;
	private String alternate_email;
	@DatabaseField
	private String designation;
	private int registration_at;
	private int last_fieldreport_at;
	private int last_gps_attendance_at;
	private int last_rcf_issue_at;
	@DatabaseField
	private String avatar_thumb_url;
	/**
	 * _id is the only field in the uniqueCombo, so the table allows at most one row per non-null
	 * server _id.
	 */
	@DatabaseField(uniqueCombo = true)
	private String _id;
	/**
	 * avatar_url is a nested InnerImage object and is not a column, unlike avatar_thumb_url, which
	 * is a stored plain string.
	 */
	private InnerImage avatar_url;
	@DatabaseField
	private String zone_name;
	@DatabaseField
	private String ward_name;
	private int totalfieldreports;
	/**
	 * The database assigns this value on insert, so it stays 0 on objects never stored. It is
	 * unrelated to the server _id returned by getId.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	private int comment_count;
	private int total_project_trackings;
	private int last_project_tracking_at;
	private int last_rcf_at;
	private int last_attendance_at;
	/**
	 * department_list and departments are separate lists. department_list is reached through
	 * getDepartments/setDepartments, and departments through
	 * getAttendanceDepartments/setAttendanceDepartments; setting one leaves the other untouched.
	 */
	private List<Department> department_list;
	private List<Department> departments;
	private List<SubDepartment> subdepartment_list;
	private boolean vacation_mode;
	private String authorName;
	private List<VacationDate> vacation_dates;
	private boolean has_read;
	private boolean isSelected;
	private int sign_in_count;
	private int last_login_at;
	private int total_gps_attendance_submitted;
    private int total_rcf_report_posted;
    private int average_ticked_posted_per_day;
    private int this_month_posted_tickets;
    private int last_month_posted_tickets;


	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getAuth_token() {
		return auth_token;
	}

	public void setAuth_token(String auth_token) {
		this.auth_token = auth_token;
	}

	public InnerImage getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(InnerImage avatar_url) {
		this.avatar_url = avatar_url;
	}

	/**
	 * Returns the server string _id, not the local generated key; use getDbId for that.
	 */
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public int getUserRole() {
		return user_role;
	}

	public void setUserRole(int user_role) {
		this.user_role = user_role;
	}

	public String getMobileNumber() {
		return mobile_number;
	}

	public void setMobileNumber(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public boolean isPhoneEditedVerified() {
		return phone_edited_verified;
	}

	public void setPhoneEditedVerified(boolean phone_edited_verified) {
		this.phone_edited_verified = phone_edited_verified;
	}

	public String getAppMasterId() {
		return app_master_id;
	}

	public void setAppMasterId(String app_master_id) {
		this.app_master_id = app_master_id;
	}

	public String getAppName() {
		return app_name;
	}

	public void setAppName(String app_name) {
		this.app_name = app_name;
	}

	public boolean isPhoneVerified() {
		return is_phone_verified;
	}

	public void setPhoneVerified(boolean is_phone_verified) {
		this.is_phone_verified = is_phone_verified;
	}

	public String getAlternateEmail() {
		return alternate_email;
	}

	public void setAlternateEmail(String alternate_email) {
		this.alternate_email = alternate_email;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getNewMobileNumber() {
		return new_mobile_number;
	}

	public void setNewMobileNumber(String new_mobile_number) {
		this.new_mobile_number = new_mobile_number;
	}

	public int getRegistrationAt() {
		return registration_at;
	}

	public void setRegistrationAt(int registration_at) {
		this.registration_at = registration_at;
	}

	public int getLastFieldreportAt() {
		return last_fieldreport_at;
	}

	public void setLastFieldreportAt(int last_fieldreport_at) {
		this.last_fieldreport_at = last_fieldreport_at;
	}

	public int getTotalfieldreports() {
		return totalfieldreports;
	}

	public void setTotalfieldreports(int totalfieldreports) {
		this.totalfieldreports = totalfieldreports;
	}

	public String getZoneName() {
		return zone_name;
	}

	public void setZoneName(String zone_name) {
		this.zone_name = zone_name;
	}

	public String getWardName() {
		return ward_name;
	}

	public void setWardName(String ward_name) {
		this.ward_name = ward_name;
	}

	/**
	 * Rebuilt on every call from first_name and last_name. Each name first passes through
	 * getValue, which turns null or empty into "Other", then through UMApp's capitalize, then
	 * through getDefualtValue with "Unknown-" for the first part or "User" for the last as the
	 * second argument. The two parts are joined by one space. Example: first_name "ravi" and
	 * last_name null feed capitalize("ravi") and capitalize("Other"). UMApp.getApp() must be
	 * available whenever this runs, including during sorting.
	 */
	public String getAuthorName() {
		return UMApp.getApp().getDefualtValue(UMApp.getApp().capitalize(getValue(getFirst_name())), "Unknown-")
				+ " "
				+ UMApp.getApp().getDefualtValue(UMApp.getApp().capitalize(getValue(getLast_name())), "User");

	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public int getCommentCount() {
		return comment_count;
	}

	public void setCommentCount(int comment_count) {
		this.comment_count = comment_count;
	}
	
	public int getSignInCount() {
		return sign_in_count;
	}

	public void setSignInCount(int sign_in_count) {
		this.sign_in_count = sign_in_count;
	}
	
	public int getLastLoginAt() {
		return last_login_at;
	}

	public void setLastLoginAt(int last_login_at) {
		this.last_login_at = last_login_at;
	}
	

    public int getTotalGpsAttendanceSubmitted() {
        return total_gps_attendance_submitted;
    }

    public void setTotalGpsAttendanceSubmitted(int total_gps_attendance_submitted) {
        this.total_gps_attendance_submitted = total_gps_attendance_submitted;
    }

    public int getTotalRcfReportPosted() {
        return total_rcf_report_posted;
    }

    public void setTotalRcfReportPosted(int total_rcf_report_posted) {
        this.total_rcf_report_posted = total_rcf_report_posted;
    }

    public int getAverageTickedPostedPerDay() {
        return average_ticked_posted_per_day;
    }

    public void setAverageTickedPostedPerDay(int average_ticked_posted_per_day) {
        this.average_ticked_posted_per_day = average_ticked_posted_per_day;
    }

    public int getThisMonthPostedTickets() {
        return this_month_posted_tickets;
    }

    public void setThisMonthPostedTickets(int this_month_posted_tickets) {
        this.this_month_posted_tickets = this_month_posted_tickets;
    }

    public int getLastMonthPostedTickets() {
        return last_month_posted_tickets;
    }

    public void setLastMonthPostedTickets(int last_month_posted_tickets) {
        this.last_month_posted_tickets = last_month_posted_tickets;
    }

    /**
     * From here to getLastAttendanceAt, the six counters and timestamps have getters but no
     * setters, so code outside this class can only read them.
     */
    public int getLastGpsAttendanceAt() {
        return last_gps_attendance_at;
    }

    public int getLastRcfIssueAt() {
        return last_rcf_issue_at;
    }

    public int getTotalProjectTrackings() {
		return total_project_trackings;
	}
	
	public int getLastProjectTrackingAt() {
		return last_project_tracking_at;
	}


	public int getLastRcfAt() {
		return last_rcf_at;
	}


	public int getLastAttendanceAt() {
		return last_attendance_at;
	}
	
	/**
	 * Reads department_list, not the departments field served by getAttendanceDepartments.
	 */
	public List<Department> getDepartments() {
		return department_list;
	}

	public void setDepartments(List<Department> department_list) {
		this.department_list = department_list;
	}

	public List<SubDepartment> getSubDepartment() {
		return subdepartment_list;
	}

	public void setSubDepartment(List<SubDepartment> subdepartment_list) {
		this.subdepartment_list = subdepartment_list;
	}
			
	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public String getAvatarThumbUrl() {
		return avatar_thumb_url;
	}

	/**
	 * Reads departments, which is independent of department_list behind getDepartments.
	 */
	public List<Department> getAttendanceDepartments() {
		return departments;
	}



	public void setAttendanceDepartments(List<Department> departments) {
		this.departments = departments;
	}

	public void setAvatarThumbUrl(String avatar_thumb_url) {
		this.avatar_thumb_url = avatar_thumb_url;
	}

	/**
	 * Returns "Other" for null or a zero-length string and returns any other input unchanged. A
	 * whitespace-only string such as " " therefore passes through as is.
	 */
	public String getValue(String varVal){
		if (varVal==null || TextUtils.isEmpty(varVal)) {
			varVal = "Other";
		}
		return varVal;
	}	
	/**
	 * Local database key assigned by ORMLite; it is 0 until the object has been inserted.
	 */
	public int getDbId() {
		return id;
	}

	/**
	 * Gives ascending, case-sensitive lexicographic order on the derived author names. Both names
	 * are recomputed on every comparison. Example: "Asha Rao" sorts before "Bala Iyer" because 'A'
	 * (65) is less than 'B' (66), while "asha" would sort after both, since lowercase letters have
	 * higher codes. A null argument throws NullPointerException.
	 */
	@Override
	public int compareTo(Object ob) {
		String otherAuthorName = (((InnerUser) ob).getAuthorName());
		/*
		 * For Ascending order
		 */
		return this.getAuthorName().compareTo(otherAuthorName);
	}

	public boolean isread() {
		return has_read;
	}

	public void setRead(boolean has_read) {
		this.has_read = has_read;
	}

	/**
	 * Covers scalar fields only; avatar_url and the department, subdepartment and vacation lists
	 * are left out. String values are spliced between quotes as they are, so a null field appears
	 * as "null" inside quotes. It prints the raw authorName field rather than the value
	 * getAuthorName computes.
	 */
	@Override
	public String toString() {
		return "{\"id\":" + id + ", \"email\":\"" + email + "\", \"_id\":\"" + _id + "\", \"first_name\":\""
				+ first_name + "\", \"last_name\":\"" + last_name + "\", \"zone_name\":\"" + zone_name
				+ "\", \"ward_name\":\"" + ward_name + "\", \"designation\":\"" + designation
				+ "\", \"avatar_thumb_url\":\"" + avatar_thumb_url + "\", \"authorName\":\"" + authorName
				+ "\", \"auth_token\":\"" + auth_token + "\", \"mobile_number\":\"" + mobile_number
				+ "\", \"new_mobile_number\":\"" + new_mobile_number + "\", \"user_role\":" + user_role
				+ ", \"phone_edited_verified\":" + phone_edited_verified + ", \"app_master_id\":\"" + app_master_id
				+ "\", \"app_name\":\"" + app_name + "\", \"is_phone_verified\":" + is_phone_verified
				+ ", \"vacation_mode\":" + vacation_mode + ", \"alternate_email\":\"" + alternate_email
				+ "\", \"registration_at\":" + registration_at + ", \"last_fieldreport_at\":" + last_fieldreport_at
				+ ", \"totalfieldreports\":" + totalfieldreports + ", \"comment_count\":" + comment_count
				+ ", \"sign_in_count\":" + sign_in_count + ", \"last_login_at\":" + last_login_at
				+ ", \"total_gps_attendance_submitted\":" + total_gps_attendance_submitted
				+ ", \"total_rcf_report_posted\":" + total_rcf_report_posted + ", \"average_ticked_posted_per_day\":"
				+ average_ticked_posted_per_day + ", \"this_month_posted_tickets\":" + this_month_posted_tickets
				+ ", \"last_gps_attendance_at\":" + last_gps_attendance_at + ", \"last_month_posted_tickets\":"
				+ last_month_posted_tickets+", \"last_rcf_issue_at\":"
                + last_rcf_issue_at + ", \"total_project_trackings\":"
                + total_project_trackings + ", \"last_project_tracking_at\":"
                + last_project_tracking_at + ", \"last_rcf_at\":"+ last_rcf_at + ", \"last_attendance_at\":"+ last_attendance_at + ", \"isSelected\":" + isSelected + ", \"has_read\":"
				+ has_read + "}";
	}

}
