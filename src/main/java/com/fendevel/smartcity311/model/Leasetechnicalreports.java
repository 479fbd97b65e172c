/*
 * Holds one lease technical report as a flat set of answers, most of them Strings, plus a few
 * objects and lists attached to it. Fields marked with ORMLite's @DatabaseField become columns of
 * a local table, keyed by a generated int id. The unmarked fields, such as the user, officer and
 * comment lists, the two InnerImage photos and the selection and upload flags, live only in memory
 * and in Java serialization. Stored answers start as "" for free text or "N/A" for question-style
 * fields, so a freshly built report saves without nulls in those columns. Every getter and setter
 * reads or writes its field directly with no checks or copying. Only getExtraString derives a
 * value: it builds a JSON-style text from the officer list and the user id list.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.Spotapplication;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because the class is Serializable, Java serialization writes every non-static field, including
 * the unannotated ones, and throws NotSerializableException if a non-null referenced object, such
 * as the user, application, comments or images, is not serializable itself.
 */
public class Leasetechnicalreports implements Serializable {
    /**
     * Not a column, so it starts as null whenever ORMLite rebuilds the object from a row; it is
     * reached only through getErrorMessage and setErrorMessage.
     */
    private String ErrorMessage;
    /**
     * Not a column; it stays null until setLeaseapplication is called and is not restored when the
     * row is reloaded.
     */
    private Spotapplication leaseapplication;
    /**
     * Held only in memory next to the persisted userId String; setting one does not change the
     * other.
     */
    private InnerUser user;

    /**
     * Stored with an empty default, so a report saved before setUserId is called writes "" rather
     * than null.
     */
    @DatabaseField
    private String userId = "";

    /**
     * Null until set. getExtraString leaves the "userIds" key out entirely while this is null and
     * writes [] when it is empty.
     */
    private ArrayList<String> userIds;
    /**
     * Null until set, and getExtraString then writes the literal text null after "officerslist":.
     */
    private ArrayList<InnerUser> officerslist;
    /**
     * Exposed through getLatestComments and setLatestComments, whose camel-case names differ from
     * the field; not a column.
     */
    private ArrayList<InnerComment> latest_comments;

    /**
     * No default and no column, so it is null until set and again null after a reload from the
     * table.
     */
    private String report_number;
    /**
     * Kept apart from the generated int id below; since it is not a column, a report read back
     * through ORMLite has it null until set again.
     */
    private String _id;
    /**
     * Plain in-memory flag, false by default and not stored.
     */
    private boolean header;
    /**
     * First of the stored answer columns. Each starts as "" so that the columns never hold null
     * for a report built here and saved unchanged.
     */
    @DatabaseField
    private String application_id = "";
    @DatabaseField
    private  String application_name = "";
    @DatabaseField
    private String survayNo = "";
    @DatabaseField
    private  String applicant_type = "";
    @DatabaseField
    private  String area_under_forest_act = "";
    @DatabaseField
    private  String avg_thickness_observed = "";
    @DatabaseField
    private  String breaches_agreement = "";
    @DatabaseField
    private  String capacity_financial_resource = "";
    @DatabaseField
    private  String chemical_analysis = "";
    @DatabaseField
    private  String compact_block = "";
    /**
     * Starts as "N/A" rather than "". The same default is given to the other answers whose names
     * read as questions, so an unedited saved report holds "N/A" in those columns and "" in the
     * free-text ones.
     */
    @DatabaseField
    private  String deforestation_proposal = "N/A";
    @DatabaseField
    private  String deposit_nature = "";
    @DatabaseField
    private  String details_existing_applied_granted = "";
    @DatabaseField
    private  String details_gov_dues = "";
    @DatabaseField
    private  String details_gov_dues_area = "";
    @DatabaseField
    private  String details_gov_dues_interest = "";
    @DatabaseField
    private  String details_prospecting_license = "";
    @DatabaseField
    private  String dgtd_number = "";
    @DatabaseField
    private  String experience_service = "";
    @DatabaseField
    private  String financialy_management = "";
    @DatabaseField
    private  String forest_potentiality_benefits = "";
    @DatabaseField
    private  String free_hold_area = "";
    @DatabaseField
    private  String geological_formation = "";
    @DatabaseField
    private  String grade_of_mineral = "";
    @DatabaseField
    private  String howmuch_for_fullcapacity = "";
    @DatabaseField
    private  String howmuch_quantity_20_years_phase = "";
    @DatabaseField
    private  String is_application_holding_mlplrp_otherarea = "N/A";
    @DatabaseField
    private  String is_grant_recommend_by_you = "N/A";
    @DatabaseField
    private  String is_held_under_prospecting_license = "N/A";
    @DatabaseField
    private  String is_mineral_unit_project_report = "N/A";
    @DatabaseField
    private  String is_overlap_partially = "N/A";
    @DatabaseField
    private  String is_qualified_engineer = "N/A";
    @DatabaseField
    private  String is_rp_pl_report_safisfactory = "N/A";
    /**
     * The only stored primitive boolean answer; it is false until set and its getter is named
     * getIs_same_district_or_other.
     */
    @DatabaseField
    private  boolean is_same_district_or_other = false;
    @DatabaseField
    private  String is_total_reserves_sufficient_unit_capacity = "N/A";
    @DatabaseField
    private  String issue_date = "";
    /**
     * The annotation covers both declared variables, so latitude and longitude are each their own
     * column. They are boxed Doubles starting at 0.0, so 0.0 and 0.0 is what a report holds until
     * coordinates are set, and null can be stored if a caller passes null.
     */
    @DatabaseField
    private  Double latitude= 0.0, longitude= 0.0;
    @DatabaseField
    private  String method_working = "";
    @DatabaseField
    private  String mineral_units_capacity = "";
    @DatabaseField
    private  String mode_of_occurrence = "";
    @DatabaseField
    private  String notice_details = "";
    @DatabaseField
    private  String observance_of_rules_deed_terms = "";
    @DatabaseField
    private  String overlap_hect = "";
    @DatabaseField
    private  String payment_gov_dues = "";
    @DatabaseField
    private  String penalty = "";
    @DatabaseField
    private  String physical_analysis = "";
    @DatabaseField
    private  String plantation_alternate_land = "";
    @DatabaseField
    private  String recommendation_of_the_area_partial = "";
    @DatabaseField
    private  String recommendation_of_the_area_total = "";
    @DatabaseField
    private  String rejection_reajons = "";
    @DatabaseField
    private  String relation_with_overlying = "";
    @DatabaseField
    private  String remaining_hect_area = "";
    @DatabaseField
    private  String requirement_rawmineral_30_years_plant_life = "";
    @DatabaseField
    private  String requirement_rawmineral_annum = "";
    @DatabaseField
    private  String rule59_notification_details = "";
    @DatabaseField
    private  String rule59_premature = "";
    @DatabaseField
    private  String rule59_reserved_gov_notification_number = "";
    @DatabaseField
    private  String rule59_revoked_details = "";
    @DatabaseField
    private  String rule59_stay_order_court = "";
    @DatabaseField
    private  String scattered_block = "";
    @DatabaseField
    private  String section_plans_submitted = "N/A";
    @DatabaseField
    private  String strike_length_in_meter = "";
    @DatabaseField
    private  String termination_of_lease_deed = "";
    @DatabaseField
    private  String time_limit = "";
    @DatabaseField
    private  String topography_of_area = "";
    @DatabaseField
    private  String type_of_mining_operations = "";
    @DatabaseField
    private  String unit_pr_breakeven_point = "";
    @DatabaseField
    private  String unit_pr_not_viable = "";
    @DatabaseField
    private  String unit_pr_profitability_ratio = "";
    @DatabaseField
    private  String unit_pr_viable = "";
    @DatabaseField
    private  String unit_registration_number = "";
    @DatabaseField
    private  String ward_id = "";
    @DatabaseField
    private  String ward_name = "";
    @DatabaseField
    private  String zone_id = "";
    @DatabaseField
    private  String zone_name = "";
    @DatabaseField
    private String lease_type = "";

    /**
     * Stored text answer with an empty default; this class gives the name no further meaning.
     */
    @DatabaseField
    private String fallsUnder22 = "";
    /**
     * Stored String that is separate from the photo_area_url InnerImage below; nothing in this
     * class copies one into the other.
     */
    @DatabaseField
    private String draft_photo_area_url = "";

    /**
     * In-memory image object only; after a reload from the table it is null while
     * draft_photo_area_url keeps its stored value.
     */
    private InnerImage photo_area_url;
    /**
     * A stored column separate from details_gov_dues and its two related fields; each has its own
     * setter and none updates another.
     */
    @DatabaseField
    private String DetailsOfGovDue = "";
    /**
     * Stored String kept alongside the unpersisted photo_solvency_certificate_url image, in the
     * same split as the area photo above.
     */
    @DatabaseField
    private String draft_photo_solvency_certificate_url = "";

    private InnerImage photo_solvency_certificate_url;
    /**
     * Stored as plain text; no date parsing or formatting happens here, so the value is exactly
     * what the caller set.
     */
    @DatabaseField
    private String created_at = "";

    /**
     * Boxed Boolean starting at false; it becomes null only if setBookmarked(null) is called.
     */
    @DatabaseField
    private Boolean is_bookmarked = false;

    /**
     * Held only in memory, so every report starts unselected and returns to unselected when
     * rebuilt from a row.
     */
    private boolean isSelected = false;
    
    @DatabaseField
    private String access_to_area = "";
    @DatabaseField
    private String geological_nature = "";
    @DatabaseField
    private String old_workings = "";
    @DatabaseField
    private String thickness_deposits = "";
    @DatabaseField
    private String total_actual_deposits_reserves = "";
    /**
     * Starts as "N/A" like the other question-style answers, but its getter uses an "is" prefix
     * while still returning a String.
     */
    @DatabaseField
    private String capacity_interest_applicant = "N/A";
    @DatabaseField
    private String captive_use = "";
    @DatabaseField
    private String financial_resources = "N/A";
    @DatabaseField
    private String special_factor = "";
    @DatabaseField
    private String applicant_illegal = "N/A";
    @DatabaseField
    private String other_point = "";
    @DatabaseField
    private String held_under_quarry_permit = "";
    @DatabaseField
    private String renewal_of_quarry_lease = "";
    @DatabaseField
    private String area_possessed_applicant = "";
    @DatabaseField
    private String area_overlapping = "N/A";
    @DatabaseField
    private String recommend_quarry_renewal = "N/A";
    
    /**
     * With generatedId set, the database assigns this value when the row is created. It is 0
     * before that, and ORMLite's update and delete locate the row by it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Stored int that starts at 0; this class only keeps the value and never reads it itself.
     */
    @DatabaseField
    private int lastIncompleteFormNo;

    /**
     * In-memory flag, false by default; it is not stored, so a reloaded report always reads false.
     */
    private boolean uploadingStatus = false;

    /**
     * Stored String with no initializer, so unlike most columns it is null until set.
     * getExtraString builds similar text but does not write it here.
     */
    @DatabaseField
    private String extraDetails;

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    /**
     * Returns 0 for a report that has not yet been created in the table, since the id is assigned
     * on insert.
     */
    public int getId() {
        return id;
    }

    /**
     * Changing this value changes which row a later ORMLite update or delete targets, because
     * those calls match on the id.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the in-memory String that is separate from getId's generated int.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getApplication_name() {
        return application_name;
    }

    public void setApplication_name(String application_name) {
        this.application_name = application_name;
    }

    public String getApplicant_type() {
        return applicant_type;
    }

    public void setApplicant_type(String applicant_type) {
        this.applicant_type = applicant_type;
    }

    public String getArea_under_forest_act() {
        return area_under_forest_act;
    }

    public void setArea_under_forest_act(String area_under_forest_act) {
        this.area_under_forest_act = area_under_forest_act;
    }

    public String getAvg_thickness_observed() {
        return avg_thickness_observed;
    }

    public void setAvg_thickness_observed(String avg_thickness_observed) {
        this.avg_thickness_observed = avg_thickness_observed;
    }

    public String getBreaches_agreement() {
        return breaches_agreement;
    }

    public void setBreaches_agreement(String breaches_agreement) {
        this.breaches_agreement = breaches_agreement;
    }

    public String getCapacity_financial_resource() {
        return capacity_financial_resource;
    }

    public void setCapacity_financial_resource(String capacity_financial_resource) {
        this.capacity_financial_resource = capacity_financial_resource;
    }

    public String getChemical_analysis() {
        return chemical_analysis;
    }

    public void setChemical_analysis(String chemical_analysis) {
        this.chemical_analysis = chemical_analysis;
    }

    public String getCompact_block() {
        return compact_block;
    }

    public void setCompact_block(String compact_block) {
        this.compact_block = compact_block;
    }

    public String getDeforestation_proposal() {
        return deforestation_proposal;
    }

    public void setDeforestation_proposal(String deforestation_proposal) {
        this.deforestation_proposal = deforestation_proposal;
    }

    public String getDeposit_nature() {
        return deposit_nature;
    }

    public void setDeposit_nature(String deposit_nature) {
        this.deposit_nature = deposit_nature;
    }

    public String getDetails_existing_applied_granted() {
        return details_existing_applied_granted;
    }

    public void setDetails_existing_applied_granted(String details_existing_applied_granted) {
        this.details_existing_applied_granted = details_existing_applied_granted;
    }

    public String getDetails_gov_dues() {
        return details_gov_dues;
    }

    public void setDetails_gov_dues(String details_gov_dues) {
        this.details_gov_dues = details_gov_dues;
    }

    public String getDetails_gov_dues_area() {
        return details_gov_dues_area;
    }

    public void setDetails_gov_dues_area(String details_gov_dues_area) {
        this.details_gov_dues_area = details_gov_dues_area;
    }

    public String getDetails_gov_dues_interest() {
        return details_gov_dues_interest;
    }

    public void setDetails_gov_dues_interest(String details_gov_dues_interest) {
        this.details_gov_dues_interest = details_gov_dues_interest;
    }

    public String getDetails_prospecting_license() {
        return details_prospecting_license;
    }

    public void setDetails_prospecting_license(String details_prospecting_license) {
        this.details_prospecting_license = details_prospecting_license;
    }

    public String getDgtd_number() {
        return dgtd_number;
    }

    public void setDgtd_number(String dgtd_number) {
        this.dgtd_number = dgtd_number;
    }

    public String getExperience_service() {
        return experience_service;
    }

    public void setExperience_service(String experience_service) {
        this.experience_service = experience_service;
    }

    public String getFinancialy_management() {
        return financialy_management;
    }

    public void setFinancialy_management(String financialy_management) {
        this.financialy_management = financialy_management;
    }

    public String getForest_potentiality_benefits() {
        return forest_potentiality_benefits;
    }

    public void setForest_potentiality_benefits(String forest_potentiality_benefits) {
        this.forest_potentiality_benefits = forest_potentiality_benefits;
    }

    public String getFree_hold_area() {
        return free_hold_area;
    }

    public void setFree_hold_area(String free_hold_area) {
        this.free_hold_area = free_hold_area;
    }

    public String getGeological_formation() {
        return geological_formation;
    }

    public void setGeological_formation(String geological_formation) {
        this.geological_formation = geological_formation;
    }

    public String getGrade_of_mineral() {
        return grade_of_mineral;
    }

    public void setGrade_of_mineral(String grade_of_mineral) {
        this.grade_of_mineral = grade_of_mineral;
    }

    public String getHowmuch_for_fullcapacity() {
        return howmuch_for_fullcapacity;
    }

    public void setHowmuch_for_fullcapacity(String howmuch_for_fullcapacity) {
        this.howmuch_for_fullcapacity = howmuch_for_fullcapacity;
    }

    public String getHowmuch_quantity_20_years_phase() {
        return howmuch_quantity_20_years_phase;
    }

    public void setHowmuch_quantity_20_years_phase(String howmuch_quantity_20_years_phase) {
        this.howmuch_quantity_20_years_phase = howmuch_quantity_20_years_phase;
    }

    public String getIs_application_holding_mlplrp_otherarea() {
        return is_application_holding_mlplrp_otherarea;
    }

    public void setIs_application_holding_mlplrp_otherarea(String is_application_holding_mlplrp_otherarea) {
        this.is_application_holding_mlplrp_otherarea = is_application_holding_mlplrp_otherarea;
    }

    public String getIs_grant_recommend_by_you() {
        return is_grant_recommend_by_you;
    }

    public void setIs_grant_recommend_by_you(String is_grant_recommend_by_you) {
        this.is_grant_recommend_by_you = is_grant_recommend_by_you;
    }

    public String getIs_held_under_prospecting_license() {
        return is_held_under_prospecting_license;
    }

    public void setIs_held_under_prospecting_license(String is_held_under_prospecting_license) {
        this.is_held_under_prospecting_license = is_held_under_prospecting_license;
    }

    public String getIs_mineral_unit_project_report() {
        return is_mineral_unit_project_report;
    }

    public void setIs_mineral_unit_project_report(String is_mineral_unit_project_report) {
        this.is_mineral_unit_project_report = is_mineral_unit_project_report;
    }

    public String getIs_overlap_partially() {
        return is_overlap_partially;
    }

    public void setIs_overlap_partially(String is_overlap_partially) {
        this.is_overlap_partially = is_overlap_partially;
    }

    public String getIs_qualified_engineer() {
        return is_qualified_engineer;
    }

    public void setIs_qualified_engineer(String is_qualified_engineer) {
        this.is_qualified_engineer = is_qualified_engineer;
    }

    public String getIs_rp_pl_report_safisfactory() {
        return is_rp_pl_report_safisfactory;
    }

    public void setIs_rp_pl_report_safisfactory(String is_rp_pl_report_safisfactory) {
        this.is_rp_pl_report_safisfactory = is_rp_pl_report_safisfactory;
    }

    /**
     * Returns the primitive field directly, so it never returns null.
     */
    public boolean getIs_same_district_or_other() {
        return is_same_district_or_other;
    }

    public void setIs_same_district_or_other(boolean is_same_district_or_other) {
        this.is_same_district_or_other = is_same_district_or_other;
    }

    public String getIs_total_reserves_sufficient_unit_capacity() {
        return is_total_reserves_sufficient_unit_capacity;
    }

    public void setIs_total_reserves_sufficient_unit_capacity(String is_total_reserves_sufficient_unit_capacity) {
        this.is_total_reserves_sufficient_unit_capacity = is_total_reserves_sufficient_unit_capacity;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    /**
     * Returns the boxed value, 0.0 until set. If setLatitude(null) was called it returns null, and
     * unboxing that into a double throws NullPointerException.
     */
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

    public String getMethod_working() {
        return method_working;
    }

    public void setMethod_working(String method_working) {
        this.method_working = method_working;
    }

    public String getMineral_units_capacity() {
        return mineral_units_capacity;
    }

    public void setMineral_units_capacity(String mineral_units_capacity) {
        this.mineral_units_capacity = mineral_units_capacity;
    }

    public String getMode_of_occurrence() {
        return mode_of_occurrence;
    }

    public void setMode_of_occurrence(String mode_of_occurrence) {
        this.mode_of_occurrence = mode_of_occurrence;
    }

    public String getNotice_details() {
        return notice_details;
    }

    public void setNotice_details(String notice_details) {
        this.notice_details = notice_details;
    }

    public String getObservance_of_rules_deed_terms() {
        return observance_of_rules_deed_terms;
    }

    public void setObservance_of_rules_deed_terms(String observance_of_rules_deed_terms) {
        this.observance_of_rules_deed_terms = observance_of_rules_deed_terms;
    }

    public String getOverlap_hect() {
        return overlap_hect;
    }

    public void setOverlap_hect(String overlap_hect) {
        this.overlap_hect = overlap_hect;
    }

    public String getPayment_gov_dues() {
        return payment_gov_dues;
    }

    public void setPayment_gov_dues(String payment_gov_dues) {
        this.payment_gov_dues = payment_gov_dues;
    }

    public String getPenalty() {
        return penalty;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getPhysical_analysis() {
        return physical_analysis;
    }

    public void setPhysical_analysis(String physical_analysis) {
        this.physical_analysis = physical_analysis;
    }

    public String getPlantation_alternate_land() {
        return plantation_alternate_land;
    }

    public void setPlantation_alternate_land(String plantation_alternate_land) {
        this.plantation_alternate_land = plantation_alternate_land;
    }

    public String getRecommendation_of_the_area_partial() {
        return recommendation_of_the_area_partial;
    }

    public void setRecommendation_of_the_area_partial(String recommendation_of_the_area_partial) {
        this.recommendation_of_the_area_partial = recommendation_of_the_area_partial;
    }

    public String getRecommendation_of_the_area_total() {
        return recommendation_of_the_area_total;
    }

    public void setRecommendation_of_the_area_total(String recommendation_of_the_area_total) {
        this.recommendation_of_the_area_total = recommendation_of_the_area_total;
    }

    public String getRejection_reajons() {
        return rejection_reajons;
    }

    public void setRejection_reajons(String rejection_reajons) {
        this.rejection_reajons = rejection_reajons;
    }

    public String getRelation_with_overlying() {
        return relation_with_overlying;
    }

    public void setRelation_with_overlying(String relation_with_overlying) {
        this.relation_with_overlying = relation_with_overlying;
    }

    public String getRemaining_hect_area() {
        return remaining_hect_area;
    }

    public void setRemaining_hect_area(String remaining_hect_area) {
        this.remaining_hect_area = remaining_hect_area;
    }

    public String getRequirement_rawmineral_30_years_plant_life() {
        return requirement_rawmineral_30_years_plant_life;
    }

    public void setRequirement_rawmineral_30_years_plant_life(String requirement_rawmineral_30_years_plant_life) {
        this.requirement_rawmineral_30_years_plant_life = requirement_rawmineral_30_years_plant_life;
    }

    public String getRequirement_rawmineral_annum() {
        return requirement_rawmineral_annum;
    }

    public void setRequirement_rawmineral_annum(String requirement_rawmineral_annum) {
        this.requirement_rawmineral_annum = requirement_rawmineral_annum;
    }

    public String getRule59_notification_details() {
        return rule59_notification_details;
    }

    public void setRule59_notification_details(String rule59_notification_details) {
        this.rule59_notification_details = rule59_notification_details;
    }

    public String getRule59_premature() {
        return rule59_premature;
    }

    public void setRule59_premature(String rule59_premature) {
        this.rule59_premature = rule59_premature;
    }

    public String getRule59_reserved_gov_notification_number() {
        return rule59_reserved_gov_notification_number;
    }

    public void setRule59_reserved_gov_notification_number(String rule59_reserved_gov_notification_number) {
        this.rule59_reserved_gov_notification_number = rule59_reserved_gov_notification_number;
    }

    public String getRule59_revoked_details() {
        return rule59_revoked_details;
    }

    public void setRule59_revoked_details(String rule59_revoked_details) {
        this.rule59_revoked_details = rule59_revoked_details;
    }

    public String getRule59_stay_order_court() {
        return rule59_stay_order_court;
    }

    public void setRule59_stay_order_court(String rule59_stay_order_court) {
        this.rule59_stay_order_court = rule59_stay_order_court;
    }

    public String getScattered_block() {
        return scattered_block;
    }

    public void setScattered_block(String scattered_block) {
        this.scattered_block = scattered_block;
    }

    public String getSection_plans_submitted() {
        return section_plans_submitted;
    }

    public void setSection_plans_submitted(String section_plans_submitted) {
        this.section_plans_submitted = section_plans_submitted;
    }

    public String getStrike_length_in_meter() {
        return strike_length_in_meter;
    }

    public void setStrike_length_in_meter(String strike_length_in_meter) {
        this.strike_length_in_meter = strike_length_in_meter;
    }

    public String getTermination_of_lease_deed() {
        return termination_of_lease_deed;
    }

    public void setTermination_of_lease_deed(String termination_of_lease_deed) {
        this.termination_of_lease_deed = termination_of_lease_deed;
    }

    public String getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    public String getTopography_of_area() {
        return topography_of_area;
    }

    public void setTopography_of_area(String topography_of_area) {
        this.topography_of_area = topography_of_area;
    }

    public String getType_of_mining_operations() {
        return type_of_mining_operations;
    }

    public void setType_of_mining_operations(String type_of_mining_operations) {
        this.type_of_mining_operations = type_of_mining_operations;
    }

    public String getUnit_pr_breakeven_point() {
        return unit_pr_breakeven_point;
    }

    public void setUnit_pr_breakeven_point(String unit_pr_breakeven_point) {
        this.unit_pr_breakeven_point = unit_pr_breakeven_point;
    }

    public String getUnit_pr_not_viable() {
        return unit_pr_not_viable;
    }

    public void setUnit_pr_not_viable(String unit_pr_not_viable) {
        this.unit_pr_not_viable = unit_pr_not_viable;
    }

    public String getUnit_pr_profitability_ratio() {
        return unit_pr_profitability_ratio;
    }

    public void setUnit_pr_profitability_ratio(String unit_pr_profitability_ratio) {
        this.unit_pr_profitability_ratio = unit_pr_profitability_ratio;
    }

    public String getUnit_pr_viable() {
        return unit_pr_viable;
    }

    public void setUnit_pr_viable(String unit_pr_viable) {
        this.unit_pr_viable = unit_pr_viable;
    }

    public String getUnit_registration_number() {
        return unit_registration_number;
    }

    public void setUnit_registration_number(String unit_registration_number) {
        this.unit_registration_number = unit_registration_number;
    }

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }

    public String getWard_name() {
        return ward_name;
    }

    public void setWard_name(String ward_name) {
        this.ward_name = ward_name;
    }

    public String getZone_id() {
        return zone_id;
    }

    public void setZone_id(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getDraft_photo_area_url() {
        return draft_photo_area_url;
    }

    public void setDraft_photo_area_url(String draft_photo_area_url) {
        this.draft_photo_area_url = draft_photo_area_url;
    }

    /**
     * Returns the in-memory image or null; the stored URL text comes from getDraft_photo_area_url
     * instead.
     */
    public InnerImage getPhoto_area_url() {
        return photo_area_url;
    }

    public void setPhoto_area_url(InnerImage photo_area_url) {
        this.photo_area_url = photo_area_url;
    }

    public String getDraft_photo_solvency_certificate_url() {
        return draft_photo_solvency_certificate_url;
    }

    public void setDraft_photo_solvency_certificate_url(String draft_photo_solvency_certificate_url) {
        this.draft_photo_solvency_certificate_url = draft_photo_solvency_certificate_url;
    }

    public InnerImage getPhoto_solvency_certificate_url() {
        return photo_solvency_certificate_url;
    }

    public void setPhoto_solvency_certificate_url(InnerImage photo_solvency_certificate_url) {
        this.photo_solvency_certificate_url = photo_solvency_certificate_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Returns the boxed Boolean. A caller that tests it directly in an if statement unboxes it and
     * gets NullPointerException when null was set.
     */
    public Boolean isBookmarked() {
        return is_bookmarked;
    }

    public void setBookmarked(Boolean bookmarked) {
        is_bookmarked = bookmarked;
    }

    /**
     * Returns the list itself rather than a copy, so changes made through the returned list show
     * up in this report.
     */
    public ArrayList<InnerComment> getLatestComments() {
        return latest_comments;
    }

    public void setLatestComments(ArrayList<InnerComment> latest_comments) {
        this.latest_comments = latest_comments;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Named setIsSelected while its getter is isSelected; both act on the in-memory flag only.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    /**
     * Assigns the capitalised field directly; the parameter name differs only in case, so no
     * "this." is needed.
     */
    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public String getApplication_id() {
        return application_id;
    }

    public void setApplication_id(String application_id) {
        this.application_id = application_id;
    }

    /**
     * Returns the stored int, which is 0 when nothing has set it.
     */
    public int getLastIncompleteFormNo() {
        return lastIncompleteFormNo;
    }

    public void setLastIncompleteFormNo(int lastIncompleteFormNo) {
        this.lastIncompleteFormNo = lastIncompleteFormNo;
    }

    public String getFallsUnder22() {
        return fallsUnder22;
    }

    public void setFallsUnder22(String fallsUnder22) {
        this.fallsUnder22 = fallsUnder22;
    }

    public String getDetailsOfGovDue() {
        return DetailsOfGovDue;
    }

    public void setDetailsOfGovDue(String detailsOfGovDue) {
        DetailsOfGovDue = detailsOfGovDue;
    }

    public InnerUser getUser() {
        return user;
    }

    public void setUser(InnerUser user) {
        this.user = user;
    }

    public Spotapplication getLeaseapplication() {
        return leaseapplication;
    }

    public void setLeaseapplication(Spotapplication leaseapplication) {
        this.leaseapplication = leaseapplication;
    }

    public String getLease_type() {
        return lease_type;
    }

    public void setLease_type(String lease_type) {
        this.lease_type = lease_type;
    }

    public String getAccess_to_area() {
        return access_to_area;
    }

    public void setAccess_to_area(String access_to_area) {
        this.access_to_area = access_to_area;
    }

    public String getGeological_nature() {
        return geological_nature;
    }

    public void setGeological_nature(String geological_nature) {
        this.geological_nature = geological_nature;
    }

    public String getOld_workings() {
        return old_workings;
    }

    public void setOld_workings(String old_workings) {
        this.old_workings = old_workings;
    }

    public String getThickness_deposits() {
        return thickness_deposits;
    }

    public void setThickness_deposits(String thickness_deposits) {
        this.thickness_deposits = thickness_deposits;
    }

    public String getTotal_actual_deposits_reserves() {
        return total_actual_deposits_reserves;
    }

    public void setTotal_actual_deposits_reserves(String total_actual_deposits_reserves) {
        this.total_actual_deposits_reserves = total_actual_deposits_reserves;
    }

    /**
     * Despite the "is" prefix it returns the String answer, "N/A" until set.
     */
    public String isCapacity_interest_applicant() {
        return capacity_interest_applicant;
    }

    public void setCapacity_interest_applicant(String capacity_interest_applicant) {
        this.capacity_interest_applicant = capacity_interest_applicant;
    }

    public String getCaptive_use() {
        return captive_use;
    }

    public void setCaptive_use(String captive_use) {
        this.captive_use = captive_use;
    }

    /**
     * Same pattern as above: an "is" name that returns the String answer, starting at "N/A".
     */
    public String isFinancial_resources() {
        return financial_resources;
    }

    public void setFinancial_resources(String financial_resources) {
        this.financial_resources = financial_resources;
    }

    public String getSpecial_factor() {
        return special_factor;
    }

    public void setSpecial_factor(String special_factor) {
        this.special_factor = special_factor;
    }

    /**
     * Returns the stored String answer, "N/A" by default, not a boolean.
     */
    public String isApplicant_illegal() {
        return applicant_illegal;
    }

    public void setApplicant_illegal(String applicant_illegal) {
        this.applicant_illegal = applicant_illegal;
    }

    public String getOther_point() {
        return other_point;
    }

    public void setOther_point(String other_point) {
        this.other_point = other_point;
    }

    public String getHeld_under_quarry_permit() {
        return held_under_quarry_permit;
    }

    public void setHeld_under_quarry_permit(String held_under_quarry_permit) {
        this.held_under_quarry_permit = held_under_quarry_permit;
    }

    public String getRenewal_of_quarry_lease() {
        return renewal_of_quarry_lease;
    }

    public void setRenewal_of_quarry_lease(String renewal_of_quarry_lease) {
        this.renewal_of_quarry_lease = renewal_of_quarry_lease;
    }

    public String getArea_possessed_applicant() {
        return area_possessed_applicant;
    }

    public void setArea_possessed_applicant(String area_possessed_applicant) {
        this.area_possessed_applicant = area_possessed_applicant;
    }

    /**
     * Returns the String answer, "N/A" until setArea_overlapping is called.
     */
    public String isArea_overlapping() {
        return area_overlapping;
    }

    public void setArea_overlapping(String area_overlapping) {
        this.area_overlapping = area_overlapping;
    }

    /**
     * Returns the String answer for this field, "N/A" until set.
     */
    public String isRecommend_quarry_renewal() {
        return recommend_quarry_renewal;
    }

    public void setRecommend_quarry_renewal(String recommend_quarry_renewal) {
        this.recommend_quarry_renewal = recommend_quarry_renewal;
    }

    public String getSurvayNo() {
        return survayNo;
    }

    public void setSurvayNo(String survayNo) {
        this.survayNo = survayNo;
    }

    /**
     * Reflects only the in-memory flag, so it reads false after the report is rebuilt from its
     * row.
     */
    public boolean isUploadingStatus() {
        return uploadingStatus;
    }

    public void setUploadingStatus(boolean uploadingStatus) {
        this.uploadingStatus = uploadingStatus;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the live list or null. Edits to it change what getExtraString writes next.
     */
    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * Returns the live list or null, the same object that getExtraString turns into text.
     */
    public ArrayList<InnerUser> getOfficerslist() {
        return officerslist;
    }

    public void setOfficerslist(ArrayList<InnerUser> officerslist) {
        this.officerslist = officerslist;
    }

    /**
     * Returns the stored text or null; it is not derived from the lists the way getExtraString's
     * result is.
     */
    public String getExtraDetails() {
        return extraDetails;
    }

    public void setExtraDetails(String extraDetails) {
        this.extraDetails = extraDetails;
    }

    /**
     * Builds the text fresh on each call from the current lists and stores nothing. With
     * officerslist empty and userIds null the result is {"officerslist":[]}. With officerslist
     * null and userIds holding a and b it is {"officerslist":null, "userIds":["a","b"]}.
     */
    public String getExtraString() {
        // The officer list is appended through ArrayList.toString, so each entry appears as
        // whatever InnerUser's toString returns, with no quoting added here.
        String jsonString = "{\"officerslist\":" + officerslist;
        if(userIds != null){
            // Turns ArrayList.toString output into a quoted array. For ids a and b: [a, b] becomes
            // ["a, b], then ["a, b"], then ["a","b"]. Every "[", "]" and ", " in the joined text
            // is replaced, including any inside an id. An empty list is written as [].
            jsonString += ", \"userIds\":" +(userIds.isEmpty() ? "[]" : userIds.toString().replace("[", "[\"").replace("]","\"]").replace(", ", "\",\""));
        }
        // The closing brace is added after the optional userIds part, so the object is closed
        // whether or not that key was written.
        return jsonString+"}";
    }
}
