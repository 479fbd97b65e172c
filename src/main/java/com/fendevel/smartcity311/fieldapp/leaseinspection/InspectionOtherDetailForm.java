/*
 * Shows one page of a lease inspection form, with free-text fields and Yes/No/N/A image toggles,
 * and returns the filled LeaseInspection model to the screen that opened it. onCreate reads the
 * model, photos, lease and location from intent extras, and initControls either loads the views
 * from that model or starts a new one. Toggle taps go through onStatusChange, which stores "true",
 * "false" or "N/A" strings in the model; setToogleButton normalizes each value and repaints its
 * images. onSubmitClick copies the text fields into the model and hands it back through setResult.
 * createLeaseInspection instead sends the model in a background task and reports the outcome in
 * dialogs.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.LeaseInspectionMenuActivity;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreateLeaseInspectionTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.DatePickerFragment;
import com.fendevel.smartcity311.utils.EnvironmentUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class InspectionOtherDetailForm extends RoboFragmentActivity implements DatePickerFragment.OnDatePass {



    /**
     * Locale.US keeps the digits and separators fixed whatever the device locale is. The same
     * instance parses the stored last-return date in showDetails and formats picked dates in
     * setDate, so the text view and the model share one yyyy-MM-dd shape.
     */
    private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Injected views are only valid after setContentView in onCreate has run. Nothing may touch
     * them before initControls is called.
     */
    @InjectView(R.id.editRoyalty_other_rent)
    private EditText editRoyaltyotherrent;
    /**
     * Each three-state question has a Yes, No and N/A image that act together like a radio group.
     * The selection lives only in the model as a string, and the images are repainted from it by
     * setToogleButton.
     */
    @InjectView(R.id.imgRoyalty_other_duesYes)
    private ImageView imgRoyaltyotherduesYes;
    @InjectView(R.id.imgRoyalty_other_duesNo)
    private ImageView imgRoyaltyotherduesNo;
    @InjectView(R.id.imgRoyalty_other_duesNa)
    private ImageView imgRoyaltyotherduesNa;

    /**
     * Free-text answers. onSubmitClick copies all of these into the model, and showDetails fills
     * them back in when an existing model is passed in.
     */
    @InjectView(R.id.editLast_Royaltyrent_paid)
    private EditText editLastRoyaltyrentpaid;
    @InjectView(R.id.editlease_worked_continuously_idleperidod)
    private EditText editleaseworkedcontinuouslyidleperidod;
    @InjectView(R.id.editworked_continuously_idleperidodreason)
    private EditText editworkedcontinuouslyidleperidodreason;
    @InjectView(R.id.editvalue_of_mineral)
    private EditText editvalueofmineral;
    @InjectView(R.id.editfetal_accident_reported)
    private EditText editfetalaccidentreported;
    @InjectView(R.id.editbreaches_noticed)
    private EditText editbreachesnoticed;
    @InjectView(R.id.editCompliance_report_last_inspection)
    private EditText editCompliancereportlastinspection;
    @InjectView(R.id.editAction_taken)
    private EditText editActiontaken;
    @InjectView(R.id.editInstruction_present)
    private EditText editInstructionpresent;
    @InjectView(R.id.editGeneral_Remarks)
    private EditText editGeneralRemarks;
    @InjectView(R.id.editRecommendations_office)
    private EditText editRecommendationsoffice;
    @InjectView(R.id.editEntireDispatches)
    private EditText editEntireDispatches;

    /**
     * Label views that line up by index with the EditTexts in onSubmitClick's arrays.
     * checkForEmpty recolors them to point at the first missing answer.
     */
    @InjectView(R.id.tvLast_Royaltyrent_paid)
    private TextView tvLastRoyaltyrentpaid;
    @InjectView(R.id.tvlease_worked_continuously_idleperidod)
    private TextView tvlease_worked_continuously_idleperidod;
    @InjectView(R.id.tvworked_continuously_idleperidodreason)
    private TextView tvworkedcontinuouslyidleperidodreason;
    @InjectView(R.id.tvvalue_of_mineral)
    private TextView tvvalueofmineral;
    @InjectView(R.id.tvfetal_accident_reported)
    private TextView tvfetalaccidentreported;
    @InjectView(R.id.tvbreaches_noticed)
    private TextView tvbreachesnoticed;
    @InjectView(R.id.tvCompliance_report_last_inspection)
    private TextView tvCompliancereportlastinspection;
    @InjectView(R.id.tvAction_taken)
    private TextView tvActiontaken;
    @InjectView(R.id.tvInstruction_present)
    private TextView tvInstructionpresent;
    @InjectView(R.id.tvRecommendations_office)
    private TextView tvRecommendationsoffice;
    @InjectView(R.id.tvGeneral_Remarks)
    private TextView tvGeneralRemarks;
    @InjectView(R.id.tvRoyalty_other_rent)
    private TextView tvRoyaltyotherrent;

    /**
     * checkForEmpty scrolls this view so that the label of the first empty field comes into sight.
     */
    @InjectView(R.id.scrollView)
    private ScrollView scrollView;
    @InjectView(R.id.textSubmit)
    private TextView textSubmit;
    /**
     * Three-state toggles. The click handlers in onStatusChange are matched to these view ids.
     */
    @InjectView(R.id.imgaccounts_of_ProductionYes)
    private ImageView imgaccountsofProductionYes;
    @InjectView(R.id.imgaccounts_of_ProductionNo)
    private ImageView imgaccountsofProductionNo;
    @InjectView(R.id.imgaccounts_of_ProductionNa)
    private ImageView imgaccountsofProductionNa;
    @InjectView(R.id.imgboundary_pillars_maintainedYes)
    private ImageView imgboundarypillarsmaintainedYes;
    @InjectView(R.id.imgboundary_pillars_maintainedNo)
    private ImageView imgboundarypillarsmaintainedNo;
    @InjectView(R.id.imgboundary_pillars_maintainedNa)
    private ImageView imgboundarypillarsmaintainedNa;
    @InjectView(R.id.imgparty_working_systematicallyYes)
    private ImageView imgpartyworkingsystematicallyYes;
    @InjectView(R.id.imgparty_working_systematicallyNo)
    private ImageView imgpartyworkingsystematicallyNo;
    @InjectView(R.id.imgparty_working_systematicallyNa)
    private ImageView imgpartyworkingsystematicallyNa;
    @InjectView(R.id.imgmode_of_transportYes)
    private ImageView imgmodeoftransportYes;
    @InjectView(R.id.imgmode_of_transportNo)
    private ImageView imgmodeoftransportNo;
    @InjectView(R.id.imgmode_of_transportNa)
    private ImageView imgmodeoftransportNa;
    @InjectView(R.id.imgmaintaining_machingYes)
    private ImageView imgmaintainingmachingYes;
    @InjectView(R.id.imgmaintaining_machingNo)
    private ImageView imgmaintainingmachingNo;
    @InjectView(R.id.imgmaintaining_machingNa)
    private ImageView imgmaintainingmachingNa;
    @InjectView(R.id.imglease_worked_continuouslyYes)
    private ImageView imgleaseworkedcontinuouslyYes;
    @InjectView(R.id.imglease_worked_continuouslyNo)
    private ImageView imgleaseworkedcontinuouslyNo;
    @InjectView(R.id.imglease_worked_continuouslyNa)
    private ImageView imgleaseworkedcontinuouslyNa;

    @InjectView(R.id.imgExemptionYes)
    private ImageView imgExemptionYes;
    @InjectView(R.id.imgExemptionNo)
    private ImageView imgExemptionNo;
    @InjectView(R.id.imgExemptionNa)
    private ImageView imgExemptionNa;


    /**
     * Two-state toggles with no N/A image. setToogleButton gets null as the third view for these,
     * which makes a null or empty value default to "false".
     */
    @InjectView(R.id.imgreturns_submitted_regularlyYes)
    private ImageView imgreturns_submitted_regularlyYes;
    @InjectView(R.id.imgreturns_submitted_regularlyNo)
    private ImageView imgreturns_submitted_regularlyNo;

    @InjectView(R.id.imgtriplicate_passYes)
    private ImageView imgtriplicate_passYes;
    @InjectView(R.id.imgtriplicate_passNo)
    private ImageView imgtriplicate_passNo;

    /**
     * Panel shown only while the lease-worked-continuously answer is "false". Both showDetails and
     * onStatusChange switch it.
     */
    @InjectView(R.id.llNoContinousWork)
    private LinearLayout llNoContinousWork;

    /**
     * Panel shown only while the maintaining answer is "true". Hiding it does not clear the
     * exemption value held in the model.
     */
    @InjectView(R.id.llLaidDownExemption)
    private LinearLayout llLaidDownExemption;

    @InjectView(R.id.tvtriplicate_pass)
    private TextView tvtriplicatepass;
    @InjectView(R.id.tvreturns_submitted_regularly)
    private TextView tvreturnssubmittedregularly;
    @InjectView(R.id.tvlast_return_submitted)
    private TextView tvlastreturnsubmitted;

    /**
     * Holds either the placeholder string R.string.select_date or a yyyy-MM-dd date written by
     * setDate. onSubmitClick compares it against the placeholder to tell which one it holds.
     */
    @InjectView(R.id.tvlast_return_submittedDate)
    private TextView tvlast_return_submittedDate;


    /**
     * Passed to setResult as the result code in place of RESULT_OK, so the caller has to compare
     * against this value to accept the returned form.
     */
    private final int RC_GET_FORM = 71;


    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    /**
     * Taken from the "boardPhoto" extra when present; otherwise it stays null.
     */
    private String BoardImage;
    /**
     * Mine photos from the "minephoto" extra. initControls copies them onto the model and replaces
     * any photos the model already had.
     */
    private List<InnerImage> leaseImageList;
    private com.fendevel.smartcity311.network.result.InnerLease lease;
    /**
     * Kept in a field so that the completion listener can read the task's result after the
     * background work ends.
     */
    CreateLeaseInspectionTask createLeaseInspectionTask;
    /**
     * Progress dialog that stays up while the inspection is being uploaded. The task listener
     * dismisses it before handling the result.
     */
    ProgressDialog pd;

    /**
     * The single model that every handler reads and writes. It is non-null once initControls has
     * run, which onStatusChange and onSubmitClick both depend on.
     */
    private LeaseInspection leaseInspection;
    /**
     * Device location from the "location" extra when the caller supplies one.
     */
    private Location myLocation;

    /**
     * setContentView must come before initControls, because showDetails writes into the injected
     * views. Every extra is optional, and a missing key leaves its field null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lease_inspection_otherdetail);

        // getExtras returns null when the activity is started with no extras. In that case nothing
        // is read and initControls creates an empty model.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("boardPhoto"))
                BoardImage = bundle.getString("boardPhoto");

            // The cast is unchecked, so a list holding other element types would only fail later,
            // when its items are used as InnerImage.
            if (bundle.containsKey("minephoto"))
                leaseImageList = (List<InnerImage>) bundle.getSerializable("minephoto");


            if (bundle.containsKey("lease"))
                lease = (InnerLease) bundle.getSerializable("lease");

            if (bundle.containsKey("location")) {
                myLocation = bundle.getParcelable("location");
            }

            // This is the same key onSubmitClick uses for the result, so a form returned earlier
            // can be passed back in to reopen and edit it.
            if (bundle.containsKey("inspection_form"))
                leaseInspection = (LeaseInspection) bundle
                        .getSerializable("inspection_form");
        }
        initControls();

    }

    /**
     * Views are populated only for a model that was passed in; a new model keeps the layout
     * defaults. Photos and lease data are applied afterwards either way, so they override what a
     * passed-in model held. The lease number is set only when the lease id is also present.
     */
    public void initControls() {

        if (leaseInspection != null) {
            showDetails();
        } else {
            leaseInspection = new LeaseInspection();
        }

        if (leaseImageList != null) {
            leaseInspection.setMinningPhotos(leaseImageList);
        }
        if (lease != null && lease.getId() != null) {
            leaseInspection.setLease_id(lease.getId());

            if (lease.getNumber() != null) {
                leaseInspection.setLeaseNo(lease.getNumber());
            }
        }
    }

    /**
     * Copies the text answers into the EditTexts, then runs each toggle value through
     * setToogleButton and writes the normalized result back. For example, a stored null becomes
     * "N/A" for a three-state question and "false" for a two-state one, so after this call the
     * model and the highlighted images agree.
     */
    private void showDetails() {

        tvlast_return_submittedDate.getText().toString();

        editRoyaltyotherrent.setText(leaseInspection.getRoyaltyotherrent());
        editLastRoyaltyrentpaid.setText(leaseInspection.getLastRoyaltyrentpaid());
        editleaseworkedcontinuouslyidleperidod.setText(leaseInspection.getleaseworkedcontinuouslyidleperidod());
        editworkedcontinuouslyidleperidodreason.setText(leaseInspection.getworkedcontinuouslyidleperidodreason());
        editvalueofmineral.setText(leaseInspection.getvalueofmineral());
        editfetalaccidentreported.setText(leaseInspection.getfetalaccidentreported());
        editbreachesnoticed.setText(leaseInspection.getbreachesnoticed());
        editCompliancereportlastinspection.setText(leaseInspection.getCompliancereportlastinspection());
        editActiontaken.setText(leaseInspection.getActiontaken());
        editInstructionpresent.setText(leaseInspection.getInstructionpresent());
        editGeneralRemarks.setText(leaseInspection.getGeneralRemarks());
        editRecommendationsoffice.setText(leaseInspection.getRecommendationsoffice());
        editEntireDispatches.setText(leaseInspection.getentiredispatches());

        // Three-state example: a stored "" is turned into "N/A". The N/A image becomes active, the
        // Yes and No images go back to normal, and "N/A" is stored.
        leaseInspection.setboundarypillarsmaintained(setToogleButton(leaseInspection
                .isboundarypillarsmaintained(), imgboundarypillarsmaintainedYes,
                imgboundarypillarsmaintainedNo, imgboundarypillarsmaintainedNa));

        leaseInspection.setaccountsofProduction(setToogleButton(leaseInspection
                .isaccountsofProduction(), imgaccountsofProductionYes,
                imgaccountsofProductionNo, imgaccountsofProductionNa));

        leaseInspection.setRoyaltyotherdues(setToogleButton(leaseInspection
                .isRoyaltyotherdues(), imgRoyaltyotherduesYes,
                imgRoyaltyotherduesNo, imgRoyaltyotherduesNa));


        leaseInspection.setpartyworkingsystematically(setToogleButton(leaseInspection
                .ispartyworkingsystematically(), imgpartyworkingsystematicallyYes,
                imgpartyworkingsystematicallyNo, imgpartyworkingsystematicallyNa));

        leaseInspection.setpartyworkingsystematically(setToogleButton(leaseInspection
                .ispartyworkingsystematically(), imgpartyworkingsystematicallyYes,
                imgpartyworkingsystematicallyNo, imgpartyworkingsystematicallyNa));


        leaseInspection.setmodeoftransport(setToogleButton(leaseInspection
                .ismodeoftransport(), imgmodeoftransportYes,
                imgmodeoftransportNo, imgmodeoftransportNa));


        leaseInspection.setmaintainingmaching(setToogleButton(leaseInspection
                .ismaintainingmaching(), imgmaintainingmachingYes,
                imgmaintainingmachingNo, imgmaintainingmachingNa));


        leaseInspection.setleaseworkedcontinuously(setToogleButton(leaseInspection
                .isleaseworkedcontinuously(), imgleaseworkedcontinuouslyYes,
                imgleaseworkedcontinuouslyNo, imgleaseworkedcontinuouslyNa));

        leaseInspection.setLaidDownExemption(setToogleButton(leaseInspection
                        .isLaidDownExemption(), imgExemptionYes,
                imgExemptionNo, imgExemptionNa));

        // A two-state question, so a null stored value comes back as "false" and the No image is
        // shown active.
        leaseInspection.setIs_lessee_returns_submitted(setToogleButton(leaseInspection
                .getIs_lessee_returns_submitted(), imgreturns_submitted_regularlyYes,
                imgreturns_submitted_regularlyNo, null));

        leaseInspection.settriplicatepass(setToogleButton(leaseInspection
                .gettriplicatepass(), imgtriplicate_passYes,
                imgtriplicate_passNo, null));


        // Uses the same rule as the worked-continuously handlers in onStatusChange: only "false"
        // shows the idle-period panel, and "true" or "N/A" hide it.
        if (leaseInspection.isleaseworkedcontinuously() != null && !leaseInspection.isleaseworkedcontinuously().isEmpty()) {
            llNoContinousWork.setVisibility(leaseInspection.isleaseworkedcontinuously().equals("false") ? View.VISIBLE : View.GONE);
        }

        // Matches the maintaining handlers: only "true" reveals the exemption panel.
        if (leaseInspection.ismaintainingmaching() != null && !leaseInspection.ismaintainingmaching().isEmpty()) {
            llLaidDownExemption.setVisibility(leaseInspection.ismaintainingmaching().equals("true") ? View.VISIBLE : View.GONE);
        }

        //Setting last return date
        if (leaseInspection.getlastreturnsubmitted() != null && !leaseInspection.getlastreturnsubmitted().equalsIgnoreCase("")) {
            // A value that fails to parse is only logged. The date view then keeps its
            // placeholder, so on submit the model's date is cleared to an empty string.
            try {
                Date dtDate = serverDateFormat.parse(leaseInspection.getlastreturnsubmitted());
                Calendar cal = Calendar.getInstance();
                cal.setTime(dtDate);
                // Calendar.MONTH is zero-based, and setDate passes the month straight back into
                // Calendar.set, so the date comes out unchanged. The empty string fills setDate's
                // last parameter, which setDate does not read.
                setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Repaints a toggle group from its stored string and returns the value to store back. Passing
     * null as imgNA selects two-state mode. A null or empty input becomes "N/A" with three images
     * and "false" with two. Any other string is returned unchanged, and the matching is
     * case-sensitive, so "True" comes back as is with no image highlighted. Example: ("false",
     * yes, no, na) makes only the No image active and returns "false".
     */
    private String setToogleButton(String tooglebutton, ImageView imgTrue,
                                   ImageView imgFalse, ImageView imgNA) {
        if(tooglebutton == null){
            if (imgNA != null) {
                imgTrue.setImageResource(R.drawable.btn_yes_normal_small);
                imgFalse.setImageResource(R.drawable.btn_no_normal_small);
                imgNA.setImageResource(R.drawable.btn_na_act_small);
                return "N/A";
            } else {
                imgTrue.setImageResource(R.drawable.btn_yes_normal_small);
                imgFalse.setImageResource(R.drawable.btn_no_act_small);
                return "false";
            }
        }else{
        	// Three-state branch. An empty value is mapped to N/A before comparing, so exactly one
        	// image is highlighted whenever the value is "true", "false", "N/A" or empty.
        	if (imgNA != null) {
                if (tooglebutton.isEmpty())
                    tooglebutton = "N/A";

                imgTrue.setImageResource(tooglebutton.equals("true") ? R.drawable.btn_yes_act_small : R.drawable.btn_yes_normal_small);
                imgFalse.setImageResource(tooglebutton.equals("false") ? R.drawable.btn_no_act_small : R.drawable.btn_no_normal_small);
                imgNA.setImageResource(tooglebutton.equals("N/A") ? R.drawable.btn_na_act_small : R.drawable.btn_na_normal_small);

                return tooglebutton;

            } else {
                // Two-state branch. With no N/A image, an empty value falls back to "false".
                if (tooglebutton.isEmpty())
                    tooglebutton = "false";

                imgTrue.setImageResource(tooglebutton.equals("true") ? R.drawable.btn_yes_act_small : R.drawable.btn_yes_normal_small);
                imgFalse.setImageResource(tooglebutton.equals("false") ? R.drawable.btn_no_act_small : R.drawable.btn_no_normal_small);

                return tooglebutton;
            }
        }
    }

    /**
     * Copies every text answer and the last-return date into the model, sets the filled flag when
     * any text is non-blank, and returns the model to the caller. Nothing is validated or sent
     * over the network here; the caller receives the model in the result under "inspection_form".
     */
    public void onSubmitClick(View v) {
        // Parallel arrays: entry i of the label array is the label for entry i of the edit array,
        // which is the pairing checkForEmpty expects.
        EditText[] arrEditText = new EditText[]{editRoyaltyotherrent,editLastRoyaltyrentpaid,editleaseworkedcontinuouslyidleperidod,editworkedcontinuouslyidleperidodreason,
                editvalueofmineral,editfetalaccidentreported,editbreachesnoticed,editCompliancereportlastinspection,editActiontaken,
                editInstructionpresent,editGeneralRemarks,editRecommendationsoffice};

        TextView[] arrEditTexts = new TextView[]{tvRoyaltyotherrent,tvLastRoyaltyrentpaid,tvlease_worked_continuously_idleperidod,tvworkedcontinuouslyidleperidodreason,
                tvvalueofmineral,tvfetalaccidentreported,tvbreachesnoticed,tvCompliancereportlastinspection,tvActiontaken,
                tvInstructionpresent,tvGeneralRemarks,tvRecommendationsoffice};

        String sroyaltyotherrent = editRoyaltyotherrent.getText().toString();
        String sLastRoyaltyrentpaid = editLastRoyaltyrentpaid.getText().toString();
        String sleaseworkedcontinuouslyidleperidod = editleaseworkedcontinuouslyidleperidod.getText().toString();
        String sworkedcontinuouslyidleperidodreason = editworkedcontinuouslyidleperidodreason.getText().toString();

        // Read from the TextView rather than the model, because it may still hold the placeholder
        // text when no date was picked.
        String slastreturnsubmitted = tvlast_return_submittedDate.getText().toString();

        String svalueofmineral = editvalueofmineral.getText().toString();
        String sfetalaccidentreported = editfetalaccidentreported.getText().toString();
        String sbreachesnoticed = editbreachesnoticed.getText().toString();
        String sCompliancereportlastinspection = editCompliancereportlastinspection.getText().toString();

        String sActiontaken = editActiontaken.getText().toString();
        String sInstructionpresent = editInstructionpresent.getText().toString();
        String sGeneralRemarks = editGeneralRemarks.getText().toString();
        String sRecommendationsoffice = editRecommendationsoffice.getText().toString();
        String Entiredispatches = editEntireDispatches.getText().toString();

        leaseInspection.setRoyaltyotherrent(sroyaltyotherrent);
        leaseInspection.setLastRoyaltyrentpaid(sLastRoyaltyrentpaid);

        leaseInspection.setleaseworkedcontinuouslyidleperidod(sleaseworkedcontinuouslyidleperidod);
        leaseInspection.setworkedcontinuouslyidleperidodreason(sworkedcontinuouslyidleperidodreason);


        // The date placeholder text means no date was chosen
        leaseInspection.setlastreturnsubmitted(slastreturnsubmitted.equalsIgnoreCase(getString(R.string.select_date)) ? "" : slastreturnsubmitted);
        leaseInspection.setvalueofmineral(svalueofmineral);
        leaseInspection.setfetalaccidentreported(sfetalaccidentreported);
        leaseInspection.setbreachesnoticed(sbreachesnoticed);
        leaseInspection.setCompliancereportlastinspection(sCompliancereportlastinspection);
        leaseInspection.setActiontaken(sActiontaken);
        leaseInspection.setInstructionpresent(sInstructionpresent);
        leaseInspection.setGeneralRemarks(sGeneralRemarks);
        leaseInspection.setRecommendationsoffice(sRecommendationsoffice);
        leaseInspection.setentiredispatches(Entiredispatches);


        // The flag is set only when at least one answer has something other than whitespace, since
        // trim makes "   " count as blank. It is never cleared here, so a flag already set by a
        // toggle tap in onStatusChange stays true even if every text field is empty. The
        // last-return date takes no part in this check.
        if (!(checkFormEmptyStrings(sGeneralRemarks) &&
                checkFormEmptyStrings(sroyaltyotherrent) &&
                checkFormEmptyStrings(sLastRoyaltyrentpaid) &&
                checkFormEmptyStrings(sleaseworkedcontinuouslyidleperidod) &&
                checkFormEmptyStrings(sworkedcontinuouslyidleperidodreason) &&
                checkFormEmptyStrings(svalueofmineral) &&
                checkFormEmptyStrings(sfetalaccidentreported) &&
                checkFormEmptyStrings(sbreachesnoticed) &&
                checkFormEmptyStrings(sCompliancereportlastinspection) &&
                checkFormEmptyStrings(sActiontaken) &&
                checkFormEmptyStrings(sInstructionpresent) &&
                checkFormEmptyStrings(sGeneralRemarks) &&
                checkFormEmptyStrings(sRecommendationsoffice) &&
                checkFormEmptyStrings(Entiredispatches)
                )) {
            leaseInspection.setOtherFormFilled(true);
        }
        // The model travels in the result intent under the same key onCreate reads. finish then
        // hands the result back to the opening activity.
        Intent intent = new Intent();
        intent.putExtra("inspection_form", leaseInspection);
        setResult(RC_GET_FORM, intent);
        finish();
    }

    /**
     * Returns true for null, for "" and for whitespace-only strings such as "  ".
     */
    private boolean checkFormEmptyStrings(String str) {
        if (str == null)
            return true;
        return str.trim().isEmpty();
    }

    /**
     * When the device is offline, shows the no-internet alert and returns true. When a connection
     * exists it shows nothing and returns false.
     */
    private boolean noInternet() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            AlertDialog alertDialog = new AlertDialog(this);

            alertDialog.setMessage(R.string.msg_no_internet);
            alertDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Shows a progress dialog that cannot be cancelled, builds the upload task with a listener
     * that turns the result into dialogs or navigation, gives it the shared model, and starts it.
     * The listener runs its checks in a fixed order: cancellation, success, error code 104, error
     * code 302, any other error message, then a generic failure.
     */
    public void createLeaseInspection() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_leaseinspectionformsubmit));
        pd.setCancelable(false);
        pd.show();
        createLeaseInspectionTask = new CreateLeaseInspectionTask(this,
                new NetworkTask.NetworkTaskListener() {
                    @Override
                    public void OnTaskCompleted(boolean ok, boolean canceled) {
                        // The progress dialog is dismissed before anything else, so it does not
                        // stay up behind a result dialog or after a cancel. A cancelled task
                        // returns without showing any UI.
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        if (canceled)
                            return;

                        Intent intent = null;

                        final SimpleResult result = createLeaseInspectionTask
                                .getResult();

                        if (ok) {
                            // Does not attach a dialog to an activity that is already finishing,
                            // because the window it needs may be gone.
                            if (isFinishing())
                                return;

                            AlertDialog alertDialog = new AlertDialog(
                                    InspectionOtherDetailForm.this);
                            alertDialog.setTitle(getString(R.string.app_name));
                            // Uses the server's message when one is present, and the local
                            // report_submitted string otherwise.
                            alertDialog
                                    .setMessage(result.getMessage() != null ? result
                                            .getMessage() : getResources()
                                            .getString(R.string.report_submitted));
                            alertDialog
                                    .setOkButtonListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();

                                            Intent subintent = null;

                                            if (leaseInspection != null) {
                                                subintent = new Intent(
                                                        InspectionOtherDetailForm.this,
                                                        LeaseInspectionMenuActivity.class);
                                            } else {
                                                subintent = new Intent(
                                                        InspectionOtherDetailForm.this,
                                                        LeaseInspectionMenuActivity.class);
                                            }

                                            // CLEAR_TOP removes any activities above an existing
                                            // LeaseInspectionMenuActivity, so OK returns the user
                                            // to the menu instead of stacking another copy. finish
                                            // also closes this form.
                                            subintent
                                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(subintent);
                                            finish();
                                        }
                                    });

                            alertDialog.show();
                        } else if (result != null && result.getError() != null
                                && result.getError().getCode() == 104) {

                            String sUrl = result.getError().getMessage();
                            if (!sUrl.startsWith("http://")
                                    && !sUrl.startsWith("https://"))
                                sUrl = "http://" + sUrl;

                            Uri uri = Uri.parse(sUrl);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else if (result != null && result.getError() != null
                                && result.getError().getCode() == 302) {
                            // For error code 302 the server's message is shown, and OK clears the
                            // logged-in flag and restarts at StartActivity with the back stack
                            // above it cleared.
                            if (isFinishing())
                                return;

                            AlertDialog alertDialog = new AlertDialog(
                                    InspectionOtherDetailForm.this);
                            alertDialog.setMessage(result.getError()
                                    .getMessage());
                            alertDialog
                                    .setTitle(getString(R.string.app_name));
                            alertDialog
                                    .setOkButtonListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            UMApp.getApp().getPrefs()
                                                    .setLogged(false);

                                            Intent intent = new Intent(
                                                    InspectionOtherDetailForm.this,
                                                    StartActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                            alertDialog.show();
                        } else if (result != null && result.getError() != null
                                && result.getError().getMessage() != null) {
                            // Any other error that carries a message is shown as is. The activity
                            // stays open, so the user can retry.
                            if (isFinishing())
                                return;

                            AlertDialog alertDialog = new AlertDialog(
                                    InspectionOtherDetailForm.this);
                            alertDialog.setMessage(result.getError()
                                    .getMessage());
                            alertDialog
                                    .setTitle(getString(R.string.app_name));
                            alertDialog.show();
                        } else {
                            // Last fallback, which also covers a null result or an error without a
                            // message. It shows the generic error_create_report string.
                            if (isFinishing())
                                return;

                            AlertDialog alertDialog = new AlertDialog(
                                    InspectionOtherDetailForm.this);
                            alertDialog.setTitle(getString(R.string.app_name));
                            alertDialog


                                    .setMessage(R.string.error_create_report);
                            alertDialog.show();
                        }
                    }
                });
        // The task gets the shared model itself, so any changes made to leaseInspection before the
        // task reads it also go out.
        createLeaseInspectionTask.setLeaseInspection(leaseInspection);

        // executeOnExecutor only exists from Honeycomb onward, and on those versions plain execute
        // runs tasks one at a time. Older versions fall back to execute, which there already runs
        // on a pool.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            createLeaseInspectionTask.execute(new String[0]);
        else
            createLeaseInspectionTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Leaves without calling setResult, so the caller receives RESULT_CANCELED with no data, and
     * any edits on this page are not returned.
     */
    public void btnBackClick(View v) {
        onBackPressed();

    }

    /**
     * Walks the paired arrays in order. At the first empty field it paints that label in
     * delete_color, scrolls to it and returns false. Labels of non-empty fields before that point
     * are reset to black; fields after it are not checked. The two idle-period fields are only
     * demanded under a condition on the lease-worked-continuously value, while every other empty
     * field fails at once. Returns true only when no field fails.
     */
    private boolean checkForEmpty(EditText[] eTexts, TextView[] eTextviews) {
        for (int i = 0; i < eTexts.length; i++) {
            if (eTexts[i].getText().toString().isEmpty()) {
                if (eTexts[i].getId() == R.id.editlease_worked_continuously_idleperidod) {
                    if (leaseInspection.isleaseworkedcontinuously().equals("no")) {
                        eTextviews[i].setTextColor(getResources().getColor(
                                R.color.delete_color));
                        scrollView.scrollTo((int) eTextviews[i].getX(),
                                (int) eTextviews[i].getY());
                        return false;
                    }
                } else if (eTexts[i].getId() == R.id.editworked_continuously_idleperidodreason) {
                    if (leaseInspection.isleaseworkedcontinuously().equals("no")) {
                        eTextviews[i].setTextColor(getResources().getColor(
                                R.color.delete_color));
                        scrollView.scrollTo((int) eTextviews[i].getX(),
                                (int) eTextviews[i].getY());
                        return false;
                    }
                } else {
                    eTextviews[i].setTextColor(getResources().getColor(
                            R.color.delete_color));
                    scrollView.scrollTo((int) eTextviews[i].getX(),
                            (int) eTextviews[i].getY());
                    return false;
                }
            } else {
                eTextviews[i].setTextColor(getResources().getColor(
                        R.color.black));
            }
        }
        return true;
    }

    /**
     * Handles taps on the toggle images, picked out by view id. Each case stores the tapped value,
     * passes it through setToogleButton to repaint the group, and sets the filled flag. Example:
     * tapping the No image for accounts of production stores "false", makes only that image active
     * and marks the form filled.
     */
    public void onStatusChange(View v) {
        switch (v.getId()) {

            case R.id.imgaccounts_of_ProductionYes:
                leaseInspection.setaccountsofProduction("true");
                leaseInspection.setaccountsofProduction(setToogleButton(leaseInspection
                                .isaccountsofProduction(), imgaccountsofProductionYes,
                        imgaccountsofProductionNo, imgaccountsofProductionNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgaccounts_of_ProductionNo:
                leaseInspection.setaccountsofProduction("false");
                leaseInspection.setaccountsofProduction(setToogleButton(leaseInspection
                                .isaccountsofProduction(), imgaccountsofProductionYes,
                        imgaccountsofProductionNo, imgaccountsofProductionNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgaccounts_of_ProductionNa:
                leaseInspection.setaccountsofProduction("N/A");
                leaseInspection.setaccountsofProduction(setToogleButton(leaseInspection
                                .isaccountsofProduction(), imgaccountsofProductionYes,
                        imgaccountsofProductionNo, imgaccountsofProductionNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgboundary_pillars_maintainedYes:
                leaseInspection.setboundarypillarsmaintained("true");
                leaseInspection.setboundarypillarsmaintained(setToogleButton(leaseInspection
                        .isboundarypillarsmaintained(),
                        imgboundarypillarsmaintainedYes,
                        imgboundarypillarsmaintainedNo, imgboundarypillarsmaintainedNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgboundary_pillars_maintainedNo:
                leaseInspection.setboundarypillarsmaintained("false");
                leaseInspection.setboundarypillarsmaintained(setToogleButton(leaseInspection
                        .isboundarypillarsmaintained(),
                        imgboundarypillarsmaintainedYes,
                        imgboundarypillarsmaintainedNo, imgboundarypillarsmaintainedNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgboundary_pillars_maintainedNa:
                leaseInspection.setboundarypillarsmaintained("N/A");
                leaseInspection.setboundarypillarsmaintained(setToogleButton(leaseInspection
                        .isboundarypillarsmaintained(),
                        imgboundarypillarsmaintainedYes,
                        imgboundarypillarsmaintainedNo, imgboundarypillarsmaintainedNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgparty_working_systematicallyYes:
                leaseInspection.setpartyworkingsystematically("true");
                leaseInspection.setpartyworkingsystematically(setToogleButton(leaseInspection
                                .ispartyworkingsystematically(),
                        imgpartyworkingsystematicallyYes,
                        imgpartyworkingsystematicallyNo, imgpartyworkingsystematicallyNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgparty_working_systematicallyNo:
                leaseInspection.setpartyworkingsystematically("false");
                leaseInspection.setpartyworkingsystematically(setToogleButton(leaseInspection
                                .ispartyworkingsystematically(),
                        imgpartyworkingsystematicallyYes,
                        imgpartyworkingsystematicallyNo, imgpartyworkingsystematicallyNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgparty_working_systematicallyNa:
                leaseInspection.setpartyworkingsystematically("N/A");
                leaseInspection.setpartyworkingsystematically(setToogleButton(leaseInspection
                                .ispartyworkingsystematically(),
                        imgpartyworkingsystematicallyYes,
                        imgpartyworkingsystematicallyNo, imgpartyworkingsystematicallyNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgmode_of_transportYes:
                leaseInspection.setmodeoftransport("true");
                leaseInspection.setmodeoftransport(setToogleButton(leaseInspection
                                .ismodeoftransport(), imgmodeoftransportYes,
                        imgmodeoftransportNo, imgmodeoftransportNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgmode_of_transportNo:
                leaseInspection.setmodeoftransport("false");
                leaseInspection.setmodeoftransport(setToogleButton(leaseInspection
                                .ismodeoftransport(), imgmodeoftransportYes,
                        imgmodeoftransportNo, imgmodeoftransportNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgmode_of_transportNa:
                leaseInspection.setmodeoftransport("N/A");
                leaseInspection.setmodeoftransport(setToogleButton(leaseInspection
                                .ismodeoftransport(), imgmodeoftransportYes,
                        imgmodeoftransportNo, imgmodeoftransportNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgmaintaining_machingYes:
                leaseInspection.setmaintainingmaching("true");
                leaseInspection.setmaintainingmaching(setToogleButton(leaseInspection
                                .ismaintainingmaching(), imgmaintainingmachingYes,
                        imgmaintainingmachingNo, imgmaintainingmachingNa));
                // Yes reveals the exemption panel and No or N/A hide it, the same rule showDetails
                // applies when loading.
                llLaidDownExemption.setVisibility(View.VISIBLE);
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgmaintaining_machingNo:
                leaseInspection.setmaintainingmaching("false");
                leaseInspection.setmaintainingmaching(setToogleButton(leaseInspection
                                .ismaintainingmaching(), imgmaintainingmachingYes,
                        imgmaintainingmachingNo, imgmaintainingmachingNa));
                llLaidDownExemption.setVisibility(View.GONE);
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgmaintaining_machingNa:
                leaseInspection.setmaintainingmaching("N/A");
                leaseInspection.setmaintainingmaching(setToogleButton(leaseInspection
                                .ismaintainingmaching(), imgmaintainingmachingYes,
                        imgmaintainingmachingNo, imgmaintainingmachingNa));
                llLaidDownExemption.setVisibility(View.GONE);
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imglease_worked_continuouslyYes:
                leaseInspection.setleaseworkedcontinuously("true");
                leaseInspection.setleaseworkedcontinuously(setToogleButton(leaseInspection
                        .isleaseworkedcontinuously(),
                        imgleaseworkedcontinuouslyYes,
                        imgleaseworkedcontinuouslyNo, imgleaseworkedcontinuouslyNa));
                // Only the No answer for continuous working shows the idle-period panel; Yes here
                // and N/A below hide it.
                llNoContinousWork.setVisibility(View.GONE);
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imglease_worked_continuouslyNo:
                leaseInspection.setleaseworkedcontinuously("false");
                leaseInspection.setleaseworkedcontinuously(setToogleButton(leaseInspection
                        .isleaseworkedcontinuously(),
                        imgleaseworkedcontinuouslyYes,
                        imgleaseworkedcontinuouslyNo, imgleaseworkedcontinuouslyNa));
                // The idle-period panel becomes visible, but the text in its fields is not cleared
                // when it is hidden again.
                llNoContinousWork.setVisibility(View.VISIBLE);
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imglease_worked_continuouslyNa:
                leaseInspection.setleaseworkedcontinuously("N/A");
                leaseInspection.setleaseworkedcontinuously(setToogleButton(leaseInspection
                        .isleaseworkedcontinuously(),
                        imgleaseworkedcontinuouslyYes,
                        imgleaseworkedcontinuouslyNo, imgleaseworkedcontinuouslyNa));
                llNoContinousWork.setVisibility(View.GONE);
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgRoyalty_other_duesYes:
                leaseInspection.setRoyaltyotherdues("true");
                leaseInspection.setRoyaltyotherdues(setToogleButton(leaseInspection
                                .isRoyaltyotherdues(), imgRoyaltyotherduesYes,
                        imgRoyaltyotherduesNo, imgRoyaltyotherduesNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgRoyalty_other_duesNo:
                leaseInspection.setRoyaltyotherdues("false");
                leaseInspection.setRoyaltyotherdues(setToogleButton(leaseInspection
                                .isRoyaltyotherdues(), imgRoyaltyotherduesYes,
                        imgRoyaltyotherduesNo, imgRoyaltyotherduesNa));
                leaseInspection.setOtherFormFilled(true);
                break;
            case R.id.imgRoyalty_other_duesNa:
                leaseInspection.setRoyaltyotherdues("N/A");
                leaseInspection.setRoyaltyotherdues(setToogleButton(leaseInspection
                                .isRoyaltyotherdues(), imgRoyaltyotherduesYes,
                        imgRoyaltyotherduesNo, imgRoyaltyotherduesNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            // Two-state group: null is passed for the N/A view, so only the Yes and No images are
            // repainted.
            case R.id.imgreturns_submitted_regularlyYes:
                leaseInspection.setIs_lessee_returns_submitted("true");
                leaseInspection.setIs_lessee_returns_submitted(setToogleButton(leaseInspection
                                .getIs_lessee_returns_submitted(),
                        imgreturns_submitted_regularlyYes,
                        imgreturns_submitted_regularlyNo, null));
                leaseInspection.setOtherFormFilled(true);
                break;
            case R.id.imgreturns_submitted_regularlyNo:
                leaseInspection.setIs_lessee_returns_submitted("false");
                leaseInspection.setIs_lessee_returns_submitted(setToogleButton(leaseInspection
                                .getIs_lessee_returns_submitted(),
                        imgreturns_submitted_regularlyYes,
                        imgreturns_submitted_regularlyNo, null));
                leaseInspection.setOtherFormFilled(true);
                break;
            case R.id.imgtriplicate_passYes:
                leaseInspection.settriplicatepass("true");
                leaseInspection.settriplicatepass(setToogleButton(leaseInspection
                        .gettriplicatepass(),
                        imgtriplicate_passYes,
                        imgtriplicate_passNo, null));
                leaseInspection.setOtherFormFilled(true);
                break;
            case R.id.imgtriplicate_passNo:
                leaseInspection.settriplicatepass("false");
                leaseInspection.settriplicatepass(setToogleButton(leaseInspection
                        .gettriplicatepass(),
                        imgtriplicate_passYes,
                        imgtriplicate_passNo, null));
                leaseInspection.setOtherFormFilled(true);
                break;

            // The exemption answer can be changed only while its panel is visible, and its value
            // stays in the model after machining is set to No or N/A.
            case R.id.imgExemptionYes:
                leaseInspection.setLaidDownExemption("true");
                leaseInspection.setLaidDownExemption(setToogleButton(leaseInspection
                                .isLaidDownExemption(), imgExemptionYes,
                        imgExemptionNo, imgExemptionNa));
                leaseInspection.setOtherFormFilled(true);
                break;

            case R.id.imgExemptionNo:
                leaseInspection.setLaidDownExemption("false");
                leaseInspection.setLaidDownExemption(setToogleButton(leaseInspection
                                .isLaidDownExemption(), imgExemptionYes,
                        imgExemptionNo, imgExemptionNa));
                leaseInspection.setOtherFormFilled(true);
                break;
            case R.id.imgExemptionNa:
                leaseInspection.setLaidDownExemption("N/A");
                leaseInspection.setLaidDownExemption(setToogleButton(leaseInspection
                                .isLaidDownExemption(), imgExemptionYes,
                        imgExemptionNo, imgExemptionNa));
                leaseInspection.setOtherFormFilled(true);
                break;


        }
    }

    /**
     * Starts from the current time, overwrites year, month and day, and writes the result in
     * server format, colored blue to set it apart from the placeholder. The month is zero-based.
     * Calendar is lenient, so an out-of-range day rolls over: month 1 with day 30 lands in month
     * 2, day 1 or 2 depending on leap year. rId is not read.
     */
    void setDate(int year, int month, int day, String rId) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        tvlast_return_submittedDate.setText(serverDateFormat.format(cal.getTime()));
        tvlast_return_submittedDate.setTextColor(getResources().getColor(R.color.blue_text));
    }

    /**
     * Opens the date picker. The chosen date comes back through onDatePass, because this activity
     * implements DatePickerFragment.OnDatePass.
     */
    public void onSetLastReturnDate(View v) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(getFragmentManager(), "");
    }

    /**
     * Today's date formatted by UMApp's getStandardDate, called with false as its flag.
     */
    public String getCurrentDate() {
        Date d = Calendar.getInstance().getTime();

        return UMApp.getApp().getStandardDate(d, false);
    }

    /**
     * Day and month arrive as strings and go through Integer.parseInt, so non-numeric text throws
     * NumberFormatException. The month goes straight to setDate, which treats it as zero-based, so
     * "0" means January.
     */
    @Override
    public void onDatePass(String date, String month, int year) {
        setDate(year,Integer.parseInt(month),Integer.parseInt(date),"");
    }
}
