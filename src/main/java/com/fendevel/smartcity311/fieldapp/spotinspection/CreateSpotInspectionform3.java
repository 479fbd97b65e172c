/*
 * Third page of a lease technical report inspection form: a fragment that loads a
 * Leasetechnicalreports object from its arguments, fills the page's inputs from it, and writes
 * user input back into that same object. Yes/no/N/A image triples and the two applicant-type
 * labels change the report at once through onClick, which also shows or hides the sections that
 * depend on those answers. Text fields and the chosen issue date are copied into the report only
 * when onSubmitClick runs, or when onPause runs while fromHomeBtnPress is set, in which case the
 * report is also written to the database as a draft. onCreate must receive a non-null "data"
 * argument before onCreateView, because initControls reads the report without a null check.
 */
package com.fendevel.smartcity311.fieldapp.spotinspection;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.utils.DatePickerFragment;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements View.OnClickListener so one onClick serves all the toggle images and applicant
 * labels, and DatePickerFragment.OnDatePass so a picker elsewhere can hand a date back through
 * onDatePass.
 */
public class CreateSpotInspectionform3 extends Fragment implements View.OnClickListener,DatePickerFragment.OnDatePass {
	private TextView textDateOfIssue,tvApplicantTrader,tvApplicantEnterpreneure,tvTenderQuality,tvProfitabilityRatio,tvBreakevenPoint,tvNotViable,tvViable,tvMineralUnitProjectReport,tvNeedFullCapacity,tvTotalReserves,tvTimeLimit,tvRawMineralFor30Year,tvGradeMinerals,tvPhysicalAnalysis,tvAverageThickness,tvStrikeLength,tvRelnshipwithoverlaying,tvModeOfOccurence,tvGeologicalFormation,tvApplicationTander,tvDetailsofmineralbasedindus,tvSsimslsunit,tvDetailsnumberofdgtd,tvDateOfIssue,tvQualityOfMaterial,tvChemicalAnalysis,tvRawMineral,tvMineralUnits;
	private EditText editcaptiveuse,editRawMineralFor30Year,editGradeMinerals,editPhysicalAnalysis,editAverageThickness,editStrikeLength,editRelnshipwithoverlaying,editModeOfOccurence,editGeologicalFormation,editSsimslsunit,editDetailsnumberofdgtd,editChemicalanalysis,editTimeLimit,editRawMineral,editMineralUnits,editNeedFullCapacity,editTenderQuality,editViable,editNotViable,editBreakevenPoint,editProfitabilityRatio;
	private ImageView imgTotalReservesYes,imgTotalReservesNo,imgTotalReservesNa,imgMineralUnitProjectReportYes,imgMineralUnitProjectReportNo,imgMineralUnitProjectReportNa,imgcapacityinterestapplicantYes,imgcapacityinterestapplicantNo,imgcapacityinterestapplicantNa;
	/**
	 * The report being edited. Getters read from it to prefill the page, and setters, onClick,
	 * onSubmitClick and onPause write into it. The host reads it back through
	 * getLeasetechnicalreport.
	 */
	private Leasetechnicalreports leasetechnicalreport;
	/**
	 * Set to true only at the end of a submit that gets past the applicant-type check. Nothing in
	 * this class sets it back to false except setOnSubmitSuccess, so a host that submits more than
	 * once has to clear it itself.
	 */
	private boolean onSubmitSuccess;
	private LinearLayout llMinorContainer,llMajorContainer,llMineralUnitcapacityYes,llMinUntPrjtRprtYesActionContainer,llTenderQuality;
	private ScrollView scrollview;
	
	private TypefaceTextView tvcaptiveuse,tvcapacityinterestapplicant;
	
	/**
	 * serverDateFormat is pinned to Locale.US and gives the yyyy-MM-dd value stored in the report.
	 * showDateFormat uses the device's default locale and formats only the text shown on screen.
	 */
	private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US),showDateFormat = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * Holds the last picked date in server format. It stays empty until setDate runs, and while it
	 * is empty the report's stored issue date is left as it is on submit and on a draft save.
	 */
	private String applicationDate="";
	
	private boolean checkForEmpty=true;
	/**
	 * Must be set through setFromHomeBtnPress before the fragment pauses for onPause to save a
	 * draft. onPause clears it every time, so each draft save needs the flag set again.
	 */
	private boolean fromHomeBtnPress = false;

	/**
	 * Packs the page number, title and report into the fragment's arguments. The report goes in as
	 * a Serializable under "data", and that is the only key onCreate reads back.
	 */
	public static CreateSpotInspectionform3 newInstance(int page, String title,Leasetechnicalreports leasetechnicalreports) {
		CreateSpotInspectionform3 fragment = new CreateSpotInspectionform3();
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
		Bundle arguments = getArguments();
		if (arguments != null) {
			// The report is taken from the Bundle here. If the fragment is built without
			// arguments, the field stays null and initControls will fail on its first getter call.
			leasetechnicalreport=(Leasetechnicalreports) arguments.getSerializable("data");
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the page and looks up every widget by id before initControls runs. initControls
		// touches these fields, so the lookups have to come first.
		View view = inflater.inflate(R.layout.activity_createspot_inspection3, container, false);
		
		llMinorContainer = (LinearLayout) view.findViewById(R.id.llMinorContainer);
		llMajorContainer = (LinearLayout) view.findViewById(R.id.llMajorContainer);
		editcaptiveuse = (EditText) view.findViewById(R.id.editcaptive_use);
		tvcaptiveuse = (TypefaceTextView) view.findViewById(R.id.tvcaptive_use);
		imgcapacityinterestapplicantYes = (ImageView) view.findViewById(R.id.imgcapacity_interest_applicantYes);
		imgcapacityinterestapplicantNo = (ImageView) view.findViewById(R.id.imgcapacity_interest_applicantNo);
		imgcapacityinterestapplicantNa = (ImageView) view.findViewById(R.id.imgcapacity_interest_applicantNa);
		tvcapacityinterestapplicant = (TypefaceTextView) view.findViewById(R.id.tvcapacity_interest_applicant);
		
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		editGradeMinerals = (EditText) view.findViewById(R.id.editGradeMinerals);
		tvGradeMinerals = (TextView) view.findViewById(R.id.tvGradeMinerals);
		editPhysicalAnalysis = (EditText) view.findViewById(R.id.editPhysicalAnalysis);
		tvPhysicalAnalysis = (TextView) view.findViewById(R.id.tvPhysicalAnalysis);
		editChemicalanalysis = (EditText) view.findViewById(R.id.editChemical_analysis);
		tvChemicalAnalysis = (TextView) view.findViewById(R.id.tvChemicalAnalysis);
		tvQualityOfMaterial = (TextView) view.findViewById(R.id.tvQualityOfMaterial);
		editAverageThickness = (EditText) view.findViewById(R.id.editAverageThickness);
		tvAverageThickness = (TextView) view.findViewById(R.id.tvAverageThickness);
		editStrikeLength = (EditText) view.findViewById(R.id.editStrikeLength);
		tvStrikeLength = (TextView) view.findViewById(R.id.tvStrikeLength);
		editRelnshipwithoverlaying = (EditText) view.findViewById(R.id.editRelnshipwithoverlaying);
		tvRelnshipwithoverlaying = (TextView) view.findViewById(R.id.tvRelnshipwithoverlaying);
		editModeOfOccurence = (EditText) view.findViewById(R.id.editModeOfOccurence);
		tvModeOfOccurence = (TextView) view.findViewById(R.id.tvModeOfOccurence);
		editGeologicalFormation = (EditText) view.findViewById(R.id.editGeologicalFormation);
		tvGeologicalFormation = (TextView) view.findViewById(R.id.tvGeologicalFormation);
		tvApplicationTander = (TextView) view.findViewById(R.id.tvApplicationTander);
		tvDetailsofmineralbasedindus = (TextView) view.findViewById(R.id.tvDetailsofmineralbasedindus);
		tvSsimslsunit = (TextView) view.findViewById(R.id.tvSsimslsunit);
		editSsimslsunit = (EditText) view.findViewById(R.id.editSsimslsunit);
		tvDetailsnumberofdgtd = (TextView) view.findViewById(R.id.tvDetailsnumberofdgtd);
		editDetailsnumberofdgtd = (EditText) view.findViewById(R.id.editDetailsnumberofdgtd);
		tvDateOfIssue = (TextView) view.findViewById(R.id.tvDateOfIssue);
		textDateOfIssue = (TextView) view.findViewById(R.id.textDateOfIssue);
		tvTimeLimit = (TextView) view.findViewById(R.id.tvTimeLimit);
		editTimeLimit = (EditText) view.findViewById(R.id.editTimeLimit);
		tvRawMineral = (TextView) view.findViewById(R.id.tvRawMineral);
		editRawMineral = (EditText) view.findViewById(R.id.editRawMineral);
		tvRawMineralFor30Year = (TextView) view.findViewById(R.id.tvRawMineralFor30Year);
		editRawMineralFor30Year = (EditText) view.findViewById(R.id.editRawMineralFor30Year);
		tvMineralUnits = (TextView) view.findViewById(R.id.tvMineralUnits);
		editMineralUnits = (EditText) view.findViewById(R.id.editMineralUnits);
		tvTotalReserves = (TextView) view.findViewById(R.id.tvTotalReserves);
		imgTotalReservesNo = (ImageView) view.findViewById(R.id.imgTotalReservesNo);
		imgTotalReservesNa = (ImageView) view.findViewById(R.id.imgTotalReservesNa);
		imgTotalReservesYes = (ImageView) view.findViewById(R.id.imgTotalReservesYes);
		tvNeedFullCapacity = (TextView) view.findViewById(R.id.tvNeedFullCapacity);
		editNeedFullCapacity = (EditText) view.findViewById(R.id.editNeedFullCapacity);
		tvTenderQuality = (TextView) view.findViewById(R.id.tvTenderQuality);
		editTenderQuality = (EditText) view.findViewById(R.id.editTenderQuality);
		tvMineralUnitProjectReport = (TextView) view.findViewById(R.id.tvMineralUnitProjectReport);
		imgMineralUnitProjectReportNo = (ImageView) view.findViewById(R.id.imgMineralUnitProjectReportNo);
		imgMineralUnitProjectReportNa = (ImageView) view.findViewById(R.id.imgMineralUnitProjectReportNa);
		imgMineralUnitProjectReportYes = (ImageView) view.findViewById(R.id.imgMineralUnitProjectReportYes);
		editViable = (EditText) view.findViewById(R.id.editViable);
		tvNotViable = (TextView) view.findViewById(R.id.tvNotViable);
		tvBreakevenPoint = (TextView) view.findViewById(R.id.tvBreakevenPoint);
		editBreakevenPoint = (EditText) view.findViewById(R.id.editBreakevenPoint);
		tvProfitabilityRatio = (TextView) view.findViewById(R.id.tvProfitabilityRatio);
		editProfitabilityRatio = (EditText) view.findViewById(R.id.editProfitabilityRatio);
		llMinUntPrjtRprtYesActionContainer = (LinearLayout) view.findViewById(R.id.llMinUntPrjtRprtYesActionContainer);
		scrollview = (ScrollView) view.findViewById(R.id.scrollview);
		llTenderQuality = (LinearLayout) view.findViewById(R.id.llTenderQuality);
		tvViable = (TextView) view.findViewById(R.id.tvViable);
		editNotViable = (EditText) view.findViewById(R.id.editNotViable);
		tvApplicantTrader = (TextView) view.findViewById(R.id.tvApplicantTrader);
		tvApplicantEnterpreneure = (TextView) view.findViewById(R.id.tvApplicantEnterpreneure);
		llMineralUnitcapacityYes = (LinearLayout) view.findViewById(R.id.llMineralUnitcapacityYes);
		
		// Prefilling and wiring listeners need both the views found above and the report loaded in
		// onCreate.
		initControls();
		return view;
	}
	
	/**
	 * Copies each non-null report value into its widget, sets the toggle images from the stored
	 * answers, attaches click listeners and then shows the minor or major section. Text fields
	 * whose value is null keep whatever the layout gives them.
	 */
	private void initControls(){
		
		// This changes the soft-input mode of the whole host activity's window, not just this
		// page: the keyboard is asked to show, and the window resizes around it.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
		    	WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (leasetechnicalreport.getRequirement_rawmineral_30_years_plant_life()!=null) {
			editRawMineralFor30Year.setText(leasetechnicalreport.getRequirement_rawmineral_30_years_plant_life());
		}
		if (leasetechnicalreport.getDgtd_number()!=null) {
			editDetailsnumberofdgtd.setText(leasetechnicalreport.getDgtd_number());
		}
		if (leasetechnicalreport.getApplicant_type()!=null) {
			// The grey frame marks the selected applicant type. A value other than "tender" or
			// "entrepreneurs" leaves both labels in the plain frame and hides the tender section.
			tvApplicantTrader.setBackgroundResource(leasetechnicalreport.getApplicant_type().equals("tender")? R.drawable.frame_road_work_grey:R.drawable.frame_road_work);
			tvApplicantEnterpreneure.setBackgroundResource(leasetechnicalreport.getApplicant_type().equals("entrepreneurs")? R.drawable.frame_road_work_grey:R.drawable.frame_road_work);
			llTenderQuality.setVisibility(leasetechnicalreport.getApplicant_type().equals("tender")? View.VISIBLE:View.GONE);
		}
		// The stored issue date is shown as it is, without reformatting, and applicationDate is
		// not filled from it. A value kept from the server format therefore stays in yyyy-MM-dd
		// until the user picks a new date.
		if (leasetechnicalreport.getIssue_date()!=null&&!leasetechnicalreport.getIssue_date().isEmpty()) {
			textDateOfIssue.setText(leasetechnicalreport.getIssue_date());
		}
		if (leasetechnicalreport.getUnit_registration_number()!=null) {
			editSsimslsunit.setText(leasetechnicalreport.getUnit_registration_number());
		}
		if (leasetechnicalreport.getTime_limit()!=null) {
			editTimeLimit.setText(leasetechnicalreport.getTime_limit());
		}
		if (leasetechnicalreport.getRequirement_rawmineral_annum()!=null) {
			editRawMineral.setText(leasetechnicalreport.getRequirement_rawmineral_annum());
		}
		if (leasetechnicalreport.getMineral_units_capacity()!=null) {
			editMineralUnits.setText(leasetechnicalreport.getMineral_units_capacity());
		}
		if (leasetechnicalreport.getHowmuch_for_fullcapacity()!=null) {
			editNeedFullCapacity.setText(leasetechnicalreport.getHowmuch_for_fullcapacity());
		}
		if (leasetechnicalreport.getHowmuch_quantity_20_years_phase()!=null) {
			editTenderQuality.setText(leasetechnicalreport.getHowmuch_quantity_20_years_phase());
		}
		if (leasetechnicalreport.getUnit_pr_viable()!=null) {
			editViable.setText(leasetechnicalreport.getUnit_pr_viable());
		}
		if (leasetechnicalreport.getUnit_pr_not_viable()!=null) {
			editNotViable.setText(leasetechnicalreport.getUnit_pr_not_viable());
		}
		if (leasetechnicalreport.getUnit_pr_breakeven_point()!=null) {
			editBreakevenPoint.setText(leasetechnicalreport.getUnit_pr_breakeven_point());
		}
		if (leasetechnicalreport.getUnit_pr_profitability_ratio()!=null) {
			editProfitabilityRatio.setText(leasetechnicalreport.getUnit_pr_profitability_ratio());
		}
		
		// setToogleButton returns the value it displayed, and that value is written back. A null
		// answer is therefore stored as "N/A" from the moment the page opens.
		leasetechnicalreport.setIs_total_reserves_sufficient_unit_capacity(setToogleButton(leasetechnicalreport.getIs_total_reserves_sufficient_unit_capacity(), imgTotalReservesYes, imgTotalReservesNo, imgTotalReservesNa));
		leasetechnicalreport.setIs_mineral_unit_project_report(setToogleButton(leasetechnicalreport.getIs_mineral_unit_project_report(), imgMineralUnitProjectReportYes, imgMineralUnitProjectReportNo, imgMineralUnitProjectReportNa));
		if (leasetechnicalreport.getCaptive_use()!=null) {
			editcaptiveuse.setText(leasetechnicalreport.getCaptive_use());
		}
		imgcapacityinterestapplicantYes.setOnClickListener(this);
		imgcapacityinterestapplicantNo.setOnClickListener(this);
		imgcapacityinterestapplicantNa.setOnClickListener(this);
		// The capacity-interest listeners are attached before its images are painted. Both happen
		// inside initControls, before any click can arrive, so the order has no effect.
		leasetechnicalreport.setCapacity_interest_applicant(setToogleButton(leasetechnicalreport.isCapacity_interest_applicant(), imgcapacityinterestapplicantYes, imgcapacityinterestapplicantNo, imgcapacityinterestapplicantNa));
			
		// Tapping the date text opens the platform DatePickerDialog through showDateDialog. The
		// chosen date then goes to setDate.
		textDateOfIssue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDateDialog(v);
			}
		});
		imgTotalReservesNo.setOnClickListener(this);
		imgTotalReservesNa.setOnClickListener(this);
		imgTotalReservesYes.setOnClickListener(this);
		imgMineralUnitProjectReportNo.setOnClickListener(this);
		imgMineralUnitProjectReportNa.setOnClickListener(this);
		imgMineralUnitProjectReportYes.setOnClickListener(this);
		tvApplicantTrader.setOnClickListener(this);
		tvApplicantEnterpreneure.setOnClickListener(this);
		// Called last so that the section matching the lease type is visible once the page is set
		// up.
		setVisibility();
	}
	
	
	
	/**
	 * Shows the minor-lease section for a lease type equal to "minor" in any letter case, and the
	 * major section for any other value. The lease type must be non-null, because equalsIgnoreCase
	 * is called on it.
	 */
	public void setVisibility(){
		if(leasetechnicalreport.getLease_type().equalsIgnoreCase("minor")){
	        llMinorContainer.setVisibility(View.VISIBLE);
	        llMajorContainer.setVisibility(View.GONE);
	    }else{
	        llMajorContainer.setVisibility(View.VISIBLE);
	        llMinorContainer.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Paints one yes/no/N/A triple and returns the answer to store. Null counts as N/A: the N/A
	 * image goes active and "N/A" is returned. Otherwise each image is active only on an exact,
	 * case-sensitive match, so "Yes" leaves all three images normal and "Yes" is returned
	 * unchanged.
	 */
	private String setToogleButton(String choice,ImageView imgYes,ImageView imgNo,ImageView imgNa){
		if (choice==null) {
			imgYes.setImageResource(R.drawable.btn_yes_normal_small);
			imgNo.setImageResource(R.drawable.btn_no_normal_small);
			imgNa.setImageResource(R.drawable.btn_na_act_small);
			return "N/A";
		}else{
			imgYes.setImageResource(choice.equals("yes")?R.drawable.btn_yes_act_small:R.drawable.btn_yes_normal_small);
			imgNo.setImageResource(choice.equals("no")?R.drawable.btn_no_act_small:R.drawable.btn_no_normal_small);
			imgNa.setImageResource(choice.equals("N/A")?R.drawable.btn_na_act_small:R.drawable.btn_na_normal_small);
			return choice;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Each toggle case stores the new answer first and then runs it through setToogleButton.
		// Because that answer is non-null, the same string comes back, and the second setter call
		// only repaints the images.
		switch (v.getId()) {
		case R.id.imgcapacity_interest_applicantYes:
			leasetechnicalreport.setCapacity_interest_applicant("yes");
			leasetechnicalreport.setCapacity_interest_applicant(setToogleButton(leasetechnicalreport.isCapacity_interest_applicant(), imgcapacityinterestapplicantYes, imgcapacityinterestapplicantNo, imgcapacityinterestapplicantNa));
			break;
		case R.id.imgcapacity_interest_applicantNo:
			leasetechnicalreport.setCapacity_interest_applicant("no");
			leasetechnicalreport.setCapacity_interest_applicant(setToogleButton(leasetechnicalreport.isCapacity_interest_applicant(), imgcapacityinterestapplicantYes, imgcapacityinterestapplicantNo, imgcapacityinterestapplicantNa));
			break;
		case R.id.imgcapacity_interest_applicantNa:
			leasetechnicalreport.setCapacity_interest_applicant("N/A");
			leasetechnicalreport.setCapacity_interest_applicant(setToogleButton(leasetechnicalreport.isCapacity_interest_applicant(), imgcapacityinterestapplicantYes, imgcapacityinterestapplicantNo, imgcapacityinterestapplicantNa));
			break;
		case R.id.imgTotalReservesNa:
			leasetechnicalreport.setIs_total_reserves_sufficient_unit_capacity("N/A");
			leasetechnicalreport.setIs_total_reserves_sufficient_unit_capacity(setToogleButton(leasetechnicalreport.getIs_total_reserves_sufficient_unit_capacity(), imgTotalReservesYes, imgTotalReservesNo, imgTotalReservesNa));
			// The extra block under total reserves is shown only for a "no" answer. "yes" and
			// "N/A" both hide it.
			llMineralUnitcapacityYes.setVisibility(View.GONE);
			break;
		case R.id.imgTotalReservesNo:
			leasetechnicalreport.setIs_total_reserves_sufficient_unit_capacity("no");
			leasetechnicalreport.setIs_total_reserves_sufficient_unit_capacity(setToogleButton(leasetechnicalreport.getIs_total_reserves_sufficient_unit_capacity(), imgTotalReservesYes, imgTotalReservesNo, imgTotalReservesNa));
			llMineralUnitcapacityYes.setVisibility(View.VISIBLE);
			break;
		case R.id.imgTotalReservesYes:
			leasetechnicalreport.setIs_total_reserves_sufficient_unit_capacity("yes");
			leasetechnicalreport.setIs_total_reserves_sufficient_unit_capacity(setToogleButton(leasetechnicalreport.getIs_total_reserves_sufficient_unit_capacity(), imgTotalReservesYes, imgTotalReservesNo, imgTotalReservesNa));
			llMineralUnitcapacityYes.setVisibility(View.GONE);
			break;
		case R.id.imgMineralUnitProjectReportNa:
			leasetechnicalreport.setIs_mineral_unit_project_report("N/A");
			leasetechnicalreport.setIs_mineral_unit_project_report(setToogleButton(leasetechnicalreport.getIs_mineral_unit_project_report(), imgMineralUnitProjectReportYes, imgMineralUnitProjectReportNo, imgMineralUnitProjectReportNa));
			// The project-report detail fields (viable, not viable, breakeven point, profitability
			// ratio) are shown only for "yes". This matches onSubmitClick and onPause, which copy
			// those fields only when the answer is "yes".
			llMinUntPrjtRprtYesActionContainer.setVisibility(View.GONE);
			break;
		case R.id.imgMineralUnitProjectReportNo:
			leasetechnicalreport.setIs_mineral_unit_project_report("no");
			leasetechnicalreport.setIs_mineral_unit_project_report(setToogleButton(leasetechnicalreport.getIs_mineral_unit_project_report(), imgMineralUnitProjectReportYes, imgMineralUnitProjectReportNo, imgMineralUnitProjectReportNa));
			llMinUntPrjtRprtYesActionContainer.setVisibility(View.GONE);
			break;
		case R.id.imgMineralUnitProjectReportYes:
			leasetechnicalreport.setIs_mineral_unit_project_report("yes");
			leasetechnicalreport.setIs_mineral_unit_project_report(setToogleButton(leasetechnicalreport.getIs_mineral_unit_project_report(), imgMineralUnitProjectReportYes, imgMineralUnitProjectReportNo, imgMineralUnitProjectReportNa));
			llMinUntPrjtRprtYesActionContainer.setVisibility(View.VISIBLE);
			break;
		case R.id.tvApplicantTrader:
			leasetechnicalreport.setApplicant_type("tender");
			// Choosing the tender type clears any stored tender quantity in the report. The text
			// box keeps its content, so the next submit copies that text back in if it is not
			// empty.
			leasetechnicalreport.setHowmuch_quantity_20_years_phase(null);
			llTenderQuality.setVisibility(View.VISIBLE);
			tvApplicantTrader.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvApplicantEnterpreneure.setBackgroundResource(R.drawable.frame_road_work);
			break;
		case R.id.tvApplicantEnterpreneure:
			// Switching to entrepreneurs hides the tender section but does not clear the stored
			// tender quantity, unlike the tender branch.
			leasetechnicalreport.setApplicant_type("entrepreneurs");
			
			llTenderQuality.setVisibility(View.GONE);
			tvApplicantEnterpreneure.setBackgroundResource(R.drawable.frame_road_work_grey);
			tvApplicantTrader.setBackgroundResource(R.drawable.frame_road_work);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Copies the page into the report after one required check: if the applicant type is missing,
	 * the applicant label turns red, the scroll view jumps to it, and the method returns without
	 * copying anything or setting onSubmitSuccess.
	 */
	public void onSubmitClick(View view){
		if (leasetechnicalreport.getApplicant_type()==null || leasetechnicalreport.getApplicant_type().isEmpty()) {
			tvApplicationTander.setTextColor(getResources().getColor(R.color.delete_color));
			// scrollTo takes the label's X and Y, which are measured from the label's parent, so
			// the jump is exact only when that parent is the scroll view's content.
			scrollview.scrollTo((int)tvApplicationTander.getX(), (int)tvApplicationTander.getY());
			return;
		}else {
			tvApplicationTander.setTextColor(getResources().getColor(R.color.black));
		}
		// Only non-empty text is copied. Clearing a box therefore leaves the earlier value in the
		// report instead of erasing it.
		if (editRawMineralFor30Year.getText().toString()!=null&&!editRawMineralFor30Year.getText().toString().isEmpty()) {
			leasetechnicalreport.setRequirement_rawmineral_30_years_plant_life(editRawMineralFor30Year.getText().toString());
			}
		if (editDetailsnumberofdgtd.getText().toString()!=null&&!editDetailsnumberofdgtd.getText().toString().isEmpty()) {
			leasetechnicalreport.setDgtd_number(editDetailsnumberofdgtd.getText().toString());
			}
		if (editSsimslsunit.getText().toString()!=null&&!editSsimslsunit.getText().toString().isEmpty()) {
			leasetechnicalreport.setUnit_registration_number(editSsimslsunit.getText().toString());
			}
		if (applicationDate.toString()!=null&&!applicationDate.toString().isEmpty()) {
			leasetechnicalreport.setIssue_date(applicationDate);
			}
		if (editTimeLimit.getText().toString()!=null&&!editTimeLimit.getText().toString().isEmpty()) {
			leasetechnicalreport.setTime_limit(editTimeLimit.getText().toString());
			}
		if (editRawMineral.getText().toString()!=null&&!editRawMineral.getText().toString().isEmpty()) {
			leasetechnicalreport.setRequirement_rawmineral_annum(editRawMineral.getText().toString());
			}
		if (editMineralUnits.getText().toString()!=null&&!editMineralUnits.getText().toString().isEmpty()) {
			leasetechnicalreport.setMineral_units_capacity(editMineralUnits.getText().toString());
			}
		if (editNeedFullCapacity.getText().toString()!=null&&!editNeedFullCapacity.getText().toString().isEmpty()) {
			leasetechnicalreport.setHowmuch_for_fullcapacity(editNeedFullCapacity.getText().toString());
			}
		// The tender quantity is copied only when the report's applicant type equals "tender".
		if(leasetechnicalreport.getApplicant_type()!=null&&leasetechnicalreport.getApplicant_type().equals("tender")&&editTenderQuality.getText().toString()!=null&&!editTenderQuality.getText().toString().isEmpty()){
				leasetechnicalreport.setHowmuch_quantity_20_years_phase(editTenderQuality.getText().toString());
		}
		if (editcaptiveuse.getText().toString()!=null&&!editcaptiveuse.getText().toString().isEmpty()) {
			leasetechnicalreport.setCaptive_use(editcaptiveuse.getText().toString());
			}
		// Project-report figures are copied only while that answer is "yes". With "no" or "N/A"
		// the report keeps whatever values it already held for them.
		if(leasetechnicalreport.getIs_mineral_unit_project_report()!=null&&leasetechnicalreport.getIs_mineral_unit_project_report().equals("yes")){
			if (editViable.getText().toString()!=null&&!editViable.getText().toString().isEmpty()) {
				leasetechnicalreport.setUnit_pr_viable(editViable.getText().toString());
				}
			if (editNotViable.getText().toString()!=null&&!editNotViable.getText().toString().isEmpty()) {
				leasetechnicalreport.setUnit_pr_not_viable(editNotViable.getText().toString());
				}
			if (editBreakevenPoint.getText().toString()!=null&&!editBreakevenPoint.getText().toString().isEmpty()) {
				leasetechnicalreport.setUnit_pr_breakeven_point(editBreakevenPoint.getText().toString());
				}
			if (editProfitabilityRatio.getText().toString()!=null&&!editProfitabilityRatio.getText().toString().isEmpty()) {
				leasetechnicalreport.setUnit_pr_profitability_ratio(editProfitabilityRatio.getText().toString());
				}
			}
		onSubmitSuccess=true;
		
		
	}
	/**
	 * Walks two parallel arrays in which textviews[i] is the label for edittext[i], so both arrays
	 * must be at least as long as edittext. It returns false at the first empty field that counts
	 * as required, after turning its label red and scrolling to it. Labels of filled fields
	 * reached before that point are set back to black.
	 */
	private boolean checkForEmpty(EditText[] edittext,TextView[] textviews){
			for (int i = 0; i < edittext.length; i++) {
				if (edittext[i].getText().toString().isEmpty()) {
					// The tender quantity is required only when the applicant type is "tender".
					// With no type chosen, the applicant label is flagged instead. With any other
					// type the empty box is skipped, and its label color is left unchanged.
					if (edittext[i].getId()==R.id.editTenderQuality) {
						if (leasetechnicalreport.getApplicant_type()==null) {
							tvApplicationTander.setTextColor(getResources().getColor(R.color.delete_color));
							scrollview.scrollTo((int)tvApplicationTander.getX(), (int)tvApplicationTander.getY());
							return false;
						}else{
							if (leasetechnicalreport.getApplicant_type().equalsIgnoreCase("tender")) {
								textviews[i].setTextColor(getResources().getColor(R.color.delete_color));
								// The scroll target adds the tender container's top to the label's
								// Y, which treats the label's Y as measured inside that container.
								scrollview.smoothScrollTo((int)llTenderQuality.getX(), (int)(llTenderQuality.getTop()+textviews[i].getY()));
								return false;
							}
						}
					}else if (edittext[i].getId()==R.id.editViable||edittext[i].getId()==R.id.editNotViable||edittext[i].getId()==R.id.editBreakevenPoint||edittext[i].getId()==R.id.editProfitabilityRatio) {
						if(leasetechnicalreport.getIs_mineral_unit_project_report()!=null&&leasetechnicalreport.getIs_mineral_unit_project_report().equals("yes")){
							textviews[i].setTextColor(getResources().getColor(R.color.delete_color));
							scrollview.smoothScrollTo((int)textviews[i].getX(), (int)(llMinUntPrjtRprtYesActionContainer.getTop()+textviews[i].getY()));
							return false;
						}
					}else {
						textviews[i].setTextColor(getResources().getColor(R.color.delete_color));
						scrollview.smoothScrollTo((int)textviews[i].getX(), (int)textviews[i].getY());
						return false;
					}
				}else {
					textviews[i].setTextColor(getResources().getColor(R.color.black));
				}
			}
		
		
		return true;
	}
	
	/**
	 * Builds a Calendar from the picked parts and updates both the shown text and applicationDate.
	 * monthOfYear is Calendar's zero-based month, so 0 displays as "01". The default Calendar is
	 * lenient, so an impossible day such as day 31 with month index 1 rolls into the following
	 * month rather than failing. The tag argument is not read.
	 */
	void setDate(int year,int monthOfYear,int dayOfMonth,String tag) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		
			textDateOfIssue.setText(showDateFormat.format(c.getTime()));
			// Recolors the date text to mark it as chosen. The color is resolved through the
			// application object, so this does not depend on the fragment still being attached.
			textDateOfIssue.setTextColor(UMApp.getApp().getResources().getColor(R.color.blue_text));
			applicationDate=serverDateFormat.format(c.getTime());
	}
	
	/**
	 * Opens a picker that starts on today's date. The passed view is not read. Only the listener's
	 * setDate call has any effect, since the Calendar built inside the listener is discarded.
	 */
	public void showDateDialog(View v)
	{
		final Calendar c = Calendar.getInstance();
		DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				setDate(year, monthOfYear, dayOfMonth, "");
			}
		},c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		
		dateDialog.show();
		
	}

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

	/**
	 * Read and written only through this getter and its setter. Nothing in this class decides its
	 * own behavior from the flag.
	 */
	public boolean isCheckForEmpty() {
		return checkForEmpty;
	}

	public void setCheckForEmpty(boolean checkForEmpty) {
		this.checkForEmpty = checkForEmpty;
	}
	/**
	 * The draft save runs only when the host has set fromHomeBtnPress before the pause. It copies
	 * the page into the report with the same non-empty rules as onSubmitClick, but skips the
	 * applicant-type check, so a draft can be saved without an applicant type.
	 */
	@Override
	public void onPause() {
		if (fromHomeBtnPress) {
			
			try {
				
				if (editRawMineralFor30Year.getText().toString()!=null&&!editRawMineralFor30Year.getText().toString().isEmpty()) {
					leasetechnicalreport.setRequirement_rawmineral_30_years_plant_life(editRawMineralFor30Year.getText().toString());
					}
				if (editDetailsnumberofdgtd.getText().toString()!=null&&!editDetailsnumberofdgtd.getText().toString().isEmpty()) {
					leasetechnicalreport.setDgtd_number(editDetailsnumberofdgtd.getText().toString());
					}
				if (editSsimslsunit.getText().toString()!=null&&!editSsimslsunit.getText().toString().isEmpty()) {
					leasetechnicalreport.setUnit_registration_number(editSsimslsunit.getText().toString());
					}
				if (applicationDate.toString()!=null&&!applicationDate.toString().isEmpty()) {
					leasetechnicalreport.setIssue_date(applicationDate);
					}
				if (editTimeLimit.getText().toString()!=null&&!editTimeLimit.getText().toString().isEmpty()) {
					leasetechnicalreport.setTime_limit(editTimeLimit.getText().toString());
					}
				if (editRawMineral.getText().toString()!=null&&!editRawMineral.getText().toString().isEmpty()) {
					leasetechnicalreport.setRequirement_rawmineral_annum(editRawMineral.getText().toString());
					}
				if (editMineralUnits.getText().toString()!=null&&!editMineralUnits.getText().toString().isEmpty()) {
					leasetechnicalreport.setMineral_units_capacity(editMineralUnits.getText().toString());
					}
				if (editNeedFullCapacity.getText().toString()!=null&&!editNeedFullCapacity.getText().toString().isEmpty()) {
					leasetechnicalreport.setHowmuch_for_fullcapacity(editNeedFullCapacity.getText().toString());
					}
				if(leasetechnicalreport.getApplicant_type()!=null&&leasetechnicalreport.getApplicant_type().equals("tender")&&editTenderQuality.getText().toString()!=null&&!editTenderQuality.getText().toString().isEmpty()){
					leasetechnicalreport.setHowmuch_quantity_20_years_phase(editTenderQuality.getText().toString());
				}
				if (editcaptiveuse.getText().toString()!=null&&!editcaptiveuse.getText().toString().isEmpty()) {
					leasetechnicalreport.setCaptive_use(editcaptiveuse.getText().toString());
					}
				if(leasetechnicalreport.getIs_mineral_unit_project_report()!=null&&leasetechnicalreport.getIs_mineral_unit_project_report().equals("yes")){
					if (editViable.getText().toString()!=null&&!editViable.getText().toString().isEmpty()) {
						leasetechnicalreport.setUnit_pr_viable(editViable.getText().toString());
						}
					if (editNotViable.getText().toString()!=null&&!editNotViable.getText().toString().isEmpty()) {
						leasetechnicalreport.setUnit_pr_not_viable(editNotViable.getText().toString());
						}
					if (editBreakevenPoint.getText().toString()!=null&&!editBreakevenPoint.getText().toString().isEmpty()) {
						leasetechnicalreport.setUnit_pr_breakeven_point(editBreakevenPoint.getText().toString());
						}
					if (editProfitabilityRatio.getText().toString()!=null&&!editProfitabilityRatio.getText().toString().isEmpty()) {
						leasetechnicalreport.setUnit_pr_profitability_ratio(editProfitabilityRatio.getText().toString());
						}
					}
				// The report is marked as last left on form 3 and written. It is then stamped with
				// the current time as created_at and written again, so each draft save overwrites
				// created_at with the save time.
				leasetechnicalreport.setLastIncompleteFormNo(3);
				UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
				leasetechnicalreport.setCreated_at(getCurrentDate());
				UMApp.getApp().getDbHelper().createOrUpdate(leasetechnicalreport);
				Toast.makeText(getActivity(), "Saved In Draft", Toast.LENGTH_LONG).show();
				
			} catch (SQLException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Draft could not be saved", Toast.LENGTH_LONG).show();
			}
		}
		// The flag is cleared whether or not a save ran, so a later pause from any other cause
		// does not save unless the host sets it again.
		fromHomeBtnPress=false;
		super.onPause();
	}
	
	/**
	 * Takes the current moment and leaves its formatting to UMApp.getStandardDate. The result is
	 * what onPause stores as created_at.
	 */
	public String getCurrentDate(){
		Calendar c = Calendar.getInstance(); 
		Date date = c.getTime();
		return UMApp.getApp().getStandardDate(date, false);
	}

	
	public boolean isFromHomeBtnPress() {
		return fromHomeBtnPress;
	}

	public void setFromHomeBtnPress(boolean fromHomeBtnPress) {
		this.fromHomeBtnPress = fromHomeBtnPress;
	}

	/**
	 * Receives the date as strings from DatePickerFragment and parses them. Input that is not
	 * numeric throws NumberFormatException. The month is handed to setDate as it arrives, and
	 * setDate treats it as Calendar's zero-based month index.
	 */
	@Override
	public void onDatePass(String day, String month, int year) {
		setDate(year, Integer.parseInt(month), Integer.parseInt(day), "");
	}

}
