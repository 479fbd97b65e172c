/*
 * Wraps a reply made of a success flag, an error and a Data payload, which holds an in-office flag
 * plus zone and ward ids and names. Callers reach the location through getData().getZoneInfo(),
 * and either step can return null when the payload or zone info was never set.
 */
package com.fendevel.smartcity311.network.result;

public class IsOfficeLocationResult {
	private boolean success;
	private InnerError error;
	
	/**
	 * ZoneInfo and Data are non-static inner classes, so creating them directly requires an
	 * existing IsOfficeLocationResult instance.
	 */
	public class ZoneInfo {
		private String ward_id;
		private String ward_name;
		private String zone_id;
		private String zone_name;
		
		public String getWardName() {
			return ward_name;
		}
		public void setWardName(String ward_name) {
			this.ward_name = ward_name;
		}
		public String getWardId() {
			return ward_id;
		}
		public void setWardId(String ward_id) {
			this.ward_id = ward_id;
		}
		public String getZoneName() {
			return zone_name;
		}
		public void setZoneName(String zone_name) {
			this.zone_name = zone_name;
		}
		public String getZoneId() {
			return zone_id;
		}
		public void setZoneId(String zone_id) {
			this.zone_id = zone_id;
		}
		
	}
	
	public class Data {
		private boolean in_office;
		private ZoneInfo zone_info;
		
		public ZoneInfo getZoneInfo() {
			return zone_info;
		}

		public void setZoneInfo(ZoneInfo zone_info) {
			this.zone_info = zone_info;
		}
		public boolean isInOffice() {
			return in_office;
		}
		public void setInOffice(boolean in_office) {
			this.in_office = in_office;
		}
	}
	
	private Data data;
	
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
	
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}
}
