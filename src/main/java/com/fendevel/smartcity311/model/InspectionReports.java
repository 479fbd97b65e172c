/*
 * Holds a draft field report as one ORMLite row. It keeps the category and subcategory as both int
 * ids and names, the location as two strings, and paths to a picture and a work order file. The
 * generated id is the only key, so saving the same draft twice makes two rows. isSelected lives
 * only in memory, so every row read back starts unselected.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A field report saved as a draft, to be sent later from the drafts list. date holds the time it
 * was saved in the "dd-MMM-yyyy hh:mm a" form of UMApp.getStandardDate, which the drafts list
 * parses back when it sends the report.
 */
@DatabaseTable
public class InspectionReports {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Stored as text, not as a Date column, so the reader must parse it with the same pattern that
     * wrote it; another pattern or locale makes that parse fail.
     */
    @DatabaseField
    private String date;

    @DatabaseField
    private String description;

    @DatabaseField
    private int category;

    @DatabaseField
    private String categoryName;

    @DatabaseField
    private int subCategory;

    @DatabaseField
    private String subCategoryName;

    @DatabaseField
    private String imagePath;

    /**
     * Latitude and longitude are strings, not doubles, so a missing location can stay null instead
     * of becoming 0.
     */
    @DatabaseField
    private String location_latitude;

    @DatabaseField
    private String location_longitude;

    @DatabaseField
    private boolean videoPost;

    /**
     * Added to existing installs by DBHelper's version 5 upgrade.
     */
    @DatabaseField
    private String workOrderPath;

    /**
     * Null unless a caller records why sending the draft failed.
     */
    @DatabaseField
    private String errorMessage;

    /**
     * List selection state only; not a column.
     */
    private boolean isSelected;

    /**
     * 0 until the draft has been inserted; it is the only value that tells two otherwise equal
     * drafts apart.
     */
    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLocation_latitude() {
        return location_latitude;
    }

    public void setLocation_latitude(String location_latitude) {
        this.location_latitude = location_latitude;
    }

    public String getLocation_longitude() {
        return location_longitude;
    }

    public void setLocation_longitude(String location_longitude) {
        this.location_longitude = location_longitude;
    }

    public boolean isVideoPost() {
        return videoPost;
    }

    public void setVideoPost(boolean videoPost) {
        this.videoPost = videoPost;
    }

    public String getWorkOrderPath() {
        return workOrderPath;
    }

    public void setWorkOrderPath(String workOrderPath) {
        this.workOrderPath = workOrderPath;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only the in-memory flag. Saving the row again does not keep the choice, because the
     * field is not a column.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
