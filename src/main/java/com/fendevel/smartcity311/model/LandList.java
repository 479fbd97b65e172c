/*
 * Holds one land record as a plain serializable bean: location identifiers, two optional flags, an
 * image URL, a LocationDetail, a date, an area, allocation details and who posted it. It has no
 * logic of its own. Each method reads or writes one field, and nothing checks or converts the
 * values, so area and landDate stay as whatever text was set.
 */
package com.fendevel.smartcity311.model;

import java.io.Serializable;

public class LandList implements Serializable {

	private String SurvayNo, TpNo, Dist, Taluka, Village,blockNo;
	/**
	 * These are boxed Booleans, so they are null until set. Unboxing one into a boolean without a
	 * null check throws NullPointerException.
	 */
	private Boolean Encroachment, LandReservation;
	private String imageUrl;
	/**
	 * Java serialization of a LandList fails with NotSerializableException unless the
	 * LocationDetail held here, when non-null, is itself serializable.
	 */
	private LocationDetail location;
	private String landDate;
	private String area;
	private String allocatedTo;
	/**
	 * This is a primitive, so it reads false until set, unlike the two Boolean flags above.
	 */
	private boolean fullAreaAllocated;


	private String postedBy;
	public String getSurvayNo() {
		return SurvayNo;
	}
	public void setSurvayNo(String survayNo) {
		this.SurvayNo = survayNo;
	}
	public String getTpNo() {
		return TpNo;
	}
	public void setTpNo(String tpNo) {
		this.TpNo = tpNo;
	}
	public String getDist() {
		return Dist;
	}
	public void setDist(String dist) {
		this.Dist = dist;
	}
	public String getTaluka() {
		return Taluka;
	}
	public void setTaluka(String taluka) {
		this.Taluka = taluka;
	}
	public String getVillage() {
		return Village;
	}
	public void setVillage(String village) {
		this.Village = village;
	}
	public Boolean getEncroachment() {
		return Encroachment;
	}
	public void setEncroachment(Boolean encroachment) {
		this.Encroachment = encroachment;
	}
	public Boolean getLandReservation() {
		return LandReservation;
	}
	public void setLandReservation(Boolean landReservation) {
		this.LandReservation = landReservation;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public LocationDetail getLocation() {
		return location;
	}
	public void setLocation(LocationDetail location) {
		this.location = location;
	}
	public String getLandDate() {
		return landDate;
	}
	public void setLandDate(String landDate) {
		this.landDate = landDate;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}


    public String getAllocatedTo() {
        return allocatedTo;
    }

    public void setAllocatedTo(String allocatedTo) {
        this.allocatedTo = allocatedTo;
    }

    public boolean isFullAreaAllocated() {
        return fullAreaAllocated;
    }

    public void setFullAreaAllocated(boolean fullAreaAllocated) {
        this.fullAreaAllocated = fullAreaAllocated;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getBlockNo() {
		return blockNo;
	}

	public void setBlockNo(String blockNo) {
		this.blockNo = blockNo;
	}
}
