/*
 * Loads one page of issues tied to the current user and turns the server's issues into Issue
 * models. Which issues are loaded depends on the requestType fixed at construction. The background
 * step maps requestType onto the search service's report-type and search-type arguments. It always
 * sorts by "recent" and passes any zone, designation and status filters set beforehand. After a
 * call it records the server's total page count and the page that came back. A caller can then set
 * a higher page with setPage and run a new task for the next page.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.InnerIssue;
import com.fendevel.smartcity311.network.result.IssuesResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RequestMyStuffsTask extends NetworkTask {

    private IssuesResult result;
    private String requestType;

    /**
     * Page numbers start at 1; pageCount and lastReceivedPage stay 0 until a response arrives.
     */
    private int page = 1;
    private int pageCount = 0;
    private int lastReceivedPage = 0;
    private String zoneId;
    private String designation;
    private String statusCode;

    public RequestMyStuffsTask(Context context, String requestType) {
        super(context, context.getResources().getString(R.string.msg_load_my_stuffs), null);
        this.requestType = requestType;
    }

    public void setListener(NetworkTaskListener networkTaskListener) {
        this.networkTaskListener = networkTaskListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        try {

            String sortType = "recent";
            String searchType = null;
            String reportSearchType = null;
            // Example: "closed" searches the user's own reports with search type "closed", while
            // "reported" searches the same reports with no search type. Any requestType not listed
            // leaves both types null. A null requestType throws here and is caught below, so the
            // task returns false.
            if (requestType.equals("reported")) {
                reportSearchType="mine";
                searchType = null;
            }else if (requestType.equals("following")) {
                reportSearchType="following";
                searchType = null;
            } else if (requestType.equals("closed")) {
                searchType = "closed";
                reportSearchType="mine";
            }
            else if (requestType.equals("voted")) {
                reportSearchType="rated";
                searchType = null;
            } else if (requestType.equals("commented")) {
                reportSearchType="commented";
                searchType = null;
            } else if (requestType.equals("mineroadcheckingforms")) {
                reportSearchType="mineroadcheckingforms";
                searchType = null;
            }
            else if (requestType.equals("roadcheckingforms")) {
                reportSearchType="roadcheckingforms";
                searchType = null;
            }


            // Apart from the two types, only page, designation, zoneId and statusCode change
            // between runs; every other argument is a constant.
            result = new WebService().searchIssues(reportSearchType, sortType, searchType, null, 750, null, null, null, null, null, page, null, false, false, null, null, false, null, null, null,designation,zoneId,statusCode);
            pageCount = result.getTotalPages();
            // lastReceivedPage only moves when the call and the page-count read both complete, so
            // it reflects the last page actually loaded.
            lastReceivedPage = page;

            return result != null && result.isSuccess();

        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public IssuesResult getResult() {
        return result;
    }

    /**
     * Builds a new list on every call, so changing it does not touch the stored response. With no
     * response yet, it returns an empty list.
     */
    public List<Issue> getIssues() {

        List<Issue> issues = new ArrayList<Issue>();

        if (result == null)
            return issues;

        List<InnerIssue> innerIssues = result.getIssues();
        for (InnerIssue innerIssue : innerIssues) {
            Issue issue = new Issue();
            issue.setIssueId(innerIssue.get_id());
            issue.setDescription(innerIssue.getDescription());
            issue.setTitle(innerIssue.getTitle());
            issue.setCategory(innerIssue.getCatName());
            issue.setSubCategory(innerIssue.getSubCatName());
            // The avatar uses the user's thumbnail image, while the picture uses the issue's
            // medium image. The author is first and last name joined by one space.
            issue.setAvatar(innerIssue.getUser().getAvatar_url().getThumb());
            issue.setAuthor(innerIssue.getUser().getFirst_name() + " " + innerIssue.getUser().getLast_name());
            issue.setAddress(innerIssue.getAddress());
            issue.setRating(innerIssue.getRating());
            issue.setRatingCount(innerIssue.getRateCount());
            issue.setPicture(innerIssue.getImage_url().getMedium());
            issue.setMyRating(innerIssue.getMy_rating());
            issue.setLatitude(innerIssue.getLatitude());
            issue.setLongitude(innerIssue.getLongitude());
            issue.setFollow(innerIssue.isFollowing());
            issue.setCategoryId(innerIssue.getCatId());
            issue.setCatInfoImage(innerIssue.getCatInfoImage());
            issue.setCatMainImage(innerIssue.getCatMainImage());
            issue.setCatPinImage(innerIssue.getCatPinImage());
            issue.setSubCategoryId(innerIssue.getSubCatId());
            Date date = new Date();
            // The value is multiplied by 1000 to get the milliseconds Date expects, for example
            // 1,000,000 becomes 1,000,000,000. Casting to long before the multiply keeps the
            // product within long range.
            date.setTime(((long) innerIssue.getCreatedAt()) * 1000L);
            issue.setDate(date);
            issue.setRoadcheckingform(innerIssue.getRoadcheckingform());
            issue.setVideoPost(innerIssue.isVideoPost());

            // The video thumbnail and original link are read only for video posts, so non-video
            // issues keep those fields unset.
            if(innerIssue.isVideoPost()){
                issue.setVideoThumb(innerIssue.getVideo_url().getThumb());
                issue.setVideoOriginalUrl(innerIssue.getVideo_url().getOriginal());
            }

            issue.setClosed(innerIssue.isClosed());

            issues.add(issue);
        }

        return issues;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getLastReceivedPage() {
        return lastReceivedPage;
    }

    public void setLastReceivedPage(int lastReceivedPage) {
        this.lastReceivedPage = lastReceivedPage;
    }
}
