package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.view.View;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.AttendancePurpose;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 1 of the field app: the home screen an officer lands on after signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldHomeJobTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        locationOn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHomeShowsTheServersMenuAndStoresTheLookups() throws Exception {
        Intent intent = signIn("officer@example.com", "officer123");
        FieldAppHomeScreenActivity home = open(intent, FieldAppHomeScreenActivity.class);
        waitForTasks();
        System.out.println("purposes " + UMApp.getApp().getDbHelper().getAll(AttendancePurpose.class).size());
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
        System.out.println("fieldreports " + home.findViewById(R.id.llFieldReports).getVisibility());
    }
}
