/*
 * Holds one issue as an ORMLite row. The generated int id is the local key and issue_id is the
 * server's id; most other fields copy server values such as category images, author, location,
 * media, rating, status, tag, priority, assignment, zone and ward. Comments belong to the issue
 * through a lazily loaded ORMLite foreign collection. The road checking form object and the
 * grouping fields live only in memory. setRoadcheckingform keeps the stored roadCheckingForm flag
 * in step with the form object.
 */
package com.fendevel.smartcity311.model;

import com.fendevel.smartcity311.network.result.RoadCheckingFormResult;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An issue or report as the lists keep it: built from a server InnerIssue by the tasks and stored
 * in the Issue table, where rows are found by the server id in the issue_id column.
 */
@DatabaseTable
public class Issue {

    /**
     * Local key assigned on insert; it is unrelated to the server id in issue_id, so the two must
     * not be swapped for one another.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * ORMLite names each column after its field, so renaming issue_id, or any other mapped field,
     * changes the column that queries use, and existing tables no longer match.
     */
    @DatabaseField
    private String issue_id;

    @DatabaseField
    private String issueNumber;

    @DatabaseField
    private String title;

    @DatabaseField
    private String description;

    @DatabaseField
    private String category;

    @DatabaseField
    private int categoryId;

    @DatabaseField
    private String subCategory;

    @DatabaseField
    private int subCategoryId;

    /**
     * The three category image references are copied into each issue, so they keep the values they
     * had when the issue was stored.
     */
    @DatabaseField
    private String catInfoImage;

    @DatabaseField
    private String catMainImage;

    @DatabaseField
    private String catPinImage;

    @DatabaseField
    private String author;

    @DatabaseField
    private String avatar;

    @DatabaseField
    private String userId;

    /**
     * A boxed Integer, so a missing role is stored as null, unlike the int codes below, which read
     * back as 0.
     */
    @DatabaseField
    private Integer userRole;

    @DatabaseField
    private String designation;

    @DatabaseField
    private String complainant_name;

    @DatabaseField
    private String report_number;

    @DatabaseField
    private String address;

    /**
     * Plain doubles, so an issue stored without a location reads as 0,0. That is a valid
     * coordinate, so the value alone cannot show that the location is missing.
     */
    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private String picture;

    @DatabaseField
    private boolean videoPost;

    @DatabaseField
    private String videoThumb;

    @DatabaseField
    private String videoOriginalUrl;

    /**
     * rating and myRating are Float so that "no rating" can be null; ratingCount is an int and
     * starts at 0.
     */
    @DatabaseField
    private Float rating;

    @DatabaseField
    private int ratingCount;

    @DatabaseField
    private Float myRating;

    /**
     * follow, closed and bookmarked are primitive booleans and are false on a new object until a
     * setter changes them.
     */
    @DatabaseField
    private boolean follow;

    @DatabaseField
    private boolean closed;

    @DatabaseField
    private boolean bookmarked;

    /**
     * A count stored alongside the issue, separate from the comments collection. It can differ
     * from the number of Comment rows held locally for this issue.
     */
    @DatabaseField
    private int commentSize;

    /**
     * Each int code defaults to 0 on a new object and sits beside the display name it goes with.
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
     * The assignee is kept as both a display name and a user id; neither setter checks that the
     * two match.
     */
    @DatabaseField
    private String assignedTo;

    @DatabaseField
    private String assignedUserId;

    @DatabaseField
    private String zoneName;

    @DatabaseField
    private String wardName;

    /**
     * Mapped as a DATE column, so ORMLite writes and reads a java.util.Date for this field.
     */
    @DatabaseField(dataType = DataType.DATE)
    private Date date;

    /**
     * Set with the form itself, so that a stored row still knows it was a road checking form.
     */
    @DatabaseField
    private boolean roadCheckingForm;

    /**
     * ORMLite fills this field only for issues it loads from the database; on an issue built with
     * new it stays null. Because eager is false, each pass over the collection queries the Comment
     * table. orderColumnName "id" returns the comments in order of their local ids.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "id")
    private ForeignCollection<Comment> comments;

    /**
     * Not columns: the road checking form of a submitted form, and the list state of the grouped
     * report screens (header row of a group, its issue count, the check box).
     */
    private RoadCheckingFormResult roadcheckingform;
    /**
     * header marks an Issue object that stands for a group heading in a grouped list, and
     * zoneIssueCount holds that group's count. Both are lost when the row is stored and read back.
     */
    private boolean header;
    private int zoneIssueCount;
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public String getIssueId() {
        return issue_id;
    }

    public void setIssueId(String issue_id) {
        this.issue_id = issue_id;
    }

    public String getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(String issueNumber) {
        this.issueNumber = issueNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public int getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getCatInfoImage() {
        return catInfoImage;
    }

    public void setCatInfoImage(String catInfoImage) {
        this.catInfoImage = catInfoImage;
    }

    public String getCatMainImage() {
        return catMainImage;
    }

    public void setCatMainImage(String catMainImage) {
        this.catMainImage = catMainImage;
    }

    public String getCatPinImage() {
        return catPinImage;
    }

    public void setCatPinImage(String catPinImage) {
        this.catPinImage = catPinImage;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getUserRole() {
        return userRole;
    }

    public void setUserRole(Integer userRole) {
        this.userRole = userRole;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getComplainant_name() {
        return complainant_name;
    }

    public void setComplainant_name(String complainant_name) {
        this.complainant_name = complainant_name;
    }

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isVideoPost() {
        return videoPost;
    }

    public void setVideoPost(boolean videoPost) {
        this.videoPost = videoPost;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getVideoOriginalUrl() {
        return videoOriginalUrl;
    }

    public void setVideoOriginalUrl(String videoOriginalUrl) {
        this.videoOriginalUrl = videoOriginalUrl;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public Float getMyRating() {
        return myRating;
    }

    public void setMyRating(Float myRating) {
        this.myRating = myRating;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public int getCommentSize() {
        return commentSize;
    }

    public void setCommentSize(int commentSize) {
        this.commentSize = commentSize;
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

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getAssignedUserId() {
        return assignedUserId;
    }

    public void setAssignedUserId(String assignedUserId) {
        this.assignedUserId = assignedUserId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getWardName() {
        return wardName;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Null for an issue not loaded through ORMLite. Iterating this lazy collection opens a
     * database cursor; the cursor is closed when the loop runs to the end, and a loop that stops
     * early must close it itself.
     */
    public ForeignCollection<Comment> getComments() {
        return comments;
    }

    /**
     * Always null for an issue read back from the table, because the form object is not a column;
     * isRoadCheckingForm gives the stored answer.
     */
    public RoadCheckingFormResult getRoadcheckingform() {
        return roadcheckingform;
    }

    /**
     * Setting the form also sets the stored flag. A non-null form makes it true and null makes it
     * false, so clearing the form clears the flag too.
     */
    public void setRoadcheckingform(RoadCheckingFormResult roadcheckingform) {
        this.roadcheckingform = roadcheckingform;
        this.roadCheckingForm = roadcheckingform != null;
    }

    public boolean isRoadCheckingForm() {
        return roadCheckingForm;
    }

    /**
     * Sets the flag alone, so afterwards the flag and the form object can disagree, for example
     * true with a null form.
     */
    public void setRoadCheckingForm(boolean roadCheckingForm) {
        this.roadCheckingForm = roadCheckingForm;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    /**
     * Only a setter exists here; the count is kept in memory for list display.
     */
    public void setZoneIssueCount(int zoneIssueCount) {
        this.zoneIssueCount = zoneIssueCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only the in-memory check box state; saving the issue does not keep it.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
