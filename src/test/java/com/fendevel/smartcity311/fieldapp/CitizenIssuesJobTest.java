/*
 * Robolectric tests follow an officer through the field app's citizen-issue workflow against a
 * per-test stub server. setUp signs in a citizen and reports one issue, so each test starts with
 * that issue open. menu() then signs in the officer and opens the citizen-issue menu, from which
 * tests reach the statistics, list, detail, comment, history, complaint and vacation screens.
 * Results are checked in the server store's rows and in laid-out views. The last two tests hold
 * the store's monitor to delay server answers, and use settle to let background tasks finish
 * without delivering their results, which fixes the order of paging, refresh and screen
 * destruction.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.activity.CreateComplaintActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueMenuActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.ViewCitizenIssueStatActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.VacationModeActivity;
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
import static com.fendevel.smartcity311.fieldapp.flyingsquad.SquadJobs.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 5 of the field app: an officer finds a citizen's issue through the workflow lists and acts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CitizenIssuesJobTest {

    /**
     * Created in setUp before the citizen's report, and read by every test through getStore().
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        locationOn();
        // The citizen signs in and reports first, so the officer screens find exactly one open
        // issue.
        login("citizen@example.com", "citizen123");
        reportIssue("Broken street light", "The light at the bus stop is out");
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    private CitizenIssueMenuActivity menu() {
        // The officer signs in after the citizen's report from setUp, so the workflow lists
        // include that issue.
        FieldAppHomeScreenActivity home = open(signIn("officer@example.com", "officer123"), FieldAppHomeScreenActivity.class);
        waitForTasks();
        home.findViewById(R.id.llViewCitizenIssues).performClick();
        CitizenIssueMenuActivity menu = openNext(home, CitizenIssueMenuActivity.class);
        waitForTasks();
        return menu;
    }

    @Test
    public void anOfficerFindsAnOpenIssueAndAssignsItToHimself() {
        // An unread issue notification addressed to u2 is stored before the menu opens, so the
        // badge reads 1; u2 is the officer, as the assignee check below shows.
        JsonObject unread = new JsonObject();
        unread.addProperty("__to", "u2");
        unread.addProperty("parent_type", "issue");
        unread.addProperty("is_read", false);
        server.getStore().insert("notifications", unread);
        CitizenIssueMenuActivity menu = menu();
        // The notification badge shows the unread count.
        TextView badge = (TextView) menu.findViewById(R.id.textNotificationCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        menu.findViewById(R.id.llOpen).performClick();
        ViewCitizenIssueStatActivity stats = openNext(menu, ViewCitizenIssueStatActivity.class);
        waitForTasks();
        clickItem((ListView) stats.findViewById(R.id.lvStatistics), "Open");
        ViewCitizenIssuesActivityTab tabs = openNext(stats, ViewCitizenIssuesActivityTab.class);
        waitForTasks();

        RecyclerView issues = (RecyclerView) tabs.findViewById(R.id.recyclerView);
        // Only the issue reported in setUp is open, so exactly one row shows.
        assertEquals(1, issues.getChildCount());
        // The row's title stands in llMain, the view whose tap opens the issue.
        assertNotNull(findByText(issues.getChildAt(0).findViewById(R.id.llMain), "Roads - Pothole"));
        issues.getChildAt(0).findViewById(R.id.llMain).performClick();
        Intent opened = nextStarted(tabs, CitizenIssueDetailActivity.class);
        // The id extra the detail screen receives must equal the server's _id of the only stored
        // issue.
        String id = server.getStore().rows("issues").get(0).get("_id").getAsString();
        assertEquals(id, opened.getStringExtra("extra.issue.id"));
        CitizenIssueDetailActivity detail = open(opened, CitizenIssueDetailActivity.class);
        waitForTasks();

        // The handler is called directly with null in place of a tapped view.
        detail.onAssignToMe(null);
        waitForTasks();
        JsonObject issue = server.getStore().rows("issues").get(0);
        assertEquals("u2", issue.getAsJsonObject("assigned").getAsJsonObject("user_info").get("_id").getAsString());
        // Assigning to oneself sets the assignee to u2 and the status code to 1503 in the stub
        // store.
        assertEquals(1503, issue.get("status_code").getAsInt());

        // Its priority: a touch on the High row picks it.
        ListView actions = (ListView) detail.findViewById(R.id.lvActions);
        // The actions list is laid out before the click, since an unlaid ListView has no child
        // rows to click.
        layOut(actions);
        clickItem(actions, "Change priority");
        Intent toPriorities = nextStarted(detail, SelectPriorityActivity.class);
        SelectPriorityActivity priorities = open(toPriorities, SelectPriorityActivity.class);
        // Here the row is touched rather than clicked; the High choice becomes priority code 3
        // once the result returns to the detail screen.
        touchItem((ListView) priorities.findViewById(R.id.lvPriority), "High");
        returnResult(detail, toPriorities, priorities);
        waitForTasks();
        assertEquals(3, server.getStore().rows("issues").get(0).get("priority_code").getAsInt());
    }

    @Test
    public void aChannelFilterKeepsThatChannelsIssues() {
        CitizenIssueMenuActivity menu = menu();
        menu.findViewById(R.id.llOpen).performClick();
        ViewCitizenIssueStatActivity stats = openNext(menu, ViewCitizenIssueStatActivity.class);
        waitForTasks();
        // The filter menu's channel row: Mobile App alone, the channel the citizen's issue came in through.
        stats.btnFilterClicked(null);
        stats.findViewById(R.id.llChannel).performClick();
        Intent toChannels = nextStarted(stats, SelectChannnelActivity.class);
        SelectChannnelActivity channels = open(toChannels, SelectChannnelActivity.class);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) channels.findViewById(R.id.lvChannels);
        // Web and Call Centre are unchecked in each group row that shows them; the rows are built
        // straight from the adapter, so the list needs no layout.
        for (String other : new String[] { "Web", "Call Centre" })
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                View row = list.getExpandableListAdapter().getGroupView(i, true, null, list);
                if (findByText(row, other) != null)
                    row.findViewById(R.id.cbChecked).performClick();
            }
        // Done sets the result that returnResult hands back to the stats screen before Apply
        // reruns the counts.
        channels.onDoneClick(null);
        returnResult(stats, toChannels, channels);
        click(stats, "Apply");
        waitForTasks();
        ListView statuses = (ListView) stats.findViewById(R.id.lvStatistics);
        layOut(statuses);
        View open = findByText(statuses, "Open");
        assertNotNull(open);
        // The count sits beside the Open label in the same row, found through the label's parent;
        // the 1 is the setUp issue from the mobile app.
        assertEquals("1", ((TextView) ((View) open.getParent()).findViewById(R.id.tfCount)).getText().toString());
    }

    @Test
    public void anOfficerFilesACitizensComplaint() {
        CitizenIssueMenuActivity menu = menu();
        menu.findViewById(R.id.llCreateComplaint).performClick();
        CreateComplaintActivity complaint = openNext(menu, CreateComplaintActivity.class);
        fix(23.2205, 72.6400);

        // Submitting the empty form stops at the complainant-name alert.
        complaint.onSubmitClick(null);
        assertEquals("Please enter the complainant's name.", dialogText(R.id.tvMessage));

        type(complaint, R.id.edComplainantName, "Kiran Joshi");
        type(complaint, R.id.edComplainantMobile, "9800000099");
        type(complaint, R.id.edDescription, "Garbage not collected for a week");
        type(complaint, R.id.edAddress, "Sector 7");
        complaint.onSubmitClick(null);
        waitForTasks();

        JsonObject filed = null;
        // The stored issues include the one from setUp, so the filed complaint is picked out by
        // complainant name.
        for (JsonObject issue : server.getStore().rows("issues"))
            if ("Kiran Joshi".equals(issue.get("complainant_name").getAsString()))
                filed = issue;
        assertNotNull(filed);
        assertEquals("Garbage not collected for a week", filed.get("description").getAsString());
        assertEquals("9800000099", filed.get("complainant_mobile").getAsString());
    }

    @Test
    public void anOfficerGoesOnLeaveWithATypeFromTheSyncedList() {
        CitizenIssueMenuActivity menu = menu();
        menu.findViewById(R.id.llVacationMode).performClick();
        VacationModeActivity vacation = openNext(menu, VacationModeActivity.class);

        vacation.btnDoneClick(null);
        // Done with no leave type selected shows the select-leave-type alert.
        assertEquals(vacation.getString(R.string.alert_please_select_leave_type), dialogText(R.id.tvMessage));

        android.widget.Spinner types = (android.widget.Spinner) vacation.findViewById(R.id.spLeaveType);
        // The leave-type spinner holds four entries from the synced list, and index 2 is chosen
        // below.
        assertEquals(4, types.getCount());
        assertTrue("the leave form shows when vacation mode is off", types.isShown());
        types.setSelection(2);
        type(vacation, R.id.edRemarks, "Family function");
        vacation.btnDoneClick(null);
        waitForTasks();

        // u2 is the officer; vacation mode is on, and the first vacation_dates entry holds the
        // picked type's code as a string plus the remarks.
        JsonObject officer = server.getStore().find("users", "u2");
        assertTrue(officer.get("vacation_mode").getAsBoolean());
        JsonObject leave = officer.getAsJsonArray("vacation_dates").get(0).getAsJsonObject();
        assertEquals(String.valueOf(((com.fendevel.smartcity311.model.LeaveType) types.getSelectedItem()).getCode()),
                leave.get("leave_type").getAsString());
        assertEquals("Family function", leave.get("remarks").getAsString());
    }

    @Test
    public void anOfficerCommentsOnAnIssueAndReadsItsHistory() {
        menu();
        String id = server.getStore().rows("issues").get(0).get("_id").getAsString();
        // The detail screen is opened straight from an application-context intent carrying the
        // issue id extra.
        CitizenIssueDetailActivity detail = open(new Intent(menuContext(), CitizenIssueDetailActivity.class)
                .putExtra("extra.issue.id", id), CitizenIssueDetailActivity.class);
        waitForTasks();

        detail.commentsClick(null);
        com.fendevel.smartcity311.fieldapp.citizenissue.CommentListActivity comments = openNext(detail,
                com.fendevel.smartcity311.fieldapp.citizenissue.CommentListActivity.class);
        waitForTasks();
        comments.onCommentSend(null);
        // An empty comment is refused with this alert.
        assertEquals("You can't leave this empty. Please enter some meaningful Comments.", dialogText(R.id.tvMessage));
        type(comments, R.id.edComment, "Crew sent, repair tomorrow");
        comments.onCommentSend(null);
        waitForTasks();
        JsonObject comment = server.getStore().rows("comments").get(0);
        assertEquals("Crew sent, repair tomorrow", comment.get("content").getAsString());
        // The comment is tied to the issue through its __parent field.
        assertEquals(id, comment.get("__parent").getAsString());

        // The assign dialog's remark; then Edit Issue resends the same zone and category.
        detail.onAssignTo("Crew on the way", "u2");
        waitForTasks();
        detail.onEditIssueClick(null);
        com.fendevel.smartcity311.fieldapp.citizenissue.EditIssueActivity edit = openNext(detail,
                com.fendevel.smartcity311.fieldapp.citizenissue.EditIssueActivity.class);
        type(edit, R.id.editRemarks, "Checked");
        // The update sends the edit with only a remark typed; the history count below shows it
        // adds no row.
        edit.onUpdateClick(null);
        waitForTasks();
        detail.onStatusHistoryClick(null);
        com.fendevel.smartcity311.fieldapp.citizenissue.StatusHistoryActivity history = openNext(detail,
                com.fendevel.smartcity311.fieldapp.citizenissue.StatusHistoryActivity.class);
        waitForTasks();
        assertNotNull(findByText(history.findViewById(R.id.lvStatusHistory), "Created"));
        // The status change shows from -> to and its remark; nothing else changed, so no other rows.
        View to = findByText(history.findViewById(R.id.lvStatusHistory), "Assigned");
        assertNotNull(to);
        assertEquals("Open", ((android.widget.TextView) ((View) to.getParent()).findViewById(R.id.tvFrom)).getText().toString());
        assertNotNull(findByText((View) to.getParent(), "Crew on the way"));
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) history.findViewById(R.id.lvStatusHistory)).getListview();
        // Two rows remain once the pull-to-refresh list's header views are subtracted: Created,
        // and the Open to Assigned change.
        assertEquals(2, rows.getCount() - rows.getHeaderViewsCount());
    }

    @Test
    public void theStaffInProgressRowListsAnIssueAssignedToAnotherOfficer() throws Exception {
        // The zone officer takes the citizen's issue.
        login("supervisor@example.com", "super123");
        String id = server.getStore().rows("issues").get(0).get("_id").getAsString();
        CitizenIssueDetailActivity taken = open(new Intent(menuContext(), CitizenIssueDetailActivity.class)
                .putExtra("extra.issue.id", id), CitizenIssueDetailActivity.class);
        waitForTasks();
        taken.onAssignToMe(null);
        waitForTasks();

        CitizenIssueMenuActivity menu = menu();
        // The officer's menu counts the issue held by u3 in its in-progress row.
        assertEquals("1", ((TextView) menu.findViewById(R.id.tfInProgressCount)).getText().toString());
        menu.findViewById(R.id.llInProgress).performClick();
        com.fendevel.smartcity311.fieldapp.citizenissue.DateSelectionActivity dates = openNext(menu,
                com.fendevel.smartcity311.fieldapp.citizenissue.DateSelectionActivity.class);
        // All dates keeps a date range from hiding the issue.
        clickItem((ListView) dates.findViewById(R.id.lvDate), "All dates");
        ViewCitizenIssueStatActivity stats = openNext(dates, ViewCitizenIssueStatActivity.class);
        waitForTasks();
        // The status rows below the chart, laid out as on a phone (the Assigned row is below the screen's edge).
        ListView statuses = (ListView) stats.findViewById(R.id.lvStatistics);
        layOut(statuses);
        clickItem(statuses, "Assigned");
        ViewCitizenIssuesActivityTab tabs = openNext(stats, ViewCitizenIssuesActivityTab.class);
        waitForTasks();
        RecyclerView issues = (RecyclerView) tabs.findViewById(R.id.recyclerView);
        assertEquals(1, issues.getChildCount());
        JsonObject issue = server.getStore().rows("issues").get(0);
        assertEquals("u3", issue.getAsJsonObject("assigned").getAsJsonObject("user_info").get("_id").getAsString());
        // The row shows the issue number stored on the server.
        assertNotNull(findByText(issues.getChildAt(0), issue.get("issue_number").getAsString()));
    }

    private static android.content.Context menuContext() {
        // Application context used to build intents for screens opened directly, outside any
        // started activity.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsKeepsTheListUntilTheNewPageComes() throws Exception {
        // Three issues at two per page give a page 1 of two issues and a page 2 of one.
        reportIssue("Overflowing drain", "Water on the road");
        reportIssue("Fallen tree", "Blocks one lane");
        server.getStore().settings().addProperty("per_page", 2);
        CitizenIssueMenuActivity menu = menu();
        menu.findViewById(R.id.llOpen).performClick();
        ViewCitizenIssueStatActivity stats = openNext(menu, ViewCitizenIssueStatActivity.class);
        waitForTasks();
        clickItem((ListView) stats.findViewById(R.id.lvStatistics), "Open");
        ViewCitizenIssuesActivityTab tabs;
        // The server holds each request while the test holds its store: page 1 comes, page 2 is asked and held.
        synchronized (server.getStore()) {
            tabs = openNext(stats, ViewCitizenIssuesActivityTab.class);
        }
        // settle lets page 1's task finish without running its main-thread result.
        settle();
        RecyclerView issues = (RecyclerView) tabs.findViewById(R.id.recyclerView);
        synchronized (server.getStore()) {
            // Under the lock, idling shows page 1 and the layout shows its last row, which asks
            // for page 2; the visible fragment's onFilterChanged then starts a refresh, and both
            // requests are held.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            // The list shown whole: its last row asks for page 2. Then the filter changes.
            layOut(issues);
            for (androidx.fragment.app.Fragment f : tabs.getSupportFragmentManager().getFragments())
                if (f.getUserVisibleHint())
                    ((com.fendevel.smartcity311.fieldapp.citizenissue.fragment.ViewCitizenIssueFragment) f).onFilterChanged();
        }
        // Page 2 answers after the refresh has begun; the refreshed page 1 is still held.
        settle();
        // Page 2's answer has been delivered, yet the list still holds the two rows of the old
        // page 1 and has neither been cleared nor extended.
        synchronized (server.getStore()) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(2, issues.getAdapter().getItemCount());
        }
        // The new page 1 shown, its last row asks for page 2 again.
        waitForTasks();
        layOut(issues);
        waitForTasks();
        // Three rows: two from the new page 1 and one from page 2, with nothing doubled.
        assertEquals(3, issues.getAdapter().getItemCount());
    }

    @Test
    public void aScreenThatGoesWhileABulkActionIsPreparedClosesItsDialog() throws Exception {
        CitizenIssueMenuActivity menu = menu();
        menu.findViewById(R.id.llOpen).performClick();
        ViewCitizenIssueStatActivity stats = openNext(menu, ViewCitizenIssueStatActivity.class);
        waitForTasks();
        clickItem((ListView) stats.findViewById(R.id.lvStatistics), "Open");
        // Built through an ActivityController so the test can pause, stop and destroy the screen
        // later.
        org.robolectric.android.controller.ActivityController<ViewCitizenIssuesActivityTab> screen = org.robolectric.Robolectric
                .buildActivity(ViewCitizenIssuesActivityTab.class, nextStarted(stats, ViewCitizenIssuesActivityTab.class)).setup();
        waitForTasks();
        RecyclerView issues = (RecyclerView) screen.get().findViewById(R.id.recyclerView);
        // Checking the first issue's box gives the bulk action an issue to act on.
        issues.getChildAt(0).findViewById(R.id.cbIssue).performClick();
        // "Change priority" for the checked issue; the screen goes (as when it turns) while its data is prepared.
        ListView actions = (ListView) screen.get().findViewById(R.id.lvActions);
        layOut(actions);
        // performItemClick with the row's position fires the list's item listener for Change
        // priority.
        for (int i = 0; i < actions.getChildCount(); i++)
            if (findByText(actions.getChildAt(i), "Change priority") != null)
                actions.performItemClick(actions.getChildAt(i), i, 0);
        android.app.Dialog preparing = ShadowDialog.getLatestDialog();
        // A progress dialog is showing while the action's data is prepared in the background.
        assertTrue(preparing instanceof android.app.ProgressDialog && preparing.isShowing());
        // settle lets the preparation task end but leaves its result queued, so the screen is
        // destroyed before the result is delivered.
        settle();
        screen.pause().stop().destroy();
        // Destroying the screen must dismiss its dialog.
        assertFalse(preparing.isShowing());
        // The preparation ends for the fragment that left with the old screen.
        waitForTasks();
    }

    /** Waits for the AsyncTasks to end without running the main looper (their results stay queued). */
    private static void settle() throws InterruptedException {
        // AsyncTask's shared pool is cast to ThreadPoolExecutor so its active count and queue can
        // be read.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 20 ms for at most 3000 rounds, about a minute, and returns once the pool is
        // idle or time runs out, without failing.
        for (int i = 0; i < 3000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++)
            Thread.sleep(20);
    }
}
