/*
 * Edits one Stokiest inspection or notice record passed in through the intent extra
 * "inspection_form", and hands it back, updated, as the activity result under the same key.
 * onCreate reads the extras, shows either the notice section or the inspection section according
 * to the "forNoticeForm" flag, and copies the record's values into the text fields and yes/no
 * image pairs. Taps on the image pairs go through onStatusChange, which redraws the pair with
 * setToogleButton and stores "true" or "false" strings in the record. A date chosen in
 * DatePickerFragment returns through onDatePass to setDate, and setDateFor decides which label
 * receives it. Back, the back button and the done button all end in onBackPressed, which copies
 * the edit fields into the record and finishes with RESULT_OK.
 */
package com.fendevel.smartcity311.fieldapp.stockiest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.utils.DatePickerFragment;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Implements DatePickerFragment.OnDatePass so that the picker can return the chosen day, month and
 * year to onDatePass.
 */
public class StokiestForm extends RoboFragmentActivity implements DatePickerFragment.OnDatePass {
    @InjectView(R.id.title)
    private FrameLayout title;
    @InjectView(R.id.tfTitle)
    private TypefaceTextView tfTitle;
    @InjectView(R.id.ivBack)
    private ImageButton ivBack;
    @InjectView(R.id.tvDone)
    private TypefaceTextView tvDone;
    @InjectView(R.id.scrollView)
    private ScrollView scrollView;
    @InjectView(R.id.textSelectedMineral)
    private TypefaceTextView textSelectedMineral;
    @InjectView(R.id.textLeaseRegistrationNo)
    private TextView textLeaseRegistrationNo;
    @InjectView(R.id.textRegistrationDate)
    private TextView textRegistrationDate;
    @InjectView(R.id.tvMineral_Stocked)
    private TypefaceTextView tvMineralStocked;
    @InjectView(R.id.llLeaseExtraInfoContainer)
    private LinearLayout llLeaseExtraInfoContainer;
    @InjectView(R.id.tvDate_of_Last_Returns_submittedDate)
    private TypefaceTextView tvDateofLastReturnssubmittedDate;
    @InjectView(R.id.tvreturns_submitted_Stockiest)
    private TypefaceTextView tvreturnssubmittedStockiest;
    @InjectView(R.id.imgreturns_submitted_StockiestYes)
    private ImageView imgreturnssubmittedStockiestYes;
    @InjectView(R.id.imgreturns_submitted_StockiestNo)
    private ImageView imgreturnssubmittedStockiestNo;
    @InjectView(R.id.tvaccounts_stocks_maintained)
    private TypefaceTextView tvaccountsstocksmaintained;
    @InjectView(R.id.imgaccounts_stocks_maintainedYes)
    private ImageView imgaccountsstocksmaintainedYes;
    @InjectView(R.id.imgaccounts_stocks_maintainedNo)
    private ImageView imgaccountsstocksmaintainedNo;

    @InjectView(R.id.tvIs_eDelivery_Challan_DC_system_implemented)
    private TypefaceTextView tvIseDeliveryChallanDCsystemimplemented;
    @InjectView(R.id.imgIs_eDelivery_Challan_DC_system_implementedYes)
    private ImageView imgIseDeliveryChallanDCsystemimplementedYes;
    @InjectView(R.id.imgIs_eDelivery_Challan_DC_system_implementedNo)
    private ImageView imgIseDeliveryChallanDCsystemimplementedNo;
    @InjectView(R.id.tvQty_of_Minerals)
    private TypefaceTextView tvQtyofMinerals;
    @InjectView(R.id.imgQty_of_MineralsYes)
    private ImageView imgQtyofMineralsYes;
    @InjectView(R.id.imgQty_of_MineralsNo)
    private ImageView imgQtyofMineralsNo;
    /**
     * This container is also injected into llVariationqtyContainer further down, because both
     * fields use the same view id; the click and load code change its visibility through this
     * field.
     */
    @InjectView(R.id.llVariation_qtyContainer)
    private LinearLayout llVariation_qtyContainer;
    @InjectView(R.id.editVariation_qty)
    private EditText editVariationqty;
    @InjectView(R.id.tvVariation_qty)
    private TypefaceTextView tvVariationqty;
    @InjectView(R.id.tvStock_Reported_outside)
    private TypefaceTextView tvStockReportedoutside;
    @InjectView(R.id.llStock_Reported_outsideContainer)
    private LinearLayout llStockReportedoutsideContainer;
    @InjectView(R.id.editStock_Reported_outside)
    private EditText editStockReportedoutside;
    @InjectView(R.id.tvPenaltyToBePaid)
    private TypefaceTextView tvPenaltyToBePaid;
    @InjectView(R.id.editPenaltyToBePaid)
    private EditText editPenaltyToBePaid;
    @InjectView(R.id.imgVariation_Qty_AmountYes)
    private ImageView imgVariationQtyAmountYes;
    @InjectView(R.id.imgVariation_Qty_AmountNo)
    private ImageView imgVariationQtyAmountNo;
    @InjectView(R.id.tvPhysical_Qty_Mineral_Stacks)
    private TypefaceTextView tvPhysicalQtyMineralStacks;
    @InjectView(R.id.editPhysical_Qty_Mineral_Stacks)
    private EditText editPhysicalQtyMineralStacks;
    @InjectView(R.id.tvBoundary_area_stock_yard)
    private TypefaceTextView tvBoundaryareastockyard;
    @InjectView(R.id.editBoundary_area_stock_yard)
    private EditText editBoundaryareastockyard;
    @InjectView(R.id.tvVariation_Qty_Amount)
    private TypefaceTextView tvVariationQtyAmount;

    @InjectView(R.id.tvDate_of_Last_Returns_submitted)
    private TypefaceTextView tvDateofLastReturnssubmitted;
    @InjectView(R.id.tvPerson_present_at_Site)
    private TypefaceTextView tvPersonpresentatSite;
    @InjectView(R.id.editPerson_present_at_Site)
    private EditText editPersonpresentatSite;
    @InjectView(R.id.tvReport_of_breaches_noticed)
    private TypefaceTextView tvReportofbreachesnoticed;
    @InjectView(R.id.editReport_of_breaches_noticed)
    private EditText editReportofbreachesnoticed;
    @InjectView(R.id.tvInstructions_given_inspection)
    private TypefaceTextView tvInstructionsgiveninspection;
    @InjectView(R.id.editInstructions_given_inspection)
    private EditText editInstructionsgiveninspection;
    @InjectView(R.id.tvCompliance_report_Inspections)
    private TypefaceTextView tvCompliancereportInspections;
    @InjectView(R.id.editCompliance_report_Inspections)
    private EditText editCompliancereportInspections;
    @InjectView(R.id.editRemarks)
    private EditText editRemarks;
    @InjectView(R.id.llForInspectionContainer)
    private LinearLayout llForInspectionContainer;
    @InjectView(R.id.llForNoticeContainer)
    private LinearLayout llForNoticeContainer;
    /**
     * Bound to the same view id as llStockReportedoutsideContainer above, so both fields refer to
     * the same layout; the visibility code uses this field.
     */
    @InjectView(R.id.llStock_Reported_outsideContainer)
    private LinearLayout llStock_Reported_outsideContainer;

    /**
     * Set only by setSelectedMinerals, to the inverse of isAllselected.
     */
    private boolean isMinealFiltered;
    private Stokiest stokiest;
    /**
     * Formats picked dates as a four-digit year, two-digit month and two-digit day joined by
     * dashes, using Locale.US so the digits do not change with the device language.
     */
    private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Chooses which label a returned date goes to. 0 means none, and 1 means the last-returns
     * date. onSetLastReturnDate sets it and nothing here resets it, so later picks keep going to
     * the last-returns date.
     */
    private int setDateFor = 0;
    private String[] Minerals = {"Quartzite", "Sandstone", "Granite", "Other Building Stone", "Gravel", "Quartzite pebbles", "Dolerite", "Limestone", "Murrum", "Brick earth",
            "Bentonite", "Red Clay", "Ordinary Clay", "Ordinary Sand", "Black trap", "Hard Murrum", "Fullers earth", "Marble", "Granofire", "Gabbro",
            "Slate", "Phyllite", "Trachyte", "Carbonaceous Shale", "Brick Clay", "Naliya", "Brick", "Black Stone", "Agate", "Ochre", "Marl",
            "Natural Clay", "White Clay", "Quartz", "Calcite", "Calcarious Sand", "Graphite", "China Clay", "Chalk", "Gypsum", "Dolomite", "Pipe Clay",
            "Perlite", "Fire clay", "Felspar", "Flourspar", "Ball Clay", "Basemetal Ore", "Bauxite", "Manganese Ore", "Molding Sand", "Lignite", "Limestone Major",
            "Silica Sand", "Diatomaceous Earth", "Soap Stone", "Laterite", "Mica", "Talc"};
    private boolean isAllselected = false;
    private boolean isForFirstTime = true;
    /**
     * Read only by setSelectedMinerals. It starts empty, so that loop adds no names until minerals
     * are put in the list.
     */
    private ArrayList<Mineral> listMineral = new ArrayList<Mineral>();
    public static final int RC_GET_DESIGNATION = 92;
    /**
     * Defaults to false, so a missing extra shows the inspection section.
     */
    private boolean forNoticeForm = false;
    @InjectView(R.id.llVariation_qtyContainer)
    private LinearLayout llVariationqtyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any injected view field is used, because those fields are
        // filled from this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stokiest_form);
        // getExtras returns null when the activity was started without extras; the check keeps the
        // defaults, so the inspection section is shown and the record stays null.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey("forNoticeForm")) {
                forNoticeForm = extra.getBoolean("forNoticeForm");
            }
            if (extra.containsKey("inspection_form")) {
                stokiest = (Stokiest) extra.getSerializable("inspection_form");
            }
        }
        // GONE removes the hidden section from the layout entirely instead of leaving an empty
        // gap.
        if (forNoticeForm) {
            llForNoticeContainer.setVisibility(View.VISIBLE);
            llForInspectionContainer.setVisibility(View.GONE);
        } else {
            llForInspectionContainer.setVisibility(View.VISIBLE);
            llForNoticeContainer.setVisibility(View.GONE);
        }
        if (stokiest != null) {
            if (stokiest.getMinerals() != null) {
                textSelectedMineral.setText(stokiest.getMinerals());
            }
            // The lease extra-info block appears only when the record carries a lease id; a null
            // id hides it.
            if (stokiest.getLease_id() == null) {
                llLeaseExtraInfoContainer.setVisibility(View.GONE);
            } else {
                llLeaseExtraInfoContainer.setVisibility(View.VISIBLE);
            }
            // The registration date is shown in blue only when it is present and non-empty;
            // otherwise the layout's placeholder text and colour stay.
            if (stokiest.getRegistrationDate() != null && !stokiest.getRegistrationDate().isEmpty()) {
                textRegistrationDate.setText(stokiest.getRegistrationDate());
                textRegistrationDate.setTextColor(getResources().getColor(R.color.blue_text));
            }
            if (stokiest.getRegistrationNo() != null && !stokiest.getRegistrationNo().isEmpty()) {
                textLeaseRegistrationNo.setText(stokiest.getRegistrationNo());
            }
        }
        // Without a record there is nothing to fill into the remaining fields.
        if (stokiest == null) {
            return;
        }
        // TextView.setText treats a null value as empty text, so null record fields leave these
        // boxes blank.
        editPersonpresentatSite.setText(stokiest.getPerson_present_at_site());
        editReportofbreachesnoticed.setText(stokiest.getBreaches());
        editInstructionsgiveninspection.setText(stokiest.getInstructions_by_present());
        editRemarks.setText(stokiest.getRemarks());
        editVariationqty.setText(stokiest.getNoticedeviation_qty());
        editStockReportedoutside.setText(stokiest.getNoticeoutside_qty());
        editPenaltyToBePaid.setText(stokiest.getNoticepenalty_paid());
        editPhysicalQtyMineralStacks.setText(stokiest.getNoticephysical_minerals_qty());
        editBoundaryareastockyard.setText(stokiest.getNoticeminerals_qty());
        editCompliancereportInspections.setText(stokiest.getCompliance_report());
        // Each call draws the yes/no pair and writes the normalized value back into the record.
        // Because no N/A image is passed, a null or empty value is stored as "false", so these
        // five flags are never null after loading.
        stokiest.setIs_account_stock_maintained(setToogleButton(stokiest.getIs_account_stock_maintained(), imgaccountsstocksmaintainedYes, imgaccountsstocksmaintainedNo, null));
        stokiest.setIs_stockiest_returns_submitted(setToogleButton(stokiest.getIs_stockiest_returns_submitted(), imgreturnssubmittedStockiestYes, imgreturnssubmittedStockiestNo, null));
        stokiest.setIs_dc_system_implemented(setToogleButton(stokiest.getIs_dc_system_implemented(), imgIseDeliveryChallanDCsystemimplementedYes, imgIseDeliveryChallanDCsystemimplementedNo, null));
        stokiest.setNoticeis_stock_reported(setToogleButton(stokiest.getNoticeis_stock_reported(), imgVariationQtyAmountYes, imgVariationQtyAmountNo, null));
        stokiest.setNoticeis_deviation_found(setToogleButton(stokiest.getNoticeis_deviation_found(), imgQtyofMineralsYes, imgQtyofMineralsNo, null));
        // The detail container for deviations opens only when the stored flag is exactly "true";
        // any other value leaves the layout's default visibility.
        if (stokiest.getNoticeis_deviation_found() != null && !stokiest.getNoticeis_deviation_found().isEmpty()) {
            if (stokiest.getNoticeis_deviation_found().equals("true")) {
                llVariation_qtyContainer.setVisibility(View.VISIBLE);
            }
        }
        // The same rule applies to the outside-stock container, which opens only for "true".
        if (stokiest.getNoticeis_stock_reported() != null && !stokiest.getNoticeis_stock_reported().isEmpty()) {
            if (stokiest.getNoticeis_stock_reported().equals("true")) {
                llStock_Reported_outsideContainer.setVisibility(View.VISIBLE);
            }
        }
        // The last-returns date is shown in blue only when it is non-empty, as with the
        // registration date.
        if (stokiest.getLast_return_date() != null && !stokiest.getLast_return_date().isEmpty()) {
            tvDateofLastReturnssubmittedDate.setText(stokiest.getLast_return_date());
            tvDateofLastReturnssubmittedDate.setTextColor(getResources().getColor(R.color.blue_text));
        }
    }

    /**
     * Builds a comma-joined list of the names of filtered minerals, and clears isAllselected when
     * it meets any mineral that is not filtered. For example, filtered Granite and Slate give
     * "Granite,Slate," and the last comma is cut off.
     */
    private void setSelectedMinerals() {
        String mineals = "";
        for (Mineral mineral : listMineral) {
            if (!mineral.isFiltered()) {
                isAllselected = false;
            } else {
                mineals += mineral.getName() + ",";
            }
        }
        // The "show all" text in black is used when isAllselected is true or when no mineral is
        // filtered. Otherwise the joined names are shown in steel blue without the trailing comma.
        if (isAllselected || mineals.length() <= 0) {
            textSelectedMineral.setText(R.string.show_all_mineral);
            textSelectedMineral.setTextColor(Color.parseColor("#000000"));
        } else {
            textSelectedMineral.setText(mineals.substring(0, mineals.length() - 1));
            textSelectedMineral.setTextColor(Color.parseColor("#4682b4"));
        }
        isMinealFiltered = !isAllselected;
    }

    /**
     * One click handler for every yes/no image, chosen by view id. Each case redraws its pair and
     * stores "true" or "false" in the matching record field. The quantity and variation questions
     * also show or hide their detail containers.
     */
    public void onStatusChange(View view) {
        switch (view.getId()) {
            case R.id.imgaccounts_stocks_maintainedYes: {
                setToogleButton("true", imgaccountsstocksmaintainedYes, imgaccountsstocksmaintainedNo, null);
                stokiest.setIs_account_stock_maintained("true");
                break;
            }
            case R.id.imgaccounts_stocks_maintainedNo: {
                setToogleButton("false", imgaccountsstocksmaintainedYes, imgaccountsstocksmaintainedNo, null);
                stokiest.setIs_account_stock_maintained("false");
                break;
            }
            case R.id.imgreturns_submitted_StockiestYes: {
                setToogleButton("true", imgreturnssubmittedStockiestYes, imgreturnssubmittedStockiestNo, null);
                stokiest.setIs_stockiest_returns_submitted("true");
                break;
            }
            case R.id.imgreturns_submitted_StockiestNo: {
                setToogleButton("false", imgreturnssubmittedStockiestYes, imgreturnssubmittedStockiestNo, null);
                stokiest.setIs_stockiest_returns_submitted("false");
                break;
            }
            case R.id.imgIs_eDelivery_Challan_DC_system_implementedYes: {
                setToogleButton("true", imgIseDeliveryChallanDCsystemimplementedYes, imgIseDeliveryChallanDCsystemimplementedNo, null);
                stokiest.setIs_dc_system_implemented("true");
                break;
            }
            case R.id.imgIs_eDelivery_Challan_DC_system_implementedNo: {
                setToogleButton("false", imgIseDeliveryChallanDCsystemimplementedYes, imgIseDeliveryChallanDCsystemimplementedNo, null);
                stokiest.setIs_dc_system_implemented("false");
                break;
            }
            case R.id.imgQty_of_MineralsYes: {
                setToogleButton("true", imgQtyofMineralsYes, imgQtyofMineralsNo, null);
                // Answering yes reveals the variation-quantity input, and no hides it again. The
                // text already typed is kept and is still saved in onBackPressed.
                llVariation_qtyContainer.setVisibility(View.VISIBLE);
                stokiest.setNoticeis_deviation_found("true");
                break;
            }
            case R.id.imgQty_of_MineralsNo: {
                setToogleButton("false", imgQtyofMineralsYes, imgQtyofMineralsNo, null);
                llVariation_qtyContainer.setVisibility(View.GONE);
                stokiest.setNoticeis_deviation_found("false");
                break;
            }
            case R.id.imgVariation_Qty_AmountYes: {
                setToogleButton("true", imgVariationQtyAmountYes, imgVariationQtyAmountNo, null);
                // Answering yes reveals the outside-stock input, and no hides it. The typed value
                // is kept here too.
                llStock_Reported_outsideContainer.setVisibility(View.VISIBLE);
                stokiest.setNoticeis_stock_reported("true");
                break;
            }
            case R.id.imgVariation_Qty_AmountNo: {
                setToogleButton("false", imgVariationQtyAmountYes, imgVariationQtyAmountNo, null);
                llStock_Reported_outsideContainer.setVisibility(View.GONE);
                stokiest.setNoticeis_stock_reported("false");
                break;
            }
        }
        // Runs after the switch for any view passed in, even one whose id matches no case, so
        // every call marks the record as filled.
        stokiest.setOtherFormFilled(true);
    }

    // Highlights the image matching the status and returns the normalized status.
    private String setToogleButton(String status, ImageView yes, ImageView no, ImageView na) {
        // A null status with a third N/A image makes N/A active and returns "N/A". Without one, No
        // is drawn active and "false" is returned.
        if (status == null) {
            if (na != null) {
                yes.setImageResource(R.drawable.btn_yes_normal_small);
                no.setImageResource(R.drawable.btn_no_normal_small);
                na.setImageResource(R.drawable.btn_na_act_small);
                return "N/A";
            }
            yes.setImageResource(R.drawable.btn_yes_normal);
            no.setImageResource(R.drawable.btn_no_act);
            return "false";
        }
        // In the three-image form an empty status counts as N/A. A value that is not "true",
        // "false" or "N/A" leaves all three images in the normal state and is returned unchanged.
        if (na != null) {
            status = status.isEmpty() ? "N/A" : status;
            yes.setImageResource(status.equals("true") ? R.drawable.btn_yes_act_small : R.drawable.btn_yes_normal_small);
            no.setImageResource(status.equals("false") ? R.drawable.btn_no_act_small : R.drawable.btn_no_normal_small);
            na.setImageResource(status.equals("N/A") ? R.drawable.btn_na_act_small : R.drawable.btn_na_normal_small);
        } else {
            // In the two-image form an empty status counts as "false". An unexpected value such as
            // "yes" highlights neither image and is returned as it is.
            status = status.isEmpty() ? "false" : status;
            yes.setImageResource(status.equals("true") ? R.drawable.btn_yes_act : R.drawable.btn_yes_normal);
            no.setImageResource(status.equals("false") ? R.drawable.btn_no_act : R.drawable.btn_no_normal);
        }
        // The returned value is what callers store back into the record, so its normalization of
        // null and empty input becomes the saved value.
        return status;
    }

    public void onSetLastReturnDate(View view) {
        // Only the last-returns date label sets the target. The picker opens for any view, and an
        // earlier value of setDateFor still applies.
        if (view.getId() == R.id.tvDate_of_Last_Returns_submittedDate) {
            setDateFor = 1;
        }
        new DatePickerFragment().show(getFragmentManager(), "datePicker");
    }

    /**
     * Starts from the current time and overwrites the year, month and day; the time of day stays
     * but is not formatted. Calendar.MONTH is zero-based, so a month of 5 formats as "06". The tag
     * parameter is not read.
     */
    void setDate(int year, int month, int day, String tag) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);


        // The label and the record get the same formatted string, so what is shown matches what is
        // saved. With any other setDateFor value the pick is ignored.
        if (setDateFor == 1) {
            tvDateofLastReturnssubmittedDate.setText(serverDateFormat.format(calendar.getTime()));
            tvDateofLastReturnssubmittedDate.setTextColor(getResources().getColor(R.color.blue_text));
            stokiest.setLast_return_date(serverDateFormat.format(calendar.getTime()));
        }
    }

    /**
     * Saves the form into the record and returns it instead of just closing, so leaving the screen
     * in any way keeps the edits.
     */
    @Override
    public void onBackPressed() {
        // These five fields are copied unconditionally, so emptied boxes overwrite earlier values
        // with empty strings.
        stokiest.setPerson_present_at_site(editPersonpresentatSite.getText().toString());
        stokiest.setBreaches(editReportofbreachesnoticed.getText().toString());
        stokiest.setInstructions_by_present(editInstructionsgiveninspection.getText().toString());
        stokiest.setCompliance_report(editCompliancereportInspections.getText().toString());
        stokiest.setRemarks(editRemarks.getText().toString());


        // Any non-empty one of these nine fields marks the record as filled. Remarks is not part
        // of the check. Nothing here sets the flag back to false, so a true value from
        // onStatusChange or from the incoming record stays.
        if (!TextUtils.isEmpty(editPersonpresentatSite.getText().toString())
                || !TextUtils.isEmpty(editReportofbreachesnoticed.getText().toString())
                || !TextUtils.isEmpty(editInstructionsgiveninspection.getText().toString())
                || !TextUtils.isEmpty(editCompliancereportInspections.getText().toString())
                || !TextUtils.isEmpty(editVariationqty.getText().toString())
                || !TextUtils.isEmpty(editStockReportedoutside.getText().toString())
                || !TextUtils.isEmpty(editPenaltyToBePaid.getText().toString())
                || !TextUtils.isEmpty(editPhysicalQtyMineralStacks.getText().toString())
                || !TextUtils.isEmpty(editBoundaryareastockyard.getText().toString())) {
            stokiest.setOtherFormFilled(true);
        }
        // The notice quantity fields are copied even when their containers are hidden, so values
        // typed before answering no are still returned.
        stokiest.setNoticedeviation_qty(editVariationqty.getText().toString());
        stokiest.setNoticeoutside_qty(editStockReportedoutside.getText().toString());
        stokiest.setNoticepenalty_paid(editPenaltyToBePaid.getText().toString());
        stokiest.setNoticephysical_minerals_qty(editPhysicalQtyMineralStacks.getText().toString());
        stokiest.setNoticeminerals_qty(editBoundaryareastockyard.getText().toString());
        // The result uses the same "inspection_form" key that onCreate reads, so the caller can
        // read the edited record back the same way it passed it in.
        Intent intent = new Intent();
        intent.putExtra("inspection_form", stokiest);
        setResult(RESULT_OK, intent);
        // finish is called directly in place of super.onBackPressed, after the result has been
        // set.
        finish();
    }


    /**
     * Routes the toolbar back button through onBackPressed, so it saves exactly as the system back
     * key does.
     */
    public void btnBackClick(View view) {
        onBackPressed();
    }

    /**
     * Done behaves the same as back; both save the record and close the screen.
     */
    public void onDoneClick(View view) {
        onBackPressed();
    }

    /**
     * The day and month arrive as strings and are parsed with Integer.parseInt, which throws
     * NumberFormatException on text that is not a plain integer. The month is passed to setDate
     * unchanged, so it must already be zero-based.
     */
    @Override
    public void onDatePass(String day, String month, int year) {
        setDate(year, Integer.parseInt(month), Integer.parseInt(day), "");
    }
}
