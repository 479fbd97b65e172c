/*
 * Holds one issue record, mostly as plain get/set pairs over private fields, with a few methods
 * that derive values. getPopular and the two setPopular overloads map between an int field and a
 * Boolean. isClosed reads a nullable Boolean as false, and the zone and ward setters replace null
 * or the text "null" with placeholders. getAuthor, getAssignedTo and getDate build names and a
 * Date from nested objects and created_at. Like InnerFSReport it implements java.io.Serializable
 * without a serialVersionUID, so changing its fields or non-private methods stops earlier
 * serialized copies from loading.
 */
package com.fendevel.smartcity311.network.result;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Viewer;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class InnerIssue implements Serializable {

    private String assignedTo;

    private String issue_number;

    private String _id;

    private String priority_name;

    private String description;

    /**
     * latitude is read and written as a primitive double. getLongitude and setLongitude instead
     * box longitude as Double, although the field itself is primitive.
     */
    private double latitude;

    private double longitude;

    private String title;

    /**
     * Read by getDate, which multiplies it by 1000L to get milliseconds, so it is treated as a
     * count of seconds.
     */
    private int created_at;

    /**
     * Stored as an int and exposed as a Boolean by getPopular. Any non-zero value, such as 2
     * passed to setPopular(int), reads back as true.
     */
    private int popular;

    private String cat_name;

    private String subcat_name;

    /**
     * Boxed Float and null until set, so a caller unboxing it into a float gets
     * NullPointerException while it is null. my_rating below behaves the same way.
     */
    private Float rating;

    private int rate_count;

    private int tag_code;

    private String tag_name;

    private String manual_address;

    private int status_code;

    private String status_name;

    private int followers_count;

    private int notes_count;

    private int comments_count;

    private int priority_code;

    private InnerVideo video_url;

    /**
     * image_url and image1_url are InnerImage objects with separate accessors, while the
     * cat_*_image fields further down are plain strings.
     */
    private InnerImage image_url;

    private InnerImage image1_url;

    private String address;

    private String area;

    /**
     * Boxed and null until set; isClosed reads null as false.
     */
    private Boolean closed;

    /**
     * Starts as false on construction, but setBookmarked accepts null. isBookmarked then returns
     * that null, which throws NullPointerException if a caller unboxes it, for example in an if
     * condition.
     */
    private Boolean is_bookmarked = false;

    private Float my_rating;

    private int cat_id;

    private int subcat_id;

    /**
     * The flag and roadcheckingform are set independently; nothing here requires the form result
     * to be present when the flag is true.
     */
    private boolean is_road_checking_form;

    private RoadCheckingFormResult roadcheckingform;

    private String cat_main_image;

    private String cat_pin_image;

    private String cat_info_image;

    private String complainant_name;

    private InnerUser user;

    private InnerAssigned assigned;

    /**
     * comments, notes and latest_comments are separate lists. Their getters return the stored list
     * itself and the setters keep the caller's list, so edits on either side are shared.
     * comments_count and notes_count are stored apart and are not recomputed from these lists.
     */
    private List<InnerComment> comments;

    private List<InnerComment> notes;

    private boolean is_video_post;

    private List<InnerComment> latest_comments;

    private String zone_name;

    private String ward_name;

    private String zone_id;

    private String ward_id;

    /**
     * Exposed through getListViewers and setListViewers rather than accessors named after the
     * field.
     */
    private List<Viewer> viewers;

    private InnerEscalation escalation;

    private String channel_info;

    private boolean following;

    public String getComplainant_name() {
        return complainant_name;
    }

    public void setComplainant_name(String strComplainantName) {
        complainant_name = strComplainantName;
    }

    public List<Viewer> getListViewers() {
        return viewers;
    }

    public void setListViewers(List<Viewer> listViewers) {
        this.viewers = listViewers;
    }


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException before anything is stored.
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(int created_at) {
        this.created_at = created_at;
    }

    public Boolean getPopular() {

        return popular != 0;
    }

    /**
     * true stores 1 and false stores 0; a null argument throws NullPointerException when unboxed.
     * A call such as setPopular(true) resolves here, since the int overload cannot take a boolean.
     */
    public void setPopular(Boolean popular) {
        this.popular = popular ? 1 : 0;
    }

    public InnerImage getImage_url() {
        return image_url;
    }

    public void setImage_url(InnerImage image_url) {
        this.image_url = image_url;
    }

    public InnerImage getImage1_url() {
        return image1_url;
    }

    public void setImage1_url(InnerImage image1_url) {
        this.image1_url = image1_url;
    }

    public List<InnerComment> getLatest_comments() {
        return latest_comments;
    }

    public void setLatest_comments(List<InnerComment> latest_comments) {
        this.latest_comments = latest_comments;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isClosed() {
        return closed != null && closed;
    }

    /**
     * Autoboxes its primitive argument, so after any call closed is non-null and isClosed returns
     * exactly what was passed.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public int getRateCount() {
        return rate_count;
    }

    public void setRateCount(int rate_count) {
        this.rate_count = rate_count;
    }

    /**
     * Stores the number as is, without folding it to 0 or 1; getPopular still checks only whether
     * it is zero.
     */
    public void setPopular(int popular) {
        this.popular = popular;
    }

    public int getFollowersCount() {
        return followers_count;
    }

    public void setFollowersCount(int followers_count) {
        this.followers_count = followers_count;
    }

    public int getNotesCount() {
        return notes_count;
    }

    public void setNotesCount(int notes_count) {
        this.notes_count = notes_count;
    }

    public int getCommentsCount() {
        return comments_count;
    }

    public void setCommentsCount(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getPriorityCode() {
        return priority_code;
    }

    public void setPriorityCode(int priority_code) {
        this.priority_code = priority_code;
    }

    public InnerUser getUser() {
        return user;
    }

    public void setUser(InnerUser user) {
        this.user = user;
    }

    public Float getMy_rating() {
        return my_rating;
    }

    public void setMy_rating(Float my_rating) {
        this.my_rating = my_rating;
    }

    public List<InnerComment> getComments() {
        return comments;
    }

    public void setComments(List<InnerComment> comments) {
        this.comments = comments;
    }

    public List<InnerComment> getNotes() {
        return notes;
    }

    public void setNotes(List<InnerComment> notes) {
        this.notes = notes;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public String getCatName() {
        return cat_name;
    }

    public void setCatName(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getSubCatName() {
        return subcat_name;
    }

    public void setSubCatName(String subcat_name) {
        this.subcat_name = subcat_name;
    }

    public int getCatId() {
        return cat_id;
    }

    public void setCatId(int cat_id) {
        this.cat_id = cat_id;
    }

    public int getSubCatId() {
        return subcat_id;
    }

    public void setSubCatId(int subcat_id) {
        this.subcat_id = subcat_id;
    }

    public boolean isRoadCheckingForm() {
        return is_road_checking_form;
    }

    public void setIsRoadCheckingForm(boolean is_road_checking_form) {
        this.is_road_checking_form = is_road_checking_form;
    }

    public RoadCheckingFormResult getRoadcheckingform() {
        return roadcheckingform;
    }

    public void setRoadcheckingform(RoadCheckingFormResult roadcheckingform) {
        this.roadcheckingform = roadcheckingform;
    }

    public String getCatMainImage() {
        return cat_main_image;
    }

    public void setCatMainImage(String cat_main_image) {
        this.cat_main_image = cat_main_image;
    }

    public String getCatPinImage() {
        return cat_pin_image;
    }

    public void setCatPinImage(String cat_pin_image) {
        this.cat_pin_image = cat_pin_image;
    }

    public String getCatInfoImage() {
        return cat_info_image;
    }

    public void setCatInfoImage(String cat_info_image) {
        this.cat_info_image = cat_info_image;
    }

    public InnerVideo getVideo_url() {
        return video_url;
    }

    public void setVideo_url(InnerVideo video_url) {
        this.video_url = video_url;
    }

    /**
     * is_video_post and video_url are set separately; the flag is not derived from whether
     * video_url is null.
     */
    public boolean isVideoPost() {
        return is_video_post;
    }

    public void setVideoPost(boolean is_video_post) {
        this.is_video_post = is_video_post;
    }

    public String getZoneName() {
        return zone_name;
    }

    /**
     * Both null and the four-character text "null" become "No Zone". The check is case-sensitive,
     * so "NULL" or an empty string is stored unchanged. If this setter never ran, getZoneName
     * still returns null, not "No Zone".
     */
    public void setZoneName(String zone_name) {
        if (zone_name != null && !zone_name.equals("null")) {
            this.zone_name = zone_name;
        } else {
            this.zone_name = "No Zone";
        }
    }

    public String getWardName() {
        return ward_name;
    }

    /**
     * Same rule as setZoneName, with "No Ward" as the placeholder; ward_id is not checked or
     * changed.
     */
    public void setWardName(String ward_name) {
        if (ward_name != null && !ward_name.equals("null")) {
            this.ward_name = ward_name;
        } else {
            this.ward_name = "No Ward";
        }
    }

    public String getZoneId() {
        return zone_id;
    }

    /**
     * Stores the id unchanged, even when it is null or "null", so zone_id and zone_name can
     * disagree after the zone setter substitutes "No Zone".
     */
    public void setZoneId(String zone_id) {
        this.zone_id = zone_id;
    }

    public String getWardId() {
        return ward_id;
    }

    public void setWardId(String ward_id) {
        this.ward_id = ward_id;
    }

    public Boolean isBookmarked() {
        return is_bookmarked;
    }

    public void setBookmarked(Boolean is_bookmarked) {
        this.is_bookmarked = is_bookmarked;
    }

    public InnerAssigned getAssigned() {
        return assigned;
    }

    public String getChannelInfo() {
        return channel_info;
    }

    public void setChannelInfo(String channel_info) {
        this.channel_info = channel_info;
    }

    public void setAssigned(InnerAssigned assigned) {
        this.assigned = assigned;
    }

    public int getStatusCode() {
        return status_code;
    }

    public void setStatusCode(int status_code) {
        this.status_code = status_code;
    }

    public String getStatusName() {
        return status_name;
    }

    public void setStatusName(String status_name) {
        this.status_name = status_name;
    }

    public String getManualAddress() {
        return manual_address;
    }

    public void setManualAddress(String manual_address) {
        this.manual_address = manual_address;
    }

    public String getTagName() {
        return tag_name;
    }

    public void setTagName(String tag_name) {
        this.tag_name = tag_name;
    }

    public int getTagCode() {
        return tag_code;
    }

    public void setTagCode(int tag_code) {
        this.tag_code = tag_code;
    }

    public String getIssueNumber() {
        return issue_number;
    }

    public void setIssueNumber(String issue_number) {
        this.issue_number = issue_number;
    }

    public String getPriority_name() {
        return priority_name;
    }

    public void setPriority_name(String priority_name) {
        this.priority_name = priority_name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Returns an empty string when no user is set. Otherwise it joins the first and last names
     * with one space, without the trimming and capitalising that getAssignedTo does; a null part
     * appears as the text "null".
     */
    public String getAuthor() {
        if (getUser() != null) {
            return getUser().getFirst_name() + " " + getUser().getLast_name();
        }
        return "";
    }

    public InnerEscalation getEscalation() {
        return escalation;
    }

    public void setEscalation(InnerEscalation escalation) {
        this.escalation = escalation;
    }

    /**
     * Returns "Unassigned" when there is no assignment or no user info. Otherwise both names are
     * trimmed, passed to UMApp.capitalize and joined with one space, like getAuthor. A null
     * first or last name throws NullPointerException at trim.
     */
    public String getAssignedTo() {

        if (getAssigned() != null && getAssigned().getUserInfo() != null)
            return String.format("%s %s", UMApp.capitalize(getAssigned().getUserInfo().getFirst_name().trim()),
                    UMApp.capitalize(getAssigned().getUserInfo().getLast_name().trim()));

        return "Unassigned";
    }

    /**
     * Multiplies by 1000L so the product is computed as a long: created_at 90 gives a Date 90,000
     * ms after the epoch. Each call returns a new Date, so changing it does not affect this issue.
     */
    public Date getDate() {
        return new Date(getCreatedAt() * 1000L);
    }
}
