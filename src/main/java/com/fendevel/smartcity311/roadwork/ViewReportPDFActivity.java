/*
 * Shows a server-built report in a WebView and lets the user forward it by email. onCreate reads
 * the report type and ids from the intent extras and picks the WebService method that builds the
 * URL for that type. The road checking form is the default when no type is given. InitControls
 * sets up the WebView for zoomable, fit-to-width viewing and loads that URL, showing a blocking
 * progress dialog from page start to page finish, unless there is no network connection.
 * onClickSendMail passes the same type and ids on to RCFSendMailActivity.
 */
package com.fendevel.smartcity311.roadwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.WebService;
import com.fendevel.smartcity311.utils.CheckupUtils;

public class ViewReportPDFActivity extends Activity {

    /**
     * Extra keys used both to read this screen's arguments and to forward them in onClickSendMail.
     */
    public static String EXTRA_PROJECT_ID = "extra.project.id";
    public static String EXTRA_PROJECT_TRACKING_ID = "extra.project.tracking.id";
    public static String EXTRA_REPORT_ID = "extra.report.id";
    public static String EXTRA_REPORT_TYPE = "extra.report.type";
    public static String EXTRA_ISSUE_ID = "extra.issue.id";

    ImageView imgSendMail;
    private WebView webView;
    private ProgressDialog pd ;
    /**
     * Set by the type chain in onCreate; it stays empty when no branch matches.
     */
    private String PDF_URL = "";
    private String projectID = "";
    private String reportID = "";
    /**
     * Used when the intent carries no type extra.
     */
    private String type =  "rcf";
    /**
     * Read only by the document and consolidated report types; both start empty, so a missing
     * extra yields an empty string rather than null.
     */
    private String transactionNumber ="";
    private String documentTypeId ="";
    private String projectTrackingId;
    private String issueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_report_pdf);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reportID = extras.getString(EXTRA_REPORT_ID);
            if(extras.containsKey(EXTRA_REPORT_TYPE)) {
                type = extras.getString(EXTRA_REPORT_TYPE);
            }
            if(extras.containsKey(EXTRA_PROJECT_ID)) {
                projectID = extras.getString(EXTRA_PROJECT_ID);
            }
            if(extras.containsKey("transaction_number")) {
                transactionNumber = extras.getString("transaction_number");
            }
            if(extras.containsKey("document_type_id")) {
                documentTypeId = extras.getString("document_type_id");
            }
            if (extras.containsKey(EXTRA_PROJECT_TRACKING_ID)) {
                projectTrackingId = extras.getString(EXTRA_PROJECT_TRACKING_ID);
            }
            if (extras.containsKey(EXTRA_ISSUE_ID)) {
                issueId = extras.getString(EXTRA_ISSUE_ID);
            }
        }

        // Road Checking form type
        if(type.equals("rcf")){
            PDF_URL = new WebService().getRoadCheckingFormPDFURL(reportID);
        } // Field Report type
        else if(type.equals("field_report")){
            PDF_URL = new WebService().getReportPDFURL(reportID);
        }// Document Report type
        else if(type.equals("document_report")){
            PDF_URL = new WebService().getDocumentReportPDFURL(transactionNumber,documentTypeId);
        }//Consolidated report
        else if(type.equals("yojana_consolidated")){
            PDF_URL = new WebService().getConsolidatedReportPDFURL(documentTypeId);
        } //Project Report type
        else if(type.equals("project_tracking") && projectID != null && projectTrackingId != null) {
            PDF_URL = new WebService().getProjectReportPDFURL(projectID, projectTrackingId);
        } // Spot Report type
        else if(type.equals(getResources().getString(R.string.spot_report_type)) && issueId != null){
            PDF_URL = new WebService().getProjectSportReportPDFURL(issueId);
        } //  FS Order type
        else if(type.equals(getResources().getString(R.string.type_fs_order)) && issueId != null){
            PDF_URL = new WebService().getFSOrderPDFURL(issueId);
        } // Lease type
        else if(type.equals("lease") && issueId != null) {
            PDF_URL = new WebService().getLeasePDFURL(issueId);
        } else if (type.equals("leasereport") && issueId != null) {
            PDF_URL = new WebService().getLeaseReportPDF(issueId);
        }//Citizen Issue Report
        else if (type.equals("citizen_issue") && reportID != null) {
            PDF_URL = new WebService().getIssuePDFURL(reportID);
        }

        InitControls();
    }

    void InitControls() {
        imgSendMail = (ImageView)findViewById(R.id.imgSendMail);
        // The mail icon is hidden only for the consolidated report type.
        if(type.equals("yojana_consolidated"))
            imgSendMail.setVisibility(View.GONE);

        webView = (WebView)findViewById(R.id.webView);
        // With no connection, setup stops here: no dialog is created, nothing is loaded and pd
        // stays null.
        if(noInternet())
            return;

        pd = new ProgressDialog(this);
        // The dialog cannot be cancelled, so only onPageFinished or onDestroy closes it.
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));

        // Overview mode plus a wide viewport, with an initial scale of 1, shows the page zoomed
        // out to the screen width, and pinch zoom stays available.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setInitialScale(1);



        // Hides the on-screen zoom buttons on newer API levels and keeps pinch zoom.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            webView.getSettings().setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A process-wide switch that makes WebView draw the whole document rather than only
            // its visible part.
            WebView.enableSlowWholeDocumentDraw();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors show the WebView's description in a short toast.
                Toast.makeText(ViewReportPDFActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // A page start can fire more than once, for example on redirects, so the dialog is
                // shown only if it is not already up.
                if (!pd.isShowing())
                    pd.show();
            }
            public void onPageFinished(WebView view, String url) {
                pd.dismiss();
            }
        });
        webView.loadUrl(PDF_URL);
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    public void onClickSendMail(View view){
        // Logs an analytics event, then forwards the type and all ids and numbers this screen
        // received.
        FlurryAgent.logEvent("View Form - Send Email Button Clicked");
        Intent intent = new Intent(ViewReportPDFActivity.this, RCFSendMailActivity.class);
        intent.putExtra(EXTRA_REPORT_TYPE, type);
        intent.putExtra(EXTRA_REPORT_ID, reportID);
        intent.putExtra(EXTRA_PROJECT_TRACKING_ID, projectTrackingId);
        intent.putExtra(EXTRA_PROJECT_ID, projectID);
        intent.putExtra(EXTRA_REPORT_ID, reportID);
        intent.putExtra(EXTRA_ISSUE_ID, issueId);
        intent.putExtra("document_type_id", documentTypeId);
        intent.putExtra("transaction_number", transactionNumber);
        ViewReportPDFActivity.this.startActivity(intent);
    }

    public void btnBackClick(View view){
        finish();
    }

    @Override
    protected void onDestroy() {
        // pd is null when InitControls returned early for lack of a connection. A dialog still
        // showing is dismissed before the activity goes away.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
    }
}
