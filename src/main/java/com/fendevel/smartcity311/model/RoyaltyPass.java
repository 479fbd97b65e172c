/*
 * Holds the details of one royalty pass, including lease holder, quantities, journey, vehicle,
 * purchaser and weighbridge data, as an ORMLite-mapped record with a generated id. Every text
 * field except passCode defaults to empty, so a new pass stores empty strings rather than null for
 * anything not filled in. The roadInspection foreign field points back at the inspection that also
 * holds this pass, and ORMLite auto-refreshes the link in both directions when rows are loaded.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class RoyaltyPass implements Serializable {

    /**
     * Stays 0 until ORMLite inserts the row and writes the generated key back. A RoadInspection's
     * royaltyPass_id column stores this value.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String LeaseHolder = "";

    @DatabaseField
    private String LeaseHolderName = "";

    @DatabaseField
    private String RoyaltypassCode = "";

    @DatabaseField
    private String LeaseType = "";

    @DatabaseField
    private String District = "";

    /**
     * The class keeps no relation between the balance, the initial quantity and the deducted
     * amount; each holds whatever text it was given. Computing 100 minus 40 from these fields
     * means parsing both strings in the caller.
     */
    @DatabaseField
    private String LeaseHolderAvailableBalance = "";

    @DatabaseField
    private String BlockCode = "";

    @DatabaseField
    private String InitialQuantity = "";

    @DatabaseField
    private String DeductedAmount = "";

    @DatabaseField
    private String Distance = "";

    @DatabaseField
    private String TransportationDuration = "";

    @DatabaseField
    private String DriverName = "";

    @DatabaseField
    private String LicenceNumber = "";

    @DatabaseField
    private String VehicalType = "";

    @DatabaseField
    private String MineralName = "";

    @DatabaseField
    private String PurchaserName = "";

    @DatabaseField
    private String PurchaserDistrict = "";

    @DatabaseField
    private String PurchaserBlock = "";

    @DatabaseField
    private String PrintOccurance = "";

    @DatabaseField
    private String WeighbridgeName = "";

    @DatabaseField
    private String WeighbridgeDistrict = "";

    @DatabaseField
    private String WeighbridgeBlock = "";

    @DatabaseField
    private String Grade = "";

    /**
     * Journey start and end are free text. Nothing checks that the start comes before the end, and
     * comparing the strings matches time order only if callers use a sortable format.
     */
    @DatabaseField
    private String JournyStartDate = "";

    @DatabaseField
    private String JournyEnddate = "";

    @DatabaseField
    private String VehicalNumber = "";

    @DatabaseField
    private String DriverMobileNo = "";

    @DatabaseField
    private String IssueDateTime = "";

    @DatabaseField
    private String LeaseExpiryDate = "";

    @DatabaseField
    private String PrintDatetime = "";

    @DatabaseField
    private String Status = "";

    @DatabaseField
    private String DestinationAddress = "";

    @DatabaseField
    private String TransporterName = "";

    /**
     * Both coordinates share one text column, unlike the two separate columns in RoadInspection.
     * This class does not split the value.
     */
    @DatabaseField
    private String Lat_Long = "";

    @DatabaseField
    private String Village_SurveyNo = "";

    /**
     * No default, so this stays null until set, whereas RoyaltypassCode starts empty. They are
     * separate columns, and setting one leaves the other untouched.
     */
    @DatabaseField
    private String passCode;

    public String getVillage_SurveyNo() {
        return Village_SurveyNo;
    }

    public void setVillage_SurveyNo(String village_SurveyNo) {
        Village_SurveyNo = village_SurveyNo;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * These accessors read and write the capitalized fields unchanged; ORMLite bypasses them and
     * uses the fields themselves.
     */
    public String getLeaseHolder() {
        return LeaseHolder;
    }

    public void setLeaseHolder(String leaseHolder) {
        LeaseHolder = leaseHolder;
    }

    public String getLeaseHolderName() {
        return LeaseHolderName;
    }

    public void setLeaseHolderName(String leaseHolderName) {
        LeaseHolderName = leaseHolderName;
    }

    public String getRoyaltypassCode() {
        return RoyaltypassCode;
    }

    public void setRoyaltypassCode(String royaltypassCode) {
        RoyaltypassCode = royaltypassCode;
    }

    public String getLeaseType() {
        return LeaseType;
    }

    public void setLeaseType(String leaseType) {
        LeaseType = leaseType;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
    }

    public String getLeaseHolderAvailableBalance() {
        return LeaseHolderAvailableBalance;
    }

    public void setLeaseHolderAvailableBalance(String leaseHolderAvailableBalance) {
        LeaseHolderAvailableBalance = leaseHolderAvailableBalance;
    }

    public String getBlockCode() {
        return BlockCode;
    }

    public void setBlockCode(String blockCode) {
        BlockCode = blockCode;
    }

    public String getInitialQuantity() {
        return InitialQuantity;
    }

    public void setInitialQuantity(String initialQuantity) {
        InitialQuantity = initialQuantity;
    }

    public String getDeductedAmount() {
        return DeductedAmount;
    }

    public void setDeductedAmount(String deductedAmount) {
        DeductedAmount = deductedAmount;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getTransportationDuration() {
        return TransportationDuration;
    }

    public void setTransportationDuration(String transportationDuration) {
        TransportationDuration = transportationDuration;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public String getLicenceNumber() {
        return LicenceNumber;
    }

    public void setLicenceNumber(String licenceNumber) {
        LicenceNumber = licenceNumber;
    }

    public String getVehicalType() {
        return VehicalType;
    }

    public void setVehicalType(String vehicalType) {
        VehicalType = vehicalType;
    }

    public String getMineralName() {
        return MineralName;
    }

    public void setMineralName(String mineralName) {
        MineralName = mineralName;
    }

    public String getPurchaserName() {
        return PurchaserName;
    }

    public void setPurchaserName(String purchaserName) {
        PurchaserName = purchaserName;
    }

    public String getPurchaserDistrict() {
        return PurchaserDistrict;
    }

    public void setPurchaserDistrict(String purchaserDistrict) {
        PurchaserDistrict = purchaserDistrict;
    }

    public String getPurchaserBlock() {
        return PurchaserBlock;
    }

    public void setPurchaserBlock(String purchaserBlock) {
        PurchaserBlock = purchaserBlock;
    }

    public String getPrintOccurance() {
        return PrintOccurance;
    }

    public void setPrintOccurance(String printOccurance) {
        PrintOccurance = printOccurance;
    }

    public String getWeighbridgeName() {
        return WeighbridgeName;
    }

    public void setWeighbridgeName(String weighbridgeName) {
        WeighbridgeName = weighbridgeName;
    }

    public String getWeighbridgeDistrict() {
        return WeighbridgeDistrict;
    }

    public void setWeighbridgeDistrict(String weighbridgeDistrict) {
        WeighbridgeDistrict = weighbridgeDistrict;
    }

    public String getWeighbridgeBlock() {
        return WeighbridgeBlock;
    }

    public void setWeighbridgeBlock(String weighbridgeBlock) {
        WeighbridgeBlock = weighbridgeBlock;
    }

    public String getGrade() {
        return Grade;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public String getJournyStartDate() {
        return JournyStartDate;
    }

    public void setJournyStartDate(String journyStartDate) {
        JournyStartDate = journyStartDate;
    }

    public String getJournyEnddate() {
        return JournyEnddate;
    }

    public void setJournyEnddate(String journyEnddate) {
        JournyEnddate = journyEnddate;
    }

    public String getVehicalNumber() {
        return VehicalNumber;
    }

    public void setVehicalNumber(String vehicalNumber) {
        VehicalNumber = vehicalNumber;
    }

    public String getDriverMobileNo() {
        return DriverMobileNo;
    }

    public void setDriverMobileNo(String driverMobileNo) {
        DriverMobileNo = driverMobileNo;
    }

    public String getIssueDateTime() {
        return IssueDateTime;
    }

    public void setIssueDateTime(String issueDateTime) {
        IssueDateTime = issueDateTime;
    }

    public String getLeaseExpiryDate() {
        return LeaseExpiryDate;
    }

    public void setLeaseExpiryDate(String leaseExpiryDate) {
        LeaseExpiryDate = leaseExpiryDate;
    }

    public String getPrintDatetime() {
        return PrintDatetime;
    }

    public void setPrintDatetime(String printDatetime) {
        PrintDatetime = printDatetime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getDestinationAddress() {
        return DestinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        DestinationAddress = destinationAddress;
    }

    public String getTransporterName() {
        return TransporterName;
    }

    public void setTransporterName(String transporterName) {
        TransporterName = transporterName;
    }

    public String getLat_Long() {
        return Lat_Long;
    }

    public void setLat_Long(String lat_Long) {
        Lat_Long = lat_Long;
    }

    /**
     * Stored as the inspection's id in a roadInspection_id column. Auto-refresh loads that
     * inspection, which auto-refreshes its own royaltyPass, so ORMLite's depth limit ends the
     * chain. Saving this pass does not save the inspection.
     */
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private RoadInspection roadInspection;

    public RoadInspection getRoadInspection() {
        return roadInspection;
    }

    public void setRoadInspection(RoadInspection roadInspection) {
        this.roadInspection = roadInspection;
    }

    /**
     * Returns null for a pass that never had its code set.
     */
    public String getPassCode() {
        return passCode;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }
}
