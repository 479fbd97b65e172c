/*
 * Holds one inspection report on a lease as a plain serializable bean: free-text findings, yes/no
 * compliance answers, money and date fields kept as strings, coordinates, zone and ward labels,
 * images, comments, the author and the lease it concerns. Each getter hands back its field
 * untouched and each setter overwrites it, with no validation, conversion or copying. The report
 * carries both a lease_id string and a full InnerLease object, and nothing here keeps the two in
 * step. Fields such as index, is_bookmarked and isHeader change only through their setters and are
 * not derived from report content.
 */
package com.fendevel.smartcity311.network.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializing a report also serializes its InnerLease, InnerUser, InnerImage and InnerComment
 * references, so those types must be Serializable whenever the fields are set. No serialVersionUID
 * is declared, so changing the field set changes the derived one and blocks reading older
 * serialized copies.
 */
public class InnerLeaseReport implements Serializable
{
  private String _id;
  private String accident_reports;
  private String actions_taken;
  private String address;
  /**
   * Amounts such as arrear_rent and last_royalty_rent_period_amount are strings, so they are not
   * summed or range-checked here and may hold any text.
   */
  private String arrear_rent;
  /**
   * Both coordinates default to 0.0 if never set, the same as a genuine zero value.
   */
  private double latitude;
  private double longitude;
  private String breaches;
  private String compliance_report;
  private String idle_lease_period;
  private String idle_lease_reasons;
  private String instructions_by_present;
  /**
   * Each of these flags defaults to false, so a report whose answer was never set reads the same
   * as one answered no. The getters offer no way to tell the two apart.
   */
  private boolean is_accounts_production_maintained;
  private boolean is_boundary_pillars_maintained;
  private boolean is_dispatches_by_truck_rails_both;
  private boolean is_exempted_maintaining_machine;
  private boolean is_laiddown_exemption_fulfilled;
  private boolean is_lease_worked_continuosly;
  private boolean is_lessee_returns_submitted;
  private boolean is_party_working_systematically;
  private boolean is_royalty_dues_paid;
  private boolean is_transport_satisfactory;
  private boolean is_triplicate_pass_system;
  /**
   * last_return_date is a plain string; no date format is checked or enforced.
   */
  private String last_return_date;
  private String last_royalty_rent_period_amount;
  /**
   * lease_id and the lease field are independent: setLeaseId does not change lease and setLease
   * does not change lease_id. Either one can be null or disagree with the other.
   */
  private String lease_id;

    /**
     * Zone and ward ids and names are stored separately; setting an id leaves the matching name as
     * it was.
     */
    private String zone_id;
    private String zone_name;
    private String ward_id;
    private String ward_name;


    /**
     * Reached through getPits_mouth_sale_value_mineral and setPitsMouthSaleValueMineral; their
     * naming styles differ, but both touch this one field.
     */
    private String pits_mouth_sale_value_mineral;
  private String recommendations;
  private String remarks;
  /**
   * latest_comments is typed as ArrayList, so setLatestComments needs an ArrayList, while
   * photolist accepts any List of InnerImage. Both are returned by reference, so edits made
   * through a getter change this report.
   */
  private ArrayList<InnerComment> latest_comments;
  private List<InnerImage> photolist;
  /**
   * The board image and the photo list are independent; nothing here adds the board image to
   * photolist.
   */
  private InnerImage photo_board_image_url;
  private InnerUser user;
    /**
     * created_at is an int returned as set; no conversion to a date happens in this class.
     */
    private int created_at;
    private int index;
    private boolean is_bookmarked;
    private String report_number;
    private InnerLease lease;

    /**
     * report_number is separate from _id; neither is generated or checked here.
     */
    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public String getId() {
    return _id;
  }

  public void setId(String id) {
    this._id = id;
  }

  public String getAccidentReports() {
    return accident_reports;
  }

  public void setAccidentReports(String accident_reports) {
    this.accident_reports = accident_reports;
  }

  public String getActionsTaken() {
    return actions_taken;
  }

  public void setActionsTaken(String actions_taken) {
    this.actions_taken = actions_taken;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getArrearRent() {
    return arrear_rent;
  }

  public void setArrearRent(String arrear_rent) {
    this.arrear_rent = arrear_rent;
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

  public String getBreaches() {
    return breaches;
  }

  public void setBreaches(String breaches) {
    this.breaches = breaches;
  }

  public String getComplianceReport() {
    return compliance_report;
  }

  public void setComplianceReport(String compliance_report) {
    this.compliance_report = compliance_report;
  }

  public String getIdleLeasePeriod() {
    return idle_lease_period;
  }

  public void setIdleLeasePeriod(String idle_lease_period) {
    this.idle_lease_period = idle_lease_period;
  }

  public String getIdleLeaseReasons() {
    return idle_lease_reasons;
  }

  public void setIdleLeaseReasons(String idle_lease_reasons) {
    this.idle_lease_reasons = idle_lease_reasons;
  }

  public String getInstructionsByPresent() {
    return instructions_by_present;
  }

  public void setInstructionsByPresent(String instructions_by_present) {
    this.instructions_by_present = instructions_by_present;
  }

  /**
   * Boolean getters use the is prefix while setters use setIs, so isAccountsProductionMaintained
   * pairs with setIsAccountsProductionMaintained.
   */
  public boolean isAccountsProductionMaintained() {
    return is_accounts_production_maintained;
  }

  public void setIsAccountsProductionMaintained(boolean is_accounts_production_maintained) {
    this.is_accounts_production_maintained = is_accounts_production_maintained;
  }

  public boolean isBoundaryPillarsMaintained() {
    return is_boundary_pillars_maintained;
  }

  public void setIsBoundaryPillarsMaintained(boolean is_boundary_pillars_maintained) {
    this.is_boundary_pillars_maintained = is_boundary_pillars_maintained;
  }

  public boolean isDispatchesByTruckRailsBoth() {
    return is_dispatches_by_truck_rails_both;
  }

  public void setIsDispatchesByTruckRailsBoth(boolean is_dispatches_by_truck_rails_both) {
    this.is_dispatches_by_truck_rails_both = is_dispatches_by_truck_rails_both;
  }

  public boolean isExemptedMaintainingMachine() {
    return is_exempted_maintaining_machine;
  }

  public void setIsExemptedMaintainingMachine(boolean is_exempted_maintaining_machine) {
    this.is_exempted_maintaining_machine = is_exempted_maintaining_machine;
  }

  public boolean isLaiddownExemptionFulfilled() {
    return is_laiddown_exemption_fulfilled;
  }

  public void setIsLaiddownExemptionFulfilled(boolean is_laiddown_exemption_fulfilled) {
    this.is_laiddown_exemption_fulfilled = is_laiddown_exemption_fulfilled;
  }

  public boolean isLeaseWorkedContinuosly() {
    return is_lease_worked_continuosly;
  }

  public void setIsLeaseWorkedContinuosly(boolean is_lease_worked_continuosly) {
    this.is_lease_worked_continuosly = is_lease_worked_continuosly;
  }

  public boolean isLesseeReturnsSubmitted() {
    return is_lessee_returns_submitted;
  }

  public void setIsLesseeReturnsSubmitted(boolean is_lessee_returns_submitted) {
    this.is_lessee_returns_submitted = is_lessee_returns_submitted;
  }

  public boolean isPartyWorkingSystematically() {
    return is_party_working_systematically;
  }

  public void setIsPartyWorkingSystematically(boolean is_party_working_systematically) {
    this.is_party_working_systematically = is_party_working_systematically;
  }

  public boolean isRoyaltyDuesPaid() {
    return is_royalty_dues_paid;
  }

  public void setIsRoyaltyDuesPaid(boolean is_royalty_dues_paid) {
    this.is_royalty_dues_paid = is_royalty_dues_paid;
  }

  public boolean isTransportSatisfactory() {
    return is_transport_satisfactory;
  }

  public void setIsTransportSatisfactory(boolean is_transport_satisfactory) {
    this.is_transport_satisfactory = is_transport_satisfactory;
  }

  public boolean isTriplicatePassSystem() {
    return is_triplicate_pass_system;
  }

  public void setIsTriplicatePassSystem(boolean is_triplicate_pass_system) {
    this.is_triplicate_pass_system = is_triplicate_pass_system;
  }

  public String getLastReturnDate() {
    return last_return_date;
  }

  public void setLastReturnDate(String last_return_date) {
    this.last_return_date = last_return_date;
  }

  public String getLastRoyaltyRentPeriodAmount() {
    return last_royalty_rent_period_amount;
  }

  public void setLastRoyaltyRentPeriodAmount(String last_royalty_rent_period_amount) {
    this.last_royalty_rent_period_amount = last_royalty_rent_period_amount;
  }

  public String getLeaseId() {
    return lease_id;
  }

  public void setLeaseId(String lease_id) {
    this.lease_id = lease_id;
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

  public String getPits_mouth_sale_value_mineral() {
    return pits_mouth_sale_value_mineral;
  }

  public void setPitsMouthSaleValueMineral(String pits_mouth_sale_value_mineral) {
    this.pits_mouth_sale_value_mineral = pits_mouth_sale_value_mineral;
  }

  public String getRecommendations() {
    return recommendations;
  }

  public void setRecommendations(String recommendations) {
    this.recommendations = recommendations;
  }

  public String getRemarks() {
    return remarks;
  }

  public void setRemarks(String remarks) {
    this.remarks = remarks;
  }

  public ArrayList<InnerComment> getLatestComments() {
    return latest_comments;
  }

  public void setLatestComments(ArrayList<InnerComment> latest_comments) {
    this.latest_comments = latest_comments;
  }

  public InnerImage getPhotoBoardImageUrl() {
    return photo_board_image_url;
  }

  public void setPhotoBoardImageUrl(InnerImage photo_board_image_url) {
    this.photo_board_image_url = photo_board_image_url;
  }

  public List<InnerImage> getPhotolist() {
    return photolist;
  }

  public void setPhotolist(List<InnerImage> photolist) {
    this.photolist = photolist;
  }

  public InnerUser getUser() {
    return user;
  }

  public void setUser(InnerUser user) {
    this.user = user;
  }

    /**
     * Returns the embedded lease object as stored, which may be null even when lease_id is set.
     */
    public InnerLease getLease() {
        return lease;
    }

    public void setLease(InnerLease lease) {
        this.lease = lease;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isBookmarked() {
        return is_bookmarked;
    }

    public void setIsBookmarked(boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }
    /**
     * isHeader shares its name with its getter and is set through setHeader rather than
     * setIsHeader. It defaults to false and is not derived from any report field.
     */
    private boolean isHeader;
    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }
}
