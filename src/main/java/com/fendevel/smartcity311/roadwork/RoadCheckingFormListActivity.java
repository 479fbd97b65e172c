/*
 * Shows a list of road checking forms in one of three modes chosen by the "extra.type" intent
 * extra: "draft" forms read from the local database, or "mineroadcheckingforms" /
 * "roadcheckingforms" issues fetched with RequestMyStuffsTask. InitControls loads the data and
 * wires FormAdapter to the ListView, and getCount and getView read the list that matches the
 * current type. Tapping a row opens the draft editor or the submitted report. btnDoneClick toggles
 * isInEditMode, which shows delete icons, and DeleteDialog removes a row locally or through
 * DeleteRoadCheckingFormtask after a slide-out animation.
 */
package com.fendevel.smartcity311.roadwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.PlayVideoActivity;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.Lookup;
import com.fendevel.smartcity311.model.RoadCheckingForm;
import com.fendevel.smartcity311.network.result.InnerLookup;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.IssuesResult;
import com.fendevel.smartcity311.tasks.DeleteRoadCheckingFormtask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.RequestMyStuffsTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * The activity's views are injected by RoboGuice, so they can be used once setContentView in
 * onCreate has run.
 */
public class RoadCheckingFormListActivity extends RoboActivity {
	
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.tfTitleFull)
	private TextView tfTitleFull;
	
	@InjectView(R.id.lNoIssues)
	private ViewGroup lNoIssues;
	@InjectView(R.id.lvForm)
	private ListView lvForm;

	@InjectView(R.id.textDone)
	private TextView textDone;
	
	
	
	/**
	 * Created near the end of InitControls; both the fetch callback and the delete flow refresh
	 * the list through it.
	 */
	private FormAdapter formAdapter;
	
	/**
	 * Extra keys for the intents started from row clicks; the draft editor receives the selected
	 * form and its video flag under these names.
	 */
	public String EXTRA_FORM = "extra.road.form";
	public String EXTRA_IS_VIDEO_POST = "extra.is.video.post";
	/**
	 * Selects the mode. Every branch compares against "draft", "mineroadcheckingforms" or
	 * "roadcheckingforms", and any other value leaves the list empty.
	 */
	private String type = "";
	public String EXTRA_TYPE = "extra.type";
	/**
	 * Backing list in draft mode, ordered by checking_date through getAllOrdered; null if the
	 * database read threw.
	 */
	private List<RoadCheckingForm> listCheckingForms;
	/**
	 * Backing list in the two submitted modes; it starts empty, so getCount returns 0 until the
	 * fetch succeeds.
	 */
	private List<Issue> issues = new ArrayList<Issue>();
	private ProgressDialog pd;
	/**
	 * When true, each row shows its delete icon instead of the more icon.
	 */
	boolean isInEditMode = false;
	String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_road_checking_form_list);	
		
		// Both extras are optional; without them type and title stay "" and the screen shows an
		// empty list.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if(extras.containsKey(EXTRA_TYPE))
				type = extras.getString(EXTRA_TYPE);			
			if(extras.containsKey("title"))
				title = extras.getString("title");
		}
		
		
		// Runs only after the type and title extras are read, because InitControls branches on
		// type.
		InitControls();
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}
	
	/**
	 * Toggles edit mode. The button label shows the action the next tap performs: "done" while
	 * editing, "delete" otherwise.
	 */
	public void btnDoneClick(View v)
	{
		if(isInEditMode)
		{
			isInEditMode = false;
			textDone.setText(R.string.delete);
		}
		else
		{
			isInEditMode = true;
			textDone.setText(R.string.done);
		}
		
		// Rebinding the rows makes getView apply the new edit mode to the delete and more icons.
		if(formAdapter != null)
			formAdapter.notifyDataSetChanged();
	}
	
	void InitControls()
	{
		// In "roadcheckingforms" mode rows cannot be put into edit mode, because the toggle button
		// is hidden.
		if(type.equals("roadcheckingforms"))
		{
			textDone.setVisibility(View.GONE);
		}
		
		
		tfTitle.setText(title);
		if(type.equals("draft"))
		{
			tfTitleFull.setText(R.string.i_roadCheckingDraft);
			
			try {
				// The third argument is passed as false to getAllOrdered together with the
				// checking_date column name.
				listCheckingForms = UMApp.getApp().getDbHelper().getAllOrdered(RoadCheckingForm.class, "checking_date", false);
				
				// The "no issues" panel shows only when the list is null or empty; for example,
				// three stored drafts hide it.
				int visibility = (listCheckingForms != null && listCheckingForms.size() > 0) ? View.GONE : View.VISIBLE;
				lNoIssues.setVisibility(visibility);
			}
			catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		else if(type.equals("mineroadcheckingforms") || type.equals("roadcheckingforms"))
		{
			tfTitleFull.setText(R.string.i_roadCheckingSubmit);
			
			// With no connection InitControls returns here, before the progress dialog, the fetch,
			// the adapter and the item click listener are set up.
			if(noInternet()) return;
			
			// A blocking dialog that cannot be cancelled by touch or back stays up until the task
			// listener dismisses it.
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.progress_dialog_message));
			pd.show();		
			// The task receives the mode string, and its getIssues supplies the rows once it
			// completes.
			final RequestMyStuffsTask task = new RequestMyStuffsTask(this, type);
			task.setListener(new NetworkTask.NetworkTaskListener() {
				@Override
				public void OnTaskCompleted(boolean result, boolean isCancelled) {				
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					
					// A cancelled task counts as a failure even when result is true.
					if(result && !isCancelled)
					{
						// The adapter is assigned later in this method, after the task has been
						// started; this callback relies on formAdapter being set by then.
						issues = task.getIssues();
						formAdapter.notifyDataSetChanged();	
						
						int visibility = (issues != null && issues.size() > 0) ? View.GONE : View.VISIBLE;
						lNoIssues.setVisibility(visibility);
						
						
					}
					else
					{
						// On failure, the error code picks the reaction: 104 opens a URL, 409
						// sends the user to the profile screen, and any other code shows the
						// message in an alert.
						IssuesResult _result = task.getResult();
            			if(_result != null && _result.getError() != null)
            			{
            				// error 104 carries a URL to open in the browser
            				if(_result.getError().getCode() == 104 && _result.getError().getMessage() != null)
        					{
            					String strURL = _result.getError().getMessage();
        						if(!strURL.startsWith("http://") && !strURL.startsWith("https://"))
        							strURL = "http://" + strURL;
        						
        						
        						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
        						startActivity(browserIntent);
        						finish();
        					}
            				
            				else if(_result.getError().getCode() == 409)
            				{
            					// Code 409 clears the stored verified-mobile flag before the alert
            					// sends the user to EditProfileActivity.
            					UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
            					final AlertDialog alert = new AlertDialog(RoadCheckingFormListActivity.this);
            					alert.setMessage(_result.getError().getMessage());
    							alert.setOkButtonListener(new View.OnClickListener() {
    								
    								@Override
    								public void onClick(View v) {	
    									
    									alert.dismiss();
    									Intent intent = new Intent(RoadCheckingFormListActivity.this, EditProfileActivity.class);
    									startActivity(intent);
    									
    									finish();
    								}
    							});
    							alert.show();    							
            				}
            				else
            				{
            					final AlertDialog dlg = new AlertDialog(RoadCheckingFormListActivity.this);
            					dlg.setMessage(_result.getError().getMessage());
            					dlg.setOkButtonListener(new View.OnClickListener() {
            						@Override
            						public void onClick(View v) {
            							dlg.dismiss();
            							finish();
            						}
            					});
            					dlg.show();
            				}		
            				
            				// Any reported error closes the list, after the browser redirect or
            				// once the alert is confirmed. When the result or its error is null,
            				// nothing is shown and the list stays empty.
            				
            			}						
					}
					
					
				}
			});
	        // Before Honeycomb, execute already used a thread pool; from then on,
	        // executeOnExecutor keeps the fetch from queuing behind other AsyncTasks on the serial
	        // executor.
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				task.execute();
			else
	    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        
			
		}
		
		
		formAdapter = new FormAdapter();
		lvForm.setAdapter(formAdapter);
		lvForm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				
				if(type.equals("draft"))
				{
					FlurryAgent.logEvent("GPS Road Checking Form (Draft) - List Item Clicked");
					Intent intent = new Intent(RoadCheckingFormListActivity.this, CheckingOfficerDetailActivity.class);
					// The position indexes listCheckingForms directly, so row order must match the
					// list order that getView uses.
					intent.putExtra(EXTRA_FORM, (Serializable)listCheckingForms.get(position));
					intent.putExtra(EXTRA_IS_VIDEO_POST, listCheckingForms.get(position).isVideoPost());
					startActivity(intent);
				}
				else if(type.equals("mineroadcheckingforms") || type.equals("roadcheckingforms"))
				{
					FlurryAgent.logEvent("GPS Road Checking Form (Submitted) - List Item Clicked");
					
					Intent intent = new Intent(RoadCheckingFormListActivity.this, ViewReportPDFActivity.class);
					// The report is identified by the nested road checking form's ID, not by the
					// issue ID.
					intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_ID, issues.get(position).getRoadcheckingform().getID());
					startActivity(intent);
					
				}
			}

			
		});
	}
	public void backClick(View v)
	{
		finish();
	}
	
	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private class ViewHolder  {
        private TextView textFormRefID;
        private TextView textFormProjectCode;
        private TextView textFormName;
        private TextView textCheckingDate;
        private TextView tvIssueIndex;
        private ImageView imgDelete;
        private ImageView imgMore;
        private ImageView imgVideoIcon;
    	private ImageView ivPhoto;
    	private FrameLayout flPhoto;
    }
	
    /**
     * Reads listCheckingForms or issues, depending on type; row positions map one to one to
     * indexes in that list.
     */
    public class FormAdapter extends BaseAdapter {
        
    	        
        public int getCount() {            
        	
        	// A null list yields 0 rows instead of throwing; for example, a failed draft query
        	// shows an empty list.
        	if(type.equals("draft"))
			{
        		if(listCheckingForms == null) return 0;				
				return listCheckingForms.size();
			}
			else if(type.equals("mineroadcheckingforms") || type.equals("roadcheckingforms"))
			{
			    if(issues == null) return 0;				
				return issues.size();
			}

        	
			// Unknown type values fall through to an empty list.
			return 0;
        }

        /**
         * Returns null, and getItemId returns 0; the click listener and DeleteDialog read the
         * backing lists by position instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
		public View getView(final int position, View view, ViewGroup parent) {

        	ViewHolder holder;
            // The inflater is fetched on every call but used only when no recycled view is passed
            // in.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflating with a null parent means the row layout's own layout params from XML are
			// not applied by the parent.
			if(view == null) {
                view = inflater.inflate(R.layout.item_road_checking_form, null);
                holder = new ViewHolder();
                
                holder.textFormRefID = (TextView) view.findViewById(R.id.textFormRefID);
                holder.textFormProjectCode = (TextView) view.findViewById(R.id.textFormProjectCode);
                holder.textFormName = (TextView) view.findViewById(R.id.textFormName);
                holder.textCheckingDate = (TextView) view.findViewById(R.id.textCheckingDate);
                holder.tvIssueIndex = (TextView) view.findViewById(R.id.tvIssueIndex);
                holder.imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
                holder.ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
                holder.imgMore = (ImageView) view.findViewById(R.id.imgMore);
                holder.imgVideoIcon = (ImageView) view.findViewById(R.id.imgVideoIcon);
                holder.flPhoto = (FrameLayout)view.findViewById(R.id.flPhoto);
                view.setTag(holder);
			}
			else {
				holder = (ViewHolder)view.getTag();
			}
            
            
			// Recycled rows are reset first, so a previous row's photo does not stay visible while
			// the new one loads or when it has none.
			holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
			holder.ivPhoto.setImageDrawable(null);
			if(type.equals("draft"))
            {
            	holder.textFormRefID.setVisibility(View.INVISIBLE);
            	
            	// Placeholders remain when the lookup rows below are missing or empty.
            	holder.textFormName.setText("L: None");
            	holder.textFormProjectCode.setText("PC: None");
            	
            	final RoadCheckingForm roadCheckingForm =  listCheckingForms.get(position);
            	
            	final String imagePath = roadCheckingForm.getImagePath(); 
            	
            	// For a video draft the image path is passed to the player as the video location,
            	// and no thumbnail is set.
            	if(roadCheckingForm.isVideoPost()){
            		holder.imgVideoIcon.setVisibility(View.VISIBLE);
            		holder.imgVideoIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(RoadCheckingFormListActivity.this, PlayVideoActivity.class);
							i.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL, roadCheckingForm.getImagePath());
							startActivity(i);
						}
					});
            		
            	}else{
            		holder.imgVideoIcon.setVisibility(View.GONE);
            		//if image path is not null show 
            		if(imagePath != null)
            			holder.ivPhoto.setImageURI(Uri.parse(imagePath));
            	}
                     
            	
            	
            	try
            	{            		
            		// Location and project code are stored as lookup sync_ids; each getView call
            		// queries the local table to show their readable values.
            		Lookup lookup = UMApp.getApp().getDbHelper().queryFirst(Lookup.class, DBHelper.where("sync_id", roadCheckingForm.getCheckingLocation()));
            		if(lookup != null && lookup.getCheckingLocation() != null && !lookup.getCheckingLocation().equals(""))
            			holder.textFormName.setText("L: " + lookup.getCheckingLocation());

            		
            		Lookup lookup1 = UMApp.getApp().getDbHelper().queryFirst(Lookup.class, DBHelper.where("sync_id", roadCheckingForm.getProjectcode()));
            		if(lookup1 != null && lookup1.getProjectCode() != null && !lookup1.getProjectCode().equals(""))
            			holder.textFormProjectCode.setText("PC: " + lookup1.getProjectCode());
            	} catch (Exception ex){
            		ex.printStackTrace();
            	}
         
            	
            	
            	holder.textCheckingDate.setText("Dt: " + roadCheckingForm.getFormatedDate());
            	
            }
            else if(type.equals("mineroadcheckingforms") || type.equals("roadcheckingforms"))
            {
            	// Submitted rows take their location and project code from the first entry of each
            	// nested lookup list.
            	final Issue issue = issues.get(position);
            	
            	String imageUrl;
            	
            	if(issue.isVideoPost()){
            		imageUrl = issue.getVideoThumb();
            		holder.imgVideoIcon.setVisibility(View.VISIBLE);
            		holder.imgVideoIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(RoadCheckingFormListActivity.this, PlayVideoActivity.class);
							i.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL, issue.getVideoOriginalUrl());
							startActivity(i);
						}
					});
            		
            	}else{
            		imageUrl =  issue.getPicture();
            		holder.imgVideoIcon.setVisibility(View.GONE);
            	}
            	
            	holder.textFormRefID.setVisibility(View.VISIBLE);
            	holder.textFormRefID.setText("No.: "+ issue.getRoadcheckingform().getRcffilenumber());
            	holder.textFormName.setText("L: " + issue.getRoadcheckingform().getLookupValues().getCheckingLocationLookups().get(0).getLookupValue().getCheckingLocation());
            	holder.textFormProjectCode.setText("PC: " + issue.getRoadcheckingform().getLookupValues().getProjectCodeLookups().get(0).getLookupValue().getProjectCode());
            	holder.textCheckingDate.setText("Dt: " + issue.getRoadcheckingform().getCheckingDate());
            	
            	// Remote images load through ImageCache, with the app thumbnail as the fallback;
            	// an empty URL leaves the photo cleared.
            	if(imageUrl != null && !imageUrl.equals(""))
					ImageCache.getInstance().loadDrawable(imageUrl, holder.ivPhoto, UMApp.getApp().getThumbnail());
				
            	holder.tvIssueIndex.setVisibility(View.VISIBLE);
            	// The index shown is one-based: position 0 shows "1".
            	holder.tvIssueIndex.setText("" + (position+1));
            }
            
            // Runs for every row on each rebind, which is how btnDoneClick's notifyDataSetChanged
            // switches the icons.
            if (isInEditMode)
            {
            	holder.imgDelete.setVisibility(View.VISIBLE);
                holder.imgMore.setVisibility(View.GONE);
            }
            else
            {
            	holder.imgDelete.setVisibility(View.GONE);
                holder.imgMore.setVisibility(View.VISIBLE);
            }
            
            // The listener is replaced on each bind, so a recycled row deletes its current
            // position rather than an earlier one.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeleteDialog(position, type);
				}
			});
            
            return view;
        }
    }
    
    /**
     * Asks for confirmation, then animates the row out and deletes it after the animation time has
     * passed. The position and type are captured when the delete icon is bound.
     */
    private void DeleteDialog(final int position, final String type)
    {
    	final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setTitle(R.string.delete_form);
		dlg.setMessage(R.string.delete_this_form_message);
		dlg.setLeftText(R.string.no);
		dlg.setRightText(R.string.yes);
		
		dlg.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				dlg.dismiss();
				
				// The delay for removing the row below is read from this animation's duration, so
				// both stay at 500 ms.
				Animation anim = AnimationUtils.loadAnimation(RoadCheckingFormListActivity.this,  android.R.anim.slide_out_right);
				anim.setDuration(500);
				// The row may be scrolled off screen, in which case no view is found and only the
				// delayed removal runs.
				View view = UMApp.getViewByPosition(position, lvForm);
				if(view != null)
					view.startAnimation(anim);
				
				// remove the item once the slide-out animation has finished
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The Handler is created on the UI thread, so its Runnable already runs
						// there; runOnUiThread then runs the inner block immediately.
						runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								if(type.equals("draft"))
						    	{
									try {
										// The database row is deleted by its id, and the in-memory
										// entry is removed even if the SQL delete threw.
										UMApp.getApp().getDbHelper().deleteById(RoadCheckingForm.class, listCheckingForms.get(position).getId());
									} catch (SQLException e) {
										
										e.printStackTrace();
									}
									listCheckingForms.remove(position);
						    		formAdapter.notifyDataSetChanged();
						    	}
						    	else if(type.equals("mineroadcheckingforms") || type.equals("roadcheckingforms") )
						        {
						    		// The server delete runs in the background while the row is
						    		// removed from the list at once, without waiting for the
						    		// result.
						    		final DeleteRoadCheckingFormtask task = new DeleteRoadCheckingFormtask(RoadCheckingFormListActivity.this);
						    		task.setListener(new NetworkTask.NetworkTaskListener() {					
										@Override
										public void OnTaskCompleted(boolean result, boolean isCancelled) {
											IssueDetailsResult _result = task.getResult();
						        			if(result == false)
						        			{
						        				if(_result != null && _result.getError() != null)
						        				{
						        					if(_result.getError().getCode() == 104 && _result.getError().getMessage() != null)
						        					{
						        						String strURL = _result.getError().getMessage();
						        						if(!strURL.startsWith("http://") && !strURL.startsWith("https://"))
						        							strURL = "http://" + strURL;						        						
						        						
						        						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
						        						startActivity(browserIntent);
						        					}
						        				}						        				
						        				return;
						        			}
						        			
						        			// The analytics event name is built from the screen
						        			// heading, so it differs between the draft and
						        			// submitted headings.
						        			if(result)
						        				FlurryAgent.logEvent(tfTitleFull.getText().toString() + " - form deleted");					        			
										}
									});
						    		// The issue ID is read before issues.remove below, which
						    		// shifts the later entries down by one.
						    		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						    			task.execute(""+issues.get(position).getIssueId());
									else
							    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ""+issues.get(position).getIssueId());
						    		
						        	issues.remove(position);
						        	formAdapter.notifyDataSetChanged();
						        }
						    	
								// The toast appears right after the local removal, before the
								// server delete in the submitted modes has finished.
								Toast.makeText(RoadCheckingFormListActivity.this, "Form has been deleted successfully.", Toast.LENGTH_SHORT).show();
							}
						});
						
						
					}
				}, anim.getDuration());
						
				
				}
		});
		
		// Declining only closes the dialog; nothing is animated or removed.
		dlg.setLeftButtonListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		dlg.show();
    }

}
