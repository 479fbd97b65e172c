/*
 * Holds one lookup entry: an id, a lookup_code and a nested value object. The value object's
 * string fields cover project, officer, contractor, plant, checking location, zone and road
 * details, plus two generic values. All accessors store and return fields as given, and nothing
 * here checks which value fields are filled for a given code.
 */
package com.fendevel.smartcity311.network.result;

/**
 * Unlike the lease classes in this package, it does not implement Serializable.
 */
public class InnerLookup
{
  private String _id;
  private String lookup_code;
  private LookupValue lookup_value;

  /**
   * LookupValue is a non-static inner class, so each instance keeps a reference to an enclosing
   * InnerLookup. It can only be built from one, as in outer.new LookupValue(), and cannot be
   * created on its own.
   */
  public class LookupValue
  {
    private String project_code;
    private String officer_name;
    private String officer_designation;
    private String contractor_name;
    private String plant_location;
    private String checking_location;
    private String zone;
    private String road_name;
      private String value1;
      private String value2;

    public String getProjectCode() {
      return project_code;
    }

    public void setProjectCode(String project_code) {
      this.project_code = project_code;
    }

    public String getOfficerName() {
      return officer_name;
    }

    public void setOfficerName(String officer_name) {
      this.officer_name = officer_name;
    }

    public String getOfficerDesignation() {
      return officer_designation;
    }

    public void setOfficerDesignation(String officer_designation) {
      this.officer_designation = officer_designation;
    }

    public String getContractorName() {
      return contractor_name;
    }

    public void setContractorName(String contractor_name) {
      this.contractor_name = contractor_name;
    }

    public String getPlantLocation() {
      return plant_location;
    }

    public void setPlantLocation(String plant_location) {
      this.plant_location = plant_location;
    }

    public String getCheckingLocation() {
      return checking_location;
    }

    public void setCheckingLocation(String checking_location) {
      this.checking_location = checking_location;
    }

    public String getZone() {
      return zone;
    }

    public void setZone(String zone) {
      this.zone = zone;
    }

    public String getRoadName() {
      return road_name;
    }

    public void setRoadName(String road_name) {
      this.road_name = road_name;
    }

      public String getValue1() {
          return value1;
      }

      public void setValue1(String value1) {
          this.value1 = value1;
      }

      public String getValue2() {
          return value2;
      }

      public void setValue2(String value2) {
          this.value2 = value2;
      }
  }

  public String getId() {
    return _id;
  }

  public void setId(String id) {
    this._id = id;
  }

  public String getLookupCode() {
    return lookup_code;
  }

  public void setLookupCode(String lookup_code) {
    this.lookup_code = lookup_code;
  }

  /**
   * Returns the nested value object as stored, or null if none was set, so callers must check it
   * before reading its fields.
   */
  public LookupValue getLookupValue() {
    return lookup_value;
  }

  public void setLookupValue(LookupValue lookup_value) {
    this.lookup_value = lookup_value;
  }
}
