/*
 * Holds one recently opened project as an ORMLite row. It keeps a local generated id, the server
 * projectId and code, the name, the category and subcategory ids, and the zone and ward each as an
 * id and a name. Because it is Serializable, a whole row can travel between screens as an extra.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A project the officer opened lately, kept so the project screens can list it again. Rows are
 * found by their project code. Handed between the project screens as an extra.
 */
@DatabaseTable
public class RecentProject implements Serializable {

    /**
     * Local key assigned on insert. A row passed between screens keeps it, so an ORMLite update of
     * that object targets the same stored row.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String projectId;

    @DatabaseField
    private String name;

    /**
     * Nothing here makes the code column unique, so storing the same project code twice makes two
     * rows that a lookup by code will both find.
     */
    @DatabaseField
    private String code;

    /**
     * The category ids are plain ints and read 0 when unset.
     */
    @DatabaseField
    private int catId;

    @DatabaseField
    private int subCatId;

    /**
     * Zone and ward keep both an id and a display name, so the names shown stay as they were saved
     * even if the server renames them.
     */
    @DatabaseField
    private String zoneId;

    @DatabaseField
    private String zoneName;

    @DatabaseField
    private String wardId;

    @DatabaseField
    private String wardName;

    public int getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(int subCatId) {
        this.subCatId = subCatId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getWardId() {
        return wardId;
    }

    public void setWardId(String wardId) {
        this.wardId = wardId;
    }

    public String getWardName() {
        return wardName;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }
}
