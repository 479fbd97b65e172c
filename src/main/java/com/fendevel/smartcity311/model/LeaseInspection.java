/*
 * Models one lease inspection record that ORMLite stores as a table row, and that Java
 * serialization can also carry with in-memory data never written to the table. Annotated fields
 * become columns. The image list, selection flag, error text, PinInformation lists, Pillar
 * entries, user ids and officer list live only on the object. getPitString turns those unstored
 * parts into one JSON-like text by joining the toString output of each list and object, so its
 * shape depends on PinInformation.toString and Pillar.toString. Apart from that method, every
 * member reads or writes a single field without checks.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class LeaseInspection implements Serializable {
    /**
     * ORMLite assigns this key when the row is created, and on a new object it stays 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Fields given "" start as empty text on a new object, while fields left without a value start
     * as null. Loading a row through ORMLite replaces these defaults with the stored column
     * values.
     */
    @DatabaseField
    private String lease_id = "";
    @DatabaseField
    private String boundarypillarsmaintained;
    @DatabaseField
    private String accountsofProduction;
    @DatabaseField
    private String Royaltyotherdues;
    @DatabaseField
    private String Royaltyotherrent = "";
    @DatabaseField
    private String LastRoyaltyrentpaid = "";
    @DatabaseField
    private String partyworkingsystematically;
    @DatabaseField
    private String entiredispatches;
    @DatabaseField
    private String modeoftransport;
    @DatabaseField
    private String maintainingmaching;
    @DatabaseField
    private String leaseworkedcontinuously;
    /**
     * From here through pitsInformation, every field except date starts as "", so reading one on a
     * new object gives empty text rather than null.
     */
    @DatabaseField
    private String leaseworkedcontinuouslyidleperidod = "";
    @DatabaseField
    private String workedcontinuouslyidleperidodreason = "";
    @DatabaseField
    private String lastreturnsubmitted = "";
    @DatabaseField
    private String valueofmineral = "";
    @DatabaseField
    private String fetalaccidentreported = "";
    @DatabaseField
    private String triplicatepass = "";
    @DatabaseField
    private String breachesnoticed = "";
    @DatabaseField
    private String Compliancereportlastinspection = "";
    @DatabaseField
    private String Actiontaken = "";
    @DatabaseField
    private String Instructionpresent = "";
    /**
     * The date is kept as free text, and no parsing or format check happens here.
     */
    @DatabaseField
    private String date;
    @DatabaseField
    private String GeneralRemarks = "";
    @DatabaseField
    private String Recommendationsoffice = "";
    @DatabaseField
    private String pitsInformation = "";
    /**
     * This field starts as null, as do is_lessee_returns_submitted, ward, zone and village below.
     */
    @DatabaseField
    private String laidDownExemption;

    @DatabaseField
    private String leaseNo = "";
    @DatabaseField
    private String is_lessee_returns_submitted;

    @DatabaseField
    private String boardImagePath = "";
    /**
     * Stored as a column, and false on a new object until set.
     */
    @DatabaseField
    private boolean otherFormFilled = false;

    /**
     * ORMLite fills this collection when it loads the row, from the InnerImage rows whose foreign
     * field points at this row. On an object built in code it stays null until set.
     */
    @ForeignCollectionField
    private ForeignCollection<InnerImage> draft_minningPhotos;
    /**
     * Coordinates are stored as text and are "" until set, whereas Pillar keeps its coordinates as
     * doubles.
     */
    @DatabaseField
    private String latitude = "";
    @DatabaseField
    private String longitude = "";
    @DatabaseField
    private String ward;
    @DatabaseField
    private String zone;
    @DatabaseField
    private String village;

    /**
     * This field and the ones below it have no DatabaseField annotation, so ORMLite never stores
     * them. Because they are not transient, Java serialization still writes them, which needs any
     * InnerImage, PinInformation, Pillar and InnerUser objects held here to be serializable.
     */
    private List<InnerImage> minningPhotos;
    /**
     * Defaults to false, and because it is unstored it is lost whenever the object is reloaded
     * from the table.
     */
    private boolean isSelected;

    /**
     * Carries error text on the object only, not in a column.
     */
    private String ErrorMessage;
    /**
     * These six lists and the two Pillar fields below feed getPitString, which prints each under a
     * key of the same name. Any left null appears there as the bare word null.
     */
    private ArrayList<PinInformation> pillarInformation;
    private ArrayList<PinInformation> pitInformation;
    private ArrayList<PinInformation> stockInformation;
    private ArrayList<PinInformation> wasteInformation;
    private ArrayList<PinInformation> plantationInformation;
    private ArrayList<PinInformation> otherInformation;
    private Pillar officeInformation;
    private Pillar weighInformation;

    /**
     * getPitString prints this as a quoted JSON-style array, or leaves it out entirely when null.
     */
    private ArrayList<String> userIds;
    /**
     * getPitString prints this through the list's toString, so its text depends on how InnerUser
     * renders itself.
     */
    private ArrayList<InnerUser> officerslist;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLease_id() {
        return lease_id;
    }

    public void setLease_id(String lease_id) {
        this.lease_id = lease_id;
    }

    public String getBoardImagePath() {
        return boardImagePath;
    }

    public void setBoardImagePath(String boardImagePath) {
        this.boardImagePath = boardImagePath;
    }

    public String isboundarypillarsmaintained() {
        return boundarypillarsmaintained;
    }

    public void setboundarypillarsmaintained(String boundarypillarsmaintained) {
        this.boundarypillarsmaintained = boundarypillarsmaintained;
    }

    public String isaccountsofProduction() {
        return accountsofProduction;
    }

    public void setaccountsofProduction(String accountsofProduction) {
        this.accountsofProduction = accountsofProduction;
    }

    public String isRoyaltyotherdues() {
        return Royaltyotherdues;
    }

    public void setRoyaltyotherdues(String royaltyotherdues) {
        Royaltyotherdues = royaltyotherdues;
    }

    public String getRoyaltyotherrent() {
        return Royaltyotherrent;
    }

    public void setRoyaltyotherrent(String royaltyotherrent) {
        Royaltyotherrent = royaltyotherrent;
    }

    public String getLastRoyaltyrentpaid() {
        return LastRoyaltyrentpaid;
    }

    public void setLastRoyaltyrentpaid(String lastRoyaltyrentpaid) {
        LastRoyaltyrentpaid = lastRoyaltyrentpaid;
    }

    public String ispartyworkingsystematically() {
        return partyworkingsystematically;
    }

    public void setpartyworkingsystematically(String partyworkingsystematically) {
        this.partyworkingsystematically = partyworkingsystematically;
    }

    public String getentiredispatches() {
        return entiredispatches;
    }

    public void setentiredispatches(String entiredispatches) {
        this.entiredispatches = entiredispatches;
    }

    public String ismodeoftransport() {
        return modeoftransport;
    }

    public void setmodeoftransport(String modeoftransport) {
        this.modeoftransport = modeoftransport;
    }

    public String ismaintainingmaching() {
        return maintainingmaching;
    }

    public void setmaintainingmaching(String maintainingmaching) {
        this.maintainingmaching = maintainingmaching;
    }

    public String isleaseworkedcontinuously() {
        return leaseworkedcontinuously;
    }

    public void setleaseworkedcontinuously(String leaseworkedcontinuously) {
        this.leaseworkedcontinuously = leaseworkedcontinuously;
    }

    public String getleaseworkedcontinuouslyidleperidod() {
        return leaseworkedcontinuouslyidleperidod;
    }

    public void setleaseworkedcontinuouslyidleperidod(String leaseworkedcontinuouslyidleperidod) {
        this.leaseworkedcontinuouslyidleperidod = leaseworkedcontinuouslyidleperidod;
    }

    public String getworkedcontinuouslyidleperidodreason() {
        return workedcontinuouslyidleperidodreason;
    }

    public void setworkedcontinuouslyidleperidodreason(String workedcontinuouslyidleperidodreason) {
        this.workedcontinuouslyidleperidodreason = workedcontinuouslyidleperidodreason;
    }

    public String getlastreturnsubmitted() {
        return lastreturnsubmitted;
    }

    public void setlastreturnsubmitted(String lastreturnsubmitted) {
        this.lastreturnsubmitted = lastreturnsubmitted;
    }

    public String getvalueofmineral() {
        return valueofmineral;
    }

    public void setvalueofmineral(String valueofmineral) {
        this.valueofmineral = valueofmineral;
    }

    public String getfetalaccidentreported() {
        return fetalaccidentreported;
    }

    public void setfetalaccidentreported(String fetalaccidentreported) {
        this.fetalaccidentreported = fetalaccidentreported;
    }

    public String gettriplicatepass() {
        return triplicatepass;
    }

    public void settriplicatepass(String triplicatepass) {
        this.triplicatepass = triplicatepass;
    }

    public String getbreachesnoticed() {
        return breachesnoticed;
    }

    public void setbreachesnoticed(String breachesnoticed) {
        this.breachesnoticed = breachesnoticed;
    }

    public String getCompliancereportlastinspection() {
        return Compliancereportlastinspection;
    }

    public void setCompliancereportlastinspection(String compliancereportlastinspection) {
        Compliancereportlastinspection = compliancereportlastinspection;
    }

    public String getActiontaken() {
        return Actiontaken;
    }

    public void setActiontaken(String actiontaken) {
        Actiontaken = actiontaken;
    }

    public String getInstructionpresent() {
        return Instructionpresent;
    }

    public void setInstructionpresent(String instructionpresent) {
        Instructionpresent = instructionpresent;
    }

    public String getGeneralRemarks() {
        return GeneralRemarks;
    }

    public void setGeneralRemarks(String generalRemarks) {
        GeneralRemarks = generalRemarks;
    }

    public String getRecommendationsoffice() {
        return Recommendationsoffice;
    }

    public void setRecommendationsoffice(String recommendationsoffice) {
        Recommendationsoffice = recommendationsoffice;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String isLaidDownExemption() {
        return laidDownExemption;
    }

    public void setLaidDownExemption(String laidDownExemption) {
        this.laidDownExemption = laidDownExemption;
    }

    public List<InnerImage> getMinningPhotos() {
        return minningPhotos;
    }


    /**
     * Sets only the in-memory list; nothing here copies it into draft_minningPhotos or the table.
     */
    public void setMinningPhotos(List<InnerImage> minningPhotos) {
        this.minningPhotos = minningPhotos;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ForeignCollection<InnerImage> getDraft_minningPhotos() {
        return draft_minningPhotos;
    }

    public void setDraft_minningPhotos(ForeignCollection<InnerImage> draft_minningPhotos) {
        this.draft_minningPhotos = draft_minningPhotos;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public String getLeaseNo() {
        return leaseNo;
    }

    public void setLeaseNo(String leaseNo) {
        this.leaseNo = leaseNo;
    }

    public String getIs_lessee_returns_submitted() {
        return is_lessee_returns_submitted;
    }

    public void setIs_lessee_returns_submitted(String is_lessee_returns_submitted) {
        this.is_lessee_returns_submitted = is_lessee_returns_submitted;
    }

    public ArrayList<PinInformation> getPillarInformation() {
        return pillarInformation;
    }

    public void setPillarInformation(ArrayList<PinInformation> pillarInformation) {
        this.pillarInformation = pillarInformation;
    }

    public ArrayList<PinInformation> getPitInformation() {
        return pitInformation;
    }

    public void setPitInformation(ArrayList<PinInformation> pitInformation) {
        this.pitInformation = pitInformation;
    }

    public ArrayList<PinInformation> getStockInformation() {
        return stockInformation;
    }

    public void setStockInformation(ArrayList<PinInformation> stockInformation) {
        this.stockInformation = stockInformation;
    }

    public ArrayList<PinInformation> getWasteInformation() {
        return wasteInformation;
    }

    public void setWasteInformation(ArrayList<PinInformation> wasteInformation) {
        this.wasteInformation = wasteInformation;
    }

    public ArrayList<PinInformation> getPlantationInformation() {
        return plantationInformation;
    }

    public void setPlantationInformation(ArrayList<PinInformation> plantationInformation) {
        this.plantationInformation = plantationInformation;
    }

    public ArrayList<PinInformation> getOtherInformation() {
        return otherInformation;
    }

    public void setOtherInformation(ArrayList<PinInformation> otherInformation) {
        this.otherInformation = otherInformation;
    }

    public Pillar getOfficeInformation() {
        return officeInformation;
    }

    public void setOfficeInformation(Pillar officeInformation) {
        this.officeInformation = officeInformation;
    }

    public Pillar getWeighInformation() {
        return weighInformation;
    }

    public void setWeighInformation(Pillar weighInformation) {
        this.weighInformation = weighInformation;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it show up in the next
     * getPitString output.
     */
    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    public ArrayList<InnerUser> getOfficerslist() {
        return officerslist;
    }

    public void setOfficerslist(ArrayList<InnerUser> officerslist) {
        this.officerslist = officerslist;
    }

    public boolean isOtherFormFilled() {
        return otherFormFilled;
    }

    public void setOtherFormFilled(boolean otherFormFilled) {
        this.otherFormFilled = otherFormFilled;
    }

    /**
     * This stored text column is separate from getPitString, which neither reads nor writes it and
     * builds its text from the unstored lists instead.
     */
    public String getPitsInformation() {
        return pitsInformation;
    }

    public void setPitsInformation(String pitsInformation) {
        this.pitsInformation = pitsInformation;
    }

    /**
     * Builds one brace-wrapped text from the unstored inspection data in a fixed key order: the
     * six PinInformation lists, officeInformation, weighInformation, officerslist, then userIds
     * when present. Each list is printed with ArrayList.toString, so it becomes [e1, e2] using
     * each element's own toString. An empty list prints [] and a null one prints null.
     */
    public String getPitString() {

        StringBuffer pits = new StringBuffer("");
        // PinInformation.toString and Pillar.toString emit JSON-style objects, so this part reads
        // as keys with array or object values. For example, one pit with area 4.0 and no pins
        // gives "pitInformation":[{"feature":"pit","area":"4.0", "pins":[]}].
        String pitPillar = "\"pillarInformation\":" + pillarInformation + ", \"pitInformation\":" + pitInformation + ", \"stockInformation\":" + stockInformation + ", \"wasteInformation\":" + wasteInformation + ", \"plantationInformation\":" + plantationInformation + ", \"otherInformation\":" + otherInformation + ", \"officeInformation\":" + officeInformation + ", \"weighInformation\":" + weighInformation;
        pits.append("{");
        pits.append(pitPillar);
        // This uses a comma with no following space, unlike the joins above, and prints null when
        // officerslist is unset.
        pits.append(",\"officerslist\":" + officerslist);
        // ArrayList.toString leaves the ids unquoted, so three replacements add quotes: [a, b]
        // becomes ["a, b], then ["a, b"], then ["a","b"]. An empty list is written as [] directly,
        // because the replacements would turn [] into [""]. When userIds is null the key is left
        // out.
        if(userIds != null)
            pits.append(", \"userIds\":" + (userIds.isEmpty() ? "[]" : userIds.toString().replace("[", "[\"").replace("]", "\"]").replace(", ", "\",\"")));

        // Closes the outer brace; with no userIds, the text ends right after the officerslist
        // entry.
        return pits.append("}").toString();
    }
}
