/*
 * Binds one page of a lease technical report form to a Leasetechnicalreports model passed in
 * through the fragment arguments. onCreate takes the model from the "data" argument. onCreateView
 * looks up the widgets and hands off to initControls, which fills the text boxes from non-null
 * model values, paints the yes/no/N/A image triples through setToogleButton and registers this
 * fragment as the click listener. Clicks write the chosen answer straight into the model. Typed
 * text is copied back only when onSubmitClick runs, or when onPause runs with fromHomeBtnPress
 * set, which also writes the model to the database as a draft. The setup, click, submit and pause
 * paths all share the one model object, so it must be set before the view is created.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
 * Spot Inspection Form Four.
 */
public class CreateSpotInspectionform4 extends Fragment implements View.OnClickListener {
    /**
     * Text boxes for the page. onSubmitClick lines most of them up by array index with a label, so
     * that the label can be turned red when its box is left empty.
     */
    private EditText editFinanceManagement, editMethodOfWorking, editPaymentGov, editObservanceOfRules, editNoticeDetails, editFineOrPenalty, editCapacityFinancial;
    private EditText editNotificationDetail, editOverlapInHect, editReservedPublicSector, editTerminationOfLeasedeed, editRemainningHectrares, editHoldArea;
    private TextView tvHoldArea, tvRemainningHectrares, tvOverlapInHect, tvAreaappliedPartiallyOverlaps;
    private EditText editRevoked, editStayorder, editScatteredBlock, editCompactBlock, editPremature, editEngineerLength;
    /**
     * Labels paired by index with the text boxes in onSubmitClick; checkForEmpty switches them
     * between delete_color and black.
     */
    private TextView tvFinanceManagement, tvMethodOfWorking, tvPaymentGov, tvObservanceOfRules, tvNoticeDetails, tvFineOrPenalty, tvCapacityFinancial;
    private TextView tvNotificationDetail, tvRevoked, tvStayorder, tvReservedPublicSector, tvTerminationOfLeasedeed, tvYourOpinion, tvQualifiedGeologiest;
    private TextView tvScatteredBlock, tvCompactBlock, tvPremature, tvAppliedVyOtherPerson, tvIsTheareaappliedformmdract, tvEngineerLength;
    private TextView tvApplicationholdingmlplrp, tvOverlapPartially, tvOtherDistrict, tvSameDistrict;
    private TextView tfTitle, textSubmit;

    private FrameLayout title;
    /**
     * Only one of these two containers is visible at a time, chosen by setVisibility from the
     * report's lease type.
     */
    private LinearLayout llMinorContainer, llMajorContainer;

    /**
     * Each question is shown as three images (yes, no, N/A); setToogleButton swaps their drawables
     * so that at most one, the one matching the stored answer, shows its active image.
     */
    private ImageView imgQualifiedGeologiestYes, imgQualifiedGeologiestNo, imgQualifiedGeologiestNa, imgApplicationholdingmlplrpYes, imgApplicationholdingmlplrpNo, imgApplicationholdingmlplrpNa;
    private ImageView imgOverlapPartiallyYes, imgOverlapPartiallyNo, imgOverlapPartiallyNa;
    private ScrollView scrollview;

    /**
     * Labels for the two free-text questions and the two yes/no/N/A questions declared next to
     * them; none of these labels takes part in the empty check.
     */
    private TypefaceTextView tvotherpoint, tvspecialfactor, tvfinancialresources, tvapplicantillegal;
    private EditText editotherpoint, editspecialfactor;
    private ImageView imgapplicantillegalYes, imgapplicantillegalNo, imgapplicantillegalNa, imgfinancialresourcesYes, imgfinancialresourcesNo, imgfinancialresourcesNa;
    private TypefaceTextView tvApplicationholdingIn;

    /**
     * The report being edited, set from the arguments in onCreate or through
     * setLeasetechnicalreport. initControls reads it without a null check, so it must be non-null
     * before onCreateView runs. All edits are made in place on this object, which
     * getLeasetechnicalreport hands back.
     */
    private Leasetechnicalreports leasetechnicalreport;
    /**
     * When true, onSubmitClick runs checkForEmpty. When false, a submit counts as successful
     * without looking at the boxes. It is on by default.
     */
    private boolean checkForEmpty = true;
    private ImageButton ivBack;
    /**
     * fromHomeBtnPress arms the draft save in onPause and is cleared after every pause.
     * onSubmitSuccess holds the result of the last onSubmitClick until it is read or overwritten.
     */
    private boolean fromHomeBtnPress = false, onSubmitSuccess;
    /**
     * The first section is shown only while the holding question is answered "yes"; the second
     * only while the report has a solvency certificate URL. Their tops are also used as scroll
     * offsets in checkForEmpty.
     */
    private LinearLayout llApplicationHoldingmlplrpyesoptionselected, llSolvencyCertificate;

    /**
     * Empty constructor for the framework to use when it recreates the fragment; the data arrives
     * through the arguments set up by newInstance.
     */
    public CreateSpotInspectionform4() {
    }

    /**
     * Packs the page number, title and report into the argument bundle, so a recreated fragment
     * gets the same data. Of these keys, only "data" is read back in this class. The report goes
     * in through putSerializable, so Leasetechnicalreports must be Serializable.
     */
    public static CreateSpotInspectionform4 newInstance(int page, String title, Leasetechnicalreports leasetechnicalreport) {
        CreateSpotInspectionform4 spotInspectionform4 = new CreateSpotInspectionform4();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        args.putSerializable("data", leasetechnicalreport);
        spotInspectionform4.setArguments(args);
        return spotInspectionform4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, the field keeps any value given earlier through
        // setLeasetechnicalreport. The cast needs the stored value to be a Leasetechnicalreports
        // or null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.leasetechnicalreport = (Leasetechnicalreports) bundle.getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.activity_createspot_inspection4, container, false);
        // The minor and major containers are looked up here; setVisibility later shows exactly one
        // of them.
        llMinorContainer = (LinearLayout) view.findViewById(R.id.llMinorContainer);
        llMajorContainer = (LinearLayout) view.findViewById(R.id.llMajorContainer);

        tvApplicationholdingIn = (TypefaceTextView) view.findViewById(R.id.tvApplicationholdingIn);
        editotherpoint = (EditText) view.findViewById(R.id.editother_point);
        tvotherpoint = (TypefaceTextView) view.findViewById(R.id.tvother_point);

        imgapplicantillegalYes = (ImageView) view.findViewById(R.id.imgapplicant_illegalYes);
        imgapplicantillegalNo = (ImageView) view.findViewById(R.id.imgapplicant_illegalNo);
        imgapplicantillegalNa = (ImageView) view.findViewById(R.id.imgapplicant_illegalNa);
        tvapplicantillegal = (TypefaceTextView) view.findViewById(R.id.tvapplicant_illegal);

        editspecialfactor = (EditText) view.findViewById(R.id.editspecial_factor);
        tvspecialfactor = (TypefaceTextView) view.findViewById(R.id.tvspecial_factor);

        imgfinancialresourcesYes = (ImageView) view.findViewById(R.id.imgfinancial_resourcesYes);
        imgfinancialresourcesNo = (ImageView) view.findViewById(R.id.imgfinancial_resourcesNo);
        imgfinancialresourcesNa = (ImageView) view.findViewById(R.id.imgfinancial_resourcesNa);
        tvfinancialresources = (TypefaceTextView) view.findViewById(R.id.tvfinancial_resources);

        // Target of the smoothScrollTo calls in checkForEmpty when a required box is empty.
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);


        editHoldArea = (EditText) view.findViewById(R.id.editHoldArea);
        tvHoldArea = (TextView) view.findViewById(R.id.tvHoldArea);

        editRemainningHectrares = (EditText) view.findViewById(R.id.editRemainningHectrares);
        tvRemainningHectrares = (TextView) view.findViewById(R.id.tvRemainningHectrares);

        editOverlapInHect = (EditText) view.findViewById(R.id.editOverlapInHect);
        tvOverlapInHect = (TextView) view.findViewById(R.id.tvOverlapInHect);

        imgOverlapPartiallyYes = (ImageView) view.findViewById(R.id.imgOverlapPartiallyYes);
        imgOverlapPartiallyNo = (ImageView) view.findViewById(R.id.imgOverlapPartiallyNo);
        imgOverlapPartiallyNa = (ImageView) view.findViewById(R.id.imgOverlapPartiallyNa);
        tvOverlapPartially = (TextView) view.findViewById(R.id.tvOverlapPartially);

        tvAreaappliedPartiallyOverlaps = (TextView) view.findViewById(R.id.tvAreaappliedPartiallyOverlaps);

        editReservedPublicSector = (EditText) view.findViewById(R.id.editReservedPublicSector);
        tvReservedPublicSector = (TextView) view.findViewById(R.id.tvReservedPublicSector);

        editStayorder = (EditText) view.findViewById(R.id.editStayorder);
        tvStayorder = (TextView) view.findViewById(R.id.tvStayorder);

        editRevoked = (EditText) view.findViewById(R.id.editRevoked);
        tvRevoked = (TextView) view.findViewById(R.id.tvRevoked);

        editNotificationDetail = (EditText) view.findViewById(R.id.editNotificationDetail);
        tvNotificationDetail = (TextView) view.findViewById(R.id.tvNotificationDetail);

        editPremature = (EditText) view.findViewById(R.id.editPremature);
        tvPremature = (TextView) view.findViewById(R.id.tvPremature);

        tvAppliedVyOtherPerson = (TextView) view.findViewById(R.id.tvAppliedVyOtherPerson);

        // Section whose visibility follows the certificate URL; its top is the offset used for
        // scrolling to the capacity label.
        llSolvencyCertificate = (LinearLayout) view.findViewById(R.id.llSolvencyCertificate);

        editCapacityFinancial = (EditText) view.findViewById(R.id.editCapacityFinancial);
        tvCapacityFinancial = (TextView) view.findViewById(R.id.tvCapacityFinancial);

        editScatteredBlock = (EditText) view.findViewById(R.id.editScatteredBlock);
        tvScatteredBlock = (TextView) view.findViewById(R.id.tvScatteredBlock);

        editCompactBlock = (EditText) view.findViewById(R.id.editCompactBlock);
        tvCompactBlock = (TextView) view.findViewById(R.id.tvCompactBlock);

        tvIsTheareaappliedformmdract = (TextView) view.findViewById(R.id.tvIsTheareaappliedformmdract);

        editTerminationOfLeasedeed = (EditText) view.findViewById(R.id.editTerminationOfLeasedeed);
        tvTerminationOfLeasedeed = (TextView) view.findViewById(R.id.tvTerminationOfLeasedeed);

        editFineOrPenalty = (EditText) view.findViewById(R.id.editFineOrPenalty);
        tvFineOrPenalty = (TextView) view.findViewById(R.id.tvFineOrPenalty);

        editNoticeDetails = (EditText) view.findViewById(R.id.editNoticeDetails);
        tvNoticeDetails = (TextView) view.findViewById(R.id.tvNoticeDetails);

        editObservanceOfRules = (EditText) view.findViewById(R.id.editObservanceOfRules);
        tvObservanceOfRules = (TextView) view.findViewById(R.id.tvObservanceOfRules);

        editPaymentGov = (EditText) view.findViewById(R.id.editPaymentGov);
        tvPaymentGov = (TextView) view.findViewById(R.id.tvPaymentGov);

        editMethodOfWorking = (EditText) view.findViewById(R.id.editMethodOfWorking);
        tvMethodOfWorking = (TextView) view.findViewById(R.id.tvMethodOfWorking);

        tvYourOpinion = (TextView) view.findViewById(R.id.tvYourOpinion);

        editEngineerLength = (EditText) view.findViewById(R.id.editEngineerLength);
        tvEngineerLength = (TextView) view.findViewById(R.id.tvEngineerLength);

        imgQualifiedGeologiestYes = (ImageView) view.findViewById(R.id.imgQualifiedGeologiestYes);
        imgQualifiedGeologiestNo = (ImageView) view.findViewById(R.id.imgQualifiedGeologiestNo);
        imgQualifiedGeologiestNa = (ImageView) view.findViewById(R.id.imgQualifiedGeologiestNa);
        tvQualifiedGeologiest = (TextView) view.findViewById(R.id.tvQualifiedGeologiest);

        tvOtherDistrict = (TextView) view.findViewById(R.id.tvOtherDistrict);
        tvSameDistrict = (TextView) view.findViewById(R.id.tvSameDistrict);

        tvApplicationholdingmlplrp = (TextView) view.findViewById(R.id.tvApplicationholdingmlplrp);
        imgApplicationholdingmlplrpYes = (ImageView) view.findViewById(R.id.imgApplicationholdingmlplrpYes);
        imgApplicationholdingmlplrpNo = (ImageView) view.findViewById(R.id.imgApplicationholdingmlplrpNo);
        imgApplicationholdingmlplrpNa = (ImageView) view.findViewById(R.id.imgApplicationholdingmlplrpNa);
        tvApplicationholdingmlplrp = (TextView) view.findViewById(R.id.tvApplicationholdingmlplrp);

        editFinanceManagement = (EditText) view.findViewById(R.id.editFinanceManagement);
        tvFinanceManagement = (TextView) view.findViewById(R.id.tvFinanceManagement);

        title = (FrameLayout) view.findViewById(R.id.title);
        textSubmit = (TextView) view.findViewById(R.id.textSubmit);
        ivBack = (ImageButton) view.findViewById(R.id.ivBack);

        tfTitle = (TextView) view.findViewById(R.id.tfTitle);

        // Section whose top is the offset used for scrolling to the experience label; shown only
        // while the holding answer is "yes".
        llApplicationHoldingmlplrpyesoptionselected = (LinearLayout) view.findViewById(R.id.llApplicationHoldingmlplrpyesoptionselected);

        // Called only after every lookup above, since initControls dereferences these widget
        // fields.
        initControls();
        return view;
    }

    /**
     * init all the controls and events in fragment.
     */
    private void initControls() {
        // Resizes the window around the keyboard and asks for the keyboard to show, so lower boxes
        // stay reachable while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Each prefill below copies a model value into its box only when that value is non-null; a
        // null leaves the box as inflated.
        if (leasetechnicalreport.getFinancialy_management() != null) {
            editFinanceManagement.setText(leasetechnicalreport.getFinancialy_management());
        }

        // The holding answer is read here, before the repaint further down turns a null answer
        // into "N/A", so a null answer starts with the follow-up section hidden. The comparison is
        // case-sensitive, so "Yes" also hides it.
        if (leasetechnicalreport.getIs_application_holding_mlplrp_otherarea() != null && leasetechnicalreport.getIs_application_holding_mlplrp_otherarea().equals("yes")) {
            llApplicationHoldingmlplrpyesoptionselected.setVisibility(View.VISIBLE);

            if (leasetechnicalreport.getExperience_service() != null) {
                editEngineerLength.setText(leasetechnicalreport.getExperience_service());
            }

            // The qualified-engineer triple is painted in both branches, so its model value is
            // normalised (null becomes "N/A") whether or not the section is shown.
            leasetechnicalreport.setIs_qualified_engineer(setToogleButton(leasetechnicalreport.getIs_qualified_engineer(), imgQualifiedGeologiestYes, imgQualifiedGeologiestNo, imgQualifiedGeologiestNa));

        } else {
            llApplicationHoldingmlplrpyesoptionselected.setVisibility(View.GONE);
            leasetechnicalreport.setIs_qualified_engineer(setToogleButton(leasetechnicalreport.getIs_qualified_engineer(), imgQualifiedGeologiestYes, imgQualifiedGeologiestNo, imgQualifiedGeologiestNa));
        }
        // The certificate section depends only on whether a certificate URL exists, not on its
        // content; the capacity prefill below uses the same test.
        if (leasetechnicalreport.getDraft_photo_solvency_certificate_url() != null) {
            llSolvencyCertificate.setVisibility(View.VISIBLE);
        } else {
            llSolvencyCertificate.setVisibility(View.GONE);
        }

        if (leasetechnicalreport.getMethod_working() != null) {
            editMethodOfWorking.setText(leasetechnicalreport.getMethod_working());
        }

        if (leasetechnicalreport.getPayment_gov_dues() != null) {
            editPaymentGov.setText(leasetechnicalreport.getPayment_gov_dues());
        }

        if (leasetechnicalreport.getObservance_of_rules_deed_terms() != null) {
            editObservanceOfRules.setText(leasetechnicalreport.getObservance_of_rules_deed_terms());
        }

        if (leasetechnicalreport.getNotice_details() != null) {
            editNoticeDetails.setText(leasetechnicalreport.getNotice_details());
        }

        if (leasetechnicalreport.getPenalty() != null) {
            editFineOrPenalty.setText(leasetechnicalreport.getPenalty());
        }

        if (leasetechnicalreport.getTermination_of_lease_deed() != null) {
            editTerminationOfLeasedeed.setText(leasetechnicalreport.getTermination_of_lease_deed());
        }

        if (leasetechnicalreport.getCompact_block() != null) {
            editCompactBlock.setText(leasetechnicalreport.getCompact_block());
        }

        if (leasetechnicalreport.getScattered_block() != null) {
            editScatteredBlock.setText(leasetechnicalreport.getScattered_block());
        }

        // Capacity text is prefilled only when its section is visible, matching the copy-back rule
        // in onSubmitClick and onPause.
        if (leasetechnicalreport.getDraft_photo_solvency_certificate_url() != null) {
            if (leasetechnicalreport.getCapacity_financial_resource() != null) {
                editCapacityFinancial.setText(leasetechnicalreport.getCapacity_financial_resource());
            }
        }

        if (leasetechnicalreport.getRule59_premature() != null) {
            editPremature.setText(leasetechnicalreport.getRule59_premature());
        }

        if (leasetechnicalreport.getRule59_revoked_details() != null) {
            editRevoked.setText(leasetechnicalreport.getRule59_revoked_details());
        }

        if (leasetechnicalreport.getRule59_stay_order_court() != null) {
            editStayorder.setText(leasetechnicalreport.getRule59_stay_order_court());
        }

        if (leasetechnicalreport.getRule59_reserved_gov_notification_number() != null) {
            editReservedPublicSector.setText(leasetechnicalreport.getRule59_reserved_gov_notification_number());
        }

        if (leasetechnicalreport.getOverlap_hect() != null) {
            editOverlapInHect.setText(leasetechnicalreport.getOverlap_hect());
        }

        if (leasetechnicalreport.getRemaining_hect_area() != null) {
            editRemainningHectrares.setText(leasetechnicalreport.getRemaining_hect_area());
        }

        if (leasetechnicalreport.getFree_hold_area() != null) {
            editHoldArea.setText(leasetechnicalreport.getFree_hold_area());
        }

        if (leasetechnicalreport.getRule59_notification_details() != null) {
            editNotificationDetail.setText(leasetechnicalreport.getRule59_notification_details());
        }

        // Repainting both triples also stores the returned value, so from here on a null answer in
        // the model reads "N/A".
        leasetechnicalreport.setIs_application_holding_mlplrp_otherarea(setToogleButton(leasetechnicalreport.getIs_application_holding_mlplrp_otherarea(), imgApplicationholdingmlplrpYes, imgApplicationholdingmlplrpNo, imgApplicationholdingmlplrpNa));
        leasetechnicalreport.setIs_overlap_partially(setToogleButton(leasetechnicalreport.getIs_overlap_partially(), imgOverlapPartiallyYes, imgOverlapPartiallyNo, imgOverlapPartiallyNa));

        // Only a true value changes the backgrounds, giving Same the grey frame that
        // onDistrictChange uses to mark the chosen side. On false, both labels keep the
        // backgrounds from the layout. Inside this block both ternaries always take their true
        // branch.
        if (leasetechnicalreport.getIs_same_district_or_other()) {
            tvOtherDistrict.setBackgroundResource(leasetechnicalreport.getIs_same_district_or_other() ? R.drawable.frame_road_work : R.drawable.frame_road_work_grey);
            tvSameDistrict.setBackgroundResource(leasetechnicalreport.getIs_same_district_or_other() ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
        }

        // Every registered click goes to onClick, which dispatches by view id.
        imgApplicationholdingmlplrpNo.setOnClickListener(this);
        imgApplicationholdingmlplrpNa.setOnClickListener(this);
        imgApplicationholdingmlplrpYes.setOnClickListener(this);
        tvSameDistrict.setOnClickListener(this);
        tvOtherDistrict.setOnClickListener(this);

        imgQualifiedGeologiestNo.setOnClickListener(this);
        imgQualifiedGeologiestNa.setOnClickListener(this);
        imgQualifiedGeologiestYes.setOnClickListener(this);
        imgOverlapPartiallyNo.setOnClickListener(this);
        imgOverlapPartiallyNa.setOnClickListener(this);
        imgOverlapPartiallyYes.setOnClickListener(this);

        // These getters return the stored string answer that setToogleButton takes. The same
        // null-to-"N/A" normalisation happens here as for the other triples.
        leasetechnicalreport.setApplicant_illegal(setToogleButton(leasetechnicalreport.isApplicant_illegal(), imgapplicantillegalYes, imgapplicantillegalNo, imgapplicantillegalNa));
        leasetechnicalreport.setFinancial_resources(setToogleButton(leasetechnicalreport.isFinancial_resources(), imgfinancialresourcesYes, imgfinancialresourcesNo, imgfinancialresourcesNa));

        imgapplicantillegalNo.setOnClickListener(this);
        imgapplicantillegalNa.setOnClickListener(this);
        imgapplicantillegalYes.setOnClickListener(this);
        imgfinancialresourcesYes.setOnClickListener(this);
        imgfinancialresourcesNo.setOnClickListener(this);
        imgfinancialresourcesNa.setOnClickListener(this);

        if (leasetechnicalreport.getOther_point() != null) {
            editotherpoint.setText(leasetechnicalreport.getOther_point());
        }

        if (leasetechnicalreport.getSpecial_factor() != null) {
            editspecialfactor.setText(leasetechnicalreport.getSpecial_factor());
        }
        // Runs last and needs the report's lease type to be non-null, since equalsIgnoreCase is
        // called on it.
        setVisibility();

    }

    /**
     * Paints a yes/no/N/A triple for the given answer and returns the answer the model should
     * hold. Null selects N/A and returns "N/A", so callers that store the return value turn a
     * missing answer into an explicit one. A non-null answer is returned unchanged. Each image is
     * set active only on an exact, case-sensitive match, so "Yes" or any other string leaves all
     * three normal. Example: choice "no" gives yes normal, no active, N/A normal, and returns
     * "no".
     */
    private String setToogleButton(String choice, ImageView imgYes, ImageView imgNo, ImageView imgNa) {
        if (choice == null) {
            imgYes.setImageResource(R.drawable.btn_yes_normal_small);
            imgNo.setImageResource(R.drawable.btn_no_normal_small);
            imgNa.setImageResource(R.drawable.btn_na_act_small);
            return "N/A";
        } else {
            imgYes.setImageResource(choice.equals("yes") ? R.drawable.btn_yes_act_small : R.drawable.btn_yes_normal_small);
            imgNo.setImageResource(choice.equals("no") ? R.drawable.btn_no_act_small : R.drawable.btn_no_normal_small);
            imgNa.setImageResource(choice.equals("N/A") ? R.drawable.btn_na_act_small : R.drawable.btn_na_normal_small);
            return choice;
        }
    }

    /**
     * used to set visibility to minor or major container.
     */
    public void setVisibility() {
        // "minor" in any letter case shows the minor container; every other value, including an
        // empty string, shows the major one.
        if (leasetechnicalreport.getLease_type().equalsIgnoreCase("minor")) {
            llMinorContainer.setVisibility(View.VISIBLE);
            llMajorContainer.setVisibility(View.GONE);
        } else {
            llMajorContainer.setVisibility(View.VISIBLE);
            llMinorContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Each answer case first stores a fixed string and then passes it through setToogleButton.
     * Because that value is non-null it comes back unchanged, so the second set only repaints the
     * triple.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The holding answer also drives its follow-up section: only "yes" shows it, which
            // matches the rule in initControls and in the empty check.
            case R.id.imgApplicationholdingmlplrpNo: {
                leasetechnicalreport.setIs_application_holding_mlplrp_otherarea("no");
                leasetechnicalreport.setIs_application_holding_mlplrp_otherarea(setToogleButton(leasetechnicalreport.getIs_application_holding_mlplrp_otherarea(), imgApplicationholdingmlplrpYes, imgApplicationholdingmlplrpNo, imgApplicationholdingmlplrpNa));
                // Hiding the section leaves any typed experience text in the box. It also stops
                // that text being copied or required, since both rules look at the model answer.
                llApplicationHoldingmlplrpyesoptionselected.setVisibility(View.GONE);
                break;
            }
            case R.id.imgApplicationholdingmlplrpNa: {
                leasetechnicalreport.setIs_application_holding_mlplrp_otherarea("N/A");
                leasetechnicalreport.setIs_application_holding_mlplrp_otherarea(setToogleButton(leasetechnicalreport.getIs_application_holding_mlplrp_otherarea(), imgApplicationholdingmlplrpYes, imgApplicationholdingmlplrpNo, imgApplicationholdingmlplrpNa));
                llApplicationHoldingmlplrpyesoptionselected.setVisibility(View.GONE);
                break;
            }
            case R.id.imgApplicationholdingmlplrpYes: {
                leasetechnicalreport.setIs_application_holding_mlplrp_otherarea("yes");
                leasetechnicalreport.setIs_application_holding_mlplrp_otherarea(setToogleButton(leasetechnicalreport.getIs_application_holding_mlplrp_otherarea(), imgApplicationholdingmlplrpYes, imgApplicationholdingmlplrpNo, imgApplicationholdingmlplrpNa));
                // Showing the section does not refill the box; whatever experience text was there
                // stays as it is.
                llApplicationHoldingmlplrpyesoptionselected.setVisibility(View.VISIBLE);
                break;
            }
            // Overlap answers change only the model and the images; the hectare boxes stay
            // required whatever is chosen.
            case R.id.imgOverlapPartiallyNo: {
                leasetechnicalreport.setIs_overlap_partially("no");
                leasetechnicalreport.setIs_overlap_partially(setToogleButton(leasetechnicalreport.getIs_overlap_partially(), imgOverlapPartiallyYes, imgOverlapPartiallyNo, imgOverlapPartiallyNa));
                break;
            }
            case R.id.imgOverlapPartiallyNa: {
                leasetechnicalreport.setIs_overlap_partially("N/A");
                leasetechnicalreport.setIs_overlap_partially(setToogleButton(leasetechnicalreport.getIs_overlap_partially(), imgOverlapPartiallyYes, imgOverlapPartiallyNo, imgOverlapPartiallyNa));
                break;
            }
            case R.id.imgOverlapPartiallyYes: {
                leasetechnicalreport.setIs_overlap_partially("yes");
                leasetechnicalreport.setIs_overlap_partially(setToogleButton(leasetechnicalreport.getIs_overlap_partially(), imgOverlapPartiallyYes, imgOverlapPartiallyNo, imgOverlapPartiallyNa));
                break;
            }
            // Qualified-engineer clicks change only the answer and its images; no section
            // visibility is touched.
            case R.id.imgQualifiedGeologiestNo: {
                leasetechnicalreport.setIs_qualified_engineer("no");
                leasetechnicalreport.setIs_qualified_engineer(setToogleButton(leasetechnicalreport.getIs_qualified_engineer(), imgQualifiedGeologiestYes, imgQualifiedGeologiestNo, imgQualifiedGeologiestNa));
                break;
            }
            case R.id.imgQualifiedGeologiestNa: {
                leasetechnicalreport.setIs_qualified_engineer("N/A");
                leasetechnicalreport.setIs_qualified_engineer(setToogleButton(leasetechnicalreport.getIs_qualified_engineer(), imgQualifiedGeologiestYes, imgQualifiedGeologiestNo, imgQualifiedGeologiestNa));
                break;
            }
            case R.id.imgQualifiedGeologiestYes: {
                leasetechnicalreport.setIs_qualified_engineer("yes");
                leasetechnicalreport.setIs_qualified_engineer(setToogleButton(leasetechnicalreport.getIs_qualified_engineer(), imgQualifiedGeologiestYes, imgQualifiedGeologiestNo, imgQualifiedGeologiestNa));
                break;
            }

            // isApplicant_illegal returns the string just stored, so the same repaint pattern
            // applies.
            case R.id.imgapplicant_illegalNo: {

                leasetechnicalreport.setApplicant_illegal("no");
                leasetechnicalreport.setApplicant_illegal(setToogleButton(leasetechnicalreport.isApplicant_illegal(), imgapplicantillegalYes, imgapplicantillegalNo, imgapplicantillegalNa));
                break;
            }
            case R.id.imgapplicant_illegalNa: {
                leasetechnicalreport.setApplicant_illegal("N/A");
                leasetechnicalreport.setApplicant_illegal(setToogleButton(leasetechnicalreport.isApplicant_illegal(), imgapplicantillegalYes, imgapplicantillegalNo, imgapplicantillegalNa));
                break;
            }  case R.id.imgapplicant_illegalYes: {
                leasetechnicalreport.setApplicant_illegal("yes");
                leasetechnicalreport.setApplicant_illegal(setToogleButton(leasetechnicalreport.isApplicant_illegal(), imgapplicantillegalYes, imgapplicantillegalNo, imgapplicantillegalNa));
                break;
            }


            // Financial-resource answers likewise change only the model and images. Whether the
            // capacity box is required depends on the certificate URL, not on this answer.
            case R.id.imgfinancial_resourcesNo: {
                leasetechnicalreport.setFinancial_resources("no");
                leasetechnicalreport.setFinancial_resources(setToogleButton(leasetechnicalreport.isFinancial_resources(), imgfinancialresourcesYes, imgfinancialresourcesNo, imgfinancialresourcesNa));
                break;
            }
            case R.id.imgfinancial_resourcesNa: {
                leasetechnicalreport.setFinancial_resources("N/A");
                leasetechnicalreport.setFinancial_resources(setToogleButton(leasetechnicalreport.isFinancial_resources(), imgfinancialresourcesYes, imgfinancialresourcesNo, imgfinancialresourcesNa));
                break;
            }
            case R.id.imgfinancial_resourcesYes: {
                leasetechnicalreport.setFinancial_resources("yes");
                leasetechnicalreport.setFinancial_resources(setToogleButton(leasetechnicalreport.isFinancial_resources(), imgfinancialresourcesYes, imgfinancialresourcesNo, imgfinancialresourcesNa));
                break;
            }

            // Both district labels share one handler, which tells them apart by id.
            case R.id.tvSameDistrict: {
                onDistrictChange(v);
                break;
            }
            case R.id.tvOtherDistrict: {
                onDistrictChange(v);
                break;
            }


        }
    }


    /**
     * Used to check and store data in model.
     *
     * @param view
     */
    public void onSubmitClick(View view) {
        // The two arrays are parallel: the box at index i is checked and the label at index i is
        // recoloured. An entry added to one must go in at the same position in the other. Array
        // order also decides which empty box is flagged first. The other-point and special-factor
        // boxes are copied below but are in neither array, so they are never required.
        EditText etArray[] = {editFinanceManagement, editEngineerLength, editMethodOfWorking, editPaymentGov, editObservanceOfRules, editNoticeDetails, editFineOrPenalty
                , editTerminationOfLeasedeed, editCompactBlock, editScatteredBlock, editCapacityFinancial, editPremature, editNotificationDetail, editRevoked, editStayorder
                , editReservedPublicSector, editOverlapInHect, editRemainningHectrares, editHoldArea};

        TextView tvArray[] = {tvFinanceManagement, tvEngineerLength, tvMethodOfWorking, tvPaymentGov, tvObservanceOfRules, tvNoticeDetails, tvFineOrPenalty
                , tvTerminationOfLeasedeed, tvCompactBlock, tvScatteredBlock, tvCapacityFinancial, tvPremature, tvNotificationDetail, tvRevoked, tvStayorder
                , tvReservedPublicSector, tvOverlapInHect, tvRemainningHectrares, tvHoldArea};

        // Only non-empty text overwrites the model. An empty box leaves whatever value the model
        // already held, so clearing a box does not clear the stored answer.
        if (editFinanceManagement.getText().toString() != null && !editFinanceManagement.getText().toString().isEmpty()) {
            leasetechnicalreport.setFinancialy_management(editFinanceManagement.getText().toString());
        }

        // Experience text is copied only while the holding answer is "yes", the same condition
        // under which its section is visible and its box is required.
        if (leasetechnicalreport.getIs_application_holding_mlplrp_otherarea() != null && leasetechnicalreport.getIs_application_holding_mlplrp_otherarea().equals("yes")) {
            if (editEngineerLength.getText().toString() != null && !editEngineerLength.getText().toString().isEmpty()) {
                leasetechnicalreport.setExperience_service(editEngineerLength.getText().toString());
            }
        }

        if (editMethodOfWorking.getText().toString() != null && !editMethodOfWorking.getText().toString().isEmpty()) {
            leasetechnicalreport.setMethod_working(editMethodOfWorking.getText().toString());
        }

        if (editPaymentGov.getText().toString() != null && !editPaymentGov.getText().toString().isEmpty()) {
            leasetechnicalreport.setPayment_gov_dues(editPaymentGov.getText().toString());
        }

        if (editObservanceOfRules.getText().toString() != null && !editObservanceOfRules.getText().toString().isEmpty()) {
            leasetechnicalreport.setObservance_of_rules_deed_terms(editObservanceOfRules.getText().toString());
        }

        if (editNoticeDetails.getText().toString() != null && !editNoticeDetails.getText().toString().isEmpty()) {
            leasetechnicalreport.setNotice_details(editNoticeDetails.getText().toString());
        }

        if (editFineOrPenalty.getText().toString() != null && !editFineOrPenalty.getText().toString().isEmpty()) {
            leasetechnicalreport.setPenalty(editFineOrPenalty.getText().toString());
        }

        if (editTerminationOfLeasedeed.getText().toString() != null && !editTerminationOfLeasedeed.getText().toString().isEmpty()) {
            leasetechnicalreport.setTermination_of_lease_deed(editTerminationOfLeasedeed.getText().toString());
        }

        if (editCompactBlock.getText().toString() != null && !editCompactBlock.getText().toString().isEmpty()) {
            leasetechnicalreport.setCompact_block(editCompactBlock.getText().toString());
        }

        if (editScatteredBlock.getText().toString() != null && !editScatteredBlock.getText().toString().isEmpty()) {
            leasetechnicalreport.setScattered_block(editScatteredBlock.getText().toString());
        }

        // Capacity text is copied only while a certificate URL exists, matching when its section
        // is shown and its box is required.
        if (leasetechnicalreport.getDraft_photo_solvency_certificate_url() != null) {
            if (editCapacityFinancial.getText().toString() != null && !editCapacityFinancial.getText().toString().isEmpty()) {
                leasetechnicalreport.setCapacity_financial_resource(editCapacityFinancial.getText().toString());
            }
        }

        if (editPremature.getText().toString() != null && !editPremature.getText().toString().isEmpty()) {
            leasetechnicalreport.setRule59_premature(editPremature.getText().toString());
        }

        if (editRevoked.getText().toString() != null && !editRevoked.getText().toString().isEmpty()) {
            leasetechnicalreport.setRule59_revoked_details(editRevoked.getText().toString());
        }

        if (editStayorder.getText().toString() != null && !editStayorder.getText().toString().isEmpty()) {
            leasetechnicalreport.setRule59_stay_order_court(editStayorder.getText().toString());
        }

        if (editReservedPublicSector.getText().toString() != null && !editReservedPublicSector.getText().toString().isEmpty()) {
            leasetechnicalreport.setRule59_reserved_gov_notification_number(editReservedPublicSector.getText().toString());
        }

        if (editOverlapInHect.getText().toString() != null && !editOverlapInHect.getText().toString().isEmpty()) {
            leasetechnicalreport.setOverlap_hect(editOverlapInHect.getText().toString());
        }

        if (editRemainningHectrares.getText().toString() != null && !editRemainningHectrares.getText().toString().isEmpty()) {
            leasetechnicalreport.setRemaining_hect_area(editRemainningHectrares.getText().toString());
        }

        if (editHoldArea.getText().toString() != null && !editHoldArea.getText().toString().isEmpty()) {
            leasetechnicalreport.setFree_hold_area(editHoldArea.getText().toString());
        }

        if (editNotificationDetail.getText().toString() != null && !editNotificationDetail.getText().toString().isEmpty()) {
            leasetechnicalreport.setRule59_notification_details(editNotificationDetail.getText().toString());
        }

        if (editotherpoint.getText().toString() != null && !editotherpoint.getText().toString().isEmpty()) {
            leasetechnicalreport.setOther_point(editotherpoint.getText().toString());
        }

        // All copies run before the empty check, so a submit that fails the check still leaves the
        // typed text in the model.
        if (editspecialfactor.getText().toString() != null && !editspecialfactor.getText().toString().isEmpty()) {
            leasetechnicalreport.setSpecial_factor(editspecialfactor.getText().toString());
        }

        // Taken from the empty check, when it is on, after the copy above; read back through
        // isOnSubmitSuccess.
        onSubmitSuccess = !checkForEmpty || checkForEmpty(etArray, tvArray);
    }

    /**
     * Walks the arrays in order and stops at the first box that is both empty and required. It
     * paints that label delete_color, scrolls to it and returns false. Labels of filled boxes
     * passed on the way are reset to black, clearing a red mark from an earlier attempt, while
     * labels after the stopping point keep their current colour. Returns true only when no
     * required box is empty. Example: if only the third box is empty, labels one and two turn
     * black, label three turns red and the loop ends.
     */
    private boolean checkForEmpty(EditText[] etArray, TextView[] tvArray) {
        for (int i = 0; i < etArray.length; i++) {
            if (etArray[i].getText().toString().isEmpty()) {
                // The experience box counts as required only when the holding answer is "yes".
                // Otherwise an empty box is skipped without touching its label's colour.
                if (etArray[i].getId() == R.id.editEngineerLength) {
                    if ((leasetechnicalreport.getIs_application_holding_mlplrp_otherarea() != null) && (leasetechnicalreport.getIs_application_holding_mlplrp_otherarea().equals("yes"))) {
                        tvArray[i].setTextColor(getResources().getColor(R.color.delete_color));
                        // The label's y is treated as relative to the conditional section, so the
                        // section's top is added to it. With a section top of 1200 and a label y
                        // of 40, the view scrolls to 1240.
                        scrollview.smoothScrollTo((int) tvArray[i].getX(), (int) (llApplicationHoldingmlplrpyesoptionselected.getTop() + tvArray[i].getY()));
                        return false;
                    }
                } else if (etArray[i].getId() == R.id.editCapacityFinancial) {
                    if (leasetechnicalreport.getDraft_photo_solvency_certificate_url() != null) {
                        tvArray[i].setTextColor(getResources().getColor(R.color.delete_color));
                        // Same offset as above, measured from the certificate section's top.
                        scrollview.smoothScrollTo((int) tvArray[i].getX(), (int) (llSolvencyCertificate.getTop() + tvArray[i].getY()));
                        return false;
                    }
                } else {
                    // Every other box in the array is always required, and its label's own y is
                    // used directly as the scroll target.
                    tvArray[i].setTextColor(getResources().getColor(R.color.delete_color));
                    scrollview.smoothScrollTo((int) tvArray[i].getX(), (int) tvArray[i].getY());
                    return false;
                }
            } else {
                // Only labels of filled boxes are reset here; optional boxes skipped while empty
                // keep whatever colour they had.
                tvArray[i].setTextColor(getResources().getColor(R.color.black));
            }
        }
        return true;
    }

    /**
     * used to handle toggle button of is same district option.
     *
     * @param v
     */
    public void onDistrictChange(View v) {
        // The tapped label gets the grey frame and the other gets the plain frame. The model flag
        // becomes true for the same district and false for the other. A view with any other id
        // changes nothing.
        switch (v.getId()) {
            case R.id.tvOtherDistrict: {
                tvOtherDistrict.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvSameDistrict.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setIs_same_district_or_other(false);
                break;
            }
            case R.id.tvSameDistrict: {
                tvSameDistrict.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvOtherDistrict.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setIs_same_district_or_other(true);
                break;
            }
        }
    }

    /**
     * Result of the last onSubmitClick; false until a submit succeeds or setOnSubmitSuccess
     * changes it.
     */
    public boolean isOnSubmitSuccess() {
        return onSubmitSuccess;
    }

    /**
     * Overwrites the stored result; the next onSubmitClick replaces it again.
     */
    public void setOnSubmitSuccess(boolean onSubmitSuccess) {
        this.onSubmitSuccess = onSubmitSuccess;
    }

    /**
     * Returns the same report object this fragment edits. Callers see click answers at once, and
     * typed text after onSubmitClick or a draft save.
     */
    public Leasetechnicalreports getLeasetechnicalreport() {
        return leasetechnicalreport;
    }

    /**
     * Replaces the edited report. onCreate overwrites it from the arguments when they exist, and
     * widgets already filled are not refreshed by this setter.
     */
    public void setLeasetechnicalreport(Leasetechnicalreports leasetechnicalreport) {
        this.leasetechnicalreport = leasetechnicalreport;
    }

    /**
     * Whether onSubmitClick runs the required-field check.
     */
    public boolean isCheckForEmpty() {
        return checkForEmpty;
    }

    /**
     * Turning this off makes onSubmitClick copy the text and report success without any
     * required-field check.
     */
    public void setCheckForEmpty(boolean checkForEmpty) {
        this.checkForEmpty = checkForEmpty;
    }


    /**
     * Saves a draft only when the flag was armed before this pause; other pauses leave the
     * database untouched.
     */
    @Override
    public void onPause() {

        // The copy steps repeat those of onSubmitClick, with the same non-empty, holding-"yes" and
        // certificate-URL rules. There is no required-field check, so an incomplete page can still
        // be saved.
        if (fromHomeBtnPress) {
            try {
                if (editFinanceManagement.getText().toString() != null && !editFinanceManagement.getText().toString().isEmpty()) {
                    leasetechnicalreport.setFinancialy_management(editFinanceManagement.getText().toString());
                }

                if (leasetechnicalreport.getIs_application_holding_mlplrp_otherarea() != null && leasetechnicalreport.getIs_application_holding_mlplrp_otherarea().equals("yes")) {
                    if (editEngineerLength.getText().toString() != null && !editEngineerLength.getText().toString().isEmpty()) {
                        leasetechnicalreport.setExperience_service(editEngineerLength.getText().toString());
                    }
                }

                if (editMethodOfWorking.getText().toString() != null && !editMethodOfWorking.getText().toString().isEmpty()) {
                    leasetechnicalreport.setMethod_working(editMethodOfWorking.getText().toString());
                }

                if (editPaymentGov.getText().toString() != null && !editPaymentGov.getText().toString().isEmpty()) {
                    leasetechnicalreport.setPayment_gov_dues(editPaymentGov.getText().toString());
                }

                if (editObservanceOfRules.getText().toString() != null && !editObservanceOfRules.getText().toString().isEmpty()) {
                    leasetechnicalreport.setObservance_of_rules_deed_terms(editObservanceOfRules.getText().toString());
                }

                if (editNoticeDetails.getText().toString() != null && !editNoticeDetails.getText().toString().isEmpty()) {
                    leasetechnicalreport.setNotice_details(editNoticeDetails.getText().toString());
                }

                if (editFineOrPenalty.getText().toString() != null && !editFineOrPenalty.getText().toString().isEmpty()) {
                    leasetechnicalreport.setPenalty(editFineOrPenalty.getText().toString());
                }

                if (editTerminationOfLeasedeed.getText().toString() != null && !editTerminationOfLeasedeed.getText().toString().isEmpty()) {
                    leasetechnicalreport.setTermination_of_lease_deed(editTerminationOfLeasedeed.getText().toString());
                }

                if (editCompactBlock.getText().toString() != null && !editCompactBlock.getText().toString().isEmpty()) {
                    leasetechnicalreport.setCompact_block(editCompactBlock.getText().toString());
                }

                if (editScatteredBlock.getText().toString() != null && !editScatteredBlock.getText().toString().isEmpty()) {
                    leasetechnicalreport.setScattered_block(editScatteredBlock.getText().toString());
                }

                if (leasetechnicalreport.getDraft_photo_solvency_certificate_url() != null) {
                    if (editCapacityFinancial.getText().toString() != null && !editCapacityFinancial.getText().toString().isEmpty()) {
                        leasetechnicalreport.setCapacity_financial_resource(editCapacityFinancial.getText().toString());
                    }
                }

                if (editPremature.getText().toString() != null && !editPremature.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRule59_premature(editPremature.getText().toString());
                }

                if (editRevoked.getText().toString() != null && !editRevoked.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRule59_revoked_details(editRevoked.getText().toString());
                }

                if (editStayorder.getText().toString() != null && !editStayorder.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRule59_stay_order_court(editStayorder.getText().toString());
                }

                if (editReservedPublicSector.getText().toString() != null && !editReservedPublicSector.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRule59_reserved_gov_notification_number(editReservedPublicSector.getText().toString());
                }

                if (editOverlapInHect.getText().toString() != null && !editOverlapInHect.getText().toString().isEmpty()) {
                    leasetechnicalreport.setOverlap_hect(editOverlapInHect.getText().toString());
                }

                if (editRemainningHectrares.getText().toString() != null && !editRemainningHectrares.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRemaining_hect_area(editRemainningHectrares.getText().toString());
                }

                if (editHoldArea.getText().toString() != null && !editHoldArea.getText().toString().isEmpty()) {
                    leasetechnicalreport.setFree_hold_area(editHoldArea.getText().toString());
                }

                if (editNotificationDetail.getText().toString() != null && !editNotificationDetail.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRule59_notification_details(editNotificationDetail.getText().toString());
                }

                if (editotherpoint.getText().toString() != null && !editotherpoint.getText().toString().isEmpty()) {
                    leasetechnicalreport.setOther_point(editotherpoint.getText().toString());
                }

                if (editspecialfactor.getText().toString() != null && !editspecialfactor.getText().toString().isEmpty()) {
                    leasetechnicalreport.setSpecial_factor(editspecialfactor.getText().toString());
                }

                // Marks four as the last incomplete form number stored with the draft.
                leasetechnicalreport.setLastIncompleteFormNo(4);
                // The report is written once with its existing creation time, then stamped with
                // the current date and written again. Both writes go through createOrUpdate on the
                // same object.
                UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
                leasetechnicalreport.setCreated_at(getCurrentDate());
                UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
                // Shown only if both writes succeed. A SQLException is printed and reported in its
                // own toast.
                Toast.makeText(getActivity(), "Saved In Draft", Toast.LENGTH_LONG).show();
            } catch (SQLException e) {
                // A failure in either write lands here. The model keeps the copied text and the
                // form number even though the save did not complete.
                e.printStackTrace();
                Toast.makeText(getActivity(), "Draft could not be saved", Toast.LENGTH_LONG).show();
            }
        }
        // Cleared on every pause, so a later pause saves again only if the flag is set anew
        // through setFromHomeBtnPress.
        fromHomeBtnPress = false;
        super.onPause();
    }

    /**
     * @return the current date in the app's standard format
     */
    public String getCurrentDate() {
        // Takes the current time from the default calendar and formats it with the app's
        // getStandardDate helper, passing false as its second argument.
        Date curentDt = Calendar.getInstance().getTime();
        return UMApp.getApp().getStandardDate(curentDt, false);
    }

    /**
     * Tells whether the next pause is armed to save a draft.
     */
    public boolean isFromHomeBtnPress() {
        return fromHomeBtnPress;
    }

    /**
     * Set to true before the fragment pauses to have onPause copy the text and save it as a draft.
     */
    public void setFromHomeBtnPress(boolean fromHomeBtnPress) {
        this.fromHomeBtnPress = fromHomeBtnPress;
    }
}
