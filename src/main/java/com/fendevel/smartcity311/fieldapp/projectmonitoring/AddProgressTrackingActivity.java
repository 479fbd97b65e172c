/*
 * Records one progress-tracking visit for a project. The screen shows the progress reported so
 * far, collects three progress percentages, remarks, the visiting officer, a visit date and
 * photos, then posts them with the device position and a reverse-geocoded address. onCreate takes
 * the project and a first photo path from the intent extras, fills the form, and may open
 * LocationDialog when the location checks fail. A GoogleApiClient, connected in onStart and
 * disconnected in onStop, keeps mLastLocation current. Submitting chains the steps through task
 * listeners: checkFields, then GeocoderTask, then CreateProgressTrackingTask, each started by the
 * previous step.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.ProjectTrackingMenuActivity;
import com.fendevel.smartcity311.fieldapp.tasks.CheckProjectStatusTask;
import com.fendevel.smartcity311.fieldapp.tasks.CreateProgressTrackingTask;
import com.fendevel.smartcity311.model.ModuleAction;
import com.fendevel.smartcity311.model.RecentProject;
import com.fendevel.smartcity311.network.result.Geocoder;
import com.fendevel.smartcity311.network.result.InnerProject;
import com.fendevel.smartcity311.network.result.ProjectStatusResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.GeocoderTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class AddProgressTrackingActivity extends RoboFragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Request code for CamActivity; onActivityResult turns each result carrying an image path into
     * a new photo view.
     */
    public static final int RC_GET_IMAGE = 90;
    private final int RC_GET_CAMERA = 102;
    /**
     * Request code for LocationDialog; a cancelled result closes this screen, any other result
     * leaves it open.
     */
    private int RC_CHECKLOCATION = 99;
    /**
     * Extra key read twice: from the launching intent for the first photo, and from CamActivity
     * results for each added photo.
     */
    public static final String EXTRA_IMAGE_PATH = "extra.path";

    /**
     * Set to true when LocationDialog comes back cancelled, just before the screen finishes.
     */
    private boolean decliendLocationRequest = false;
    private YesNoDialog noLocationDlg;

    /**
     * Sent to CamActivity as the value of its "type" extra, not used as a key.
     */
    private String EXTRA_IS_PROJECT_TRACKING = "extra.is.project.tracking";

    /**
     * Row that opens the date picker; CheckLastDate decides whether it gets a click listener at
     * all.
     */
    @InjectView(R.id.llLastVisitDate)
    private LinearLayout llLastVisitDate;
    @InjectView(R.id.textLastVisitDate)
    private TextView textLastVisitDate;
    @InjectView(R.id.textPhysicalProgressSoFar)
    private TextView textPhysicalProgressSoFar;
    @InjectView(R.id.editPhysicalProgress)
    private EditText editPhysicalProgress;
    @InjectView(R.id.textDayProgressSoFar)
    private TextView textDayProgressSoFar;
    @InjectView(R.id.editDayProgress)
    private EditText editDayProgress;
    @InjectView(R.id.textFinancialProgressSoFar)
    private TextView textFinancialProgressSoFar;
    @InjectView(R.id.editFinancialProgress)
    private EditText editFinancialProgress;
    @InjectView(R.id.editOfficerVisited)
    private EditText editOfficerVisited;
    @InjectView(R.id.editOtherRemarks)
    private EditText editOtherRemarks;
    /**
     * Holds the photo views. New ones are inserted at index 0, and each ivPhoto tag holds the file
     * path that checkFields and submitReport read.
     */
    @InjectView(R.id.llPhoto)
    private LinearLayout llPhoto;

    private GeocoderTask geocoderTask;
    /**
     * Filled by the geocoder listener; set back to null when the lookup fails.
     */
    protected Geocoder.GeocoderResults geoResults;

    /**
     * Kept in a field so its listener can read getResult once the task ends.
     */
    private CheckProjectStatusTask checkProjectStatusTask;
    /**
     * Set from the "project_data" extra. When recentProject is absent, its progress values are
     * shown directly without asking the server.
     */
    private InnerProject innerProject;
    /**
     * Set from the "recent_project_data" extra. When present, initControls fetches current
     * progress from the server instead.
     */
    private RecentProject recentProject;
    /**
     * The "date_of_last_visit" field found in the module settings by CheckLastDate, or null when
     * the settings do not list it.
     */
    private ModuleAction lastVisitedDateAction;
    private CreateProgressTrackingTask createProgressTrackingTask;

    /**
     * Set by setDate and by the picker; showDatePickerDialog opens at this date.
     */
    private Date dateSelectedLastVisit;
    /**
     * The visit date as shown to the user, in day-month-year form, for example "05-03-" followed
     * by the year.
     */
    private String selectedLastVisitDate;
    private Uri tempUri;
    private String selectedImagePath;
    private ImageView imgSelected;
    private String address;
    /**
     * Checked in onConnected and onResume before location updates are started.
     */
    private boolean mRequestingLocationUpdates = true;
    private String projectId;
    /**
     * First holds the path from the launching intent, then the path from the latest CamActivity
     * result.
     */
    private String imagePath;

    /**
     * Shared scratch view. initControls, scanIndex, submitReport, checkFields and onActivityResult
     * each overwrite it, so it holds only the last view touched.
     */
    View customView = null;

    /**
     * Null until the client returns a last known fix or an update arrives; getAddressAndSubmit
     * refuses to submit while it is null.
     */
    private Location mLastLocation;
    protected static final int RC_GPS = 204;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Request code passed both to the resolution flow and to the Play services error dialog.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Replaced by getAddressAndSubmit and again by submitReport. Each task listener dismisses
     * whichever dialog is current, and may find none when checkProjectStatus finishes before any
     * submit.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_progress_tracking);

        // Extras may be absent; both project fields then stay null.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("project_data"))
                innerProject = (InnerProject) bundle.getSerializable("project_data");

            if (bundle.containsKey("recent_project_data"))
                recentProject = (RecentProject) bundle.getSerializable("recent_project_data");

            if (bundle.containsKey(EXTRA_IMAGE_PATH)) {
                imagePath = bundle.getString(EXTRA_IMAGE_PATH);
            }
        }

        // The server project id comes from innerProject when it was passed, otherwise from
        // recentProject.
        if (innerProject != null)
            projectId = innerProject.getId();
        else
            projectId = recentProject.getProjectId();

        // initControls needs the injected views and the image path read above. It also sets
        // today's date before CheckLastDate decides whether that date can be changed.
        initControls();
        CheckLastDate();
        // The location request must exist before the client connects in onStart, because
        // onConnected passes mLocationRequest to requestLocationUpdates.
        setupLocationClient();

        buildGoogleApiClient();

        // Compared below with LOCATION_MODE_HIGH_ACCURACY; any other mode also sends the user to
        // LocationDialog.
        int locationMode = CheckupUtils.getLocationMode(this);

        // Ask for proper location settings when mock locations are allowed, GPS is unavailable or not in high accuracy mode
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The setting is read as a string. Anything other than exactly "0", including a null
            // value, counts as mock locations being allowed and opens the dialog.
            if (!"0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))) {
                Intent intent = new Intent(AddProgressTrackingActivity.this, LocationDialog.class);
                startActivityForResult(intent, RC_CHECKLOCATION);
            } else {
                if (!LocationMgr.getInstance().isGpsServicesAvailable()) {
                    Intent intent = new Intent(AddProgressTrackingActivity.this, LocationDialog.class);
                    startActivityForResult(intent, RC_CHECKLOCATION);
                }else if(locationMode!=Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
                    Intent intent = new Intent(AddProgressTrackingActivity.this, LocationDialog.class);
                    startActivityForResult(intent, RC_CHECKLOCATION);
                }
            }
        } else {
            // From Android M on, the mock-location setting is not consulted; only GPS availability
            // and the location mode are checked.
            if (!LocationMgr.getInstance().isGpsServicesAvailable()){
                Intent intent = new Intent(AddProgressTrackingActivity.this, LocationDialog.class);
                startActivityForResult(intent, RC_CHECKLOCATION);
            }else if(locationMode!=Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
                Intent intent = new Intent(AddProgressTrackingActivity.this, LocationDialog.class);
                startActivityForResult(intent, RC_CHECKLOCATION);
            }
        }
    }

    /**
     * Searches the saved module actions for a "projecttracking" module and, inside its fields, a
     * "date_of_last_visit" entry; both codes are compared without case. Three outcomes follow. If
     * the entry is found and editable, the row opens the picker. If it is found but not editable,
     * the row gets no listener and the date stays at today. If it is not found, the row opens the
     * picker.
     */
    private void CheckLastDate() {

        Prefs prefs = UMApp.getApp().getPrefs();

        List<ModuleAction> fieldAppModuleList = prefs.getModuleWiseAction();
        if (fieldAppModuleList != null) {
            for (ModuleAction action : fieldAppModuleList) {
                if (action.getCode() != null) {
                    if (action.getCode().equalsIgnoreCase("projecttracking")) {
                        for (ModuleAction subAction : action.getFields()) {
                            if (subAction.getCode() != null) {
                                if (subAction.getCode().equalsIgnoreCase("date_of_last_visit")) {
                                    lastVisitedDateAction = subAction;
                                    // This break leaves only the inner loop. The outer loop keeps
                                    // scanning, so a later "projecttracking" module holding the
                                    // same field would replace this match.
                                    break;
                                }
                            }
                        }

                    }
                }
            }
        }

        // A configured but non-editable field leaves the row without a listener, so today's date
        // set in initControls is what gets submitted.
        if (lastVisitedDateAction != null) {
            if (lastVisitedDateAction.is_editable()) {
                llLastVisitDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePickerDialog();
                    }
                });
            }
        } else {
            llLastVisitDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerDialog();
                }
            });
        }
    }

    /**
     * Fills the read-only parts of the form. It shows progress so far, defaults the visit date to
     * today, places the photo from the intent as the first thumbnail and prefills the officer name
     * from the logged-in user.
     */
    public void initControls() {
        if (recentProject == null) {
            // A value of 40 shows as "(So far: 40%)".
            textPhysicalProgressSoFar.setText("(So far: " + innerProject.getPhysicalProgress() + "%)");
            textDayProgressSoFar.setText("(So far: " + innerProject.getDayProgress() + "%)");
            textFinancialProgressSoFar.setText("(So far: " + innerProject.getFinancialProgress() + "%)");
        }else {
            // With a recent project, the labels stay empty until the server answer arrives in
            // checkProjectStatus.
            checkProjectStatus();
        }

        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based and are passed on as such; setDate adds one when
        // formatting.
        setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), "");

        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customView = inflater.inflate(R.layout.item_add_image, null);

        FrameLayout flPhoto = (FrameLayout) customView.findViewById(R.id.flPhoto);
        ImageView ivDeletePhoto = (ImageView) customView.findViewById(R.id.ivDeletePhoto);
        ImageView ivPhoto = (ImageView) customView.findViewById(R.id.ivPhoto);

        // The path is kept in the tag as well, because checkFields and submitReport read tags, not
        // images.
        ivPhoto.setImageURI(Uri.parse(imagePath));
        ivPhoto.setTag(imagePath);
        // The delete icon is hidden, so this first photo cannot be removed; scanIndex still sets a
        // tag on it.
        ivDeletePhoto.setVisibility(View.GONE);

        // The frame background comes from the app-wide thumbnail resource, the same one used for
        // photos added later.
        flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());




        // Inserted at the front, like every photo added later in onActivityResult.
        llPhoto.addView(customView, 0);

        Prefs prefs = UMApp.getApp().getPrefs();
        // Two capitalized parts joined by a single space.
        String officerName = String.format("%s %s",
                UMApp.capitalize(prefs.getUserFirstname()),
                UMApp.capitalize(prefs.getUserLastname())
        );
        editOfficerVisited.setText(officerName);
    }

    /**
     * Asks the server for the current state of projectId and reacts to it in the listener. A
     * deactivated or deleted project shows a message and returns to ProjectTrackingMenuActivity.
     * An active one fills the three "So far" labels. Failures are routed by error code.
     */
    private void checkProjectStatus() {
        checkProjectStatusTask = new CheckProjectStatusTask(this);
        checkProjectStatusTask.setProjectId(projectId);
        checkProjectStatusTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {
                // pd is created only by the submit path, so it can still be null here.
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }

                ProjectStatusResult result = checkProjectStatusTask.getResult();

                if (success) {

                    // The status must match "Deactive" exactly, case included. It is tested before
                    // isDeleted, so a result that is both takes this branch.
                    if (result.getStatus().equals("Deactive")) {

                        final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
                        // Falls back to a fixed text when the server sends no message; the same
                        // pattern is used for deleted projects.
                        alert.setMessage((result.getMessage() == null) ? "Project has been Deactivated" : result.getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                Intent i = new Intent(AddProgressTrackingActivity.this, ProjectTrackingMenuActivity.class);
                                // CLEAR_TOP removes activities stacked above an existing menu
                                // instance, and finish() ends this one as well.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        });
                        alert.show();
                    }else if (result.isDeleted()) {
                        final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
                        alert.setMessage((result.getMessage() == null) ? "Project has been Deleted" : result.getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                Intent i = new Intent(AddProgressTrackingActivity.this, ProjectTrackingMenuActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            }
                        });
                        alert.show();
                    }else {
                        textPhysicalProgressSoFar.setText("(So far: " + result.getProjectInfo().getPhysicalProgress() + "%)");
                        textDayProgressSoFar.setText("(So far: " + result.getProjectInfo().getDayProgress() + "%)");
                        textFinancialProgressSoFar.setText("(So far: " + result.getProjectInfo().getFinancialProgress() + "%)");
                    }
                } else {
                    if (result != null) {
                        if (result.getError() != null) {
                            // Error code 104 carries a web address in its message, which is opened
                            // in a viewer.
                            if (result.getError().getCode() == 104) {
                                String url = result.getError().getMessage();

                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);

                            } else if (result.getError().getCode() == 302) {
                                final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
                                alert.setMessage(result.getError().getMessage());
                                alert.setOkButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                        UMApp.getApp().getPrefs().setLogged(false);
                                        Intent i = new Intent(AddProgressTrackingActivity.this, FieldAppHomeScreenActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                alert.show();
                            } else if (result.getError().getCode() == 412) {
                                final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
                                alert.setMessage(result.getError().getMessage());
                                alert.setOkButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                        Intent i = new Intent(AddProgressTrackingActivity.this, ProjectTrackingMenuActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                alert.show();
                            } else {
                                AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
                                alert.setMessage(result.getError().getMessage());
                                alert.show();
                            }
                        }
                    }
                }
            }
        });

        // Before Honeycomb, execute() is used as is. From Honeycomb on, the thread pool lets this
        // task run alongside other AsyncTasks instead of queuing on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            checkProjectStatusTask.execute();
        else
            checkProjectStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Decodes a photo scaled down to imgSelected. The first decode reads only the image size; the
     * second decodes the pixels with a sample size.
     */
    private void setPic(String selectedImagePath) {
        int targetW = imgSelected.getWidth();
        int targetH = imgSelected.getHeight();
        String mCurrentPhotoPath = selectedImagePath;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Integer division, and the smaller ratio, keep both sides at or above the view size. For
        // example, a 4000x3000 photo in a 400x300 view gives min(10, 10) = 10; BitmapFactory
        // rounds a sample size down to a power of two, so 8 is used.
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        imgSelected.setImageBitmap(bitmap);
    }

    /**
     * Counts every child of llPhoto, so once five views are present the camera is not opened and a
     * message is shown instead.
     */
    public void onAddPhotoClick(View v) {
        if (llPhoto.getChildCount() >= 5) {
            final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
            alert.setMessage("You can add maximum 5 photos.");
            alert.setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else {
            Intent intent = new Intent(this, CamActivity.class);
            intent.putExtra("type",EXTRA_IS_PROJECT_TRACKING);
            startActivityForResult(intent,RC_GET_IMAGE);
        }
    }

    /**
     * Rewrites each delete icon's tag to its current index. The delete listener removes the child
     * at the index parsed from that tag, and every insert at index 0 or removal shifts positions.
     * For example, after a new photo goes in at 0, the former first view moves to 1 and its tag
     * becomes "1". The loop stops before the last child.
     */
    void scanIndex() {
        for (int i = 0; i < llPhoto.getChildCount()-1; i++) {
            customView = llPhoto.getChildAt(i);

            ImageView ivDeletePhoto = (ImageView) customView.findViewById(R.id.ivDeletePhoto);
            ivDeletePhoto.setTag(i + "");

        }
    }

    public void onBackClick(View v) {
        finish();
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(AddProgressTrackingActivity.this);
    }

    /**
     * Shows a progress dialog, then reverse-geocodes the latest fix and hands over to submitReport
     * from the task listener. It stops early with a message while no location is known yet.
     */
    void getAddressAndSubmit() {
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.setCancelable(false);
        pd.show();

        if (mLastLocation == null) {
            pd.dismiss();
            final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
            alert.setMessage("Please wait while your current location is load.");
            alert.setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
            alert.show();
            return;
        }

        // The position is taken once here; later updates do not change the address lookup, though
        // submitReport reads mLastLocation again.
        LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

        geocoderTask = new GeocoderTask(this, new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {
                try {
                    geoResults = geocoderTask.getResult();
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }

                    // Success uses the first address of the result. Failure still submits, with
                    // the literal text "null" as the address.
                    if (success) {
                        address = geoResults.getFirstAddress();
                        submitReport();
                    } else {
                        address = "null";
                        geoResults = null;
                        submitReport();
                    }
                } catch (Exception ex) {
                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                }
            }
        }, latLng, null, false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            geocoderTask.execute();
        else
            geocoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds two parallel lists where index i of listName names the form field whose value is at
     * index i of valueName, then posts them with CreateProgressTrackingTask. The lists must stay
     * the same length, so every add to one has a matching add to the other.
     */
    void submitReport() {
        List<String> listName = new ArrayList<>();
        List<String> valueName = new ArrayList<>();

        listName.add("projecttracking[date_of_last_visit]");
        // The formatted text from setDate, not the Date object.
        valueName.add(textLastVisitDate.getText().toString());

        listName.add("projecttracking[physical_progress]");
        valueName.add(editPhysicalProgress.getText().toString());

        listName.add("projecttracking[day_progress]");
        valueName.add(editDayProgress.getText().toString());

        listName.add("projecttracking[financial_progress]");
        valueName.add(editFinancialProgress.getText().toString());

        listName.add("projecttracking[other_remarks]");
        valueName.add(editOtherRemarks.getText().toString());

        listName.add("projecttracking[officer_visited]");
        valueName.add(editOfficerVisited.getText().toString());

        listName.add("projecttracking[project_id]");
        valueName.add(projectId);

        // Latitude, longitude and address are sent only together, and only when a fix exists.
        if (mLastLocation != null) {
            listName.add("projecttracking[latitude]");
            valueName.add(mLastLocation.getLatitude() + "");
            listName.add("projecttracking[longitude]");
            valueName.add(mLastLocation.getLongitude() + "");
            listName.add("projecttracking[address]");
            valueName.add(address);
        }

        // Photos are numbered from 1 in llPhoto child order, newest first. Views with no tag are
        // skipped without using a number, so three tagged views become photo1 to photo3.
        int currentPhotoCount = 1;

        for (int i = 0; i < llPhoto.getChildCount(); i++) {
            customView = llPhoto.getChildAt(i);
            ImageView ivPhoto = (ImageView) customView.findViewById(R.id.ivPhoto);
           
            if (ivPhoto.getTag() != null) {
                listName.add("projecttracking[photo" + (currentPhotoCount) + "]");
                valueName.add(ivPhoto.getTag().toString());
                currentPhotoCount++;
            }
        }

        // Replaces the geocoding dialog, which the geocoder listener has already dismissed.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage("Please wait...\nSubmitting Progress Tracking Report.");
        pd.show();

        createProgressTrackingTask = new CreateProgressTrackingTask(this);
        createProgressTrackingTask.setNameParams(listName);
        createProgressTrackingTask.setValueParams(valueName);
        createProgressTrackingTask.setLocation(mLastLocation);
        createProgressTrackingTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean isCancelled) {
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }

                SimpleResult result = createProgressTrackingTask.getResult();

                // On success the message is shown, then this screen finishes and the project menu
                // is brought forward.
                if (success) {
                    final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
                    alert.setMessage(result.getMessage());
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            finish();
                            Intent i = new Intent(AddProgressTrackingActivity.this, ProjectTrackingMenuActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    });
                    alert.show();
                } else {
                    if (result != null) {
                        if (result.getError() != null) {

                            // Same code routing as checkProjectStatus, except there is no 412
                            // branch here; 412 falls to the plain message alert.
                            if (result.getError().getCode() == 104) {
                                String url = result.getError().getMessage();
                                if (!url.startsWith("http://") && !url.startsWith("https://"))
                                    url = "http://" + url;
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            } else if (result.getError().getCode() == 302) {
                                final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
                                alert.setMessage(result.getError().getMessage());
                                alert.setOkButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                        UMApp.getApp().getPrefs().setLogged(false);
                                        Intent i = new Intent(AddProgressTrackingActivity.this, FieldAppHomeScreenActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                alert.show();
                            } else {
                                final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
                                alert.setMessage(result.getError().getMessage());
                                alert.setOkButtonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }
                }
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            createProgressTrackingTask.execute();
        else
            createProgressTrackingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns quietly when CheckupUtils reports no connection. An empty string from checkFields
     * means every check passed; anything else is shown and stops the submit.
     */
    public void onSubmitClick(View v) {
        if (noInternet())
            return;

        String error = checkFields();
        if (!TextUtils.isEmpty(error)) {
            final AlertDialog alert = new AlertDialog(AddProgressTrackingActivity.this);
            alert.setMessage(error);
            alert.setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
            alert.show();
            return;
        } else {
            getAddressAndSubmit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LocationDialog results are fully handled here. Only a cancel closes the screen; anything
        // else returns and leaves it open.
        if (requestCode == RC_CHECKLOCATION) {
            if (resultCode == Activity.RESULT_CANCELED) {
                decliendLocationRequest = true;
                onBackClick(null);
            }
            return;
        }

        // Handles RC_GET_CAMERA results: the image is resolved from tempUri to a file path, stored
        // on imgSelected and drawn with setPic.
        if (requestCode == RC_GET_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                selectedImagePath = getRealPathFromURI(tempUri);
                imgSelected.setTag(selectedImagePath);
                setPic(selectedImagePath);
            }
        }

        if (requestCode == RC_GET_IMAGE) {
            // No data means CamActivity returned without an image, so nothing is added.
            if (data == null) {
                return;
            }

            imagePath = data.getExtras().getString(EXTRA_IMAGE_PATH);
            LogTag.d("Image Path " + data.getExtras().getString(EXTRA_IMAGE_PATH));

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customView = inflater.inflate(R.layout.item_add_image, null);

            FrameLayout flPhoto = (FrameLayout) customView.findViewById(R.id.flPhoto);
            ImageView ivDeletePhoto = (ImageView) customView.findViewById(R.id.ivDeletePhoto);
            // Unlike the first photo, added photos show a delete icon.
            ivDeletePhoto.setVisibility(View.VISIBLE);
            ivDeletePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the index written by the latest scanIndex call, which is why
                    // scanIndex runs after every insert and removal.
                    int position = Integer.parseInt(v.getTag().toString());
                    llPhoto.removeViewAt(position);
                    scanIndex();
                }
            });

            ImageView ivPhoto = (ImageView) customView.findViewById(R.id.ivPhoto);

            ivPhoto.setImageURI(Uri.parse(imagePath));
            ivPhoto.setTag(imagePath);

            flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

            // The newest photo goes to the front, ahead of the earlier ones.
            llPhoto.addView(customView, 0);

            scanIndex();
        }
    }

    /**
     * Turns a content URI into a file path using the MediaStore DATA column. When the resolver
     * returns no cursor, no row or no DATA column, the URI's own path is used instead.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null,
                null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String filePath = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
            cursor.close();
            return filePath;
        }
    }

    /**
     * Returns the first failing check's message, or "" when all pass. Checks run in order: photo,
     * physical, day and financial progress, officer, remarks. Text fields are trimmed, so a remark
     * of "  " yields "Please Enter Other Remarks".
     */
    public String checkFields() {
        // Reads the last child of llPhoto; new photos are inserted at index 0, so they sit before
        // this view.
        customView = llPhoto.getChildAt(llPhoto.getChildCount() - 1);

        ImageView ivPhoto = (ImageView) customView.findViewById(R.id.ivPhoto);
        String imagePath = (ivPhoto.getTag() != null) ? ivPhoto.getTag().toString() : "";

        if (imagePath == null || imagePath.trim().equals(""))
            return "Please Upload at least one Image";
        else if (editPhysicalProgress.getText().toString().trim().equals(""))
            return "Please Enter Physical Progress";
        else if (editDayProgress.getText().toString().trim().equals(""))
            return "Please Enter Day's Progress";
        else if (editFinancialProgress.getText().toString().trim().equals(""))
            return "Please Enter Financial Progress";
        else if (editOfficerVisited.getText().toString().trim().equals(""))
            return "Please Enter Officer Visited";
        else if (editOtherRemarks.getText().toString().trim().equals(""))
            return "Please Enter Other Remarks";

        return "";
    }

    /**
     * Opens the picker at dateSelectedLastVisit, which initControls has already set to today, or
     * at the current date if it is still null.
     */
    public void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        if (dateSelectedLastVisit != null) {
            calendar.setTime(dateSelectedLastVisit);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // The picker's month is zero-based like Calendar's, so year, month and day pass
                // straight through to setDate.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);

                dateSelectedLastVisit = c.getTime();

                setDate(year, month, day, "");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    /**
     * Stores the date and shows it as day-month-year with two-digit day and month. Day 5 and month
     * index 2 give "05-03-" followed by the year. The Calendar keeps the current time of day,
     * which ends up in dateSelectedLastVisit.
     */
    void setDate(int year, int month, int day, String label) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        String strDay = (day < 10) ? "0" + day : day + "";
        // month < 9 means the one-based month is below 10, so it gets a leading zero.
        String strMonth = (month < 9) ? "-0" + (month + 1) : "-" + (month + 1);
        dateSelectedLastVisit = c.getTime();
        selectedLastVisitDate = strDay + strMonth + "-" + year;
        textLastVisitDate.setText(selectedLastVisitDate);
        textLastVisitDate.setTextColor(getResources().getColor(R.color.road_work_selected_text_color));
    }

    /**
     * Registers this activity for connection and failure callbacks. Connection is started
     * separately in onStart, so nothing is delivered before then.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop; onConnected arrives some time after this call, not
        // during it.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Starts Play services' own resolution flow when one exists, otherwise shows its error dialog.
     * A failure to send the resolution intent is only printed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(result.getErrorCode());
        }
    }

    /**
     * getErrorDialog can return null, in which case nothing is shown. A non-null dialog is wrapped
     * in ErrorDialogFragment and shown through the support fragment manager.
     */
    private void showErrorDialog(int errorCode) {
        Dialog errorDialog;

        errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                CONNECTION_FAILURE_RESOLUTION_REQUEST);

        if (errorDialog != null) {
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.setDialog(errorDialog);
            errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The last known location may be null; mLastLocation then stays null until
        // onLocationChanged delivers a fix.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {
        // Needs a connected client and the request built in setupLocationClient.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    private void setupLocationClient() {
        mLocationRequest = new LocationRequest();
        // Asks for high-accuracy fixes about every 5000 ms, accepting them as often as every 1000
        // ms.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void stopLocationUpdates() {
        // Removing updates needs a connected client, so the call is skipped when onPause runs
        // before a connection exists.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is only logged; the previous fix is kept.
        if (location != null) {
            mLastLocation = location;
        } else {
            LogTag.d("onConnected location null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the screen leaves the foreground.
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch the client is usually not connected yet here, so onConnected starts the
        // updates instead; this branch restarts them after a pause.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }
}
