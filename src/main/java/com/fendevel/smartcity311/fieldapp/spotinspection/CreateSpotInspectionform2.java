/*
 * A fragment showing the second page of a lease technical report form. It receives a
 * Leasetechnicalreports object through its arguments, fills twelve EditTexts from the object's
 * non-null values, and shows either the minor or the major container depending on the lease type.
 * When a submit or draft save happens, non-empty text is copied back into that same object. Calls
 * run in order: newInstance stores the report, onCreate reads it back, then onCreateView binds the
 * views and calls initControls. On pause, if the home-button flag has been set, the report is also
 * written to the database as a draft.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class CreateSpotInspectionform2 extends Fragment {

    private EditText editAverageThickness;
    private EditText editChemicalanalysis;
    private EditText editGeologicalFormation;
    private EditText editGradeMinerals;
    private EditText editModeOfOccurence;
    private EditText editPhysicalAnalysis;
    private EditText editRelnshipwithoverlaying;
    private EditText editStrikeLength;
    private EditText editgeologicalnature;
    private EditText editoldworkings;
    private EditText editthicknessdeposits;
    private TextView tvAverageThickness;
    private TextView tvChemicalAnalysis;
    private TextView tvGeologicalFormation;
    private TextView tvGradeMinerals;
    private TextView tvModeOfOccurence;
    private TextView tvPhysicalAnalysis;
    private TextView tvQualityOfMaterial;
    private TextView tvRelnshipwithoverlaying;
    private TextView tvStrikeLength;
    private TypefaceTextView tvgeologicalnature;
    private TypefaceTextView tvoldworkings;
    private TypefaceTextView tvthicknessdeposits;
    private TextView tvtotalactualdepositsreserves;
    private ScrollView scrollview;
    private LinearLayout llMajorContainer;
    private LinearLayout llMinorContainer;
    private EditText edittotalactualdepositsreserves;
    /**
     * Starts true; in this class it is only read and written through isCheckForEmpty and
     * setCheckForEmpty.
     */
    private boolean checkForEmpty = true;
    /**
     * Set true by onSubmitClick and not reset anywhere in this class except through
     * setOnSubmitSuccess, so it stays true after the first submit until the caller clears it.
     */
    private boolean onSubmitSuccess;
    /**
     * Arms a single draft save: onPause saves only while this is true and then always sets it back
     * to false, so each save needs a new setFromHomeBtnPress(true).
     */
    private boolean fromHomeBtnPress = false;

    /**
     * This object is shared with whoever holds it, because prefill, submit and draft save all read
     * and change it in place rather than working on a copy.
     */
    Leasetechnicalreports leasetechnicalreport;

    /**
     * Puts the page number, title and report into the arguments Bundle, so the fragment can be
     * rebuilt with them. onCreate reads back only the report, under the key "data", so that key
     * must match in both places.
     */
    public static CreateSpotInspectionform2 newInstance(int page, String title, Leasetechnicalreports leasetechnicalreports) {
        CreateSpotInspectionform2 fragment = new CreateSpotInspectionform2();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        args.putSerializable("data", leasetechnicalreports);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, the report stays null unless setLeasetechnicalreport is
        // called first. initControls would then throw when it dereferences the report.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            leasetechnicalreport = (Leasetechnicalreports) bundle.getSerializable("data");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_createspot_inspection2, container, false);
        editthicknessdeposits = (EditText) view.findViewById(R.id.editthickness_deposits);
        tvthicknessdeposits = (TypefaceTextView) view.findViewById(R.id.tvthickness_deposits);
        editoldworkings = (EditText) view.findViewById(R.id.editold_workings);
        tvoldworkings = (TypefaceTextView) view.findViewById(R.id.tvold_workings);
        editgeologicalnature = (EditText) view.findViewById(R.id.editgeological_nature);
        tvgeologicalnature = (TypefaceTextView) view.findViewById(R.id.tvgeological_nature);
        llMinorContainer = (LinearLayout) view.findViewById(R.id.llMinorContainer);
        llMajorContainer = (LinearLayout) view.findViewById(R.id.llMajorContainer);
        scrollview = (ScrollView) view.findViewById(R.id.scrollview);
        editGradeMinerals = (EditText) view.findViewById(R.id.editGradeMinerals);
        tvGradeMinerals = (TypefaceTextView) view.findViewById(R.id.tvGradeMinerals);
        editPhysicalAnalysis = (EditText) view.findViewById(R.id.editPhysicalAnalysis);
        tvPhysicalAnalysis = (TypefaceTextView) view.findViewById(R.id.tvPhysicalAnalysis);
        editChemicalanalysis = (EditText) view.findViewById(R.id.editChemical_analysis);
        tvChemicalAnalysis = (TypefaceTextView) view.findViewById(R.id.tvChemicalAnalysis);
        tvQualityOfMaterial = (TypefaceTextView) view.findViewById(R.id.tvQualityOfMaterial);
        editAverageThickness = (EditText) view.findViewById(R.id.editAverageThickness);
        tvAverageThickness = (TypefaceTextView) view.findViewById(R.id.tvAverageThickness);
        editStrikeLength = (EditText) view.findViewById(R.id.editStrikeLength);
        tvStrikeLength = (TypefaceTextView) view.findViewById(R.id.tvStrikeLength);
        editRelnshipwithoverlaying = (EditText) view.findViewById(R.id.editRelnshipwithoverlaying);
        tvRelnshipwithoverlaying = (TypefaceTextView) view.findViewById(R.id.tvRelnshipwithoverlaying);
        editModeOfOccurence = (EditText) view.findViewById(R.id.editModeOfOccurence);
        tvModeOfOccurence = (TypefaceTextView) view.findViewById(R.id.tvModeOfOccurence);
        editGeologicalFormation = (EditText) view.findViewById(R.id.editGeologicalFormation);
        tvGeologicalFormation = (TypefaceTextView) view.findViewById(R.id.tvGeologicalFormation);
        edittotalactualdepositsreserves = (EditText) view.findViewById(R.id.edittotalactualdepositsreserves);
        tvtotalactualdepositsreserves = (TextView) view.findViewById(R.id.tvtotalactualdepositsreserves);
        // Must come after every findViewById above, because initControls and setVisibility use all
        // the bound fields.
        initControls();
        return view;
    }

    private void initControls() {
        // adjust resize, keyboard visible
        getActivity().getWindow().setSoftInputMode(20);

        // Each field is filled only when the model value is non-null, so a new report shows empty
        // inputs instead of the text "null".
        if (leasetechnicalreport.getGeological_formation() != null) {
            editGeologicalFormation.setText(leasetechnicalreport.getGeological_formation());
        }
        if (leasetechnicalreport.getMode_of_occurrence() != null) {
            editModeOfOccurence.setText(leasetechnicalreport.getMode_of_occurrence());
        }
        if (leasetechnicalreport.getRelation_with_overlying() != null) {
            editRelnshipwithoverlaying.setText(leasetechnicalreport.getRelation_with_overlying());
        }
        if (leasetechnicalreport.getStrike_length_in_meter() != null) {
            editStrikeLength.setText(leasetechnicalreport.getStrike_length_in_meter());
        }
        if (leasetechnicalreport.getAvg_thickness_observed() != null) {
            editAverageThickness.setText(leasetechnicalreport.getAvg_thickness_observed());
        }
        if (leasetechnicalreport.getChemical_analysis() != null) {
            editChemicalanalysis.setText(leasetechnicalreport.getChemical_analysis());
        }

        if (leasetechnicalreport.getPhysical_analysis() != null) {
            editPhysicalAnalysis.setText(leasetechnicalreport.getPhysical_analysis());
        }
        if (leasetechnicalreport.getGrade_of_mineral() != null) {
            editGradeMinerals.setText(leasetechnicalreport.getGrade_of_mineral());
        }
        if (leasetechnicalreport.getThickness_deposits() != null) {
            editthicknessdeposits.setText(leasetechnicalreport.getThickness_deposits());
        }
        if (leasetechnicalreport.getOld_workings() != null) {
            editoldworkings.setText(leasetechnicalreport.getOld_workings());
        }
        if (leasetechnicalreport.getGeological_nature() != null) {
            editgeologicalnature.setText(leasetechnicalreport.getGeological_nature());
        }
        if (leasetechnicalreport.getTotal_actual_deposits_reserves() != null) {
            edittotalactualdepositsreserves.setText(leasetechnicalreport.getTotal_actual_deposits_reserves());
        }
        // Called last so the container choice is applied to a view whose fields are already
        // filled.
        setVisibility();
    }

    public void setVisibility() {
        // Compared ignoring case, so "Minor" or "MINOR" shows the minor container. Any other
        // value, including an empty string, shows the major one. A null lease type throws here.
        if (leasetechnicalreport.getLease_type().equalsIgnoreCase("minor")) {
            llMinorContainer.setVisibility(View.VISIBLE);
            llMajorContainer.setVisibility(View.GONE);
        } else {
            llMajorContainer.setVisibility(View.VISIBLE);
            llMinorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Copies each input into the report only when its text is non-empty. Clearing a field
     * therefore keeps the earlier stored value instead of erasing it: a saved strike length of
     * "120" stays "120" if the input is emptied. The view parameter is not read.
     */
    public void onSubmitClick(View view) {
        if (editGeologicalFormation.getText().toString() != null && !editGeologicalFormation.getText().toString().isEmpty()) {
            leasetechnicalreport.setGeological_formation(editGeologicalFormation.getText().toString());
        }
        if (editModeOfOccurence.getText().toString() != null && !editModeOfOccurence.getText().toString().isEmpty()) {
            leasetechnicalreport.setMode_of_occurrence(editModeOfOccurence.getText().toString());
        }
        if (editRelnshipwithoverlaying.getText().toString() != null && !editRelnshipwithoverlaying.getText().toString().isEmpty()) {
            leasetechnicalreport.setRelation_with_overlying(editRelnshipwithoverlaying.getText().toString());
        }

        if (editStrikeLength.getText().toString() != null && !editStrikeLength.getText().toString().isEmpty()) {
            leasetechnicalreport.setStrike_length_in_meter(editStrikeLength.getText().toString());
        }

        if (editAverageThickness.getText().toString() != null && !editAverageThickness.getText().toString().isEmpty()) {
            leasetechnicalreport.setAvg_thickness_observed(editAverageThickness.getText().toString());
        }
        if (editChemicalanalysis.getText().toString() != null && !editChemicalanalysis.getText().toString().isEmpty()) {
            leasetechnicalreport.setChemical_analysis(editChemicalanalysis.getText().toString());
        }
        if (editPhysicalAnalysis.getText().toString() != null && !editPhysicalAnalysis.getText().toString().isEmpty()) {
            leasetechnicalreport.setPhysical_analysis(editPhysicalAnalysis.getText().toString());
        }
        if (editGradeMinerals.getText().toString() != null && !editGradeMinerals.getText().toString().isEmpty()) {
            leasetechnicalreport.setGrade_of_mineral(editGradeMinerals.getText().toString());
        }
        if (editthicknessdeposits.getText().toString() != null && !editthicknessdeposits.getText().toString().isEmpty()) {
            leasetechnicalreport.setThickness_deposits(editthicknessdeposits.getText().toString());
        }
        if (editoldworkings.getText().toString() != null && !editoldworkings.getText().toString().isEmpty()) {
            leasetechnicalreport.setOld_workings(editoldworkings.getText().toString());
        }
        if (editgeologicalnature.getText().toString() != null && !editgeologicalnature.getText().toString().isEmpty()) {
            leasetechnicalreport.setGeological_nature(editgeologicalnature.getText().toString());
        }
        if (edittotalactualdepositsreserves.getText().toString() != null && !edittotalactualdepositsreserves.getText().toString().isEmpty()) {
            leasetechnicalreport.setTotal_actual_deposits_reserves(edittotalactualdepositsreserves.getText().toString());
        }
        // Set regardless of how many fields were empty, because this method does no validation.
        onSubmitSuccess = true;
    }

    /**
     * This method is for check that field is not empty
     */
    private boolean checkForEmpty(EditText[] editList, TextView[] tvList) {
        // Walks editList and tvList as parallel arrays, so tvList must be at least as long as
        // editList. At the first empty input, its label turns the delete colour, the scroll view
        // moves to that label, and false is returned. With inputs "a", "", "b", the first label
        // turns black, the second turns the delete colour, and the third is left unchanged.
        for (int count = 0; count < editList.length; count++) {
            if (editList[count].getText().toString().isEmpty()) {
                tvList[count].setTextColor(getResources().getColor(R.color.delete_color));
                // Uses the label's own X and Y inside its parent as the scroll target, so the
                // position is exact only when the label's parent is at the top-left of the scroll
                // content.
                scrollview.scrollTo((int) tvList[count].getX(), (int) tvList[count].getY());
                return false;
            } else {
                // Resets labels of filled inputs, so a label marked on an earlier check goes back
                // to black once its input has text.
                tvList[count].setTextColor(getResources().getColor(R.color.black));
            }
        }
        // Returned only when every input in editList has text. An empty array also returns true.
        return true;
    }

    /**
     * Reports whether onSubmitClick has run since this flag was last cleared. It says nothing
     * about whether the data is complete.
     */
    public boolean isOnSubmitSuccess() {
        return onSubmitSuccess;
    }

    public void setOnSubmitSuccess(boolean onSubmitSuccess) {
        this.onSubmitSuccess = onSubmitSuccess;
    }

    /**
     * Returns the same object this fragment changes, so edits made after this call are visible
     * through the returned reference.
     */
    public Leasetechnicalreports getLeasetechnicalreport() {
        return leasetechnicalreport;
    }

    public void setLeasetechnicalreport(Leasetechnicalreports leasetechnicalreport) {
        this.leasetechnicalreport = leasetechnicalreport;
    }

    public boolean isCheckForEmpty() {
        return checkForEmpty;
    }

    public void setCheckForEmpty(boolean checkForEmpty) {
        this.checkForEmpty = checkForEmpty;
    }

    /**
     * Saves a draft only when fromHomeBtnPress was set before the pause. It uses the same
     * non-empty copy rule as onSubmitClick, so empty inputs keep their earlier model values.
     */
    @Override
    public void onPause() {
        if (fromHomeBtnPress) {
            try {
                if (editGeologicalFormation.getText().toString() != null && !editGeologicalFormation.getText().toString().isEmpty()) {
                    leasetechnicalreport.setGeological_formation(editGeologicalFormation.getText().toString());
                }
                if (editModeOfOccurence.getText().toString() != null && !editModeOfOccurence.getText().toString().isEmpty()) {
                    leasetechnicalreport.setMode_of_occurrence(editModeOfOccurence.getText().toString());
                }
                if (editRelnshipwithoverlaying.getText().toString() != null && !editRelnshipwithoverlaying.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRelation_with_overlying(editRelnshipwithoverlaying.getText().toString());
                }

                if (editStrikeLength.getText().toString() != null && !editStrikeLength.getText().toString().isEmpty()) {
                    leasetechnicalreport.setStrike_length_in_meter(editStrikeLength.getText().toString());
                }

                if (editAverageThickness.getText().toString() != null && !editAverageThickness.getText().toString().isEmpty()) {
                    leasetechnicalreport.setAvg_thickness_observed(editAverageThickness.getText().toString());
                }
                if (editChemicalanalysis.getText().toString() != null && !editChemicalanalysis.getText().toString().isEmpty()) {
                    leasetechnicalreport.setChemical_analysis(editChemicalanalysis.getText().toString());
                }
                if (editPhysicalAnalysis.getText().toString() != null && !editPhysicalAnalysis.getText().toString().isEmpty()) {
                    leasetechnicalreport.setPhysical_analysis(editPhysicalAnalysis.getText().toString());
                }
                if (editGradeMinerals.getText().toString() != null && !editGradeMinerals.getText().toString().isEmpty()) {
                    leasetechnicalreport.setGrade_of_mineral(editGradeMinerals.getText().toString());
                }
                if (editthicknessdeposits.getText().toString() != null && !editthicknessdeposits.getText().toString().isEmpty()) {
                    leasetechnicalreport.setThickness_deposits(editthicknessdeposits.getText().toString());
                }
                if (editoldworkings.getText().toString() != null && !editoldworkings.getText().toString().isEmpty()) {
                    leasetechnicalreport.setOld_workings(editoldworkings.getText().toString());
                }
                if (editgeologicalnature.getText().toString() != null && !editgeologicalnature.getText().toString().isEmpty()) {
                    leasetechnicalreport.setGeological_nature(editgeologicalnature.getText().toString());
                }
                if (edittotalactualdepositsreserves.getText().toString() != null && !edittotalactualdepositsreserves.getText().toString().isEmpty()) {
                    leasetechnicalreport.setTotal_actual_deposits_reserves(edittotalactualdepositsreserves.getText().toString());
                }
                // Records 2 as the last incomplete form number, so the draft can be linked to this
                // page when it is reopened.
                leasetechnicalreport.setLastIncompleteFormNo(2);
                // The report is written twice: first with the form number, then again after
                // created_at is set to the current date. Each write goes through createOrUpdate on
                // the same object.
                UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
                leasetechnicalreport.setCreated_at(getCurrentDate());
                UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
                Toast.makeText(getActivity(), "Saved In Draft", Toast.LENGTH_LONG).show();

            } catch (SQLException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Draft could not be saved", Toast.LENGTH_LONG).show();
            }
        }
        // Cleared whether the save succeeded, failed or was skipped, so a later pause will not
        // save a draft unless the flag is set again.
        fromHomeBtnPress = false;
        super.onPause();
    }

    /**
     * Takes the device's current time and formats it with the application's getStandardDate,
     * passing false as its second argument. The output format is whatever that method returns.
     */
    public String getCurrentDate() {
        Date date = Calendar.getInstance().getTime();
        return UMApp.getApp().getStandardDate(date, false);
    }

    public boolean isFromHomeBtnPress() {
        return fromHomeBtnPress;
    }

    /**
     * The caller sets this to true just before the fragment is paused to ask for one draft save.
     * onPause consumes the flag.
     */
    public void setFromHomeBtnPress(boolean fromHomeBtnPress) {
        this.fromHomeBtnPress = fromHomeBtnPress;
    }
}
