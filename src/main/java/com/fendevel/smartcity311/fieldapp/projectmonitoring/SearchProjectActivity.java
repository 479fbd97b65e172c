/*
 * Shows a paged list of projects whose code matches a search text passed in the intent, and opens
 * edit, PDF export or photo-then-progress-tracking screens depending on intent flags. onCreate
 * reads the flags, and initControls resets the paging counters held in the app's Prefs and
 * requests the first page. When the adapter draws the last row, its handler advances the queried
 * page and calls getProjects again, which appends each page to listProjects. Tapping a row records
 * it as a recent project in the local database unless it is a favourite, then starts the screens
 * the flags select.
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

public class SearchProjectActivity extends RoboActivity {

	/**
	 * Injected by RoboGuice once setContentView has run, so these views can only be used after
	 * onCreate sets the layout.
	 */
	@InjectView(R.id.textTitle) private TextView textTitle;
	@InjectView(R.id.lvProject) private ListView lvProject;
	@InjectView(R.id.tvNoIssues) private TextView tvNoIssues;
	private ProjectAdapter projectAdapter;
	/**
	 * Holds every page received so far; pages are appended, and only resetPager clears it.
	 */
	private List<InnerProject> listProjects = new ArrayList<InnerProject>();
	private SearchProjectTask searchProjectTask;
	private ProgressDialog pd;
	private String searchText = "";
	
	/**
	 * Set from EXTRA_IS_NEW_PROJECT; when true, tapping a row and the row's edit label both open
	 * CreateNewProjectActivity.
	 */
	private boolean isEditMode = false;
	private boolean isProjectTracking = false;
	private boolean isProjectExport = false;
	
	public static String EXTRA_SEARCH_TEXT = "extra.search.text";
	public static String EXTRA_IS_NEW_PROJECT	= "extra.is.project";
	public static String EXTRA_IS_PROJECT_TRACKING	= "extra.is.project.tracking";
	public static String EXTRA_IS_PROJECT_EXPORT	= "extra.is.project.export";
	
	public static final int	RC_GET_IMAGE = 90;
	public static final String EXTRA_IMAGE_PATH = "extra.path";
	
	/**
	 * Stays -1 until a row is tapped in tracking mode; onActivityResult uses it to find the
	 * project that the photo belongs to.
	 */
	int selectedPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_project);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if (extras.containsKey(EXTRA_SEARCH_TEXT)) {
				searchText = extras.getString(EXTRA_SEARCH_TEXT);
			}
			if (extras.containsKey(EXTRA_IS_NEW_PROJECT)) {
				isEditMode = extras.getBoolean(EXTRA_IS_NEW_PROJECT);
			}
			if (extras.containsKey(EXTRA_IS_PROJECT_TRACKING)) {
				isProjectTracking = extras.getBoolean(EXTRA_IS_PROJECT_TRACKING);
			}
			if (extras.containsKey(EXTRA_IS_PROJECT_EXPORT)) {
				isProjectExport = extras.getBoolean(EXTRA_IS_PROJECT_EXPORT);
			}		
		}
		initControls();
	}
	
	void initControls() {
		// The search text is shown as given; an intent without EXTRA_SEARCH_TEXT leaves it as the
		// initial empty value.
		textTitle.setText("Search Result for '" + searchText + "'");
		tvNoIssues.setVisibility(View.GONE);
		
		projectAdapter = new ProjectAdapter();
		projectAdapter.setLastPageHandler(new IEndlessAdapter() {
			@Override
			public void onLastRowShown() {
				Prefs prefs = UMApp.getApp().getPrefs();
				int lastQueriedPage = prefs.getLastQueriedPage();
				int pageCount = prefs.getPagesCount();

				// While pageCount is still 0 from resetPager, no further page is requested; with
				// pageCount 3 and lastQueriedPage 1, the page becomes 2 and is fetched.
				if (pageCount > 0 && lastQueriedPage < pageCount) {
					lastQueriedPage++;
					prefs.setLastQueriedPage(lastQueriedPage);
					getProjects();
				}
			}
		});
		
		lvProject.setAdapter(projectAdapter);
		lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				final InnerProject project = listProjects.get(position);
				
				// Favourite projects are never copied into the recent-projects table.
				if (!project.isFavourite())
				{
					RecentProject recentProject = new RecentProject();
					recentProject.setProjectId(project.getId());
					recentProject.setCode(project.getCode());
					recentProject.setName(UMApp.capitalize(project.getName().toLowerCase()));
					recentProject.setCatId(project.getCategoryId());
					recentProject.setSubCatId(project.getSubcategoryId());
					recentProject.setZoneId(project.getZoneId());
					recentProject.setWardId(project.getWardId());
					recentProject.setZoneName(project.getZoneName());
					recentProject.setWardName(project.getWardName());
					
					//Add Recent Project if not already exist
					try {
						// Duplicates are avoided by looking up an existing row with the same code;
						// a database error is only logged and the tap still goes on.
						RecentProject recentProjectCpy = UMApp.getApp().getDbHelper().queryFirst(RecentProject.class, DBHelper.where("code", project.getCode()));
						if (recentProjectCpy == null) {
							UMApp.getApp().getDbHelper().fillObject(RecentProject.class, recentProject);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				// Each flag is checked on its own, so if several are set, one tap starts several
				// screens.
				if (isProjectExport ) {
					Intent exportProject = new Intent(SearchProjectActivity.this, ViewReportPDFActivity.class);
					exportProject.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "project_tracking");
					exportProject.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_ID, project.getId());
					exportProject.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID, "");
					startActivity(exportProject);
				} 
				
				if (isEditMode) {
					Intent intent = new Intent(SearchProjectActivity.this, CreateNewProjectActivity.class);
					intent.putExtra("data", project);
					startActivity(intent);
				}
				
				
				if (isProjectTracking )
				{
					// Remembered because the photo result comes back later in onActivityResult,
					// which has no other way to know which row was tapped.
					selectedPosition = position;
					Intent intent = new Intent(SearchProjectActivity.this, CamActivity.class);
					intent.putExtra(EXTRA_IS_PROJECT_TRACKING, true);
					intent.putExtra("type", EXTRA_IS_PROJECT_TRACKING);
					startActivityForResult(intent, RC_GET_IMAGE);
				}
			}
		});
		
		resetPager();
		getProjects();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored, whatever its code.
		if (data == null)
			return;
		
		// The switch tests resultCode, not requestCode, so only a result whose code equals
		// RC_GET_IMAGE leads to the progress-tracking screen.
		switch (resultCode) {
		case RC_GET_IMAGE:
			{
				try {
					Intent intent = new Intent(SearchProjectActivity.this, AddProgressTrackingActivity.class);
					// If selectedPosition is still -1, or the list was cleared, get throws; the
					// catch only logs it and no screen opens.
					intent.putExtra("project_data", listProjects.get(selectedPosition));
					intent.putExtra(EXTRA_IMAGE_PATH, data.getExtras().getString(EXTRA_IMAGE_PATH));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			break;
		default:
			break;
		}
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}
	
	/**
	 * Restarts paging: page 1 will be queried next, and no page is counted as received or known.
	 */
	private void resetPager() {
		listProjects.clear();

		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}
	
	public void getProjects() {
		
		// Without a connection nothing is requested and no dialog is shown, so the list stays as
		// it was.
		if (noInternet())
			return;
		
		// A new dialog is made for each request; pd then refers to the latest one.
		pd = new ProgressDialog(SearchProjectActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(true);
		pd.setMessage("Please wait...\nLoading Project List.");
		pd.show();
		
		searchProjectTask = new SearchProjectTask(SearchProjectActivity.this);
		// The page comes from Prefs, which the last-row handler has already incremented before
		// calling here.
		int currentPage = UMApp.getApp().getPrefs().getLastQueriedPage();
		searchProjectTask.setPage(currentPage);
		
		List<String> nameParams = new ArrayList<String>();
		List<String> valueParams = new ArrayList<String>();
		
		// Two query parameters are sent: results sorted by code and filtered by the search text.
		nameParams.add("options[sort]"); valueParams.add("code");
		nameParams.add("options[code]"); valueParams.add(searchText);
				
		searchProjectTask.setNameParams(nameParams);
		searchProjectTask.setValueParams(valueParams);
			
		searchProjectTask.setListener(new NetworkTask.NetworkTaskListener() {
			
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {
				
				if(pd != null && pd.isShowing())
					pd.dismiss();
				
				ProjectListResult result = searchProjectTask.getResult();
				
				if (!success) {
					if (result != null && result.getError() != null) {
						if (result.getError().getCode() == 104) {
							String url = result.getError().getMessage();
							if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} else 
						if (result.getError().getCode() == 302) {
							// The alert is not built once the activity is finishing, because it
							// would need a live window.
							if (isFinishing()) return;
							
							final AlertDialog alert = new AlertDialog(SearchProjectActivity.this);
							alert.setMessage(result.getError().getMessage());
							alert.setOkButtonListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Accepting the 302 message marks the user as logged out and
									// goes to the home screen with CLEAR_TOP and NEW_TASK, then
									// closes this screen.
									alert.dismiss();
									UMApp.getApp().getPrefs().setLogged(false);
									Intent intent = new Intent(SearchProjectActivity.this, FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);   
									startActivity(intent);
									finish();
								}
							});
							alert.show();
						}
					}
					return;
				}
				
				// Reached only on success; new results are added after the earlier pages instead
				// of replacing them.
				final List<InnerProject> projects = result.getProjects();
				listProjects.addAll(projects);
				projectAdapter.notifyDataSetChanged();
				// The empty-list notice depends on the whole accumulated list, not just the latest
				// page.
				if(listProjects.size()>0){
					tvNoIssues.setVisibility(View.GONE);
				}else{
					tvNoIssues.setVisibility(View.VISIBLE);
				}				
			}
		});
		
		// From Honeycomb on, a plain execute runs tasks one after another, so the thread pool lets
		// this request run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			searchProjectTask.execute();
	   } else {
		   searchProjectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	   }
	  
	}
	
	/**
	 * Uses the last received page, not the last queried one, so the loading row shows until the
	 * received page reaches the page count; it is false while the count is 0.
	 */
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int lastReceivedPage = prefs.getLastReceivedPage();
		int pageCount = prefs.getPagesCount();
		return pageCount != 0 && lastReceivedPage < pageCount;
	}
	
	public void onBackClick(View v) {
		finish();
	}
	
	public interface IEndlessAdapter {
		public void onLastRowShown();
	}
	
	/**
	 * Reads rows straight from listProjects; getItem and getItemId return placeholders, so clicks
	 * use the position instead.
	 */
	public class ProjectAdapter extends BaseAdapter {
		
		/**
		 * Highest position drawn so far; it keeps the last-row handler from firing again when the
		 * same last row is redrawn.
		 */
		private int lastShownIssue = 0;
		private IEndlessAdapter lastPageHandler;
		
		public void setLastPageHandler(IEndlessAdapter handler) {
			this.lastPageHandler = handler;
		}

		private class ViewHolder {
			TextView textProjectCode;
			TextView textWorkName;
			TextView textEdit;
			ViewGroup loadingItems;
			ImageView btnExportReport;
			ImageView ivFav;
		}

		@Override
		public int getCount() {
			if (listProjects == null) return 0;
			return listProjects.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			int last = listProjects.size() - 1;
			// With 20 rows, last is 19: the first draw of row 19 triggers the handler, and redraws
			// do nothing until more rows raise last to 39. With a single row, last is 0 and equals
			// the initial value, so the handler is not called.
			if (lastPageHandler != null && lastShownIssue != last && position == last) {
				lastPageHandler.onLastRowShown();				
			}
		
			lastShownIssue = Math.max(lastShownIssue, position);
			final ViewHolder holder;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Row views are recycled; visibility is set only when a view is inflated because the
			// flags do not change after onCreate.
			if (view == null) {
				view = inflater.inflate(R.layout.item_project, null);
				holder = new ViewHolder();
				holder.textProjectCode = (TextView) view.findViewById(R.id.textProjectCode);
				holder.textWorkName = (TextView) view.findViewById(R.id.textWorkName);
				holder.textEdit = (TextView) view.findViewById(R.id.textEdit);
				holder.loadingItems = (ViewGroup) view.findViewById(R.id.loadingItems);
				holder.btnExportReport = (ImageView) view.findViewById(R.id.btnExportReport);
				
				holder.ivFav = (ImageView) view.findViewById(R.id.ibFav);
				// The favourite icon is hidden in every row of this screen.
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
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			final InnerProject project = listProjects.get(position);
			holder.textProjectCode.setText(project.getCode());
			holder.textWorkName.setText(project.getName());
			
			// Listeners are bound again on each call because a recycled view may now show a
			// different project.
			holder.textEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchProjectActivity.this, CreateNewProjectActivity.class);
					intent.putExtra("data", project);
					startActivity(intent);
				}
			});
			
			holder.btnExportReport.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent exportProject = new Intent(SearchProjectActivity.this, ViewReportPDFActivity.class);
					exportProject.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "project_tracking");
					exportProject.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_ID, project.getId());
					exportProject.putExtra(ViewReportPDFActivity.EXTRA_PROJECT_TRACKING_ID, "");
					startActivity(exportProject);
				}
			});
			
			// The loading indicator appears only on the last row, and only while more pages
			// remain.
			boolean moreItems = (position == last && hasMoreItems());
			holder.loadingItems.setVisibility(moreItems ? View.VISIBLE : View.GONE);
			
			return view;
		}

	}
}
