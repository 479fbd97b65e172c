/*
 * Edits the part of a road checking form that covers the resurfacing site: it fills its Yes/No
 * toggles, text fields and two location points from a RoadCheckingForm passed in the launching
 * intent, lets the user change them, and copies them back into the form before storing it.
 * Location points and the zone/road lookup are picked in child activities, and their results
 * arrive in onActivityResult, which updates latlng1, latlng2 and the selected zone fields.
 * SaveDraftForm later writes those into the form. Submit first saves, then checks the
 * officer-detail and plant-detail fields already held in the form, sending the user to the
 * matching screen with the form when one is missing. It then checks this screen's own fields and
 * opens the report submit screen only when every check passes. InitControls must run after the
 * form is read from the intent, because each of its steps reads that form.
 */
package com.fendevel.smartcity311.roadwork;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.BaseDialog;
import com.fendevel.smartcity311.fieldapp.RCFMenuActivity;
import com.fendevel.smartcity311.fieldapp.ReportSubmitDetailActivity;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class PevarLocationDetailActivity extends RoboActivity {

    /**
     * Animated by checkFields so the first unanswered question scrolls into view.
     */
    @InjectView(R.id.scrollView)
    private ScrollView scrollView;
    /**
     * Each question has a Yes and a No image, and the selected state of the pair is a three-way
     * answer: Yes selected, No selected, or neither (unanswered). SaveDraftForm maps these to
     * "true", "false" and "".
     */
    @InjectView(R.id.imgDemarcatedYes)
    private ImageView imgDemarcatedYes;
    @InjectView(R.id.imgDemarcatedNo)
    private ImageView imgDemarcatedNo;
    @InjectView(R.id.imgExperiencedStaffYes)
    private ImageView imgExperiencedStaffYes;
    @InjectView(R.id.imgExperiencedStaffNo)
    private ImageView imgExperiencedStaffNo;
    @InjectView(R.id.imgPrescribedMachineYes)
    private ImageView imgPrescribedMachineYes;
    @InjectView(R.id.imgPrescribedMachineNo)
    private ImageView imgPrescribedMachineNo;
    @InjectView(R.id.imgCleanedSurfaceYes)
    private ImageView imgCleanedSurfaceYes;
    @InjectView(R.id.imgCleanedSurfaceNo)
    private ImageView imgCleanedSurfaceNo;
    @InjectView(R.id.imgRegisterProperlyYes)
    private ImageView imgRegisterProperlyYes;
    @InjectView(R.id.imgRegisterProperlyNo)
    private ImageView imgRegisterProperlyNo;
    @InjectView(R.id.imgTechCoatPlateYes)
    private ImageView imgTechCoatPlateYes;
    @InjectView(R.id.imgTechCoatPlateNo)
    private ImageView imgTechCoatPlateNo;
    /**
     * Text inputs whose raw text is copied into the form on save; only the road length is also
     * parsed as a number there.
     */
    @InjectView(R.id.editTemperature)
    private EditText editTemperature;
    @InjectView(R.id.editThickness)
    private EditText editThickness;
    @InjectView(R.id.editLengthRoad)
    private EditText editLengthRoad;
    @InjectView(R.id.editQuantityMaterial)
    private EditText editQuantityMaterial;
    @InjectView(R.id.editQuantityMaterialBC)
    private EditText editQuantityMaterialBC;
    @InjectView(R.id.editRemarks)
    private EditText editRemarks;
    /**
     * Labels for location points 1 and 2; their colour switches to the selected-text colour once a
     * point is known.
     */
    @InjectView(R.id.textLocation1)
    private TextView textLocation1;
    @InjectView(R.id.textLocation2)
    private TextView textLocation2;
    /**
     * Shows the chosen zone and road name. checkFields treats it as unanswered while its text
     * still equals the select_zone_road_name prompt string.
     */
    @InjectView(R.id.textZoneAndRoad)
    private TextView textZoneAndRoad;
    /**
     * Question labels that checkFields turns red when unanswered; the matching Yes or No click
     * sets them back to the normal text colour.
     */
    @InjectView(R.id.textDemarcatedRoad)
    private TextView textDemarcatedRoad;
    @InjectView(R.id.textExperiencedStaff)
    private TextView textExperiencedStaff;
    @InjectView(R.id.textPrescribedMachine)
    private TextView textPrescribedMachine;
    @InjectView(R.id.textCleanedSurface)
    private TextView textCleanedSurface;
    @InjectView(R.id.textRegisterProperly)
    private TextView textRegisterProperly;
    @InjectView(R.id.textTechCoatPlate)
    private TextView textTechCoatPlate;
    /**
     * Shows the points returned by the manual picker, point 1 first and point 2 on the next line.
     */
    @InjectView(R.id.textLocationPointManual)
    private TextView textLocationPointManual;

    /**
     * Question rows whose Y position checkFields uses as the scroll target for an unanswered
     * question.
     */
    @InjectView(R.id.llDemarcatedRoad)
    private LinearLayout llDemarcatedRoad;
    @InjectView(R.id.llExperiencedStaff)
    private LinearLayout llExperiencedStaff;
    @InjectView(R.id.llPrescribedMachine)
    private LinearLayout llPrescribedMachine;
    @InjectView(R.id.llCleanedSurface)
    private LinearLayout llCleanedSurface;
    @InjectView(R.id.llregisterProperly)
    private LinearLayout llregisterProperly;
    @InjectView(R.id.llTechCoatPlate)
    private LinearLayout llTechCoatPlate;
    /**
     * category and subCategory are only read from the launching intent and forwarded to the next
     * screens. The RC_ values are distinct request codes (26, 201, 202, 203) that onActivityResult
     * uses to tell which child activity answered.
     */
    private int category, subCategory, RC_SELECT_LOOKUP = 26, RC_SEARCH_LOCATION_MANUAL = 201,
            RC_SEARCH_LOCATION1 = 202, RC_SEARCH_LOCATION2 = 203;
    /**
     * Position of the chosen zone in the lookup list, with -1 meaning none; it is passed to the
     * lookup screen along with the zone lookup code.
     */
    private int SelectedIndexZone = -1;
    /**
     * SelectedLookupZone holds the lookup sync id, not the displayed name, and SaveDraftForm
     * writes it into the form's zone field.
     */
    private String description, imagePath, SelectedLookupZone;
    /**
     * Device location from the intent; InitControls uses it as point 1, and it is forwarded to
     * every screen opened from Submit.
     */
    private Location location;
    /**
     * Working copies of the two points. The form is updated from them only in SaveDraftForm, so
     * picked points are not stored until a save.
     */
    private LatLng latlng1, latlng2;
    /**
     * The form handed through the whole flow: it is received serialized, edited here, stored, and
     * passed on serialized to the next activity.
     */
    private RoadCheckingForm roadCheckingForm;
    /**
     * Intent keys used both to read the incoming extras and to fill the outgoing ones, so the
     * screens opened from here receive the same key names.
     */
    public String EXTRA_IMAGE_PATH = "extra.path", EXTRA_CATEGORY = "extra.category", EXTRA_SUB_CATEGORY = "extra.sub.category",
            EXTRA_FORM = "extra.road.form", EXTRA_ISSUE_TITLE = "extra.issue.title", EXTRA_ISSUE_DESCRIPTION = "extra.issue.description",
            EXTRA_LOCATION = "extra.location", EXTRA_SCROLL_TO = "extra.scroll.to", EXTRA_IS_VIDEO_POST = "extra.is.video.post";
    /**
     * Name of the view the plant-detail screen should scroll to; checkFieldsOfPlantDetails sets it
     * and it is sent along when that screen is opened.
     */
    private String scrollToView = "";
    /**
     * Read from the intent only when the key is present and otherwise false; it is forwarded
     * unchanged to every next screen.
     */
    private boolean isVideoPost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pevar_location_detail);
        // The form is expected under EXTRA_FORM, because InitControls dereferences it at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            roadCheckingForm = (RoadCheckingForm) bundle.getSerializable(EXTRA_FORM);
            if (bundle.containsKey(EXTRA_IS_VIDEO_POST))
                isVideoPost = bundle.getBoolean(EXTRA_IS_VIDEO_POST);
        }

        // category, subCategory, imagePath and description are kept only to forward them from
        // Submit.
        category = bundle.getInt(EXTRA_CATEGORY);
        subCategory = bundle.getInt(EXTRA_SUB_CATEGORY);
        imagePath = bundle.getString(EXTRA_IMAGE_PATH);
        description = bundle.getString(EXTRA_ISSUE_DESCRIPTION);
        // A location passed in the intent replaces point 1 held in the form, since InitControls
        // writes it into the form before parsing the points.
        if (bundle != null && bundle.containsKey(EXTRA_LOCATION))
            this.location = bundle.getParcelable(EXTRA_LOCATION);
        InitControls();
        // The tutorial dialog is shown when the prefs flag isTutorialPoint2Shown is true; the
        // counter below is raised on every creation, whether or not the dialog appeared.
        if (UMApp.getApp().getPrefs().isTutorialPoint2Shown()) {
            CustomDialog cd = new CustomDialog(PevarLocationDetailActivity.this);
            cd.show();
        }
        UMApp.getApp().getPrefs().setTutorialPoint2Shown(UMApp.getApp().getPrefs().getTutorialPoint2Shown() + 1);
    }

    /**
     * Fills the views from roadCheckingForm and wires the Yes/No listeners, in this order: seed
     * point 1 from the location, parse the stored points, set the point labels, resolve the zone
     * lookup, set listeners, restore toggle states, then fill the text fields.
     */
    void InitControls() {

        // Writing the location into the form first lets the parse below pick it up as point 1; for
        // example, latitude 12.5 is stored as the string "12.5".
        if (location != null) {
            roadCheckingForm.setCheckingLocationPoint1Latitude(location.getLatitude() + "");
            roadCheckingForm.setCheckingLocationPoint1Longitude(location.getLongitude() + "");
        }

        if (roadCheckingForm.getPolylines() != null && !roadCheckingForm.getPolylines().equals("")) {
        }

        // Points are stored as strings. A point is rebuilt only when its latitude string is
        // non-empty, and its longitude is parsed together with it.
        if (roadCheckingForm.getCheckingLocationPoint1Latitude() != null
                && !roadCheckingForm.getCheckingLocationPoint1Latitude().equals("")) {
            latlng1 = new LatLng(Double.parseDouble(roadCheckingForm.getCheckingLocationPoint1Latitude()),
                    Double.parseDouble(roadCheckingForm.getCheckingLocationPoint1Longitude()));
        }

        if (roadCheckingForm.getCheckingLocationPoint2Latitude() != null
                && !roadCheckingForm.getCheckingLocationPoint2Latitude().equals("")) {
            latlng2 = new LatLng(Double.parseDouble(roadCheckingForm.getCheckingLocationPoint2Latitude()),
                    Double.parseDouble(roadCheckingForm.getCheckingLocationPoint2Longitude()));
        }

        // Label text has the form "lat , lng", for example "12.5 , 77.6".
        if (latlng1 != null) {
            textLocation1.setText(latlng1.latitude + " , " + latlng1.longitude);
            textLocation1.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
        }
        if (latlng2 != null) {
            textLocation2.setText(latlng2.latitude + " , " + latlng2.longitude);
            textLocation2.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
        }

        // The form stores the zone as a lookup sync id, so the zone_road_name lookups are scanned
        // for a matching id to recover the display name and the row position. Any exception during
        // the query or the scan leaves the label and the selection unchanged.
        try {
            if (!roadCheckingForm.getZoneAndRoadName().equals("")) {
                Iterator iterator = UMApp.getApp().getDbHelper().getDao(Lookup.class).queryBuilder().where()
                        .eq("lookup_code", "zone_road_name").query().iterator();
                // j is the zero-based row position in query order, so a match on the third row
                // sets SelectedIndexZone to 2. With no match the index stays -1 and
                // SelectedLookupZone stays unset.
                int j = 0;
                while (iterator.hasNext()) {
                    Lookup zoneLookup = (Lookup) iterator.next();
                    if (roadCheckingForm.getZoneAndRoadName().equals(zoneLookup.getSyncId())) {
                        SelectedIndexZone = j;
                        SelectedLookupZone = roadCheckingForm.getZoneAndRoadName();
                        textZoneAndRoad.setText(zoneLookup.getZoneAndRoadName());
                        textZoneAndRoad.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
                        break;
                    }
                    j++;
                }
            }
        } catch (Exception e) {
        }

        // Each Yes/No listener selects its own image, clears its partner, and restores the label
        // colour that a failed check may have turned red. Clicks therefore never leave both images
        // of a pair selected.
        imgDemarcatedYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgDemarcatedYes.setSelected(true);
                imgDemarcatedNo.setSelected(false);
                textDemarcatedRoad.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgDemarcatedNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgDemarcatedYes.setSelected(false);
                imgDemarcatedNo.setSelected(true);
                textDemarcatedRoad.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgExperiencedStaffYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgExperiencedStaffYes.setSelected(true);
                imgExperiencedStaffNo.setSelected(false);
                textExperiencedStaff.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgExperiencedStaffNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgExperiencedStaffYes.setSelected(false);
                imgExperiencedStaffNo.setSelected(true);
                textExperiencedStaff.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgPrescribedMachineYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgPrescribedMachineYes.setSelected(true);
                imgPrescribedMachineNo.setSelected(false);
                textPrescribedMachine.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgPrescribedMachineNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgPrescribedMachineYes.setSelected(false);
                imgPrescribedMachineNo.setSelected(true);
                textPrescribedMachine.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgCleanedSurfaceYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgCleanedSurfaceYes.setSelected(true);
                imgCleanedSurfaceNo.setSelected(false);
                textCleanedSurface.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgCleanedSurfaceNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgCleanedSurfaceYes.setSelected(false);
                imgCleanedSurfaceNo.setSelected(true);
                textCleanedSurface.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgRegisterProperlyYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgRegisterProperlyYes.setSelected(true);
                imgRegisterProperlyNo.setSelected(false);
                textRegisterProperly.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgRegisterProperlyNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgRegisterProperlyYes.setSelected(false);
                imgRegisterProperlyNo.setSelected(true);
                textRegisterProperly.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgTechCoatPlateYes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgTechCoatPlateYes.setSelected(true);
                imgTechCoatPlateNo.setSelected(false);
                textTechCoatPlate.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        imgTechCoatPlateNo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                imgTechCoatPlateYes.setSelected(false);
                imgTechCoatPlateNo.setSelected(true);
                textTechCoatPlate.setTextColor(getResources().getColor(R.color.road_work_text_color));
            }
        });

        // Restores each pair from the form's stored strings: "" leaves both images clear, "true"
        // selects Yes, and any other value selects No.
        if (roadCheckingForm.getIsUndergroundUtility().equals("")) {
            imgDemarcatedYes.setSelected(false);
            imgDemarcatedNo.setSelected(false);
        } else {
            if (roadCheckingForm.getIsUndergroundUtility().equals("true")) {
                imgDemarcatedYes.setSelected(true);
                imgDemarcatedNo.setSelected(false);
            } else {
                imgDemarcatedYes.setSelected(false);
                imgDemarcatedNo.setSelected(true);
            }
        }

        if (roadCheckingForm.getIsExpStaffPresent().equals("")) {
            imgExperiencedStaffYes.setSelected(false);
            imgExperiencedStaffNo.setSelected(false);
        } else {
            if (roadCheckingForm.getIsExpStaffPresent().equals("true")) {
                imgExperiencedStaffYes.setSelected(true);
                imgExperiencedStaffNo.setSelected(false);
            } else {
                imgExperiencedStaffYes.setSelected(false);
                imgExperiencedStaffNo.setSelected(true);
            }
        }

        if (roadCheckingForm.getIsPrescribedMachineryPresent().equals("")) {
            imgPrescribedMachineYes.setSelected(false);
            imgPrescribedMachineNo.setSelected(false);
        } else {
            if (roadCheckingForm.getIsPrescribedMachineryPresent().equals("true")) {
                imgPrescribedMachineYes.setSelected(true);
                imgPrescribedMachineNo.setSelected(false);
            } else {
                imgPrescribedMachineYes.setSelected(false);
                imgPrescribedMachineNo.setSelected(true);
            }
        }

        if (roadCheckingForm.getIsExistingRoadSurfaceCleaned().equals("")) {
            imgCleanedSurfaceYes.setSelected(false);
            imgCleanedSurfaceNo.setSelected(false);
        } else {
            if (roadCheckingForm.getIsExistingRoadSurfaceCleaned().equals("true")) {
                imgCleanedSurfaceYes.setSelected(true);
                imgCleanedSurfaceNo.setSelected(false);
            } else {
                imgCleanedSurfaceYes.setSelected(false);
                imgCleanedSurfaceNo.setSelected(true);
            }
        }

        if (roadCheckingForm.getIsRegisterProperlyMaintained().equals("")) {
            imgRegisterProperlyYes.setSelected(false);
            imgRegisterProperlyNo.setSelected(false);
        } else {
            if (roadCheckingForm.getIsRegisterProperlyMaintained().equals("true")) {
                imgRegisterProperlyYes.setSelected(true);
                imgRegisterProperlyNo.setSelected(false);
            } else {
                imgRegisterProperlyYes.setSelected(false);
                imgRegisterProperlyNo.setSelected(true);
            }
        }

        if (roadCheckingForm.getIsTechCoatPlateTestPerformed().equals("")) {
            imgTechCoatPlateYes.setSelected(false);
            imgTechCoatPlateNo.setSelected(false);
        } else {
            if (roadCheckingForm.getIsTechCoatPlateTestPerformed().equals("true")) {
                imgTechCoatPlateYes.setSelected(true);
                imgTechCoatPlateNo.setSelected(false);
            } else {
                imgTechCoatPlateYes.setSelected(false);
                imgTechCoatPlateNo.setSelected(true);
            }
        }

        // Text fields show the stored strings as they are; only metres are shown for the length,
        // even though feet are also kept in the form.
        editLengthRoad.setText(roadCheckingForm.getLengthResurfaceDesignedInMeter());
        editQuantityMaterial.setText(roadCheckingForm.getMaterialQuantity());
        editQuantityMaterialBC.setText(roadCheckingForm.getMaterialQuantityBC());
        editTemperature.setText(roadCheckingForm.getTempatureAtPevar());
        editThickness.setText(roadCheckingForm.getLayerThickness());
        editRemarks.setText(roadCheckingForm.getOtherRemarks());
    }

    /**
     * Opens the point picker for point 1 in non-manual mode only while no point 1 exists. Once
     * point 1 is set, whether from the form, the intent location or a picker result, tapping does
     * nothing.
     */
    public void onLocationPoint1Click(View v) {
        if (latlng1 == null) {
            Intent intent = new Intent(this, PointLocationActivity.class);
            intent.putExtra(PointLocationActivity.EXTRA_POINT, 1);
            intent.putExtra(PointLocationActivity.EXTRA_MANUAL, false);

            if (latlng1 != null)
                intent.putExtra(PointLocationActivity.EXTRA_LOCATION1, latlng1);
            if (latlng2 != null)
                intent.putExtra(PointLocationActivity.EXTRA_LOCATION2, latlng2);

            startActivityForResult(intent, RC_SEARCH_LOCATION1);
        }
    }

    /**
     * Always opens the picker for point 2 in manual mode, passing any known points so the picker
     * has both ends available.
     */
    public void onLocationPoint2Click(View v) {
        Intent intent = new Intent(this, PointLocationActivity.class);
        intent.putExtra(PointLocationActivity.EXTRA_POINT, 2);
        intent.putExtra(PointLocationActivity.EXTRA_MANUAL, true);

        if (latlng1 != null)
            intent.putExtra(PointLocationActivity.EXTRA_LOCATION1, latlng1);
        if (latlng2 != null)
            intent.putExtra(PointLocationActivity.EXTRA_LOCATION2, latlng2);

        startActivityForResult(intent, RC_SEARCH_LOCATION2);
    }

    /**
     * Opens the picker in manual mode without a point number; its result can set both points and
     * the distance at once.
     */
    public void onLocationManualClick(View v) {
        Intent intent = new Intent(this, PointLocationActivity.class);
        intent.putExtra(PointLocationActivity.EXTRA_MANUAL, true);
        if (latlng1 != null)
            intent.putExtra(PointLocationActivity.EXTRA_LOCATION1, latlng1);
        if (latlng2 != null)
            intent.putExtra(PointLocationActivity.EXTRA_LOCATION2, latlng2);
        startActivityForResult(intent, RC_SEARCH_LOCATION_MANUAL);
    }

    /**
     * Asks the lookup screen for zone_road_name entries and passes the current index; the answer
     * comes back under RC_SELECT_LOOKUP.
     */
    public void onZoneClick(View v) {
        Intent intent = new Intent(this, SelectLookupActivity.class);
        intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_CODE, "zone_road_name");
        intent.putExtra(SelectLookupActivity.EXTRA_LOOKUP_INDEX, SelectedIndexZone);
        startActivityForResult(intent, RC_SELECT_LOOKUP);
    }

    /**
     * Leaves without saving, so any edits made since the last save are not stored.
     */
    public void btnBackClick(View v) {
        finish();
    }

    /**
     * Copies every field on this screen back into the form and stores it with createOrUpdate.
     * Returns false, after a message, when the save fails.
     */
    boolean SaveDraftForm() {
        // Written on every save. It is "" after the choice was cleared in the lookup screen, and
        // stays unset when no zone was matched or picked.
        roadCheckingForm.setZoneAndRoadName(SelectedLookupZone);

        // A point is written only when it is set, so an unset point keeps whatever value the form
        // already held.
        if (latlng1 != null) {
            roadCheckingForm.setCheckingLocationPoint1Latitude(latlng1.latitude + "");
            roadCheckingForm.setCheckingLocationPoint1Longitude(latlng1.longitude + "");
        }
        if (latlng2 != null) {
            roadCheckingForm.setCheckingLocationPoint2Latitude(latlng2.latitude + "");
            roadCheckingForm.setCheckingLocationPoint2Longitude(latlng2.longitude + "");
        }

        // Metres are stored exactly as typed, and feet are derived only for non-blank input: "100"
        // gives 100 × 3.28084 = "328.084". A blank entry leaves the previous feet value in place.
        // Text that Double.parseDouble cannot read throws at this point, before the form is
        // stored.
        roadCheckingForm.setLengthResurfaceDesignedInMeter(editLengthRoad.getText().toString());
        if (!editLengthRoad.getText().toString().trim().equals(""))
            roadCheckingForm.setLengthResurfaceDesignedInFeet((Double.parseDouble(editLengthRoad.getText().toString()) * 3.28084) + "");
        roadCheckingForm.setMaterialQuantity(editQuantityMaterial.getText().toString());
        roadCheckingForm.setMaterialQuantityBC(editQuantityMaterialBC.getText().toString());

        // Each pair is stored as "true" when Yes is selected, "false" when only No is selected,
        // and "" when neither is; these are the same strings InitControls reads back.
        if (imgDemarcatedYes.isSelected() || imgDemarcatedNo.isSelected()) {
            roadCheckingForm.setIsUndergroundUtility(imgDemarcatedYes.isSelected() + "");
        } else {
            roadCheckingForm.setIsUndergroundUtility("");
        }

        if (imgExperiencedStaffYes.isSelected() || imgExperiencedStaffNo.isSelected()) {
            roadCheckingForm.setIsExpStaffPresent(imgExperiencedStaffYes.isSelected() + "");
        } else {
            roadCheckingForm.setIsExpStaffPresent("");
        }

        if (imgPrescribedMachineYes.isSelected() || imgPrescribedMachineNo.isSelected()) {
            roadCheckingForm.setIsPrescribedMachineryPresent(imgPrescribedMachineYes.isSelected() + "");
        } else {
            roadCheckingForm.setIsPrescribedMachineryPresent("");
        }

        if (imgCleanedSurfaceYes.isSelected() || imgCleanedSurfaceNo.isSelected()) {
            roadCheckingForm.setIsExistingRoadSurfaceCleaned(imgCleanedSurfaceYes.isSelected() + "");
        } else {
            roadCheckingForm.setIsExistingRoadSurfaceCleaned("");
        }

        if (imgRegisterProperlyYes.isSelected() || imgRegisterProperlyNo.isSelected()) {
            roadCheckingForm.setIsRegisterProperlyMaintained(imgRegisterProperlyYes.isSelected() + "");
        } else {
            roadCheckingForm.setIsRegisterProperlyMaintained("");
        }

        if (imgTechCoatPlateYes.isSelected() || imgTechCoatPlateNo.isSelected()) {
            roadCheckingForm.setIsTechCoatPlateTestPerformed(imgTechCoatPlateYes.isSelected() + "");
        } else {
            roadCheckingForm.setIsTechCoatPlateTestPerformed("");
        }

        // Temperature, thickness and remarks are stored as raw text, including blanks.
        roadCheckingForm.setTempatureAtPevar(editTemperature.getText().toString());
        roadCheckingForm.setLayerThickness(editThickness.getText().toString());
        roadCheckingForm.setOtherRemarks(editRemarks.getText().toString());

        // Stamps the form with the current date, formatted by getCurrentDate, on every save.
        roadCheckingForm.setFormatedDate(getCurrentDate());

        // A storage error is shown; Draft stops there, while Submit continues with the form it hands on.
        try {
            UMApp.getApp().getDbHelper().createOrUpdate(roadCheckingForm);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Unable to save the form. Please try again.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Saves first, then confirms. The confirmation's OK returns to the menu screen and finishes
     * this one; when the save fails, the error message already shown is the only feedback.
     */
    public void btnDraftClick(View v) {
        if (!SaveDraftForm())
            return;

        final AlertDialog alert = new AlertDialog(PevarLocationDetailActivity.this);
        alert.setMessage("Form saved as draft.");
        alert.setOkButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
                Intent intent = new Intent(PevarLocationDetailActivity.this, RCFMenuActivity.class);
                // CLEAR_TOP removes the activities above an existing menu instance, so the user
                // lands back on the menu instead of stacking a new copy above this flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                PevarLocationDetailActivity.this.finish();
            }
        });
        alert.show();
    }

    /**
     * Runs the checks in a fixed order: officer details, plant details, then this screen. The
     * first failing group shows its message, and for the first two groups OK opens the screen that
     * owns the missing field.
     */
    public void btnSubmitClick(View v) {

        SaveDraftForm();
        // An empty string means the check passed. Because officer details are checked first, a
        // missing officer field is reported before any plant or site field.
        String message = checkFieldsOfOfficerDetail();
        if (!TextUtils.isEmpty(message)) {
            final AlertDialog alert = new AlertDialog(PevarLocationDetailActivity.this);
            alert.setMessage(message);
            alert.setOkButtonListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The form passed here is the one just saved, so the officer screen starts
                    // with this screen's edits already in it.
                    Intent intent = new Intent(PevarLocationDetailActivity.this,
                            CheckingOfficerDetailActivity.class);
                    intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
                    intent.putExtra(EXTRA_CATEGORY, category);
                    intent.putExtra(EXTRA_IS_VIDEO_POST, isVideoPost);
                    intent.putExtra(EXTRA_SUB_CATEGORY, subCategory);
                    intent.putExtra(EXTRA_ISSUE_DESCRIPTION, description);

                    if (location != null)
                        intent.putExtra(EXTRA_LOCATION, location);
                    intent.putExtra(EXTRA_FORM, roadCheckingForm);
                    startActivity(intent);
                    alert.dismiss();
                }
            });
            alert.show();
            return;
        }

        // checkFieldsOfPlantDetails also sets scrollToView, which the plant screen receives so it
        // can jump to the missing item.
        message = checkFieldsOfPlantDetails();
        if (!TextUtils.isEmpty(message)) {
            final AlertDialog alert = new AlertDialog(PevarLocationDetailActivity.this);
            alert.setMessage(message);
            alert.setOkButtonListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PevarLocationDetailActivity.this,
                            PlantLocationDetailActivity.class);
                    intent.putExtra(EXTRA_FORM, roadCheckingForm);
                    intent.putExtra(EXTRA_IS_VIDEO_POST, isVideoPost);
                    intent.putExtra(EXTRA_SCROLL_TO, scrollToView);
                    intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
                    intent.putExtra(EXTRA_CATEGORY, category);
                    intent.putExtra(EXTRA_SUB_CATEGORY, subCategory);
                    intent.putExtra(EXTRA_ISSUE_DESCRIPTION, description);

                    if (location != null)
                        intent.putExtra(EXTRA_LOCATION, location);
                    startActivity(intent);
                    alert.dismiss();
                }
            });
            alert.show();
            return;
        }

        // checkFields marks and scrolls to the missing field on this screen itself, so its dialog
        // needs no OK action.
        message = checkFields();
        if (!TextUtils.isEmpty(message)) {
            AlertDialog dialog = new AlertDialog(PevarLocationDetailActivity.this);
            dialog.setMessage(message);
            dialog.show();
            return;
        }

        // Every check has passed, so the saved form and the forwarded extras go to the report
        // submit screen.
        Intent intent = new Intent(PevarLocationDetailActivity.this, ReportSubmitDetailActivity.class);
        intent.putExtra(EXTRA_FORM, roadCheckingForm);
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
        // The video flag is sent under ReportSubmitDetailActivity's own key, while the other
        // extras use this class's keys.
        intent.putExtra(ReportSubmitDetailActivity.EXTRA_IS_VIDEO_POST, isVideoPost);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_SUB_CATEGORY, subCategory);
        intent.putExtra(EXTRA_ISSUE_DESCRIPTION, description);

        if (location != null)
            intent.putExtra(EXTRA_LOCATION, location);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without a data intent there are no extras to read, so no field changes, whatever the
        // request code.
        if (data == null)
            return;
        Bundle extras = data.getExtras();

        // Dispatch is on the request code, and each branch acts only when the result is RESULT_OK.
        if (requestCode == RC_SELECT_LOOKUP && resultCode == RESULT_OK) {
            if (extras.getString(SelectLookupActivity.EXTRA_LOOKUP_CODE).equals("zone_road_name")) {
                // A result without EXTRA_LOOKUP_RETURN clears the selection: the label goes back
                // to the prompt, the index to -1 and the id to "".
                if (!extras.containsKey(SelectLookupActivity.EXTRA_LOOKUP_RETURN)) {
                    textZoneAndRoad.setText(getString(R.string.select_zone_road_name));
                    textZoneAndRoad.setTextColor(getResources().getColor(R.color.road_work_text_color));
                    SelectedIndexZone = -1;
                    SelectedLookupZone = "";
                } else {
                    textZoneAndRoad.setText(extras.getString(SelectLookupActivity.EXTRA_LOOKUP_RETURN));
                    textZoneAndRoad.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));

                    // The index, the shown name and the sync id arrive separately; only the id is
                    // written into the form when it is saved.
                    SelectedIndexZone = extras.getInt(SelectLookupActivity.EXTRA_LOOKUP_INDEX);
                    SelectedLookupZone = extras.getString(SelectLookupActivity.EXTRA_LOOKUP_ID);
                }
            }
        } else if (requestCode == RC_SEARCH_LOCATION_MANUAL && resultCode == RESULT_OK) {
            // Either point may be missing from the manual result. When point 2 is present it is
            // appended on a new line after whatever the label already shows.
            if (extras.containsKey(PointLocationActivity.EXTRA_LOCATION1)) {
                latlng1 = (LatLng) data.getParcelableExtra(PointLocationActivity.EXTRA_LOCATION1);
                if (latlng1 != null) {
                    textLocationPointManual.setText(latlng1.latitude + " , " + latlng1.longitude);
                }
            }
            if (extras.containsKey(PointLocationActivity.EXTRA_DISTANCE)) {
                // The distance arrives as an int and replaces the length field; for example, 250
                // becomes "250", and the next save derives feet from it.
                editLengthRoad.setText(extras.getInt(PointLocationActivity.EXTRA_DISTANCE) + "");
            }
            if (extras.containsKey(PointLocationActivity.EXTRA_LOCATION2)) {
                latlng2 = (LatLng) data.getParcelableExtra(PointLocationActivity.EXTRA_LOCATION2);
                if (latlng2 != null) {
                    textLocationPointManual.setText(textLocationPointManual.getText().toString() + "\n" + latlng2.latitude + " , " + latlng2.longitude);
                }
            }

            // When neither point is known after this result, the label returns to the prompt for
            // both points.
            if (latlng1 == null & latlng2 == null) {
                textLocationPointManual.setText(R.string.select_location_point1_and_point2);
            }
        } else if (requestCode == RC_SEARCH_LOCATION1 && resultCode == RESULT_OK) {
            // A point 1 result updates only latlng1 and its label; the form keeps its previous
            // point 1 until the next save.
            if (extras.containsKey(PointLocationActivity.EXTRA_LOCATION1)) {
                latlng1 = (LatLng) data.getParcelableExtra(PointLocationActivity.EXTRA_LOCATION1);
                if (latlng1 != null) {
                    textLocation1.setText(latlng1.latitude + " , " + latlng1.longitude);
                    textLocation1.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
                }
            }

            if (extras.containsKey(PointLocationActivity.EXTRA_DISTANCE)) {
                editLengthRoad.setText(extras.getInt(PointLocationActivity.EXTRA_DISTANCE) + "");
            }
        } else if (requestCode == RC_SEARCH_LOCATION2 && resultCode == RESULT_OK) {
            // A point 2 extra that is present but null resets the label to the prompt in black and
            // leaves latlng2 null. The polyline is copied into the form only when a real point 2
            // arrived.
            if (extras.containsKey(PointLocationActivity.EXTRA_LOCATION2)) {
                latlng2 = (LatLng) data.getParcelableExtra(PointLocationActivity.EXTRA_LOCATION2);
                if (latlng2 != null) {
                    textLocation2.setText(latlng2.latitude + " , " + latlng2.longitude);
                    textLocation2.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
                    roadCheckingForm.setPolylines(extras.getString(PointLocationActivity.EXTRA_POLYLINE));
                } else {
                    textLocation2.setText(R.string.select_point2_of_location);
                    textLocation2.setTextColor(Color.BLACK);
                }
            }
            if (extras.containsKey(PointLocationActivity.EXTRA_DISTANCE)) {
                editLengthRoad.setText(extras.getInt(PointLocationActivity.EXTRA_DISTANCE) + "");
            }
        }
    }

    /**
     * These fields are edited on another screen, so they are read from the form rather than from
     * views. The method returns the first missing item's message, or "" when all three are
     * present.
     */
    String checkFieldsOfOfficerDetail() {

        if (roadCheckingForm.getProjectcode().equals("")) {
            return "Select Project Code.";
        }

        if (roadCheckingForm.getCheckingLocation().equals("")) {
            return "Select Checking Location.";
        }

        if (roadCheckingForm.getOfficer2().equals("")) {
            return "Select Officer2.";
        }

        return "";
    }

    /**
     * Each failing check records the name of the view for the plant screen and returns at once, so
     * only the first missing item is reported. scrollToView is cleared first so a pass leaves no
     * stale target.
     */
    String checkFieldsOfPlantDetails() {
        String message = "";
        scrollToView = "";

        if (roadCheckingForm.getContractorName().equals("")) {
            scrollToView = "llContractorName";
            return "Select Contractor Name.";
        }

        if (roadCheckingForm.getPlantLocation().equals("")) {
            scrollToView = "llPlantLocation";
            return "Select Location of Plant.";
        }

        if (roadCheckingForm.getPlantCalibrationCertificateChecked().equals("")) {
            scrollToView = "llCalibration";
            return "Select option of Plant Calibration Certificate.";
        }

        if (roadCheckingForm.getComputerizedWeighBridgeCertificateChecked().equals("")) {
            scrollToView = "llWeighBridge";
            return "Select option of Computerized Weigh Bridge Certificate.";
        }

        if (roadCheckingForm.getLabEquipmentCalibrationCertificateChecked().equals("")) {
            scrollToView = "llLabEquipment";
            return "Select option of Lab Equipment Calibration certificate.";
        }

        if (roadCheckingForm.getZonalEngineerStaffPresentChecked().equals("")) {
            scrollToView = "llZonalEng";
            return "Select option of Zonal engineering staff .";
        }

        if (roadCheckingForm.getAllTheRequiredDetailsAreFilledInTheRegister().equals("")) {
            scrollToView = "llRegister";
            return "Select option of required details are filled in the register.";
        }

        // This field uses TextUtils.isEmpty, so a null value counts as missing here, unlike the
        // equals("") checks around it.
        if (TextUtils.isEmpty(roadCheckingForm.getCheckTemperatureAtPlant())) {
            scrollToView = "editTemperature";
            return "Enter temperature of Hot Mix.";
        }

        if (roadCheckingForm.getIsGatepass().equals("")) {
            scrollToView = "llWeightbridgeReport";
            return "Select option of weighbridge report.";
        }

        if (roadCheckingForm.getIsBitumenExtrationTestAsPerDesign().equals("")) {
            scrollToView = "llDesign";
            return "Select option of Perform the Bitumen Extraction test.";
        }

        return message;
    }

    /**
     * Checks this screen's views rather than the form, in screen order, and the first unanswered
     * item wins. Toggle questions and the two point labels turn red and are scrolled to; text
     * fields get focus and the keyboard instead.
     */
    String checkFields() {
        String message = "";
        int scrollToY = 0;

        // The keyboard is hidden by default, and only the text-field branches switch it to
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (textZoneAndRoad.getText().toString().equals(getString(R.string.select_zone_road_name))) {
            // non-zero so the view scrolls back to the top
            scrollToY = 1;
            textZoneAndRoad.setTextColor(Color.RED);
            message = "Select Zone and Road Name.";
        } else if (latlng1 == null) {
            // The view's Y position inside its parent becomes the target scrollY for the animation
            // below.
            scrollToY = (int) textLocation1.getY();
            textLocation1.setTextColor(Color.RED);
            message = "Select Point1 of Location.";
        } else if (latlng2 == null) {
            scrollToY = (int) textLocation2.getY();
            textLocation2.setTextColor(Color.RED);
            message = "Select Point2 of Location.";
        } else if (TextUtils.isEmpty(editLengthRoad.getText().toString().trim())) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            editLengthRoad.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editLengthRoad, InputMethodManager.SHOW_IMPLICIT);

            message = "Enter Length of the road resurfaced.";
        } else if (TextUtils.isEmpty(editQuantityMaterial.getText().toString().trim()) && TextUtils.isEmpty(editQuantityMaterialBC.getText().toString().trim())) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            editQuantityMaterial.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editQuantityMaterial, InputMethodManager.SHOW_IMPLICIT);
            message = "Enter Quantity of Material Used.";
        } else if (!(imgDemarcatedYes.isSelected() || imgDemarcatedNo.isSelected())) {
            scrollToY = (int) llDemarcatedRoad.getY();
            textDemarcatedRoad.setTextColor(Color.RED);
            message = "Select option of demarcated on road.";
        } else if (!(imgExperiencedStaffYes.isSelected() || imgExperiencedStaffNo.isSelected())) {
            scrollToY = (int) llExperiencedStaff.getY();
            textExperiencedStaff.setTextColor(Color.RED);
            message = "Select option of Experienced Staff present.";
        } else if (!(imgPrescribedMachineYes.isSelected() || imgPrescribedMachineNo.isSelected())) {
            scrollToY = (int) llPrescribedMachine.getY();
            textPrescribedMachine.setTextColor(Color.RED);
            message = "Select option of Prescribed Machinery Present.";
        } else if (!(imgCleanedSurfaceYes.isSelected() || imgCleanedSurfaceNo.isSelected())) {
            scrollToY = (int) llCleanedSurface.getY();
            textCleanedSurface.setTextColor(Color.RED);
            message = "Select option of Existing Road Surface cleaned.";
        } else if (!(imgRegisterProperlyYes.isSelected() || imgRegisterProperlyNo.isSelected())) {
            scrollToY = (int) llregisterProperly.getY();
            textRegisterProperly.setTextColor(Color.RED);
            message = "Select option of Registers properly maintained.";
        } else if (TextUtils.isEmpty(editTemperature.getText().toString().trim())) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            editTemperature.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTemperature, InputMethodManager.SHOW_IMPLICIT);
            message = "Enter temperature of hot mix material on paver site.";
        } else if (TextUtils.isEmpty(editThickness.getText().toString().trim())) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            editThickness.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editThickness, InputMethodManager.SHOW_IMPLICIT);
            message = "Enter thickness of the layer.";
        } else if (!(imgTechCoatPlateYes.isSelected() || imgTechCoatPlateNo.isSelected())) {
            scrollToY = (int) llTechCoatPlate.getY();
            textTechCoatPlate.setTextColor(Color.RED);
            message = "Select option of Tech Coat Plate test performed.";
        } else if (TextUtils.isEmpty(editRemarks.getText().toString().trim())) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            editRemarks.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editRemarks, InputMethodManager.SHOW_IMPLICIT);
            message = "Enter Remark text.";
        } else {
            message = "";
        }

        // Only branches that set a non-zero Y scroll, over 500 ms. The text-field branches leave
        // it at 0 and rely on focus to bring the field into view.
        if (scrollToY != 0) {
            ObjectAnimator.ofInt(scrollView, "scrollY", scrollToY).setDuration(500).start();
        }
        return message;
    }


    /**
     * Tutorial dialog shown from onCreate. It cannot be closed with back or by touching outside,
     * only with its two buttons.
     */
    public class CustomDialog extends BaseDialog {
        private TypefaceTextView btnClose;
        ImageView btnYoutube;

        public CustomDialog(Context context) {
            super(context, R.style.NoTitleDialog);
            initDialog();
        }

        public CustomDialog(Context context, int theme) {
            super(context, theme);
            initDialog();
        }

        private void initDialog() {
            setContentView(R.layout.alert_dialog_point2);
            // A fully transparent window background, so only the layout's own drawing is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            btnClose = (TypefaceTextView) findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Dismisses the dialog first, then tries to open a video URI with ACTION_VIEW. If
            // starting it throws, for example because no app handles the URI, an alert shows the
            // youtube_not_found string instead.
            btnYoutube = (ImageView) findViewById(R.id.btnYoutube);
            btnYoutube.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:piEm0-lcZY4"));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AlertDialog alertDialog = new AlertDialog(PevarLocationDetailActivity.this);
                        alertDialog.setMessage(getString(R.string.youtube_not_found));
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Formats the current time through the app's getStandardDate with false as the second
     * argument; SaveDraftForm stores the result as the form's formatted date.
     */
    public String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        Date dt = cal.getTime();
        return UMApp.getApp().getStandardDate(dt, false);
    }
}
