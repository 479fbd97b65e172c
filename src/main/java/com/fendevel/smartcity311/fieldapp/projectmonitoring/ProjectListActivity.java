/*
 * Shows a paged, endlessly scrolling list of projects for one zone and ward, fetched through
 * SearchProjectTask, and sends a tapped project to report export, editing or camera-based progress
 * tracking depending on launch flags. onCreate reads the filter and mode extras. resetPager zeroes
 * the paging counters, which live in the app-wide Prefs rather than in fields. initControls then
 * wires ProjectAdapter and loads the first page. When the adapter draws the final row, its
 * IEndlessAdapter callback bumps the queried page and calls getProjects again, which appends the
 * results to listProjects; failed or offline loads call rollBackPage so the same page is retried.
 * Tapped projects not marked favourite are also stored once per code as RecentProject rows.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.tasks.SearchProjectTask;
import com.fendevel.smartcity311.model.RecentProject;
import com.fendevel.smartcity311.network.result.InnerProject;
import com.fendevel.smartcity311.network.result.ProjectListResult;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Prefs;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public  class ProjectListActivity extends RoboActivity {

    /**
     * EXTRA_IS_NEW_PROJECT sets isEditMode, EXTRA_IS_PROJECT_TRACKING sets isProjectTracking and
     * EXTRA_IS_PROJECT_EXPORT sets isProjectExport; the three flags are read independently, so
     * more than one may be true.
     */
    public static String EXTRA_IS_NEW_PROJECT = "extra.is.project";
    public static String EXTRA_IS_PROJECT_TRACKING = "extra.is.project.tracking";
	public static String EXTRA_IS_PROJECT_EXPORT = "extra.is.project.export";
	@InjectView(R.id.tvNoIssues)
	private TextView tvNoIssues;
    @InjectView(R.id.lvProject)
    private ListView lvProject;
    private ProgressDialog pd;
	@InjectView(R.id.tvTitle)
    private TextView tvTitle;
	@InjectView(R.id.tvTotalCount)
    private TextView tvTotalCount;
    private ProjectAdapter projectAdapter;
	private SearchProjectTask searchProjectTask;
    /**
     * Every page received so far, in arrival order; ListView positions index straight into this
     * list, since the adapter's getItem returns null.
     */
    private List<InnerProject> listProjects = new ArrayList<InnerProject>();
    /**
     * Filled from the launch extras; each stays null when its key is absent, which would send null
     * zone or ward values to the search and show "null" in the title or count.
     */
    private String count,zoneId,wardId,zoneName,wardName;
    private boolean isEditMode = false;
    private boolean isProjectTracking = false;
    private boolean isProjectExport = false;
    
    /**
     * Also the value onActivityResult compares with the returned result code, so the camera screen
     * must finish with this value for the tracking step to continue.
     */
    public static final int RC_GET_IMAGE = 90;
    public static final String EXTRA_IMAGE_PATH = "extra.path";
    
  /**
   * Row tapped in tracking mode, kept so the camera result can be tied back to its project; -1
   * until a row is tapped.
   */
  int selectedPosition = -1;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_list);
		

        Bundle b = getIntent().getExtras();
		if(b != null ) {
			if(b.containsKey("count")) {
				count = b.getString("count");
			}
			if(b.containsKey("zone_id")) {
				zoneId = b.getString("zone_id");
			}
			if(b.containsKey("ward_id")) {
				wardId = b.getString("ward_id");
			}
			if(b.containsKey("zone_name")) {
				zoneName = b.getString("zone_name");
			}
			if(b.containsKey("ward_name")) {
				wardName = b.getString("ward_name");
			}
			if(b.containsKey(EXTRA_IS_NEW_PROJECT)) {
				isEditMode = b.getBoolean(EXTRA_IS_NEW_PROJECT);
			}
                        if(b.containsKey(EXTRA_IS_PROJECT_TRACKING)) {
				isProjectTracking = b.getBoolean(EXTRA_IS_PROJECT_TRACKING);
			}if(b.containsKey(EXTRA_IS_PROJECT_EXPORT)) {
				isProjectExport = b.getBoolean(EXTRA_IS_PROJECT_EXPORT);
			}
			
		}
       
        // resetPager must run before initControls, because initControls ends by calling
        // getProjects, which reads the page number that resetPager sets to 1.
        resetPager();
        initControls();
    }
	
	   void initControls() {
		tvTitle.setText(zoneName + "(" + wardName +")");
		tvTotalCount.setText(count+"");
		tvNoIssues.setVisibility(View.GONE);
		projectAdapter = new ProjectAdapter();
		// Fired by the adapter when the last row is first drawn. The next page is requested only
		// while the page count is known (above 0) and pages remain: with 5 pages and page 3 last
		// queried, page 4 is stored and loaded; at page 5 nothing happens.
		projectAdapter.setLastPageHandler(new IEndlessAdapter() {
			@Override
			public void onLastRowShown() {
				Prefs prefs = UMApp.getApp().getPrefs();
				int lastQueriedPage = prefs.getLastQueriedPage();
				int pages = prefs.getPagesCount();
				if(pages > 0 && lastQueriedPage < pages) {
					lastQueriedPage++;
					prefs.setLastQueriedPage(lastQueriedPage);
					getProjects();
				}
			}
		});


		lvProject.setAdapter(projectAdapter);
		lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i indexes listProjects directly, which holds because rows map
				// one-to-one onto the list.
				InnerProject project = listProjects.get(i);


				if(!project.isFavourite()){
					RecentProject recentProject = new RecentProject();
					recentProject.setProjectId(project.getId());
					recentProject.setCode(project.getCode());
					recentProject.setName(project.getName() == null ? "" : UMApp.capitalize(project.getName().toLowerCase()));
					recentProject.setCatId(project.getCategoryId());
					recentProject.setSubCatId(project.getSubcategoryId());
					recentProject.setZoneId(project.getZoneId());
					recentProject.setWardId(project.getWardId());
					recentProject.setZoneName(project.getZoneName());
					recentProject.setWardName(project.getWardName());



					// Looks up an existing row with the same code so each project is recorded only
					// once; the insert runs only when none is found, and a database error just
					// skips recording.
					RecentProject rp = null;
					try {
						rp = UMApp.getApp().getDbHelper().<RecentProject>queryFirst(RecentProject.class,  DBHelper.where("code",project.getCode()));
						if(rp == null)
							UMApp.getApp().getDbHelper().fillObject(RecentProject.class,recentProject);

					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
				
				 // The three mode checks are separate ifs, not else-ifs, so each enabled flag
				 // starts its own screen from the same tap.
				 if (isProjectExport){
					

					Intent intent = new Intent(ProjectListActivity.this, ViewReportPDFActivity.class);
					intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "project_tracking");
					intent.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_ID, project.getId());
					intent.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID, "");
					startActivity(intent);
													
				}
				
				if (isEditMode){
					

					Intent intent = new Intent(ProjectListActivity.this, CreateNewProjectActivity.class);
					intent.putExtra("data", project);
					startActivity(intent);
													
				}
				
				if (isProjectTracking){


                    // Stored before the camera opens so onActivityResult can find the project
                    // after the camera returns.
                    selectedPosition = i;
                    Intent intent = new Intent(ProjectListActivity.this, CamActivity.class);
                    intent.putExtra(EXTRA_IS_PROJECT_TRACKING, true);
                    intent.putExtra("type", EXTRA_IS_PROJECT_TRACKING);
                    startActivityForResult(intent,
                            RC_GET_IMAGE);
													
				}
				
			}
		});

		getProjects();
        
	}
	    
	    
	    @Override
		protected void onActivityResult(int requestCode,
				int resultCode, Intent data) {
			// A result carrying no Intent is ignored, so nothing opens.
			if (data == null) {
				return;
			}
			
			switch (resultCode) {
			case RC_GET_IMAGE:
                                try {

                                    // Hands AddProgressTrackingActivity the selected project and
                                    // the image path the camera returned; any exception, for
                                    // example from a selectedPosition still at -1, is printed and
                                    // the step is dropped.
                                    Intent i = new Intent(this, AddProgressTrackingActivity.class);
                                    i.putExtra("project_data", listProjects.get(selectedPosition));
                                    i.putExtra(EXTRA_IMAGE_PATH, data.getExtras()
                                            .getString(EXTRA_IMAGE_PATH));
                                    startActivity(i);


                                } catch (Exception ex)
                                { ex.printStackTrace();}

				
				break;
			}

		}

	    protected boolean noInternet() {
			return CheckupUtils.noInternet(this);
		}
		
		/**
		 * Steps the queried page back after a page that was not loaded, and lets the last-row
		 * check fire again on the next scroll.
		 */
		private void rollBackPage(int page) {
			// Page 1 is never lowered; from page 3 the stored page drops to 2, so the next
			// last-row trigger asks for 3 again.
			if(page > 1)
				UMApp.getApp().getPrefs().setLastQueriedPage(page - 1);
			// Setting -1 makes lastShownIssue differ from any last position, so the adapter fires
			// onLastRowShown again the next time the last row is drawn.
			projectAdapter.lastShownIssue = -1;
		}
		
		/**
		 * Clears the accumulated rows and puts the shared paging counters back to their start
		 * state: page 1 to query, nothing received and page count unknown (0). The zero count also
		 * keeps hasMoreItems false until a count arrives.
		 */
		private void resetPager() {
			listProjects.clear();
			Prefs prefs = UMApp.getApp().getPrefs();
			prefs.setLastQueriedPage(1);
			prefs.setLastReceivedPage(0);
			prefs.setPagesCount(0);
		}
		
		
    public void getProjects(){
    	// Offline, the call returns without a request; rolling back the page that was just
    	// incremented keeps the pager on the last loaded page.
    	if(noInternet()) {
    		rollBackPage(UMApp.getApp().getPrefs().getLastQueriedPage());
			return;
    	}
    	// A new dialog is created for each request; Back can cancel it but a touch outside cannot,
    	// and onDestroy dismisses whichever one is current.
    	pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(true);
		pd.setMessage("Please wait...\nLoading Project List.");
		pd.show();
    	searchProjectTask = new SearchProjectTask(ProjectListActivity.this);
		Prefs prefs = UMApp.getApp().getPrefs();
		// Captured as final so the completion listener rolls back exactly the page this request
		// asked for, even if the stored page has changed since.
		final int page = prefs.getLastQueriedPage();
		searchProjectTask.setPage(page);

		// Names and values are parallel lists paired by index: sort by code, then filter by the
		// zone and ward from the launch extras.
		List<String> nameParams = new ArrayList<String>();
		List<String> valueParams = new ArrayList<String>();

		nameParams.add("options[sort]");
		valueParams.add("code");
		nameParams.add("options[zone_id]");
		valueParams.add(zoneId);
		nameParams.add("options[ward_id]");
		valueParams.add(wardId);


		searchProjectTask.setNameParams(nameParams);
		searchProjectTask.setValueParams(valueParams);
		searchProjectTask.setListener(new NetworkTask.NetworkTaskListener() {

			
			public void OnTaskCompleted(boolean success,
					boolean canceled) {
				if(pd!= null && pd.isShowing()) {
					pd.dismiss();
				}
				ProjectListResult result = searchProjectTask.getResult();
				
				// On failure the page is rolled back first so a later scroll retries it; then
				// specific server error codes are handled.
				if(!success) {
					rollBackPage(page);
					if(result != null  && result.getError() != null )
					{
						if(result.getError().getCode() == 104) {
							String url = result.getError().getMessage();
							if(!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					        startActivity(browserIntent);
						}
						else if(result.getError().getCode() == 302) {
							// force logout
							if(isFinishing())
								return;
							// Error 302 shows the server message. On OK it marks the user logged
							// out, returns to FieldAppHomeScreenActivity with the activities above
							// it cleared, and finishes this screen. It is skipped when the
							// activity is already finishing, so no dialog is shown on a closing
							// screen.
							final AlertDialog alert = new AlertDialog(ProjectListActivity.this);
							alert.setMessage(result.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {						
								@Override
								public void onClick(View v) {
									alert.dismiss();
									UMApp.getApp().getPrefs().setLogged(false);
									Intent i = new Intent(ProjectListActivity.this, FieldAppHomeScreenActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								}
							});
							alert.show();
						}
					}
				} else {
					// Each successful page is appended, not replaced, so the list grows page by
					// page; the empty-state text shows only when no page has yielded a project.
					List<InnerProject> projects = result.getProjects();
					listProjects.addAll(projects);
					projectAdapter.notifyDataSetChanged();
                	if(listProjects.size() > 0) {
                		tvNoIssues.setVisibility(View.GONE);
        			} else{
        				tvNoIssues.setVisibility(View.VISIBLE);
        			}
				}
			}
		});
		
		// Before Honeycomb, execute already ran tasks in parallel. From Honeycomb on, execute
		// queues tasks on one serial thread, so the thread pool is named explicitly to avoid
		// waiting behind other AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			searchProjectTask.execute();
			} else {
		searchProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} 
    }
    
   
    
    /**
     * Adapter over listProjects that also drives paging: drawing the last row triggers the next
     * page load, and that row shows a loading indicator while more pages remain.
     */
    public class ProjectAdapter extends BaseAdapter {
        /**
         * Highest position drawn so far; comparing it with the last position stops repeated
         * redraws of the same last row from requesting the same page twice.
         */
        private int lastShownIssue = 0;

        private IEndlessAdapter lastPageHandler;


        public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
            this.lastPageHandler = lastPageHandler;
        }

        @Override
        public int getCount() {
            if(listProjects == null)
                return 0;
            return listProjects.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }




        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final int lastPosition = listProjects.size() - 1;
            // Worked case: with 20 rows the last position is 19. The first draw of row 19, with
            // lastShownIssue at 18, fires the handler and lifts lastShownIssue to 19. Scrolling
            // row 19 back into view then does nothing until a new page makes the last position 39.
            if (lastPageHandler != null && lastShownIssue != lastPosition
                    && position == lastPosition) {

                lastPageHandler.onLastRowShown();
            }


            lastShownIssue = Math.max(lastShownIssue, position);

            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Mode visibilities are set only on inflation because the flags are fixed for the
            // activity's life, so recycled rows already carry the right state.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_project, null);
                holder = new ViewHolder();

                holder.textProjectCode = (TextView) convertView.findViewById(R.id.textProjectCode);
                holder.textWorkName = (TextView) convertView.findViewById(R.id.textWorkName);
                holder.textZone = (TextView) convertView.findViewById(R.id.textZone);
                holder.textWard = (TextView) convertView.findViewById(R.id.textWard);
                holder.textEdit = (TextView) convertView.findViewById(R.id.textEdit);
                holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
                holder.btnExportReport = (ImageView) convertView.findViewById(R.id.btnExportReport);
                holder.ivFav = (ImageView) convertView.findViewById(R.id.ibFav);
                holder.ivFav.setVisibility(View.GONE);
                if(isEditMode){
					holder.textEdit.setVisibility(View.VISIBLE);
				}else{
					holder.textEdit.setVisibility(View.GONE);
				}
                if(isProjectExport){
					holder.btnExportReport.setVisibility(View.VISIBLE);
				}else{
					holder.btnExportReport.setVisibility(View.GONE);
				}
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Name, zone and ward fall back to placeholder text when null or empty; the code is
            // shown as is.
            final InnerProject project = listProjects.get(position);
            holder.textProjectCode.setText(project.getCode());
			if (project.getZoneName() != null && !project.getZoneName().equals("")) {
				holder.textZone.setText(project.getZoneName());
			} else{
				holder.textZone.setText("Other");
			}
			if (project.getWardName() != null && !project.getWardName().equals("")) {
				holder.textWard.setText(project.getWardName());
			} else{
				holder.textWard.setText("Other");
			}
			if (project.getName() != null && !project.getName().equals("")) {
				holder.textWorkName.setText(project.getName());
			} else{
				holder.textWorkName.setText("Project Description Not Available");
			}
			
			
			// Click listeners are reattached on every bind because they capture this row's
			// project; a recycled view would otherwise act on a former row.
			holder.textEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ProjectListActivity.this, CreateNewProjectActivity.class);
					i.putExtra("data", project);
					startActivity(i);
					
				}
			});
			
    		holder.btnExportReport.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					

					Intent i = new Intent(ProjectListActivity.this, ViewReportPDFActivity.class);
					i.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "project_tracking");
					i.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_ID, project.getId());
    				i.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID, "");
    				startActivity(i);
				}
			});

			// The loading indicator shows only on the last row and only while hasMoreItems reports
			// pages still to come.
			int loadingItemsVisibility = position == lastPosition && hasMoreItems() ? View.VISIBLE : View.GONE;
            holder.loadingItems.setVisibility(loadingItemsVisibility);


            return convertView;

        }


        private class ViewHolder {
            TextView textProjectCode;
            TextView textWorkName;
            TextView textZone;
            TextView textWard;
            TextView textEdit;
            ViewGroup loadingItems;
            ImageView btnExportReport;
            ImageView ivFav;
        }
    }

    /**
     * Callback the adapter uses to ask the activity for the next page.
     */
    public interface IEndlessAdapter {
        void onLastRowShown();
 

    }
    
    public void onBackClick(View v) {
    	finish();
    }

    /**
     * Dismisses the progress dialog so it does not outlive its window, and cancels the running
     * search with interruption allowed.
     */
    @Override
    protected void onDestroy() {
    	if(pd != null && pd.isShowing()) {
    		pd.dismiss();
    	}
    	if(searchProjectTask != null) {
    		searchProjectTask.cancel(true);
    	}
    	super.onDestroy();
    }
	
    
    /**
     * True while a page count is known and fewer pages have been received than exist: 2 of 5
     * received gives true, while 5 of 5 or a count of 0 gives false.
     */
    private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int pagesReceived = prefs.getLastReceivedPage();
		int totalPages = prefs.getPagesCount();
		return totalPages != 0 && pagesReceived < totalPages;
	}
    
    
    
}
