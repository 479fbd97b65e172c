/*
 * Groups lookup entries into separate lists, one per category: project codes, officers,
 * contractors, plant and checking locations, zone roads and yojana lookups. Each getter returns
 * its list as stored, so unset categories come back null and edits to a returned list change this
 * object.
 */
package com.fendevel.smartcity311.network.result;

import java.util.List;

public class InnerLookupDetail
{
  /**
   * Accessor names add a Lookups suffix to the field names; for example, project_code is reached
   * through getProjectCodeLookups. Each list holds InnerLookup entries whose LookupValue fields
   * carry the data.
   */
  private List<InnerLookup> project_code;
  private List<InnerLookup> officer2;
  private List<InnerLookup> contractor_name;
  private List<InnerLookup> plant_location;
  private List<InnerLookup> checking_location;
  private List<InnerLookup> zone_road_name;
    private List<InnerLookup> yojana_lookups;

  public List<InnerLookup> getProjectCodeLookups() {
    return project_code;
  }

  public void setProjectCodeLookups(List<InnerLookup> project_code) {
    this.project_code = project_code;
  }

  public List<InnerLookup> getOfficer2Lookups() {
    return officer2;
  }

  public void setOfficer2Lookups(List<InnerLookup> officer2) {
    this.officer2 = officer2;
  }

  public List<InnerLookup> getContractorNameLookups() {
    return contractor_name;
  }

  public void setContractorNameLookups(List<InnerLookup> contractor_name) {
    this.contractor_name = contractor_name;
  }

  public List<InnerLookup> getPlantLocationLookups() {
    return plant_location;
  }

  public void setPlantLocationLookups(List<InnerLookup> plant_location) {
    this.plant_location = plant_location;
  }

  public List<InnerLookup> getCheckingLocationLookups() {
    return checking_location;
  }

  public void setCheckingLocationLookups(List<InnerLookup> checking_location) {
    this.checking_location = checking_location;
  }

  public List<InnerLookup> getZoneRoadNameLookups() {
    return zone_road_name;
  }

  public void setZoneRoadNameLookups(List<InnerLookup> zone_road_name) {
    this.zone_road_name = zone_road_name;
  }

    public List<InnerLookup> getYojanaLookups() {
        return yojana_lookups;
    }

    public void setYojanaLookups(List<InnerLookup> yojana_lookups) {
        this.yojana_lookups = yojana_lookups;
    }
}
