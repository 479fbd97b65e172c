/*
 * Shows the child breakdown of one overview entry passed in the intent, as a list of rows added by
 * hand into llMain. onCreate copies the serialized entry, the mode string and the title and date
 * extras into fields, then InitControls picks one of three row layouts by exact match on the mode:
 * wards, subcategories or users. Tapping a ward row resolves the zone and ward in the local
 * database, and tapping a subcategory row pairs the parent entry with the tapped child. Either one
 * opens OverviewReportsActivity with the date range. Tapping a user row opens
 * ProfileDetailActivity with that user's id.
 */
package com.fendevel.smartcity311.fieldapp.overview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.ProfileDetailActivity;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.OverviewDetailResult;
import com.fendevel.smartcity311.utils.ImageCache;

import java.sql.SQLException;
import java.util.Date;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class OverviewInnerDetailActivity extends RoboActivity {

    @InjectView(R.id.llMain)
    private LinearLayout llMain;

    @InjectView(R.id.textType)
    private TextView textType;

    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    /**
     * Parent entry whose child lists become rows; in subcategory mode its own id and name also
     * serve as the category for the reports screen.
     */
    private OverviewDetailResult.InnerOverviewDetail innerOverviewDetail;

    /**
     * Selects the child list to render; InitControls compares it with exact, case-sensitive
     * equals, so "wards" would add no rows.
     */
    private String type;
    /**
     * Used as the screen title, forwarded as the "title" extra, and in ward mode matched as the
     * zone name in the database lookup.
     */
    private String headerText;
    /**
     * Both dates are forwarded unchanged to OverviewReportsActivity and stay null when the extra
     * is absent.
     */
    private String startDate;
    private String endDate;


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview_inner_detail);

        // Each extra is guarded by containsKey, so any missing key leaves its field null rather
        // than overwriting it.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("inner_data")) {
                innerOverviewDetail = (OverviewDetailResult.InnerOverviewDetail) bundle.getSerializable("inner_data");
            }

            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }


            if (bundle.containsKey("header_text")) {
                headerText = bundle.getString("header_text");
            }

            if (bundle.containsKey(OverviewReportsActivity.EXTRA_START_DATE)) {
                startDate = bundle.getString(OverviewReportsActivity.EXTRA_START_DATE);
            }

            if (bundle.containsKey(OverviewReportsActivity.EXTRA_END_DATE)) {
                endDate  = bundle.getString(OverviewReportsActivity.EXTRA_END_DATE);
            }
        }

        // Runs only after every extra is copied, because it reads type, headerText and
        // innerOverviewDetail.
        InitControls();
    }

    void InitControls() {
        textType.setText(type);
        tfTitle.setText(headerText);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the three exact mode strings add rows; any other value leaves the list without
        // entries.
        if (type.equals("Wards")) {
            if (innerOverviewDetail.getWards() != null) {
                // The loop variable shadows the field, so inside this loop the name refers to the
                // child ward entry, not the parent.
                for (final OverviewDetailResult.InnerOverviewDetail innerOverviewDetail : innerOverviewDetail.getWards()) {
                    View view = inflater.inflate(R.layout.item_stuff_filter, null);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    TextView tvCounter = (TextView) view.findViewById(R.id.tvCounter);
                    LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llRow);

                    tvTitle.setText(innerOverviewDetail.getName());
                    tvCounter.setText(innerOverviewDetail.getCount() + "");
                    // The ward name stored as the tag is read back in the click handler, so
                    // getZoneWardData receives exactly the name shown on the row.
                    llItem.setTag(innerOverviewDetail.getName());

                    llMain.addView(view);

                    llItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String wardName = (String) view.getTag();
                            getZoneWardData(wardName);
                        }
                    });
                }
            }
        } else if (type.equals("SubCategories")) {
            if ( innerOverviewDetail.getSubcategories() != null) {
                // Same shadowing as the ward loop: here the name is the child subcategory entry.
                for (final OverviewDetailResult.InnerOverviewDetail innerOverviewDetail : innerOverviewDetail.getSubcategories()) {
                    View view = inflater.inflate(R.layout.item_stuff_filter, null);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    TextView tvCounter = (TextView) view.findViewById(R.id.tvCounter);
                    LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llRow);

                    tvTitle.setText(innerOverviewDetail.getName());
                    tvCounter.setText(innerOverviewDetail.getCount() + "");

                    llMain.addView(view);
                    // The whole child object is stored so the click handler can read both its id
                    // and its name.
                    llItem.setTag(innerOverviewDetail);

                    llItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OverviewDetailResult.InnerOverviewDetail innerOverviewDetail = (OverviewDetailResult.InnerOverviewDetail) view.getTag();
                            if (innerOverviewDetail != null) {
                                // The qualified this reaches the parent field past the shadowing
                                // local: parent id "c1" and tapped child id "s7" give EXTRA_CAT
                                // "c1" and EXTRA_SUB_CAT "s7".
                                getCategoryWiseData(OverviewInnerDetailActivity.this.innerOverviewDetail.getId(),
                                        OverviewInnerDetailActivity.this.innerOverviewDetail.getName(),
                                        innerOverviewDetail.getId(),
                                        innerOverviewDetail.getName());
                            }
                        }
                    });
                }
            }
        } else if (type.equals("Users")) {
            if (innerOverviewDetail.getUsers() != null) {
                for (final InnerUser user : innerOverviewDetail.getUsers()) {
                    // A null entry is skipped, and the users after it are still added.
                    if (user == null) continue;
                    // User rows use their own layout; the arrow, the total-reports section and the
                    // counter are all hidden, leaving name, avatar and last submission.
                    View view = inflater.inflate(R.layout.item_user_overview, null);
                    ImageView ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
                    ivArrow.setVisibility(View.GONE);

                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    TextView tvCounter = (TextView) view.findViewById(R.id.tvCounter);
                    TextView textLastSubmit = (TextView) view.findViewById(R.id.textLastSubmit);


                    LinearLayout llTotalreports = (LinearLayout) view.findViewById(R.id.llTotalreports);
                    llTotalreports.setVisibility( View.GONE);

                    LinearLayout llItem = (LinearLayout) view.findViewById(R.id.llItem);

                    // Only the first name is trimmed before capitalizing; the two parts are joined
                    // with a single space.
                    tvTitle.setText(String.format("%s %s", UMApp.capitalize(user.getFirst_name().trim()), UMApp.capitalize(user.getLast_name())));
                    tvCounter.setVisibility(View.GONE);

                    ImageView ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
                    // The placeholder is shown before the cache request is made, and a placeholder
                    // drawable is also handed to loadDrawable.
                    ivAvatar.setImageResource(UMApp.getApp().getPlaceHolder());

                    ImageCache imageCache = ImageCache.getInstance();
                    imageCache.loadDrawable(user.getAvatar_url().getThumb(),
                            ivAvatar,
                            getResources().getDrawable(
                                    UMApp.getApp().getPlaceHolder()));

                    // The timestamp is in seconds, and zero means no report. The long literal
                    // keeps the conversion in long arithmetic: 1500 seconds becomes 1500000
                    // milliseconds.
                    if(user.getLastFieldreportAt() == 0){
                        textLastSubmit.setText("Not Available");
                    } else {
                        textLastSubmit.setText(UMApp.getApp().getYojanaDate(new Date(user.getLastFieldreportAt() * 1000L)));
                    }
                    // The click handler casts this tag back to String before passing it on as the
                    // profile user id.
                    llItem.setTag(user.getId());

                    llItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String userId = (String) view.getTag();
                            Intent intent = new Intent(OverviewInnerDetailActivity.this, ProfileDetailActivity.class);
                            intent.putExtra(ProfileDetailActivity.EXTRA_USERID, userId);
                            startActivity(intent);
                        }
                    });

                    llMain.addView(view);
                }
            }
        }
    }

    /**
     * Zone and ward are each looked up by name, taking the first match or null. On SQLException
     * the trace is printed and whichever lookup did not finish stays null, which sends control to
     * the fallback branches below.
     */
    private void getZoneWardData(String wardName) {
        Zone zone = null;
        Ward ward = null;
        try {
            zone = UMApp.getApp().getDbHelper().getDao(Zone.class).queryBuilder().where().eq("name", headerText).queryForFirst();
            ward = UMApp.getApp().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("name", wardName).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Real database ids and names are forwarded only when both rows were found.
        if (zone != null && ward != null) {
            // Redirect to Overview Reports
            Intent intent = new Intent(this, OverviewReportsActivity.class);
            intent.putExtra("title",headerText);
            intent.putExtra(OverviewReportsActivity.EXTRA_START_DATE, startDate);
            intent.putExtra(OverviewReportsActivity.EXTRA_END_DATE, endDate);
            intent.putExtra(OverviewReportsActivity.EXTRA_ZONE_ID, zone.getZoneId());
            intent.putExtra(OverviewReportsActivity.EXTRA_WARD_ID, ward.getWardId());
            intent.putExtra(OverviewReportsActivity.EXTRA_ZONE_NAME, zone.getName());
            intent.putExtra(OverviewReportsActivity.EXTRA_WARD_NAME, ward.getName());
            startActivity(intent);
        } else if (wardName != null && wardName.equalsIgnoreCase("Unknown Ward")) {
            Intent intent = new Intent(this, OverviewReportsActivity.class);
            intent.putExtra("title", headerText);
            intent.putExtra(OverviewReportsActivity.EXTRA_START_DATE, startDate);
            intent.putExtra(OverviewReportsActivity.EXTRA_END_DATE, endDate);
            intent.putExtra(OverviewReportsActivity.EXTRA_ZONE_ID, "unknown");
            intent.putExtra(OverviewReportsActivity.EXTRA_WARD_ID, "unknown");
            intent.putExtra(OverviewReportsActivity.EXTRA_ZONE_NAME, "Unknown Zone");
            intent.putExtra(OverviewReportsActivity.EXTRA_WARD_NAME, "Unknown Ward");
            startActivity(intent);
        } else {

            // Otherwise nothing is opened and the user only sees the message.
            AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.setMessage("Invalid Zone-Ward Information");
            alertDialog.show();
        }
    }

    private void getCategoryWiseData(String categoryId,
                                     String categoryName,
                                     String subCategoryId,
                                     String subCategoryName) {

        // All four values must be present; a null id or name on either the parent or the child
        // shows the message instead of navigating.
        if (categoryId == null || categoryName == null || subCategoryId == null || subCategoryName == null) {
            AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.setMessage("Invalid Request Information");
            alertDialog.show();
        } else {
            Intent intent = new Intent(this, OverviewReportsActivity.class);
            intent.putExtra("title", headerText);
            intent.putExtra(OverviewReportsActivity.EXTRA_START_DATE, startDate);
            intent.putExtra(OverviewReportsActivity.EXTRA_END_DATE, endDate);
            intent.putExtra(OverviewReportsActivity.EXTRA_CAT, categoryId);
            intent.putExtra(OverviewReportsActivity.EXTRA_CAT_NAME, categoryName);
            intent.putExtra(OverviewReportsActivity.EXTRA_SUB_CAT, subCategoryId);
            intent.putExtra(OverviewReportsActivity.EXTRA_SUB_CAT_NAME, subCategoryName);
            startActivity(intent);
        }

    }

    @SuppressWarnings("unused")
    public void btnBackClicked(View v) {
        finish();
    }
}
