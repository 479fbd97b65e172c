/*
 * Runs a full-screen ZBar camera scanner for a caller that started this activity for result, and
 * ends it with the first decoded text under EXTRA_DATA. The camera is started in onResume and
 * stopped in onPause, so it is held only while the activity is in front.
 */
package com.fendevel.smartcity311.activity;

import android.content.Intent;
import android.os.Bundle;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import roboguice.activity.RoboActivity;

/**
 * Scans a barcode with the camera and returns its contents as RESULT_OK with "extra_data".
 * Back returns RESULT_CANCELED.
 */
public class ScanActivity extends RoboActivity implements ZBarScannerView.ResultHandler {

    public static final String EXTRA_DATA = "extra_data";

    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts, so each decoded
        // result reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground, including after
        // handleResult calls finish().
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent data = new Intent();
        data.putExtra(EXTRA_DATA, rawResult.getContents());
        setResult(RESULT_OK, data);
        finish();
    }
}
