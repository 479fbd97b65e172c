/*
 * Shows a paged list of server notifications with pull-to-refresh, endless scrolling,
 * mark-as-read, deletion in an edit mode, and a detail screen chosen from each item's parent type.
 * onCreate reads the title and type extras, builds the list in InitControls, then calls
 * getNewsFeed. Each response either replaces listFeeds (page below 2) or appends to it, and the
 * inner adapter draws rows straight from that list. Paging runs on three shared counters: page
 * (last page received), lastQueriedPage (page to request) and total_pages. Drawing the last row
 * asks for the next page. Error code 104 opens the error message as a web address, and code 302
 * shows an alert that logs the user out.
 */
package com.fendevel.smartcity311.fieldapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseDetailsActivity;
import com.fendevel.smartcity311.fieldapp.citizenissue.CitizenIssueDetailActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.FSOrderDetailsActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.ViewFSReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.leaseinspection.ViewLeaseReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.quarrypermit.ViewQuarryPermitReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.RoadDetailActivity;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewLeaseTechnicleReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.stockiest.ViewStokiestReportPDFActivity;
import com.fendevel.smartcity311.fieldapp.tasks.DeleteNotificationTask;
import com.fendevel.smartcity311.fieldapp.tasks.GetNewsFeedTask;
import com.fendevel.smartcity311.network.result.InnerNewsFeed;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.NewsFeedResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.GetIssueDetailsTask;
import com.fendevel.smartcity311.tasks.GetNewsFeedDetailsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class  NotificationsActivity extends Activity {
    /**
     * Intent extra key for the feed type. A value of "citizen_issue", in any letter case, limits
     * requests to object type "issue".
     */
    public static final String EXTRA_TYPE = "extra.type";
    private NotificationAdapter notificationAdapter;
    private PullToRefreshListView lvNotifications;
    /**
     * page stays 0 until a response arrives, and after that holds the page number the server
     * returned. lastQueriedPage is what the next request asks for. Example: after a response with
     * page 1 and total 3, reaching the last row raises lastQueriedPage to 2.
     */
    private int page = 0, lastQueriedPage = 1, total_pages = 1;

    private TypefaceTextView tfTitle;

    private TextView tvNoNotifications ;
    private ProgressBar notificationProgressBar;

    private GetNewsFeedTask getNewsFeedTask;
    private GetIssueDetailsTask getIssueDetailsTask;

    /**
     * Single backing list shared by the adapter, the row click handler and the delete dialog.
     * Adapter positions index straight into it.
     */
    private List<InnerNewsFeed> listFeeds;
    private TextView textDone;
    /**
     * Time of the last successful load, in whole seconds, kept so the label text can be rebuilt
     * from it.
     */
    private int last_updated = 0;
    /**
     * Flipped by btnDoneClick. While it is true, every row shows the delete icon in place of the
     * more icon.
     */
    boolean  isInEditMode = false ;

    /**
     * Empty defaults keep these non-null when the intent carries no extras, so setText and
     * equalsIgnoreCase can use them directly.
     */
    private String title = "", type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }
            if (bundle.containsKey(EXTRA_TYPE)) {
                type = bundle.getString(EXTRA_TYPE);
            }
        }
        // Must run before getNewsFeed, which reads listFeeds and the progress bar that
        // InitControls sets up.
        InitControls();
        getNewsFeed();
    }

    /**
     * Looks up the views, creates listFeeds and the adapter, and installs the click, refresh and
     * last-row handlers. Nothing is fetched here.
     */
    void InitControls() {
        tfTitle = (TypefaceTextView) findViewById(R.id.tfTitle);
        tfTitle.setText(title);

        lvNotifications = (PullToRefreshListView) findViewById(R.id.lvNotifications);

        lvNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // the pull-to-refresh header takes the first row, hence i - 1
                if (listFeeds.get(i - 1).getActivityType().equals("general")) {
                    if (listFeeds.get(i - 1).getActivityType().equals("general")) {
                        // Only an unread general item triggers the server call, so tapping it
                        // again does nothing. The listener is empty and the call's result is
                        // ignored.
                        if (!listFeeds.get(i - 1).IsRead()) {
                            listFeeds.get(i - 1).setIsRead(true);
                            notificationAdapter.notifyDataSetChanged();
                            NetworkTask.NetworkTaskListener networkTaskListener = new NetworkTask.NetworkTaskListener() {
                                @Override
                                public void OnTaskCompleted(boolean success, boolean canceled) {
                                }
                            };

                            GetNewsFeedDetailsTask getNewsFeedDetailsTask = new GetNewsFeedDetailsTask(NotificationsActivity.this, networkTaskListener);
                            // From Honeycomb on, AsyncTask.execute runs tasks one after another,
                            // so the thread pool is named explicitly to keep this call from
                            // queuing behind other tasks.
                            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                getNewsFeedDetailsTask.execute(listFeeds.get(i - 1).getId());
                            } else {
                                getNewsFeedDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listFeeds.get(i - 1).getId());
                            }
                        }
                    }
                } else {
                    // Non-general items are marked read only locally, with no server call here.
                    // The notification id goes to the opened screen as an extra.
                    listFeeds.get(i - 1).setIsRead(true);
                    notificationAdapter.notifyDataSetChanged();

                    // Each parent type maps to one screen, which receives the parent id as
                    // "extra.issue.id" and the notification id. A parent type that matches no
                    // branch only gets the item marked read.
                    if (listFeeds.get(i - 1).getParentType().equals("lease")) {
                        Intent iLease = new Intent(NotificationsActivity.this, LeaseDetailsActivity.class);
                        iLease.putExtra("extra.issue.id", listFeeds.get(i - 1).getParentId());
                        iLease.putExtra("extra.issue.notification.id", listFeeds.get(i - 1).getId());
                        startActivity(iLease);
                    } else if (listFeeds.get(i - 1).getParentType().equals("leasereport")) {
                        Intent iLease_pdf = new Intent(NotificationsActivity.this, ViewLeaseReportPDFActivity.class);
                        iLease_pdf.putExtra("extra.issue.id", listFeeds.get(i - 1).getParentId());
                        iLease_pdf.putExtra("extra.issue.notification.id", listFeeds.get(i - 1).getId());
                        startActivity(iLease_pdf);
                    } else if (listFeeds.get(i - 1).getParentType().equals("spotreport")) {
                        Intent ispotRoad = new Intent(NotificationsActivity.this, RoadDetailActivity.class);
                        ispotRoad.putExtra("extra.issue.id", listFeeds.get(i - 1).getParentId());
                        ispotRoad.putExtra("extra.issue.notification.id", listFeeds.get(i - 1).getId());
                        startActivity(ispotRoad);
                    } else if (listFeeds.get(i - 1).getParentType().equals("leasetechnicalreport")) {
                        Intent iLease_spot = new Intent(NotificationsActivity.this, ViewLeaseTechnicleReportPDFActivity.class);
                        iLease_spot.putExtra("extra.issue.id", listFeeds.get(i - 1).getParentId());
                        iLease_spot.putExtra("extra.issue.notification.id", listFeeds.get(i - 1).getId());
                        startActivity(iLease_spot);
                    } else if (listFeeds.get(i - 1).getParentType().equals("fieldreport")) {
                        Intent report_detail = new Intent(NotificationsActivity.this, CitizenIssueDetailActivity.class);
                        report_detail.putExtra("extra.issue.id", listFeeds.get(i - 1).getParentId());
                        report_detail.putExtra("extra.issue.notification.id", listFeeds.get(i - 1).getId());
                        startActivity(report_detail);
                    } else if (listFeeds.get(i - 1).getParentType().equals("stockiestreport")) {
                        Intent istock = new Intent(NotificationsActivity.this, ViewStokiestReportPDFActivity.class);
                        istock.putExtra("extra.issue.id", listFeeds.get(i - 1).getParentId());
                        istock.putExtra("extra.issue.notification.id", listFeeds.get(i - 1).getId());
                        startActivity(istock);
                    } else if (listFeeds.get(i - 1).getParentType().equals("quarrypermit")) {
                        Intent iquarry = new Intent(NotificationsActivity.this, ViewQuarryPermitReportPDFActivity.class);
                        iquarry.putExtra("extra.issue.id", listFeeds.get(i - 1).getParentId());
                        iquarry.putExtra("extra.issue.notification.id", listFeeds.get(i - 1).getId());
                        startActivity(iquarry);
                    } else if (listFeeds.get(i - 1).getParentType().equals("flyingsquadorder")) {
                        Intent iorder = new Intent(NotificationsActivity.this, FSOrderDetailsActivity.class);
                        iorder.putExtra("extra.issue.id", listFeeds.get(i - 1).getParentId());
                        iorder.putExtra("extra.issue.notification.id", listFeeds.get(i - 1).getId());
                        startActivity(iorder);
                    } else if (listFeeds.get(i - 1).getParentType().equals("orderreports")) {
                        Intent ireport = new Intent(NotificationsActivity.this, ViewFSReportPDFActivity.class);
                        ireport.putExtra("extra.issue.id", listFeeds.get(i - 1).getParentId());
                        ireport.putExtra("extra.issue.notification.id", listFeeds.get(i - 1).getId());
                        startActivity(ireport);
                    } else if (listFeeds.get(i - 1).getParentType().equals("issue")) {
                        // Issues are fetched first, and the detail screen opens only if that fetch
                        // succeeds.
                        loadIssueDetails(listFeeds.get(i - 1).getParentId(), listFeeds.get(i - 1).getId());
                    }
                }

            }
        });
        // Pull-to-refresh. When offline it only closes the refresh header. Otherwise it resets
        // paging to page 1 and reloads, and the old items are cleared when the response arrives.
        lvNotifications.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                tvNoNotifications.setVisibility(View.GONE);
                if (noInternet()) {
                    setListUpdated();
                } else {
                    resetPager();
                    getNewsFeed();
                }
            }
        });

        // These lookups come after the listeners are installed. That is fine because the listeners
        // read the fields only when events fire later.
        notificationProgressBar = (ProgressBar) findViewById(R.id.notificationProgressBar);
        tvNoNotifications = (TextView) findViewById(R.id.tvNoNotifications);

        textDone = (TextView) findViewById(R.id.textDone);
        listFeeds = new ArrayList<>();
        notificationAdapter = new NotificationAdapter();

        this.lvNotifications.setAdapter(notificationAdapter);
        // Endless paging starts only after a first page has loaded (page > 0) and only while pages
        // remain. Example: page 1 of total 3 raises lastQueriedPage to 2 and requests page 2. At
        // page 3 of 3, nothing is requested.
        notificationAdapter.setLastPageHandler(new IEndlessAdapter() {
            @Override
            public void onLastRowShown() {
                if (page > 0 && lastQueriedPage < total_pages) {
                    lastQueriedPage++;
                    getNewsFeed();
                }
            }
        });
        // Stays hidden until a response shows that the list is empty.
        tvNoNotifications.setVisibility(View.GONE);

    }

    /**
     * Closes the pull-to-refresh header after 100 ms instead of at once. Used on the offline path,
     * where no request will close it.
     */
    private void setListUpdated() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvNotifications.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * Requests page lastQueriedPage. When offline it returns without touching the spinner or the
     * refresh header. The full-screen spinner appears only while the list is empty, so loading a
     * later page leaves the visible rows alone.
     */
    public void getNewsFeed() {
        if (noInternet())
            return;
        if (listFeeds.size() == 0) {
            notificationProgressBar.setVisibility(View.VISIBLE);
        }
        getNewsFeedTask = new GetNewsFeedTask(this);
        getNewsFeedTask.setPage(lastQueriedPage);
        getNewsFeedTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // Read on both branches. On the failure branch it may be null, which the checks
                // below handle.
                final NewsFeedResult result = getNewsFeedTask.getResult();
                if (!success) {
                    notificationProgressBar.setVisibility(View.GONE);
                    lvNotifications.onRefreshComplete();
                    // A failed request rolls lastQueriedPage back to the last loaded page, so the
                    // next last-row trigger asks for the same page again. Example: page 1 loaded
                    // and the request for 2 failed, so lastQueriedPage returns to 1 and the next
                    // trigger raises it to 2 again.
                    if (page > 0) {
                        lastQueriedPage = page;
                    }
                    if (result != null && result.getError() != null) {
                        if (result.getError().getCode() == 104
                                && result.getError().getMessage() != null) {
                            String strUrl = result.getError().getMessage();
                            if (!strUrl.startsWith("http://")
                                    && !strUrl.startsWith("https://"))
                                strUrl = "http://" + strUrl;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                            startActivity(intent);
                        } else if (result.getError().getCode() == 302) {
                            // The alert's OK button clears the logged-in flag, starts the home
                            // screen with CLEAR_TOP and NEW_TASK, and finishes this activity.
                            final AlertDialog alert = new AlertDialog(NotificationsActivity.this);
                            alert.setMessage(result.getError().getMessage());
                            alert.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    alert.dismiss();
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent intent = new Intent(NotificationsActivity
                                            .this, FieldAppHomeScreenActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            alert.show();
                        }
                    }
                } else {
                    // Only a task that was not cancelled updates the "last updated" label. A
                    // cancelled one leaves the label showing the earlier time.
                    if (success && !canceled) {
                        setLastUpdated(new Date());
                    }
                    // The server's page and total drive both hasMoreItems and the last-row paging
                    // guard.
                    total_pages = result.getTotalPages();
                    page = result.getPage();
                    lvNotifications.onRefreshComplete();
                    // A page of 0 or 1 is a fresh first page, for example after a refresh reset,
                    // so old items are dropped. Later pages are appended. Example: refresh,
                    // response page 1, list cleared, new items added.
                    if (page < 2) {
                        listFeeds.clear();
                    }
                    listFeeds.addAll(result.getNewsfeeds());
                    // The empty-state text and the Delete/Done button follow the list size, so the
                    // button is hidden when there is nothing to delete.
                    tvNoNotifications.setVisibility(listFeeds.size() == 0 ? View.VISIBLE : View.GONE);

                    textDone.setVisibility(listFeeds.size() == 0 ? View.GONE : View.VISIBLE);

                    notificationProgressBar.setVisibility(View.GONE);
                    notificationAdapter.notifyDataSetChanged();
                }
            }
        });

        // Set before execute so the filter is part of the request.
        if (type.equalsIgnoreCase("citizen_issue")) {
            getNewsFeedTask.setObjectType("issue");
        }

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getNewsFeedTask.execute();
        } else {
            getNewsFeedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stores seconds, dropping the milliseconds, then refreshes the label text.
     */
    private void setLastUpdated(Date dt) {
        last_updated = (int) (dt.getTime() / 1000);
        setLastUpdated();
    }

    /**
     * Rebuilds the header label from last_updated, in the default locale's date-time format, after
     * the resource prefix and a space.
     */
    private void setLastUpdated() {
        String lastUpdated = getResources().getString(
                R.string.last_updated);
        Date dt = new Date((long) last_updated * 1000);

        lastUpdated += " "
                + SimpleDateFormat.getDateTimeInstance().format(dt);
        lvNotifications.setLastUpdatedLabel(lastUpdated);
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Draws rows straight from listFeeds. getItem returns null and getItemId returns 0, so code
     * here reads items by position from listFeeds, never through the adapter.
     */
    public class NotificationAdapter extends BaseAdapter {
        private IEndlessAdapter lastPageHandler;
        /**
         * Highest row position drawn so far; it only ever grows.
         */
        private int lastShownIssue = 0;

        @Override
        public int getCount() {
            return listFeeds.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
            this.lastPageHandler = lastPageHandler;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            final int itemCount = listFeeds.size();
            // Marks the final item's row, used below to decide whether to show the loading footer.
            boolean last = itemCount - 1 == position;
            // Fires every time the last row is drawn, including redraws. The handler's page checks
            // decide whether a request is actually sent.
            if (lastPageHandler != null && position == getCount() - 1) {
                lastPageHandler.onLastRowShown();
            }
            lastShownIssue = Math.max(lastShownIssue, position);
            // Rows are inflated once and then recycled. The ViewHolder kept in the view's tag
            // saves repeating findViewById on every bind.
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = vi.inflate(R.layout.item_notification, null);
                holder = new ViewHolder();
                holder.textNotificationTitle = (TextView) view.findViewById(R.id.textNotificationTitle);
                holder.tfUsername = (TextView) view.findViewById(R.id.tfUsername);
                holder.tfComment = (TextView) view.findViewById(R.id.tfComment);
                holder.tfDate = (TextView) view.findViewById(R.id.tfDate);
                holder.imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
                holder.imgMore = (ImageView) view.findViewById(R.id.imgMore);
                holder.imgNotificationIcon = (ImageView) view.findViewById(R.id.imgNotificationIcon);
                holder.loadingItems = (ViewGroup) view.findViewById(R.id.loadingItems);
                holder.viewUnread = view.findViewById(R.id.viewUnread);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            InnerNewsFeed model = listFeeds.get(position);

            // The unread marker follows the item's read flag, which the click handler sets
            // locally.
            if (model.IsRead()) {
                holder.viewUnread.setVisibility(View.GONE);
            } else {
                holder.viewUnread.setVisibility(View.VISIBLE);
            }
            // General items show only their content, as a title of at least two lines with the
            // general icon. Other items show the user's name with an "@" prefix, the comment
            // content, and the title of at least one line.
            if (model.getActivityType().equals("general")) {
                holder.tfUsername.setVisibility(View.GONE);
                holder.tfComment.setVisibility(View.GONE);
                holder.textNotificationTitle.setMinLines(2);
                holder.textNotificationTitle.setText(UMApp.capitalize(model.getData().getContent()));
                holder.imgNotificationIcon.setImageResource(R.drawable.icon_genaral_notification);
            } else {
                holder.imgNotificationIcon.setImageResource(R.drawable.icon_comment_notification);
                holder.tfUsername.setVisibility(View.VISIBLE);
                holder.tfComment.setVisibility(View.VISIBLE);
                if (model.getUser() != null) {
                    // First and last names are joined with no space between them. Only the first
                    // name is trimmed.
                    holder.tfUsername.setText(String.format("@%s%s", UMApp.capitalize(model.getUser().getFirst_name().trim()), UMApp.capitalize(model.getUser().getLast_name())));
                } else {
                    // Items without a user still render, showing the literal "UnknownUser".
                    holder.tfUsername.setText("UnknownUser");
                }
                // Null content gives an empty comment line instead of passing null to capitalize.
                holder.tfComment.setText(model.getData().getContent() != null ? UMApp.capitalize(model.getData().getContent()) : "");
                holder.textNotificationTitle.setText(UMApp.capitalize(model.getData().getTitle()));
                holder.textNotificationTitle.setMinLines(1);
            }
            if (isInEditMode) {
                holder.imgDelete.setVisibility(View.VISIBLE);
                holder.imgMore.setVisibility(View.GONE);
            } else {
                holder.imgDelete.setVisibility(View.GONE);
                holder.imgMore.setVisibility(View.VISIBLE);
            }
            // Re-attached on every bind so a recycled row's delete icon uses its current position,
            // not the one it was first drawn for.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteDialog(position);
                }
            });

            int updated = model.getCreatedAt();
            // Seconds are cast to long before multiplying by 1000. For current times that product
            // exceeds the int range.
            Date date = new Date((long) updated * 1000);
            String szDate = UMApp.getApp().getStandardDate(date, false);
            holder.tfDate.setText(szDate);
            // The loading footer appears only on the last row, and only while the server reports
            // more pages.
            boolean showLoading = last && hasMoreItems();
            holder.loadingItems.setVisibility(showLoading ? View.VISIBLE : View.GONE);
            return view;
        }

        private class ViewHolder {
            ViewGroup loadingItems;
            TextView textNotificationTitle, tfUsername, tfComment, tfDate;
            ImageView imgDelete,imgMore,imgNotificationIcon;
            View viewUnread;
        }
    }

    /**
     * Callback the adapter uses to report that its last row was drawn; the activity supplies the
     * paging logic.
     */
    public interface IEndlessAdapter {
        public void onLastRowShown();
    }

    /**
     * Toggles edit mode, switching the button text to Done while editing and back to Delete. It
     * then redraws every row so the delete icons appear or hide.
     */
    public void btnDoneClick(View view) {
        if (isInEditMode) {
            isInEditMode = false;
            textDone.setText(R.string.delete);
        } else {
            isInEditMode = true;
            textDone.setText(R.string.done);
        }
        notificationAdapter.notifyDataSetChanged();
    }

    public void btnBackClicked(View sender) {
        finish();
    }

    /**
     * Asks for confirmation. On Yes, the row slides out over 500 ms, and once that delay has
     * passed the delete request is sent and the item is removed locally. On No, the dialog only
     * closes.
     */
    private void DeleteDialog(final int position) {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_notification);
        dlg.setMessage(R.string.delete_this_notification);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                Animation animation = AnimationUtils.loadAnimation(NotificationsActivity.this, android.R.anim.slide_out_right);
                animation.setDuration(500);
                // The +1 skips the pull-to-refresh header row, the same offset the click handler
                // removes. A null view, for a row not found, only skips the animation.
                View view = UMApp.getViewByPosition(position +1 ,lvNotifications.getListview());
                if (view != null) {
                    view.startAnimation(animation);
                }
                // The delay equals the animation length, so the item is removed only after the
                // slide finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NotificationsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final DeleteNotificationTask task = new DeleteNotificationTask(NotificationsActivity.this);
                               task.setListener(new NetworkTask.NetworkTaskListener() {
                                   @Override
                                   public void OnTaskCompleted(boolean success, boolean canceled) {
                                       // Only code 104 is acted on here. A success logs an
                                       // analytics event through FlurryAgent.
                                       SimpleResult simpleResult = task.getResult();
                                       if (!success) {
                                           if (simpleResult != null && simpleResult.getError() != null) {
                                               if (simpleResult.getError().getCode() == 104
                                                       && simpleResult.getError().getMessage() != null) {
                                                   String strUrl = simpleResult.getError().getMessage();
                                                   if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://"))
                                                       strUrl = "http://" + strUrl;
                                                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                                                   startActivity(intent);
                                               }
                                           }

                                       }
                                       if (success) {
                                           FlurryAgent.logEvent("Notification Deleted");
                                       }
                                   }
                               });
                                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    // The id is read before listFeeds.remove, because removing
                                    // shifts every later item down by one position.
                                    task.execute( "" + listFeeds.get(position).getId());
                                } else {
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,   "" + listFeeds.get(position).getId());
                                }
                                // The item is removed and the toast shown right after the request
                                // starts, without waiting for its result.
                                listFeeds.remove(position);
                                notificationAdapter.notifyDataSetChanged();
                                Toast.makeText(NotificationsActivity.this, "Notification has been deleted successfully.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, animation.getDuration());
            }
        });
        dlg.setLeftButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * True only once a page has loaded and the server reported more pages. Example: page 2 of 3
     * gives true; page 0, or page 3 of 3, gives false.
     */
    private boolean hasMoreItems() {
        return page != 0 && total_pages > page;
    }

    /**
     * Returns paging to its initial state, so the next getNewsFeed asks for page 1 and its
     * response clears the list.
     */
    private void resetPager() {

        page = 0;
        total_pages = 1;
        lastQueriedPage = 1;

    }

    /**
     * Shows a modal progress dialog that cannot be cancelled while fetching issue details. On
     * success it opens CitizenIssueDetailActivity with both ids; the fetched result itself is not
     * passed on. Code 999 and a missing error both show an alert whose OK button finishes this
     * activity.
     */
    @SuppressLint("NewApi")
    private void loadIssueDetails(final String issueId, final String notificationId) {
        if (noInternet())
            return;

        final ProgressDialog pd = new ProgressDialog(NotificationsActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        getIssueDetailsTask = new GetIssueDetailsTask(NotificationsActivity.this,
                new NetworkTask.NetworkTaskListener() {

                    @Override
                    public void OnTaskCompleted(boolean success, boolean canceled) {
                        // The dialog is dismissed first, whatever the outcome, so it never stays
                        // on screen.
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        final IssueDetailsResult result = getIssueDetailsTask
                                .getResult();
                        if (success) {
                            final Intent intent = new Intent(NotificationsActivity.this,
                                    CitizenIssueDetailActivity.class);
                            intent.putExtra("extra.issue.id", issueId);
                            intent.putExtra("extra.issue.notification.id", notificationId);
                            startActivity(intent);
                        } else {
                            if (result != null && result.getError() != null) {
                                if (result.getError().getCode() == 104
                                        && result.getError().getMessage() != null) {
                                    String strUrl = result.getError().getMessage();
                                    if (!strUrl.startsWith("http://")
                                            && !strUrl.startsWith("https://"))
                                        strUrl = "http://" + strUrl;
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
                                    startActivity(intent);
                                } else if (result.getError().getCode() == 999
                                        && result.getError().getMessage() != null) {
                                    final AlertDialog alert = new AlertDialog(NotificationsActivity
                                            .this);
                                    alert.setMessage(result.getError().getMessage());
                                    alert.setOkButtonListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                                    alert.show();
                                } else if (result.getError().getCode() == 302
                                        && result.getError().getMessage() != null) {
                                    // Skips the alert when the activity is already closing,
                                    // instead of showing a dialog over a finishing screen.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    final AlertDialog alert = new AlertDialog(NotificationsActivity.this);
                                    alert.setMessage(result.getError().getMessage());
                                    alert.setOkButtonListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            alert.dismiss();
                                            UMApp.getApp().getPrefs()
                                                    .setLogged(false);
                                            Intent intent = new Intent(NotificationsActivity
                                                    .this, FieldAppHomeScreenActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    alert.show();
                                }
                            } else {
                                // Reached when the task failed without error details, including a
                                // null result.
                                final AlertDialog alert = new AlertDialog(NotificationsActivity
                                        .this);
                                alert.setMessage(R.string.no_issues_found);
                                alert.setOkButtonListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }
                });

        // Both ids go to the task as parameters, in issue then notification order.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getIssueDetailsTask.execute(issueId, notificationId);
        } else {
            getIssueDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    issueId,notificationId);
        }
    }

}
