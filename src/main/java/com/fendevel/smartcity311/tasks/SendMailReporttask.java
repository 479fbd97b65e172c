/*
 * Sends a report by mail on a background thread, choosing one of five WebService mail calls from
 * the type set before the task starts. params[1] goes to every call, and params[0] goes to the
 * citizen-issue and generic calls. The project, document and issue ids come from the setters. The
 * outcome is whether a non-null SimpleResult reports success, and any exception yields false.
 */
package com.fendevel.smartcity311.tasks;

import android.content.Context;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.NetworkException;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.network.result.SimpleResult;

public class SendMailReporttask extends NetworkTask {

    private SimpleResult result;
    private String type;
    /**
     * Used only by the document_report branch, together with documentTypeId.
     */
    private String transactionNumber;
    private String documentTypeId;
    private String projectId;
    private String projectTrackingId;
    /**
     * Read only when choosing and calling sendGeoMineMail.
     */
    private String issueId;

    public SendMailReporttask(Context context) {
        super(context, "", null);
    }

    public void setListener(NetworkTaskListener listener) {
        networkTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // type must be set first: a null type makes equals throw, and the generic catch turns
            // that into false.
            if (type.equals("project_tracking")) {
                // A non-empty tracking id selects the PDF mail for that tracking entry. A null or
                // empty id falls back to the project-level mail.
                if (projectTrackingId != null && !projectTrackingId.equals(""))
                    result = new WebService().sendMailProjectReportPDF(params[1], projectId, projectTrackingId);
                else
                    result = new WebService().sendMailProjectReport(params[1], projectId);
            } else if (type.equals("document_report")) {
                // type is also sent as the last argument, so the call always receives
                // "document_report" here.
                result = new WebService().sendMailDocumentReport(transactionNumber, documentTypeId, params[1], type);
            } else if ((type.equals("citizen_issue") || type.equals("citizen_issue_multiple")) && params[0] != null)
                result = new WebService().sendMailIssue(params[0], params[1]);
            else if (issueId != null && (type.equals("spotreport") || type.equals("lease")|| type.equals("leasereport")) || type.equals(context.getResources().getString(R.string.type_lease_technical_report))
                    || type.equals(context.getString(R.string.type_stockiest_report))
                    || type.equals(context.getString(R.string.type_quarrypermits_report))
                    || type.equals(context.getString(R.string.type_fs_order))
                    || type.equals(context.getString(R.string.type_fs_report)))
                result = new WebService().sendGeoMineMail(issueId, params[1], type);
            else
                result = new WebService().sendMailReport(params[0], params[1], type);

            return result != null && result.isSuccess();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public SimpleResult getResult() {
        return result;
    }

    public void setResult(SimpleResult result) {
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getDocumentTypeId() {
        return documentTypeId;
    }

    public void setDocumentTypeId(String documentTypeId) {
        this.documentTypeId = documentTypeId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectTrackingId() {
        return projectTrackingId;
    }

    public void setProjectTrackingId(String projectTrackingId) {
        this.projectTrackingId = projectTrackingId;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }
}
