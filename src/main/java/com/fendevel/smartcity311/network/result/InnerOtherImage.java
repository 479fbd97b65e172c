/*
 * Holds one extra image tied to a lease id, with the image itself in an InnerImage, plus a
 * creation time and a title. imageTitle starts as the empty string rather than null, so
 * getImageTitle returns a non-null value unless setImageTitle(null) is called.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;

public class InnerOtherImage implements Serializable{
	
	private String  _id;
	private String  lease_id;
	private InnerImage  photo_other_url;
	private int created_at;
	private String imageTitle = "";
	
	public String getId() {
		return _id;
	}
	public void setId(String id) {
		this._id = id;
	}
	public String getLeaseId() {
		return lease_id;
	}
	public void setLeaseId(String lease_id) {
		this.lease_id = lease_id;
	}
	public InnerImage getPhotoOtherUrl() {
		return photo_other_url;
	}
	public void setPhotoOtherUrl(InnerImage other_url) {
		this.photo_other_url = other_url;
	}
	
	public int getCreatedAt() {
		return created_at;
	}
	public void setCreatedAt(int created_at) {
		this.created_at = created_at;
	}
	public String getImageTitle() {
		return imageTitle;
	}
	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}
}
