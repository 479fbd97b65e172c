/*
 * Shows a quarry permit record handed in by the caller as an editable form with two modes: a
 * notice section of quantity fields, or an inspection section of text fields and yes/no/N/A
 * toggles, chosen by the forNoticeForm extra. onCreate reads the extras and shows one section,
 * then initControls copies the record into the widgets and normalises each toggle through
 * setToogleButton. Toggle taps go to onStatusChange, which writes the chosen state straight into
 * the shared quarryPermit object and shows or hides the matching quantity rows. onBackPressed,
 * also reached from onDoneClick, copies the visible section's text back, sets otherFormFilled, and
 * returns the record to the caller as an OK result.
 */
package com.fendevel.smartcity311.fieldapp.quarrypermit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.QuarryPermit;

import java.text.SimpleDateFormat;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * All form state lives in the quarryPermit field, which every handler edits in place; the widgets
 * are only a view of it until onBackPressed copies the text boxes back.
 */
public class QuarryPermitForm extends RoboFragmentActivity {

    @InjectView(R.id.scrollView)
    private ScrollView scrollView;
    @InjectView(R.id.ivBack)
    private ImageButton ivBack;
    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.editDeviationInQty)
    private EditText editDeviationInQty;
    @InjectView(R.id.editqp_excavation_after_completionQty)
    private EditText editqp_excavation_after_completionQty;
    /**
     * Where two fields name the same id they hold the same EditText, so text set or read through
     * either name goes to one box on screen.
     */
    @InjectView(R.id.editqp_excavation_after_completionQty)
    private EditText editqpexcavationaftercompletionQty;
    @InjectView(R.id.editqp_minerals_used_for_otherpurposeQty)
    private EditText editqp_minerals_used_for_otherpurposeQty;
    @InjectView(R.id.editqp_minerals_used_for_otherpurposeQty)
    private EditText editqpmineralsusedforotherpurposeQty;
    @InjectView(R.id.editqp_Total_mineral_excavation_qty_in_MT)
    private EditText editqp_Total_mineral_excavation_qty_in_MT;
    @InjectView(R.id.editqp_Total_mineral_excavation_qty_in_MT)
    private EditText editqpTotalmineralexcavationqtyinMT;
    @InjectView(R.id.editqp_Excavation_Outside_permit_area)
    private EditText editqp_Excavation_Outside_permit_area;
    @InjectView(R.id.editqp_Excavation_Outside_permit_area)
    private EditText editqpExcavationOutsidepermitarea;
    @InjectView(R.id.editqp_Total_Qty_Royalty_pass)
    private EditText editqp_Total_Qty_Royalty_pass;
    @InjectView(R.id.editQuarry_penalty_to_be_paid)
    private EditText editQuarrypenaltytobepaid;
    @InjectView(R.id.editQuarry_penalty_to_be_paid)
    private EditText editQuarry_penalty_to_be_paid;
    @InjectView(R.id.editqp_Total_Qty_Royalty_pass)
    private EditText editqpTotalQtyRoyaltypass;
    @InjectView(R.id.editqp_dispatches_by_Truck_Tractor)
    private EditText editqpdispatchesbyTruckTractor;
    @InjectView(R.id.editqp_fetal_accident_inspection)
    private EditText editqpfetalaccidentinspection;
    @InjectView(R.id.editqp_other_breaches_noticed)
    private EditText editqpotherbreachesnoticed;
    @InjectView(R.id.editqp_Compliance_report_Inspections_Permit_Holder)
    private EditText editqpCompliancereportInspectionsPermitHolder;
    @InjectView(R.id.editqp_General_remarks_recommendations)
    private EditText editqpGeneralremarksrecommendations;
    @InjectView(R.id.editqp_Royalty_Paid_in_Rs)
    private EditText editqpRoyaltyPaidinRs;
    @InjectView(R.id.editqp_Instructions_present_inspection)
    private EditText editqpInstructionspresentinspection;

    /**
     * Root of the notice section; onCreate shows it only when forNoticeForm is true and hides the
     * inspection section.
     */
    @InjectView(R.id.llForNoticeContainer)
    private LinearLayout llForNoticeContainer;

    @InjectView(R.id.tvQuarry_Qty_of_MineralsQty)
    private TextView tvQuarryQtyofMineralsQty;
    /**
     * Quantity row for the deviation question; it is visible only while is_deviation_found is
     * "true", set first in initControls and then by the Yes/No taps.
     */
    @InjectView(R.id.llQuarry_Qty_of_MineralsContainer)
    private LinearLayout llQuarryQtyofMineralsContainer;

    /**
     * This row and the next two follow the same rule as the deviation row, each tied to its own
     * yes/no flag on quarryPermit.
     */
    @InjectView(R.id.llqp_Excavation_Outside_permit_areaContainer)
    private LinearLayout llqpExcavationOutsidepermitareaContainer;
    @InjectView(R.id.llqp_minerals_used_for_otherpurposeContainer)
    private LinearLayout llqpmineralsusedforotherpurposeContainer;
    @InjectView(R.id.llqp_excavation_after_completionContainer)
    private LinearLayout llqpexcavationaftercompletionContainer;
    /**
     * Root of the inspection section, the default when no forNoticeForm extra is given.
     */
    @InjectView(R.id.llForInspectionContainer)
    private LinearLayout llForInspectionContainer;
    /**
     * Questions with an N/A image use the three-way mode of setToogleButton; the others pass null
     * for N/A and fall back to "false".
     */
    @InjectView(R.id.imgqp_worked_systematicallyNa)
    private ImageView imgqpworkedsystematicallyNa;
    @InjectView(R.id.imgqp_worked_systematicallyYes)
    private ImageView imgqpworkedsystematicallyYes;
    @InjectView(R.id.imgqp_worked_systematicallyNo)
    private ImageView imgqpworkedsystematicallyNo;
    @InjectView(R.id.imgqp_Excavation_Outside_permit_areaYes)
    private ImageView imgqpExcavationOutsidepermitareaYes;
    @InjectView(R.id.imgqp_Excavation_Outside_permit_areaNo)
    private ImageView imgqpExcavationOutsidepermitareaNo;
    @InjectView(R.id.tvQuarry_Qty_of_Minerals)
    private TextView tvQuarryQtyofMinerals;
    @InjectView(R.id.imgQuarry_Qty_of_MineralsYes)
    private ImageView imgQuarryQtyofMineralsYes;
    @InjectView(R.id.imgQuarry_Qty_of_MineralsNo)
    private ImageView imgQuarryQtyofMineralsNo;
    @InjectView(R.id.tvQuarry_penalty_to_be_paid)
    private TextView tvQuarrypenaltytobepaid;
    @InjectView(R.id.tvqp_eroyalty_pass_implemented)
    private TextView tvqperoyaltypassimplemented;
    @InjectView(R.id.imgqp_eroyalty_pass_implementedNo)
    private ImageView imgqperoyaltypassimplementedNo;
    @InjectView(R.id.imgqp_eroyalty_pass_implementedYes)
    private ImageView imgqperoyaltypassimplementedYes;
    @InjectView(R.id.imgqp_eroyalty_pass_implementedNa)
    private ImageView imgqperoyaltypassimplementedNa;
    @InjectView(R.id.tvqp_accounts_Production_Dispatched_maintained)
    private TextView tvqpaccountsProductionDispatchedmaintained;
    @InjectView(R.id.imgqp_accounts_Production_Dispatched_maintainedYes)
    private ImageView imgqpaccountsProductionDispatchedmaintainedYes;
    @InjectView(R.id.imgqp_accounts_Production_Dispatched_maintainedNo)
    private ImageView imgqpaccountsProductionDispatchedmaintainedNo;
    @InjectView(R.id.tvqp_Whether_the_party_is_working_systematically)
    private TextView tvqpWhetherthepartyisworkingsystematically;
    @InjectView(R.id.tvqp_worked_continuously)
    private TextView tvqpworkedcontinuously;
    @InjectView(R.id.imgqp_worked_continuouslyYes)
    private ImageView imgqpworkedcontinuouslyYes;
    @InjectView(R.id.imgqp_worked_continuouslyNo)
    private ImageView imgqpworkedcontinuouslyNo;
    @InjectView(R.id.imgqp_worked_continuouslyNa)
    private ImageView imgqpworkedcontinuouslyNa;
    @InjectView(R.id.tvqp_boundary_pillars_are_maintained_properly)
    private TextView tvqpboundarypillarsaremaintainedproperly;
    @InjectView(R.id.imgqp_boundary_pillars_are_maintained_properlyYes)
    private ImageView imgqpboundarypillarsaremaintainedproperlyYes;
    @InjectView(R.id.imgqp_boundary_pillars_are_maintained_properlyNo)
    private ImageView imgqpboundarypillarsaremaintainedproperlyNo;
    @InjectView(R.id.tvqp_Excavation_Outside_permit_area)
    private TextView tvqpExcavationOutsidepermitarea;
    @InjectView(R.id.editqp_Royalty_Paid_in_Rs)
    private TextView tvqpExcavationOutsidepermitareaQty;
    @InjectView(R.id.tvqp_minerals_used_for_otherpurpose)
    private TextView tvqpmineralsusedforotherpurpose;
    @InjectView(R.id.imgqp_minerals_used_for_otherpurposeYes)
    private ImageView imgqpminerialsusedforotherpurposeYes;
    @InjectView(R.id.imgqp_minerals_used_for_otherpurposeNo)
    private ImageView imgqpminerialsusedforotherpurposeNo;
    @InjectView(R.id.tvqp_excavation_after_completion)
    private TextView tvqpexcavationaftercompletion;
    @InjectView(R.id.imgqp_excavation_after_completionYes)
    private ImageView imgqpexcavationaftercompletionYes;
    @InjectView(R.id.imgqp_excavation_after_completionNo)
    private ImageView imgqpexcavationaftercompletionNo;
    @InjectView(R.id.tvqp_excavation_after_completionQty)
    private TextView tvqpexcavationaftercompletionQty;
    @InjectView(R.id.tvqp_minerals_used_for_otherpurposeQty)
    private TextView tvqpmineralsusedforotherpurposeQty;
    @InjectView(R.id.tvqp_Total_mineral_excavation_qty_in_MT)
    private TextView tvqpTotalmineralexcavationqtyinMT;
    @InjectView(R.id.tvqp_Total_Qty_Royalty_pass)
    private TextView tvqpTotalQtyRoyaltypass;
    @InjectView(R.id.tvqp_dispatches_by_Truck_Tractor)
    private TextView tvqpdispatchesbyTruckTractor;
    @InjectView(R.id.tvqp_fetal_accident_inspection)
    private TextView tvqpfetalaccidentinspection;
    @InjectView(R.id.tvqp_other_breaches_noticed)
    private TextView tvqpotherbreachesnoticed;
    @InjectView(R.id.tvqp_Compliance_report_Inspections_Permit_Holder)
    private TextView tvqpCompliancereportInspectionsPermitHolder;
    @InjectView(R.id.tvqp_General_remarks_recommendations)
    private TextView tvqpGeneralremarksrecommendations;
    @InjectView(R.id.tvqp_Royalty_Paid_in_Rs)
    private TextView tvqpRoyaltyPaidinRs;
    @InjectView(R.id.tvqp_Instructions_present_inspection)
    private TextView tvqpInstructionspresentinspection;
    private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * False unless the launching Intent sets it, so the form opens in inspection mode by default.
     */
    private boolean forNoticeForm = false;
    private int setDateFor = 0;
    /**
     * The record being edited. It comes from the "inspection_form" extra, is changed in place by
     * every handler, and is sent back under the same key.
     */
    private QuarryPermit quarryPermit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected field is touched, because RoboGuice binds the views when
        // the content view is set.
        setContentView(R.layout.activity_quarrypermit_form);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // containsKey keeps the false default when the extra is absent, rather than relying on
            // what getBoolean returns for a missing key.
            if (bundle.containsKey("forNoticeForm")) {
                forNoticeForm = bundle.getBoolean("forNoticeForm");
            }
            if (bundle.containsKey("inspection_form")) {
                // initControls reads this object without a null check, so the caller must supply a
                // QuarryPermit under "inspection_form" or the form fails at startup.
                quarryPermit = (QuarryPermit) bundle.getSerializable("inspection_form");
            }
        }
        // Exactly one of the two sections is visible; the other is GONE, so it takes no space in
        // the scroll view.
        if (forNoticeForm) {
            llForNoticeContainer.setVisibility(View.VISIBLE);
            llForInspectionContainer.setVisibility(View.GONE);
        } else {
            llForInspectionContainer.setVisibility(View.VISIBLE);
            llForNoticeContainer.setVisibility(View.GONE);
        }
        // Comes last because it needs both the injected views and the quarryPermit read from the
        // extras.
        initControls();
    }

    public void initControls() {
        // Both sections are filled from the record whatever the mode, so hidden fields still hold
        // their stored values.
        editqpTotalQtyRoyaltypass.setText(quarryPermit.getRoyalty_dues_paid());
        editqpdispatchesbyTruckTractor.setText(quarryPermit.getDispatches_by_truck_tractor_both());
        editqpfetalaccidentinspection.setText(quarryPermit.getAccident_reports());
        editqpotherbreachesnoticed.setText(quarryPermit.getBreaches());
        editqpCompliancereportInspectionsPermitHolder.setText(quarryPermit.getCompliance_report());
        editqpGeneralremarksrecommendations.setText(quarryPermit.getRecommendations());
        editqpRoyaltyPaidinRs.setText(quarryPermit.getRoyalty_dues_paid());
        editqpInstructionspresentinspection.setText(quarryPermit.getInstructions_by_present());
        // The notice quantity fields are loaded here, but onBackPressed only reads them back when
        // forNoticeForm is true.
        editDeviationInQty.setText(quarryPermit.getDeviation_qty());
        editqp_excavation_after_completionQty.setText(quarryPermit.getExcavation_qty_after_permit_period());
        editqp_minerals_used_for_otherpurposeQty.setText(quarryPermit.getMineral_used_other_purpose_qty());
        editqp_Total_mineral_excavation_qty_in_MT.setText(quarryPermit.getTotal_excavation_minerals_qty());
        editqp_Excavation_Outside_permit_area.setText(quarryPermit.getExcavation_qty_outside_permit_area());
        editqp_Total_Qty_Royalty_pass.setText(quarryPermit.getTotal_qty_dispatched());
        editQuarrypenaltytobepaid.setText(quarryPermit.getPenalty_paid());

        // Each toggle is drawn and its stored value replaced by the normalised one, so null or
        // empty flags become "false" for two-way questions and "N/A" for three-way ones. For
        // example, a null is_deviation_found becomes "false" with the No image active.
        quarryPermit.setIs_deviation_found(setToogleButton(quarryPermit.getIs_deviation_found(), imgQuarryQtyofMineralsYes, imgQuarryQtyofMineralsNo, null));
        quarryPermit.setIs_royalty_pass_system(setToogleButton(quarryPermit.getIs_royalty_pass_system(), imgqperoyaltypassimplementedYes, imgqperoyaltypassimplementedNo, imgqperoyaltypassimplementedNa));
        quarryPermit.setIs_accounts_production_maintained(setToogleButton(quarryPermit.getIs_accounts_production_maintained(), imgqpaccountsProductionDispatchedmaintainedYes, imgqpaccountsProductionDispatchedmaintainedNo, null));
        quarryPermit.setIs_permit_worked_continuosly(setToogleButton(quarryPermit.getIs_permit_worked_continuosly(), imgqpworkedcontinuouslyYes, imgqpworkedcontinuouslyNo, imgqpworkedcontinuouslyNa));
        quarryPermit.setIs_party_working_systematically(setToogleButton(quarryPermit.getIs_party_working_systematically(), imgqpworkedsystematicallyYes, imgqpworkedsystematicallyNo, imgqpworkedsystematicallyNa));
        quarryPermit.setIs_boundary_pillars_maintained(setToogleButton(quarryPermit.getIs_boundary_pillars_maintained(), imgqpboundarypillarsaremaintainedproperlyYes, imgqpboundarypillarsaremaintainedproperlyNo, null));
        quarryPermit.setIs_excavation_found_outside_permit_area(setToogleButton(quarryPermit.getIs_excavation_found_outside_permit_area(), imgqpExcavationOutsidepermitareaYes, imgqpExcavationOutsidepermitareaNo, null));
        quarryPermit.setIs_excavation_found_outside_permit_area(setToogleButton(quarryPermit.getIs_excavation_found_outside_permit_area(), imgqpExcavationOutsidepermitareaYes, imgqpExcavationOutsidepermitareaNo, null));
        quarryPermit.setIs_mineral_used_other_purpose(setToogleButton(quarryPermit.getIs_mineral_used_other_purpose(), imgqpminerialsusedforotherpurposeYes, imgqpminerialsusedforotherpurposeNo, null));
        quarryPermit.setIs_excavation_found_after_permit_period(setToogleButton(quarryPermit.getIs_excavation_found_after_permit_period(), imgqpexcavationaftercompletionYes, imgqpexcavationaftercompletionNo, null));

        // The equals calls below cannot hit null, because every flag they read was just replaced
        // by the non-null string setToogleButton returns.
        llQuarryQtyofMineralsContainer.setVisibility(quarryPermit.getIs_deviation_found().equals("true") ? View.VISIBLE : View.GONE);
        llqpExcavationOutsidepermitareaContainer.setVisibility(quarryPermit.getIs_excavation_found_outside_permit_area().equals("true") ? View.VISIBLE : View.GONE);
        llqpmineralsusedforotherpurposeContainer.setVisibility(quarryPermit.getIs_mineral_used_other_purpose().equals("true") ? View.VISIBLE : View.GONE);
        llqpexcavationaftercompletionContainer.setVisibility(quarryPermit.getIs_excavation_found_after_permit_period().equals("true") ? View.VISIBLE : View.GONE);
    }

    /**
     * Public and taking one View, the form Android expects for a handler named in a layout's
     * onClick attribute; it goes through onBackPressed so the edits are saved and returned.
     */
    public void btnBackClick(View v) { onBackPressed();
    }

    /**
     * Shared click handler for every toggle image. Each case passes a fixed "true", "false" or
     * "N/A", which setToogleButton returns unchanged, so the stored flag is exactly the tapped
     * choice.
     */
    public void onStatusChange(View v) {
        switch (v.getId()) {
            // Three-way questions have three cases each; the other images in the same group are
            // reset to their normal drawables by setToogleButton.
            case R.id.imgqp_worked_continuouslyNa:
                quarryPermit.setIs_permit_worked_continuosly(setToogleButton("N/A", imgqpworkedcontinuouslyYes, imgqpworkedcontinuouslyNo, imgqpworkedcontinuouslyNa));
                break;
            case R.id.imgqp_worked_continuouslyNo:
                quarryPermit.setIs_permit_worked_continuosly(setToogleButton("false", imgqpworkedcontinuouslyYes, imgqpworkedcontinuouslyNo, imgqpworkedcontinuouslyNa));
                break;
            case R.id.imgqp_worked_continuouslyYes:
                quarryPermit.setIs_permit_worked_continuosly(setToogleButton("true", imgqpworkedcontinuouslyYes, imgqpworkedcontinuouslyNo, imgqpworkedcontinuouslyNa));
                break;
            case R.id.imgqp_boundary_pillars_are_maintained_properlyNo:
                quarryPermit.setIs_boundary_pillars_maintained(setToogleButton("false", imgqpboundarypillarsaremaintainedproperlyYes, imgqpboundarypillarsaremaintainedproperlyNo, null));
                break;
            case R.id.imgqp_boundary_pillars_are_maintained_properlyYes:
                quarryPermit.setIs_boundary_pillars_maintained(setToogleButton("true", imgqpboundarypillarsaremaintainedproperlyYes, imgqpboundarypillarsaremaintainedproperlyNo, null));
                break;
            case R.id.imgqp_eroyalty_pass_implementedNa:
                quarryPermit.setIs_royalty_pass_system(setToogleButton("N/A", imgqperoyaltypassimplementedYes, imgqperoyaltypassimplementedNo, imgqperoyaltypassimplementedNa));
                break;
            case R.id.imgqp_eroyalty_pass_implementedNo:
                quarryPermit.setIs_royalty_pass_system(setToogleButton("false", imgqperoyaltypassimplementedYes, imgqperoyaltypassimplementedNo, imgqperoyaltypassimplementedNa));
                break;
            case R.id.imgqp_eroyalty_pass_implementedYes:
                quarryPermit.setIs_royalty_pass_system(setToogleButton("true", imgqperoyaltypassimplementedYes, imgqperoyaltypassimplementedNo, imgqperoyaltypassimplementedNa));
                break;
            case R.id.imgqp_accounts_Production_Dispatched_maintainedNo:
                quarryPermit.setIs_accounts_production_maintained(setToogleButton("false", imgqpaccountsProductionDispatchedmaintainedYes, imgqpaccountsProductionDispatchedmaintainedNo, null));
                break;
            case R.id.imgqp_accounts_Production_Dispatched_maintainedYes:
                quarryPermit.setIs_accounts_production_maintained(setToogleButton("true", imgqpaccountsProductionDispatchedmaintainedYes, imgqpaccountsProductionDispatchedmaintainedNo, null));
                break;
            // Only the four yes/no questions that have a quantity row also change that row's
            // visibility, matching the rule initControls used on load.
            case R.id.imgqp_Excavation_Outside_permit_areaYes:
                quarryPermit.setIs_excavation_found_outside_permit_area(setToogleButton("true", imgqpExcavationOutsidepermitareaYes, imgqpExcavationOutsidepermitareaNo, null));
                llqpExcavationOutsidepermitareaContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.imgqp_Excavation_Outside_permit_areaNo:
                quarryPermit.setIs_excavation_found_outside_permit_area(setToogleButton("false", imgqpExcavationOutsidepermitareaYes, imgqpExcavationOutsidepermitareaNo, null));
                llqpExcavationOutsidepermitareaContainer.setVisibility(View.GONE);
                break;
            case R.id.imgQuarry_Qty_of_MineralsYes:
                quarryPermit.setIs_deviation_found(setToogleButton("true", imgQuarryQtyofMineralsYes, imgQuarryQtyofMineralsNo, null));
                llQuarryQtyofMineralsContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.imgQuarry_Qty_of_MineralsNo:
                quarryPermit.setIs_deviation_found(setToogleButton("false", imgQuarryQtyofMineralsYes, imgQuarryQtyofMineralsNo, null));
                llQuarryQtyofMineralsContainer.setVisibility(View.GONE);
                break;
            case R.id.imgqp_worked_systematicallyNa:
                quarryPermit.setIs_party_working_systematically(setToogleButton("N/A", imgqpworkedsystematicallyYes, imgqpworkedsystematicallyNo, imgqpworkedsystematicallyNa));
                break;
            case R.id.imgqp_worked_systematicallyNo:
                quarryPermit.setIs_party_working_systematically(setToogleButton("false", imgqpworkedsystematicallyYes, imgqpworkedsystematicallyNo, imgqpworkedsystematicallyNa));
                break;
            case R.id.imgqp_worked_systematicallyYes:
                quarryPermit.setIs_party_working_systematically(setToogleButton("true", imgqpworkedsystematicallyYes, imgqpworkedsystematicallyNo, imgqpworkedsystematicallyNa));
                break;
            case R.id.imgqp_minerals_used_for_otherpurposeNo:
                quarryPermit.setIs_mineral_used_other_purpose(setToogleButton("false", imgqpminerialsusedforotherpurposeYes, imgqpminerialsusedforotherpurposeNo, null));
                llqpmineralsusedforotherpurposeContainer.setVisibility(View.GONE);
                break;
            case R.id.imgqp_minerals_used_for_otherpurposeYes:
                quarryPermit.setIs_mineral_used_other_purpose(setToogleButton("true", imgqpminerialsusedforotherpurposeYes, imgqpminerialsusedforotherpurposeNo, null));
                llqpmineralsusedforotherpurposeContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.imgqp_excavation_after_completionYes:
                quarryPermit.setIs_excavation_found_after_permit_period(setToogleButton("true", imgqpexcavationaftercompletionYes, imgqpexcavationaftercompletionNo, null));
                llqpexcavationaftercompletionContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.imgqp_excavation_after_completionNo:
                quarryPermit.setIs_excavation_found_after_permit_period(setToogleButton("false", imgqpexcavationaftercompletionYes, imgqpexcavationaftercompletionNo, null));
                llqpexcavationaftercompletionContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Runs after any click that reaches this handler, including ids that match no case, and
        // marks the record as filled. In inspection mode onBackPressed may later reset this from
        // the text fields.
        quarryPermit.setOtherFormFilled(true);
    }

    // Highlights the button matching the given state and returns the normalised state ("N/A"/"false" when unset)
    private String setToogleButton(String mode, ImageView yes, ImageView no, ImageView na) {
        // The empty string is never returned, since every branch below assigns a new value.
        String result = "";

        // A null mode means the record had no value: three-way groups default to N/A and two-way
        // groups to No, and that default is what the caller stores.
        if(mode == null) {
            if(na != null) {
                yes.setImageResource(R.drawable.btn_yes_normal_small);
                no.setImageResource(R.drawable.btn_no_normal_small);
                na.setImageResource(R.drawable.btn_na_act_small);
                result = "N/A";
            } else {
                yes.setImageResource(R.drawable.btn_yes_normal_small);
                no.setImageResource(R.drawable.btn_no_act_small);
                result = "false";
            }
        } else {
            if(na != null) {
                // An empty string is treated like null. Any other string is kept as given, so a
                // value such as "yes" would be stored unchanged and no image would be active,
                // because it matches none of "true", "false" or "N/A".
                result = mode.isEmpty() ? "N/A" : mode;

                // Each image is set to its active or normal drawable on every call, so the earlier
                // choice in the group is cleared without tracking it. With result "N/A", Yes and
                // No show normal and N/A shows active.
                yes.setImageResource(result.equals("true") ? R.drawable.btn_yes_act_small : R.drawable.btn_yes_normal_small);
                no.setImageResource(result.equals("false") ? R.drawable.btn_no_act_small : R.drawable.btn_no_normal_small);
                na.setImageResource(result.equals("N/A") ? R.drawable.btn_na_act_small : R.drawable.btn_na_normal_small);
            } else {
                // Same handling for two-way groups, except that empty becomes "false" because
                // these groups have no N/A image.
                result = mode.isEmpty() ? "false" : mode;

                yes.setImageResource(result.equals("true") ? R.drawable.btn_yes_act_small : R.drawable.btn_yes_normal_small);
                no.setImageResource(result.equals("false") ? R.drawable.btn_no_act_small : R.drawable.btn_no_normal_small);
            }
        }
        return result;
    }
    @Override
    public void onBackPressed() {
        // Only the visible section is read back; fields in the hidden section keep whatever the
        // record already held.
        if(!forNoticeForm) {
            // Every text value is stored as typed, with no number parsing, so quantities and
            // amounts go back to the record as strings.
            quarryPermit.setRoyalty_dues_paid(editqpRoyaltyPaidinRs.getText().toString());
            quarryPermit.setDispatches_by_truck_tractor_both(editqpdispatchesbyTruckTractor.getText().toString());
            quarryPermit.setAccident_reports(editqpfetalaccidentinspection.getText().toString());
            quarryPermit.setBreaches(editqpotherbreachesnoticed.getText().toString());
            quarryPermit.setCompliance_report(editqpCompliancereportInspectionsPermitHolder.getText().toString());
            quarryPermit.setRecommendations(editqpGeneralremarksrecommendations.getText().toString());
            quarryPermit.setRoyalty_dues_paid(editqpRoyaltyPaidinRs.getText().toString());
            quarryPermit.setInstructions_by_present(editqpInstructionspresentinspection.getText().toString());
            // The inspection branch recomputes otherFormFilled from these inspection text fields alone.
            // If all of them are empty it becomes false, even when a yes/no/N/A tap in
            // onStatusChange had set it to true.
            if(!TextUtils.isEmpty(editqpRoyaltyPaidinRs.getText().toString()) || !TextUtils.isEmpty(editqpdispatchesbyTruckTractor.getText().toString()) || !TextUtils.isEmpty(editqpfetalaccidentinspection.getText().toString()) || !TextUtils.isEmpty(editqpotherbreachesnoticed.getText().toString())||!TextUtils.isEmpty(editqpCompliancereportInspectionsPermitHolder.getText().toString()) || !TextUtils.isEmpty(editqpGeneralremarksrecommendations.getText().toString()) || !TextUtils.isEmpty(editqpRoyaltyPaidinRs.getText().toString()) || !TextUtils.isEmpty(editqpInstructionspresentinspection.getText().toString()))
            {
                quarryPermit.setOtherFormFilled(true);
            } else {
                quarryPermit.setOtherFormFilled(false);
            }
        } else {
            // Notice mode stores the seven quantity and penalty fields, which are the ones
            // initControls loaded from the same setters' getters.
            quarryPermit.setDeviation_qty(editDeviationInQty.getText().toString());
            quarryPermit.setExcavation_qty_after_permit_period(editqp_excavation_after_completionQty.getText().toString());
            quarryPermit.setMineral_used_other_purpose_qty(editqp_minerals_used_for_otherpurposeQty.getText().toString());
            quarryPermit.setTotal_excavation_minerals_qty(editqp_Total_mineral_excavation_qty_in_MT.getText().toString());
            quarryPermit.setExcavation_qty_outside_permit_area(editqp_Excavation_Outside_permit_area.getText().toString());
            quarryPermit.setTotal_qty_dispatched(editqp_Total_Qty_Royalty_pass.getText().toString());
            quarryPermit.setPenalty_paid(editQuarrypenaltytobepaid.getText().toString());
            // Unlike the inspection branch, this one only sets the flag to true; when every notice
            // field is empty it leaves otherFormFilled as it was, including a true set by an
            // earlier toggle tap.
            if(!TextUtils.isEmpty(editDeviationInQty.getText().toString()) || !TextUtils.isEmpty(editqp_excavation_after_completionQty.getText().toString()) || !TextUtils.isEmpty(editqp_minerals_used_for_otherpurposeQty.getText().toString()) || !TextUtils.isEmpty(editqp_Total_mineral_excavation_qty_in_MT.getText().toString())||!TextUtils.isEmpty(editqp_Excavation_Outside_permit_area.getText().toString()) || !TextUtils.isEmpty(editqp_Total_Qty_Royalty_pass.getText().toString()) || !TextUtils.isEmpty(editQuarrypenaltytobepaid.getText().toString()))
            {
                quarryPermit.setOtherFormFilled(true);
            }
        }

        // The whole quarryPermit is put back under the same "inspection_form" key it arrived
        // under, so the caller can read it the same way it supplied it.
        Intent resultData = new Intent();
        resultData.putExtra("inspection_form", this.quarryPermit);
        // The result is always RESULT_OK, so the system back button, the back image and Done all
        // return the edited record; none of them discards the changes.
        setResult(Activity.RESULT_OK, resultData);
        // finish is called here instead of super.onBackPressed, so closing the screen always goes
        // through the result set above.
        finish();
    }

    /**
     * Done uses the same save-and-return path as back, so both give identical results.
     */
    public void onDoneClick(View v) {
        onBackPressed();
    }

    public void onCancelClick(View v) {
    }
}
