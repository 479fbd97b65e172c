/*
 * Holds one visit report on a project: who visited and when, three progress figures, remarks, a
 * position, up to five photos, comments, and the project and user it belongs to. created_at is an
 * int count of seconds, and getDate and getFormattedDate turn it into text on their first call.
 * Each caches its result, in sCreatedAt and formattedDate, and neither cache is ever cleared. If
 * setCreatedAt is called after either getter has run, that getter keeps returning text for the old
 * time.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.UMApp;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InnerProjectTrackingReport implements Serializable{

	private String	_id;
	private String	user_id;
	
	private String	date_of_last_visit;
	private String	officer_visited;
	private int	day_progress;
	private int	financial_progress;
	private int	physical_progress;
	private String	other_remarks;
	private double	latitude;
	private double	longitude;
	private int	created_at;
	private String ward_name;
	private String zone_name;
	/**
	 * A flag set only through setHeader; it is not derived from any other field.
	 */
	private boolean isHeader;
	private String address;
	/**
	 * formattedDate and sCreatedAt are caches, where null means the value has not been computed
	 * yet; the getters fill them on first use.
	 */
	private String formattedDate;
	private String sCreatedAt;
	private InnerUser user_info;
	private InnerProject project;
	/**
	 * There are five separate photo slots rather than a list, and any of them may be null.
	 */
	private InnerImage photo1_url;
	private InnerImage photo2_url;
	private InnerImage photo3_url;
	private InnerImage photo4_url;
	private InnerImage photo5_url;
	private List<InnerComment> comments;
	
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}
	
	public String getWardName() {
		return ward_name;
	}
	public void setWardName(String ward_name) {
		this.ward_name = ward_name;
	}
	public String getZoneName() {
		return zone_name;
	}
	public void setZoneName(String zone_name) {
		this.zone_name = zone_name;
	}
	
	public int getDayProgress() {
		return day_progress;
	}
	public void setDayProgress(int day_progress) {
		this.day_progress = day_progress;
	}
	public int getFinancialProgress() {
		return financial_progress;
	}
	public void setFinancialProgress(int financial_progress) {
		this.financial_progress = financial_progress;
	}
	public int getPhysicalProgress() {
		return physical_progress;
	}
	public void setPhysicalProgress(int physical_progress) {
		this.physical_progress = physical_progress;
	}
	public String getDateOfLastVisit() {
		return date_of_last_visit;
	}
	public void setDateOfLastVisit(String date_of_last_visit) {
		this.date_of_last_visit = date_of_last_visit;
	}
	public String getOfficerVisited() {
		return officer_visited;
	}
	public void setOfficerVisited(String officer_visited) {
		this.officer_visited = officer_visited;
	}
	public String getOtherRemarks() {
		return other_remarks;
	}
	public void setOtherRemarks(String other_remarks) {
		this.other_remarks = other_remarks;
	}
	public InnerUser getUser() {
		return user_info;
	}
	public void setUser(InnerUser user_info) {
		this.user_info = user_info;
	}
	public InnerImage getPhoto1Url() {
		return photo1_url;
	}
	public void setPhoto1Url(InnerImage photo1_url) {
		this.photo1_url = photo1_url;
	}
	public InnerImage getPhoto2Url() {
		return photo2_url;
	}
	public void setPhoto2Url(InnerImage photo2_url) {
		this.photo2_url = photo2_url;
	}
	public InnerImage getPhoto3Url() {
		return photo3_url;
	}
	public void setPhoto3Url(InnerImage photo3_url) {
		this.photo3_url = photo3_url;
	}
	public InnerImage getPhoto4Url() {
		return photo4_url;
	}
	public void setPhoto4Url(InnerImage photo4_url) {
		this.photo4_url = photo4_url;
	}
	public InnerImage getPhoto5Url() {
		return photo5_url;
	}
	public void setPhoto5Url(InnerImage photo5_url) {
		this.photo5_url = photo5_url;
	}
	public InnerProject getProject() {
		return project;
	}
	public void setProject(InnerProject project) {
		this.project = project;
	}
	public String getUserId() {
		return user_id;
	}
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public int getCreatedAt() {
		return created_at;
	}
	public void setCreatedAt(int created_at) {
		this.created_at = created_at;
	}
	/**
	 * Formats through UMApp.getApp().getStandardDate and caches the result, so the app object is
	 * reached only on the first call for each report.
	 */
	public String getDate() {
        if(sCreatedAt == null) {
            int date = getCreatedAt();
            // The cast to long comes before the multiplication. For example, 1,500,000,000 × 1000
            // overflows an int, but as a long it gives the expected 1,500,000,000,000 ms.
            Date d = new Date((long)date*1000L);
            sCreatedAt = UMApp.getApp().getStandardDate(d,false);
        }
        return sCreatedAt;
    }
	public boolean isHeader() {
		return isHeader;
	}
	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
	/**
	 * Uses the pattern dd-MMM-yyyy. For example, created_at 0 gives 01-Jan-1970 in a UTC default
	 * zone with an English locale, and a zone west of UTC gives 31-Dec-1969.
	 */
	public String getFormattedDate() {
		if(formattedDate == null){
			int date = getCreatedAt();
			Date d = new Date((long)date*1000L);
			// The month name follows Locale.getDefault() and the day follows the default time
			// zone, both read at the moment of the first call.
			DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
			formattedDate = df.format(d);
		}
		return formattedDate;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public List<InnerComment> getComments() {
		return comments;
	}
	public void setComments(List<InnerComment> comments) {
		this.comments = comments;
	}
	

}
