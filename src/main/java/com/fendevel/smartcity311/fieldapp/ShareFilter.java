/*
 * Routes an incoming link to the report or detail screen it names, then closes itself. For a
 * logged-in user, the data URI is tested against fixed path keywords in a set order. The first
 * keyword in that order that the URI contains wins, and every character after that keyword's first
 * occurrence is sent as "extra.issue.id". A link matching no keyword opens MessageActivity with an
 * error text, and a user who is not logged in is sent to StartActivity without the link.
 */
package com.fendevel.smartcity311.fieldapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.MessageActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseDetailsActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.ViewFSReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.leaseinspection.ViewLeaseReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.quarrypermit.ViewQuarryPermitReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoadDetailActivity;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewLeaseTechnicleReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.stockiest.ViewStokiestReportPDFActivity;

/**
 * Entry point for shared links. The first "<keyword>/" found in the data URI picks the screen, and the
 * text after "<keyword>/" is passed as "extra.issue.id".
 */
public class ShareFilter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The login check comes first, so for a signed-out user the link is never parsed.
        if(UMApp.getApp().getPrefs().isLogged()){
            // With no data URI, nothing is started and this activity is not finished.
            if (getIntent().getData() != null) {
                // Example: ".../truckchecking/123" opens RoadDetailActivity with id "123";
                // anything after the keyword, such as a query string, stays in the id.
                if(getIntent().getData().toString().contains("truckchecking/")) {
                    Intent intent = new Intent(ShareFilter.this, RoadDetailActivity.class);
                    // indexOf finds the first occurrence, so text before the keyword, such as the
                    // host, never becomes part of the id.
                    intent.putExtra("extra.issue.id",
                            getIntent().getData().toString().substring(getIntent().getData().toString()
                                    .indexOf("truckchecking/") + "truckchecking/".length()));
                    startActivity(intent);
                    // Finishing right after startActivity keeps this routing screen out of the
                    // back stack.
                    finish();
                }else if(getIntent().getData().toString().contains("stockiestinspection/")) {
                    Intent intent = new Intent(ShareFilter.this, ViewStokiestReportPDFActivity.class);
                    intent.putExtra("extra.issue.id",
                            getIntent().getData().toString().substring(getIntent().getData().toString()
                                    .indexOf("stockiestinspection/") + "stockiestinspection/".length()));
                    startActivity(intent);
                    finish();
                }else if(getIntent().getData().toString().contains("spotinspection/")) {
                    Intent intent = new Intent(ShareFilter.this, ViewLeaseTechnicleReportPDFActivity.class);
                    intent.putExtra("extra.issue.id",
                            getIntent().getData().toString().substring(getIntent().getData().toString()
                                    .indexOf("spotinspection/") + "spotinspection/".length()));
                    startActivity(intent);
                    finish();
                }
                else if(getIntent().getData().toString().contains("quarrypermitinspection/")) {
                    Intent intent = new Intent(ShareFilter.this, ViewQuarryPermitReportPDFActivity.class);
                    intent.putExtra("extra.issue.id",
                            getIntent().getData().toString().substring(getIntent().getData().toString()
                                    .indexOf("quarrypermitinspection/") + "quarrypermitinspection/".length()));
                    startActivity(intent);
                    finish();
                }
                else if(getIntent().getData().toString().contains("leaseinspection/")) {
                    Intent intent = new Intent(ShareFilter.this, ViewLeaseReportPDFActivity.class);
                    intent.putExtra("extra.issue.id",
                            getIntent().getData().toString().substring(getIntent().getData().toString()
                                    .indexOf("leaseinspection/") + "leaseinspection/".length()));
                    startActivity(intent);
                    finish();
                }
                else if(getIntent().getData().toString().contains("approvedlease/")) {
                    Intent intent = new Intent(ShareFilter.this, LeaseDetailsActivity.class);
                    intent.putExtra("extra.issue.id",
                            getIntent().getData().toString().substring(getIntent().getData().toString()
                                    .indexOf("approvedlease/") + "approvedlease/".length()));
                    startActivity(intent);
                    finish();
                }
                else if(getIntent().getData().toString().contains("fsreport/")) {
                    Intent intent = new Intent(ShareFilter.this, ViewFSReportPDFActivity.class);
                    intent.putExtra("extra.issue.id",
                            getIntent().getData().toString().substring(getIntent().getData().toString()
                                    .indexOf("fsreport/") + "fsreport/".length()));
                    startActivity(intent);
                    finish();
                } else {
                    // Any data URI without a known keyword lands here, and the user sees the fixed
                    // message instead of a blank screen.
                    Intent intent = new Intent(ShareFilter.this, MessageActivity.class);
                    intent.putExtra("message", "Link is not shared by this app,and " +
                            "can not open broken link.");
                    startActivity(intent);
                    finish();

                }
			}
		}else{
            // The URI is not passed to StartActivity, so the shared item is not opened on this
            // path.
            startActivity(new Intent(ShareFilter.this, StartActivity.class));
            finish();
        }
	}

}
