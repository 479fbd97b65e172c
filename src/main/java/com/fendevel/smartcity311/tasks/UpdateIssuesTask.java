/*
 * Fetches one page of issues in the background with the filters the caller set, then rewrites the
 * local Issue table through DBHelper before returning. The table is therefore ready when
 * NetworkTask notifies the listener. toIssue maps each answer issue to an Issue row and is reused
 * by toIssues, which also accepts answers that carry field reports instead of issues. A failing
 * answer keeps its error for getError. An exception returns false, and any table changes already
 * made by then stay.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;
import android.location.Location;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerError;
import com.fendevel.smartcity311.network.result.InnerIssue;
import com.fendevel.smartcity311.network.result.IssuesResult;
import com.fendevel.smartcity311.utils.Prefs;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads one page of the citizen issue feed with the home screen's filters into the local Issue
 * table, which the feed and the map show. Page 1 (or a map load) replaces the rows, later pages
 * add to them. On success the page count and this page go to Prefs.
 */
public class UpdateIssuesTask extends NetworkTask {

    private IssuesResult result;
    private InnerError error;
    private LatLngBounds bound;
    /**
     * Defaults to 1, and any page at or below 1 counts as a first page when deciding whether to
     * clear the table.
     */
    private int page = 1;
    private String type;
    private String status;
    private String sort;
    private String showCitizenIssue;
    /**
     * Zero unless setRadius is called; it is sent together with location, which is null unless
     * set.
     */
    private int radius;
    private Location location;
    /**
     * When true, the table is cleared whatever the page, so after a map load it holds only this
     * answer.
     */
    private boolean showMap = false;
    private String start_date;
    private String end_date;
    private List<Integer> categories;
    private List<Integer> subCategories;
    private List<String> zones;
    private String keyword;

    public UpdateIssuesTask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The literal false and null arguments are the same on every run of this task; only
            // the values with setters vary between calls.
            result = new WebService().searchIssues(type, sort, status, location, radius, bound, start_date, end_date,
                    categories, subCategories, page, zones, showMap, false, keyword, showCitizenIssue, false, null,
                    null, null, null, null, null);
            // A null answer returns false with error still null, so callers must allow for
            // getError being null after a failure.
            if (result == null)
                return false;
            if (!result.isSuccess()) {
                error = result.getError();
                return false;
            }

            DBHelper dbHelper = UMApp.getApp().getDbHelper();
            // Page 1 deletes every Issue row and inserts this page. Page 3 with showMap false
            // keeps the rows already there and adds page 3's. Page 3 with showMap true deletes
            // first. Deleting happens before the null check on getIssues, so a successful first
            // page with no issue list leaves the table empty.
            if (page <= 1 || showMap)
                dbHelper.deleteAll(Issue.class);
            if (result.getIssues() != null) {
                for (InnerIssue innerIssue : result.getIssues())
                    dbHelper.fillObject(Issue.class, toIssue(innerIssue));
            }

            Prefs prefs = UMApp.getApp().getPrefs();
            // Written after the table and only on success, into the same Prefs values the other
            // paged tasks use.
            prefs.setPagesCount(result.getTotalPages());
            prefs.setLastReceivedPage(page);
            return true;
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An Issue row made from an issue of a search answer.
     */
    static Issue toIssue(InnerIssue innerIssue) {
        Issue issue = new Issue();
        issue.setIssueId(innerIssue.get_id());
        issue.setIssueNumber(innerIssue.getIssueNumber());
        issue.setTitle(innerIssue.getTitle());
        issue.setDescription(innerIssue.getDescription());
        issue.setCategory(innerIssue.getCatName());
        issue.setCategoryId(innerIssue.getCatId());
        issue.setSubCategory(innerIssue.getSubCatName());
        issue.setSubCategoryId(innerIssue.getSubCatId());
        issue.setCatInfoImage(innerIssue.getCatInfoImage());
        issue.setCatMainImage(innerIssue.getCatMainImage());
        issue.setCatPinImage(innerIssue.getCatPinImage());
        // Author, avatar, user id, role and designation come only from a present user; without one
        // these fields keep the Issue defaults.
        if (innerIssue.getUser() != null) {
            // With first and last names X and Y the author is "X Y"; string concatenation turns a
            // null part into the text null.
            issue.setAuthor(innerIssue.getUser().getFirst_name() + " " + innerIssue.getUser().getLast_name());
            if (innerIssue.getUser().getAvatar_url() != null)
                issue.setAvatar(innerIssue.getUser().getAvatar_url().getThumb());
            issue.setUserId(innerIssue.getUser().getId());
            issue.setUserRole(innerIssue.getUser().getUserRole());
            issue.setDesignation(innerIssue.getUser().getDesignation());
        }
        issue.setComplainant_name(innerIssue.getComplainant_name());
        issue.setAddress(innerIssue.getAddress());
        issue.setLatitude(innerIssue.getLatitude());
        // A missing longitude is stored as 0.
        issue.setLongitude(innerIssue.getLongitude() == null ? 0 : innerIssue.getLongitude());
        if (innerIssue.getImage_url() != null)
            issue.setPicture(innerIssue.getImage_url().getMedium());
        issue.setVideoPost(innerIssue.isVideoPost());
        // Video links are copied only for video posts that carry a video URL; other issues keep
        // the Issue defaults for them.
        if (innerIssue.isVideoPost() && innerIssue.getVideo_url() != null) {
            issue.setVideoThumb(innerIssue.getVideo_url().getThumb());
            issue.setVideoOriginalUrl(innerIssue.getVideo_url().getOriginal());
        }
        issue.setRating(innerIssue.getRating());
        issue.setRatingCount(innerIssue.getRateCount());
        issue.setMyRating(innerIssue.getMy_rating());
        issue.setFollow(innerIssue.isFollowing());
        issue.setClosed(innerIssue.isClosed());
        // A null bookmark flag is stored as false.
        issue.setBookmarked(Boolean.TRUE.equals(innerIssue.isBookmarked()));
        issue.setCommentSize(innerIssue.getCommentsCount());
        issue.setStatusCode(innerIssue.getStatusCode());
        issue.setStatusName(innerIssue.getStatusName());
        issue.setTagCode(innerIssue.getTagCode());
        issue.setTagName(innerIssue.getTagName());
        issue.setPriorityCode(innerIssue.getPriorityCode());
        issue.setPriorityName(innerIssue.getPriority_name());
        issue.setAssignedTo(innerIssue.getAssignedTo());
        // The assigned user id needs both the assigned record and its user info; if either is
        // missing it is not set.
        if (innerIssue.getAssigned() != null && innerIssue.getAssigned().getUserInfo() != null)
            issue.setAssignedUserId(innerIssue.getAssigned().getUserInfo().getId());
        issue.setZoneName(innerIssue.getZoneName());
        issue.setWardName(innerIssue.getWardName());
        issue.setRoadCheckingForm(innerIssue.isRoadCheckingForm());
        issue.setRoadcheckingform(innerIssue.getRoadcheckingform());
        Date date = new Date();
        // The value is treated as seconds and cast to long before multiplying by 1000L. For
        // example, 1500000000 becomes 1500000000000 milliseconds, which would overflow if the
        // multiplication were done in int.
        date.setTime(((long) innerIssue.getCreatedAt()) * 1000L);
        issue.setDate(date);
        return issue;
    }

    /**
     * Issue rows made from the issues (or field reports) of an answer; empty without one.
     */
    static List<Issue> toIssues(IssuesResult result) {
        List<Issue> issues = new ArrayList<Issue>();
        if (result == null)
            return issues;
        // Issues take priority: field reports are used only when the issue list is null, so an
        // empty but present issue list yields no rows even if field reports exist.
        List<InnerIssue> innerIssues = result.getIssues() != null ? result.getIssues() : result.getFieldreports();
        if (innerIssues != null) {
            for (InnerIssue innerIssue : innerIssues)
                issues.add(toIssue(innerIssue));
        }
        return issues;
    }

    public IssuesResult getResult() {
        return result;
    }

    public InnerError getError() {
        return error;
    }

    public void setBound(LatLngBounds bound) {
        this.bound = bound;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setShowCitizenIssue(String showCitizenIssue) {
        this.showCitizenIssue = showCitizenIssue;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setShowMap(boolean showMap) {
        this.showMap = showMap;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

    public void setSubCategories(List<Integer> subCategories) {
        this.subCategories = subCategories;
    }

    public void setZones(List<String> zones) {
        this.zones = zones;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
