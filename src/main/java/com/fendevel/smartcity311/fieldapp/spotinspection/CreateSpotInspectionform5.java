/*
 * A Fragment for the fifth page of a lease technical report form, which edits the
 * Leasetechnicalreports record passed in its arguments. When the view is created it binds the
 * widgets, fills the text boxes, yes/no/N/A toggles and single-choice frames from the record, and
 * shows either the minor or the major section depending on the lease type. Taps on toggles and
 * choices write into the record at once. Text boxes reach the record only through onSubmitClick,
 * after an optional empty check, or through onPause when the host has flagged a home-button press;
 * in that case the record is also saved as a draft through the app's database helper. The host
 * reads the outcome through isOnSubmitSuccess and the edited record through
 * getLeasetechnicalreport.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles every tap itself: the twelve toggle images and six choice frames in initControls all
 * register this fragment as their click listener, and onClick dispatches on the view id.
 */
public class CreateSpotInspectionform5 extends Fragment implements View.OnClickListener {

    /**
     * The record this page reads from and writes into. It is shared with the host, which gets the
     * same reference back from getLeasetechnicalreport. initControls and setVisibility dereference
     * it, so it must be non-null by the time onCreateView runs.
     */
    private Leasetechnicalreports leasetechnicalreport;
    /**
     * Result of the last onSubmitClick. It is false at start, set to false when the empty check
     * fails, and set to true once the text boxes have been copied.
     */
    private boolean onSubmitSuccess;
    /**
     * Starts true. When true, onSubmitClick() checks the required text boxes before marking the
     * page as submitted.
     */
    private boolean checkForEmpty = true;
    /**
     * When true, the next onPause copies the text boxes and saves a draft. onPause always resets
     * it to false, so each save needs a fresh setFromHomeBtnPress(true) from the host.
     */
    private boolean fromHomeBtnPress = false;

    public CreateSpotInspectionform5() {
        // Required empty public constructor
    }


    /**
     * Builds the page with the record under the "data" key. Of the three arguments stored,
     * onCreate reads only "data"; "someInt" and "someTitle" are stored but not read anywhere in
     * this class.
     */
    public static CreateSpotInspectionform5 newInstance(int page,String title,Leasetechnicalreports leasetechnicalreport) {
        CreateSpotInspectionform5 fragment = new CreateSpotInspectionform5();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        args.putSerializable("data",leasetechnicalreport);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor. In that case
        // the record stays as set through setLeasetechnicalreport, if anything set it. If
        // arguments exist but lack "data", the record becomes null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            leasetechnicalreport=(Leasetechnicalreports) bundle.getSerializable("data");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All widget lookups below depend on this layout holding every listed id. A missing id
        // leaves that field null, and initControls would then fail when it uses it.
        View view = inflater.inflate(R.layout.activity_createspot_inspection5, container, false);

        // Only one of these two containers is visible at a time; setVisibility chooses which one
        // from the record's lease type.
        llMinorContainer=view.findViewById(R.id.llMinorContainer);
        llMajorContainer=view.findViewById(R.id.llMajorContainer);

        editareapossessedapplicant = (EditText) view.findViewById(R.id.editarea_possessed_applicant);
        tvareapossessedapplicant = (TypefaceTextView) view.findViewById(R.id.tvarea_possessed_applicant);
        editrenewalofquarrylease = (EditText) view.findViewById(R.id.editrenewal_of_quarry_lease);
        tvrenewalofquarrylease = (TypefaceTextView) view.findViewById(R.id.tvrenewal_of_quarry_lease);
        editheldunderquarrypermit = (EditText) view.findViewById(R.id.editheld_under_quarry_permit);
        tvheldunderquarrypermit = (TypefaceTextView) view.findViewById(R.id.tvheld_under_quarry_permit);

        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        imgRpplReportcopyYes = (ImageView) view.findViewById(R.id.imgRpplReportcopyYes);
        imgRpplReportcopyNo = (ImageView) view.findViewById(R.id.imgRpplReportcopyNo);
        imgRpplReportcopyNa = (ImageView) view.findViewById(R.id.imgRpplReportcopyNa);
        tvRpplReportcopy = (TypefaceTextView) view.findViewById(R.id.tvRpplReportcopy);
        editIntrest =(EditText) view.findViewById(R.id.editIntrest);
        tvIntrest = (TypefaceTextView) view.findViewById(R.id.tvIntrest);
        editDues =(EditText) view.findViewById(R.id.editDues);
        tvDues = (TypefaceTextView) view.findViewById(R.id.tvDues);
        editAreas =(EditText) view.findViewById(R.id.editAreas);
        tvAreas = (TypefaceTextView) view.findViewById(R.id.tvAreas);
        editDetailsOfGov =(EditText) view.findViewById(R.id.editDetailsOfGov);
        tvDetailsOfGov = (TypefaceTextView) view.findViewById(R.id.tvDetailsOfGov);
        editBreachesOfAgreement =(EditText) view.findViewById(R.id.editBreachesOfAgreement);
        tvBreachesOfAgreement = (TypefaceTextView) view.findViewById(R.id.tvBreachesOfAgreement);
        tvMinningOperationSystematically = (TypefaceTextView) view.findViewById(R.id.tvMinningOperationSystematically);
        tvMinningOperationScientifically = (TypefaceTextView) view.findViewById(R.id.tvMinningOperationScientifically);
        tvMinningOperation = (TypefaceTextView) view.findViewById(R.id.tvMinningOperation);
        imgSectionPlansYes = (ImageView) view.findViewById(R.id.imgSectionPlansYes);
        imgSectionPlansNo = (ImageView) view.findViewById(R.id.imgSectionPlansNo);
        imgSectionPlansNa = (ImageView) view.findViewById(R.id.imgSectionPlansNa);
        tvSectionPlans = (TypefaceTextView) view.findViewById(R.id.tvSectionPlans);
        tvTheApplicationForRP = (TypefaceTextView) view.findViewById(R.id.tvTheApplicationForRP);
        tvTheApplicationForProspecting = (TypefaceTextView) view.findViewById(R.id.tvTheApplicationForProspecting);
        tvTheApplicationForRenewalMinning = (TypefaceTextView) view.findViewById(R.id.tvTheApplicationForRenewalMinning);
        tvTheApplicationForOptionNew = (TypefaceTextView) view.findViewById(R.id.tvTheApplicationForOptionNew);
        tvTheApplicationFor = (TypefaceTextView) view.findViewById(R.id.tvTheApplicationFor);
        editExistingOrApplied =(EditText) view.findViewById(R.id.editExistingOrApplied);
        tvExistingOrApplied = (TypefaceTextView) view.findViewById(R.id.tvExistingOrApplied);

        imgAreaAppliedForMLYes = (ImageView) view.findViewById(R.id.imgAreaAppliedForMLYes);
        imgAreaAppliedForMLNo = (ImageView) view.findViewById(R.id.imgAreaAppliedForMLNo);
        imgAreaAppliedForMLNa = (ImageView) view.findViewById(R.id.imgAreaAppliedForMLNa);
        tvAreaAppliedForML =  (TypefaceTextView) view.findViewById(R.id.tvAreaAppliedForML);

        editForestPotentiality =(EditText) view.findViewById(R.id.editForestPotentiality);
        tvForestPotentiality = (TypefaceTextView) view.findViewById(R.id.tvForestPotentiality);
        editForestation =(EditText) view.findViewById(R.id.editForestation);
        tvForestation = (TypefaceTextView) view.findViewById(R.id.tvForestation);

        imgDeforeStationYes = (ImageView) view.findViewById(R.id.imgDeforeStationYes);
        imgDeforeStationNo = (ImageView) view.findViewById(R.id.imgDeforeStationNo);
        imgDeforeStationNa = (ImageView) view.findViewById(R.id.imgDeforeStationNa);
        tvDeforeStation =  (TypefaceTextView) view.findViewById(R.id.tvDeforeStation);
        editCoveredunSection =(EditText) view.findViewById(R.id.editCoveredunSection);
        tvCoveredunSection  =(TypefaceTextView) view.findViewById(R.id.tvCoveredunSection);

        tvAppliedArea = (TypefaceTextView) view.findViewById(R.id.tvAppliedArea);

        // Must run after every findViewById above, because it fills and wires the widgets just
        // bound.
        initControls();
        return view;
    }


    /**
     * Fills the page from the record and wires the listeners. It is called only from onCreateView,
     * so a record replaced later through setLeasetechnicalreport is not shown until the view is
     * created again.
     */
    private void initControls() {
        // Sets the soft input mode on the host activity's window, so it applies to the whole
        // activity and not only to this page. The layout resizes for the keyboard, and the
        // keyboard is asked to show.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Ensures these two answers hold "N/A" before their toggles are drawn. Because
        // setToogleButton also returns "N/A" for null, all four toggle answers are non-null once
        // initControls finishes.
        if(leasetechnicalreport.getDeforestation_proposal()==null)leasetechnicalreport.setDeforestation_proposal("N/A");
        if(leasetechnicalreport.getSection_plans_submitted()==null)leasetechnicalreport.setSection_plans_submitted("N/A");


        // A box is filled only when its value in the record is non-null, so a null field leaves
        // whatever text the layout supplies.
        if(leasetechnicalreport.getArea_under_forest_act()!=null)editCoveredunSection.setText(leasetechnicalreport.getArea_under_forest_act());
        if(leasetechnicalreport.getPlantation_alternate_land()!=null)editForestation.setText(leasetechnicalreport.getPlantation_alternate_land());
        if(leasetechnicalreport.getBreaches_agreement()!=null)editBreachesOfAgreement.setText(leasetechnicalreport.getBreaches_agreement());
        if(leasetechnicalreport.getDetails_gov_dues()!=null)editDues.setText(leasetechnicalreport.getDetails_gov_dues());
        if(leasetechnicalreport.getDetails_gov_dues_area()!=null)editAreas.setText(leasetechnicalreport.getDetails_gov_dues_area());
        if(leasetechnicalreport.getForest_potentiality_benefits()!=null)editForestPotentiality.setText(leasetechnicalreport.getForest_potentiality_benefits());
        // These two record fields share one text box. When both are non-null, the
        // existing-applied-granted value is the one shown, because it is written second. Example:
        // "A" and "B" leave "B" in the box.
        if(leasetechnicalreport.getDetails_prospecting_license()!=null)editExistingOrApplied.setText(leasetechnicalreport.getDetails_prospecting_license());
        if(leasetechnicalreport.getDetails_existing_applied_granted()!=null)editExistingOrApplied.setText(leasetechnicalreport.getDetails_existing_applied_granted());
        if(leasetechnicalreport.getDetails_gov_dues_interest()!=null)editIntrest.setText(leasetechnicalreport.getDetails_gov_dues_interest());
        if(leasetechnicalreport.getDetailsOfGovDue()!=null)editDetailsOfGov.setText(leasetechnicalreport.getDetailsOfGovDue());

        // Draws each toggle group from its stored answer and writes back the returned tag. For a
        // null answer the write-back stores "N/A"; for any other value it stores the same value
        // again.
        leasetechnicalreport.setDeforestation_proposal(setToogleButton(leasetechnicalreport.getDeforestation_proposal(),imgDeforeStationYes,imgDeforeStationNo,imgDeforeStationNa));
        leasetechnicalreport.setSection_plans_submitted(setToogleButton(leasetechnicalreport.getSection_plans_submitted(),imgSectionPlansYes,imgSectionPlansNo,imgSectionPlansNa));
        leasetechnicalreport.setIs_held_under_prospecting_license(setToogleButton(leasetechnicalreport.getIs_held_under_prospecting_license(),imgAreaAppliedForMLYes,imgAreaAppliedForMLNo,imgAreaAppliedForMLNa));
        leasetechnicalreport.setIs_rp_pl_report_safisfactory(setToogleButton(leasetechnicalreport.getIs_rp_pl_report_safisfactory(),imgRpplReportcopyYes,imgRpplReportcopyNo,imgRpplReportcopyNa));


        // Highlights the stored applicant type with the grey frame and gives the other three the
        // plain frame. The match is case-sensitive, so only the exact strings written by
        // onDistrictChange ("New", "Renew", "Prospecting", "RP") light a frame. For a null type
        // nothing is set here, and the layout's own backgrounds stay.
        if(leasetechnicalreport.getApplicant_type()!=null){
        tvTheApplicationForOptionNew.setBackgroundResource(leasetechnicalreport.getApplicant_type().equals("New")?R.drawable.frame_road_work_grey:R.drawable.frame_road_work);
        tvTheApplicationForRenewalMinning.setBackgroundResource(leasetechnicalreport.getApplicant_type().equals("Renew")?R.drawable.frame_road_work_grey:R.drawable.frame_road_work);
        tvTheApplicationForProspecting.setBackgroundResource(leasetechnicalreport.getApplicant_type().equals("Prospecting")?R.drawable.frame_road_work_grey:R.drawable.frame_road_work);
        tvTheApplicationForRP.setBackgroundResource(leasetechnicalreport.getApplicant_type().equals("RP")?R.drawable.frame_road_work_grey:R.drawable.frame_road_work);
        }


        // Same pattern for the mining operation choice. Only "scientifically" or "systematically",
        // exactly as stored by onDistrictChange, light a frame.
        if(leasetechnicalreport.getType_of_mining_operations()!=null){
            tvMinningOperationScientifically.setBackgroundResource(leasetechnicalreport.getType_of_mining_operations().equals("scientifically")?R.drawable.frame_road_work_grey:R.drawable.frame_road_work);
            tvMinningOperationSystematically.setBackgroundResource(leasetechnicalreport.getType_of_mining_operations().equals("systematically")?R.drawable.frame_road_work_grey:R.drawable.frame_road_work);

            }



        // Each group's three images share this listener; onClick tells them apart by id.
        imgDeforeStationNo.setOnClickListener(this);
        imgDeforeStationNa.setOnClickListener(this);
        imgDeforeStationYes.setOnClickListener(this);

        imgAreaAppliedForMLNo.setOnClickListener(this);
        imgAreaAppliedForMLNa.setOnClickListener(this);
        imgAreaAppliedForMLYes.setOnClickListener(this);

        imgSectionPlansNo.setOnClickListener(this);
        imgSectionPlansNa.setOnClickListener(this);
        imgSectionPlansYes.setOnClickListener(this);

        imgRpplReportcopyNo.setOnClickListener(this);
        imgRpplReportcopyNa.setOnClickListener(this);
        imgRpplReportcopyYes.setOnClickListener(this);

        tvTheApplicationForOptionNew.setOnClickListener(this);
        tvTheApplicationForRenewalMinning.setOnClickListener(this);
        tvTheApplicationForProspecting.setOnClickListener(this);
        tvTheApplicationForRP.setOnClickListener(this);

        tvMinningOperationScientifically.setOnClickListener(this);
        tvMinningOperationSystematically.setOnClickListener(this);


        // These three boxes are filled after the listeners are attached, but from the record in
        // the same way as the boxes above: only non-null values are copied.
        if(leasetechnicalreport.getArea_possessed_applicant()!=null)editareapossessedapplicant.setText(leasetechnicalreport.getArea_possessed_applicant());
        if(leasetechnicalreport.getRenewal_of_quarry_lease()!=null)editrenewalofquarrylease.setText(leasetechnicalreport.getRenewal_of_quarry_lease());
        if(leasetechnicalreport.getHeld_under_quarry_permit()!=null)editheldunderquarrypermit.setText(leasetechnicalreport.getHeld_under_quarry_permit());

        // Runs last and dereferences getLease_type(), so the record's lease type must be non-null
        // here.
        setVisibility();

    }

    /**
     * Draws one yes/no/N/A group and returns the value to store. For null it lights N/A and
     * returns "N/A". Otherwise each image is lit only when the tag equals its own value exactly,
     * and the tag is returned unchanged. Example: "yes" lights the yes image and dims the others;
     * "Yes" lights none, because equals is case-sensitive, and "Yes" is still returned.
     */
    private String setToogleButton(String tag,ImageView img_yes, ImageView img_no, ImageView img_na)
    {

        // The null case turns N/A on and the other two off, matching what initControls defaults
        // the first two answers to.
        if (tag==null){

            img_yes.setImageResource(R.drawable.btn_yes_normal_small);
            img_no.setImageResource(R.drawable.btn_no_normal_small);
            img_na.setImageResource(R.drawable.btn_na_act_small);
            return "N/A";
        } else{

            // The three comparisons are independent, so at most one image is lit for any tag, and
            // none is lit for an unknown tag.
            img_yes.setImageResource(tag.equals("yes")?R.drawable.btn_yes_act_small:R.drawable.btn_yes_normal_small);
            img_no.setImageResource(tag.equals("no")?R.drawable.btn_no_act_small:R.drawable.btn_no_normal_small);
            img_na.setImageResource(tag.equals("N/A")?R.drawable.btn_na_act_small:R.drawable.btn_na_normal_small);

            return  tag;
        }

    }


    /**
     * Sections for the minor and the major lease layouts, toggled by setVisibility.
     */
    private LinearLayout llMinorContainer,llMajorContainer;
    /**
     * Shows the minor container for a lease type equal to "minor", ignoring case, and the major
     * container for any other value. Example: "MINOR" shows minor; "major" or "" shows major. The
     * hidden container uses GONE, so it takes no space in the layout.
     */
    public void setVisibility() {
        if(leasetechnicalreport.getLease_type().equalsIgnoreCase("minor")){
            llMinorContainer.setVisibility(View.VISIBLE);
            llMajorContainer.setVisibility(View.GONE);

        }else{
            llMajorContainer.setVisibility(View.VISIBLE);
            llMinorContainer.setVisibility(View.GONE);

        }
    }
    /**
     * Routes taps. Toggle images store their answer and redraw their group here. The six choice
     * frames are passed on to onDistrictChange, which both redraws them and stores the choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAreaAppliedForMLYes:

                // The answer is stored first, and then setToogleButton redraws the group from it.
                // Since the tag is non-null, the second setter stores the same value again, so
                // only the image update matters. The same two-step pattern repeats for every
                // toggle case below.
                leasetechnicalreport.setIs_held_under_prospecting_license("yes");
                leasetechnicalreport.setIs_held_under_prospecting_license(setToogleButton(leasetechnicalreport.getIs_held_under_prospecting_license(),imgAreaAppliedForMLYes,imgAreaAppliedForMLNo,imgAreaAppliedForMLNa));

                break;

            case R.id.imgAreaAppliedForMLNo:
                leasetechnicalreport.setIs_held_under_prospecting_license("no");
                leasetechnicalreport.setIs_held_under_prospecting_license(setToogleButton(leasetechnicalreport.getIs_held_under_prospecting_license(),imgAreaAppliedForMLYes,imgAreaAppliedForMLNo,imgAreaAppliedForMLNa));

                break;

            case R.id.imgAreaAppliedForMLNa:
                leasetechnicalreport.setIs_held_under_prospecting_license("N/A");
                leasetechnicalreport.setIs_held_under_prospecting_license(setToogleButton(leasetechnicalreport.getIs_held_under_prospecting_license(),imgAreaAppliedForMLYes,imgAreaAppliedForMLNo,imgAreaAppliedForMLNa));

                break;




            case R.id.imgDeforeStationYes:

                leasetechnicalreport.setDeforestation_proposal("yes");
                leasetechnicalreport.setDeforestation_proposal(setToogleButton(leasetechnicalreport.getDeforestation_proposal(),imgDeforeStationYes,imgDeforeStationNo,imgDeforeStationNa));

                break;

            case R.id.imgDeforeStationNo:
                leasetechnicalreport.setDeforestation_proposal("no");
                leasetechnicalreport.setDeforestation_proposal(setToogleButton(leasetechnicalreport.getDeforestation_proposal(),imgDeforeStationYes,imgDeforeStationNo,imgDeforeStationNa));

                break;

            case R.id.imgDeforeStationNa:
                leasetechnicalreport.setDeforestation_proposal("N/A");
                leasetechnicalreport.setDeforestation_proposal(setToogleButton(leasetechnicalreport.getDeforestation_proposal(),imgDeforeStationYes,imgDeforeStationNo,imgDeforeStationNa));

                break;



            case R.id.imgRpplReportcopyYes:

                leasetechnicalreport.setIs_rp_pl_report_safisfactory("yes");
                leasetechnicalreport.setIs_rp_pl_report_safisfactory(setToogleButton(leasetechnicalreport.getIs_rp_pl_report_safisfactory(),imgRpplReportcopyYes,imgRpplReportcopyNo,imgRpplReportcopyNa));
                break;
            case R.id.imgRpplReportcopyNo:

                leasetechnicalreport.setIs_rp_pl_report_safisfactory("no");
                leasetechnicalreport.setIs_rp_pl_report_safisfactory(setToogleButton(leasetechnicalreport.getIs_rp_pl_report_safisfactory(),imgRpplReportcopyYes,imgRpplReportcopyNo,imgRpplReportcopyNa));
                break;
            case R.id.imgRpplReportcopyNa:

                leasetechnicalreport.setIs_rp_pl_report_safisfactory("N/A");
                leasetechnicalreport.setIs_rp_pl_report_safisfactory(setToogleButton(leasetechnicalreport.getIs_rp_pl_report_safisfactory(),imgRpplReportcopyYes,imgRpplReportcopyNo,imgRpplReportcopyNa));
                break;



            case R.id.imgSectionPlansNo:
                leasetechnicalreport.setSection_plans_submitted("no");
                leasetechnicalreport.setSection_plans_submitted(setToogleButton(leasetechnicalreport.getSection_plans_submitted(),imgSectionPlansYes,imgSectionPlansNo,imgSectionPlansNa));
                break;
            case R.id.imgSectionPlansYes:
                leasetechnicalreport.setSection_plans_submitted("yes");
                leasetechnicalreport.setSection_plans_submitted(setToogleButton( leasetechnicalreport.getSection_plans_submitted(),imgSectionPlansYes,imgSectionPlansNo,imgSectionPlansNa));
                break;
            case R.id.imgSectionPlansNa:
                leasetechnicalreport.setSection_plans_submitted("N/A");
                leasetechnicalreport.setSection_plans_submitted(setToogleButton( leasetechnicalreport.getSection_plans_submitted(),imgSectionPlansYes,imgSectionPlansNo,imgSectionPlansNa));
                break;

            // Both mining operation frames and all four applicant type frames are handled together
            // in onDistrictChange, which switches on the same view id.
            case R.id.tvMinningOperationScientifically:
                onDistrictChange(v);
                break;
            case R.id.tvMinningOperationSystematically:
                onDistrictChange(v);
                break;

            case R.id.tvTheApplicationForOptionNew:
                onDistrictChange(v);
                break;
            case R.id.tvTheApplicationForRenewalMinning:
                onDistrictChange(v);
                break;
            case R.id.tvTheApplicationForProspecting:
                onDistrictChange(v);
                break;
            case R.id.tvTheApplicationForRP:
                onDistrictChange(v);
                break;



        }
    }

    /**
     * Scrolled by checkForEmpty so the first empty required box's label comes into view.
     */
    private ScrollView scrollview;

    private TypefaceTextView tvCoveredunSection;
    private EditText editCoveredunSection;
    private TypefaceTextView tvForestation;
    private EditText editForestation;
    private TypefaceTextView tvDeforeStation;
    private ImageView imgDeforeStationYes;
    private ImageView imgDeforeStationNo;
    private ImageView imgDeforeStationNa;

    private TypefaceTextView tvAreaAppliedForML;
    private ImageView imgAreaAppliedForMLYes;
    private ImageView imgAreaAppliedForMLNo;
    private ImageView imgAreaAppliedForMLNa;



    private TypefaceTextView tvTheApplicationFor;
    private TextView tvTheApplicationForOptionNew;
    private TextView tvTheApplicationForRenewalMinning;
    private TextView tvTheApplicationForProspecting;
    private TextView tvTheApplicationForRP;
    private TypefaceTextView tvExistingOrApplied;
    private EditText editExistingOrApplied;



    private TypefaceTextView tvAppliedArea;



    private TextView tvMinningOperationScientifically;
    private TextView tvMinningOperationSystematically;
    private TypefaceTextView tvMinningOperation;

    private TypefaceTextView tvSectionPlans;
    private ImageView imgSectionPlansYes;
    private ImageView imgSectionPlansNo;
    private ImageView imgSectionPlansNa;

    private TypefaceTextView tvBreachesOfAgreement;
    private EditText editBreachesOfAgreement;

    private TypefaceTextView tvDetailsOfGov;
    private EditText editDetailsOfGov;

    private TypefaceTextView tvDues;
    private EditText editDues;

    private TypefaceTextView tvAreas;
    private EditText editAreas;

    private TypefaceTextView tvIntrest;
    private EditText editIntrest;

    private TypefaceTextView tvRpplReportcopy;
    private ImageView imgRpplReportcopyYes;
    private ImageView imgRpplReportcopyNo;
    private ImageView imgRpplReportcopyNa;

    private TypefaceTextView tvForestPotentiality;
    private EditText editForestPotentiality;
    private TypefaceTextView tvareapossessedapplicant;
    private EditText editareapossessedapplicant;
    private TypefaceTextView tvrenewalofquarrylease;
    private EditText editrenewalofquarrylease;
    private TypefaceTextView tvheldunderquarrypermit;
    private EditText editheldunderquarrypermit;



    /**
     * Copies the text boxes into the record and marks the page as submitted, unless the empty
     * check, when on, finds a required box empty. An empty box leaves the stored value unchanged,
     * so clearing a field here does not clear it in the record. The same box feeds both
     * prospecting-license and existing-applied-granted.
     */
    public void onSubmitClick(View view) {
        // The required boxes for the empty check. editSet and tvStringSet are paired by index, so
        // each box must sit at the same position as its label; reordering one array without the
        // other would color and scroll to the wrong label.
        EditText[] editSet = {

                editCoveredunSection,
                editForestation,
                editBreachesOfAgreement,
                editExistingOrApplied,
                editForestPotentiality,
                editDetailsOfGov,
                editAreas,
                editDues,
                editIntrest


        };

        // Labels for the boxes above, in the same order. The three quarry boxes are in neither
        // array, so they are never required.
        TextView[] tvStringSet = {

                tvCoveredunSection,
                tvForestation,
                tvBreachesOfAgreement,
                tvExistingOrApplied,
                tvForestPotentiality,
                tvDetailsOfGov,
                tvAreas,
                tvDues,
                tvIntrest

        };

        // With the flag off, the && short-circuits, so checkForEmpty is not called: no labels
        // change color and nothing scrolls.
        if (checkForEmpty && !checkForEmpty(editSet, tvStringSet)) {
            onSubmitSuccess = false;
            return;
        }


        // From here on, each non-empty box overwrites its record field. Toggle answers and choice
        // frames are not read here, because onClick and onDistrictChange already stored them in
        // the record.
        if (editCoveredunSection.getText().toString() != null && !editCoveredunSection.getText().toString().isEmpty()) {
            leasetechnicalreport.setArea_under_forest_act(editCoveredunSection.getText().toString());
        }

        if (editForestation.getText().toString() != null && !editForestation.getText().toString().isEmpty()) {
            leasetechnicalreport.setPlantation_alternate_land(editForestation.getText().toString());
        }

        if (editBreachesOfAgreement.getText().toString() != null && !editBreachesOfAgreement.getText().toString().isEmpty()) {
            leasetechnicalreport.setBreaches_agreement(editBreachesOfAgreement.getText().toString());
        }

        if (editDues.getText().toString() != null && !editDues.getText().toString().isEmpty()) {
            leasetechnicalreport.setDetails_gov_dues(editDues.getText().toString());
        }

        if (editAreas.getText().toString() != null && !editAreas.getText().toString().isEmpty()) {
            leasetechnicalreport.setDetails_gov_dues_area(editAreas.getText().toString());
        }

        if (editForestPotentiality.getText().toString() != null && !editForestPotentiality.getText().toString().isEmpty()) {
            leasetechnicalreport.setForest_potentiality_benefits(editForestPotentiality.getText().toString());
        }

        // The single editExistingOrApplied box is written to two record fields, so after a submit
        // both fields hold the same text.
        if (editExistingOrApplied.getText().toString() != null && !editExistingOrApplied.getText().toString().isEmpty()) {
            leasetechnicalreport.setDetails_prospecting_license(editExistingOrApplied.getText().toString());
        }

        if (editExistingOrApplied.getText().toString() != null && !editExistingOrApplied.getText().toString().isEmpty()) {
            leasetechnicalreport.setDetails_existing_applied_granted(editExistingOrApplied.getText().toString());
        }

        if (editIntrest.getText().toString() != null && !editIntrest.getText().toString().isEmpty()) {
            leasetechnicalreport.setDetails_gov_dues_interest(editIntrest.getText().toString());
        }

        if (editDetailsOfGov.getText().toString() != null && !editDetailsOfGov.getText().toString().isEmpty()) {
            leasetechnicalreport.setDetailsOfGovDue(editDetailsOfGov.getText().toString());
        }

        // The three quarry boxes are copied in the same way but were not part of the empty check,
        // so a successful submit can leave them unchanged in the record.
        if (editareapossessedapplicant.getText().toString() != null && !editareapossessedapplicant.getText().toString().isEmpty()) {
            leasetechnicalreport.setArea_possessed_applicant(editareapossessedapplicant.getText().toString());
        }
        if (editrenewalofquarrylease.getText().toString() != null && !editrenewalofquarrylease.getText().toString().isEmpty()) {
            leasetechnicalreport.setRenewal_of_quarry_lease(editrenewalofquarrylease.getText().toString());
        }

        if (editheldunderquarrypermit.getText().toString() != null && !editheldunderquarrypermit.getText().toString().isEmpty()) {
            leasetechnicalreport.setHeld_under_quarry_permit(editheldunderquarrypermit.getText().toString());
        }

        // Reached only when the required boxes are filled or the check is off. The host reads it
        // through isOnSubmitSuccess().
        onSubmitSuccess = true;


    }

    /**
     * Walks the boxes in order and stops at the first empty one. It paints that box's label in the
     * delete color, scrolls toward it, and returns false. Each label passed before it is painted
     * black, and labels after it keep their previous color. Example: if box 0 has text and box 1
     * is empty, label 0 turns black, label 1 turns red, and labels 2 to 8 are untouched. It
     * returns true only when all boxes have text.
     */
    private boolean checkForEmpty(EditText[] editSet, TextView[] tvStringSet) {

        for (int i = 0; i < editSet.length; i++) {
            // A box holding only spaces is not empty here, so it passes the check.
            if (editSet[i].getText().toString().isEmpty()) {
                tvStringSet[i].setTextColor(getResources().getColor(R.color.delete_color));
                // Uses the label's position within its own parent as the scroll target.
                scrollview.smoothScrollTo((int) tvStringSet[i].getX(), (int) tvStringSet[i].getY());
                return false;
            } else tvStringSet[i].setTextColor(getResources().getColor(R.color.black));
        }


        return true;
    }

    private boolean checkForEmptyRadios(String tag)
    {
        if(tag==null) return false;
        else return !tag.isEmpty();
    }
    /**
     * Handles the two single-choice groups. The tapped frame gets the grey background and its
     * siblings the plain one, then the choice is stored in the record. The stored strings are the
     * ones initControls compares against when it restores the page, so changing one here means
     * changing it there too.
     */
    public void onDistrictChange(View view) {
        switch (view.getId()) {


            // Applicant type group: each of the four cases greys its own frame, clears the other
            // three, and stores its own label.
            case R.id.tvTheApplicationForOptionNew:
                tvTheApplicationForOptionNew.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvTheApplicationForRenewalMinning.setBackgroundResource(R.drawable.frame_road_work);
                tvTheApplicationForProspecting.setBackgroundResource(R.drawable.frame_road_work);
                tvTheApplicationForRP.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setApplicant_type("New");

                break;
            case R.id.tvTheApplicationForRenewalMinning:
                tvTheApplicationForRenewalMinning.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvTheApplicationForOptionNew.setBackgroundResource(R.drawable.frame_road_work);
                tvTheApplicationForProspecting.setBackgroundResource(R.drawable.frame_road_work);
                tvTheApplicationForRP.setBackgroundResource(R.drawable.frame_road_work);

                leasetechnicalreport.setApplicant_type("Renew");

                break;
            case R.id.tvTheApplicationForProspecting:
                tvTheApplicationForProspecting.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvTheApplicationForOptionNew.setBackgroundResource(R.drawable.frame_road_work);
                tvTheApplicationForRenewalMinning.setBackgroundResource(R.drawable.frame_road_work);
                tvTheApplicationForRP.setBackgroundResource(R.drawable.frame_road_work);

                leasetechnicalreport.setApplicant_type("Prospecting");

                break;
            case R.id.tvTheApplicationForRP:
                tvTheApplicationForRP.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvTheApplicationForOptionNew.setBackgroundResource(R.drawable.frame_road_work);
                tvTheApplicationForProspecting.setBackgroundResource(R.drawable.frame_road_work);
                tvTheApplicationForRenewalMinning.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setApplicant_type("RP");

                break;
            // Mining operation group: only two frames, each clearing the other.
            case R.id.tvMinningOperationScientifically:

                tvMinningOperationScientifically.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvMinningOperationSystematically.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setType_of_mining_operations("scientifically");
                break;
            case R.id.tvMinningOperationSystematically:

                tvMinningOperationSystematically.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvMinningOperationScientifically.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setType_of_mining_operations("systematically");
                break;
        }

    }


    /**
     * Reports the last submit outcome to the host. It is false until onSubmitClick succeeds, or
     * until the host sets it through setOnSubmitSuccess.
     */
    public boolean isOnSubmitSuccess() {
        return onSubmitSuccess;
    }

    /**
     * Lets the host reset or force the outcome, for example before calling onSubmitClick again;
     * onSubmitClick overwrites it on every call.
     */
    public void setOnSubmitSuccess(boolean onSubmitSuccess) {
        this.onSubmitSuccess = onSubmitSuccess;
    }

    /**
     * Returns the same record this page writes into, including the toggle and choice values stored
     * at tap time.
     */
    public Leasetechnicalreports getLeasetechnicalreport() {
        return leasetechnicalreport;
    }

    /**
     * Replaces the record that later taps, submits and saves use. The widgets are not refreshed,
     * because they are only filled in initControls.
     */
    public void setLeasetechnicalreport(Leasetechnicalreports leasetechnicalreport) {
        this.leasetechnicalreport = leasetechnicalreport;
    }

    /**
     * Tells whether onSubmitClick will run the required-box check.
     */
    public boolean isCheckForEmpty() {
        return checkForEmpty;
    }

    /**
     * Set to false to make onSubmitClick copy the boxes and report success even when required
     * boxes are empty.
     */
    public void setCheckForEmpty(boolean checkForEmpty) {
        this.checkForEmpty = checkForEmpty;
    }


    /**
     * Saves a draft only when the host flagged a home-button press before this pause. Otherwise
     * the text boxes are not copied, and unsubmitted typing stays only in the widgets.
     */
    @Override
    public void onPause() {

        // Unlike onSubmitClick, no empty check runs here, so a partly filled page can be saved.
        // Empty boxes still leave their record fields unchanged.
        if (fromHomeBtnPress) {
            try {
                // The same copy rules as onSubmitClick: each non-empty box overwrites its field,
                // and editExistingOrApplied feeds both license-related fields.
                if (editCoveredunSection.getText().toString() != null && !editCoveredunSection.getText().toString().isEmpty()) {
                    leasetechnicalreport.setArea_under_forest_act(editCoveredunSection.getText().toString());
                }

                if (editForestation.getText().toString() != null && !editForestation.getText().toString().isEmpty()) {
                    leasetechnicalreport.setPlantation_alternate_land(editForestation.getText().toString());
                }

                if (editBreachesOfAgreement.getText().toString() != null && !editBreachesOfAgreement.getText().toString().isEmpty()) {
                    leasetechnicalreport.setBreaches_agreement(editBreachesOfAgreement.getText().toString());
                }

                if (editDues.getText().toString() != null && !editDues.getText().toString().isEmpty()) {
                    leasetechnicalreport.setDetails_gov_dues(editDues.getText().toString());
                }

                if (editAreas.getText().toString() != null && !editAreas.getText().toString().isEmpty()) {
                    leasetechnicalreport.setDetails_gov_dues_area(editAreas.getText().toString());
                }

                if (editForestPotentiality.getText().toString() != null && !editForestPotentiality.getText().toString().isEmpty()) {
                    leasetechnicalreport.setForest_potentiality_benefits(editForestPotentiality.getText().toString());
                }

                if (editExistingOrApplied.getText().toString() != null && !editExistingOrApplied.getText().toString().isEmpty()) {
                    leasetechnicalreport.setDetails_prospecting_license(editExistingOrApplied.getText().toString());
                }

                if (editExistingOrApplied.getText().toString() != null && !editExistingOrApplied.getText().toString().isEmpty()) {
                    leasetechnicalreport.setDetails_existing_applied_granted(editExistingOrApplied.getText().toString());
                }

                if (editIntrest.getText().toString() != null && !editIntrest.getText().toString().isEmpty()) {
                    leasetechnicalreport.setDetails_gov_dues_interest(editIntrest.getText().toString());
                }

                if (editDetailsOfGov.getText().toString() != null && !editDetailsOfGov.getText().toString().isEmpty()) {
                    leasetechnicalreport.setDetailsOfGovDue(editDetailsOfGov.getText().toString());
                }

                if (editareapossessedapplicant.getText().toString() != null && !editareapossessedapplicant.getText().toString().isEmpty()) {
                    leasetechnicalreport.setArea_possessed_applicant(editareapossessedapplicant.getText().toString());
                }
                if (editrenewalofquarrylease.getText().toString() != null && !editrenewalofquarrylease.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRenewal_of_quarry_lease(editrenewalofquarrylease.getText().toString());
                }

                if (editheldunderquarrypermit.getText().toString() != null && !editheldunderquarrypermit.getText().toString().isEmpty()) {
                    leasetechnicalreport.setHeld_under_quarry_permit(editheldunderquarrypermit.getText().toString());
                }


                // Records this page's number as the last incomplete form before the write. The
                // record is then written, stamped with the current date as created_at, and written
                // again.
                leasetechnicalreport.setLastIncompleteFormNo(5);
                UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
                leasetechnicalreport.setCreated_at(getCurrentDate());
                UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);


                // The toast appears only after both writes return. A SQLException from either
                // write skips it and shows the failure toast instead.
                Toast.makeText(getActivity(), "Saved In Draft", Toast.LENGTH_LONG).show();
            } catch (SQLException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Draft could not be saved", Toast.LENGTH_LONG).show();
            }
        }
        // Cleared on every pause, whether the save ran, succeeded or failed, so the next pause
        // saves only if the flag is set again.
        fromHomeBtnPress = false;
        super.onPause();
    }

    /**
     * Takes the current device time and formats it through the app's getStandardDate helper;
     * onPause stores the result as created_at.
     */
    public String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        return UMApp.getApp().getStandardDate(date, false);
    }




    /**
     * Reports whether the next onPause will save a draft.
     */
    public boolean isFromHomeBtnPress() {
        return fromHomeBtnPress;
    }

    /**
     * The host sets this to true before a pause that should save a draft; onPause clears it.
     */
    public void setFromHomeBtnPress(boolean fromHomeBtnPress) {
        this.fromHomeBtnPress = fromHomeBtnPress;
    }





}
