/*
 * Shows a menu of draft categories, each row with a label and a count of locally saved drafts, and
 * opens the matching draft list when a row is tapped. Labels and the header come from the menu
 * list kept in the app preferences, matched by internal name. Counts first come from intent
 * extras, but each onResume recounts them from the local database on a worker thread and posts
 * setDraftCount to the UI thread. Only setDraftCount shows or hides rows, so rows keep their
 * layout visibility until a recount succeeds.
 */
package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.leaseinspection.ViewLeaseDraftInspections;
import com.fendevel.smartcity311.fieldapp.quarrypermit.ViewPermitDraftInspections;
import com.fendevel.smartcity311.fieldapp.roadcheckin.ViewDraftInspections;
import com.fendevel.smartcity311.fieldapp.spotinspection.ViewLeaseTechnicalDraftInspections;
import com.fendevel.smartcity311.fieldapp.stockiest.ViewStockiestDraftInspections;
import com.fendevel.smartcity311.model.InspectionReports;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.model.QuarryPermit;
import com.fendevel.smartcity311.model.RoadInspection;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.view.TypefaceTextView;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class DraftMenuActivity extends RoboActivity {

    public String EXTRA_TYPE = "extra.type";

    @InjectView(R.id.tfTitle)
    private TypefaceTextView tfTitle;
    @InjectView(R.id.tvFieldReports)
    private TypefaceTextView tvFieldReports;

    @InjectView(R.id.tvLeaseInspection)
    private TextView tvLeaseInspection;
    @InjectView(R.id.tvSpotInspection)
    private TextView tvSpotInspection;
    @InjectView(R.id.tvStockiestInspections)
    private TextView tvStockiestInspections;
    @InjectView(R.id.tvQuarryPermitInspections)
    private TextView tvQuarryPermitInspections;
    @InjectView(R.id.tvVehicleChecking)
    private TextView tvVehicleChecking;

    @InjectView(R.id.tvFieldReportsCount)
    private TextView tvFieldReportsCount;
    @InjectView(R.id.tvLeaseInspectionCount)
    private TextView tvLeaseInspectionCount;
    @InjectView(R.id.tvSpotInspectionCount)
    private TextView tvSpotInspectionCount;
    @InjectView(R.id.tvStockiestInspectionsCount)
    private TextView tvStockiestInspectionsCount;
    @InjectView(R.id.tvQuarryPermitInspectionsCount)
    private TextView tvQuarryPermitInspectionsCount;
    @InjectView(R.id.tvVehicleCheckingCount)
    private TextView tvVehicleCheckingCount;

    @InjectView(R.id.llFieldReports)
    private LinearLayout llFieldReports;
    @InjectView(R.id.llLeaseInspection)
    private LinearLayout llLeaseInspection;
    @InjectView(R.id.llSpotInspection)
    private LinearLayout llSpotInspection;
    @InjectView(R.id.llStockiestInspections)
    private LinearLayout llStockiestInspections;
    @InjectView(R.id.llQuarryPermitInspections)
    private LinearLayout llQuarryPermitInspections;
    @InjectView(R.id.llVehicleChecking)
    private LinearLayout llVehicleChecking;


    /**
     * Stays empty unless the launching intent supplies "title"; an empty or blank value makes
     * initControls fall back to the "draft" menu entry.
     */
    private String title = "";
    /**
     * Seeded from extras in onCreate, then overwritten by the worker thread in onResume and read
     * on the UI thread inside setDraftCount.
     */
    private int numDraftReports, numDraftLeaseInspection, numDraftSpotInspection, numDraftStockiestInspection, numDraftQuarryInspection, numDraftVehicleChecking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_menu);

        // Extras may be absent altogether, and each key is optional; a missing key leaves the
        // field at "" or 0.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("title")) {
                title = b.getString("title");
            }

            if (b.containsKey("count_reports")) {
                numDraftReports = b.getInt("count_reports");
            }

            if (b.containsKey("count_lease_inspection")) {
                numDraftLeaseInspection = b.getInt("count_lease_inspection");
            }

            if (b.containsKey("count_spot_inspection")) {
                numDraftSpotInspection = b.getInt("count_spot_inspection");
            }

            if (b.containsKey("count_stockiest_inspection")) {
                numDraftStockiestInspection = b.getInt("count_stockiest_inspection");
            }

            if (b.containsKey("count_quarry_inspection")) {
                numDraftQuarryInspection = b.getInt("count_quarry_inspection");
            }

            if (b.containsKey("count_vehicle_checking")) {
                numDraftVehicleChecking = b.getInt("count_vehicle_checking");
            }
        }

        initControls();
    }

    /**
     * Must run after setContentView and view injection, since it writes to the injected views.
     */
    void initControls() {
        tfTitle.setText(title);
        setMenuList();
        // Trimming makes a title of only spaces count as empty, so "   " is also replaced by the
        // header from getHeader.
        if(title.toString().trim().equalsIgnoreCase(""))
            tfTitle.setText(getHeader());
    }

    /**
     * Labels are matched by exact, case-sensitive internal name; unknown names are ignored, a
     * category with no entry keeps its layout text, and if a name repeats the last entry wins.
     */
    void setMenuList() {
        List<InnerMenu> dashItem = UMApp.getApp().getPrefs().getMenuList();
        if (dashItem != null) {
            for (InnerMenu menu : dashItem) {
                if (menu.getName().equals("other_duties")) {
                    tvFieldReports.setText(menu.getNavName());
                } else if (menu.getName().equals("lease_inspection")) {
                    tvLeaseInspection.setText(menu.getNavName());
                } else if (menu.getName().equals("spot_inspection")) {
                    tvSpotInspection.setText(menu.getNavName());
                } else if (menu.getName().equals("stockiest_inspection")) {
                    tvStockiestInspections.setText(menu.getNavName());
                } else if (menu.getName().equals("quarry_permit_inspection")) {
                    tvQuarryPermitInspections.setText(menu.getNavName());
                } else if (menu.getName().equals("mine_road_checking")) {
                    tvVehicleChecking.setText(menu.getNavName());
                }
            }
        }
    }


    /**
     * Touches views, so it must run on the UI thread; onResume posts it there with runOnUiThread.
     */
    private void setDraftCount() {
        tvFieldReportsCount.setText(numDraftReports + "");
        tvLeaseInspectionCount.setText(numDraftLeaseInspection + "");
        tvSpotInspectionCount.setText(numDraftSpotInspection + "");
        tvStockiestInspectionsCount.setText(numDraftStockiestInspection + "");
        tvQuarryPermitInspectionsCount.setText(numDraftQuarryInspection + "");
        tvVehicleCheckingCount.setText(numDraftVehicleChecking + "");

        // A zero count hides the badge and, below, the whole row; for example a count of 3 shows
        // "3" with the row visible, while 0 sets both to GONE.
        tvFieldReportsCount.setVisibility(numDraftReports == 0 ? View.GONE : View.VISIBLE);
        tvLeaseInspectionCount.setVisibility(numDraftLeaseInspection == 0 ? View.GONE : View.VISIBLE);
        tvSpotInspectionCount.setVisibility(numDraftSpotInspection == 0 ? View.GONE : View.VISIBLE);
        tvStockiestInspectionsCount.setVisibility(numDraftStockiestInspection == 0 ? View.GONE : View.VISIBLE);
        tvQuarryPermitInspectionsCount.setVisibility(numDraftQuarryInspection == 0 ? View.GONE : View.VISIBLE);
        tvVehicleCheckingCount.setVisibility(numDraftVehicleChecking == 0 ? View.GONE : View.VISIBLE);


        // Hiding the row as well as the badge means categories without drafts drop out of the menu
        // and cannot be tapped.
        llFieldReports.setVisibility(numDraftReports == 0 ? View.GONE : View.VISIBLE);
        llLeaseInspection.setVisibility(numDraftLeaseInspection == 0 ? View.GONE : View.VISIBLE);
        llSpotInspection.setVisibility(numDraftSpotInspection == 0 ? View.GONE : View.VISIBLE);
        llStockiestInspections.setVisibility(numDraftStockiestInspection == 0 ? View.GONE : View.VISIBLE);
        llQuarryPermitInspections.setVisibility(numDraftQuarryInspection == 0 ? View.GONE : View.VISIBLE);
        llVehicleChecking.setVisibility(numDraftVehicleChecking == 0 ? View.GONE : View.VISIBLE);


    }

    /**
     * Returns the display name of the first entry named "draft", or "" when the list is null or
     * holds no such entry.
     */
    private String getHeader() {
        List<InnerMenu> dashItem = UMApp.getApp().getPrefs().getMenuList();
        if (dashItem != null) {
            for (InnerMenu menu : dashItem) {
                if (menu.getName().equals("draft")) {
                    return menu.getNavName();
                }

            }
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The database counts run off the main thread; a new thread starts on every resume, so
        // coming back from a draft list refreshes the counts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Counts only the current user's rows; the ordering has no effect on the
                    // count, and query() loads every matching row before size() is taken.
                    QueryBuilder<Stokiest, ?> queryBuilder = UMApp.getApp().getDbHelper().getDao(Stokiest.class).queryBuilder();
                    queryBuilder.orderBy("date", false);
                    queryBuilder.where().eq("userId", UMApp.getApp().getPrefs().getUserID());
                    numDraftStockiestInspection = queryBuilder.query().size();
                    // Resets the builder's where clause and ordering once the count is taken.
                    queryBuilder.clear();


                    QueryBuilder<QuarryPermit, ?> queryBuilder2 = UMApp.getApp().getDbHelper().getDao(QuarryPermit.class).queryBuilder();
                    queryBuilder2.orderBy("date", false);
                    queryBuilder2.where().eq("userId", UMApp.getApp().getPrefs().getUserID());
                    numDraftQuarryInspection = queryBuilder2.query().size();
                    queryBuilder2.clear();


                    QueryBuilder<RoadInspection, ?> queryBuilder4 = UMApp.getApp().getDbHelper().getDao(RoadInspection.class).queryBuilder();
                    queryBuilder4.orderBy("date", false);
                    queryBuilder4.where().eq("userId", UMApp.getApp().getPrefs().getUserID());
                    numDraftVehicleChecking = queryBuilder4.query().size();
                    queryBuilder4.clear();

                    // This table is ordered by "created_at" instead of "date"; as above, the
                    // ordering does not change the count.
                    QueryBuilder<Leasetechnicalreports, ?> queryBuilder6 = UMApp.getApp().getDbHelper().getDao(Leasetechnicalreports.class).queryBuilder();
                    queryBuilder6.orderBy("created_at", false);
                    queryBuilder6.where().eq("userId", UMApp.getApp().getPrefs().getUserID());
                    numDraftSpotInspection = queryBuilder6.query().size();
                    queryBuilder6.clear();

                    // Unlike the four counts above, these two take every row of their table with
                    // no userId filter.
                    numDraftReports = UMApp.getApp().getDbHelper().getAll(InspectionReports.class).size();
                    numDraftLeaseInspection = UMApp.getApp().getDbHelper().getAll(LeaseInspection.class).size();
                    // All six counts are set before the post, so setDraftCount sees one consistent
                    // set of values.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDraftCount();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Public with a single View parameter, the form Android's XML onClick attribute needs; the
     * same holds for the click handlers below.
     */
    public void onBackClick(View v) {
        finish();
    }

    /**
     * Logs an analytics event, then passes the row's current label as "title" so the draft list
     * heading matches the menu text.
     */
    public void onOtherDutiesDraftClick(View v) {
        FlurryAgent.logEvent("My Draft Reports clicked");
        Intent i = new Intent(this, ViewDraftReportsActivity.class);
        i.putExtra("title", tvFieldReports.getText().toString());
        startActivity(i);
    }

    public void onLeaseInspectionDraftClicked(View v) {
        FlurryAgent.logEvent("Lease Inspection - View My Draft clicked");
        Intent i = new Intent(this, ViewLeaseDraftInspections.class);
        // Puts the label's CharSequence as is, while the other handlers convert it to a String
        // first.
        i.putExtra("title", tvLeaseInspection.getText());
        startActivity(i);
    }

    public void onSpotInspectionDraftClicked(View v) {
        FlurryAgent.logEvent("Spot Inspection - View My Draft clicked");
        Intent i = new Intent(this, ViewLeaseTechnicalDraftInspections.class);
        // The label is trimmed before passing, so surrounding spaces from the menu name do not
        // reach the next screen.
        i.putExtra("title", tvSpotInspection.getText().toString().trim());
        startActivity(i);
    }

    public void onStockiestInspectionDraftClicked(View v) {
        FlurryAgent.logEvent("Stockiest Inspection - View My Draft clicked");
        Intent i = new Intent(this, ViewStockiestDraftInspections.class);
        i.putExtra("title", tvStockiestInspections.getText().toString());
        startActivity(i);
    }

    /**
     * Opens the quarry permit draft list, titled with that row's label.
     */
    public void onQueryPermitDratClicked(View v) {
        FlurryAgent.logEvent("Query Permit - View My Draft clicked");
        Intent i = new Intent(this, ViewPermitDraftInspections.class);
        i.putExtra("title", tvQuarryPermitInspections.getText().toString());
        startActivity(i);
    }

    /**
     * The vehicle checking row opens the road inspection draft list, matching the RoadInspection
     * table counted in onResume.
     */
    public void onVehicleCheckingDraftClicked(View v) {
        FlurryAgent.logEvent("Truck Checking - View My Draft clicked");
        Intent i = new Intent(this, ViewDraftInspections.class);
        i.putExtra("title", tvVehicleChecking.getText().toString());
        startActivity(i);
    }
}
