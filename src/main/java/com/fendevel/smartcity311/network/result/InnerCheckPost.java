/*
 * Holds one record as a plain mutable data object. Each private field carries a Gson
 * @SerializedName that gives the exact JSON key it is read from and written to. Each field has a
 * getter and setter that only read or assign it. Nothing here validates, converts or links fields,
 * so callers get back exactly what was parsed or last set. Keys missing from the JSON leave String
 * and Object fields null, int fields 0 and boolean fields false. Because the class is
 * Serializable, a whole record can also pass through Java object serialization.
 */
package com.fendevel.smartcity311.network.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field therefore makes instances serialized before the change fail to deserialize with
 * InvalidClassException.
 */
public class InnerCheckPost implements Serializable {

    /**
     * The JSON key is _id while the Java name is id. Gson goes by the annotation, so the field can
     * be renamed freely, but the annotation text must stay _id or this field stays null.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("app_master_id")
    private String appMasterId;
    @SerializedName("blockcode")
    private String blockcode;
    /**
     * Parsed as an int, unlike updatedAt, which is text. A JSON value such as 1.5 or 2147483648
     * makes Gson throw JsonSyntaxException for the whole record. A missing key leaves 0, which
     * cannot be told apart from a real zero.
     */
    @SerializedName("created_at")
    private int createdAt;
    /**
     * The dc_ keys sit beside unprefixed ones with the same endings, e.g. dc_driver_name and
     * driver_name. Each pair is two independent fields filled from two keys, and nothing in this
     * class copies or compares them.
     */
    @SerializedName("dc_blockcode")
    private String dcBlockcode;
    @SerializedName("dc_delivery_challan_no")
    private String dcDeliveryChallanNo;
    @SerializedName("dc_destination_address")
    private String dcDestinationAddress;
    @SerializedName("dc_district")
    private String dcDistrict;
    @SerializedName("dc_driver_name")
    private String dcDriverName;
    @SerializedName("dc_duration")
    private String dcDuration;
    @SerializedName("dc_grade")
    private String dcGrade;
    /**
     * Quantities, amounts and distances here are Strings. Gson's String handling accepts a JSON
     * number and keeps its text, so 12.5 arrives as "12.5" and callers must parse it themselves.
     */
    @SerializedName("dc_initial_qty")
    private String dcInitialQty;
    @SerializedName("dc_issue_date_time")
    private String dcIssueDateTime;
    /**
     * Key text must match the JSON character for character, spelling included, as in
     * dc_journy_end_date, dc_vehical_no or dc_villege_pincode. Respelling a key makes its field
     * silently stay null.
     */
    @SerializedName("dc_journy_end_date")
    private String dcJournyEndDate;
    @SerializedName("dc_journy_start_date")
    private String dcJournyStartDate;
    @SerializedName("dc_lat_long")
    private String dcLatLong;
    @SerializedName("dc_licence_number")
    private String dcLicenceNumber;
    @SerializedName("dc_mineral_grade")
    private String dcMineralGrade;
    @SerializedName("dc_mineral_name")
    private String dcMineralName;
    @SerializedName("dc_passcode")
    private String dcPasscode;
    @SerializedName("dc_print_date_time")
    private String dcPrintDateTime;
    @SerializedName("dc_print_occurance")
    private String dcPrintOccurance;
    @SerializedName("dc_purchaser")
    private String dcPurchaser;
    @SerializedName("dc_status")
    private String dcStatus;
    @SerializedName("dc_stockist")
    private String dcStockist;
    @SerializedName("dc_stockist_code")
    private String dcStockistCode;
    @SerializedName("dc_stockist_reg_no")
    private String dcStockistRegNo;
    @SerializedName("dc_tin_no")
    private String dcTinNo;
    @SerializedName("dc_vehical_no")
    private String dcVehicalNo;
    @SerializedName("dc_vehical_type")
    private String dcVehicalType;
    @SerializedName("dc_veri_failed_reason")
    private String dcVeriFailedReason;
    /**
     * A missing dc_verified key leaves false, the same as an explicit false, so this flag alone
     * cannot show whether the server sent a value. dcVeriFailedReason is a separate field and is
     * not tied to this flag here.
     */
    @SerializedName("dc_verified")
    private boolean dcVerified;
    @SerializedName("dc_village_survey_no")
    private String dcVillageSurveyNo;
    @SerializedName("dc_villege_pincode")
    private String dcVillegePincode;
    @SerializedName("deducted_amount")
    private String deductedAmount;
    @SerializedName("destination_address")
    private String destinationAddress;
    @SerializedName("distance")
    private String distance;
    @SerializedName("district")
    private String district;
    @SerializedName("driver_mob")
    private String driverMob;
    @SerializedName("driver_name")
    private String driverName;
    @SerializedName("grade")
    private String grade;
    @SerializedName("initial_qty")
    private String initialQty;
    /**
     * Keeps the Java name isDeleted under key is_deleted. Its getter adds the usual is prefix to
     * that name, giving isIsDeleted, and callers must use that exact name.
     */
    @SerializedName("is_deleted")
    private boolean isDeleted;
    /**
     * Date and time values such as issue_date_time are kept as unparsed Strings. Any format the
     * server sends is accepted, and no time zone handling happens here.
     */
    @SerializedName("issue_date_time")
    private String issueDateTime;
    @SerializedName("journy_end_date")
    private String journyEndDate;
    @SerializedName("journy_start_date")
    private String journyStartDate;
    @SerializedName("lat_long")
    private String latLong;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON. Null stays null, text
     * becomes String, a number becomes Double, true or false becomes Boolean, an object becomes a
     * map and an array becomes a list.
     */
    @SerializedName("lease_expiry_date")
    private Object leaseExpiryDate;
    @SerializedName("lease_holder")
    private String leaseHolder;
    @SerializedName("lease_holder_balance")
    private String leaseHolderBalance;
    @SerializedName("lease_holder_name")
    private String leaseHolderName;
    @SerializedName("lease_type")
    private String leaseType;
    @SerializedName("licence_number")
    private String licenceNumber;
    @SerializedName("mineral_name")
    private String mineralName;
    @SerializedName("print_date_time")
    private String printDateTime;
    @SerializedName("print_occurance")
    private String printOccurance;
    @SerializedName("purchaser_block")
    private String purchaserBlock;
    @SerializedName("purchaser_district")
    private String purchaserDistrict;
    @SerializedName("purchaser_name")
    private String purchaserName;
    /**
     * When Gson writes this object back out, null Strings such as an unset remark are left out of
     * the JSON by default. Primitive fields like reportSeq and the boolean flags are always
     * written.
     */
    @SerializedName("remark")
    private String remark;
    @SerializedName("report_number")
    private String reportNumber;
    /**
     * report_seq is another int key and follows the same rules as created_at: a fractional or
     * oversized value fails the parse, and a missing one gives 0. The related report_number is a
     * String and is kept as given.
     */
    @SerializedName("report_seq")
    private int reportSeq;
    @SerializedName("royalty_passcode")
    private String royaltyPasscode;
    @SerializedName("rp_veri_failed_reason")
    private String rpVeriFailedReason;
    @SerializedName("rp_verified")
    private boolean rpVerified;
    @SerializedName("status")
    private String status;
    /**
     * This key has a capital D, transport_Duration, unlike the all-lowercase keys around it.
     * Matching is case sensitive, so a JSON key transport_duration would not fill this field.
     */
    @SerializedName("transport_Duration")
    private String transportDuration;
    @SerializedName("transporter_name")
    private String transporterName;
    /**
     * Text, while createdAt is an int. Comparing the two means parsing this value first, in
     * whatever form the server sends it.
     */
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("vehical_no")
    private String vehicalNo;
    @SerializedName("vehical_type")
    private String vehicalType;
    @SerializedName("village_survey_no")
    private String villageSurveyNo;
    @SerializedName("weighbridge_block")
    private String weighbridgeBlock;
    @SerializedName("weighbridge_district")
    private String weighbridgeDistrict;
    @SerializedName("weighbridge_name")
    private String weighbridgeName;

    /**
     * The accessor pairs below only read or assign their field. Setters accept null or any value
     * without checks, so any rule on allowed values has to be kept by callers.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppMasterId() {
        return appMasterId;
    }

    public void setAppMasterId(String appMasterId) {
        this.appMasterId = appMasterId;
    }

    public String getBlockcode() {
        return blockcode;
    }

    public void setBlockcode(String blockcode) {
        this.blockcode = blockcode;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    /**
     * Setting a value changes only this object. It reaches JSON again only if a caller serializes
     * the object, and then under the key created_at.
     */
    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public String getDcBlockcode() {
        return dcBlockcode;
    }

    public void setDcBlockcode(String dcBlockcode) {
        this.dcBlockcode = dcBlockcode;
    }

    public String getDcDeliveryChallanNo() {
        return dcDeliveryChallanNo;
    }

    public void setDcDeliveryChallanNo(String dcDeliveryChallanNo) {
        this.dcDeliveryChallanNo = dcDeliveryChallanNo;
    }

    public String getDcDestinationAddress() {
        return dcDestinationAddress;
    }

    public void setDcDestinationAddress(String dcDestinationAddress) {
        this.dcDestinationAddress = dcDestinationAddress;
    }

    public String getDcDistrict() {
        return dcDistrict;
    }

    public void setDcDistrict(String dcDistrict) {
        this.dcDistrict = dcDistrict;
    }

    public String getDcDriverName() {
        return dcDriverName;
    }

    public void setDcDriverName(String dcDriverName) {
        this.dcDriverName = dcDriverName;
    }

    public String getDcDuration() {
        return dcDuration;
    }

    public void setDcDuration(String dcDuration) {
        this.dcDuration = dcDuration;
    }

    public String getDcGrade() {
        return dcGrade;
    }

    public void setDcGrade(String dcGrade) {
        this.dcGrade = dcGrade;
    }

    public String getDcInitialQty() {
        return dcInitialQty;
    }

    public void setDcInitialQty(String dcInitialQty) {
        this.dcInitialQty = dcInitialQty;
    }

    public String getDcIssueDateTime() {
        return dcIssueDateTime;
    }

    public void setDcIssueDateTime(String dcIssueDateTime) {
        this.dcIssueDateTime = dcIssueDateTime;
    }

    public String getDcJournyEndDate() {
        return dcJournyEndDate;
    }

    public void setDcJournyEndDate(String dcJournyEndDate) {
        this.dcJournyEndDate = dcJournyEndDate;
    }

    public String getDcJournyStartDate() {
        return dcJournyStartDate;
    }

    public void setDcJournyStartDate(String dcJournyStartDate) {
        this.dcJournyStartDate = dcJournyStartDate;
    }

    public String getDcLatLong() {
        return dcLatLong;
    }

    public void setDcLatLong(String dcLatLong) {
        this.dcLatLong = dcLatLong;
    }

    public String getDcLicenceNumber() {
        return dcLicenceNumber;
    }

    public void setDcLicenceNumber(String dcLicenceNumber) {
        this.dcLicenceNumber = dcLicenceNumber;
    }

    public String getDcMineralGrade() {
        return dcMineralGrade;
    }

    public void setDcMineralGrade(String dcMineralGrade) {
        this.dcMineralGrade = dcMineralGrade;
    }

    public String getDcMineralName() {
        return dcMineralName;
    }

    public void setDcMineralName(String dcMineralName) {
        this.dcMineralName = dcMineralName;
    }

    public String getDcPasscode() {
        return dcPasscode;
    }

    public void setDcPasscode(String dcPasscode) {
        this.dcPasscode = dcPasscode;
    }

    public String getDcPrintDateTime() {
        return dcPrintDateTime;
    }

    public void setDcPrintDateTime(String dcPrintDateTime) {
        this.dcPrintDateTime = dcPrintDateTime;
    }

    public String getDcPrintOccurance() {
        return dcPrintOccurance;
    }

    public void setDcPrintOccurance(String dcPrintOccurance) {
        this.dcPrintOccurance = dcPrintOccurance;
    }

    public String getDcPurchaser() {
        return dcPurchaser;
    }

    public void setDcPurchaser(String dcPurchaser) {
        this.dcPurchaser = dcPurchaser;
    }

    public String getDcStatus() {
        return dcStatus;
    }

    public void setDcStatus(String dcStatus) {
        this.dcStatus = dcStatus;
    }

    public String getDcStockist() {
        return dcStockist;
    }

    public void setDcStockist(String dcStockist) {
        this.dcStockist = dcStockist;
    }

    public String getDcStockistCode() {
        return dcStockistCode;
    }

    public void setDcStockistCode(String dcStockistCode) {
        this.dcStockistCode = dcStockistCode;
    }

    public String getDcStockistRegNo() {
        return dcStockistRegNo;
    }

    public void setDcStockistRegNo(String dcStockistRegNo) {
        this.dcStockistRegNo = dcStockistRegNo;
    }

    public String getDcTinNo() {
        return dcTinNo;
    }

    public void setDcTinNo(String dcTinNo) {
        this.dcTinNo = dcTinNo;
    }

    public String getDcVehicalNo() {
        return dcVehicalNo;
    }

    public void setDcVehicalNo(String dcVehicalNo) {
        this.dcVehicalNo = dcVehicalNo;
    }

    public String getDcVehicalType() {
        return dcVehicalType;
    }

    public void setDcVehicalType(String dcVehicalType) {
        this.dcVehicalType = dcVehicalType;
    }

    public String getDcVeriFailedReason() {
        return dcVeriFailedReason;
    }

    public void setDcVeriFailedReason(String dcVeriFailedReason) {
        this.dcVeriFailedReason = dcVeriFailedReason;
    }

    /**
     * Boolean getters use the is prefix, so this is isDcVerified rather than getDcVerified. The
     * same pattern gives isIsDeleted and isRpVerified further down.
     */
    public boolean isDcVerified() {
        return dcVerified;
    }

    public void setDcVerified(boolean dcVerified) {
        this.dcVerified = dcVerified;
    }

    public String getDcVillageSurveyNo() {
        return dcVillageSurveyNo;
    }

    public void setDcVillageSurveyNo(String dcVillageSurveyNo) {
        this.dcVillageSurveyNo = dcVillageSurveyNo;
    }

    public String getDcVillegePincode() {
        return dcVillegePincode;
    }

    public void setDcVillegePincode(String dcVillegePincode) {
        this.dcVillegePincode = dcVillegePincode;
    }

    public String getDeductedAmount() {
        return deductedAmount;
    }

    public void setDeductedAmount(String deductedAmount) {
        this.deductedAmount = deductedAmount;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDriverMob() {
        return driverMob;
    }

    public void setDriverMob(String driverMob) {
        this.driverMob = driverMob;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getInitialQty() {
        return initialQty;
    }

    public void setInitialQty(String initialQty) {
        this.initialQty = initialQty;
    }

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getIssueDateTime() {
        return issueDateTime;
    }

    public void setIssueDateTime(String issueDateTime) {
        this.issueDateTime = issueDateTime;
    }

    public String getJournyEndDate() {
        return journyEndDate;
    }

    public void setJournyEndDate(String journyEndDate) {
        this.journyEndDate = journyEndDate;
    }

    public String getJournyStartDate() {
        return journyStartDate;
    }

    public void setJournyStartDate(String journyStartDate) {
        this.journyStartDate = journyStartDate;
    }

    public String getLatLong() {
        return latLong;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

    /**
     * Returns the raw Object Gson built, which may be a String, Double, Boolean, map, list or
     * null. Casting it without an instanceof check can throw ClassCastException.
     */
    public Object getLeaseExpiryDate() {
        return leaseExpiryDate;
    }

    /**
     * Accepts any object. For Java serialization of the record to succeed, the value stored here
     * must itself be Serializable, or writeObject throws NotSerializableException.
     */
    public void setLeaseExpiryDate(Object leaseExpiryDate) {
        this.leaseExpiryDate = leaseExpiryDate;
    }

    public String getLeaseHolder() {
        return leaseHolder;
    }

    public void setLeaseHolder(String leaseHolder) {
        this.leaseHolder = leaseHolder;
    }

    public String getLeaseHolderBalance() {
        return leaseHolderBalance;
    }

    public void setLeaseHolderBalance(String leaseHolderBalance) {
        this.leaseHolderBalance = leaseHolderBalance;
    }

    public String getLeaseHolderName() {
        return leaseHolderName;
    }

    public void setLeaseHolderName(String leaseHolderName) {
        this.leaseHolderName = leaseHolderName;
    }

    public String getLeaseType() {
        return leaseType;
    }

    public void setLeaseType(String leaseType) {
        this.leaseType = leaseType;
    }

    public String getLicenceNumber() {
        return licenceNumber;
    }

    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public String getMineralName() {
        return mineralName;
    }

    public void setMineralName(String mineralName) {
        this.mineralName = mineralName;
    }

    public String getPrintDateTime() {
        return printDateTime;
    }

    public void setPrintDateTime(String printDateTime) {
        this.printDateTime = printDateTime;
    }

    public String getPrintOccurance() {
        return printOccurance;
    }

    public void setPrintOccurance(String printOccurance) {
        this.printOccurance = printOccurance;
    }

    public String getPurchaserBlock() {
        return purchaserBlock;
    }

    public void setPurchaserBlock(String purchaserBlock) {
        this.purchaserBlock = purchaserBlock;
    }

    public String getPurchaserDistrict() {
        return purchaserDistrict;
    }

    public void setPurchaserDistrict(String purchaserDistrict) {
        this.purchaserDistrict = purchaserDistrict;
    }

    public String getPurchaserName() {
        return purchaserName;
    }

    public void setPurchaserName(String purchaserName) {
        this.purchaserName = purchaserName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReportNumber() {
        return reportNumber;
    }

    public void setReportNumber(String reportNumber) {
        this.reportNumber = reportNumber;
    }

    /**
     * An int getter paired with the String getReportNumber above. It returns 0 for a record whose
     * report_seq was missing.
     */
    public int getReportSeq() {
        return reportSeq;
    }

    public void setReportSeq(int reportSeq) {
        this.reportSeq = reportSeq;
    }

    public String getRoyaltyPasscode() {
        return royaltyPasscode;
    }

    public void setRoyaltyPasscode(String royaltyPasscode) {
        this.royaltyPasscode = royaltyPasscode;
    }

    public String getRpVeriFailedReason() {
        return rpVeriFailedReason;
    }

    public void setRpVeriFailedReason(String rpVeriFailedReason) {
        this.rpVeriFailedReason = rpVeriFailedReason;
    }

    /**
     * Like isDcVerified, returns false when rp_verified was absent. rpVeriFailedReason is read
     * separately and is never checked against this flag.
     */
    public boolean isRpVerified() {
        return rpVerified;
    }

    public void setRpVerified(boolean rpVerified) {
        this.rpVerified = rpVerified;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTransportDuration() {
        return transportDuration;
    }

    public void setTransportDuration(String transportDuration) {
        this.transportDuration = transportDuration;
    }

    public String getTransporterName() {
        return transporterName;
    }

    public void setTransporterName(String transporterName) {
        this.transporterName = transporterName;
    }

    /**
     * Returns the text exactly as parsed, or null when updated_at was absent. No date parsing
     * happens in this class.
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getVehicalNo() {
        return vehicalNo;
    }

    public void setVehicalNo(String vehicalNo) {
        this.vehicalNo = vehicalNo;
    }

    public String getVehicalType() {
        return vehicalType;
    }

    public void setVehicalType(String vehicalType) {
        this.vehicalType = vehicalType;
    }

    public String getVillageSurveyNo() {
        return villageSurveyNo;
    }

    public void setVillageSurveyNo(String villageSurveyNo) {
        this.villageSurveyNo = villageSurveyNo;
    }

    public String getWeighbridgeBlock() {
        return weighbridgeBlock;
    }

    public void setWeighbridgeBlock(String weighbridgeBlock) {
        this.weighbridgeBlock = weighbridgeBlock;
    }

    public String getWeighbridgeDistrict() {
        return weighbridgeDistrict;
    }

    public void setWeighbridgeDistrict(String weighbridgeDistrict) {
        this.weighbridgeDistrict = weighbridgeDistrict;
    }

    public String getWeighbridgeName() {
        return weighbridgeName;
    }

    public void setWeighbridgeName(String weighbridgeName) {
        this.weighbridgeName = weighbridgeName;
    }
}
