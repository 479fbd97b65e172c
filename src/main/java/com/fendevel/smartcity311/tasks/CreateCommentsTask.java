/*
 * Sends one comment or issue action to WebService.createComment when the task runs, passing the id
 * and optional text from execute() together with every value gathered by the setters. The setters
 * must be called before execute(), because doInBackground reads the fields only at that point.
 * Fields never set go through as null, or as false for isReport. The CommentResult is kept for
 * getResult. The run counts as a success only when a result came back with isSuccess true; any
 * exception ends in false.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.CommentResult;

import java.util.List;

/**
 * Adds a comment, a note or an action (assign, status, tag, priority, zone or category change) to
 * an issue or a report. execute(id, text). type names what is commented (or the action), the
 * other setters carry the action's values; photos go up under the names of
 * setListPhotoParmsName, their local paths in setListPhotoParmsValue.
 */
public class CreateCommentsTask extends NetworkTask {

    private CommentResult result;
    private String type;
    private String objectType;
    /**
     * Defaults to false, so the target is sent as an issue unless setReport(true) is called.
     */
    private boolean isReport = false;
    private String issueStatusCode;
    private String issueStatusName;
    private String issueTagCode;
    private String issueTagName;
    /**
     * Boxed, unlike its int setter, so it stays null and is passed as null when
     * setIssuePriorityCode is never called.
     */
    private Integer issuePriorityCode;
    private String userId;
    /**
     * Boxed like issuePriorityCode: null until setCatId is called, and the same holds for
     * subcatId.
     */
    private Integer catId;
    private Integer subcatId;
    private String zoneId;
    private String zoneName;
    private String wardId;
    private String wardName;
    private String remark;
    /**
     * Handed to createComment as is together with listPhotoParmsValue; either list may be null
     * when no photos are attached.
     */
    private List<String> listPhotoParmsName;
    private List<String> listPhotoParmsValue;

    /**
     * A photo picked for a comment, kept by the comment screens until it is sent.
     */
    public static class TempPhoto {
    }

    /**
     * Uses an empty progress message; the listener given here is the one used for this run.
     */
    public CreateCommentsTask(Context context, NetworkTaskListener listener) {
        super(context, "", listener);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params[0] is required: without it the array access throws, the generic catch prints
            // it, and the run returns false. params[1] is optional and becomes null when only the
            // id is passed, e.g. execute("42") sends no text.
            result = new WebService().createComment(params[0], params.length > 1 ? params[1] : null, type, objectType,
                    isReport, issueStatusCode, issueStatusName, issueTagCode, issueTagName, issuePriorityCode, userId,
                    catId, subcatId, zoneId, zoneName, wardId, wardName, remark, listPhotoParmsName,
                    listPhotoParmsValue);
            // A null result and a result with isSuccess false both give false; getResult still
            // returns whatever came back.
            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after one of the catches, so every exception, network or otherwise, turns
        // into a plain false with no result stored beyond what was assigned before it.
        return false;
    }

    public CommentResult getResult() {
        return result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setReport(boolean isReport) {
        this.isReport = isReport;
    }

    public void setIssueStatusCode(String issueStatusCode) {
        this.issueStatusCode = issueStatusCode;
    }

    public void setIssueStatusName(String issueStatusName) {
        this.issueStatusName = issueStatusName;
    }

    public void setIssueTagCode(String issueTagCode) {
        this.issueTagCode = issueTagCode;
    }

    public void setIssueTagName(String issueTagName) {
        this.issueTagName = issueTagName;
    }

    /**
     * Takes an int that is autoboxed into the Integer field, so once called the value can no
     * longer be null.
     */
    public void setIssuePriorityCode(int issuePriorityCode) {
        this.issuePriorityCode = issuePriorityCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setSubcatId(int subcatId) {
        this.subcatId = subcatId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setWardId(String wardId) {
        this.wardId = wardId;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setListPhotoParmsName(List<String> listPhotoParmsName) {
        this.listPhotoParmsName = listPhotoParmsName;
    }

    public void setListPhotoParmsValue(List<String> listPhotoParmsValue) {
        this.listPhotoParmsValue = listPhotoParmsValue;
    }
}
