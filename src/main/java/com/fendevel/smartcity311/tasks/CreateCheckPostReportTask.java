/*
 * Collects the string fields of a check post report through setters and submits them in one call
 * to WebService.createCheckPostReport, then returns the reply's success flag and keeps the reply
 * for getResult. The fields fall into a dc-prefixed group, a second group of lease, purchaser,
 * weighbridge and journey details, two verification failure reasons, and a latitude and longitude
 * pair. Every setter must run before the task executes, because doInBackground reads each field
 * once; a field never set is sent as null.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

public class CreateCheckPostReportTask extends NetworkTask {

	private SimpleResult result;
	/**
	 * Fields from dcStockiest through dcStockiestCode are, in declaration order, the first 28
	 * arguments of createCheckPostReport; cVillageSurveyNo belongs to this group despite its
	 * prefix.
	 */
	private String dcStockiest;
	private String dcPasscode;;
	private String dcDeliveryChallanNo;
	private String dcStockeistRegNo;
	private String cVillageSurveyNo;
	private String dcTinNo;
	private String dcVillagePincode;
	private String dcPurchaser;
	private String dcMineralGrade;
	private String dcDistrict;
	private String dcBlockCode;
	private String dcInitialalQty;
	private String dcDuration;
	private String dcDriverNAme;
	private String dcLicenseNumber;
	private String dcVehicleType;
	private String dcMineralName;
	private String dcDestinationAddress;
	private String dcGrade;
	private String dcJourneyStartDate;
	private String dcJourneyEndDate;
	private String dcVehiclNumber;
	private String dcIssuedateTime;
	private String dcPrintDateTime;
	private String dcPrintOccurance;
	private String dcStatus;
	private String dcLatLng;
	private String dcStockiestCode;
	
	/**
	 * Fields from leaseHolder through remark are arguments 29 to 66, again in declaration order,
	 * so adding or moving a field here means moving its argument in the call as well.
	 */
	private String leaseHolder; 
	private String leaseHolderName; 
	private String royaltyPasscode; 
	private String leaseType; 
	private String leaseHolderBalance; 
	private String villageSurveyNo; 
	private String district; 
	private String blockCode; 
	private String initialQty;
	private String desuctedAmount;
	private String distance; 
	private String transportDuration; 
	private String driverName; 
	private String licenseNumber;
	private String vehicleType;
	private String mineralName; 
	private String purchaserName; 
	private String purchaserDistrict; 
	private String purchaserBlock; 
	private String printOccurances; 
	private String weighBridgeName; 
	private String weighBridgeDistrict; 
	private String weighBridgeBlock; 
	private String grade; 
	private String journeyStartDate; 
	private String journeyEndDate; 
	private String vehicleNo; 
	private String driverMob; 
	private String issueDateTime;
	private String leaseExpiryDate; 
	private String printDateTime; 
	private String status;
	private String destinationAddress; 
	private String transporterName; 
	private String latLng; 
	private String rpVerified; 
	/**
	 * dcVerified sits in this second group at position 65, not among the dc fields at the top.
	 */
	private String dcVerified; 
	private String remark; 
	
	/**
	 * The two failure reasons follow remark as arguments 67 and 68.
	 */
	private String rpVeriFailedReason;
	private String dcVeriFailedReason;
	
	/**
	 * Latitude and longitude are the last two arguments, 69 and 70, sent alongside the separate
	 * dcLatLng and latLng strings.
	 */
	private String latitude;
	private String longitude;
	
	/**
	 * Passes the progress message and listener to NetworkTask; this class has no setListener of
	 * its own.
	 */
	public CreateCheckPostReportTask(Context context,String progressMessage,NetworkTaskListener listener) {
		super(context,progressMessage,listener);
	}

    /**
     * params are ignored and all input comes from the fields. There is no try/catch here, so an
     * exception thrown by createCheckPostReport leaves this method instead of becoming false as in
     * the sibling tasks.
     */
    @Override
    protected Boolean doInBackground(String... params) {
		
        // All 70 arguments are Strings passed by position, so the compiler cannot catch two
        // swapped values; the order here must match the web service signature exactly.
        this.result = new WebService().createCheckPostReport(dcStockiest, dcPasscode, dcDeliveryChallanNo, dcStockeistRegNo, cVillageSurveyNo,
        		dcTinNo, dcVillagePincode, dcPurchaser, dcMineralGrade, dcDistrict, dcBlockCode, dcInitialalQty, dcDuration, dcDriverNAme, dcLicenseNumber,
        		dcVehicleType, dcMineralName, dcDestinationAddress, dcGrade, dcJourneyStartDate, dcJourneyEndDate, dcVehiclNumber, dcIssuedateTime,
        		dcPrintDateTime, dcPrintOccurance, dcStatus, dcLatLng, dcStockiestCode, leaseHolder
        		, leaseHolderName, royaltyPasscode, leaseType, leaseHolderBalance, villageSurveyNo, district, blockCode, initialQty
        		, desuctedAmount, distance, transportDuration, driverName, licenseNumber, vehicleType, mineralName, purchaserName
        		, purchaserDistrict, purchaserBlock, printOccurances, weighBridgeName, weighBridgeDistrict, weighBridgeBlock, grade
        		, journeyStartDate, journeyEndDate, vehicleNo, driverMob, issueDateTime, leaseExpiryDate, printDateTime, status
        		, destinationAddress, transporterName, latLng, rpVerified, dcVerified, remark
        		, rpVeriFailedReason, dcVeriFailedReason,latitude, longitude);
		
        // A null reply counts as failure and leaves result null for getResult.
        if(this.result!=null) {
            return this.result.isSuccess();
        }

        return false;
    }


	/**
	 * This accessor and all those below read or write one field unchanged; nothing is validated,
	 * trimmed or parsed, so a latitude that is not a number is passed on as given.
	 */
	public String getLatitude() {
		return latitude;
	}


	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}


	public String getLongitude() {
		return longitude;
	}


	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}


	/**
	 * Holds the reply from the last doInBackground run, whatever setResult stored, or null when
	 * the service returned null.
	 */
	public SimpleResult getResult() {
		return result;
	}

	public void setResult(SimpleResult result) {
		this.result = result;
	}

	/**
	 * dcStockiest and dcStockiestCode are separate arguments, 1 and 28.
	 */
	public String getDcStockiest() {
		return dcStockiest;
	}

	public void setDcStockiest(String dcStockiest) {
		this.dcStockiest = dcStockiest;
	}

	/**
	 * dcPasscode is argument 2; royaltyPasscode further down is a different field, argument 31.
	 */
	public String getDcPasscode() {
		return dcPasscode;
	}

	public void setDcPasscode(String dcPasscode) {
		this.dcPasscode = dcPasscode;
	}

	public String getDcDeliveryChallanNo() {
		return dcDeliveryChallanNo;
	}

	public void setDcDeliveryChallanNo(String dcDeliveryChallanNo) {
		this.dcDeliveryChallanNo = dcDeliveryChallanNo;
	}

	public String getDcStockeistRegNo() {
		return dcStockeistRegNo;
	}

	public void setDcStockeistRegNo(String dcStockeistRegNo) {
		this.dcStockeistRegNo = dcStockeistRegNo;
	}

	/**
	 * The accessor names keep the field's lower-case c, as getcVillageSurveyNo and
	 * setcVillageSurveyNo; this value is argument 5, distinct from villageSurveyNo at argument 34.
	 */
	public String getcVillageSurveyNo() {
		return cVillageSurveyNo;
	}

	public void setcVillageSurveyNo(String cVillageSurveyNo) {
		this.cVillageSurveyNo = cVillageSurveyNo;
	}

	public String getDcTinNo() {
		return dcTinNo;
	}

	public void setDcTinNo(String dcTinNo) {
		this.dcTinNo = dcTinNo;
	}

	public String getDcVillagePincode() {
		return dcVillagePincode;
	}

	public void setDcVillagePincode(String dcVillagePincode) {
		this.dcVillagePincode = dcVillagePincode;
	}

	public String getDcPurchaser() {
		return dcPurchaser;
	}

	public void setDcPurchaser(String dcPurchaser) {
		this.dcPurchaser = dcPurchaser;
	}

	public String getDcMineralGrade() {
		return dcMineralGrade;
	}

	public void setDcMineralGrade(String dcMineralGrade) {
		this.dcMineralGrade = dcMineralGrade;
	}

	public String getDcDistrict() {
		return dcDistrict;
	}

	public void setDcDistrict(String dcDistrict) {
		this.dcDistrict = dcDistrict;
	}

	public String getDcBlockCode() {
		return dcBlockCode;
	}

	public void setDcBlockCode(String dcBlockCode) {
		this.dcBlockCode = dcBlockCode;
	}

	/**
	 * Quantities stay as text; dcInitialalQty is argument 12 and initialQty is argument 37, with
	 * no arithmetic done on either here.
	 */
	public String getDcInitialalQty() {
		return dcInitialalQty;
	}

	public void setDcInitialalQty(String dcInitialalQty) {
		this.dcInitialalQty = dcInitialalQty;
	}

	public String getDcDuration() {
		return dcDuration;
	}

	public void setDcDuration(String dcDuration) {
		this.dcDuration = dcDuration;
	}

	/**
	 * The field and both accessors use the spelling dcDriverNAme, so renaming them means updating
	 * every caller too.
	 */
	public String getDcDriverNAme() {
		return dcDriverNAme;
	}

	public void setDcDriverNAme(String dcDriverNAme) {
		this.dcDriverNAme = dcDriverNAme;
	}

	public String getDcLicenseNumber() {
		return dcLicenseNumber;
	}

	public void setDcLicenseNumber(String dcLicenseNumber) {
		this.dcLicenseNumber = dcLicenseNumber;
	}

	public String getDcVehicleType() {
		return dcVehicleType;
	}

	public void setDcVehicleType(String dcVehicleType) {
		this.dcVehicleType = dcVehicleType;
	}

	public String getDcMineralName() {
		return dcMineralName;
	}

	public void setDcMineralName(String dcMineralName) {
		this.dcMineralName = dcMineralName;
	}

	public String getDcDestinationAddress() {
		return dcDestinationAddress;
	}

	public void setDcDestinationAddress(String dcDestinationAddress) {
		this.dcDestinationAddress = dcDestinationAddress;
	}

	public String getDcGrade() {
		return dcGrade;
	}

	public void setDcGrade(String dcGrade) {
		this.dcGrade = dcGrade;
	}

	/**
	 * Dates and times are plain strings with no format imposed here; the dc journey dates are
	 * arguments 20 and 21.
	 */
	public String getDcJourneyStartDate() {
		return dcJourneyStartDate;
	}

	public void setDcJourneyStartDate(String dcJourneyStartDate) {
		this.dcJourneyStartDate = dcJourneyStartDate;
	}

	public String getDcJourneyEndDate() {
		return dcJourneyEndDate;
	}

	public void setDcJourneyEndDate(String dcJourneyEndDate) {
		this.dcJourneyEndDate = dcJourneyEndDate;
	}

	public String getDcVehiclNumber() {
		return dcVehiclNumber;
	}

	public void setDcVehiclNumber(String dcVehiclNumber) {
		this.dcVehiclNumber = dcVehiclNumber;
	}

	public String getDcIssuedateTime() {
		return dcIssuedateTime;
	}

	public void setDcIssuedateTime(String dcIssuedateTime) {
		this.dcIssuedateTime = dcIssuedateTime;
	}

	public String getDcPrintDateTime() {
		return dcPrintDateTime;
	}

	public void setDcPrintDateTime(String dcPrintDateTime) {
		this.dcPrintDateTime = dcPrintDateTime;
	}

	/**
	 * dcPrintOccurance is argument 25; its counterpart printOccurances in the second group is
	 * argument 48.
	 */
	public String getDcPrintOccurance() {
		return dcPrintOccurance;
	}

	public void setDcPrintOccurance(String dcPrintOccurance) {
		this.dcPrintOccurance = dcPrintOccurance;
	}

	public String getDcStatus() {
		return dcStatus;
	}

	public void setDcStatus(String dcStatus) {
		this.dcStatus = dcStatus;
	}

	/**
	 * dcLatLng is a single string, argument 27, independent of the latitude and longitude fields.
	 */
	public String getDcLatLng() {
		return dcLatLng;
	}

	public void setDcLatLng(String dcLatLng) {
		this.dcLatLng = dcLatLng;
	}

	public String getDcStockiestCode() {
		return dcStockiestCode;
	}

	public void setDcStockiestCode(String dcStockiestCode) {
		this.dcStockiestCode = dcStockiestCode;
	}

	/**
	 * The second group of accessors starts here, for the fields sent as arguments 29 onward.
	 */
	public String getLeaseHolder() {
		return leaseHolder;
	}

	public void setLeaseHolder(String leaseHolder) {
		this.leaseHolder = leaseHolder;
	}

	public String getLeaseHolderName() {
		return leaseHolderName;
	}

	public void setLeaseHolderName(String leaseHolderName) {
		this.leaseHolderName = leaseHolderName;
	}

	public String getRoyaltyPasscode() {
		return royaltyPasscode;
	}

	public void setRoyaltyPasscode(String royaltyPasscode) {
		this.royaltyPasscode = royaltyPasscode;
	}

	public String getLeaseType() {
		return leaseType;
	}

	public void setLeaseType(String leaseType) {
		this.leaseType = leaseType;
	}

	/**
	 * leaseHolderBalance is kept as text, argument 33, and is not compared with desuctedAmount or
	 * any quantity here.
	 */
	public String getLeaseHolderBalance() {
		return leaseHolderBalance;
	}

	public void setLeaseHolderBalance(String leaseHolderBalance) {
		this.leaseHolderBalance = leaseHolderBalance;
	}

	public String getVillageSurveyNo() {
		return villageSurveyNo;
	}

	public void setVillageSurveyNo(String villageSurveyNo) {
		this.villageSurveyNo = villageSurveyNo;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * district and blockCode, arguments 35 and 36, are separate from dcDistrict and dcBlockCode at
	 * 10 and 11 and from the purchaser and weighbridge district and block fields.
	 */
	public String getBlockCode() {
		return blockCode;
	}

	public void setBlockCode(String blockCode) {
		this.blockCode = blockCode;
	}

	public String getInitialQty() {
		return initialQty;
	}

	public void setInitialQty(String initialQty) {
		this.initialQty = initialQty;
	}

	/**
	 * desuctedAmount keeps this spelling in the field and its accessors; it is argument 38.
	 */
	public String getDesuctedAmount() {
		return desuctedAmount;
	}

	public void setDesuctedAmount(String desuctedAmount) {
		this.desuctedAmount = desuctedAmount;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTransportDuration() {
		return transportDuration;
	}

	public void setTransportDuration(String transportDuration) {
		this.transportDuration = transportDuration;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public String getMineralName() {
		return mineralName;
	}

	public void setMineralName(String mineralName) {
		this.mineralName = mineralName;
	}

	public String getPurchaserName() {
		return purchaserName;
	}

	public void setPurchaserName(String purchaserName) {
		this.purchaserName = purchaserName;
	}

	public String getPurchaserDistrict() {
		return purchaserDistrict;
	}

	public void setPurchaserDistrict(String purchaserDistrict) {
		this.purchaserDistrict = purchaserDistrict;
	}

	public String getPurchaserBlock() {
		return purchaserBlock;
	}

	public void setPurchaserBlock(String purchaserBlock) {
		this.purchaserBlock = purchaserBlock;
	}

	public String getPrintOccurances() {
		return printOccurances;
	}

	public void setPrintOccurances(String printOccurances) {
		this.printOccurances = printOccurances;
	}

	/**
	 * The three weighbridge fields are arguments 49 to 51, sent together right after
	 * printOccurances.
	 */
	public String getWeighBridgeName() {
		return weighBridgeName;
	}

	public void setWeighBridgeName(String weighBridgeName) {
		this.weighBridgeName = weighBridgeName;
	}

	public String getWeighBridgeDistrict() {
		return weighBridgeDistrict;
	}

	public void setWeighBridgeDistrict(String weighBridgeDistrict) {
		this.weighBridgeDistrict = weighBridgeDistrict;
	}

	public String getWeighBridgeBlock() {
		return weighBridgeBlock;
	}

	public void setWeighBridgeBlock(String weighBridgeBlock) {
		this.weighBridgeBlock = weighBridgeBlock;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * journeyStartDate and journeyEndDate are arguments 53 and 54; nothing here compares them with
	 * each other or with the dc journey dates.
	 */
	public String getJourneyStartDate() {
		return journeyStartDate;
	}

	public void setJourneyStartDate(String journeyStartDate) {
		this.journeyStartDate = journeyStartDate;
	}

	public String getJourneyEndDate() {
		return journeyEndDate;
	}

	public void setJourneyEndDate(String journeyEndDate) {
		this.journeyEndDate = journeyEndDate;
	}

	public String getVehicleNo() {
		return vehicleNo;
	}

	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}

	/**
	 * driverMob is argument 56 and has no counterpart in the dc group.
	 */
	public String getDriverMob() {
		return driverMob;
	}

	public void setDriverMob(String driverMob) {
		this.driverMob = driverMob;
	}

	public String getIssueDateTime() {
		return issueDateTime;
	}

	public void setIssueDateTime(String issueDateTime) {
		this.issueDateTime = issueDateTime;
	}

	public String getLeaseExpiryDate() {
		return leaseExpiryDate;
	}

	public void setLeaseExpiryDate(String leaseExpiryDate) {
		this.leaseExpiryDate = leaseExpiryDate;
	}

	public String getPrintDateTime() {
		return printDateTime;
	}

	public void setPrintDateTime(String printDateTime) {
		this.printDateTime = printDateTime;
	}

	/**
	 * The getter for status is named getRcStatus while its setter is setStatus, so callers reading
	 * the value must use getRcStatus; status is argument 60, separate from dcStatus at 26.
	 */
	public String getRcStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

	public void setDestinationAddress(String destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	/**
	 * transporterName is argument 62 and has no dc counterpart.
	 */
	public String getTransporterName() {
		return transporterName;
	}

	public void setTransporterName(String transporterName) {
		this.transporterName = transporterName;
	}

	/**
	 * latLng is argument 63, a string kept apart from latitude and longitude, which are sent at 69
	 * and 70.
	 */
	public String getLatLng() {
		return latLng;
	}

	public void setLatLng(String latLng) {
		this.latLng = latLng;
	}

	public String getRpVerified() {
		return rpVerified;
	}

	public void setRpVerified(String rpVerified) {
		this.rpVerified = rpVerified;
	}

	/**
	 * dcVerified and rpVerified are separate text values, arguments 65 and 64.
	 */
	public String getDcVerified() {
		return dcVerified;
	}

	public void setDcVerified(String dcVerified) {
		this.dcVerified = dcVerified;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * rpVeriFailedReason and dcVeriFailedReason are sent as arguments 67 and 68 whether or not the
	 * matching verified values are set.
	 */
	public String getRpVeriFailedReason() {
		return rpVeriFailedReason;
	}

	public void setRpVeriFailedReason(String rpVeriFailedReason) {
		this.rpVeriFailedReason = rpVeriFailedReason;
	}

	public String getDcVeriFailedReason() {
		return dcVeriFailedReason;
	}

	public void setDcVeriFailedReason(String dcVeriFailedReason) {
		this.dcVeriFailedReason = dcVeriFailedReason;
	}
	
}
