/*
 * Shows one page of a lease technical inspection form and keeps a single Leasetechnicalreports
 * object, passed in through the fragment arguments, in step with what the user taps. onCreate
 * reads the report, onCreateView binds every widget, and then fillSpinners and initControls copy
 * the saved answers back into the widgets. Taps on yes/no/N/A images and option tiles write
 * straight into the report through setToogleButton and onDistrictChange, while the officer choice
 * goes out to CreateFSOrderOfficerActivity and comes back through onActivityResult. A caller runs
 * onSubmitClick and then reads isOnSubmitSuccess. onPause writes the report to the local database
 * as a draft only after setFromHomeBtnPress(true) and while no officer picker is open.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.flyingsquad.CreateFSOrderOfficerActivity;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.JSONParser;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every handler reads and writes the same report instance, so tapped answers reach it at once. The
 * two text boxes and the rejection spinner are copied into it only in onSubmitClick and onPause.
 */
public class CreateSpotInspectionform6 extends Fragment implements View.OnClickListener {

    /**
     * Three groups of three images, each acting as a yes/no/N/A choice whose lit image mirrors one
     * string field of the report.
     */
    private ImageView imgrecommendquarryrenewalYes, imgrecommendquarryrenewalNo, imgrecommendquarryrenewalNa, imgareaoverlappingYes, imgareaoverlappingNo,
            imgareaoverlappingNa, imgConsideringAbovePointsYes,
            imgConsideringAbovePointsNo, imgConsideringAbovePointsNa;
    private TextView tvConsideringAbovePoints;
    private EditText editPartial, editTotal;
    private TypefaceTextView tvrecommendquarryrenewal, tvareaoverlapping;
    private TextView tvPartial, tvTotal, tvRecommendationOfArea;
    private LinearLayout llMajorContainer, llMinorContainer, llFallsUnder22BContainer, llSelectOfficers;
    private ScrollView scrollview;
    private Spinner spApplicationRecomandRejection;
    private TextView tvApplicationRecomandRejection, tvSelectOfficer, tvSelectOfficerLabel, tvDepositShallow, tvBaseonAboveCriteria, tvSpecificMinerals;
    private TextView tvBaseonAboveCriteriaOptiona22d, tvBaseonAboveCriteriaOptionb22d, tvisolated, tvshallow;
    private ProgressDialog pd;
    private Leasetechnicalreports leasetechnicalreport;
    /**
     * fromHomeBtnPress is set from outside and cleared in every onPause; forOfficers is true while
     * the officer picker is open, so leaving for the picker does not trigger a draft save.
     */
    private boolean checkForEmpty = true, uploadStarted = false, fromHomeBtnPress = false, forOfficers = false;
    private CheckBox cbSelectOfficer;
    /**
     * Result of the last onSubmitClick; it stays false until that method first completes its
     * checks.
     */
    private boolean onSubmitSuccess;
    /**
     * Spinner positions map one to one onto this array, and index 0 is the placeholder that never
     * gets stored. The saved reason is the entry's text, so changing an entry's wording makes
     * drafts that hold the old text reopen on the placeholder.
     */
    String[] RecomandRejection = new String[]{"Select reasons", "Premature", "Govt. areas amount is considerate & uncleared.", "Financial resouses is not sound", "Prior application is more sound",
            "Falls in reserve block", "Area will be concered for mineral exploitataion by aquring additional  captive meins."

    };


    /**
     * The report travels as a Serializable under the key "data", which is the key onCreate reads
     * back.
     */
    public static CreateSpotInspectionform6 newInstance(int page, String title, Leasetechnicalreports report) {
        CreateSpotInspectionform6 myFragment = new CreateSpotInspectionform6();

        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        args.putSerializable("data", report);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the report stays null, and onCreateView's helpers use it with no null
        // check, so the fragment has to be built through newInstance with a non-null report.
        Bundle args = getArguments();
        if (args != null) {
            leasetechnicalreport = (Leasetechnicalreports) args.getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_createspot_inspection6, container, false);

        llMinorContainer = (LinearLayout) view.findViewById(R.id.llMinorContainer);
        llMajorContainer = (LinearLayout) view.findViewById(R.id.llMajorContainer);

        imgrecommendquarryrenewalYes = (ImageView) view.findViewById(R.id.imgrecommend_quarry_renewalYes);
        imgrecommendquarryrenewalNo = (ImageView) view.findViewById(R.id.imgrecommend_quarry_renewalNo);
        imgrecommendquarryrenewalNa = (ImageView) view.findViewById(R.id.imgrecommend_quarry_renewalNa);
        tvrecommendquarryrenewal = (TypefaceTextView) view.findViewById(R.id.tvrecommend_quarry_renewal);

        imgareaoverlappingYes = (ImageView) view.findViewById(R.id.imgarea_overlappingYes);
        imgareaoverlappingNo = (ImageView) view.findViewById(R.id.imgarea_overlappingNo);
        imgareaoverlappingNa = (ImageView) view.findViewById(R.id.imgarea_overlappingNa);
        tvareaoverlapping = (TypefaceTextView) view.findViewById(R.id.tvarea_overlapping);
        scrollview=(ScrollView)view.findViewById(R.id.scrollview);
        editPartial = (EditText) view.findViewById(R.id.editPartial);
        tvPartial = (TypefaceTextView) view.findViewById(R.id.tvPartial);
        editTotal = (EditText) view.findViewById(R.id.editTotal);
        tvTotal = (TypefaceTextView) view.findViewById(R.id.tvTotal);
        tvRecommendationOfArea = (TypefaceTextView) view.findViewById(R.id.tvRecommendationOfArea);

        imgConsideringAbovePointsYes = (ImageView) view.findViewById(R.id.imgConsideringAbovePointsYes);
        imgConsideringAbovePointsNo = (ImageView) view.findViewById(R.id.imgConsideringAbovePointsNo);
        imgConsideringAbovePointsNa = (ImageView) view.findViewById(R.id.imgConsideringAbovePointsNa);
        tvConsideringAbovePoints = (TypefaceTextView) view.findViewById(R.id.tvConsideringAbovePoints);
        spApplicationRecomandRejection = (Spinner) view.findViewById(R.id.spApplicationRecomandRejection);
        tvApplicationRecomandRejection = (TypefaceTextView) view.findViewById(R.id.tvApplicationRecomandRejection);
        tvBaseonAboveCriteriaOptionb22d = (TypefaceTextView) view.findViewById(R.id.tvBaseonAboveCriteriaOptionb22d);
        tvBaseonAboveCriteriaOptiona22d = (TypefaceTextView) view.findViewById(R.id.tvBaseonAboveCriteriaOptiona22d);

        tvBaseonAboveCriteria = (TypefaceTextView) view.findViewById(R.id.tvBaseonAboveCriteria);
        tvshallow = (TypefaceTextView) view.findViewById(R.id.tvshallow);
        tvisolated = (TypefaceTextView) view.findViewById(R.id.tvisolated);
        tvDepositShallow = (TypefaceTextView) view.findViewById(R.id.tvDepositShallow);
        tvSpecificMinerals = (TypefaceTextView) view.findViewById(R.id.tvSpecificMinerals);
        llFallsUnder22BContainer = (LinearLayout) view.findViewById(R.id.llFallsUnder22BContainer);
        llSelectOfficers = (LinearLayout) view.findViewById(R.id.llSelectOfficers);

        tvSelectOfficer = (TextView) view.findViewById(R.id.tvSelectOfficer);
        tvSelectOfficerLabel = (TextView) view.findViewById(R.id.tvSelectOfficerLabel);

        cbSelectOfficer = (CheckBox) view.findViewById(R.id.cbSelectOfficer);

        // Both helpers run only after all the findViewById calls above, because they read and
        // write those fields and the report.
        fillSpinners();
        initControls();
        return view;
    }


    private void initControls() {
        // This changes the soft input mode of the whole host window, not only this fragment: the
        // keyboard is shown and the layout is resized so the edit boxes stay above it.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Text is restored only when a value was stored, so a new report keeps the layout's
        // default text.
        if (leasetechnicalreport.getRecommendation_of_the_area_partial() != null) {
            editPartial.setText(leasetechnicalreport.getRecommendation_of_the_area_partial());
        }
        if (leasetechnicalreport.getRecommendation_of_the_area_total() != null) {
            editTotal.setText(leasetechnicalreport.getRecommendation_of_the_area_total());
        }
        // Passing the stored answer through setToogleButton both paints the images and writes back
        // what it returns. A new report with no answer therefore ends up holding "N/A".
        leasetechnicalreport.setIs_grant_recommend_by_you(setToogleButton(leasetechnicalreport.getIs_grant_recommend_by_you(), imgConsideringAbovePointsYes, imgConsideringAbovePointsNo
                , imgConsideringAbovePointsNa));

        // A grey frame marks the chosen tile, and only "22D(B)" reveals the extra container. Any
        // other stored string, such as "22d(b)", leaves both tiles plain and the container hidden,
        // because the comparison is exact.
        if (leasetechnicalreport.getFallsUnder22() != null) {
            tvBaseonAboveCriteriaOptiona22d.setBackgroundResource(leasetechnicalreport.getFallsUnder22().equals("22D(A)") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            tvBaseonAboveCriteriaOptionb22d.setBackgroundResource(leasetechnicalreport.getFallsUnder22().equals("22D(B)") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            llFallsUnder22BContainer.setVisibility(leasetechnicalreport.getFallsUnder22().equals("22D(B)") ? View.VISIBLE : View.GONE);
        }

        // Same exact-match rule as above; only "isolated" or "shallow" highlights a tile.
        if (leasetechnicalreport.getDeposit_nature() != null) {
            tvisolated.setBackgroundResource(leasetechnicalreport.getDeposit_nature().equals("isolated") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
            tvshallow.setBackgroundResource(leasetechnicalreport.getDeposit_nature().equals("shallow") ? R.drawable.frame_road_work_grey : R.drawable.frame_road_work);
        }

        // extraDetails holds JSON that is parsed into a Stokiest, and an empty string skips
        // parsing. When an officer list is present, even an empty one, the checkbox is checked and
        // the texts follow its size, e.g. three officers give "3 Officers selected".
        if (leasetechnicalreport.getExtraDetails() != null && !leasetechnicalreport.getExtraDetails().isEmpty()) {
            Stokiest stokiest = JSONParser.unmarshall(leasetechnicalreport.getExtraDetails(), Stokiest.class);
            if (stokiest.getUserIds() != null)
                leasetechnicalreport.setUserIds(stokiest.getUserIds());
            if (stokiest.getOfficerslist() != null) {
                leasetechnicalreport.setOfficerslist(stokiest.getOfficerslist());
                cbSelectOfficer.setChecked(true);
                tvSelectOfficerLabel.setText(leasetechnicalreport.getOfficerslist() != null && leasetechnicalreport.getOfficerslist().size() > 0 ? R.string.selected_officer_ : R.string.select_officer_);
                tvSelectOfficer.setText(leasetechnicalreport.getOfficerslist().size() + " Officers selected");
            }
        }

        // Every tile and image below sends its taps to onClick, which tells them apart by view id.
        imgConsideringAbovePointsNo.setOnClickListener(this);
        imgConsideringAbovePointsNa.setOnClickListener(this);
        imgConsideringAbovePointsYes.setOnClickListener(this);
        tvisolated.setOnClickListener(this);
        tvshallow.setOnClickListener(this);
        tvBaseonAboveCriteriaOptiona22d.setOnClickListener(this);
        tvBaseonAboveCriteriaOptionb22d.setOnClickListener(this);
        imgrecommendquarryrenewalYes.setOnClickListener(this);
        imgrecommendquarryrenewalNo.setOnClickListener(this);
        imgrecommendquarryrenewalNa.setOnClickListener(this);
        imgareaoverlappingYes.setOnClickListener(this);
        imgareaoverlappingNo.setOnClickListener(this);
        imgareaoverlappingNa.setOnClickListener(this);
        llSelectOfficers.setOnClickListener(this);
        // Same paint-and-normalise step as for the grant answer, so a null renewal or overlap
        // answer is stored as "N/A".
        leasetechnicalreport.setRecommend_quarry_renewal(setToogleButton(leasetechnicalreport.isRecommend_quarry_renewal(), imgrecommendquarryrenewalYes, imgrecommendquarryrenewalNo
                , imgrecommendquarryrenewalNa));
        leasetechnicalreport.setArea_overlapping(setToogleButton(leasetechnicalreport.isArea_overlapping(), imgareaoverlappingYes, imgareaoverlappingNo
                , imgareaoverlappingNa));

        // Runs last and needs a non-null lease type on the report.
        setVisibility();
    }

    // Highlights the chosen yes/no/N/A button; a missing answer defaults to "N/A".
    private String setToogleButton(String choice, ImageView imgYes, ImageView imgNo, ImageView imgNa) {
        if (choice == null) {
            imgYes.setImageResource(R.drawable.btn_yes_normal_small);
            imgNo.setImageResource(R.drawable.btn_no_normal_small);
            imgNa.setImageResource(R.drawable.btn_na_act_small);

            return "N/A";
        } else {
            // A value other than the three known strings, such as "Yes" with a capital letter,
            // lights none of the images but is still returned and stored unchanged.
            imgYes.setImageResource(choice.equals("yes") ? R.drawable.btn_yes_act_small : R.drawable.btn_yes_normal_small);
            imgNo.setImageResource(choice.equals("no") ? R.drawable.btn_no_act_small : R.drawable.btn_no_normal_small);
            imgNa.setImageResource(choice.equals("N/A") ? R.drawable.btn_na_act_small : R.drawable.btn_na_normal_small);

            return choice;
        }
    }

    public void setVisibility() {
        // Any casing of "minor" shows the minor block, and every other value shows the major
        // block.
        if (leasetechnicalreport.getLease_type().equalsIgnoreCase("minor")) {
            llMinorContainer.setVisibility(View.VISIBLE);
            llMajorContainer.setVisibility(View.GONE);
        } else {
            llMajorContainer.setVisibility(View.VISIBLE);
            llMinorContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // In each yes/no/N/A case the setter first stores the tapped value, then setToogleButton
        // repaints the group and returns that same value, which is stored again. The net effect is
        // that the tapped value is saved and only its image is lit.
        switch (v.getId()) {
            case R.id.imgConsideringAbovePointsNa:
                leasetechnicalreport.setIs_grant_recommend_by_you("N/A");
                leasetechnicalreport.setIs_grant_recommend_by_you(setToogleButton(leasetechnicalreport.getIs_grant_recommend_by_you(), imgConsideringAbovePointsYes, imgConsideringAbovePointsNo
                        , imgConsideringAbovePointsNa));
                break;
            case R.id.imgConsideringAbovePointsNo:
                leasetechnicalreport.setIs_grant_recommend_by_you("no");
                leasetechnicalreport.setIs_grant_recommend_by_you(setToogleButton(leasetechnicalreport.getIs_grant_recommend_by_you(), imgConsideringAbovePointsYes, imgConsideringAbovePointsNo
                        , imgConsideringAbovePointsNa));
                break;
            case R.id.imgConsideringAbovePointsYes:
                leasetechnicalreport.setIs_grant_recommend_by_you("yes");
                leasetechnicalreport.setIs_grant_recommend_by_you(setToogleButton(leasetechnicalreport.getIs_grant_recommend_by_you(), imgConsideringAbovePointsYes, imgConsideringAbovePointsNo
                        , imgConsideringAbovePointsNa));
                break;
            case R.id.imgarea_overlappingNa:
                leasetechnicalreport.setArea_overlapping("N/A");
                leasetechnicalreport.setArea_overlapping(setToogleButton(leasetechnicalreport.isArea_overlapping(), imgareaoverlappingYes, imgareaoverlappingNo
                        , imgareaoverlappingNa));
                break;
            case R.id.imgarea_overlappingNo:
                leasetechnicalreport.setArea_overlapping("no");
                leasetechnicalreport.setArea_overlapping(setToogleButton(leasetechnicalreport.isArea_overlapping(), imgareaoverlappingYes, imgareaoverlappingNo
                        , imgareaoverlappingNa));
                break;
            case R.id.imgarea_overlappingYes:
                leasetechnicalreport.setArea_overlapping("yes");
                leasetechnicalreport.setArea_overlapping(setToogleButton(leasetechnicalreport.isArea_overlapping(), imgareaoverlappingYes, imgareaoverlappingNo
                        , imgareaoverlappingNa));
                break;
            case R.id.imgrecommend_quarry_renewalNa:
                leasetechnicalreport.setRecommend_quarry_renewal("N/A");
                leasetechnicalreport.setRecommend_quarry_renewal(setToogleButton(leasetechnicalreport.isRecommend_quarry_renewal(), imgrecommendquarryrenewalYes, imgrecommendquarryrenewalNo
                        , imgrecommendquarryrenewalNa));
                break;
            case R.id.imgrecommend_quarry_renewalNo:
                leasetechnicalreport.setRecommend_quarry_renewal("no");
                leasetechnicalreport.setRecommend_quarry_renewal(setToogleButton(leasetechnicalreport.isRecommend_quarry_renewal(), imgrecommendquarryrenewalYes, imgrecommendquarryrenewalNo
                        , imgrecommendquarryrenewalNa));
                break;
            case R.id.imgrecommend_quarry_renewalYes:
                leasetechnicalreport.setRecommend_quarry_renewal("yes");
                leasetechnicalreport.setRecommend_quarry_renewal(setToogleButton(leasetechnicalreport.isRecommend_quarry_renewal(), imgrecommendquarryrenewalYes, imgrecommendquarryrenewalNo
                        , imgrecommendquarryrenewalNa));
                break;
            // forOfficers is set before leaving so that the onPause caused by opening the picker
            // skips the draft save. The current selection is passed along so the picker receives
            // what was chosen earlier.
            case R.id.llSelectOfficers:
                forOfficers = true;
                Intent intent = new Intent(getActivity(), CreateFSOrderOfficerActivity.class);
                if (leasetechnicalreport.getOfficerslist() != null)
                    intent.putExtra("selected_users", leasetechnicalreport.getOfficerslist());
                if (leasetechnicalreport.getUserIds() != null)
                    intent.putExtra("selected_ids", leasetechnicalreport.getUserIds());

                startActivityForResult(intent, RC_GET_SELECTED_OFFICERS);
                break;

            // The four option tiles share one handler that switches on the tapped view's id.
            case R.id.tvBaseonAboveCriteriaOptiona22d:
                onDistrictChange(v);
                break;
            case R.id.tvBaseonAboveCriteriaOptionb22d:
                onDistrictChange(v);
                break;
            case R.id.tvisolated:
                onDistrictChange(v);
                break;
            case R.id.tvshallow:
                onDistrictChange(v);
                break;

        }

    }

    /**
     * Builds the spinner list from RecomandRejection and finds the stored reason by exact text
     * match. For example, a stored "Premature" selects index 1, while a null or unmatched reason
     * selects the placeholder at index 0.
     */
    private void fillSpinners() {
        List<String> list = new ArrayList<>();
        String selectedrecomand = null;

        if (leasetechnicalreport.getRejection_reajons() != null)
            selectedrecomand = leasetechnicalreport.getRejection_reajons();

        int selectedIndexRecomand = 0;
        for (int i = 0; i < RecomandRejection.length; i++) {
            list.add(RecomandRejection[i]);
            if (selectedrecomand != null && selectedrecomand.equals(RecomandRejection[i]))
                selectedIndexRecomand = i;
        }
        // The closed spinner uses item_spinner_dropdown and the open list uses item_spinner; both
        // layouts must contain a tv_item text view.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_dropdown, R.id.tv_item, list);
        dataAdapter.setDropDownViewResource(R.layout.item_spinner);

        spApplicationRecomandRejection.setAdapter(dataAdapter);
        spApplicationRecomandRejection.setSelection(selectedIndexRecomand);

        // Only recolours the closed spinner's text: black for the placeholder at position 0 and
        // blue for a real reason. Nothing is written to the report here, because saving reads the
        // spinner position later.
        spApplicationRecomandRejection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View txt, int i, long l) {
                if (txt != null) {
                    TypefaceTextView tv = (TypefaceTextView) txt.findViewById(R.id.tv_item);
                    if (i == 0)
                        tv.setTextColor(Color.parseColor("#000000"));
                    else
                        tv.setTextColor(getResources().getColor(R.color.blue_text));
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The checks run in a fixed order: deposit nature first, then the 22D choice. Only the first
     * missing one is marked red and scrolled to, and onSubmitSuccess is set to false for the host
     * to read. The rejection reason is taken from the spinner here, the same way onPause does.
     */
    public void onSubmitClick(View view) {
        // checkForEmptyRadios treats both null and "" as missing, so a tile must have been tapped
        // or restored.
        if (checkForEmptyRadios(leasetechnicalreport.getDeposit_nature())) {
            tvDepositShallow.setTextColor(getResources().getColor(R.color.black));
        } else {
            tvDepositShallow.setTextColor(getResources().getColor(R.color.delete_color));
            scrollview.scrollTo((int) tvDepositShallow.getX(), (int) tvDepositShallow.getY());
            onSubmitSuccess = false;
            return;
        }
        if (checkForEmptyRadios(leasetechnicalreport.getFallsUnder22())) {
            tvBaseonAboveCriteria.setTextColor(getResources().getColor(R.color.black));
        } else {
            tvBaseonAboveCriteria.setTextColor(getResources().getColor(R.color.delete_color));
            scrollview.scrollTo((int) tvBaseonAboveCriteria.getX(), (int) tvBaseonAboveCriteria.getY());
            onSubmitSuccess = false;
            return;

        }
        EditText[] que = new EditText[]{editTotal, editPartial,};
        TextView[] tv = new TextView[]{tvTotal, tvPartial};

        // Only non-empty text overwrites the report, so clearing a box leaves the earlier stored
        // value in place.
        if (editPartial.getText().toString() != null && !editPartial.getText().toString().isEmpty()) {
            leasetechnicalreport.setRecommendation_of_the_area_partial(editPartial.getText().toString());
        }

        if (editTotal.getText().toString() != null && !editTotal.getText().toString().isEmpty()) {
            leasetechnicalreport.setRecommendation_of_the_area_total(editTotal.getText().toString());
        }

        // Position 0 leaves any earlier reason untouched; any other position stores that entry's
        // text, e.g. position 5 stores "Falls in reserve block".
        if (spApplicationRecomandRejection.getSelectedItemPosition() != 0)
            leasetechnicalreport.setRejection_reajons(RecomandRejection[spApplicationRecomandRejection.getSelectedItemPosition()]);

        // Refreshes extraDetails from getExtraString; initControls parses this field back through
        // JSONParser to restore officers and user ids.
        leasetechnicalreport.setExtraDetails(leasetechnicalreport.getExtraString());
        onSubmitSuccess = true;


    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(getActivity());
    }

    /**
     * Walks the two parallel arrays in order, which must be the same length. The first empty box
     * turns its label red and scrolls to it, labels before it are reset to black, and labels after
     * it are left as they were.
     */
    private boolean checkForEmpty(EditText[] que, TextView[] tv) {
        for (int i = 0; i < que.length; i++) {
            if (que[i].getText().toString().isEmpty()) {
                tv[i].setTextColor(getResources().getColor(R.color.delete_color));
                scrollview.scrollTo((int) tv[i].getX(), (int) tv[i].getY());

                return false;
            } else
                tv[i].setTextColor(getResources().getColor(R.color.black));
        }
        return true;
    }

    /**
     * Returns true only for a non-null, non-empty string.
     */
    private boolean checkForEmptyRadios(String que) {
        if (que == null) {
            return false;
        } else
            return !que.isEmpty();

    }

    /**
     * Each pair of tiles acts as a single choice: the tapped tile goes grey, its sibling is reset,
     * and the literal string stored is the one initControls later compares with equals.
     */
    public void onDistrictChange(View view) {
        switch (view.getId()) {
            case R.id.tvBaseonAboveCriteriaOptiona22d:
                tvBaseonAboveCriteriaOptiona22d.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvBaseonAboveCriteriaOptionb22d.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setFallsUnder22("22D(A)");
                // Choosing 22D(A) hides the 22D(B) container, and 22D(B) shows it again below.
                llFallsUnder22BContainer.setVisibility(View.GONE);
                break;
            case R.id.tvBaseonAboveCriteriaOptionb22d:
                tvBaseonAboveCriteriaOptionb22d.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvBaseonAboveCriteriaOptiona22d.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setFallsUnder22("22D(B)");
                llFallsUnder22BContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.tvisolated:
                tvisolated.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvshallow.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setDeposit_nature("isolated");
                break;

            case R.id.tvshallow:
                tvshallow.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvisolated.setBackgroundResource(R.drawable.frame_road_work);
                leasetechnicalreport.setDeposit_nature("shallow");
                break;
        }
    }


    /**
     * Stamps the date, refreshes extraDetails and writes the report. A SQLException is only
     * printed, and the dialog is shown in either case.
     */
    private void saveInDraft() {
        final AlertDialog alert;
         if (leasetechnicalreport != null) {
            try {
                leasetechnicalreport.setCreated_at(getCurrentDate());
                leasetechnicalreport.setExtraDetails(leasetechnicalreport.getExtraString());
                UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            alert = new AlertDialog(getActivity());
            alert.setTitle("Lease Technical Inspection");
            alert.setMessage("Your inspection has been saved to draft.");

            // The OK button opens the drafts list titled "My Drafts" and finishes the host
            // activity.
            alert.setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    Intent myIntent = new Intent(getActivity(), ViewLeaseTechnicalDraftInspections.class);
                    myIntent.putExtra("title", "My Drafts");
                    startActivity(myIntent);
                    getActivity().finish();
                }
            });
            alert.show();
        }
    }


    /**
     * Formats the current moment through UMApp's getStandardDate, passing false as its second
     * argument.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        String dateString = UMApp.getApp().getStandardDate(date, false);

        return dateString;
    }

    /**
     * Reflects only the last onSubmitClick, or the value set through the setter below.
     */
    public boolean isOnSubmitSuccess() {
        return onSubmitSuccess;
    }

    public void setOnSubmitSuccess(boolean onSubmitSuccess) {
        this.onSubmitSuccess = onSubmitSuccess;
    }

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

    public boolean isUploadStarted() {
        return uploadStarted;
    }

    public void setUploadStarted(boolean uploadStarted) {
        this.uploadStarted = uploadStarted;
    }

    /**
     * Runs on every pause, but a draft is written only when the caller set fromHomeBtnPress before
     * this pause.
     */
    @Override
    public void onPause() {

        // No save happens while the officer picker is open or while the report is marked as
        // uploading. The text boxes and spinner follow the same copy rules as onSubmitClick.
        if (fromHomeBtnPress && !forOfficers && !leasetechnicalreport.isUploadingStatus()) {
            try {


                if (editPartial.getText().toString() != null && !editPartial.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRecommendation_of_the_area_partial(editPartial.getText().toString());
                }

                if (editTotal.getText().toString() != null && !editTotal.getText().toString().isEmpty()) {
                    leasetechnicalreport.setRecommendation_of_the_area_total(editTotal.getText().toString());
                }


                if (spApplicationRecomandRejection.getSelectedItemPosition() != 0)
                    leasetechnicalreport.setRejection_reajons(RecomandRejection[spApplicationRecomandRejection.getSelectedItemPosition()]);


                // Records this page, 6, as the last incomplete form of the report.
                leasetechnicalreport.setLastIncompleteFormNo(6);

                leasetechnicalreport.setExtraDetails(leasetechnicalreport.getExtraString());

                // The report is written, then stamped with the current date and written again, so
                // the stored copy carries that date.
                UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
                leasetechnicalreport.setCreated_at(getCurrentDate());
                UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
                Toast.makeText(getActivity(), "Saved In Draft", Toast.LENGTH_LONG).show();
            } catch (SQLException e) {
                e.printStackTrace();
                // On failure the user sees a toast, and the flag below is still cleared.
                Toast.makeText(getActivity(), "Draft could not be saved", Toast.LENGTH_LONG).show();
            }

        }
        // Cleared on every pause, so a later ordinary pause saves nothing unless the caller sets
        // the flag again.
        fromHomeBtnPress = false;
        super.onPause();
    }

    public boolean isFromHomeBtnPress() {
        return fromHomeBtnPress;
    }

    public void setFromHomeBtnPress(boolean fromHomeBtnPress) {
        this.fromHomeBtnPress = fromHomeBtnPress;
    }

    /**
     * Shared by startActivityForResult in onClick and the check in onActivityResult, so both must
     * use this same constant.
     */
    private final int RC_GET_SELECTED_OFFICERS = 94;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // forOfficers is cleared for every picker result, with or without data.
        if (requestCode == RC_GET_SELECTED_OFFICERS)
            forOfficers = false;
        // A picker closed without returning data keeps the previous selection and its texts
        // unchanged.
        if (data == null) return;

        if (requestCode == RC_GET_SELECTED_OFFICERS) {
            // Both lists are replaced with whatever comes back, null included. A null or empty
            // officer list resets the prompt texts and unchecks the box.
            ArrayList<InnerUser> officers = (ArrayList<InnerUser>) data.getExtras().getSerializable("selected_users");
            ArrayList uids = (ArrayList) data.getExtras().getSerializable("selected_ids");

            leasetechnicalreport.setOfficerslist(officers);
            leasetechnicalreport.setUserIds(uids);

            if (leasetechnicalreport.getOfficerslist() == null || leasetechnicalreport.getOfficerslist().size() <= 0) {
                tvSelectOfficer.setText(R.string.tap_select_spot_officer);
                tvSelectOfficerLabel.setText(R.string.select_officer_);
            } else {
                tvSelectOfficerLabel.setText(leasetechnicalreport.getOfficerslist() != null && leasetechnicalreport.getOfficerslist().size() > 0 ? R.string.selected_officer_ : R.string.select_officer_);
                // For example, two returned officers give "2 Officer selected" and a checked box.
                tvSelectOfficer.setText(leasetechnicalreport.getOfficerslist().size() + " Officer selected");
            }
            cbSelectOfficer.setChecked(leasetechnicalreport.getOfficerslist() == null || leasetechnicalreport.getOfficerslist().size() <= 0 ? false : true);
        }
    }
}
