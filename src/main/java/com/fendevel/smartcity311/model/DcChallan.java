package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * No table name is given, so ORMLite derives it from the class name; with no columnName set, each
 * column is named after its field, so renaming a field changes the column it maps to.
 */
@DatabaseTable
public class DcChallan implements Serializable {

    /**
     * ORMLite assigns this on create; a new object holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Setters store whatever they receive, including null, so the empty-string default only holds
     * for fields never set.
     */
    @DatabaseField
    private String TinNo = "";

    @DatabaseField
    private String DeliveryChallanNo = "";

    @DatabaseField
    private String Village_SurveyNo = "";

    @DatabaseField
    private String Stockist_Reg_No = "";

    @DatabaseField
    private String Stockist = "";

    @DatabaseField
    private String Villege_Pincode = "";

    @DatabaseField
    private String VehicalType = "";

    @DatabaseField
    private String VehicalNumber = "";

    @DatabaseField
    private String Purchaser = "";

    @DatabaseField
    private String MineralName = "";

    @DatabaseField
    private String Grade = "";

    @DatabaseField
    private String District = "";

    @DatabaseField
    private String BlockCode = "";

    @DatabaseField
    private String InitialQuantity = "";

    @DatabaseField
    private String JournyStartDate = "";

    @DatabaseField
    private String JournyEnddate = "";

    @DatabaseField
    private String DriverName = "";

    @DatabaseField
    private String LicenceNumber = "";

    @DatabaseField
    private String IssueDateTime = "";

    /**
     * Only the RoadInspection key is stored in this row; foreignAutoRefresh makes ORMLite run an
     * extra query on each load to fill the rest of the inspection's fields, so listing many
     * challans costs one lookup per challan.
     */
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private RoadInspection roadInspection;

    /**
     * Unlike its neighbours this column has no default, so it reads as null until set.
     */
    @DatabaseField
    private String challanCode;

    /**
     * mineralGrade and Grade are two independent columns; setting one does not change the other.
     */
    @DatabaseField
    private String mineralGrade = "";

    @DatabaseField
    private String duration = "";

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    @DatabaseField
    private String destinationAddress = "";

    public String getPrintDatetime() {
        return printDatetime;
    }

    public void setPrintDatetime(String printDatetime) {
        this.printDatetime = printDatetime;
    }

    @DatabaseField
    private String printDatetime = "";

    public String getPrintOccurance() {
        return printOccurance;
    }

    public void setPrintOccurance(String printOccurance) {
        this.printOccurance = printOccurance;
    }

    @DatabaseField
    private String printOccurance = "";

    @DatabaseField
    private String status = "";

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @DatabaseField
    private String Lat_Long = "";

    /**
     * Lat_Long and the other fields keep their exact names as columns, underscores included, so
     * queries must use them as written.
     */
    public String getLat_Long() {
        return Lat_Long;
    }

    public void setLat_Long(String lat_Long) {
        Lat_Long = lat_Long;
    }

    public String getStockistCode() {
        return StockistCode;
    }

    public void setStockistCode(String stockistCode) {
        StockistCode = stockistCode;
    }

    @DatabaseField
    private String StockistCode ="";

    /**
     * setId lets a caller point the object at an existing row key; otherwise ORMLite sets it
     * itself on create.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTinNo() {
        return TinNo;
    }

    public void setTinNo(String tinNo) {
        TinNo = tinNo;
    }

    public String getDeliveryChallanNo() {
        return DeliveryChallanNo;
    }

    public void setDeliveryChallanNo(String deliveryChallanNo) {
        DeliveryChallanNo = deliveryChallanNo;
    }

    public String getVillage_SurveyNo() {
        return Village_SurveyNo;
    }

    public void setVillage_SurveyNo(String village_SurveyNo) {
        Village_SurveyNo = village_SurveyNo;
    }

    public String getStockist_Reg_No() {
        return Stockist_Reg_No;
    }

    public void setStockist_Reg_No(String stockist_Reg_No) {
        Stockist_Reg_No = stockist_Reg_No;
    }

    public String getStockist() {
        return Stockist;
    }

    public void setStockist(String stockist) {
        Stockist = stockist;
    }

    public String getVillege_Pincode() {
        return Villege_Pincode;
    }

    public void setVillege_Pincode(String villege_Pincode) {
        Villege_Pincode = villege_Pincode;
    }

    public String getVehicalType() {
        return VehicalType;
    }

    public void setVehicalType(String vehicalType) {
        VehicalType = vehicalType;
    }

    public String getVehicalNumber() {
        return VehicalNumber;
    }

    public void setVehicalNumber(String vehicalNumber) {
        VehicalNumber = vehicalNumber;
    }

    public String getPurchaser() {
        return Purchaser;
    }

    public void setPurchaser(String purchaser) {
        Purchaser = purchaser;
    }

    public String getMineralName() {
        return MineralName;
    }

    public void setMineralName(String mineralName) {
        MineralName = mineralName;
    }

    public String getGrade() {
        return Grade;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public String getDistrict() {
        return District;
    }

    public void setDistrict(String district) {
        District = district;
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

    public String getIssueDateTime() {
        return IssueDateTime;
    }

    public void setIssueDateTime(String issueDateTime) {
        IssueDateTime = issueDateTime;
    }

    /**
     * Returns the linked inspection as loaded; it is null when no link was stored or the object
     * was never read from the database.
     */
    public RoadInspection getRoadInspection() {
        return roadInspection;
    }

    /**
     * Only the linked object's id is written with this row; ORMLite does not save the inspection
     * itself here, so it must already exist in its own table to have a key.
     */
    public void setRoadInspection(RoadInspection roadInspection) {
        this.roadInspection = roadInspection;
    }

    public String getChallanCode() {
        return challanCode;
    }

    public void setChallanCode(String challanCode) {
        this.challanCode = challanCode;
    }

    public String getMineralGrade() {
        return mineralGrade;
    }

    public void setMineralGrade(String mineralGrade) {
        this.mineralGrade = mineralGrade;
    }
}
