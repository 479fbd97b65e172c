/*
 * Describes one yojana report: photo, the InnerUser who made it, creation time, yojana and phase
 * names and code, transaction number, document type and location. The zone and ward setters turn
 * missing values into display text, while every other setter stores its argument unchanged.
 */
package com.fendevel.smartcity311.network.result;

public class InnerYojanaReport {

	private String photo;
	private InnerUser user;
	private int created_at;
	private String yojana_name;
	private String yojana_phase_code;
	private String yojana_phase_name;
	private String transaction_number;
	private String documenttype_id;
	private String zone_name; 
	private String ward_name;
	
	/**
	 * Non-static inner class, so each caption/value pair can only be created through an enclosing
	 * InnerYojanaReport instance.
	 */
	class InnerExtraField {
		private String caption;
		private String value;
		
		public String getCaption() {
			return caption;
		}
		public void setCaption(String caption) {
			this.caption = caption;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
	public InnerYojanaReport() {}

	public String getZoneName() {
		return zone_name;
	}

	public void setZoneName(String zone_name) {
		// Both a real null and the literal text "null" become "No Zone", while an empty string is
		// kept as is. If the field is filled without going through this setter, getZoneName can
		// still return null.
		if (zone_name != null && !zone_name.equals("null")) {
			this.zone_name = zone_name;
		}else {
			this.zone_name = "No Zone";
		}
	}

	public String getWardName() {
		return ward_name;
	}

	public void setWardName(String ward_name) {
		// Same rule as the zone setter: null or the text "null" becomes "No Ward", and any other
		// value, including empty, is kept.
		if (ward_name != null && !ward_name.equals("null")) {
			this.ward_name = ward_name;
		}else {
			this.ward_name = "No Ward";
		}
	}
	
	public String getDocumenttypeId() {
		return documenttype_id;
	}

	public void setDocumenttypeId(String documenttype_id) {
		this.documenttype_id = documenttype_id;
	}
	
	public String getTransactionNumber() {
		return transaction_number;
	}

	public void setTransactionNumber(String transaction_number) {
		this.transaction_number = transaction_number;
	}

	public String getYojanaPhaseCode() {
		return yojana_phase_code;
	}

	public void setYojanaPhaseCode(String yojana_phase_code) {
		this.yojana_phase_code = yojana_phase_code;
	}

	public String getYojanaPhaseName() {
		return yojana_phase_name;
	}

	public void setYojanaPhaseName(String yojana_phase_name) {
		this.yojana_phase_name = yojana_phase_name;
	}

	public String getYojanaName() {
		return yojana_name;
	}

	public void setYojanaName(String yojana_name) {
		this.yojana_name = yojana_name;
	}
	
	public int getCreatedAt() {
		return created_at;
	}

	public void setCreatedaAt(int created_at) {
		this.created_at = created_at;
	}	

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public InnerUser getUser() {
		return user;
	}

	public void setUser(InnerUser user) {
		this.user = user;
	}
	
}
