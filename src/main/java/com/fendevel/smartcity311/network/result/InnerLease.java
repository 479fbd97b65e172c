/*
 * Holds one lease record as a plain serializable bean: identifiers, grant and registration
 * details, coordinates, people and contact fields, zone and ward labels, attached images, pillars,
 * comments and the posting user. Every getter returns its field as stored and every setter
 * overwrites it. There is no parsing, checking or copying, so lists and nested objects are shared
 * by reference with whoever set them. Dates, identifiers and values such as area and grant numbers
 * are kept as strings, so any formatting or conversion happens outside this class. No method
 * depends on another being called first.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.model.Pillar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of a lease also serializes everything it references. The InnerUser,
 * InnerComment, InnerImage, InnerOtherImage and Pillar objects held here must therefore be
 * Serializable whenever those fields are non-null. No serialVersionUID is declared, so the runtime
 * derives one from the class shape, and adding or removing fields stops older serialized copies
 * from being read back.
 */
public class InnerLease implements Serializable
{
  private String _id;
  private String registrationNo;
  private String registrationDate;
  private String area;
  private String grant_date;
  private String grant_renewal_date;
  private String execution_date;
  private String grant_number;
  private String grant_renewal_number;
  /**
   * Unset coordinates stay at 0.0, which cannot be told apart from a real point at latitude or
   * longitude zero.
   */
  private double latitude;
  private double longitude;
  private List<String> minerals;
    private String name;
    private String name_of_geologist;
    private String name_of_lessee;
    private String name_of_manager;
    private String number;
    private String postal_address;
    private String remarks;
    private String survey_number;
    private String type;
    private String village;
    private String lease_type;
    /**
     * Kept as a plain int with no conversion to a date anywhere in this class; getCreated_at
     * returns exactly what was set.
     */
    private int created_at;
    private String zone_id;
    private String zone_name;
    private String ward_id;
    private String ward_name;
    /**
     * index, isSelected and is_bookmarked are not derived from any other field. They hold whatever
     * the last setter call stored and default to 0 and false.
     */
    private int index;
    private boolean isSelected;
    private boolean is_bookmarked;
    private InnerUser user;

    private List<InnerComment> latest_comments;

    private InnerImage photo_leasemap_url;
    private InnerImage photo_leasevillage_url;
    /**
     * Declared as ArrayList rather than List, so setPhotolist only accepts an ArrayList, and a
     * caller holding another List type must copy into one first.
     */
    private ArrayList<InnerOtherImage> photolist;

    private String stockiest_reg_order_date;
    private String stockiest_reg_order_no;
    /**
     * landline_no and mobile_number are reached through getLandline_of_lesee and
     * getMobile_of_lesee, whose names do not match the fields they read and write.
     */
    private String landline_no;
     private String mobile_number;
     public String getId() {
    return _id;
  }

  public void setId(String id) {
    this._id = id;
  }

  public String getArea() {
    return area;
  }

  public void setArea(String area) {
    this.area = area;
  }

  public String getGrantDate() {
    return grant_date;
  }

  public void setGrantDate(String grant_date) {
    this.grant_date = grant_date;
  }

  /**
   * Returns grant_renewal_date; the method name drops the grant prefix that the field carries.
   */
  public String getRenewalDate() {
    return grant_renewal_date;
  }

  public void setRenewalDate(String grant_renewal_date) {
    this.grant_renewal_date = grant_renewal_date;
  }

  public String getExecutionDate() {
    return execution_date;
  }

  public void setExecutionDate(String execution_date) {
    this.execution_date = execution_date;
  }

  public String getGrantNumber() {
    return grant_number;
  }

  public void setGrantNumber(String grant_number) {
    this.grant_number = grant_number;
  }

  public String getRenewalNumber() {
    return grant_renewal_number;
  }

  public void setRenewalNumber(String grant_renewal_number) {
    this.grant_renewal_number = grant_renewal_number;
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

  /**
   * Returns the stored list itself, or null if none was set. Changes a caller makes to it show up
   * in this object and in anyone else holding the same list.
   */
  public List<String> getMinerals() {
    return minerals;
  }

  public void setMinerals(List<String> minerals) {
    this.minerals = minerals;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNameOfGeologist() {
    return name_of_geologist;
  }

  public void setNameOfGeologist(String name_of_geologist) {
    this.name_of_geologist = name_of_geologist;
  }

  public String getNameOfLessee() {
    return name_of_lessee;
  }

  public void setNameOfLessee(String name_of_lessee) {
    this.name_of_lessee = name_of_lessee;
  }

  public String getNameOfManager() {
    return name_of_manager;
  }

  public void setNameOfManager(String name_of_manager) {
    this.name_of_manager = name_of_manager;
  }

  public String getNumber() {
    return number;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public String getPostalAddress() {
    return postal_address;
  }

  public void setPostalAddress(String postal_address) {
    this.postal_address = postal_address;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public String getSurveyNumber() {
    return survey_number;
  }

  public void setSurveyNumber(String survey_number) {
    this.survey_number = survey_number;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getVillage() {
    return village;
  }

  public void setVillage(String village) {
    this.village = village;
  }

  public List<InnerComment> getLatest_comments() {
    return latest_comments;
  }

  public void setLatest_comments(List<InnerComment> latest_comments) {
    this.latest_comments = latest_comments;
  }

  public ArrayList<InnerOtherImage> getPhotolist() {
    return photolist;
  }

  public void setPhotolist(ArrayList<InnerOtherImage> photolist) {
    this.photolist = photolist;
  }


  /**
   * Pillar comes from the model package; like the other nested types here, it is carried along
   * when the lease is serialized.
   */
  private List<Pillar> pillarlist;
  public List<Pillar> getPillarlist() {
    return pillarlist;
  }

  public void setPillarlist(List<Pillar> pillarlist) {
    this.pillarlist = pillarlist;
  }


  public InnerImage getPhotoLeaseMapUrl() {
    return photo_leasemap_url;
  }

  public void setPhotoLeaseMapUrl(InnerImage photo_leasemap_url) {
    this.photo_leasemap_url = photo_leasemap_url;
  }

  public InnerUser getUser() {
    return user;
  }

  public void setUser(InnerUser user) {
    this.user = user;
  }

  public int getCreated_at() {
    return created_at;
  }

  public void setCreated_at(int created_at) {
    this.created_at = created_at;
  }

  public boolean isBookmarked() {
    return is_bookmarked;
  }

  /**
   * Setter names for the boolean flags add an Is prefix while the getters use is alone, so
   * setIsBookmarked pairs with isBookmarked.
   */
  public void setIsBookmarked(boolean is_bookmarked) {
    this.is_bookmarked = is_bookmarked;
  }

  public String getZoneId() {
    return zone_id;
  }

  public void setZoneId(String zone_id) {
    this.zone_id = zone_id;
  }

  public String getZoneName() {
    return zone_name;
  }

  public void setZoneName(String zone_name) {
    this.zone_name = zone_name;
  }

  public String getWardId() {
    return ward_id;
  }

  public void setWardId(String ward_id) {
    this.ward_id = ward_id;
  }

  public String getWardName() {
    return ward_name;
  }

  public void setWardName(String ward_name) {
    this.ward_name = ward_name;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setIsSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

    /**
     * Unlike getPhotoLeaseMapUrl, this pair keeps the field's snake_case name in its accessor
     * names; both images are stored and returned without any URL handling.
     */
    public InnerImage getPhoto_leasevillage_url() {
        return photo_leasevillage_url;
    }

    public void setPhoto_leasevillage_url(InnerImage photo_leasevillage_url) {
        this.photo_leasevillage_url = photo_leasevillage_url;
    }

    public String getMobile_of_lesee() {
        return mobile_number;
    }

    public void setMobile_of_lesee(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getLandline_of_lesee() {
        return landline_no;
    }

    public void setLandline_of_lesee(String landline_no) {
        this.landline_no = landline_no;
    }

    /**
     * lease_type is separate from type; nothing here ties the two together or restricts either to
     * a fixed set of values.
     */
    public String getLease_type() {
        return lease_type;
    }

    public void setLease_type(String lease_type) {
        this.lease_type = lease_type;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getStockiest_reg_order_date() {
        return stockiest_reg_order_date;
    }

    public void setStockiest_reg_order_date(String stockiest_reg_order_date) {
        this.stockiest_reg_order_date = stockiest_reg_order_date;
    }

    public String getStockiest_reg_order_no() {
        return stockiest_reg_order_no;
    }

    public void setStockiest_reg_order_no(String stockiest_reg_order_no) {
        this.stockiest_reg_order_no = stockiest_reg_order_no;
    }
}
