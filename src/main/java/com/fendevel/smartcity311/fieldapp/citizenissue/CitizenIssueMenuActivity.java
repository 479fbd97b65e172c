/*
 * Drives the citizen-issue menu screen: it sets a title, shows or hides each menu row from a menu
 * tree kept in preferences, and fills status-count badges from a statistics request. Each time the
 * screen comes to the front it reloads search-filter lookups and requests the unread notification
 * count; a failed count request can open a URL from the error in a browser or log the user out.
 * The click handlers open other screens and pass the row's current label as the title, along with
 * type and filter extras. The layout must be set before any injected view is used, and the menu
 * rows are set up before the statistics request starts.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CitizenIssueStatisticsActivity;
import com.fendevel.smartcity311.activity.CreateComplaintActivity;
import com.fendevel.smartcity311.activity.HomeActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.fieldapp.NotificationsActivity;
import com.fendevel.smartcity311.fieldapp.tasks.GetNewsFeedTask;
import com.fendevel.smartcity311.network.result.ComplaintStaticsResult;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.NewsFeedResult;
import com.fendevel.smartcity311.tasks.GetComplaintsStaticsTask;
import com.fendevel.smartcity311.tasks.LogoutTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CitizenIssueMenuActivity extends RoboActivity {
    /**
     * Holds the "title" extra from the launching intent; it stays empty when none is sent, so
     * initControls falls back to the menu header.
     */
    String title = "";
    /**
     * Intent key that onCityAppClick sends as false; it is an instance field, not a constant.
     */
    private String EXTRA_IS_REPORT = "extra.is.report";
    /**
     * RoboGuice fills these injected views when setContentView runs, so none of them may be
     * touched in onCreate before the layout is set.
     */
    @InjectView(R.id.tfTitle)
    private TypefaceTextView tfTitle;
    /**
     * The four count badges below start in whatever state the layout gives them and are changed
     * only by a successful statistics response.
     */
    @InjectView(R.id.tfOpenCount)
    private TypefaceTextView tfOpenCount;
    @InjectView(R.id.tfClosedCount)
    private TypefaceTextView tfClosedCount;
    @InjectView(R.id.tfInProgressCount)
    private TypefaceTextView tfInProgressCount;
    @InjectView(R.id.tfUnassgnedCount)
    private TypefaceTextView tfUnassgnedCount;
    @InjectView(R.id.textNotificationCount)
    private TypefaceTextView textNotificationCount;
    /**
     * Most rows below come as a LinearLayout and label pair: setMenuList shows or hides the row
     * and copies the menu's nav name into the label, and the click handlers read that label back
     * as the next screen's title.
     */
    @InjectView(R.id.llOpen)
    private LinearLayout llOpen;
    @InjectView(R.id.llMineComplaint)
    private LinearLayout llMineComplaint;
    @InjectView(R.id.textMineComplaint)
    private TypefaceTextView textMineComplaint;

    @InjectView(R.id.textOpen)
    private TypefaceTextView textOpen;

    @InjectView(R.id.llUnAssigned)
    private LinearLayout llUnAssigned;

    @InjectView(R.id.textUnassigned)
    private TypefaceTextView textUnassigned;

    @InjectView(R.id.llOpenIssues)
    private LinearLayout llOpenIssues;

    @InjectView(R.id.textOpenIssues)
    private TypefaceTextView textOpenIssues;

    @InjectView(R.id.llInProgressIssues)
    private LinearLayout llInProgressIssues;

    @InjectView(R.id.textInProgressIssues)
    private TypefaceTextView textInProgressIssues;

    @InjectView(R.id.llClosedIssues)
    private LinearLayout llClosedIssues;

    @InjectView(R.id.textClosedIssues)
    private TypefaceTextView textClosedIssues;

    @InjectView(R.id.llAssignByMe)
    private LinearLayout llAssignByMe;

    @InjectView(R.id.textAssignByMe)
    private TypefaceTextView textAssignByMe;

    @InjectView(R.id.llVacationMode)
    private LinearLayout llVacationMode;

    @InjectView(R.id.textVacationMode)
    private TypefaceTextView textVacationMode;

    @InjectView(R.id.llBookmarks)
    private LinearLayout llBookmarks;

    @InjectView(R.id.textBookmarks)
    private TypefaceTextView textBookmarks;

    @InjectView(R.id.llNotification)
    private LinearLayout llNotification;

    @InjectView(R.id.textNotification)
    private TypefaceTextView textNotification;

    @InjectView(R.id.llInProgress)
    private LinearLayout llInProgress;

    @InjectView(R.id.textInProgress)
    private TypefaceTextView textInProgress;

    @InjectView(R.id.llClosed)
    private LinearLayout llClosed;

    @InjectView(R.id.textClosed)
    private TypefaceTextView textClosed;


    @InjectView(R.id.llIssueStatus)
    private LinearLayout llIssueStatus;

    @InjectView(R.id.textIssueStatus)
    private TypefaceTextView textIssueStatus;

    @InjectView(R.id.llMyStuff)
    private LinearLayout llMyStuff;

    @InjectView(R.id.textMyStuff)
    private TypefaceTextView textMyStuff;


    @InjectView(R.id.llMIS)
    private LinearLayout llMIS;

    @InjectView(R.id.tfMIS)
    private TypefaceTextView tfMIS;

    @InjectView(R.id.llStatistics)
    private LinearLayout llStatistics;

    @InjectView(R.id.textStatistics)
    private TypefaceTextView textStatistics;

    @InjectView(R.id.llCityApp)
    private LinearLayout llCityApp;

    @InjectView(R.id.textCityApp)
    private TypefaceTextView textCityApp;

    @InjectView(R.id.llCreateComplaint)
    private LinearLayout llCreateComplaint;

    @InjectView(R.id.textCreateComplaint)
    private TypefaceTextView textCreateComplaint;

    /**
     * Kept in a field so the statistics callback can read getResult from it; each call to
     * getStatistics replaces it.
     */
    private GetComplaintsStaticsTask task;

    /**
     * Order matters here: layout first for view injection, then the title extra, then the title,
     * menu rows and badge request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citizen_issue_menu);
        // getExtras returns null when the intent carries no extras, so the null check keeps title
        // at its empty default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("title"))
                title = bundle.getString("title");
        }
        initControls();
        setMenuList();
        getStatistics();
    }

    /**
     * Returns without a dialog or request when there is no connection, so the badges keep their
     * layout state.
     */
    private void getStatistics() {
        if (CheckupUtils.noInternet(this))
            return;
        // The dialog cannot be cancelled by back or by touching outside it, so the screen stays
        // blocked until the callback dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_please_wait));
        pd.show();
        task = new GetComplaintsStaticsTask(
                this, "", new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean result, boolean isCancelled) {

                // The dialog is dismissed first. Once the activity is finishing, the callback then
                // stops before touching any views.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                if (isFinishing())
                    return;

                // A cancelled task changes no badge.
                if (isCancelled)
                    return;

                // On a failed request, or a null result, the badges are left as they were.
                if (result) {
                    ComplaintStaticsResult res = task.getResult();
                    if(res!=null) {
                        // Each entry is matched by status name, ignoring case: "Assigned" drives
                        // the in-progress badge and "Un-Assigned" the unassigned badge, and any
                        // other name is skipped. If a name repeats, the later entry wins. Example:
                        // [Open 5, Closed 0] shows the open badge with "5", hides the closed
                        // badge, and leaves the other two unchanged.
                        List<ComplaintStaticsResult.ReportDataBean> list = res.getReportData();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getStatusName().equalsIgnoreCase("Open")) {
                                if (list.get(i).getTotal()!=0) {
                                    tfOpenCount.setVisibility(View.VISIBLE);
                                // Joining with an empty string makes the count text, so setText
                                // gets a CharSequence and not a number.
                                tfOpenCount.setText("" + list.get(i).getTotal());
                                }else{
                                    tfOpenCount.setVisibility(View.GONE);
                                }
                            } else if (list.get(i).getStatusName().equalsIgnoreCase("Closed")) {
                                if (list.get(i).getTotal()!=0) {
                                    tfClosedCount.setVisibility(View.VISIBLE);
                                    tfClosedCount.setText("" + list.get(i).getTotal());
                                }else{
                                    tfClosedCount.setVisibility(View.GONE);
                                }
                            } else if (list.get(i).getStatusName().equalsIgnoreCase("Assigned")) {
                                if (list.get(i).getTotal()!=0) {
                                    tfInProgressCount.setVisibility(View.VISIBLE);
                                    tfInProgressCount.setText("" + list.get(i).getTotal());
                                }else{
                                    tfInProgressCount.setVisibility(View.GONE);
                                }
                            } else if (list.get(i).getStatusName().equalsIgnoreCase("Un-Assigned")) {
                                if (list.get(i).getTotal()!=0) {
                                    tfUnassgnedCount.setVisibility(View.VISIBLE);
                                    tfUnassgnedCount.setText("" + list.get(i).getTotal());
                                }else{
                                    tfUnassgnedCount.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
        );

        // The thread-pool executor lets this request run alongside the unread-count task started
        // in onResume, instead of waiting behind it.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onResume also runs right after onCreate, so the first start fires both the statistics
     * request and the unread-count request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UMApp.getApp().getSearchFilter().loadRequests(this, false);
        UMApp.getApp().getSearchFilter().loadSubRequests(this, false);
        UMApp.getApp().getSearchFilter().loadIssueChannel();
        // The unread count is fetched on every resume, so the badge picks up notifications read on
        // other screens.
        getnotificationUnreadCount();
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * The staff-report handlers all send parent_action "staff_reports" and assigned_to false; only
     * Open goes straight to the list screen, while Unassigned, In progress and Closed go through
     * DateSelectionActivity first.
     */
    public void onOpenClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, ViewCitizenIssueStatActivity.class);
        intent.putExtra("title", textOpen.getText().toString());
        intent.putExtra("type", "open");
        intent.putExtra("parent_action", "staff_reports");
        intent.putExtra("assigned_to", false);
        startActivity(intent);
    }

    public void onUnAssignedClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, DateSelectionActivity.class);
        intent.putExtra("title", textUnassigned.getText().toString());
        intent.putExtra("type", "unassigned");
        intent.putExtra("parent_action", "staff_reports");
        intent.putExtra("assigned_to", false);
        startActivity(intent);
    }


    /**
     * The my_stuff handlers turn the date filter off with is_date_filter_enable false.
     */
    public void onBookmarksClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, ViewCitizenIssueStatActivity.class);
        intent.putExtra("title", textBookmarks.getText().toString());
        intent.putExtra("type", "bookmarked");
        intent.putExtra("parent_action", "my_stuff");
        intent.putExtra("is_date_filter_enable", false);
        intent.putExtra("assigned_to", false);
        startActivity(intent);
    }

    /**
     * Only the title is sent to the vacation screen.
     */
    public void onLeaveRequestClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, VacationModeActivity.class);
        intent.putExtra("title", textVacationMode.getText().toString());
        startActivity(intent);
    }

    /**
     * Sends type "assigned", the same status the statistics badge for this row counts, whereas the
     * personal in-progress row sends "inprogress".
     */
    public void onInProgressClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, DateSelectionActivity.class);
        intent.putExtra("title", textInProgress.getText().toString());
        intent.putExtra("type", "assigned");
        intent.putExtra("parent_action", "staff_reports");
        intent.putExtra("assigned_to", false);
        startActivity(intent);
    }

    public void onClosedClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, DateSelectionActivity.class);
        intent.putExtra("title", textClosed.getText().toString());
        intent.putExtra("type", "closed");
        intent.putExtra("parent_action", "staff_reports");
        intent.putExtra("assigned_to", false);
        startActivity(intent);
    }

    /**
     * The three "my" issue rows send assigned_to true; bookmarks, assigned-by-me and mine send
     * false.
     */
    public void onMyOpenIssuesClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, ViewCitizenIssueStatActivity.class);
        intent.putExtra("title", textOpenIssues.getText().toString());
        intent.putExtra("is_date_filter_enable", false);
        intent.putExtra("type", "open");
        intent.putExtra("parent_action", "my_stuff");
        intent.putExtra("assigned_to", true);
        startActivity(intent);
    }

    public void onMyInProgressIssuesClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, ViewCitizenIssueStatActivity.class);
        intent.putExtra("title", textInProgressIssues.getText().toString());
        intent.putExtra("type", "inprogress");
        intent.putExtra("is_date_filter_enable", false);
        intent.putExtra("parent_action", "my_stuff");
        intent.putExtra("assigned_to", true);
        startActivity(intent);
    }


    public void onMyClosedIssuesClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, ViewCitizenIssueStatActivity.class);
        intent.putExtra("title", textClosedIssues.getText().toString());
        intent.putExtra("type", "closed");
        intent.putExtra("parent_action", "my_stuff");
        intent.putExtra("is_date_filter_enable", false);
        intent.putExtra("assigned_to", true);
        startActivity(intent);
    }

    /**
     * This screen uses the key "extra.type", not "type", and sends only the title and that type.
     */
    public void onNotificationsClick(View view) {
        FlurryAgent.logEvent("Notification clicked");
        Intent intent = new Intent(CitizenIssueMenuActivity.this, NotificationsActivity.class);
        intent.putExtra("title", textNotification.getText().toString());
        intent.putExtra("extra.type", "citizen_issue");
        startActivity(intent);
    }
    public void onAssignByMeClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, ViewCitizenIssueStatActivity.class);
        intent.putExtra("title", textAssignByMe.getText().toString());
        intent.putExtra("type", "assigned_by_me");
        intent.putExtra("parent_action", "my_stuff");
        intent.putExtra("is_date_filter_enable", false);
        intent.putExtra("assigned_to", false);
        startActivity(intent);
    }

    /**
     * Uses the keys "extra_title" and "extra_type", and passes the label's CharSequence as it is,
     * without converting it to a String.
     */
    public void onStatisticsClick(View view) {
        FlurryAgent.logEvent("Issue Inspection - statics clicked");
        Intent intent = new Intent(CitizenIssueMenuActivity.this, CitizenIssueStatisticsActivity.class);
        intent.putExtra("extra_title", textStatistics.getText());
        intent.putExtra("extra_type", "Issues");
        startActivity(intent);
    }

    /**
     * Walks the stored menu tree: it finds top-level entries named exactly "citizen_issues",
     * matches their children by exact name, and matches grandchildren ignoring case. A row with no
     * matching entry keeps its layout visibility, and a null list changes nothing.
     */
    void setMenuList() {
        List<InnerMenu> mList = UMApp.getApp().getPrefs().getMenuList();
        if (mList != null) {
            for (InnerMenu menu : mList) {
                if (menu.getName().equals("citizen_issues")) {
                    for (InnerMenu menu_obj : menu.getChildMenu()) {
                        if (menu_obj.getName().equals("issue_status")) {
                            // Sub-entries are read only when the parent is shown; when the parent
                            // is hidden, its sub-rows keep their layout default.
                            setVisibilityOfLayout(llIssueStatus,textIssueStatus,menu_obj);
                            List<InnerMenu> list=null;
                            if(menu_obj.isVisible()==1) {
                                list = menu_obj.getSubChildMenu();
                                for (InnerMenu obj : list) {
                                    if (obj.getName().equalsIgnoreCase("open")) {
                                        setVisibilityOfLayout(llOpen,textOpen,obj);
                                    }
                                    else if (obj.getName().equalsIgnoreCase("unassigned")) {
                                        setVisibilityOfLayout(llUnAssigned,textUnassigned,obj);
                                    }
                                    else if (obj.getName().equalsIgnoreCase("in_progress")) {
                                        setVisibilityOfLayout(llInProgress,textInProgress,obj);
                                    }
                                    else if (obj.getName().equalsIgnoreCase("closed")) {
                                        setVisibilityOfLayout(llClosed,textClosed,obj);
                                    }
                                }
                            }
                        }
                        else if (menu_obj.getName().equals("my_stuff")) {
                            setVisibilityOfLayout(llMyStuff,textMyStuff,menu_obj);
                            List<InnerMenu> list=null;
                            if(menu_obj.isVisible()==1) {
                                list = menu_obj.getSubChildMenu();
                                for (InnerMenu obj : list) {
                                    if (obj.getName().equalsIgnoreCase("open_issues")) {
                                        setVisibilityOfLayout(llOpenIssues,textOpenIssues,obj);
                                    }
                                    else if (obj.getName().equalsIgnoreCase("in_progress_issues")) {
                                        setVisibilityOfLayout(llInProgressIssues,textInProgressIssues,obj);
                                    }
                                    else if (obj.getName().equalsIgnoreCase("closed_issues")) {
                                        setVisibilityOfLayout(llClosedIssues,textClosedIssues,obj);
                                    }

                                    else if (obj.getName().equalsIgnoreCase("notifications")) {
                                        setVisibilityOfLayout(llNotification,textNotification,obj);
                                    }

                                    else if (obj.getName().equalsIgnoreCase("bookmarks")) {
                                        setVisibilityOfLayout(llBookmarks,textBookmarks,obj);
                                    }

                                    else if (obj.getName().equalsIgnoreCase("vacation_mode")) {
                                        setVisibilityOfLayout(llVacationMode,textVacationMode,obj);
                                    }
                                    else if (obj.getName().equalsIgnoreCase("assigned_by_me")) {
                                        setVisibilityOfLayout(llAssignByMe,textAssignByMe,obj);
                                    }
                                }
                            }

                        }

                        else if (menu_obj.getName().equals("mis")) {
                            // create_new_complaint and Issues_that_i_have_created can appear here
                            // or directly under citizen_issues. Both paths drive the same rows, so
                            // whichever comes later in the tree decides their state.
                            setVisibilityOfLayout(llMIS,tfMIS,menu_obj);
                            List<InnerMenu> list=null;
                            if(menu_obj.isVisible()==1) {
                                list = menu_obj.getSubChildMenu();
                                for (InnerMenu obj : list) {
                                    if (obj.getName().equalsIgnoreCase("statistics")) {
                                        setVisibilityOfLayout(llStatistics,textStatistics,obj);
                                    }
                                    else if (obj.getName().equalsIgnoreCase("city_app")) {
                                        setVisibilityOfLayout(llCityApp,textCityApp,obj);
                                    }
                                    else if (obj.getName().equalsIgnoreCase("create_new_complaint")) {
                                        setVisibilityOfLayout(llCreateComplaint,textCreateComplaint,obj);
                                    }
                                    else if (obj.getName().equalsIgnoreCase("Issues_that_i_have_created")) {
                                        setVisibilityOfLayout(llMineComplaint,textMineComplaint,obj);
                                    }

                                }
                            }
                        }
                        else if (menu_obj.getName().equals("create_new_complaint")) {
                            setVisibilityOfLayout(llCreateComplaint,textCreateComplaint,menu_obj);
                        }
                        else if (menu_obj.getName().equals("Issues_that_i_have_created")) {
                            setVisibilityOfLayout(llMineComplaint,textMineComplaint,menu_obj);
                        }

                    }
                }
            }
        }
    }

    /**
     * Only the value 1 shows a row; any other value, such as 0 or 2, hides it. The label is set
     * only when the row is shown, so a hidden row keeps its earlier text.
     */
    private void setVisibilityOfLayout(LinearLayout linearLayout,TypefaceTextView typefaceTextView, InnerMenu menu_obj) {
        if (menu_obj.isVisible() == 1) {
            linearLayout.setVisibility(View.VISIBLE);
            typefaceTextView.setText(menu_obj.getNavName());
        } else
            linearLayout.setVisibility(View.GONE);
    }

    /**
     * A blank or whitespace-only title extra is replaced by the menu header; for example "  "
     * trims to "", so the citizen_issues nav name is shown.
     */
    void initControls() {
        tfTitle.setText(title);
        if (title.toString().trim().equalsIgnoreCase(""))
            tfTitle.setText(getHeader());
    }
    /**
     * Returns the nav name of the first top-level entry named citizen_issues; unlike setMenuList,
     * this match ignores case.
     */
    private String getHeader() {
        List<InnerMenu> mList = UMApp.getApp().getPrefs().getMenuList();
        if (mList != null) {
            for (InnerMenu menu : mList) {
                if (menu.getName().equalsIgnoreCase("citizen_issues")) {
                    return menu.getNavName();
                }
            }
        }
        // With no stored menu or no matching entry, the title stays empty.
        return "";
    }

    /**
     * Opens the home screen with the trimmed label as title and the report flag set to false.
     */
    public void onCityAppClick(View view) {
        FlurryAgent.logEvent("View Citizen Issues clicked");
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("title", textCityApp.getText().toString().trim());
        intent.putExtra(EXTRA_IS_REPORT, false);
        startActivity(intent);
    }

    /**
     * Asks for the count of unread issue notifications only; without a connection it returns early
     * and the badge keeps its last state.
     */
    private void getnotificationUnreadCount() {
        if (noInternet())
            return;
        final GetNewsFeedTask task = new GetNewsFeedTask(this);
        task.setType("count");
        task.setObjectType("issue");
        task.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean result, boolean isCancelled) {
                NewsFeedResult res = task.getResult();
                if (result) {
                    // A total of zero hides the badge; any other total is shown as text, for
                    // example 3 shows "3".
                    if (res.getTotalCount() == 0) {
                        textNotificationCount.setVisibility(View.GONE);
                    } else {
                        textNotificationCount.setText("" + res.getTotalCount());
                        textNotificationCount.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (res != null && res.getError() != null) {
                        if (res.getError().getCode() == 104) {
                            String url = res.getError().getMessage();
                            if (!url.startsWith("http://") && !url.startsWith("https://"))
                                url = "http://" + url;
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(myIntent);
                        } else if (res.getError().getCode() == 302) {
                            logout();
                        }
                    }
                }
            }
        });
        // executeOnExecutor only exists from Honeycomb on, so older versions fall back to plain
        // execute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Protected so a subclass can replace the connectivity check used by
     * getnotificationUnreadCount; getStatistics calls CheckupUtils directly and does not go
     * through it.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Set before the logout task starts; while it is true, a second logout call, such as from a
     * repeated 302 response, returns at once.
     */
    private boolean isLogoutTaskRunning = false;

    /**
     * Shows a non-cancellable dialog, logs the event, and sends the logout request. Unless the
     * task is cancelled, the local session is cleared whether the request succeeded or not.
     */
    public void logout() {
        if (isLogoutTaskRunning)
            return;
        isLogoutTaskRunning = true;
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();
        FlurryAgent.logEvent("Logout");
        final LogoutTask task = new LogoutTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean result, boolean isCancelled) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                // A cancelled logout leaves the login state and this screen as they are.
                if (isCancelled)
                    return;
                // Login state and app values are cleared before the start screen opens, and finish
                // then removes this screen from the back stack.
                UMApp.getApp().getPrefs().setLogged(false);
                UMApp.resetvalues();
                Intent intent = new Intent(CitizenIssueMenuActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            task.execute();
        else
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the trimmed label under "extra_title", the same key the statistics screen uses, not
     * "title".
     */
    public void onCreateComplaintClick(View view) {
        startActivity(
                new Intent(this, CreateComplaintActivity.class)
                        .putExtra("extra_title", textCreateComplaint.getText().toString().trim())
        );
    }

    /**
     * Lists the issues this user created, with type "mine" and no date filter.
     */
    public void onMineComplaintClick(View view) {
        Intent intent = new Intent(CitizenIssueMenuActivity.this, ViewCitizenIssueStatActivity.class);
        intent.putExtra("title", textMineComplaint.getText().toString());
        intent.putExtra("is_date_filter_enable", false);
        intent.putExtra("type", "mine");
        intent.putExtra("parent_action", "my_stuff");
        intent.putExtra("assigned_to", false);
        startActivity(intent);
    }
}
