/*
 * Holds one report as an ORMLite row. The generated int id is the local key, while reportId and
 * issueNumber carry the server's identity of the report. Callers fill a row through the setters
 * and store it, and reportType decides which list the row belongs to, so one table serves several
 * lists. The date field is filled when the object is constructed and has no setter; a row loaded
 * from the table gets the stored text in its place.
 */
package com.fendevel.smartcity311.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A report picked for a bulk action, or one whose sending failed. reportType tells the lists
 * apart ("citizen_issue", "field_report", ...); errorMessage holds the server's reason.
 */
@DatabaseTable
public class FailedReports {

    /**
     * Assigned by the database on insert, so it is 0 on a new object until that object has been
     * created in the table.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Nothing in the mapping makes this column unique, so storing the same report twice gives two
     * rows with one reportId.
     */
    @DatabaseField
    private String reportId;

    /**
     * Holds any string; nothing here limits it to the known type values, so a misspelt type is
     * stored as given.
     */
    @DatabaseField
    private String reportType;

    @DatabaseField
    private String userId;

    @DatabaseField
    private String issueNumber;

    @DatabaseField
    private String description;

    @DatabaseField
    private String imagePath;

    /**
     * The ids are plain ints, so an unset category or subcategory reads back as 0, not null. The
     * names sit in their own columns beside the ids, so a row keeps the name it was saved with
     * even if the category is renamed later.
     */
    @DatabaseField
    private int categoryId;

    @DatabaseField
    private String categoryName;

    @DatabaseField
    private int subCategoryId;

    @DatabaseField
    private String subCategoryName;

    @DatabaseField
    private String author;

    /**
     * The assignee is kept both as an id and as a display name; only the name has a getter in this
     * class.
     */
    @DatabaseField
    private String assignToId;

    @DatabaseField
    private String assignToName;

    /**
     * Status, tag and priority each pair an int code with its display name, in the same shape as
     * the IssueStatus, IssueTag and IssuePriority rows; a code left unset reads as 0.
     */
    @DatabaseField
    private int statusCode;

    @DatabaseField
    private String statusName;

    @DatabaseField
    private int tagCode;

    @DatabaseField
    private String tagName;

    @DatabaseField
    private int priorityCode;

    @DatabaseField
    private String priorityName;

    /**
     * Null unless a caller records a reason.
     */
    @DatabaseField
    private String errorMessage;

    /**
     * When the row was made, in the "dd-MMM-yyyy hh:mm a" form the lists show.
     */
    @DatabaseField
    private String date = new SimpleDateFormat("dd-MMM-yyyy hh:mm a").format(new Date());

    public int getId() {
        return id;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(String issueNumber) {
        this.issueNumber = issueNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAssignToId(String assignToId) {
        this.assignToId = assignToId;
    }

    public String getAssignToName() {
        return assignToName;
    }

    public void setAssignToName(String assignToName) {
        this.assignToName = assignToName;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public int getTagCode() {
        return tagCode;
    }

    public void setTagCode(int tagCode) {
        this.tagCode = tagCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getPriorityCode() {
        return priorityCode;
    }

    public void setPriorityCode(int priorityCode) {
        this.priorityCode = priorityCode;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the formatted text, not a Date. Sorting rows by this string orders them by day of
     * month first, so a row made on the 2nd of a later month sorts before one made on the 30th of
     * an earlier month. The pattern uses a 12-hour clock with an AM/PM marker, and the formatter
     * takes the default locale and time zone, so month names and marker text follow the device
     * settings.
     */
    public String getDate() {
        return date;
    }
}
