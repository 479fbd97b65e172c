/*
 * Defines one road inspection record that ORMLite persists as a table row and that Java
 * serialization can carry between components. Each annotated field becomes a column whose name,
 * with no columnName given, is the Java field name. Renaming a field therefore changes the schema,
 * and existing rows would no longer match. Most text getters turn a null column into "" so callers
 * can display or concatenate values without null checks. The coordinate, image, description and
 * formatted-date getters return the stored value as is, which may be null. Setters store whatever
 * they receive, null included, so an unset column stays NULL in the database.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * With no tableName argument, ORMLite derives the table name from the class name, so renaming this
 * class also points it at a different table.
 */
@DatabaseTable
public class RoadCheckingForm implements Serializable {


    /**
     * Fixed at 1, so serialized instances from other builds are accepted only while the field
     * layout stays compatible; an incompatible field change with the same value fails at
     * deserialization rather than at compile time.
     */
    private static final long serialVersionUID = 1L;



    /**
     * ORMLite lets the database assign this on create and writes the new key back into the field.
     * A freshly built form keeps 0 until it has been created through a DAO, so 0 can mark an
     * unsaved record.
     */
    @DatabaseField(generatedId = true)
    private int id;


    /**
     * Primitive int, so a form whose category was never set stores and returns 0 rather than null.
     */
    @DatabaseField
    private int category;

    /**
     * Primitive boolean, so it defaults to false and can never be NULL in the column.
     */
    @DatabaseField
    private boolean is_video_post;


    /**
     * Kept as free text: the code neither parses nor validates a date format, so comparing or
     * sorting on it works on strings, not on dates.
     */
    @DatabaseField
    private String checking_date;



    /**
     * Like category, this defaults to 0 when unset, and the getter returns it unchanged.
     */
    @DatabaseField
    private int subCategory;

    /**
     * Its accessors are named getZoneAndRoadName and setZoneAndRoadName, not after the field, so a
     * search by the field name alone will miss them.
     */
    @DatabaseField
   private String zone_road_name;

    @DatabaseField
    private String checking_location;



    @DatabaseField
    private String officer2;
    @DatabaseField
    private String projectcode;
    @DatabaseField
    private String contractor_name;

    /**
     * All four coordinate values are stored as strings and returned without a null guard, unlike
     * most other text fields. A caller that parses them to numbers must handle both null and
     * non-numeric text.
     */
    @DatabaseField
    private String checking_location_point_1_latitude;


    @DatabaseField
    private String checking_location_point_1_longitude;

    /**
     * The second point sits beside the first, which lets a checked stretch of road be recorded by
     * its two ends.
     */
    @DatabaseField
    private String checking_location_point_2_latitude;


    @DatabaseField
    private String checking_location_point_2_longitude;

    @DatabaseField
    private String plant_location;

    /**
     * These checklist answers are strings rather than booleans, so any value the caller supplies,
     * including "", is stored; this class does not limit them to yes or no.
     */
    @DatabaseField
    private String plant_calibration_certificate_checked;

    @DatabaseField
    private String computerized_weigh_bridge_certificate_checked;

    @DatabaseField
    private String lab_equipment_calibration_certificate_checked;




    @DatabaseField
    private String zonal_engineer_staff_present_checked;

    @DatabaseField
    private String all_the_required_details_are_filled_in_the_register;

    @DatabaseField
    private String check_temperature_at_plant;

    @DatabaseField
    private String is_gatepass;

    @DatabaseField
    private String is_bitumen_extration_test_as_per_design;

    /**
     * Stored independently of the feet value below; nothing here converts one length into the
     * other, so each must be set on its own or it reads back as "".
     */
    @DatabaseField
    private String length_resurface_designed_in_meter;

    @DatabaseField
    private String material_quantity;

    /**
     * A second quantity column beside material_quantity; both pass through the same null-to-""
     * getter and have no link to each other in this class.
     */
    @DatabaseField
    private String material_quantity_bc;

    @DatabaseField
    private String is_underground_utility;

    @DatabaseField
    private String is_exp_staff_present;
    @DatabaseField
    private String is_prescribed_machinery_present;
    @DatabaseField
    private String is_existing_road_surface_cleaned;

    @DatabaseField
    private String is_register_properly_maintained;

    /**
     * The field name is used as the column name, so its spelling must stay as it is or stored rows
     * lose this value.
     */
    @DatabaseField
    private String tempature_at_pevar;

    @DatabaseField
    private String layer_thickness;

    @DatabaseField
    private String is_tech_coat_plate_test_performed;
    @DatabaseField
    private String other_remarks;

    @DatabaseField
    private String length_resurface_designed_in_feet;

    /**
     * Separate from checking_date: setting one never updates the other, and this getter returns
     * null rather than "" when unset.
     */
    @DatabaseField
    private String formatedDate;

    @DatabaseField
    private String description;

    @DatabaseField
    private String imagePath;

    /**
     * A single text column; this class neither builds nor parses its contents, and its getter
     * turns null into "".
     */
    @DatabaseField
    private String polylines;

    public String getFormatedDate() {
        return formatedDate;
    }

    public void setFormatedDate(String formatedDate) {
        this.formatedDate = formatedDate;
    }

    /**
     * This getter shows the pattern most text getters follow: a null column reads back as "",
     * while setCheckingDate still stores null as given. So getCheckingDate().isEmpty() cannot tell
     * "never set" apart from "set to empty".
     */
    public String getCheckingDate() {
        return checking_date==null?"":checking_date;
    }

    public void setCheckingDate(String checking_date) {
        this.checking_date = checking_date;
    }

    public String getOfficer2() {
        return officer2==null?"":officer2;
    }

    public void setOfficer2(String officer2) {
        this.officer2 = officer2;
    }

    public String getProjectcode() {
        return projectcode==null?"":projectcode;
    }

    public void setProjectcode(String projectcode) {
        this.projectcode = projectcode;
    }

    public String getCheckingLocation() {
        return checking_location==null?"":checking_location;
    }

    public void setCheckingLocation(String checking_location) {
        this.checking_location = checking_location;
    }

    /**
     * Returns "" for a null name, so callers cannot use null to detect a missing contractor.
     */
    public String getContractorName() {
        return contractor_name==null?"":contractor_name;
    }

    /**
     * The getter uses the boolean "is" prefix, while the field keeps its underscore name. The pair
     * still maps to the same primitive, which is false by default.
     */
    public boolean isVideoPost() {
        return is_video_post;
    }

    public void setVideoPost(boolean is_video_post) {
        this.is_video_post = is_video_post;
    }

    /**
     * This setter sits apart from getContractorName, below the video-post accessors, but writes
     * the same contractor_name field.
     */
    public void setContractorName(String contractor_name) {
        this.contractor_name = contractor_name;
    }

    public String getPlantLocation() {
        return plant_location==null?"":plant_location;
    }

    public void setPlantLocation(String plant_location) {
        this.plant_location = plant_location;
    }

    public String getPlantCalibrationCertificateChecked() {
        return plant_calibration_certificate_checked==null?"":plant_calibration_certificate_checked;
    }

    public void setPlantCalibrationCertificateChecked(String plant_calibration_certificate_checked) {
        this.plant_calibration_certificate_checked = plant_calibration_certificate_checked;
    }

    public String getComputerizedWeighBridgeCertificateChecked() {
        return computerized_weigh_bridge_certificate_checked==null?"":computerized_weigh_bridge_certificate_checked;
    }

    public void setComputerizedWeighBridgeCertificateChecked(String computerized_weigh_bridge_certificate_checked) {
        this.computerized_weigh_bridge_certificate_checked = computerized_weigh_bridge_certificate_checked;
    }

    public String getLabEquipmentCalibrationCertificateChecked() {
        return lab_equipment_calibration_certificate_checked==null?"":lab_equipment_calibration_certificate_checked;
    }

    public void setLabEquipmentCalibrationCertificateChecked(String lab_equipment_calibration_certificate_checked) {
        this.lab_equipment_calibration_certificate_checked = lab_equipment_calibration_certificate_checked;
    }

    public String getZonalEngineerStaffPresentChecked() {
        return zonal_engineer_staff_present_checked==null?"":zonal_engineer_staff_present_checked;
    }

    public void setZonalEngineerStaffPresentChecked(String zonal_engineer_staff_present_checked) {
        this.zonal_engineer_staff_present_checked = zonal_engineer_staff_present_checked;
    }

    public String getAllTheRequiredDetailsAreFilledInTheRegister() {
        return all_the_required_details_are_filled_in_the_register==null?"":all_the_required_details_are_filled_in_the_register;
    }

    public void setAllTheRequiredDetailsAreFilledInTheRegister(String all_the_required_details_are_filled_in_the_register) {
        this.all_the_required_details_are_filled_in_the_register = all_the_required_details_are_filled_in_the_register;
    }

    public String getCheckTemperatureAtPlant() {
        return check_temperature_at_plant==null?"":check_temperature_at_plant;
    }

    public void setCheckTemperatureAtPlant(String check_temperature_at_plant) {
        this.check_temperature_at_plant = check_temperature_at_plant;
    }

    public String getIsGatepass() {
        return is_gatepass==null?"":is_gatepass;
    }

    public void setIsGatepass(String is_gatepass) {
        this.is_gatepass = is_gatepass;
    }

    public String getIsBitumenExtrationTestAsPerDesign() {
        return is_bitumen_extration_test_as_per_design==null?"":is_bitumen_extration_test_as_per_design;
    }

    public void setIsBitumenExtrationTestAsPerDesign(String is_bitumen_extration_test_as_per_design) {
        this.is_bitumen_extration_test_as_per_design = is_bitumen_extration_test_as_per_design;
    }

    /**
     * No null guard here, so a form saved without coordinates returns null, and code that calls
     * Double.parseDouble on the result would throw.
     */
    public String getCheckingLocationPoint1Latitude() {
        return checking_location_point_1_latitude;
    }

    public void setCheckingLocationPoint1Latitude(String checking_location_point_1_latitude) {
        this.checking_location_point_1_latitude = checking_location_point_1_latitude;
    }

    public String getCheckingLocationPoint1Longitude() {
        return checking_location_point_1_longitude;
    }

    public void setCheckingLocationPoint1Longitude(String checking_location_point_1_longitude) {
        this.checking_location_point_1_longitude = checking_location_point_1_longitude;
    }

    public String getCheckingLocationPoint2Latitude() {
        return checking_location_point_2_latitude;
    }

    public void setCheckingLocationPoint2Latitude(String checking_location_point_2_latitude) {
        this.checking_location_point_2_latitude = checking_location_point_2_latitude;
    }

    public String getCheckingLocationPoint2Longitude() {
        return checking_location_point_2_longitude;
    }

    public void setCheckingLocationPoint2Longitude(String checking_location_point_2_longitude) {
        this.checking_location_point_2_longitude = checking_location_point_2_longitude;
    }

    /**
     * For example, a form created only with setLengthResurfaceDesignedInFeet("100") still returns
     * "" here, because the meter value is never derived from the feet value.
     */
    public String getLengthResurfaceDesignedInMeter() {
        return length_resurface_designed_in_meter==null?"":length_resurface_designed_in_meter;
    }

    public void setLengthResurfaceDesignedInMeter(String length_resurface_designed_in_meter) {
        this.length_resurface_designed_in_meter = length_resurface_designed_in_meter;
    }

    public String getMaterialQuantity() {
        return material_quantity==null?"":material_quantity;
    }

    public void setMaterialQuantity(String material_quantity) {
        this.material_quantity = material_quantity;
    }

    public String getMaterialQuantityBC() {
        return material_quantity_bc==null?"":material_quantity_bc;
    }

    public void setMaterialQuantityBC(String material_quantity_bc) {
        this.material_quantity_bc = material_quantity_bc;
    }

    public String getIsUndergroundUtility() {
        return is_underground_utility==null?"":is_underground_utility;
    }

    public void setIsUndergroundUtility(String is_underground_utility) {
        this.is_underground_utility = is_underground_utility;
    }

    public String getIsExpStaffPresent() {
        return is_exp_staff_present==null?"":is_exp_staff_present;
    }

    public void setIsExpStaffPresent(String is_exp_staff_present) {
        this.is_exp_staff_present = is_exp_staff_present;
    }

    public String getIsPrescribedMachineryPresent() {
        return is_prescribed_machinery_present==null?"":is_prescribed_machinery_present;
    }

    public void setIsPrescribedMachineryPresent(String is_prescribed_machinery_present) {
        this.is_prescribed_machinery_present = is_prescribed_machinery_present;
    }

    public String getIsExistingRoadSurfaceCleaned() {
        return is_existing_road_surface_cleaned==null?"":is_existing_road_surface_cleaned;
    }

    public void setIsExistingRoadSurfaceCleaned(String is_existing_road_surface_cleaned) {
        this.is_existing_road_surface_cleaned = is_existing_road_surface_cleaned;
    }

    public String getIsRegisterProperlyMaintained() {
        return is_register_properly_maintained==null?"":is_register_properly_maintained;
    }

    public void setIsRegisterProperlyMaintained(String is_register_properly_maintained) {
        this.is_register_properly_maintained = is_register_properly_maintained;
    }

    public String getTempatureAtPevar() {
        return tempature_at_pevar==null?"":tempature_at_pevar;
    }

    public void setTempatureAtPevar(String tempature_at_pevar) {
        this.tempature_at_pevar = tempature_at_pevar;
    }

    public String getLayerThickness() {
        return layer_thickness==null?"":layer_thickness;
    }

    public void setLayerThickness(String layer_thickness) {
        this.layer_thickness = layer_thickness;
    }

    public String getIsTechCoatPlateTestPerformed() {
        return is_tech_coat_plate_test_performed==null?"":is_tech_coat_plate_test_performed;
    }

    public void setIsTechCoatPlateTestPerformed(String is_tech_coat_plate_test_performed) {
        this.is_tech_coat_plate_test_performed = is_tech_coat_plate_test_performed;
    }

    public String getOtherRemarks() {
        return other_remarks==null?"":other_remarks;
    }

    public void setOtherRemarks(String other_remarks) {
        this.other_remarks = other_remarks;
    }

    public String getLengthResurfaceDesignedInFeet() {
        return length_resurface_designed_in_feet==null?"":length_resurface_designed_in_feet;
    }

    public void setLengthResurfaceDesignedInFeet(String length_resurface_designed_in_feet) {
        this.length_resurface_designed_in_feet = length_resurface_designed_in_feet;
    }

    /**
     * Returns the stored int directly; 0 means either a category coded 0 or one that was never
     * set, and this class cannot tell the two apart.
     */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Unlike most text getters, this returns null when no image was stored, so callers must
     * null-check before opening a file or building a URI from it.
     */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Also returned without a null guard; an unset description reads back as null, not "".
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id of a stored form makes ORMLite's id-based update and delete act on a
     * different row, or on none.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getZoneAndRoadName() {
        return zone_road_name==null?"":zone_road_name;
    }

    public void setZoneAndRoadName(String zone_road_name) {
        this.zone_road_name = zone_road_name;
    }

    /**
     * The stored text comes back as is, or as "" if none was saved; this class gives its contents
     * no structure.
     */
    public String getPolylines() {
        return polylines==null?"":polylines;
    }

    public void setPolylines(String polylines) {
        this.polylines = polylines;
    }
}
