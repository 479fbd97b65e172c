/*
 * Holds a detailed dashboard breakdown: a ticket total and a time as strings, lists of
 * InnerOverviewDetail entries for zones, categories, top performers and zone users, inactive
 * users, designation names, and user records grouped by time. InnerOverviewDetail can nest itself
 * through wards and subcategories, forming a tree that callers walk downward.
 * InnerUniqueUserTimeData groups InnerUniqueUserData records under one time string. The three
 * nested types are non-static inner classes, so each instance belongs to an enclosing
 * OverviewDetailResult. Nothing is computed or cross-checked here.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;
import java.util.List;

public class OverviewDetailResult {
	private boolean success;
	/**
	 * total_tickets and time are strings; a caller that needs a number must parse them and handle
	 * null or non-numeric text.
	 */
	private String total_tickets;
	private String time;
	/**
	 * These four lists share the InnerOverviewDetail shape, but the type requires no field, so
	 * which fields are filled can differ from list to list.
	 */
	private List<InnerOverviewDetail> zones;
	private List<InnerOverviewDetail> categories;
	private List<InnerOverviewDetail> topperformers;
	private List<InnerOverviewDetail> zoneusers;
	/**
	 * Holds InnerUser entries directly and is exposed as getInActiveUsers and setInActiveUsers.
	 */
	private List<InnerUser> inactiveusers;
	private List<InnerUniqueUserTimeData> data;
	private InnerError error;
	private List<String> designation_list;
	
	
	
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

	public String getTotalTickets() {
		return total_tickets;
	}

	public void setTotalTickets(String total_tickets) {
		this.total_tickets = total_tickets;
	}

	public List<InnerOverviewDetail> getZones() {
		return zones;
	}

	public void setZones(List<InnerOverviewDetail> zones) {
		this.zones = zones;
	}

	public List<InnerOverviewDetail> getCategories() {
		return categories;
	}

	public void setCategories(List<InnerOverviewDetail> categories) {
		this.categories = categories;
	}

	public List<InnerOverviewDetail> getTopperformers() {
		return topperformers;
	}

	public void setTopperformers(List<InnerOverviewDetail> topperformers) {
		this.topperformers = topperformers;
	}

	public List<InnerOverviewDetail> getZoneusers() {
		return zoneusers;
	}

	public void setZoneusers(List<InnerOverviewDetail> zoneusers) {
		this.zoneusers = zoneusers;
	}

	public List<InnerUser> getInActiveUsers() {
		return inactiveusers;
	}

	public void setInActiveUsers(List<InnerUser> inactiveusers) {
		this.inactiveusers = inactiveusers;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<InnerUniqueUserTimeData> getData() {
		return data;
	}

	public void setData(List<InnerUniqueUserTimeData> data) {
		this.data = data;
	}

	/**
	 * Unlike the other accessors, this pair keeps the underscore of the field name.
	 */
	public List<String> getDesignation_list() {
		return designation_list;
	}

	public void setDesignation_list(List<String> designation_list) {
		this.designation_list = designation_list;
	}

	/**
	 * A node in a counted tree: name, id and count, with optional child lists of the same type for
	 * wards and subcategories, plus a user list or a single user. A walk ends where a child list
	 * is null or empty, so recursive code must test for both. As a non-static inner class it is
	 * created as outer.new InnerOverviewDetail().
	 */
	public class InnerOverviewDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private String id;
		/**
		 * count does not depend on the children: nothing sums wards or subcategories into it, so
		 * two wards counting 3 and 4 leave the parent at whatever value it was given.
		 */
		private int count;
		private List<InnerOverviewDetail> wards;
		private List<InnerOverviewDetail> subcategories;
		private List<InnerUser> users;
		private InnerUser user;
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public int getCount() {
			return count;
		}
		
		public void setCount(int count) {
			this.count = count;
		}

		public List<InnerOverviewDetail> getWards() {
			return wards;
		}

		public void setWards(List<InnerOverviewDetail> wards) {
			this.wards = wards;
		}

		public List<InnerOverviewDetail> getSubcategories() {
			return subcategories;
		}

		public void setSubcategories(List<InnerOverviewDetail> subcategories) {
			this.subcategories = subcategories;
		}

		public List<InnerUser> getUsers() {
			return users;
		}

		public void setUsers(List<InnerUser> users) {
			this.users = users;
		}

		public InnerUser getUser() {
			return user;
		}

		public void setUser(InnerUser user) {
			this.user = user;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
	
	/**
	 * One user activity record holding category and subcategory ids, ward and zone names, the user
	 * and office objects, a creation time, an attendance id, notes, an address and coordinates,
	 * all kept as given; created_at stays a string and is never parsed into a date.
	 */
	public class InnerUniqueUserData implements Serializable {
		private static final long serialVersionUID = 1L;
		private String category_id;
		private InnerCategoryInfo category_info;
		private String subcategory_id;
		private String ward_name;
		private String zone_name;
		private InnerUser user_info;
		private String created_at;
		private String user_id;
		private String attendance_id;
		private String notes;
		/**
		 * Coordinates are boxed Double, so a missing value stays null rather than 0.0; unboxing a
		 * null into a double throws NullPointerException.
		 */
		private Double longitude;
		private Double latitude;
		private String address;
		private InnerOffice office_info;
		
		public String getCategoryId() {
			return category_id;
		}
		
		public void setCategoryId(String category_id) {
			this.category_id = category_id;
		}
		
		public String getSubcategoryId() {
			return subcategory_id;
		}
		
		public void setSubcategoryId(String subcategory_id) {
			this.subcategory_id = subcategory_id;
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
		
		/**
		 * Exposed as getUser and setUser although the field is user_info; user_id holds an id
		 * separately and nothing keeps the two in step.
		 */
		public InnerUser getUser() {
			return user_info;
		}
		
		public void setUser(InnerUser user_info) {
			this.user_info = user_info;
		}
		
		public InnerCategoryInfo getCategoryInfo() {
			return category_info;
		}
		
		public void setCategoryInfo(InnerCategoryInfo category_info) {
			this.category_info = category_info;
		}
		
		public String getCreatedAt() {
			return created_at;
		}
		
		public void setCreatedAt(String created_at) {
			this.created_at = created_at;
		}
		
		public String getUserId() {
			return user_id;
		}
		
		public void setUserId(String user_id) {
			this.user_id = user_id;
		}
		
		public String getAttendanceId() {
			return attendance_id;
		}
		
		public void setAttendanceId(String attendance_id) {
			this.attendance_id = attendance_id;
		}
		
		public String getNotes() {
			return notes;
		}
		
		public void setNotes(String notes) {
			this.notes = notes;
		}

		public Double getLatitude() {
			return latitude;
		}

		public void setLatitude(Double latitude) {
			this.latitude = latitude;
		}

		public Double getLongitude() {
			return longitude;
		}

		public void setLongitude(Double longitude) {
			this.longitude = longitude;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public InnerOffice getOfficeInfo() {
			return office_info;
		}

		public void setOfficeInfo(InnerOffice office_info) {
			this.office_info = office_info;
		}
	}
	
	/**
	 * Groups user records under one time string; each entry of the outer data list is one such
	 * group, and groups keep the order of that list.
	 */
	public class InnerUniqueUserTimeData implements Serializable {
		private static final long serialVersionUID = 1L;
		private String time;
		private List<InnerUniqueUserData> users;
		
		public List<InnerUniqueUserData> getUsers() {
			return users;
		}
		public void setUsers(List<InnerUniqueUserData> users) {
			this.users = users;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		
		
	}
}
