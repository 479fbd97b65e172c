/*
 * Stores one lookup row in an ORMLite table: a sync id, a lookup code and two free-text values.
 * The many named accessors are aliases that each read or write lookup_value1 or lookup_value2. The
 * same row can therefore be read as a contractor, plant location, checking location, project code,
 * officer, or zone and road, depending on which accessor the caller uses.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Lookup implements Serializable {

    /**
     * Fixed at 1L, so Java serialization does not derive a new id from the class structure when
     * the class changes.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String sync_id;

    @DatabaseField
    private String lookup_code;

    @DatabaseField
    private String lookup_value1;

    @DatabaseField
    private String lookup_value2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSyncId() {
        return sync_id;
    }

    public void setSyncId(String sync_id) {
        this.sync_id = sync_id;
    }

    public String getLookupCode() {
        return lookup_code;
    }

    public void setLookupCode(String lookup_code) {
        this.lookup_code = lookup_code;
    }

    public String getContractorName() {
        return getLookupValue1();
    }

    /**
     * Every value1 alias writes the same field, so calling setContractorName after setZone
     * replaces the zone; only the last write survives.
     */
    public void setContractorName(String contractorName) {
        setLookupValue1(contractorName);
    }

    public String getPlantLocation() {
        return getLookupValue1();
    }

    public void setPlantLocation(String plantLocation) {
        setLookupValue1(plantLocation);
    }

    public String getCheckingLocation() {
        return getLookupValue1();
    }

    public void setCheckingLocation(String checkingLocation) {
        setLookupValue1(checkingLocation);
    }

    public String getProjectCode() {
        return getLookupValue1();
    }

    public void setProjectCode(String projectCode) {
        setLookupValue1(projectCode);
    }

    public String getOfficerName() {
        return getLookupValue1();
    }

    /**
     * Joins both values with " , ", so value1 "A" and value2 "B" give "A , B". An unset value
     * shows as the text null, because string concatenation prints null references that way.
     */
    public String getOfficer2() {
        return getLookupValue1() + " , " + getLookupValue2();
    }

    public void setOfficerName(String officerName) {
        setLookupValue1(officerName);
    }

    public String getOfficerDesignation() {
        return getLookupValue2();
    }

    public void setOfficerDesignation(String officerDesignation) {
        setLookupValue2(officerDesignation);
    }

    public String getZone() {
        return getLookupValue1();
    }

    public void setZone(String zone) {
        setLookupValue1(zone);
    }

    public String getRoadName() {
        return getLookupValue2();
    }

    public void setRoadName(String roadName) {
        setLookupValue2(roadName);
    }

    /**
     * Performs the same join as getOfficer2, reading the same two fields under the zone and road
     * names.
     */
    public String getZoneAndRoadName() {
        return getLookupValue1() + " , " + getLookupValue2();
    }

    public String getLookupValue1() {
        return lookup_value1;
    }

    public void setLookupValue1(String lookup_value1) {
        this.lookup_value1 = lookup_value1;
    }

    public String getLookupValue2() {
        return lookup_value2;
    }

    public void setLookupValue2(String lookup_value2) {
        this.lookup_value2 = lookup_value2;
    }
}
