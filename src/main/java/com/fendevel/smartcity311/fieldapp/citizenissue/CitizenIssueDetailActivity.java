/*
 * Shows one citizen-reported issue fetched from the server and lets a field officer act on it:
 * bookmark it, comment, add notes, reassign it, or change its tag, status, zone, category or
 * priority. onCreate reads the issue id, notification id, type and parent action from the
 * launching intent and starts GetIssueDetailsTask. When that task completes, initControls binds
 * the views, the map, comments, notes, viewers and the workflow action list. The action list comes
 * from the menu tree stored in preferences, filtered by parentAction and type, and opens as a
 * circular reveal from the floating button. Edits go through CreateCommentsTask or through child
 * screens started for a result; all of them update innerIssue, the shared model, and local
 * broadcasts tell other screens when the issue or its bookmark changes.
 */
package com.fendevel.smartcity311.fieldapp.citizenissue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.MapActivity;
import com.fendevel.smartcity311.activity.ShowPhotoActivity;
import com.fendevel.smartcity311.animation.SupportAnimator;
import com.fendevel.smartcity311.animation.ViewAnimationUtils;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.MultilinePromptDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.ProfileDetailActivity;
import com.fendevel.smartcity311.fieldapp.SelectOfficerActivity;
import com.fendevel.smartcity311.fieldapp.SelectPriorityActivity;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.SingleCategorySelectionActivity;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.SingleZoneSelectionActivity;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.ViewMultiplePhotosActivity;
import com.fendevel.smartcity311.model.IssuePriority;
import com.fendevel.smartcity311.model.Viewer;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerIssue;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.BookmarkIssuetask;
import com.fendevel.smartcity311.tasks.CreateCommentsTask;
import com.fendevel.smartcity311.tasks.DeleteBookmarkedIssueTask;
import com.fendevel.smartcity311.tasks.GetIssueDetailsTask;
import com.fendevel.smartcity311.tasks.NetworkTask.NetworkTaskListener;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CitizenIssueDetailActivity extends AppCompatActivity implements OnClickListener, OnMapReadyCallback {

	/**
	 * Intent extra keys. EXTRA_PHOTO_URL and EXTRA_ISSUE_LOCATION are put on intents this class
	 * starts. EXTRA_ISSUE_BOOKMARK_CHANGE is both the broadcast action and the extra that carries
	 * the new bookmark flag.
	 */
	public static final String EXTRA_USERS = "extra.users";
	public static final String EXTRA_COMMENTS = "extra.comments";
	public static final String EXTRA_DATES = "extra.date";
	public static final String EXTRA_PHOTO_URL = "extra.photo.url";
	public static final String EXTRA_ISSUE_LOCATION = "extra.issue_location";
	public static final String EXTRA_ISSUE_BOOKMARK_CHANGE = "extra.issue.bookmark.change";

	private Toolbar toolbar;
	private TypefaceTextView tvAuthor, tfPosted, tfIssueTitle, tfDescription, tfWard, tfZone, tfStatus, tfResolveExpiredAt, tfTag, tfAssignToMe, tfCommentStat, tfNoteStat, tvAssigned, tvArea;
	private TypefaceTextView tfRespondExpiredAt, tfChannel, tfCurrentLocation;
	private TypefaceTextView tvComplaintNo, tfTotalViewedBy,tvComplaintnerName;
	private LinearLayout llViewers,llComplaintName;
	private ImageView ivPhoto, ivRoute;
	private ImageView icRespondViolate, icResolveViolate;
	private CardView cvComments, cvNotes, cvEscalation, cvViewedBy;
	private LinearLayout llViewersLayout,llAssigned,llArea, llComments, llNotes,llRespond,llResolve;
	private FrameLayout flPhoto , flMap;
	/**
	 * Issue model loaded by loadIssueDetails and then edited in place by broadcasts, activity
	 * results and task callbacks. The view-binding and action methods dereference it without a
	 * null check, so they rely on a successful load having happened first.
	 */
	private InnerIssue innerIssue;
	private GetIssueDetailsTask getIssueDetailsTask;
	private CreateCommentsTask createCommentTask;
	/**
	 * Progress dialog shared by the network calls. Each call replaces it with a new dialog, and
	 * each callback dismisses whichever dialog is current.
	 */
	private ProgressDialog pd;
	/**
	 * Guards the photo screens against a double launch: it is set when one opens and cleared in
	 * onResume.
	 */
	private boolean isThumbClick;
	/**
	 * Request codes for startActivityForResult. onActivityResult matches RC_GET_ZONES and
	 * RC_GET_CATEGORIES against the result code, not the request code.
	 */
	public static final int RC_REQUESTS_OFFICER = 11;
	public static final int RC_GET_ZONES = 60;
	public static final int RC_GET_CATEGORIES = 70;
	public static final int RC_GET_NOTES = 71;
	public static final int RC_GET_COMMENTS = 72;
	public static final int RC_CHANGE_STATUS = 73;
	public static final int RC_GET_PRIORITY = 74;
	private GoogleMap map;
	/**
	 * Zone, ward and category picks returned by the selection screens, held until editIssue copies
	 * them into the update task.
	 */
	private int categoryId, subCategoryId;
	private String zoneId, wardId, wardName, zoneName;
	/**
	 * Read from the assigned_to extra. When true, the assign control reads Un-Assigned and
	 * onAssignToMe unassigns by passing the user id "0".
	 */
	private boolean isAssignedToMe;
	/**
	 * Bookmark state as loaded from the server, refreshed on each bind in initControls.
	 * btnBackClick compares it with the live flag to detect a removal made on this screen.
	 */
	public boolean isBookmarkedInServer;
	/**
	 * Static, so they outlive this instance. btnBackClick sets the flag true and records the issue
	 * id when a server-side bookmark was removed here, and otherwise resets the flag to false.
	 */
	public static boolean isDeletedEventFired = false;
	public static String selectedIssueId;

	private FloatingActionButton fab;
	/**
	 * Overlay that holds the action list. Its visibility tells btnBackClick whether back should
	 * close the menu rather than the screen.
	 */
	private FrameLayout flAction;
	/**
	 * Workflow actions shown in lvActions. setActionList fills it; ActionAdapter and the item
	 * click read it by position.
	 */
	private List<InnerMenu> listAction;
	/**
	 * Action last picked from the list. performAction, editIssue, handleResponse and the
	 * RC_CHANGE_STATUS result read its action, name and value.
	 */
	private InnerMenu selectedAction;
	private ListView lvActions;
	private ActionAdapter actionAdapter;
	/**
	 * Circular reveal animator. It is null while the menu is closed, holds the opening animator
	 * (kept after it ends) while the menu is open, and is reset to null when the reversed
	 * animation ends.
	 */
	private SupportAnimator mAnimator;
	private String notificationId;
	/**
	 * Filter for the action list: "unassigned" or "closed" drop actions in needToSkipAction. It is
	 * also passed on to the comment and note screens.
	 */
	private String type;
	/**
	 * Menu branch, "staff_reports" or "my_stuff", that setActionList takes actions from. When the
	 * screen is opened from a notification without it, the load callback derives it from the
	 * assignee.
	 */
	private String parentAction;
	/**
	 * Priority chosen in SelectPriorityActivity, and the priority that was sent to it. They are
	 * compared by code so that an unchanged priority is refused.
	 */
	private IssuePriority newIssuePriority;
	private IssuePriority issuePriority;

	/**
	 * Parses escalation deadlines that carry no zone. displayEscalation switches it to UTC before
	 * each parse.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Set after a successful edit, status change or priority change, so that btnBackClick
	 * broadcasts issue_status_change when the screen is left.
	 */
	private boolean needToRefresh;
	private String issueId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citizen_issue_detail);

		// Extras carry the issue id to load plus an optional notification id, assignment flag,
		// type and parent action. All are read before the load starts because the load callback
		// uses them.
		Bundle extras = getIntent().getExtras();

		if(extras != null) {
			if(extras.containsKey("extra.issue.id")) {
				issueId = extras.getString("extra.issue.id");
			}
		}

		// The notification id goes to GetIssueDetailsTask with the issue id, and it also turns on
		// the parentAction derivation in the load callback.
		if(getIntent().getExtras().containsKey("extra.issue.notification.id")) {
			notificationId = getIntent().getExtras().getString("extra.issue.notification.id");
		}

		if (extras.containsKey("assigned_to")) {
			isAssignedToMe = extras.getBoolean("assigned_to");
		}

		if (extras != null) {
			if (extras.containsKey("type")) {
				type = extras.getString("type");
			}
		}

		if (extras.containsKey("parent_action")) {

			parentAction = extras.getString("parent_action");
		}

		initToolbar();

		// Without an issue id nothing is loaded and the detail views stay unbound.
		if (issueId != null) {
			loadIssueDetails(issueId);
		}
		// Listens for edit_issue broadcasts for this screen's lifetime; onDestroy unregisters the
		// same receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("edit_issue"));

		// The thumbnail resource is the background behind the issue photo until the image loads.
		flPhoto = (FrameLayout) findViewById(R.id.flPhoto);
		flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.citizen_issue_details, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_bookmark) {
			// The toolbar bookmark toggles through the same path as the mark_as_bookmark workflow
			// action.
			onBookmarkIssue(null);
			return true;
		}else if (id == android.R.id.home) {
            // The Up arrow goes through onBackPressed, so it gets the same menu-close and refresh
            // handling as the back key.
            onBackPressed();
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int id;

		// Runs again after each supportInvalidateOptionsMenu, so the icon follows innerIssue's
		// bookmark flag. Before the issue loads it shows the unselected icon. The icon is set on
		// the first menu item.
		if (innerIssue != null && innerIssue.isBookmarked()) {
			id = R.drawable.ic_bookmark_selected;
		} else
			id = R.drawable.ic_bookmark;
		menu.getItem(0).setIcon(id);
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * Applies edits broadcast under the edit_issue action to the loaded issue.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					  .equalsIgnoreCase("edit_issue")) {
				updateIssueDetails(intent);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this)
				  .unregisterReceiver(mReceiver);
	}

	@SuppressLint("NewApi")
	private void loadIssueDetails(String issueId) {
		// Offline: noInternet has already shown a message, so stop here without creating a
		// progress dialog.
		if (noInternet())
			return;

		// Neither back nor an outside touch can dismiss this dialog, so the screen stays blocked
		// until the callback runs.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

		NetworkTaskListener listener = new NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean isCanceled) {
				if(pd != null && pd.isShowing())
					pd.dismiss();

				// Read before success is checked because the failure branch also inspects the
				// error.
				IssueDetailsResult result = getIssueDetailsTask.getResult();

				if(success) {
					innerIssue = result.getIssue();
					// Opened from a notification: work out which workflow menu applies
					if (parentAction == null) {
						if (notificationId != null) {
							String id = "";
							if (innerIssue != null && innerIssue.getAssigned() != null
							    && innerIssue.getAssigned()
							                 .getUserInfo() != null && innerIssue.getAssigned()
							                                                     .getUserInfo()
							                                                     .getId() != null) {
								id = innerIssue.getAssigned()
								               .getUserInfo()
								               .getId();
							} else {
								// With no assignee the issue is treated as unassigned, which later
								// removes tag and status changes from the action list.
								type = "unassigned";
							}
							// An issue assigned to the logged-in user, compared ignoring case,
							// shows the my_stuff actions; any other assignee shows staff_reports.
							if (id.equalsIgnoreCase(UMApp.getApp()
							                             .getPrefs()
							                             .getUserID())) {
								parentAction = "my_stuff";
							} else {
								parentAction = "staff_reports";
							}
						}
					}

					// Status code 1505 or 1502, or a status name containing "resolved" or "closed"
					// in any case, marks the issue closed. For example "Partially Resolved"
					// lowercases to a match. Because this runs after the assignee check, it
					// overrides an unassigned type.
					if (innerIssue
							  .getStatusCode() == 1505 || innerIssue.getStatusCode() == 1502 || (innerIssue
							.getStatusName() != null && (innerIssue.getStatusName()
							                                      .toLowerCase()
							                                      .contains("resolved") || innerIssue
							.getStatusName()
							.toLowerCase()
							.contains("closed")))) {
						type = "closed";
					}

					// Views are bound only now, after parentAction and type are final, because
					// setActionList reads both.
					initControls();

				}
				else {

					// Failure with a server error: the error code picks the reaction. Codes other
					// than 104, 999 and 302 show nothing and leave the detail views unbound.
					if(result != null && result.getError() != null) {

						if(result.getError() != null && result.getError().getCode() == 104 && result.getError().getMessage() != null) {
							String url = result.getError().getMessage();

							if(!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;

							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);

						}else if(result.getError() != null && result.getError().getCode() == 999 && result
								  .getError()
								  .getMessage() != null) {
							// Error 999 shows the server message and closes the screen when it is
							// acknowledged.
							AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
							dialog.setMessage(result.getError().getMessage());
							dialog.setOkButtonListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									CitizenIssueDetailActivity.this.finish();
								}
							});

							dialog.show();
						}
						else if (result.getError() != null && result.getError()
						                                            .getCode() == 302 && result.getError()
						                                                                       .getMessage()
								  != null) {

							// Error 302 does nothing if the activity is already finishing.
							// Otherwise it shows the message, and on OK clears the logged-in flag
							// and restarts at the home screen.
							if (isFinishing()) {
								return;
							}
							final AlertDialog alert = new AlertDialog(CitizenIssueDetailActivity.this);
							alert.setMessage(result.getError()
							                         .getMessage());

							alert.setOkButtonListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
									UMApp.getApp()
									       .getPrefs()
									       .setLogged(false);
									Intent intent = new Intent(CitizenIssueDetailActivity.this, FieldAppHomeScreenActivity.class);
									// NEW_TASK together with CLEAR_TOP removes the activities
									// above an existing home screen instance, so back does not
									// return here.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							});
							alert.show();
						}

					}else {
						// No result or no error object: report that no issue was found and close
						// the screen on OK.
						AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
						dialog.setMessage(R.string.no_issues_found);
						dialog.setOkButtonListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								CitizenIssueDetailActivity.this.finish();
							}
						});
						dialog.show();
					}
				}
			}
		};

		getIssueDetailsTask = new GetIssueDetailsTask(this, listener);

		// Before Honeycomb, execute already ran tasks in parallel. From Honeycomb on,
		// THREAD_POOL_EXECUTOR keeps this load from queuing behind other AsyncTasks on the default
		// serial executor.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getIssueDetailsTask.execute(issueId, notificationId);
		}
		else {
			getIssueDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId, notificationId);
		}

	}


	private void updateIssueDetails(Intent intent) {
		// Copies each field present in the broadcast onto innerIssue, using the same keys that
		// onEditIssueClick sends, then rebinds all views.
		Bundle bundle = intent.getExtras();

		if (bundle.containsKey("issue_Id")) {
			innerIssue.set_id(bundle.getString("issue_Id"));
		}
		if (bundle.containsKey("category")) {
			innerIssue.setCatName(bundle.getString("category"));
		}
		if (bundle.containsKey("category_id")) {
			innerIssue.setCatId(bundle.getInt("category_id"));
		}
		if (bundle.containsKey("sub_category")) {
			innerIssue.setSubCatName(bundle.getString("sub_category"));
		}
		if (bundle.containsKey("sub_category_id")) {
			innerIssue.setSubCatId(bundle.getInt("sub_category_id"));
		}
		if (bundle.containsKey("zone_name")) {
			innerIssue.setZoneName(bundle.getString("zone_name"));
		}
		if (bundle.containsKey("ward_name")) {
			innerIssue.setWardName(bundle.getString("ward_name"));
		}
		if (bundle.containsKey("zone_id")) {
			innerIssue.setZoneId(bundle.getString("zone_id"));
		}
		if (bundle.containsKey("ward_id")) {
			innerIssue.setWardId(bundle.getString("ward_id"));
		}
		if (bundle.containsKey("status_name")) {
			innerIssue.setStatusName(bundle.getString("status_name"));
		}
		// An unassigned result tells listeners the status changed and closes the screen, unless it
		// was opened from a notification. initControls below still runs because finish only
		// schedules the close.
		if (bundle.containsKey("unassigned") && notificationId == null) {
			if (bundle.getBoolean("unassigned")) {
				Intent intentObj = new Intent("issue_status_change");
				LocalBroadcastManager.getInstance(this)
				                    .sendBroadcast(intentObj);
				finish();
			}
		}
		// Rebinding creates a new listAction and adapter, so the action list is rebuilt from
		// scratch rather than appended to.
		initControls();
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Enable the Up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.citizen_issue_detail));
	}

	void initControls() {
		// Views are looked up on every call, including the repeat calls made from
		// updateIssueDetails.
		flMap = (FrameLayout) findViewById(R.id.flMap);
		tfCurrentLocation = (TypefaceTextView) findViewById(R.id.tfCurrentLocation);
		tfAssignToMe = (TypefaceTextView) findViewById(R.id.textAssignToMe);
		tvAuthor = (TypefaceTextView) findViewById(R.id.tvAuthor);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		tfIssueTitle = (TypefaceTextView) findViewById(R.id.tfIssueTitle);
		tvAssigned = (TypefaceTextView) findViewById(R.id.tvAssigned);
		tfStatus = (TypefaceTextView) findViewById(R.id.tvStatus);
		tfTag = (TypefaceTextView) findViewById(R.id.tvTag);
		tvComplaintNo = (TypefaceTextView) findViewById(R.id.tvComplaintNo);
		tfDescription = (TypefaceTextView) findViewById(R.id.tfDescription);
		tfPosted = (TypefaceTextView) findViewById(R.id.tvPosted);
		tfCommentStat = (TypefaceTextView) findViewById(R.id.tfCommentStat);
		tfNoteStat = (TypefaceTextView) findViewById(R.id.tfNoteStat);
		ivRoute = (ImageView) findViewById(R.id.ivRoute);
		tfChannel = (TypefaceTextView) findViewById(R.id.tfChannel);
		tfZone = (TypefaceTextView) findViewById(R.id.textZone);
		tfWard = (TypefaceTextView) findViewById(R.id.textWard);
        tvArea = (TypefaceTextView) findViewById(R.id.tvArea);
		tfRespondExpiredAt = (TypefaceTextView) findViewById(R.id.tfRepondExpiredAt);
		tfResolveExpiredAt = (TypefaceTextView) findViewById(R.id.tfResolveExpiredAt);
		icRespondViolate = (ImageView) findViewById(R.id.icRespondViolate);
		icResolveViolate = (ImageView) findViewById(R.id.icResolveViolate);
		llAssigned = (LinearLayout) findViewById(R.id.llAssigned);
		llArea = (LinearLayout) findViewById(R.id.llArea);
		llComments = (LinearLayout) findViewById(R.id.llComments);
		llNotes = (LinearLayout) findViewById(R.id.llNotes);
		llRespond = (LinearLayout) findViewById(R.id.llRespond);
		llResolve = (LinearLayout) findViewById(R.id.llResolve);
		cvComments = (CardView) findViewById(R.id.cvComments);
		cvNotes = (CardView) findViewById(R.id.cvNotes);
		cvEscalation = (CardView) findViewById(R.id.cvEscalation);
		lvActions = (ListView) findViewById(R.id.lvActions);
		flAction = (FrameLayout) findViewById(R.id.flAction);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		cvViewedBy = (CardView) findViewById(R.id.cvViewedBy);
		llViewersLayout = (LinearLayout) findViewById(R.id.llViewersLayout);
		llViewers = (LinearLayout) findViewById(R.id.llViewers);
		tfTotalViewedBy = (TypefaceTextView) findViewById(R.id.tfTotalViewedBy);

		llComplaintName =(LinearLayout) findViewById(R.id.llComplaintName);
		tvComplaintnerName = (TypefaceTextView) findViewById(R.id.tvComplaintnerName);
		// Issues assigned to this user hide the assigned row.
		if (isAssignedToMe) {
			tfAssignToMe.setText("Un-Assigned");
			llAssigned.setVisibility(View.GONE);
		}
		tfCurrentLocation.setText(innerIssue.getAddress());
		tvAuthor.setText(innerIssue.getAuthor());

		// The original-size image loads through ImageCache with the app placeholder. With no
		// image, only the thumbnail background shows.
		if (innerIssue.getImage_url() != null) {
			ImageCache.getInstance().loadDrawable(innerIssue.getImage_url().getOriginal(), ivPhoto, UMApp.getApp().getPlaceHolder());
		}

		// Title is the category and sub-category joined by " - ", each passed through
		// getDefualtValue with "Unknown" as the fallback argument.
		String title = UMApp.getApp().getDefualtValue(innerIssue.getCatName() , "Unknown") + " - "  + UMApp.getApp().getDefualtValue(innerIssue.getSubCatName(), "Unknown");
		tfIssueTitle.setText(title);
		tvAssigned.setText(innerIssue.getAssignedTo());
		tfStatus.setText(innerIssue.getStatusName());
		tfTag.setText(innerIssue.getTagName());

		// Tapping the assignee name opens that officer's profile, but only when assigned user info
		// exists.
		tvAssigned.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (innerIssue != null && innerIssue.getAssigned() != null && innerIssue.getAssigned()
				                                                                            .getUserInfo() != null) {
					Intent intent = new Intent(CitizenIssueDetailActivity.this, ProfileDetailActivity.class);
					intent.putExtra(ProfileDetailActivity.EXTRA_USERID, innerIssue.getAssigned()
					                                                                   .getUserInfo()
					                                                                   .getId());
					startActivity(intent);
				}
			}
		});

		// A blank or whitespace-only description shows a placeholder in italics; real text uses
		// the regular face.
		if (!innerIssue.getDescription().trim().equals("")) {
			tfDescription.setText(innerIssue.getDescription());
			tfDescription.setAssetFromString("OpenSans-Regular");

		} else {
			tfDescription.setText("No Description");
			tfDescription.setAssetFromString("OpenSans-Italic");
		}

		tfZone.setText(innerIssue.getZoneName());
		tfWard.setText(innerIssue.getWardName());
		tfChannel.setText(UMApp.getApp().getDefualtValue(innerIssue.getChannelInfo(),"Unknown"));
		tvComplaintNo.setText(UMApp.getApp().getDefualtValue(innerIssue.getIssueNumber(), "Unknown"));
		// The complainant row appears only for a non-null, non-empty name.
		if(innerIssue.getComplainant_name() != null && !innerIssue.getComplainant_name().isEmpty()){
			llComplaintName.setVisibility(View.VISIBLE);
		    tvComplaintnerName.setText(innerIssue.getComplainant_name());
		}
		else{
			llComplaintName.setVisibility(View.GONE);
		}
		// Snapshot of the server bookmark state, taken on every bind; btnBackClick compares it
		// with the live flag.
		isBookmarkedInServer = innerIssue.isBookmarked();

        // The area row is shown only for non-empty text.
        if (innerIssue.getArea() != null  && !TextUtils.isEmpty(innerIssue.getArea())){
        	llArea.setVisibility(View.VISIBLE);
	        tvArea.setText(innerIssue.getArea());
        }else{
	        llArea.setVisibility(View.GONE);
        }

		// Refreshes the bookmark icon through onPrepareOptionsMenu now that innerIssue exists.
		supportInvalidateOptionsMenu();
		String date;

		// The posted date is formatted by getStandardDate with false as its second argument, as
		// every date on this screen is.
		date = UMApp.getApp().getStandardDate(innerIssue.getDate(), false);

		tfPosted.setText(date);

		tvAuthor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the author opens the citizen profile, but only when the reporting user
				// has an id.
				if (innerIssue.getUser() != null && innerIssue.getUser().getId() != null) {
					Intent intent = new Intent(CitizenIssueDetailActivity.this, CitizenProfileDetailActivity.class);
					intent.putExtra(ProfileDetailActivity.EXTRA_USERID, innerIssue.getUser().getId());
					startActivity(intent);
				}

			}
		});

		ivRoute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Builds a navigation URI from the coordinates: latitude 12.5 and longitude
					// 77.25 give google.navigation:q=12.5,77.25. If no app handles it,
					// startActivity throws and the catch shows a maps-not-found message.
					String url = "google.navigation:q=" + innerIssue.getLatitude()
							  + "," + innerIssue.getLongitude();
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

					startActivity(intent);
				}catch(Exception e) {
					e.printStackTrace();
					AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
					dialog.setMessage(CitizenIssueDetailActivity.this.getString(R.string.google_map_not_found));
					dialog.show();
				}
			}
		});

		// flMap's size is only known after layout, so this waits for the first global layout and
		// then removes the listener, so each registration sizes the map once.
		flMap.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				flMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				int width = flMap.getWidth();
				int height = flMap.getHeight();

				initMap(width, height);
			}
		});

		// Both the floating button and the overlay toggle the menu through onClick and animateFAB.
		fab.setOnClickListener(this);
		flAction.setOnClickListener(this);

		// A fresh list and adapter are made on each bind; setActionList fills the list afterwards.
		listAction = new ArrayList<>();

		actionAdapter = new ActionAdapter();
		lvActions.setAdapter(actionAdapter);
		lvActions.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Closes the menu first, then runs the picked action; selectedAction must be set
				// before performAction reads it.
				animateFAB(null);
				selectedAction = listAction.get(position);
				performAction();
			}
		});

		// Returns false so the touch is not consumed and the list keeps its own scrolling and item
		// clicks.
		lvActions.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// The section binders run after the basic fields. setActionList comes last because it
		// needs fab, lvActions and the adapter set up above.
		displayEscalation();
		initComments();
		initNotes();
		initViewedBy();
		setActionList();
	}

	private void initViewedBy() {
		// The viewers card is shown only when there is at least one viewer.
		if (innerIssue.getListViewers() != null && innerIssue.getListViewers()
		                                                             .size() > 0) {
			cvViewedBy.setVisibility(View.VISIBLE);
			llViewersLayout.setVisibility(View.VISIBLE);
			displayViewer(innerIssue.getListViewers());
		} else {
			llViewersLayout.setVisibility(View.GONE);
			cvViewedBy.setVisibility(View.GONE);
		}
	}

	private void displayViewer(List<Viewer> listViewers) {
		// Clears old rows so a rebind does not duplicate them.
		llViewers.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();

		for (Viewer viewer : listViewers) {
			int totalViews = viewer.getTotal();
			View v = inflater.inflate(R.layout.item_report_viewers, null);

			TypefaceTextView tfUser = (TypefaceTextView) v.findViewById(R.id.tfUser);
			TypefaceTextView tfDate = (TypefaceTextView) v.findViewById(R.id.tfDate);

			// A viewer without user info is shown as Unknown User. The first name is trimmed but
			// the last name is not.
			if (viewer.getUserInfo() == null)
				tfUser.setText("Unknown User");
			else {
				String firstName = UMApp.capitalize(viewer.getUserInfo()
				                                                            .getFirst_name()
				                                                            .trim());
				String lastName = UMApp.capitalize(viewer.getUserInfo()
				                                                           .getLast_name());

				tfUser.setText(String.format("%s %s", firstName, lastName));
			}
			int sec = viewer.getCreatedAt();
			// The 1000L literal widens the multiplication to long. In int arithmetic, any value
			// above 2,147,483 seconds would overflow.
			Date date = new Date(sec * 1000L);

			tfDate.setText(UMApp.getApp().getStandardDate(date, false));

			// Inserting at index 0 puts each row on top, so the last viewer in the list is shown
			// first.
			llViewers.addView(v, 0);
			// The header counts list entries, not per-viewer totals: three viewers give "Viewed By
			// (3)".
			tfTotalViewedBy.setText("Viewed By" +" "+"("+ listViewers.size() +")");
		}
	}

	private void displayEscalation() {
		// The escalation card shows only when a current escalation exists. Its respond and resolve
		// rows are each shown only if that deadline object exists.
		if (innerIssue.getEscalation() != null && innerIssue.getEscalation().getCurrent() != null) {
			if (innerIssue.getEscalation().getCurrent().getRespond() != null) {
				llRespond.setVisibility(View.VISIBLE);
				// The shared formatter is set to UTC, so the expiry string is read as UTC before
				// getStandardDate formats it.
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

				try {
					Date date = simpleDateFormat.parse(UMApp.getApp()
					                                               .getDefualtValue(innerIssue.getEscalation()
					                                                                               .getCurrent()
					                                                                               .getRespond()
					                                                                               .getExpired_at(),
							          "Not Available"));

					String strDate = UMApp.getApp().getStandardDate(date, false);

					tfRespondExpiredAt.setText(strDate);
					// The error icon marks a violated deadline and the OK icon marks any other.
					// Neither icon is set if parsing failed.
					if (innerIssue.getEscalation().getCurrent().getRespond().isViolate()) {
						icRespondViolate.setImageResource(R.drawable.ic_result_error);
					} else {
						icRespondViolate.setImageResource(R.drawable.ic_result_ok);
					}
				}
				catch(ParseException e) {
					// Unparseable expiry: the getDefualtValue result is shown as text instead of a
					// formatted date.
					e.printStackTrace();
					tfRespondExpiredAt.setText(UMApp.getApp()
					                                 .getDefualtValue(innerIssue.getEscalation()
					                                                                 .getCurrent()
					                                                                 .getRespond()
					                                                                 .getExpired_at(),
							          "Not Available"));
				}
			} else {
				llRespond.setVisibility(View.GONE);
			}

			// Same steps as the respond row, applied to the resolve deadline.
			if (innerIssue.getEscalation().getCurrent().getResolved() != null) {
				llResolve.setVisibility(View.VISIBLE);
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					Date date = simpleDateFormat.parse(UMApp.getApp()
					                                               .getDefualtValue(innerIssue.getEscalation()
					                                                                               .getCurrent()
					                                                                               .getResolved()
					                                                                               .getExpired_at(),
							          "Not Available"));

					String strDate = UMApp.getApp().getStandardDate(date, false);

					tfResolveExpiredAt.setText(strDate);
					if (innerIssue.getEscalation().getCurrent().getResolved().isViolate()) {
						icResolveViolate.setImageResource(R.drawable.ic_result_error);
					} else {
						icResolveViolate.setImageResource(R.drawable.ic_result_ok);
					}

				}
				catch(ParseException e) {
					e.printStackTrace();
					tfResolveExpiredAt.setText(UMApp.getApp()
					                                  .getDefualtValue(innerIssue.getEscalation()
					                                                                  .getCurrent()
					                                                                  .getResolved()
					                                                                  .getExpired_at(),
							          "Not Available"));
				}
			} else {
				llResolve.setVisibility(View.GONE);
			}

			cvEscalation.setVisibility(View.VISIBLE);
		}
		else {
			cvEscalation.setVisibility(View.GONE);
		}
	}


	private void initComments() {
		// Comments are drawn whenever the list exists, but the card is visible only when the list
		// holds at least one comment.
		if (innerIssue != null && innerIssue.getComments() != null) {
			displayComments(innerIssue.getComments());
		}

		cvComments.setVisibility((innerIssue != null && innerIssue.getComments() != null && innerIssue.getComments()
		                                                                                                              .size() > 0) ? View.VISIBLE : View.GONE);
	}

	private void initNotes() {
		// Same rule for notes: drawn if the list exists, card shown only when it is non-empty.
		if (innerIssue != null && innerIssue.getNotes() != null) {
			displayNotes(innerIssue.getNotes());
		}

		cvNotes.setVisibility((innerIssue != null && innerIssue.getNotes() != null && innerIssue.getNotes()
		                                                                                                          .size() > 0) ? View.VISIBLE : View.GONE);
	}



	private void displayComments(List<InnerComment> listComments) {
		// Removes previous rows. Rows are added at index 0, so the last comment in the list
		// appears on top.
		llComments.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();

		for (InnerComment comment : listComments) {
			View v = inflater.inflate(R.layout.item_citizen_comment_details, null);

			TypefaceTextView tfUser = (TypefaceTextView) v.findViewById(R.id.tfUser);
			TypefaceTextView tfDate = (TypefaceTextView) v.findViewById(R.id.tfDate);
			TypefaceTextView tfComment = (TypefaceTextView) v.findViewById(R.id.tfComment);
			FrameLayout flPhoto = (FrameLayout) v.findViewById(R.id.flPhoto);
			ImageView ivPhoto = (ImageView) v.findViewById(R.id.ivCommentPhoto);
			TypefaceTextView tvPhotoCount = (TypefaceTextView) v.findViewById(R.id.textPhotoCount);

			// Thumbnail resource as the background behind the comment photo.
			flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

			// The author name comes from getUser; both name parts are trimmed and capitalized.
			String firstName = UMApp.capitalize(comment.getUser()
			                                                   .getFirst_name()
			                                                   .toString()
			                                                   .trim());
			String lastName = UMApp.capitalize(comment.getUser()
			                                                  .getLast_name()
			                                                  .toString()
			                                                  .trim());

			tfUser.setText(String.format("%s %s", firstName, lastName));
			tfComment.setText(comment.getContent());

			// Collects up to five photo slots that have a thumbnail. Only the first thumbnail is
			// loaded, and a count badge appears when there are two or more.
			ArrayList<InnerImage> listUrls = getCommentPhotoUrl(comment);

			if (listUrls.size() > 0) {
				flPhoto.setVisibility(View.VISIBLE);
				if (listUrls.size() > 1) {
					tvPhotoCount.setVisibility(View.VISIBLE);
					tvPhotoCount.setText("" + listUrls.size());
				}
				else {
					tvPhotoCount.setVisibility(View.GONE);
				}
				ImageCache.getInstance().loadDrawable(listUrls.get(0).getThumb(), ivPhoto, UMApp.getApp().getPlaceHolder());
				// The whole photo list is stored in the ImageView tag so that viewMultiplePhotos
				// can read it on click.
				ivPhoto.setTag(listUrls);
				ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						viewMultiplePhotos(v);
					}
				});
			}
			else {
				flPhoto.setVisibility(View.GONE);
			}

			int sec = comment.getCreated_at();
			// Seconds are converted to milliseconds in long arithmetic, as for viewers.
			Date date = new Date(sec * 1000L);

			tfDate.setText(UMApp.getApp().getStandardDate(date, false));

			// Tagging the row with its comment lets refreshComments find and remove the view of a
			// comment that drops out of the list.
			v.setTag(comment);
			llComments.addView(v, 0);
		}
		// Above three comments the label offers the full list with the count: a count of 5 fills
		// the view_all_comments string with 5. Three or fewer show the send-comment label.
		tfCommentStat.setText(innerIssue.getCommentsCount() > 3 ? String.format(getString(R.string.view_all_comments), innerIssue.getCommentsCount()) : getString(R.string.send_comment));
	}

	private void displayNotes(List<InnerComment> listNotes) {
		llNotes.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();

		for (InnerComment note : listNotes) {
			View v = inflater.inflate(R.layout.item_citizen_comment_details, null);

			TypefaceTextView tfUser = (TypefaceTextView) v.findViewById(R.id.tfUser);
			TypefaceTextView tfDate = (TypefaceTextView) v.findViewById(R.id.tfDate);
			TypefaceTextView tfComment = (TypefaceTextView) v.findViewById(R.id.tfComment);

			// Notes take the name from getUserInfo and fall back to getUser. With neither, the
			// user label keeps its layout text.
			if (note.getUserInfo() != null) {
				String firstName = UMApp.capitalize(note.getUserInfo()
				                                                      .getFirst_name()
				                                                      .toString()
				                                                      .trim());
				String lastName = UMApp.capitalize(note.getUserInfo()
				                                                     .getLast_name()
				                                                     .toString()
				                                                     .trim());
				tfUser.setText(String.format("%s %s", firstName, lastName));
			}
			else if (note.getUser() != null) {
				String firstName = UMApp.capitalize(note.getUser()
				                                                  .getFirst_name()
				                                                  .toString()
				                                                  .trim());
				String lastName = UMApp.capitalize(note.getUser()
				                                                 .getLast_name()
				                                                 .toString()
				                                                 .trim());
				tfUser.setText(String.format("%s %s", firstName, lastName));
			}
			tfComment.setText(note.getContent());

			int sec = note.getCreated_at();
			Date date = new Date(sec * 1000L);

			tfDate.setText(UMApp.getApp().getStandardDate(date, false));

			// Inserting at index 0 reverses the list order on screen.
			llNotes.addView(v, 0);
		}

		// Unlike the comments label, the notes label always shows the total count.
		tfNoteStat.setText(String.format(getString(R.string.view_all_notes), innerIssue.getNotesCount()));
	}

	private void setActionList() {
		// Walks the menu tree saved in preferences: top items named single_worflow_action, their
		// children named staff_reports or my_stuff, and those children's sub-children, which
		// become the actions.
		List<InnerMenu> listMenu = UMApp.getApp().getPrefs().getMenuList();

		if (listMenu != null) {
			for (InnerMenu singleReportMenu : listMenu) {
				if (singleReportMenu.getName().equals("single_worflow_action")) {
					for (InnerMenu menu : singleReportMenu.getChildMenu()) {

						if (menu.getName()
						             .equals("staff_reports")) {
							// Only the branch equal to parentAction contributes; with parentAction
							// null the list stays empty.
							if (parentAction != null) {
								if (parentAction.equals("staff_reports")) {
									for (InnerMenu subChild : menu.getSubChildMenu()) {
										// Each sub-child is checked by needToSkipAction and then
										// added in menu order.
										if (needToSkipAction(subChild)) {
											continue;
										}
										listAction.add(subChild);
									}
								}
							}
						}
						if (menu.getName()
						             .equals("my_stuff")) {
							if (parentAction != null) {
								if (parentAction.equals("my_stuff")) {
									for (InnerMenu subChild : menu.getSubChildMenu()) {
										if (needToSkipAction(subChild)) {
											continue;
										}
										listAction.add(subChild);
									}
								}
							}
						}
					}
				}
			}
		}

		// The adapter reads listAction directly, so notifying it is enough to show the new
		// entries.
		if (actionAdapter != null) {
			actionAdapter.notifyDataSetChanged();
		}
		lvActions.smoothScrollToPosition(0);
		// With no actions the button is hidden, so the menu cannot be opened.
		fab.setVisibility(listAction != null && listAction.size() > 0 ? View.VISIBLE : View.GONE);
	}

	private boolean needToSkipAction(InnerMenu subChild) {
		// Unassigned issues lose the change_tag and change_status actions, matched ignoring case.
		if(type != null && type.equalsIgnoreCase("unassigned") && subChild.getAction() != null && (subChild
				  .getAction()
				  .equalsIgnoreCase("change_tag") || subChild.getAction()
		                                                        .equalsIgnoreCase("change_status"))) {
			return true;
		}

		// Closed issues keep only mark_as_bookmark and send_email: the expression returns true for
		// a null action and for any other action. Other types skip nothing.
		if(type != null && type.equalsIgnoreCase("closed")) {
			return  subChild.getAction() == null || !subChild.getAction()
			                                       .equalsIgnoreCase("mark_as_bookmark") && !subChild.getAction()
					  .equalsIgnoreCase("send_email");
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from a photo screen allows photos to be opened again.
		isThumbClick = false;
	}

	private void performAction() {
		// A null action would make the string switch throw, so such an entry does nothing.
		if (selectedAction.getAction() == null) {
			return;
		}

		switch (selectedAction.getAction()) {
		case "mark_as_bookmark":
			onBookmarkIssue(null);
			break;
		case "post_note":
			onNoteButtonClick(null);
			break;
		case "post_comment":
			commentsClick(null);
			break;
		case "send_email":
			onEmailClick(null);
			break;
		// Tag and status changes both go to editIssue, which either opens the status screen or
		// sends the update directly.
		case "change_tag":
			editIssue();
			break;
		case "change_status":
			editIssue();
			break;
		case "edit_zone":
			onZoneClick();
			break;
		case "edit_category":
			onCategoryClick();
			break;
		case "edit_priority":
			onPriorityChanged();
			break;
		// Transfer: an issue already assigned to the current user goes straight to the officer
		// picker. Otherwise the user first chooses between taking the issue and picking an
		// officer.
		case "transfer_issue":
			if (innerIssue.getAssigned() != null && innerIssue.getAssigned().getUserInfo() != null
					  && innerIssue.getAssigned().getUserInfo().getId() != null && innerIssue.getAssigned()
					  .getUserInfo()
					  .getId()
					  .equals(UMApp.getApp().getPrefs().getUserID())) {
				requestForOfficer();
			} else {
				askAsignMeOrOtherDialog();
			}
			break;

		}
	}

	/**
	 * Ask when transfer issue button clicked
	 */
	private void askAsignMeOrOtherDialog() {
		// The left button assigns the issue to the current user through the remark prompt; the
		// right button opens the officer picker.
		final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setTitle(getString(R.string.alert_title_ask_assignee));
		dlg.setMessage(getString(R.string.alert_message_ask_assignee));

		dlg.setRightText(R.string.assign_other);
		dlg.setLeftText(R.string.assign_me);

		dlg.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				showRemarkDialog(UMApp.getApp().getPrefs().getUserInfo().getId());
				dlg.dismiss();
			}
		});

		dlg.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				requestForOfficer();
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private void requestForOfficer() {
		Intent intent = null;

		// The picker gets filter_type set to department_filter; its result arrives in
		// onActivityResult under RC_REQUESTS_OFFICER.
		intent = new Intent(this, SelectOfficerActivity.class);
		intent.putExtra("filter_type", "department_filter");

		startActivityForResult(intent, RC_REQUESTS_OFFICER);
	}


	/**
	 * OnClick for assign to yourself
	 *
	 * @param view
	 */
	public void onAssignToMe(View view) {
		// A closed issue cannot be assigned. This check is an exact status-name match ignoring
		// case, narrower than the closed test in loadIssueDetails.
		if (innerIssue.getStatusName()
		             .equalsIgnoreCase("closed")) {
			AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
			dialog.setMessage("You can't assign closed issue.");
			dialog.show();
			return;
		}

		// For unassign issue
		if (isAssignedToMe) {
			// Unassigning goes through the remark prompt with user id "0", which also changes the
			// prompt's confirm label to unassign.
			showRemarkDialog("0");
		}
		else {
			// If someone else holds the issue, the user confirms a takeover in a dialog that names
			// the current assignee. An Unassigned issue is taken at once with empty remarks.
			if (!innerIssue.getAssignedTo().equalsIgnoreCase("Unassigned")) {
				String msg = String.format(getResources().getString(R.string.alert_message_assign), innerIssue.getAssignedTo());
				final YesNoDialog dlg = new YesNoDialog(this);

				dlg.setTitle(R.string.alert);
				dlg.setMessage(msg);
				dlg.setRightText(R.string.yes);
				dlg.setLeftText(R.string.no);

				dlg.setLeftButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dlg.dismiss();
					}
				});

				dlg.setRightButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onAssignTo("", UMApp.getApp().getPrefs().getUserInfo().getId());
						dlg.dismiss();
					}
				});
				dlg.show();
			} else {
				onAssignTo("", UMApp.getApp().getPrefs().getUserInfo().getId());
			}
		}
	}

	public void onAssignToOther(View view) {
		if (innerIssue.getStatusName()
		             .equalsIgnoreCase("closed")) {
			AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
			dialog.setMessage("You can't assign closed issue.");
			dialog.show();
			return;
		}

		// Zone and ward names go to the picker. The chosen officer comes back through
		// onActivityResult and then the remark prompt.
		Intent intent = new Intent(this, SelectOfficerActivity.class);
		intent.putExtra("zone_name", innerIssue.getZoneName());
		intent.putExtra("ward_name", innerIssue.getWardName());
		startActivityForResult(intent, RC_REQUESTS_OFFICER);
	}

	public void onStatusHistoryClick(View view) {
		if (innerIssue == null) {
			return;
		}

		// Status history is looked up by the issue id.
		Intent intent = new Intent(this, StatusHistoryActivity.class);
		intent.putExtra("issue_id", innerIssue.get_id()); // Send Issue Id for status History
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back goes through btnBackClick so that an open action menu closes first.
		btnBackClick(null);
	}

	public void photoThumbClick(View view) {
		if (!isThumbClick) {
			Intent intent = new Intent(this, ShowPhotoActivity.class);
			// The title extra is read before the null check below, so this needs a loaded issue.
			// The photo URL is added only when an original image exists.
			intent.putExtra("extra.title", innerIssue.getTitle());
			if (innerIssue != null && innerIssue.getImage_url() != null && innerIssue.getImage_url()
			                                                                                          .getOriginal() != null) {
				intent.putExtra(EXTRA_PHOTO_URL, innerIssue.getImage_url()
				                                                .getOriginal());
			}
			startActivity(intent);
			isThumbClick = true;
		}
	}

	public void onEditIssueClick(View view) {
		// Passes the current issue fields under the same keys that updateIssueDetails reads back
		// from edit_issue broadcasts.
		Intent intent = new Intent(this, EditIssueActivity.class);
		intent.putExtra("extra.issue", innerIssue.get_id());
		intent.putExtra("issue_Id", innerIssue.get_id());
		intent.putExtra("category", innerIssue.getCatName());
		intent.putExtra("category_id", innerIssue.getCatId());
		intent.putExtra("sub_category", innerIssue.getSubCatName());
		intent.putExtra("sub_category_id", innerIssue.getSubCatId());
		intent.putExtra("zone_name", innerIssue.getZoneName());
		intent.putExtra("ward_name", innerIssue.getWardName());
		intent.putExtra("status_name", innerIssue.getStatusName());
		intent.putExtra("zone_id", innerIssue.getZoneId());
		intent.putExtra("ward_id", innerIssue.getWardId());
		intent.putExtra("assignTo", innerIssue.getAssignedTo());
		startActivity(intent);
	}

	public void btnBackClick(View v) {

		// With the action menu open, back only closes the menu.
		if (flAction != null && flAction.getVisibility() == View.VISIBLE) {
			animateFAB(null);
		}
		else {
			// If the issue was bookmarked at the last bind but is not now, the static deletion
			// flag is raised with this issue's id. Any other case clears the flag.
			if (isBookmarkedInServer && !innerIssue.isBookmarked()) {
				isDeletedEventFired = true;
				selectedIssueId = innerIssue.get_id();
			} else {
				isDeletedEventFired = false;
			}
			// After an edit, listeners are told through issue_status_change before the screen
			// finishes.
			if (needToRefresh) {
				Intent intent = new Intent("issue_status_change");
				LocalBroadcastManager.getInstance(this)
				                    .sendBroadcast(intent);
			}
			finish();
		}

	}

	public void onEmailClick(View view) {
		// Logs an analytics event, then opens the PDF view for this issue with report type
		// citizen_issue.
		FlurryAgent.logEvent("Report Detail - Email Button Clicked");
		Intent intent = new Intent(this, ViewReportPDFActivity.class);
		intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "citizen_issue");
		intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_ID, innerIssue.get_id());

		startActivity(intent);
	}

	private void initMap(int width, int height) {

		// Sizes the map fragment's view to flMap's measured size and sets up the scroll overlay at
		// the same size, then requests the map; onMapReady runs later.
		SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		View v = supportMapFragment.getView();
		v.getLayoutParams().width = width;
		v.getLayoutParams().height = height;
		v.requestLayout();

		initMapScroll(width, height);

		supportMapFragment.getMapAsync(this);
	}

	private void initMapScroll(int width, int height) {
		final ImageView ivTransparent = (ImageView) findViewById(R.id.ivTransparent);
		final ScrollView svContent = (ScrollView) findViewById(R.id.svContent);

		ivTransparent.getLayoutParams().width = width;
		ivTransparent.getLayoutParams().height = height;
		ivTransparent.requestLayout();

		// The transparent image sits over the map. On down and move it stops the ScrollView from
		// intercepting and returns false, so the map beneath gets the gesture; on up it releases
		// the ScrollView and consumes the event.
		ivTransparent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					svContent.requestDisallowInterceptTouchEvent(true);
					return false;
				case MotionEvent.ACTION_UP:
					svContent.requestDisallowInterceptTouchEvent(false);
					return true;
				case MotionEvent.ACTION_MOVE:
					svContent.requestDisallowInterceptTouchEvent(true);
					return false;
				default:
					return true;
				}
			}
		});
	}

	protected boolean noInternet() {
		// Shows the no-internet message itself and returns true, so callers only need to return.
		if(!EnvironmentUtils.isNetworkConnected()) {
			AlertDialog dialog = new AlertDialog(this);
			dialog.setMessage(R.string.msg_no_internet);
			dialog.show();
			return true;
		}

		return false;
	}

	public void commentsClick(View view) {
		// Sends the whole issue and the type to the comment list. onActivityResult reads
		// latest_comments and count from its result.
		Intent intent = new Intent(this, CommentListActivity.class);
		intent.putExtra("issue", innerIssue);
		intent.putExtra("type", type);
		startActivityForResult(intent, RC_GET_COMMENTS);
	}

	public void onNoteButtonClick(View view) {

		// Same pattern for notes: onActivityResult reads latest_notes and count from the result.
		Intent intent = new Intent(this, CitizenNoteListActivity.class);
		intent.putExtra("issue", innerIssue);
		intent.putExtra("type", type);
		startActivityForResult(intent, RC_GET_NOTES);
	}

	public void searchLocationClick(View view) {
		if(noInternet()) {
			return;
		}

		Intent intent = new Intent(this, MapActivity.class);

		// The coordinates travel as a LatLng extra together with the category id.
		LatLng issueLocation = new LatLng(innerIssue.getLatitude(), innerIssue.getLongitude());

		intent.putExtra("extra.category", innerIssue.getCatId());
		intent.putExtra(EXTRA_ISSUE_LOCATION, issueLocation);

		startActivity(intent);
	}

	@SuppressLint("NewApi")
	public void onAssignTo(String remarks, String userId) {
		// Only outside touches are blocked; setCancelable keeps its default here.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("Please wait...\nAssigning issue to user.");
		pd.show();

		NetworkTaskListener listener = new NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean isSuccess, boolean isCanceled) {

				if(pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				// A cancelled task ends silently after its dialog is dismissed.
				if (isCanceled) {
					return;
				}

				// Success with a result shows the server message. On OK it broadcasts
				// issue_status_change and closes the screen.
				if (isSuccess && createCommentTask.getResult() != null) {
					if (isSuccess) {
						CommentResult result = createCommentTask.getResult();
						AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);

						dialog.setMessage(result.getMessage());
						dialog.setOkButtonListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent("issue_status_change");
								LocalBroadcastManager.getInstance(CitizenIssueDetailActivity.this)
										  .sendBroadcast(intent);

								CitizenIssueDetailActivity.this.finish();
							}
						});
						dialog.show();
					}
					else {
						AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
						dialog.setMessage(R.string.error_assign);
						dialog.show();
					}
				}
				else {
					CommentResult result = createCommentTask.getResult();

					if(result != null && result.getError() != null) {

						if(result.getError().getCode() == 104) {
							String url = result.getError()
							                   .getMessage();

							if (!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;

							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);

						}
						else if (result.getError()
						                     .getCode() == 302 && result.getError()
						                                                          .getMessage() != null) {

							if (isFinishing()) {
								return;
							}
							final AlertDialog alert = new AlertDialog(CitizenIssueDetailActivity.this);
							alert.setMessage(result.getError()
							                         .getMessage());

							alert.setOkButtonListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alert.dismiss();
									UMApp.getApp()
									       .getPrefs()
									       .setLogged(false);
									Intent intent = new Intent(CitizenIssueDetailActivity.this, FieldAppHomeScreenActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							});
							alert.show();
						}
						else if(result != null && result.getError() != null) {
							AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
							dialog.setMessage(result.getError().getMessage());
							dialog.show();
						}
					}
					else {
						// No result or no error object: the generic assignment failure message is
						// shown.
						AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
						dialog.setMessage(R.string.error_assign);
						dialog.show();
					}
				}
			}
		};

		// The comment task carries the assignment: type assign_to, the target user id, and the
		// issue id with trimmed remarks as execution parameters.
		createCommentTask = new CreateCommentsTask(this, listener);
		createCommentTask.setReport(false);
		createCommentTask.setType("assign_to");
		createCommentTask.setUserId(userId);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			createCommentTask.execute(innerIssue.get_id(), remarks.trim());
		}
		else {
			createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, innerIssue.get_id(), remarks.trim());
		}
	}

	public void onBookmarkIssue(View view) {
		// Needs a loaded issue and a connection; the current bookmark flag decides between adding
		// and removing.
		if (innerIssue == null)
			return;
		if (noInternet())
			return;

		if (!innerIssue.isBookmarked()) {
			addBookmark();
		} else {
			removeBookmark();
		}

	}

	private void removeBookmarkedTask() {

		// Runs only after the user confirms in removeBookmark.
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_please_wait));
		pd.show();

		final DeleteBookmarkedIssueTask task = new DeleteBookmarkedIssueTask(this);
		final NetworkTaskListener listener = new NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean isCanceled) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				IssueDetailsResult result = task.getResult();

				// Of the failures, only error 104 gets a reaction; other failures leave the state
				// unchanged and show no message.
				if (!success) {
					if (result != null && result.getError() != null) {
						if (result.getError().getCode() == 104) {
							String url = result.getError().getMessage();
							if(!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;

							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
						}
					}
				}
				else if (success) {
					// On success the flag is cleared and the toolbar icon refreshed.
					// EXTRA_ISSUE_BOOKMARK_CHANGE is then broadcast with the issue id and the new
					// flag, false.
					innerIssue.setBookmarked(false);
					supportInvalidateOptionsMenu();

					Intent intent = new Intent(EXTRA_ISSUE_BOOKMARK_CHANGE);
					intent.putExtra("extra.issue.id", innerIssue.get_id());
					intent.putExtra(EXTRA_ISSUE_BOOKMARK_CHANGE, innerIssue.isBookmarked());
					LocalBroadcastManager.getInstance(CitizenIssueDetailActivity.this)
							  .sendBroadcast(intent);
				}
			}
		};
		task.setListener(listener);
		task.setIsCitizenIssue(true);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			task.execute(innerIssue.get_id());
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, innerIssue.get_id());
	}

	private void addBookmark() {
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_please_wait));
		pd.show();

		final BookmarkIssuetask task = new BookmarkIssuetask(this);
		final NetworkTaskListener listener = new NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean isCanceled) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				IssueDetailsResult result = task.getResult();

				if (!success) {
					if (result != null && result.getError() != null && result.getError().getCode() == 104) {
						String url = result.getError().getMessage();

						if(!url.startsWith("http://") && !url.startsWith("https://"))
							url = "http://" + url;

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}
				else if (success) {
					// On success the issue is marked bookmarked, the icon refreshed and a
					// confirmation shown. The change is then broadcast with the flag true.
					innerIssue.setBookmarked(true);

					supportInvalidateOptionsMenu();

					AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
					dialog.setMessage(R.string.msg_report_bookmarked);
					dialog.show();

					Intent intent = new Intent(EXTRA_ISSUE_BOOKMARK_CHANGE);
					intent.putExtra("extra.issue.id", innerIssue.get_id());
					intent.putExtra(EXTRA_ISSUE_BOOKMARK_CHANGE, innerIssue.isBookmarked());
					LocalBroadcastManager.getInstance(CitizenIssueDetailActivity.this)
					                    .sendBroadcast(intent);
				}
			}
		};

		task.setListener(listener);
		task.setIsCitizenIssue(true);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			task.execute(innerIssue.get_id());
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, innerIssue.get_id());
	}

	private void removeBookmark() {
		// In this confirmation the left button is yes and starts the removal; the right button
		// only closes it.
		final YesNoDialog dlg = new YesNoDialog(this);

		dlg.setTitle(R.string.delete_bookmark_issue);
		dlg.setMessage(R.string.delete_bookmark_issue_msg);
		dlg.setRightText(R.string.no);
		dlg.setLeftText(R.string.yes);

		dlg.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		dlg.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeBookmarkedTask();
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A screen that returns without data is ignored, including cancelled pickers that set no
		// intent.
		if (data == null) {
			return;
		}

		// The officer picker returns the chosen user id, which goes through the remark prompt
		// before assignment.
		if (requestCode == RC_REQUESTS_OFFICER) {
			if (data.hasExtra("extra_request.user.id")) {

				String userId = data.getExtras().getString("extra_request.user.id");
				showRemarkDialog(userId);
			}
		}
		else if (resultCode == RC_GET_ZONES) {
			// This branch runs on a result code of RC_GET_ZONES. The picks are stored, and an
			// update is sent only when the zone or ward differs from the issue's.
			Bundle extras = data.getExtras();

			if (extras != null) {
				wardId = extras.getString("ward_id");
				wardName = extras.getString("ward_name");
				zoneId = extras.getString("zone_id");
				zoneName = extras.getString("zone_name");

				if (isZoneDetailModified()) {
					editIssue();
				}
			}
		}
		else if (resultCode == RC_GET_CATEGORIES) {
			// This branch runs on a result code of RC_GET_CATEGORIES. Missing keys read as 0 from
			// Bundle.getInt.
			if (data.getExtras() != null) {
				categoryId = data.getExtras().getInt("category_id");
				subCategoryId = data.getExtras().getInt("sub_category_id");

				if (isCategoryDetailModified()) {
					editIssue();
				}
			}
		}
		else if (requestCode == RC_GET_PRIORITY) {

			// The same priority code as before asks for a different one. A new priority sends the
			// update and marks the screen for refresh. No priority extra shows that priority data
			// is unavailable.
			if (data != null && data.hasExtra("issue_priority")) {
				newIssuePriority = (IssuePriority) data.getExtras()
				                                       .getSerializable("issue_priority");

				if (issuePriority != null && newIssuePriority != null && issuePriority.getCode() == newIssuePriority.getCode()) {
					AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
					dialog.setMessage(getString(R.string.alert_please_select_different_issue_priority));
					dialog.show();
				}
				else {
					if (newIssuePriority != null) {
						editIssue();
						needToRefresh = true;
					}
				}
			}
			else {
				AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
				dialog.setMessage(getString(R.string.msg_priority_data_not_available));
				dialog.show();
			}
		}
		else if (requestCode == RC_GET_COMMENTS) {
			if (data.getExtras() != null) {

				// Replaces the stored comments and count with what the comment screen sent back,
				// then redraws; a missing list changes nothing.
				@SuppressWarnings("unchecked") ArrayList<InnerComment> listComments = (ArrayList<InnerComment>) data.getExtras()
				                                                                                                                    .getSerializable("latest_comments");
				int commentsCount = data.getExtras().getInt("count");

				if (listComments != null) {
					innerIssue.setComments(listComments);
					innerIssue.setCommentsCount(commentsCount);
					initComments();
				}
			}
		}
		else if (requestCode == RC_GET_NOTES) {
			if (data.getExtras() != null) {

				// Same for notes: a returned list replaces the stored notes and count, then the
				// notes are redrawn.
				@SuppressWarnings("unchecked") ArrayList<InnerComment> listNotes = (ArrayList<InnerComment>) data.getExtras()
				                                                                                                                .getSerializable("latest_notes");
				int noteCount = data.getExtras().getInt("count");

				if (listNotes != null) {
					innerIssue.setNotes(listNotes);
					innerIssue.setNotesCount(noteCount);
					initNotes();
				}
			}
		}
		else if (requestCode == RC_CHANGE_STATUS) {
			// Status screen returned OK: the selected tag or status is applied locally from the
			// action's name and value, then the returned comment is appended.
			if (resultCode == RESULT_OK && data.getExtras() != null) {
				if (selectedAction != null && selectedAction.getAction()
				                                                     .equals("change_tag")) {
					innerIssue.setTagName(selectedAction.getName());
					// Integer.parseInt throws NumberFormatException for a non-numeric action
					// value.
					innerIssue.setTagCode(Integer.parseInt(selectedAction.getValue()));
					tfTag.setText(selectedAction.getNavName());
				}
				else if (selectedAction != null && selectedAction.getAction()
				                                                          .equals("change_status")) {
					innerIssue.setStatusName(selectedAction.getName());
					innerIssue.setStatusCode(Integer.parseInt(selectedAction.getValue()));
					tfStatus.setText(selectedAction.getNavName());
				}

				// Marks the screen for refresh, then appends the comment the status screen
				// returned under extra.comment.
				needToRefresh = true;
				InnerComment comment = (InnerComment) data.getSerializableExtra("extra.comment");
				refreshComments(comment);
			}
		}
	}

	/**
	 * Appends the comment returned by the status screen at the bottom. innerIssue keeps at most
	 * three comments: a fourth removes list element 0 and its view. The total count is raised
	 * by one either way.
	 */
	private void refreshComments(InnerComment comment) {
		LayoutInflater inflater = getLayoutInflater();

		View v = inflater.inflate(R.layout.item_citizen_comment_details, null);

		TypefaceTextView tfUser = (TypefaceTextView) v.findViewById(R.id.tfUser);
		TypefaceTextView tfDate = (TypefaceTextView) v.findViewById(R.id.tfDate);
		TypefaceTextView tfComment = (TypefaceTextView) v.findViewById(R.id.tfComment);
		FrameLayout flPhoto = (FrameLayout) v.findViewById(R.id.flPhoto);
		ImageView ivPhoto = (ImageView) v.findViewById(R.id.ivCommentPhoto);
		TypefaceTextView tvPhotoCount = (TypefaceTextView) v.findViewById(R.id.textPhotoCount);

		// The author name comes from getUser, trimmed and capitalized as in displayComments.
		String firstName = UMApp.capitalize(comment.getUser()
		                                                   .getFirst_name()
		                                                   .trim());
		String lastName = UMApp.capitalize(comment.getUser()
		                                                  .getLast_name()
		                                                  .trim());

		tfUser.setText(String.format("%s", String.format("%s %s", firstName, lastName)));
		tfComment.setText(comment.getContent());

		int sec = comment.getCreated_at();
		Date date = new Date(sec * 1000L);

		tfDate.setText(UMApp.getApp().getStandardDate(date, false));

		flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
		ArrayList<InnerImage> listUrls = getCommentPhotoUrl(comment);

		if (listUrls.size() > 0) {
			flPhoto.setVisibility(View.VISIBLE);

			if (listUrls.size() > 1) {
				tvPhotoCount.setVisibility(View.VISIBLE);
				tvPhotoCount.setText("" + listUrls.size());
			}
			else {
				tvPhotoCount.setVisibility(View.GONE);
			}
			ImageCache.getInstance().loadDrawable(listUrls.get(0).getThumb(), ivPhoto, UMApp.getApp().getPlaceHolder());
			ivPhoto.setTag(listUrls);
			ivPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					viewMultiplePhotos(v);
				}
			});
		}
		else {
			flPhoto.setVisibility(View.GONE);
		}

		v.setTag(comment);
		// The row is appended at the end, not at index 0, so the new comment appears below the
		// existing ones.
		llComments.addView(v);

		innerIssue.getComments().add(comment);

		if (innerIssue.getComments().size() > 3) {
			// With stored comments a, b and c, adding d makes four. a is removed from the list,
			// and findViewWithTag finds and removes its row, leaving b, c and d.
			llComments.removeView(llComments.findViewWithTag(innerIssue.getComments().remove(0)));
		}

		// The label uses the raised count: 3 becomes 4, which switches the label to the
		// view_all_comments text.
		innerIssue.setCommentsCount(innerIssue.getCommentsCount() + 1);
		tfCommentStat.setText(innerIssue.getCommentsCount() > 3 ? String.format(
				  getString(R.string.view_all_comments),
				  innerIssue.getCommentsCount()
		) : getString(
				  R.string.send_comment));
		cvComments.setVisibility((innerIssue != null && innerIssue.getComments() != null && innerIssue.getComments()
		                                                                                                              .size() > 0) ? View.VISIBLE : View.GONE);
	}

	public void viewMultiplePhotos(View view) {
		// Reads the photo list from the tapped view's tag, keeps only entries with an original
		// image, and opens the gallery. isThumbClick blocks a second launch until onResume.
		if (!isThumbClick) {
			ArrayList<InnerImage> listUrls = (ArrayList<InnerImage>) view.getTag();
			ArrayList<InnerImage> imageUrl = getImageURL(listUrls);
			Intent intent = new Intent(this, ViewMultiplePhotosActivity.class);

			intent.putExtra("image_urls", imageUrl);
			startActivity(intent);
			isThumbClick = true;
		}
	}

	public ArrayList<InnerImage> getImageURL(ArrayList<InnerImage> listUrls) {
		// Drops null entries and entries without an original URL, keeping order; an empty input
		// gives an empty list.
		ArrayList<InnerImage> photoURl = new ArrayList<>();
		for (InnerImage photo : listUrls) {
			if (photo != null && photo.getOriginal() != null) {
				photoURl.add(photo);
			}
		}
		return photoURl;
	}

	private ArrayList<InnerImage> getCommentPhotoUrl(InnerComment comment) {
		// Checks the five photo slots in order and keeps those with a thumbnail. For example, only
		// slots 1 and 3 filled give a two-element list and a badge of 2.
		ArrayList<InnerImage> listUrls = new ArrayList<>();

		if (comment.getPhotoUrl() != null && comment.getPhotoUrl()
		                                                  .getThumb() != null) {
			listUrls.add(comment.getPhotoUrl());
		}
		if (comment.getPhotoUrl2() != null && comment.getPhotoUrl2()
		                                                   .getThumb() != null) {
			listUrls.add(comment.getPhotoUrl2());
		}
		if (comment.getPhotoUrl3() != null && comment.getPhotoUrl3()
		                                                   .getThumb() != null) {
			listUrls.add(comment.getPhotoUrl3());
		}
		if (comment.getPhotoUrl4() != null && comment.getPhotoUrl4()
		                                                   .getThumb() != null) {
			listUrls.add(comment.getPhotoUrl4());
		}
		if (comment.getPhotoUrl5() != null && comment.getPhotoUrl5()
		                                                   .getThumb() != null) {
			listUrls.add(comment.getPhotoUrl5());
		}

		return listUrls;
	}

	private void showRemarkDialog(final String userId) {
		// Remark prompt shown before any assignment. The user id "0" switches the confirm label to
		// unassign.
		final MultilinePromptDialog dlg = new MultilinePromptDialog(this);
		dlg.setTitle(R.string.add_remarks);

		dlg.setLeftText(R.string.cancel);
		dlg.setRightText(userId.equalsIgnoreCase("0") ? R.string.unassign : R.string.assign);
		dlg.setHint(R.string.optional);
		dlg.setRightButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Called from the click on the UI thread, so runOnUiThread runs the block at once.
				// Too-long remarks keep the prompt open.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (isValidateRemarks(dlg.getInputString())) {
							onAssignTo(dlg.getInputString(), userId);
							dlg.dismiss();
						}
					}
				});
			}
		});
		dlg.setLeftButtonListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	private boolean isValidateRemarks(String RemarkString) {
		// The limit is 500 characters: 500 passes, while 501 shows an alert and returns false.
		int comentTextLength = RemarkString.length();

		if (comentTextLength > 500) {
			AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
			dialog.setMessage("You have typed more characters then permitted. (maximum limit is 500 charaters).");
			dialog.show();
			return false;
		}
		return true;
	}

	public void onZoneClick() {
		// Sends the current zone and ward to the picker; its result comes back through
		// onActivityResult.
		Intent intent = new Intent(this, SingleZoneSelectionActivity.class);
		intent.putExtra("zone_id", innerIssue.getZoneId());
		intent.putExtra("ward_id", innerIssue.getWardId());
		startActivityForResult(intent, RC_GET_ZONES);
	}

	public void onCategoryClick() {

		Intent intent = new Intent(this, SingleCategorySelectionActivity.class);
		// The picker is told this is not a report and is given the current sub-category id.
		intent.putExtra(SingleCategorySelectionActivity.EXTRA_IS_REPORT, false);
		intent.putExtra("subcategoryId", innerIssue.getSubCatId());
		startActivityForResult(intent, CitizenIssueDetailActivity.RC_GET_CATEGORIES);
	}

	public void onPriorityChanged() {

		Intent intent = new Intent(this, SelectPriorityActivity.class);
		// The current priority is sent and also remembered, so the returned priority can be
		// compared with it by code.
		if (innerIssue != null) {
			issuePriority = new IssuePriority();
			issuePriority.setCode(innerIssue.getPriorityCode());
			intent.putExtra("issue_priority", issuePriority);
		}
		startActivityForResult(intent, RC_GET_PRIORITY);
	}

	@Override
	public void onClick(View v) {
		// Both the floating button and the dim overlay toggle the action menu.
		if(v.getId() == R.id.fab || v.getId() == R.id.flAction)
			animateFAB(null);

	}

	public void animateFAB(View view) {
		// Three states. An idle existing animator means the menu is open, so it is reversed to
		// close. A running one is cancelled and nothing else happens. No animator means the menu
		// is closed, so a new reveal opens it.
		if(mAnimator  != null && !mAnimator.isRunning()) {
			// reverse returns a new animator, which replaces the field so that the end listener
			// below can clear it.
			mAnimator = mAnimator.reverse();

			AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
			// The button rotates back to 0 degrees over 500 ms while the panel shrinks.
			ViewCompat.animate(fab)
			          .rotation(0F)
			          .withLayer()
			          .setDuration(500)
			          .setInterpolator(interpolator)
			          .start();

			mAnimator.addListener(new SupportAnimator.AnimatorListener() {

				@Override
				public void onAnimationStart() {
				}

				@Override
				public void onAnimationRepeat() {
				}

				@Override
				public void onAnimationEnd() {
					// Clearing the field returns to the closed state. The panel is made
					// transparent and invisible, so it no longer receives touches.
					mAnimator = null;
					flAction.setBackgroundColor(getResources().getColor(R.color.transparent));
					flAction.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel() {
				}
			});
		}
		else if(mAnimator != null) {
			mAnimator.cancel();
			return;
		}
		else {
			// The button rotates to 45 degrees over 500 ms while the panel grows from the button's
			// centre.
			AnticipateOvershootInterpolator interpolator = new AnticipateOvershootInterpolator();
			ViewCompat.animate(fab)
			          .rotation(45F)
			          .withLayer()
			          .setDuration(500)
			          .setInterpolator(interpolator)
			          .start();


			View myView = flAction;

			// get the center for the clipping circle
			int cx = getFabX();
			int cy = getFabY();

			// get the final radius for the clipping circle
			float finalRadius = hypo(myView.getWidth(), myView.getHeight());

			// create the animator for this view (the start radius is zero)
			mAnimator = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);

			// When the reveal starts, the panel becomes visible with its tinted background. The
			// opening animator stays in the field after it ends, which marks the menu as open.
			mAnimator.addListener(new SupportAnimator.AnimatorListener() {

				@Override
				public void onAnimationStart() {
					flAction.setBackgroundColor(getResources().getColor(R.color.gray_e6_tranparent));
					flAction.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat() {

				}

				@Override
				public void onAnimationEnd() {

				}

				@Override
				public void onAnimationCancel() {

				}
			});
		}

		// Opening and closing both run for 200 ms with accelerate-decelerate easing.
		mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimator.setDuration(200);
		mAnimator.start();
	}

	/**
	 * Centre x of the button in its parent's coordinates: x 900 and width 56 give 928.
	 */
	public int getFabX() {
		float x = fab.getWidth();

		return (int)(fab.getX() + (x / 2));
	}

	public int getFabY() {
		float y = fab.getHeight();

		return (int)(fab.getY() + (y / 2));
	}

	/**
	 * Diagonal of the panel, so a circle of this radius covers the panel from any centre inside
	 * it: 1080 by 1920 gives about 2202.9.
	 */
	static float hypo(int x, int y) {
		return (float)Math.sqrt(Math.pow(x, 2d) + Math.pow(y, 2d));
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Marker and camera are set only when both coordinates are non-zero; a zero latitude or
		// longitude leaves the map untouched.
		map = googleMap;

		if(innerIssue.getLatitude() != 0 && innerIssue.getLongitude() != 0) {
			LatLng latlng = new LatLng(innerIssue.getLatitude(), innerIssue.getLongitude());
			// Zoom level 18, centred on the issue.
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, 18);

			map.addMarker(new MarkerOptions().position(latlng)
			                                 .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_pin_everythingcivic)));
			// Tapping the map opens the full map screen through searchLocationClick, which checks
			// connectivity first.
			map.setOnMapClickListener(new OnMapClickListener() {

				@Override
				public void onMapClick(LatLng latlng) {
					searchLocationClick(null);
				}
			});
			map.animateCamera(update);
		}
	}

	public void editIssue() {
		// An action value of 1505 opens ChangeStatusActivity instead of sending a direct update;
		// its result is handled under RC_CHANGE_STATUS.
		if (selectedAction.getValue()
		                     .equalsIgnoreCase("1505")) {
			Intent intent = new Intent(this, ChangeStatusActivity.class);
			intent.putExtra("selected_action", selectedAction);
			intent.putExtra("extra.issue.id", innerIssue.get_id());
			startActivityForResult(intent, RC_CHANGE_STATUS);
		} else {
			// Direct update: a CreateCommentsTask of type edit_citizen_issue carries only the
			// fields that the selected action changes.
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(getString(R.string.progress_update_issue_dialog_message));
			pd.show();

			NetworkTaskListener listener = new NetworkTaskListener() {

				@Override
				public void OnTaskCompleted(boolean isSuccess, boolean isCanceled) {

					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}

					// Read from the createCommentTask field, which is assigned below before the
					// task starts.
					CommentResult result = createCommentTask.getResult();

					// Failure: error 104 opens its message as an address, another error with a
					// message shows that message, and anything else shows the generic edit error.
					if (!isSuccess) {
						if (result != null && result.getError() != null && result.getError().getCode() == 104) {
							String url = result.getError().getMessage();
							if (!url.startsWith("http://") && !url.startsWith("https://")) {
								url = "http://" + url;
							}

							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivity(i);
						}
						else if(result != null && result.getError() != null && result.getError().getMessage() != null) {
							AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
							dialog.setMessage(result.getError().getMessage());
							dialog.show();
						}
						else {
							AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);
							dialog.setMessage(R.string.error_edit_issue);
							dialog.show();
						}
					}
					else {
						// Success sets the refresh flag before handleResponse, so a zone or
						// category edit that leaves through btnBackClick still broadcasts.
						needToRefresh = true;
						handleResponse(result);
					}
				}
			};

			createCommentTask = new CreateCommentsTask(this, listener);
			createCommentTask.setReport(false);
			createCommentTask.setType("edit_citizen_issue");
			createCommentTask.setObjectType("edit_issue");

			// change_tag and change_status set the tag or status name and code. edit_zone,
			// edit_category and edit_priority copy the values saved by onActivityResult.
			if(selectedAction.getAction().equals("change_tag")) {
				createCommentTask.setIssueTagName(selectedAction.getName());
				createCommentTask.setIssueTagCode(selectedAction.getValue());
			}
			else if(selectedAction.getAction().equals("change_status")) {
				createCommentTask.setIssueStatusCode(selectedAction.getValue());
				createCommentTask.setIssueStatusName(selectedAction.getName());
			}

			if(selectedAction.getAction().equals("edit_zone")) {
				createCommentTask.setWardId(wardId);
				createCommentTask.setZoneId(zoneId);
				createCommentTask.setWardName(wardName);
				createCommentTask.setZoneName(zoneName);
			}
			if(selectedAction.getAction().equals("edit_category")) {
				createCommentTask.setCatId(categoryId);
				createCommentTask.setSubcatId(subCategoryId);
			}
			if(selectedAction.getAction().equals("edit_priority")) {
				// newIssuePriority is set in the RC_GET_PRIORITY result before editIssue runs for
				// this action.
				createCommentTask.setIssuePriorityCode(newIssuePriority.getCode());
			}

			LogTag.v("IssueId " + innerIssue.get_id());

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				createCommentTask.execute(innerIssue.get_id(), "");
			}
			else {
				createCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, innerIssue.get_id(), "");
			}
		}
	}

	private void handleResponse(CommentResult result) {
		// Zone and category edits leave the screen. Other actions show the server message, or
		// "Issue updated", and then update innerIssue and the visible label from the selected
		// action.
		if (selectedAction.getAction().equals("edit_zone") || selectedAction.getAction()
		                                                                               .equals("edit_category")) {
			btnBackClick(null);
		} else {
			AlertDialog dialog = new AlertDialog(CitizenIssueDetailActivity.this);

			dialog.setMessage(result != null && result.getMessage() != null ? result.getMessage() : "Issue updated");
			dialog.show();

			if (selectedAction.getAction().equals("change_tag")) {
				innerIssue.setTagName(selectedAction.getName());
				innerIssue.setTagCode(Integer.parseInt(selectedAction.getValue()));
				tfTag.setText(selectedAction.getNavName());
			}
			else if(selectedAction.getAction().equals("edit_priority")) {
				// Priority changes update only the model; this screen binds no priority label.
				innerIssue.setPriority_name(newIssuePriority.getName());
				innerIssue.setPriorityCode(newIssuePriority.getCode());
			}
			else if (selectedAction.getAction()
			                              .equals("change_status")) {

				innerIssue.setStatusName(selectedAction.getName());
				innerIssue.setStatusCode(Integer.parseInt(selectedAction.getValue()));
				tfStatus.setText(selectedAction.getNavName());
			}
		}
	}

	private boolean isZoneDetailModified() {
		// Nothing counts as modified until both ids have been picked. After that, a difference in
		// either id, ignoring case, is a change: zone A1 with ward W2 against an issue at A1/W1 is
		// modified.
		if (zoneId != null && wardId != null) {
			if (!zoneId.equalsIgnoreCase(innerIssue.getZoneId())) {
				return true;
			}

			if (!wardId.equalsIgnoreCase(innerIssue.getWardId())) {
				return true;
			}
		}

		return false;
	}

	private boolean isCategoryDetailModified() {
		// Compares the picked ids with the issue's as ints. Because missing extras read as 0, an
		// absent pick differs from any non-zero stored id.
		if (categoryId != innerIssue.getCatId()) {
			return true;
		}

		if (subCategoryId != innerIssue.getSubCatId()) {
			return true;
		}

		return false;
	}

	/**
	 * Adapter over listAction: the count follows the list, and each row shows the action's icon
	 * and navigation name.
	 */
	public class ActionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listAction == null ? 0 : listAction.size();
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
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Rows are recycled. A new view stores a ViewHolder as its tag, and a recycled view
			// returns it, so findViewById runs once per row view.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;

			if(view == null) {
				view = inflater.inflate(R.layout.item_action_list, null);
				holder = new ViewHolder();

				holder.tfTitle = (TextView) view.findViewById(R.id.tfTitle);
				holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);

				view.setTag(holder);
			}
			else {
				holder = (ViewHolder) view.getTag();
			}

			// The icon goes through ImageCache with the app placeholder; the title is the action's
			// navigation name.
			ImageCache.getInstance().loadDrawable(listAction.get(position).getIcon(), holder.ivIcon, UMApp.getApp().getPlaceHolder());
			holder.tfTitle.setText(listAction.get(position).getNavName());

			return view;
		}

		private class ViewHolder {
			TextView tfTitle;
			ImageView ivIcon;
		}
	}
}
