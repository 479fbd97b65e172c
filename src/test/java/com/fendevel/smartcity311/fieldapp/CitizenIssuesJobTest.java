package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueMenuActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.ViewCitizenIssueStatActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.ViewCitizenIssuesActivityTab;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static com.fendevel.smartcity311.JobsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 5 of the field app: an officer finds a citizen's issue through the workflow lists and acts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CitizenIssuesJobTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        locationOn();
        login("citizen@example.com", "citizen123");
        reportIssue("Broken street light", "The light at the bus stop is out");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CitizenIssueMenuActivity menu() {
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llViewCitizenIssues).performClick();
        CitizenIssueMenuActivity menu = openNext(home, CitizenIssueMenuActivity.class);
        waitForTasks();
        return menu;
    }

    @Test
    public void anOfficerFindsAnOpenIssueAndAssignsItToHimself() {
        CitizenIssueMenuActivity menu = menu();
        menu.findViewById(R.id.llOpen).performClick();
        ViewCitizenIssueStatActivity stats = openNext(menu, ViewCitizenIssueStatActivity.class);
        waitForTasks();
        clickItem((ListView) stats.findViewById(R.id.lvStatistics), "Open");
        ViewCitizenIssuesActivityTab tabs = openNext(stats, ViewCitizenIssuesActivityTab.class);
        waitForTasks();

        RecyclerView issues = (RecyclerView) tabs.findViewById(R.id.recyclerView);
        assertNotNull(findByText(issues, "The light at the bus stop is out"));
        issues.getChildAt(0).findViewById(R.id.llMain).performClick();
        CitizenIssueDetailActivity detail = openNext(tabs, CitizenIssueDetailActivity.class);
        waitForTasks();

        detail.onAssignToMe(null);
        waitForTasks();
        JsonObject issue = server.getStore().rows("issues").get(0);
        System.out.println("ISSUE " + issue);
        assertEquals("u2", issue.get("assigned_user_id").getAsString());
    }
}
