/*
 * An Android screen for adding, editing or deleting one lookup entry, such as a project code, an
 * officer, or a caller-defined lookup with one or two captioned values. Intent extras set the
 * lookup code, edit mode, the existing Lookup and the captions, and InitControls uses them to set
 * labels, the number of input rows and prefilled values. Save checks the fields, then runs
 * UpdateLookupTask in edit mode or CreateLookupTask otherwise; delete runs DeleteLookupTask with
 * the entry's sync id. Each task's listener dismisses the shared progress dialog, may open a
 * browser on failure, and on success writes the local database through UMApp's db helper and
 * finishes.
 */
package com.fendevel.smartcity311.roadwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.network.result.InnerDropdownCaption;
import com.fendevel.smartcity311.network.result.LookupResult;
import com.fendevel.smartcity311.tasks.CreateLookupTask;
import com.fendevel.smartcity311.tasks.DeleteLookupTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.UpdateLookupTask;

import java.sql.SQLException;
import java.util.ArrayList;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * The caller must supply EXTRA_LOOKUP_CODE, because InitControls and both click handlers call
 * equals on lookupCode to choose their branch.
 */
public class AddLookupActivity extends RoboActivity {
	/**
	 * Holds a serialized Lookup; onCreate reads it only when EXTRA_LOOKUP_UPDATE is also present.
	 */
	public static String EXTRA_LOOKUP = "lookup";
	public static String EXTRA_LOOKUP_CODE = "lookup_code";
	public static String EXTRA_LOOKUP_UPDATE = "mode_update";
	public static String EXTRA_LOOKUP_CAPTION= "lookup_caption";
	/**
	 * A serialized list of InnerDropdownCaption; entry 0 labels the first field, and entry 1
	 * labels the second field only when the list has exactly two entries.
	 */
	public static String EXTRA_LOOKUP_DROPDOWN_CAPTION= "lookup_dropdown_caption";
	
	/**
	 * The second input row; it stays visible only for two-value lookups, and the others hide it.
	 */
	@InjectView(R.id.layoutLookup2) private LinearLayout layoutLookup2;
	@InjectView(R.id.tfTitle) private TextView tfTitle;
	@InjectView(R.id.textDeleteLookup) private TextView textDeleteLookup;
	@InjectView(R.id.textLookup1) private TextView textLookup1;
	@InjectView(R.id.textLookup2) private TextView textLookup2;
	@InjectView(R.id.editLookupValue1) private EditText editLookupValue1;
	@InjectView(R.id.editLookupValue2) private EditText editLookupValue2;
	@InjectView(R.id.textSaveLookup) private TextView textSaveLookup;
	/**
	 * The container for the delete control; it is shown only in edit mode.
	 */
	@InjectView(R.id.flDelete) private FrameLayout flDelete;
	
	private String lookupCode, lookupCaption;
	/**
	 * Chooses between updating and creating in btnSaveClick, and decides whether delete is
	 * offered.
	 */
	boolean isInEditMode = false;
	/**
	 * Shared by the delete and save flows; each task listener dismisses it before acting on the
	 * result.
	 */
	private ProgressDialog pd;
	/**
	 * The existing entry in edit mode; delete and update take its sync id for the server call and
	 * its local id or fields for the database write.
	 */
	private Lookup lookup;
	/**
	 * Stays 0 for the six built-in codes; InitControls sets 1 for any other code, and the create
	 * task receives that value.
	 */
	private int lookupType = 0;
	private ArrayList<InnerDropdownCaption> dropdownCaptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lookup);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			lookupCode = extras.getString(EXTRA_LOOKUP_CODE);
			// Edit mode and the existing Lookup are read together, so without this key lookup
			// stays null and the screen acts as an add form.
			if(extras.containsKey(EXTRA_LOOKUP_UPDATE)){
				isInEditMode = extras.getBoolean(EXTRA_LOOKUP_UPDATE);
				lookup = (Lookup)extras.getSerializable(EXTRA_LOOKUP);
			}
			if(extras.containsKey(EXTRA_LOOKUP_DROPDOWN_CAPTION)){
				dropdownCaptions = (ArrayList<InnerDropdownCaption>)extras.getSerializable(EXTRA_LOOKUP_DROPDOWN_CAPTION);
			}
			if(extras.containsKey(EXTRA_LOOKUP_CAPTION)){
				lookupCaption = extras.getString(EXTRA_LOOKUP_CAPTION);
			}
		}
		
		// Runs after setContentView so that the injected view fields are available.
		InitControls();
	}
	
	/**
	 * Works in two passes: first the lookup code picks the title, labels, visible rows and input
	 * types, then edit mode fills the fields from lookup and switches to edit wording. For
	 * example, "officer2" shows both rows, labelled officer name and designation.
	 */
	void InitControls(){
		if(lookupCode.equals("project_code")){
			tfTitle.setText(R.string.add_project_code);
			layoutLookup2.setVisibility(View.GONE);
			textLookup1.setText(R.string.project_code);
			textDeleteLookup.setText(R.string.delete_project_code);
		} else if(lookupCode.equals("officer2")){
			tfTitle.setText(R.string.add_officer);
			textDeleteLookup.setText(R.string.delete_officer);
			
			layoutLookup2.setVisibility(View.VISIBLE);
			editLookupValue1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			editLookupValue2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			textLookup1.setText(R.string.officer_name);
			textLookup2.setText(R.string.officer_designation);
			
		} else if(lookupCode.equals("contractor_name")){
			tfTitle.setText(R.string.add_contractor_name);
			textDeleteLookup.setText(R.string.delete_contractor_name);
			
			layoutLookup2.setVisibility(View.GONE);
			editLookupValue1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			textLookup1.setText(R.string.contractor_name);
		}
		else if(lookupCode.equals("plant_location")){
			tfTitle.setText(R.string.add_plant_location);
			textDeleteLookup.setText(R.string.delete_plant_location);
			
			layoutLookup2.setVisibility(View.GONE);
			editLookupValue1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			textLookup1.setText(R.string.location_of_plant);
		}
		else if(lookupCode.equals("checking_location")){
			tfTitle.setText(R.string.add_checking_location);
			textDeleteLookup.setText(R.string.delete_checking_location);
			
			layoutLookup2.setVisibility(View.GONE);
			editLookupValue1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			textLookup1.setText(R.string.checking_location);
		}
		else if(lookupCode.equals("zone_road_name")){
			tfTitle.setText(R.string.add_zone_and_road_name);
			textDeleteLookup.setText(R.string.delete_zone_and_road_name);
			
			layoutLookup2.setVisibility(View.VISIBLE);
			editLookupValue1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			editLookupValue2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			textLookup1.setText(R.string.zone_name);
			textLookup2.setText(R.string.road_name);
		}
		else{
			// Any unrecognised code is a caller-defined lookup whose wording comes from
			// lookupCaption; a caption "Ward" gives the titles "Add Ward" and "Delete Ward".
			lookupType = 1;
			tfTitle.setText("Add " + lookupCaption);
			textDeleteLookup.setText("Delete " + lookupCaption);
			// The second row appears only with exactly two captions; with one caption only the
			// first field is offered.
			if(dropdownCaptions != null && dropdownCaptions.size() == 2){
				layoutLookup2.setVisibility(View.VISIBLE);
				textLookup2.setText(dropdownCaptions.get(1).getCaption());
			}
			else
				layoutLookup2.setVisibility(View.GONE);
				
			// dropdownCaptions must hold at least one entry for this generic branch, because its
			// first caption labels field one.
			textLookup1.setText(dropdownCaptions.get(0).getCaption());
			editLookupValue1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			editLookupValue2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}
		
		// Edit mode shows delete, copies the stored values into the fields, and replaces the add
		// wording with edit and update wording.
		if(isInEditMode){
			flDelete.setVisibility(View.VISIBLE);
			if(lookupCode.equals("project_code")){
				editLookupValue1.setText(lookup.getProjectCode());
				tfTitle.setText(R.string.edit_project_code);
				textSaveLookup.setText(R.string.update_project_code);
			}
			else if(lookupCode.equals("officer2")){
				editLookupValue1.setText(lookup.getOfficerName());
				editLookupValue2.setText(lookup.getOfficerDesignation());
				
				tfTitle.setText(R.string.edit_officer);
				textSaveLookup.setText(R.string.update_officer);
			}
			else if(lookupCode.equals("contractor_name")){
				editLookupValue1.setText(lookup.getContractorName());
				
				tfTitle.setText(R.string.edit_contractor_name);
				textSaveLookup.setText(R.string.update_contractor_name);
			}
			else if(lookupCode.equals("plant_location")){
				editLookupValue1.setText(lookup.getPlantLocation());
				
				tfTitle.setText(R.string.edit_plant_locatioin);
				textSaveLookup.setText(R.string.update_plant_locatioin);
			}
			else if(lookupCode.equals("checking_location")){
				editLookupValue1.setText(lookup.getCheckingLocation());
				
				tfTitle.setText(R.string.edit_checking_location);
				textSaveLookup.setText(R.string.update_checking_location);
			}
			else if(lookupCode.equals("zone_road_name")){
				editLookupValue1.setText(lookup.getZone());
				editLookupValue2.setText(lookup.getRoadName());
				
				tfTitle.setText(R.string.edit_zone_and_road_name);
				textSaveLookup.setText(R.string.update_zone_and_road_name);
			}
			else{
				// Caller-defined lookups keep their values in the generic lookupValue1 and
				// lookupValue2 fields of Lookup.
				editLookupValue1.setText(lookup.getLookupValue1());
				editLookupValue2.setText(lookup.getLookupValue2());
				
				tfTitle.setText("Edit " + lookupCaption);
				textSaveLookup.setText("Update " + lookupCaption);
			}
		}
		else{
			flDelete.setVisibility(View.GONE);
		}
		
		// Focuses the first field and forces the soft keyboard open so typing can start at once.
		editLookupValue1.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Leaves without saving; nothing is sent or stored.
	 */
	public void btnBackClick(View view){
		finish();
	}
	
	/**
	 * The progress dialog cannot be cancelled or dismissed by touch, so the user cannot act again
	 * until the listener dismisses it.
	 */
	public void btnDeleteClick(View view){		
		pd = new ProgressDialog(AddLookupActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		
		// Declared final so the anonymous listener can read the task's result when it completes.
		final 	DeleteLookupTask task = new DeleteLookupTask(this);
		task.setListener(new NetworkTask.NetworkTaskListener() {
			public void OnTaskCompleted(boolean success, boolean canceled) {
				if(pd != null && pd.isShowing())
					pd.dismiss();
				
				LookupResult result = task.getResult();
				if (!success) {
					if(result != null && result.getError() != null){
						if(result.getError().getCode() == 104){	// error message carries a URL to open in the browser
							String url = result.getError().getMessage();
							if(!url.startsWith("http://") && !url.startsWith("https://"))
						    	url = "http://" + url;
	
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(browserIntent);
						}
					}
				} 
				else 
				{
					// The toast names the kind of entry, and caller-defined lookups use
					// lookupCaption, e.g. "Ward deleted successfully".
					if(lookupCode.equals("project_code")){
						Toast.makeText(AddLookupActivity.this, "Project Code deleted successfully", Toast.LENGTH_SHORT).show();
					}
					else if(lookupCode.equals("officer2")){
						Toast.makeText(AddLookupActivity.this, "Officer Detail deleted successfully", Toast.LENGTH_SHORT).show();
					}
					else if(lookupCode.equals("contractor_name")){
						Toast.makeText(AddLookupActivity.this, "Contractor deleted successfully", Toast.LENGTH_SHORT).show();
					}
					else if(lookupCode.equals("plant_location")){
						Toast.makeText(AddLookupActivity.this, "Plant Location deleted successfully", Toast.LENGTH_SHORT).show();
					}
					else if(lookupCode.equals("checking_location")){
						Toast.makeText(AddLookupActivity.this, "Checking Location deleted successfully", Toast.LENGTH_SHORT).show();
					}
					else if(lookupCode.equals("zone_road_name")){
						Toast.makeText(AddLookupActivity.this, "Zone and Road Name deleted successfully", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(AddLookupActivity.this, lookupCaption + " deleted successfully", Toast.LENGTH_SHORT).show();
					}
					
					// The local row is removed only after the server reports success. A
					// SQLException is only printed, and the screen still finishes.
					try {
						UMApp.getApp().getDbHelper().deleteById(Lookup.class, lookup.getId());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
					finish();
				}
			}
		});
		
		// Before HONEYCOMB, execute is used. From HONEYCOMB on, AsyncTask.execute runs tasks one
		// at a time, so the thread-pool executor lets this task run alongside other tasks.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			task.execute(lookup.getSyncId());
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
					lookup.getSyncId());
	}
	
	/**
	 * Checks the required fields for the current code and returns early with an AlertDialog that
	 * names the first empty one. Only when the checks pass does it show progress and start the
	 * update or create task.
	 */
	public void btnSaveClick(View view){
		if(lookupCode.equals("project_code")){
			// This check uses the untrimmed text, so input of only spaces passes here, and after
			// the trim below it is sent as an empty string.
			if(TextUtils.isEmpty(editLookupValue1.getText().toString())){
				AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
				dlgError.setMessage("Enter Project Code.");
				dlgError.show();
				return;
			}
		}
		else if(lookupCode.equals("officer2")){
			// Officer entries require both name and designation, checked after trimming.
			if(TextUtils.isEmpty(editLookupValue1.getText().toString().trim())){
				AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
				dlgError.setMessage("Enter Officer Name.");
				dlgError.show();
				return;
			}
			if(TextUtils.isEmpty(editLookupValue2.getText().toString().trim())){
				AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
				dlgError.setMessage("Enter Officer Designation.");
				dlgError.show();
				return;
			}
		}
		else if(lookupCode.equals("contractor_name")){
			if(TextUtils.isEmpty(editLookupValue1.getText().toString())){
				AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
				dlgError.setMessage("Enter Contractor Name.");
				dlgError.show();
				return;
			}
		}
		else if(lookupCode.equals("plant_location")){
			if(TextUtils.isEmpty(editLookupValue1.getText().toString())){
				AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
				dlgError.setMessage("Enter Location of Plant.");
				dlgError.show();
				return;
			}
		}
		else if(lookupCode.equals("checking_location")){
			if(TextUtils.isEmpty(editLookupValue1.getText().toString())){
				AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
				dlgError.setMessage("Enter Checking Location.");
				dlgError.show();
				return;
			}
		}
		else if(lookupCode.equals("zone_road_name")){
			if(TextUtils.isEmpty(editLookupValue1.getText().toString().trim())){
				AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
				dlgError.setMessage("Enter Zone Name.");
				dlgError.show();
				return;
			}
			if(TextUtils.isEmpty(editLookupValue2.getText().toString().trim())){
				AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
				dlgError.setMessage("Enter Road Name.");
				dlgError.show();
				return;
			}
		}
		else{
			// Caller-defined lookups require both fields only when two captions exist; otherwise
			// only the first field is checked, and the error message uses the caption text.
			if(dropdownCaptions != null && dropdownCaptions.size() == 2){
				if(TextUtils.isEmpty(editLookupValue1.getText().toString().trim())){
					AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
					dlgError.setMessage("Enter " + dropdownCaptions.get(0).getCaption());
					dlgError.show();
					return;
				}
				if(TextUtils.isEmpty(editLookupValue2.getText().toString().trim())){
					AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
					dlgError.setMessage("Enter " + dropdownCaptions.get(1).getCaption());
					dlgError.show();
					return;
				}
			}
			else{
				if(TextUtils.isEmpty(editLookupValue1.getText().toString().trim())){
					AlertDialog dlgError = new AlertDialog(AddLookupActivity.this);
					dlgError.setMessage("Enter " + dropdownCaptions.get(0).getCaption());
					dlgError.show();
					return;
				}
			}
		}
		
		// The dialog appears only after validation, so an early return never leaves it showing.
		pd = new ProgressDialog(AddLookupActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();
		
		// Both values are trimmed once and captured as finals for the listener; the second value
		// is sent even when its row is hidden.
		final String lookupValue1 = editLookupValue1.getText().toString().trim();
		final String lookupValue2 = editLookupValue2.getText().toString().trim();
		// Edit mode updates the existing server entry by its sync id; otherwise a new entry is
		// created and the server assigns its id.
		if(isInEditMode){
			final UpdateLookupTask task = new UpdateLookupTask(this);
			task.setListener(new NetworkTask.NetworkTaskListener() {
				public void OnTaskCompleted(boolean success, boolean canceled) {
					if(pd != null && pd.isShowing())
						pd.dismiss();
					
					LookupResult result = task.getResult();
					if (!success) {
						if(result != null && result.getError() != null){
							if(result.getError().getCode() == 104){	// error message carries a URL to open in the browser
								String url = result.getError().getMessage();
								if(!url.startsWith("http://") && !url.startsWith("https://"))
							    	url = "http://" + url;
		
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(browserIntent);
							}
						}
					} 
					else 
					{
						// On success the in-memory lookup gets the new values before it is saved,
						// so the local row matches what the server accepted.
						if(lookupCode.equals("project_code")){
							lookup.setProjectCode(lookupValue1);
							Toast.makeText(AddLookupActivity.this, "Project Code updated successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("officer2")){
							lookup.setOfficerName(lookupValue1);
							lookup.setOfficerDesignation(lookupValue2);
							Toast.makeText(AddLookupActivity.this, "Officer Detail updated successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("contractor_name")){
							lookup.setContractorName(lookupValue1);
							Toast.makeText(AddLookupActivity.this, "Contractor Name updated successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("plant_location")){
							lookup.setPlantLocation(lookupValue1);
							Toast.makeText(AddLookupActivity.this, "Plant Location updated successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("checking_location")){
							lookup.setCheckingLocation(lookupValue1);
							Toast.makeText(AddLookupActivity.this, "Checking Location updated successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("zone_road_name")){
							lookup.setZone(lookupValue1);
							lookup.setRoadName(lookupValue2);
							Toast.makeText(AddLookupActivity.this, "Zone and Road Name updated successfully", Toast.LENGTH_SHORT).show();
						}
						else{
							lookup.setZone(lookupValue1);
							lookup.setRoadName(lookupValue2);
							Toast.makeText(AddLookupActivity.this, lookupCaption + " updated successfully", Toast.LENGTH_SHORT).show();
						}
						
						// Writes the changed lookup back locally. A SQLException is only printed,
						// and the screen still finishes.
						try {
							UMApp.getApp().getDbHelper().createOrUpdate(lookup);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						finish();
					}
				}
			});
			
			// The arguments are, in order: lookup code, first value, second value, then the
			// existing sync id.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				task.execute(lookupCode, lookupValue1, lookupValue2, 
						lookup.getSyncId());
			else
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
						lookupCode, lookupValue1, lookupValue2, 
						lookup.getSyncId());
		}
		else{
			// The lookup type tells the create task whether the code is one of the six built-in
			// codes (0) or caller-defined (1).
			final CreateLookupTask task = new CreateLookupTask(this);
			task.setLookupType(lookupType);
			task.setListener(new NetworkTask.NetworkTaskListener() {
				public void OnTaskCompleted(boolean success, boolean canceled) {
					if(pd != null && pd.isShowing())
						pd.dismiss();
					
					LookupResult result = task.getResult();
					if (!success) {
						if(result != null && result.getError() != null){
							if(result.getError().getCode() == 104){	// error message carries a URL to open in the browser
								String url = result.getError().getMessage();
								if(!url.startsWith("http://") && !url.startsWith("https://"))
							    	url = "http://" + url;
		
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(browserIntent);
							}
						}
					} 
					else 
					{
						// Builds a fresh local record. The server's id becomes the sync id, and
						// the lookup code comes from the server result instead of the intent.
						Lookup lookup = new Lookup();
						lookup.setSyncId(result.getLookup().getId());
						lookup.setLookupCode(result.getLookup().getLookupCode());
						if(lookupCode.equals("project_code")){
							lookup.setProjectCode(lookupValue1);
							Toast.makeText(AddLookupActivity.this, "Project Code added successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("officer2")){
							lookup.setOfficerName(lookupValue1);
							lookup.setOfficerDesignation(lookupValue2);
							Toast.makeText(AddLookupActivity.this, "Officer Detail added successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("contractor_name")){
							lookup.setContractorName(lookupValue1);
							Toast.makeText(AddLookupActivity.this, "Contractor Name added successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("plant_location")){
							lookup.setPlantLocation(lookupValue1);
							Toast.makeText(AddLookupActivity.this, "Plant Location added successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("checking_location")){
							lookup.setCheckingLocation(lookupValue1);
							Toast.makeText(AddLookupActivity.this, "Checking Location added successfully", Toast.LENGTH_SHORT).show();
						}
						else if(lookupCode.equals("zone_road_name")){
							lookup.setZone(lookupValue1);
							lookup.setRoadName(lookupValue2);
							Toast.makeText(AddLookupActivity.this, "Zone and Road Name added successfully", Toast.LENGTH_SHORT).show();
						}
						else{
							lookup.setZone(lookupValue1);
							lookup.setRoadName(lookupValue2);
							Toast.makeText(AddLookupActivity.this, lookupCaption + " added successfully", Toast.LENGTH_SHORT).show();
						}
						
						try {
							// Passes the new record to the db helper's fillObject. A SQLException
							// is only printed, and the screen still finishes.
							UMApp.getApp().getDbHelper().fillObject(Lookup.class, lookup);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						finish();
					}
				}
			});
			
			// No sync id is passed, because the create result supplies the id used above.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				task.execute(lookupCode, lookupValue1, lookupValue2);
			else
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
					lookupCode, lookupValue1, lookupValue2);
		}
	}
}
