/*
 * Runs a form screen for entering or editing a mining lease or a stockiest record, then hands the
 * result to CreateLeaseOtherDocActivity. onCreate reads optional extras (title, type, image path,
 * location, an existing InnerLease and a stockiest flag), then initControls fills the mineral list
 * and spinners and, when a lease was passed in, pre-fills every field from it. District, taluka
 * and the two type spinners all report to one onItemSelected, and choosing a district reloads the
 * taluka list from the database. Dates come from a DatePickerDialog and minerals from
 * SelectMinertalActivity, whose result returns through onActivityResult. The Next button validates
 * the fields in a fixed order, copies them into the shared innerLease and starts the next screen
 * for a result that merges remarks and photos back into that same object.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.SelectMinertalActivity;
import com.fendevel.smartcity311.model.Mineral;
import com.fendevel.smartcity311.model.Ward;
import com.fendevel.smartcity311.model.Zone;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerOtherImage;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Acts as the item-selected listener for all four spinners, so onItemSelected tells them apart by
 * the parent view id.
 */
public class CreateLeaseActivity extends RoboFragmentActivity implements AdapterView.OnItemSelectedListener
{
	@InjectView(R.id.llLeaseContainer)
	private LinearLayout		llLeaseContainer;
	@InjectView(R.id.llLeaseTypeContainer)
	private LinearLayout		llLeaseTypeContainer;
	@InjectView(R.id.spType)
	private Spinner				spType;
	@InjectView(R.id.spLeaseType)
	private Spinner				spLeaseType;
	@InjectView(R.id.editLeaseNo)
	private EditText			editLeaseNo;
	@InjectView(R.id.editLeaseName)
	private EditText			editLeaseName;
	@InjectView(R.id.editPostAddress)
	private EditText			editPostAddress;
	@InjectView(R.id.editManagerName)
	private EditText			editManagerName;
	@InjectView(R.id.editLesseeName)
	private EditText			editLesseeName;
	@InjectView(R.id.editgeologistname)
	private EditText			editgeologistname;
	@InjectView(R.id.editgrantno)
	private EditText			editgrantno;
	@InjectView(R.id.editRenewalNo)
	private EditText			editRenewalNo;
	@InjectView(R.id.editTotalArea)
	private EditText			editTotalArea;
	@InjectView(R.id.editVillage)
	private EditText			editVillage;
	@InjectView(R.id.editSurvey)
	private EditText			editSurvey;
	@InjectView(R.id.editLesseeMobileNo)
	private EditText			editLesseeMobileNo;
	@InjectView(R.id.editLesseeLandlineNo)
	private EditText			editLesseeLandlineNo;
	@InjectView(R.id.textRegistrationDate)
	private TextView			textRegistrationDate;
	@InjectView(R.id.editLeaseRegistrationNo)
	private EditText			editLeaseRegistrationNo;
	/**
	 * These Date values only seed the date picker's starting day. The matching selected*Date
	 * strings below hold the same dates in server format and are what getInnerLease sends.
	 */
	private Date				dateSelected, dateRenewalSelected, dateExectionSelected, dateRegistrationSelected;
	private Location			location;
	@InjectView(R.id.spDistrict)
	private Spinner				spDistrict;
	@InjectView(R.id.spTaluka)
	private Spinner				spTaluka;
	@InjectView(R.id.textGrantDate)
	private TextView			textGrantDate;
	@InjectView(R.id.textRenewalDate)
	private TextView			textRenewalDate;
	@InjectView(R.id.textExecutionDate)
	private TextView			textExecutionDate;
	@InjectView(R.id.textSelectedMineral)
	private TextView			textSelectedMineral;
	@InjectView(R.id.scrollView)
	private ScrollView			scrollView;
	@InjectView(R.id.tfTitle)
	private TypefaceTextView	tfTitle;
	@InjectView(R.id.llLeaseExtraInfoContainer)
	private LinearLayout		llLeaseExtraInfoContainer;
	@InjectView(R.id.tvLeaseNameLable)
	private TextView			tvLeaseNameLable;
	@InjectView(R.id.tvManagerNameLabel)
	private TextView			tvManagerNameLabel;
	@InjectView(R.id.tvLesseeNameLabel)
	private TextView			tvLesseeNameLabel;
	@InjectView(R.id.tvPostAddressLabel)
	private TextView			tvPostAddressLabel;
	@InjectView(R.id.tvLeaseNoLable)
	private TextView			tvLeaseNoLable;
	@InjectView(R.id.tvRegistrationDateLabel)
	private TextView			tvRegistrationDateLabel;
	/**
	 * Server dates are parsed and written as year-month-day with Locale.US, while fields show
	 * day-month-year. A value that fails to parse leaves its field untouched.
	 */
	private SimpleDateFormat	serverDateFormat	= new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private SimpleDateFormat	displayDateFormat	= new SimpleDateFormat("dd-MM-yyyy");
	private String				EXTRA_IS_REPORT		= "extra.is.report";
	public static final String	EXTRA_IMAGE_PATH	= "extra.path";
	public static final String	EXTRA_LOCATION		= "extra.location";
	/**
	 * True when every entry in listMineral is marked filtered. In that case the mineral text shows
	 * the "show all" string instead of a name list.
	 */
	private boolean				isAllselected;
	private String				selectedGrantDate	= "";
	private String				selectedRenewalDate	= "";
	private String				selectedExexutionDate	= "";
	private String				selectedRegistrationDate	= "";
	private String				selectedMinerals;
	/**
	 * Replaced by the real zone or ward as soon as a spinner selection is reported or a pre-filled
	 * name is matched.
	 */
	private Zone				selectedZone		= new Zone();
	private Ward				selectedWard		= new Ward();
	@SuppressWarnings("rawtypes")
	private ArrayAdapter		adapterZone, adapterWard;
	private ArrayList<Mineral>	listMineral			= new ArrayList<Mineral>();
	private List<Zone>			listZones			= new ArrayList<Zone>();
	private List<Ward>			listWards			= new ArrayList<Ward>();
	/**
	 * Cleared after the first district selection that restores the pre-filled taluka. Later
	 * district changes reset the taluka spinner to its placeholder instead.
	 */
	private boolean				isForFirstTime		= true;

	private boolean				isMinealFiltered	= false;
	public static final int		RC_GET_MINERALS		= 92;
	/**
	 * Index 0 of both arrays is a placeholder. checkFields treats selected position 0 as "nothing
	 * chosen", and setLeaseType and setType match server values against these exact strings,
	 * ignoring case.
	 */
	private String[] mineType=new String[]{"Select Mining Type","Minor","Major"};
	private String[] leaseTypes=new String[]{"Select Type","Mining Lease","Quarry Lease"};
	@SuppressWarnings("rawtypes")
	private ArrayAdapter		adapterDesignation,adapterRegistration;;
	private String title,type,imagePath;
	private InnerLease innerLease;
	public static final int	RC_OTHER_DETIALS			= 94;
	/**
	 * Set when the passed lease's type is "stockiest" or by the "forStockiest" extra. It switches
	 * labels, visible sections and validation rules.
	 */
	private boolean forStockiest=false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_lease);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("title")){
				title=bundle.getString("title");
			}
			
			if(bundle!=null&& bundle.containsKey("type")){
				type=bundle.getString("type");
			}
			if(bundle.containsKey(EXTRA_IMAGE_PATH)){
				imagePath=bundle.getString(EXTRA_IMAGE_PATH);
			}
			// getParcelable returns null when the extra is absent. getInnerLease then leaves
			// latitude and longitude unset.
			location=bundle.getParcelable(EXTRA_LOCATION);
			if(bundle!=null && bundle.containsKey("data")){
				innerLease=(InnerLease) bundle.getSerializable("data");
				if(innerLease!=null && "stockiest".equalsIgnoreCase(innerLease.getLease_type())){
					forStockiest=true;
				}
			}
			
			// Read after the lease check, so an explicit "forStockiest" extra overrides the value
			// derived from the lease type.
			if(bundle.containsKey("forStockiest")){
				forStockiest=bundle.getBoolean("forStockiest");
			}
		}

		initControls();
	}
	public void onBackClick(View v)
	{
		finish();
	}
	/**
	 * Order matters. Minerals must be loaded before showLeaseDetails marks the lease's minerals,
	 * and spinners must have adapters and zones before setZoneSpinnerPos searches listZones.
	 */
	void initControls()
	{
		fillMineralData();
		tfTitle.setText(title);
		UMApp.getApp().getSearchFilter().loadRequests(this, false);
		UMApp.getApp().getSearchFilter().loadSubRequests(this, false);
		initSpinners();
		if(innerLease!=null){
			showLeaseDetails();
		}
		// In stockiest mode the lease-type spinner is hidden, so its placeholder position is not
		// validated (see checkFields). The labels are reworded for a stockiest.
		if(forStockiest){
			llLeaseContainer.setVisibility(View.GONE);
			llLeaseExtraInfoContainer.setVisibility(View.VISIBLE);
			tvLeaseNameLable.setText(R.string.stokiest_name);
			llLeaseTypeContainer.setVisibility(View.GONE);
			tvManagerNameLabel.setText(getResources().getString(R.string.name_of_manager_stockiest));
			tvLesseeNameLabel.setText(getResources().getString(R.string.name_of_stockiest));
			tvLeaseNoLable.setText(getResources().getString(R.string.stockiest_));
			tvPostAddressLabel.setText(getResources().getString(R.string.Postal_Address_of_the_stockiest_));
	
		}
		
	}
	/**
	 * Reloads every Mineral from the local database and clears each one's filtered flag, so
	 * nothing starts selected. If the query throws, the list stays empty and the error is only
	 * printed.
	 */
	private void fillMineralData()
	{
		isAllselected = false;
		listMineral.clear();
		try
		{
			List<Mineral> listDbMineral = UMApp.getApp().getDbHelper().getAll(Mineral.class);
			listMineral.addAll(listDbMineral);
		}
		catch (SQLException e1)
		{
			e1.printStackTrace();
		}
		for (Mineral mineral : listMineral)
		{
			mineral.setFiltered(false);
		}
	}
	/**
	 * Copies the lease into the form, using getValue so null fields show as empty text. Each date
	 * is parsed from server format into its Date and string fields and shown in display format.
	 */
	private void showLeaseDetails(){
		editLeaseNo.setText(getValue(innerLease.getNumber()));
		editLeaseName.setText(getValue(innerLease.getName()));
		editPostAddress.setText(getValue(innerLease.getPostalAddress()));
		editManagerName.setText(getValue(innerLease.getNameOfManager()));
		editLesseeName.setText(getValue(innerLease.getNameOfLessee()));
		editgeologistname.setText(getValue(innerLease.getNameOfGeologist()));
		editgrantno.setText(getValue(innerLease.getGrantNumber()));
		editRenewalNo.setText(getValue(innerLease.getRenewalNumber()));
		editTotalArea.setText(getValue(innerLease.getArea()));
		editVillage.setText(getValue(innerLease.getVillage()));
		editSurvey.setText(getValue(innerLease.getSurveyNumber()));
		editLesseeMobileNo.setText(getValue(innerLease.getMobile_of_lesee()));
		editLesseeLandlineNo.setText(getValue(innerLease.getLandline_of_lesee()));
		editLeaseRegistrationNo.setText(getValue(innerLease.getStockiest_reg_order_no()));
		// The registration date text view first gets the raw stockiest order date. A non-null
		// registration date below then overwrites it in display format.
		if(innerLease.getStockiest_reg_order_date()!=null){
			textRegistrationDate.setText(getValue(innerLease.getStockiest_reg_order_date()));
			textRegistrationDate.setTextColor(getResources().getColor(R.color.blue_text));
		}
		if(innerLease.getExecutionDate()!=null){
			try
			{
				dateExectionSelected=serverDateFormat.parse(innerLease.getExecutionDate());
				selectedExexutionDate=innerLease.getExecutionDate();
				textExecutionDate.setText(displayDateFormat.format(dateExectionSelected));
				textExecutionDate.setTextColor(getResources().getColor(R.color.blue_text));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			
		}
		if(innerLease.getGrantDate()!=null){
			try
			{
				dateSelected=serverDateFormat.parse(innerLease.getGrantDate());
				selectedGrantDate=innerLease.getGrantDate();
				textGrantDate.setText(displayDateFormat.format(dateSelected));
				textGrantDate.setTextColor(getResources().getColor(R.color.blue_text));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			
		}
		if(innerLease.getRegistrationDate()!=null){
			try
			{
				dateRegistrationSelected=serverDateFormat.parse(innerLease.getRegistrationDate());
				selectedRegistrationDate=innerLease.getRegistrationDate();
				textRegistrationDate.setText(displayDateFormat.format(dateRegistrationSelected));
				textRegistrationDate.setTextColor(getResources().getColor(R.color.blue_text));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			
		}
		
		if(innerLease.getRenewalDate()!=null){
			try
			{
				dateRenewalSelected=serverDateFormat.parse(innerLease.getRenewalDate());
				selectedRenewalDate=innerLease.getRenewalDate();
				textRenewalDate.setText(displayDateFormat.format(dateRenewalSelected));
				textRenewalDate.setTextColor(getResources().getColor(R.color.blue_text));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			
		}
		// Selecting the district here later reaches onItemSelected, which loads that district's
		// talukas and restores the lease's taluka.
		if(innerLease.getZoneName()!=null && !TextUtils.isEmpty(innerLease.getZoneName())){
			setZoneSpinnerPos();
		}
		if(innerLease.getMinerals()!=null && innerLease.getMinerals().size()>0){
			setMinerals();
		}
		if(innerLease.getType()!=null && !TextUtils.isEmpty(innerLease.getType())){
			setLeaseType();
		}
		if(innerLease.getLease_type()!=null && !TextUtils.isEmpty(innerLease.getLease_type())){
			setType();
		}
	}
	/**
	 * Matches the lease's mining type against mineType, ignoring case. With no match the spinner
	 * stays on its placeholder.
	 */
	private void setLeaseType(){
		String name=innerLease.getType();
		for (int i = 0; i < mineType.length; i++)
		{
			if (mineType[i].equalsIgnoreCase(name))
			{
				spLeaseType.setSelection(i);
				break;
			}
		}
	}
	/**
	 * Matches the lease's type against leaseTypes, ignoring case. With no match the spinner stays
	 * on its placeholder.
	 */
	private void setType(){
		String name=innerLease.getLease_type();
		for (int i = 0; i < leaseTypes.length; i++)
		{
			if (leaseTypes[i].equalsIgnoreCase(name))
			{
				spType.setSelection(i);
				break;
			}
		}
	}
	/**
	 * Marks each loaded mineral whose name appears in the lease's list, then builds a comma-joined
	 * label. For example, matches A and B give "A,B," and the substring drops the last comma to
	 * show "A,B". If every mineral matched, the "show all" text is shown instead. If none matched,
	 * the "tap to add" prompt is shown.
	 */
	private void setMinerals(){
		 if(listMineral!=null && innerLease.getMinerals()!=null){
			isAllselected=true;
			for(Mineral mineral:listMineral){
				if(innerLease.getMinerals().contains(mineral.getName())){
					mineral.setFiltered(true);
				}
			}
			String s="";
		    for(Mineral mineral : listMineral){
				 if (!mineral.isFiltered())
				 {
					isAllselected=false;
						continue;
				 }else{
					 s=s+mineral.getName()+",";
				 }
				
			 }
			 if (!isAllselected && !TextUtils.isEmpty(s))
			 {
				
					textSelectedMineral.setText(s.substring(0, s.length()-1));
					textSelectedMineral.setTextColor(getResources().getColor(R.color.blue_text));

			 }
			else
			{
				if(isAllselected){
					textSelectedMineral.setText(R.string.show_all_mineral);
					textSelectedMineral.setTextColor(Color.parseColor("#000000"));
				}else{
					textSelectedMineral.setText(R.string.tap_add_minerals);
					textSelectedMineral.setTextColor(Color.parseColor("#000000"));
				}
				
			}
			isMinealFiltered = !isAllselected;
		}
		
	}
	/**
	 * Selects the first zone whose name equals the lease's zone name, ignoring case. With no match
	 * the placeholder at index 0 stays selected.
	 */
	private void setZoneSpinnerPos()
	{
		String name = innerLease.getZoneName();
		for (int i = 0; i < listZones.size(); i++)
		{
			if (listZones.get(i).getName().equalsIgnoreCase(name))
			{
				selectedZone = listZones.get(i);
				spDistrict.setSelection(i);
				break;
			}
		}
	}
	/**
	 * Called only after onItemSelected has refilled listWards for the chosen district. It selects
	 * the ward matching the lease's ward name, ignoring case.
	 */
	private void setWardSpinnerPos()
	{
		String name = innerLease.getWardName();
		for (int i = 0; i < listWards.size(); i++)
		{
			if (listWards.get(i).getName().equalsIgnoreCase(name))
			{
				selectedWard= listWards.get(i);
				spTaluka.setSelection(i, true);
				break;
			}
		}
	}
	/**
	 * Both location lists get a placeholder with id "0" at index 0. listWards holds only that
	 * placeholder until a district is chosen. The adapters wrap these same list objects, so later
	 * edits to listWards appear after notifyDataSetChanged.
	 */
	@SuppressWarnings("unchecked")
	private void initSpinners()
	{
		listZones.addAll(UMApp.getApp().getSearchFilter().getZones());
		Zone zoneDefault = new Zone();
		zoneDefault.setName("Select District");
		zoneDefault.setZoneId("0");
		listZones.add(0, zoneDefault);
		
		Ward wardDefault = new Ward();
		wardDefault.setName("Select Taluka");
		wardDefault.setId("0");
		listWards.add(0, wardDefault);
		adapterZone = new ArrayAdapter<Zone>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listZones);
		adapterZone.setDropDownViewResource(R.layout.item_spinner);
		spDistrict.setAdapter(adapterZone);
		spDistrict.setOnItemSelectedListener(this);
		
		adapterWard = new ArrayAdapter<Ward>(this, R.layout.item_spinner_dropdown, R.id.tv_item, listWards);
		adapterWard.setDropDownViewResource(R.layout.item_spinner);
		spTaluka.setAdapter(adapterWard);
		spTaluka.setOnItemSelectedListener(this);
		
		adapterDesignation = new ArrayAdapter<String>(this, R.layout.item_spinner_dropdown, R.id.tv_item, mineType);
		adapterDesignation.setDropDownViewResource(R.layout.item_spinner);
		spLeaseType.setAdapter(adapterDesignation);
		spLeaseType.setOnItemSelectedListener(this);
		
		adapterRegistration = new ArrayAdapter<String>(this, R.layout.item_spinner_dropdown, R.id.tv_item, leaseTypes);
		adapterRegistration.setDropDownViewResource(R.layout.item_spinner);
		spType.setAdapter(adapterRegistration);
		spType.setOnItemSelectedListener(this);
		
			
	}
	private String getHeader()
	{
		String name = "";
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null)
		{
			for (InnerMenu menu : menuList)
			{
				if (menu.getName().equalsIgnoreCase("citizen_issues"))
				{
					name = menu.getNavName();
					break;
				}
			}
		}

		return name;
	}

	/**
	 * Colors the shown item's text black for the placeholder at position 0 and blue for a real
	 * choice. It then updates state according to which spinner fired.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3)
	{
		if (view != null)
		{
			TypefaceTextView tfTitle = (TypefaceTextView) view.findViewById(R.id.tv_item);
			if(position==0){
				tfTitle.setTextColor(Color.parseColor("#000000"));
			}else{
				tfTitle.setTextColor(getResources().getColor(R.color.blue_text));
			}
		}
		if (parent.getId() == R.id.spDistrict)
		{
			// Rebuilds the taluka list from wards whose parent_id equals the chosen zone id. The
			// placeholder is re-inserted at index 0 so position 0 still means "not chosen".
			selectedZone = listZones.get(position);
			try
			{
				listWards.clear();
				List<Ward> listDbWards = UMApp.getApp().getDbHelper().getDao(Ward.class).queryBuilder().where().eq("parent_id", selectedZone.getZoneId()).query();
				listWards.addAll(listDbWards);

				Ward wardDefault = new Ward();
				wardDefault.setName("Select Taluka");
				wardDefault.setId("0");
				listWards.add(0, wardDefault);
				// Only the first district selection of a pre-filled lease restores its taluka. Any
				// other change resets the taluka to the placeholder so a stale ward from another
				// district cannot stay selected.
				if (isForFirstTime  && innerLease!=null && innerLease.getWardName()!=null)
				{
					setWardSpinnerPos();
					isForFirstTime = false;
				}
				else
				{
					if (spTaluka != null && adapterWard != null)
					{
						spTaluka.setSelection(0);
						adapterWard.notifyDataSetChanged();
						
					}
				}
				// Re-evaluated on every district change, because the new ward list decides whether
				// the taluka spinner should open.
				setListner();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		if (parent.getId() == R.id.spTaluka)
		{
			selectedWard = listWards.get(position);
		}
		if (parent.getId() == R.id.spType)
		{
			showHide(position);
		}
	}
	/**
	 * Position 0 hides both sections. Positions 1 and 2 (mining or quarry lease) show the lease
	 * section, hide the extra-info section and use the lease name label.
	 */
	private void showHide(int position){
		llLeaseExtraInfoContainer.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		llLeaseContainer.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		if(position==1 || position==2){
			llLeaseContainer.setVisibility(View.VISIBLE);
			llLeaseExtraInfoContainer.setVisibility(View.GONE);
			tvLeaseNameLable.setText(R.string.lease_name);
			
		}else if(position==3){
			llLeaseContainer.setVisibility(View.GONE);
			llLeaseExtraInfoContainer.setVisibility(View.VISIBLE);
			tvLeaseNameLable.setText(R.string.stokiest_name);
		}
	}
	/**
	 * Sends the current mineral list, the all-selected flag and the shown text to the picker. Its
	 * answer arrives in onActivityResult under RC_GET_MINERALS.
	 */
	public void onMineralClick(View view)
	{
		 Intent intent = new Intent(CreateLeaseActivity.this, SelectMinertalActivity.class);
		 intent.putExtra("extra_data", listMineral);
		 intent.putExtra("extra_is_all_selected", isAllselected);
		 intent.putExtra("extra_is_single_click", true);
		 intent.putExtra("extra_request", textSelectedMineral.getText().toString());
		 startActivityForResult(intent, RC_GET_MINERALS);
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}


	public void btnBackClick(View view)
	{
		finish();
	}

	/**
	 * The grant-date row passes an empty type, which showDateDialog and setDate handle in their
	 * final grant-date branch.
	 */
	public void showDatePickerDialog(View view)
	{
		if(view.getId()==R.id.llGrantDate){
			showDateDialog("");
		}else if(view.getId()==R.id.llRenewalDate){
			showDateDialog("renewal_date");
		}
		
	}
	public void showExecutionDatePickerDialog(View view)
	{
		showDateDialog("execution_date");
	}
	public void showRegistrationDatePickerDialog(View view){
		showDateDialog("registration_date");
	}
	/**
	 * Opens the picker on the date already chosen for this field, or on today when none is set.
	 * The same type string is passed on to setDate so the picked value reaches the right field.
	 */
	public void showDateDialog(String type){
		Date date = dateSelected;
		Calendar calendar = Calendar.getInstance();
		if(type.equalsIgnoreCase("execution_date")){
			date = dateExectionSelected == null ? getCurrentdate() : dateExectionSelected;
		}else if(type.equalsIgnoreCase("registration_date")){
			date = dateRegistrationSelected == null ? getCurrentdate() : dateRegistrationSelected;
		}else if(type.equalsIgnoreCase("renewal_date")){
			date = dateRenewalSelected == null ? getCurrentdate() : dateRenewalSelected;
		}else{
			date = dateSelected == null ? getCurrentdate() : dateSelected;
		}
		
		calendar.setTime(date);
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				setDate(year, monthOfYear, dayOfMonth,type);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	public Date getCurrentdate()
	{
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime();
	}

	/**
	 * DatePicker months are zero-based, so month+1 is shown. For example, day 5 and month 2 give
	 * "05" and "-03", displayed as "05-03-" plus the year, and "month < 9" pads months up to index
	 * 8 (September). The server string is formatted from the Calendar instead of from these
	 * pieces.
	 */
	void setDate(int year, int month, int day,String dateType)
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		String dayText = "", monthText = "";
		dayText = day < 10 ? ("0" + day) : ("" + day);
		monthText = month < 9 ? "-0" + (month + 1) : "-" + (month + 1);
		if (dateType.equalsIgnoreCase("execution_date"))
		{
			selectedExexutionDate = serverDateFormat.format(c.getTime());
			textExecutionDate.setText(dayText + monthText + "-" + year);
			textExecutionDate.setTextColor(getResources().getColor(R.color.blue_text));
			dateExectionSelected=c.getTime();
		 } 
		else if (dateType.equalsIgnoreCase("registration_date"))
		{
			selectedRegistrationDate = serverDateFormat.format(c.getTime());
			textRegistrationDate.setText(dayText + monthText + "-" + year);
			textRegistrationDate.setTextColor(getResources().getColor(R.color.blue_text));
			dateRegistrationSelected=c.getTime();
    	}else if (dateType.equalsIgnoreCase("renewal_date"))
		{
			selectedRenewalDate = serverDateFormat.format(c.getTime());
			textRenewalDate.setText(dayText + monthText + "-" + year);
			textRenewalDate.setTextColor(getResources().getColor(R.color.blue_text));
			dateRenewalSelected=c.getTime();
    	}
		else
		{
			selectedGrantDate = serverDateFormat.format(c.getTime());
			textGrantDate.setText(dayText + monthText + "-" + year);
			textGrantDate.setTextColor(getResources().getColor(R.color.blue_text));
			dateSelected=c.getTime();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns early when no Intent comes back, so pressing back in a child screen leaves the
		// form state unchanged.
		if (data == null)
			return;

		switch (requestCode)
		{
			case RC_GET_MINERALS:
				selectedMinerals = null;
				// Replaces listMineral with the list the picker returns, so the filtered flags set
				// there become the state that getMinrals and getInnerLease read later.
				listMineral = (ArrayList<Mineral>) data.getExtras().getSerializable("extra_data");
				isAllselected = data.getExtras().getBoolean("extra_is_all_selected");
				String minrals = data.getExtras().getString("extra_request");
				int count = data.getExtras().getInt("extra_count");
				if (isAllselected)
				{
					textSelectedMineral.setText(R.string.show_all_mineral);
					textSelectedMineral.setTextColor(Color.parseColor("#000000"));
				}
				else
				{
					// Shows the picker's joined names only when there is a string and a positive
					// count. Otherwise the "tap to add" prompt reappears, and checkFields treats
					// that prompt as nothing selected.
					if (minrals != null & count > 0)
					{
						textSelectedMineral.setText(minrals);
					}
					else
					{
						textSelectedMineral.setText(getString(R.string.tap_add_minerals));
					}

					textSelectedMineral.setTextColor(getResources().getColor((minrals != null & count > 0) ? R.color.blue_text : R.color.black));
				}
				break;
			case RC_OTHER_DETIALS:
				// innerLease is always set once btnNextClick has run getInnerLease, so this only
				// skips results that arrive without it.
				if(innerLease==null){
					return;
				}
				Bundle bundle=data.getExtras();
				if(bundle.containsKey("remarks")){
					String remarks=bundle.getString("remarks");
					innerLease.setRemarks(remarks);
				}
				// A returned photo list replaces the existing one instead of being appended to it.
				if(bundle.containsKey("other_photos")){
					if(innerLease.getPhotolist()!=null){
						innerLease.getPhotolist().clear();
					}
					ArrayList<InnerOtherImage> photos=(ArrayList<InnerOtherImage>) bundle.getSerializable("other_photos");
					innerLease.setPhotolist(photos);
				}
				if(bundle.containsKey("photoLeaseMapUrl")){
					InnerImage image=(InnerImage) bundle.getSerializable("photoLeaseMapUrl");
					innerLease.setPhotoLeaseMapUrl(image);
				}
				if(bundle.containsKey("villagephoto")){
					InnerImage image=(InnerImage) bundle.getSerializable("villagephoto");
					innerLease.setPhoto_leasevillage_url(image);
				}
				
				break;
			default:
				break;
		}
	}
	private void setSelectedMinerals()
	{
			isAllselected = true;
		    String minrals="";
			for (Mineral mineral : listMineral)
			{
				if (!mineral.isFiltered())
				{
					isAllselected = false;
					continue;
				}else{
					minrals=minrals+mineral.getName()+",";
				}
				
				
			}
			if (!isAllselected)
			{
				textSelectedMineral.setText(minrals.substring(0, minrals.length()-1));
				textSelectedMineral.setTextColor(getResources().getColor(R.color.blue_text));
			}
			else
			{
				textSelectedMineral.setText(R.string.show_all_mineral);
				textSelectedMineral.setTextColor(Color.parseColor("#000000"));
			}
			isMinealFiltered = !isAllselected;
			
	}
	/**
	 * A size below 2 means the list holds only the placeholder, because no district is chosen or
	 * it has no talukas. The touch listener returns true so the dropdown never opens, and it shows
	 * an alert only when the district is still the placeholder.
	 */
	private void setListner()
	{
		if (listWards.size() < 2)
		{
			spTaluka.setClickable(false);
			spTaluka.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP && spDistrict.getSelectedItemPosition()==0)
					{
						AlertDialog dialog = new AlertDialog(CreateLeaseActivity.this);
						dialog.setMessage("Please Select District First");
						dialog.show();
					}
					return true;
				}
			});
		}
		else
		{
			// Restores normal behaviour once real talukas exist by removing the touch interceptor
			// and re-attaching the selection listener.
			spTaluka.setClickable(true);
			spTaluka.setOnItemSelectedListener(this);
			spTaluka.setOnTouchListener(null);

		}
	}
	/**
	 * checkFields returns the first problem found. A non-empty message is shown and navigation
	 * stops. Otherwise the form is copied into innerLease and passed on, and changes the next
	 * screen returns are merged in onActivityResult.
	 */
	public void btnNextClick(View view){
		String alert=checkFields();
		if(! TextUtils.isEmpty(alert)){
			AlertDialog dialog=new AlertDialog(this);
			dialog.setMessage(alert);
			dialog.show();
			return;
		}
		InnerLease inner=getInnerLease();
		Intent intent = new Intent(this, CreateLeaseOtherDocActivity.class);
		if(type!=null && !TextUtils.isEmpty(type)){
			intent.putExtra("type", type);
		}
		intent.putExtra("data", inner);
		startActivityForResult(intent, RC_OTHER_DETIALS);
	}
	
	/**
	 * Reuses the existing innerLease when there is one, so fields this screen does not edit, such
	 * as remarks and photos merged from the next screen, are kept.
	 */
	private InnerLease getInnerLease(){
		 if(innerLease==null){
			 innerLease = new InnerLease(); 
		 }
		innerLease.setNumber(editLeaseNo.getText().toString());
		innerLease.setType(spLeaseType.getSelectedItem().toString());
		if(!forStockiest){
			innerLease.setLease_type(spType.getSelectedItem().toString());
		}else{
			innerLease.setLease_type("Stockiest");
		}
		innerLease.setName(editLeaseName.getText().toString());
		innerLease.setPostalAddress(editPostAddress.getText().toString());
		innerLease.setNameOfManager(editManagerName.getText().toString());
		innerLease.setNameOfLessee(editLesseeName.getText().toString());
		innerLease.setNameOfGeologist(editgeologistname.getText().toString());
		innerLease.setGrantNumber(editgrantno.getText().toString());
		innerLease.setRenewalNumber(editRenewalNo.getText().toString());
		innerLease.setGrantDate(selectedGrantDate);
		innerLease.setRenewalDate(selectedRenewalDate);
		innerLease.setExecutionDate(selectedExexutionDate);
		innerLease.setRegistrationDate(selectedRegistrationDate);
		innerLease.setRegistrationNo(editLeaseRegistrationNo.getText().toString());
		innerLease.setArea(editTotalArea.getText().toString());
		innerLease.setVillage(editVillage.getText().toString());
		innerLease.setSurveyNumber(editSurvey.getText().toString());
		innerLease.setLandline_of_lesee(editLesseeLandlineNo.getText().toString());
		innerLease.setMobile_of_lesee(editLesseeMobileNo.getText().toString());
		innerLease.setMobile_of_lesee(editLesseeMobileNo.getText().toString());
		
		// When the label shows "show all", the names come from the filtered entries of
		// listMineral. Otherwise the shown text is split on commas, with surrounding spaces
		// removed, so "A , B" gives ["A", "B"].
		if(textSelectedMineral.getText().toString().equalsIgnoreCase(getResources().getString(R.string.show_all_mineral))){
			innerLease.setMinerals(getMinrals());
		}else{
			List<String> listString = Arrays.asList(textSelectedMineral.getText().toString().split("\\s*,\\s*"));
			innerLease.setMinerals(listString);
		}
		// A captured image path becomes the lease map photo and replaces any map photo already on
		// the lease.
		if(imagePath!=null){
			InnerImage image=new InnerImage();
			image.setOriginal(imagePath);
			innerLease.setPhotoLeaseMapUrl(image);
		}
		if(location!=null){
			innerLease.setLatitude(location.getLatitude());
			innerLease.setLongitude(location.getLongitude());
		}
		// Takes the zone straight from the spinner, including the placeholder with id "0";
		// checkFields rejects that position before this runs.
		Zone selectedLeaseZone=(Zone) spDistrict.getSelectedItem();
		if(selectedLeaseZone!=null){
			innerLease.setZoneName(selectedLeaseZone.getName());
			innerLease.setZoneId(selectedLeaseZone.getZoneId());
		}
		Ward selectedLeaseWard=(Ward) spTaluka.getSelectedItem();
		if(selectedLeaseZone!=null){
			innerLease.setWardName(selectedLeaseWard.getName());
			innerLease.setWardId(selectedLeaseWard.getWardId());
		}
		return innerLease;
	}
	/**
	 * Collects the names of the minerals marked filtered, in list order. The result is empty when
	 * none are marked.
	 */
	public ArrayList<String> getMinrals()
    {
    	 ArrayList<String> mineralNames = new ArrayList<String>();
    	 StringBuffer filterBuffer=new StringBuffer("");
         for(Mineral mineral : listMineral)
         {
        	 if (!mineral.isFiltered())
             {
                continue;
             }
        	 mineralNames.add(mineral.getName());
         }
		 return mineralNames;
    }
	/**
	 * Checks run in a fixed order and only the first failure is reported, highlighted and focused.
	 * An empty string means every check passed. Some checks apply only in stockiest mode, and the
	 * registration date counts as missing while its text still equals the "select date" string.
	 */
	private String checkFields()
	{
		String alert = "";
		if(TextUtils.isEmpty(editLeaseNo.getText().toString())){
			alert = getString(forStockiest?R.string.alert_fill_stockiest_no:R.string.alert_fill_lease_no);
			showEmpty(R.id.tvLeaseNoLable);
			editLeaseNo.requestFocus();
		}else if(TextUtils.isEmpty(editSurvey.getText().toString())){
			alert = getString(R.string.alert_fill_survery_no);
			showEmpty(R.id.tvSurveyLabel);
			editSurvey.requestFocus();
		}
		else if(spLeaseType.getSelectedItemPosition()==0){
			alert = getString(R.string.alert_select_lease_type);
			showEmpty(R.id.tvLeaseMiningLabel);
		}
		else if(spType.getSelectedItemPosition()==0 && !forStockiest){
			alert = getString(R.string.alert_select_type);
			showEmpty(R.id.tvLeaseTypeLabel);
		}
		
		else if(TextUtils.isEmpty(editLeaseName.getText().toString())){
			alert = getString(forStockiest?R.string.alert_fill_stockiest_name:R.string.alert_fill_lease_name);
			showEmpty(R.id.tvLeaseNameLable);
			editLeaseName.requestFocus();
		}else if(TextUtils.isEmpty(editPostAddress.getText().toString())){
			alert = getString(R.string.alert_fill_postal_address);
			showEmpty(R.id.tvPostAddressLabel);
			editPostAddress.requestFocus();
		}
		else if(TextUtils.isEmpty(editLesseeName.getText().toString())){
			alert = getString(forStockiest?R.string.alert_fill_stockiest_name:R.string.alert_fill_lessee_name);
			showEmpty(R.id.tvLesseeNameLabel);
			editLesseeName.requestFocus();
		}else if(forStockiest && TextUtils.isEmpty(editLeaseRegistrationNo.getText().toString())){
			alert = getString(R.string.alert_fill_stockiest_reg_no);
			showEmpty(R.id.tvStockiestRegNo);
			editLeaseRegistrationNo.requestFocus();
		}else if(forStockiest && getString(R.string.select_date).equalsIgnoreCase(textRegistrationDate.getText().toString())){
			alert = getString(R.string.alert_select_stockiest_date);
			showEmpty(R.id.tvRegistrationDateLabel);
		}
		else if(textSelectedMineral.getText().toString().equalsIgnoreCase(getResources().getString(R.string.Select_Mineral))
				|| textSelectedMineral.getText().toString().equalsIgnoreCase(getString(R.string.tap_add_minerals))){
			alert = getString(R.string.alert_select_minerals);
			showEmpty(R.id.tvSelectedMineralLabel);
		}else if(TextUtils.isEmpty(editTotalArea.getText().toString())){
			alert = getString(R.string.alert_fill_lease_area);
			showEmpty(R.id.tvTotalAreaLabel);
			editTotalArea.requestFocus();
		}else if(TextUtils.isEmpty(editVillage.getText().toString())){
			alert = getString(R.string.alert_fill_village);
			showEmpty(R.id.tvVillageLabel);
			editVillage.requestFocus();
		}
		else if(spDistrict.getSelectedItemPosition()==0){
			alert = getString(R.string.alert_please_select_district);
			showEmpty(R.id.tvDistrictLabel);
		}
		else if(spTaluka.getSelectedItemPosition()==0){
			alert = getString(R.string.alert_please_select_taluka);
			showEmpty(R.id.tvTalukaLabel);
		}
		return alert;
	}
	/**
	 * Colors the label matching id with the error color and resets every other listed label, so
	 * only the latest failure stays highlighted. It then scrolls to the label's row.
	 */
	private void showEmpty(int id)
	{
		int[]labelsId= new int[]{
			R.id.tvLeaseNoLable,
			R.id.tvSurveyLabel,
			R.id.tvLeaseMiningLabel,
			R.id.tvLeaseTypeLabel,
			R.id.tvLeaseNameLable,
			R.id.tvPostAddressLabel,
			R.id.tvManagerNameLabel,
			R.id.tvLesseeNameLabel,
			R.id.tvLesseeMobileNoLabel,
			R.id.tvLesseeLandlineNoLabel,
			R.id.tvgeologistnameLabel,
			R.id.tvGrantNoLabel,
			R.id.tvGrantDateLabel,
			R.id.tvSelectedMineralLabel,
			R.id.tvTotalAreaLabel,
			R.id.tvVillageLabel,
			R.id.tvDistrictLabel,
			R.id.tvTalukaLabel,
			R.id.tvStockiestRegNo,
			R.id.tvRegistrationDateLabel,
			R.id.tvExecutionDateLabel
		};
		for(int i=0;i<labelsId.length;i++){
			TextView textlabel=(TextView) findViewById(labelsId[i]);
			if(id==labelsId[i]){
				textlabel.setTextColor(getResources().getColor(R.color.delete_color));
				// These three labels sit one layout level deeper, so the grandparent's Y gives the
				// row position, while the other labels use their parent's Y.
				if(id==R.id.tvGrantNoLabel||id==R.id.tvGrantDateLabel||id==R.id.tvExecutionDateLabel){
					scrollView.smoothScrollTo((int)textlabel.getX(), (int)((LinearLayout)textlabel.getParent().getParent()).getY());
				}else{
					scrollView.scrollTo((int)textlabel.getX(), (int)((LinearLayout)textlabel.getParent()).getY());
				}
				
			}else{
				textlabel.setTextColor(getResources().getColor(R.color.road_work_text_color));
			}
		}
		
		
	}
	/**
	 * Turns null into an empty string so setText never shows "null" for missing lease fields.
	 */
	private String getValue(String str){
		if(str!=null){
			return str;
		}else{
			return "";
		}
	}
	protected boolean noInternet()
	{
		return CheckupUtils.noInternet(this);
	}
}
