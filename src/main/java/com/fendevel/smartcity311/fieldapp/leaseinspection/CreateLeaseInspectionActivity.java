/*
 * The activity builds a lease inspection from a board photo taken on the camera screen, a chosen
 * lease, the device's GPS position, lists of pit, stock, waste, plantation and other-feature
 * points, single office and weighbridge points, a report form and a set of officers. Each section
 * opens another screen with startActivityForResult. onActivityResult then writes what comes back
 * into the shared leaseInspection object and ticks the matching checkbox. A draft passed in the
 * "data" extra is restored in initControls, and a network call then refreshes the lease pillars.
 * Submitting either saves the object to the local database as a draft or sends it with
 * CreateLeaseInspectionTask, deleting the local row once the server accepts it.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.LeaseInspectionMenuActivity;
import com.fendevel.smartcity311.fieldapp.ShowMapLocActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.ViewLeaseActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.CreateFSOrderOfficerActivity;
import com.fendevel.smartcity311.model.LeaseInspection;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreateLeaseInspectionTask;
import com.fendevel.smartcity311.tasks.LeaseDetailTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.JSONParser;
import com.fendevel.smartcity311.utils.LocationMgr;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Registers itself as the click listener for the board tile, as the connection callback and
 * failure listener for the Play services client, and as the fused location listener, so one
 * instance receives all of these callbacks.
 */
public class CreateLeaseInspectionActivity extends RoboFragmentActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {



    /**
     * RoboGuice injects these views once setContentView runs in onCreate, so they may be used from
     * initControls onward but not before the layout is set.
     */
    @InjectView(R.id.tfTitle)
    private TextView tfTitle;

    /**
     * The code sets section checkboxes to show which parts of the inspection already hold data;
     * draft restore, screen results and removals keep them in step with leaseInspection.
     */
    @InjectView(R.id.cbPhotoBoard)
    private CheckBox cbPhotoBoard;

    @InjectView(R.id.cbReportForm)
    private CheckBox cbReportForm;

    @InjectView(R.id.cbSelectOfficer)
    private CheckBox cbSelectOfficer;

    @InjectView(R.id.cbLocation)
    private CheckBox cbLocation;

    @InjectView(R.id.cbLease)
    private CheckBox cbLease;

    @InjectView(R.id.cbPitsArea)
    private CheckBox cbPitsArea;

    @InjectView(R.id.cbStockArea)
    private CheckBox cbStockArea;

    /**
     * Hidden by setImageContainer as soon as a board photo is attached.
     */
    @InjectView(R.id.tvBoardPicError)
    private  TextView tvBoardPicError;

    /**
     * Made visible by onSubmitClick when online with no lease chosen, and hidden again when a
     * lease comes back from the selector.
     */
    @InjectView(R.id.tvLeaseIdError)
    private TextView tvLeaseIdError;

    @InjectView(R.id.tvLeaseId)
    private TextView tvLeaseId;

    @InjectView(R.id.tvSubmit)
    private TextView tvSubmit;

    /**
     * Its visibility is set in onResume from network state, and onSubmitClick also reads it to
     * decide whether a lease is mandatory.
     */
    @InjectView(R.id.llSelectLease)
    private LinearLayout llSelectLease;

    /**
     * Container into which setImageContainer inserts the inflated board photo item, at child index
     * 1.
     */
    @InjectView(R.id.llBoardPhotosContainer)
    private LinearLayout llBoardPhotosContainer;

    @InjectView(R.id.tvSelectOfficerLabel)
    private TextView tvSelectOfficerLabel;

    @InjectView(R.id.tvSelectOfficer)
    private TextView tvSelectOfficer;

    @InjectView(R.id.cbOfficeArea)
    private CheckBox cbOfficeArea;

    @InjectView(R.id.tvLatitude)
    private TextView tvLatitude;

    @InjectView(R.id.tvLongitude)
    private TextView tvLongitude;

    /**
     * Tap target that opens the camera through onClick; it is hidden while a board photo is shown
     * and made visible again when the photo is removed.
     */
    @InjectView(R.id.llBoardItem)
    private LinearLayout llBoardItem;

    @InjectView(R.id.cbWasteArea)
    private CheckBox cbWasteArea;

    @InjectView(R.id.cbPlantationArea)
    private CheckBox cbPlantationArea;

    @InjectView(R.id.cbOtherFeatures)
    private CheckBox cbOtherFeatures;

    @InjectView(R.id.cbWeighBridgeArea)
    private CheckBox cbWeighBridgeArea;



    /**
     * Scrolled by onSubmitClick to bring the lease error into view.
     */
    @InjectView(R.id.scrollview)
    private ScrollView scrollview;

    /**
     * Screen heading taken from the "title" extra; stays empty when none is passed.
     */
    private String title = "";
    /**
     * Last known position, coming from the "location" extra, from draft coordinates, or from fused
     * location updates; saveToDraft refuses to run while it is null.
     */
    private Location myLocation;
    /**
     * Progress dialog shared by updatePillarData and createLeaseInspection; each call replaces it,
     * and the task listeners dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Lease the inspection belongs to, set by the lease selector result or rebuilt from draft
     * fields; onSubmitClick copies its id, number, village, zone and ward into the inspection.
     */
    private InnerLease lease;
    private CreateLeaseInspectionTask createLeaseInspectionTask;
    /**
     * The single inspection object every section writes into; initControls creates an empty one
     * when no draft was passed, so later handlers can rely on it being present.
     */
    private LeaseInspection leaseInspection;
    /**
     * True when opened from the draft list; after saving or submitting, the screen then just
     * finishes instead of opening the lease inspection menu.
     */
    private boolean isFromDraftList;
    /**
     * Set when a draft arrives in the "data" extra, so that initControls fetches fresh pillar data
     * for the restored lease.
     */
    private boolean requestPillarUpdate;

    private List<InnerImage> leaseImageList;
    private ArrayList<InnerImage> minningPhotoList;
    /**
     * Request codes for the screens this activity starts; onActivityResult branches on the code
     * alone, so each value must differ from every other code used here.
     */
    private final int RC_GET_IMAGE = 87;
    private final int RC_GET_LEASE=90;
    private final int RC_GET_LOCATION = 91;
    private final int RC_GET_FORM= 71;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private final int RC_GET_PITS = 41;

    private final int RC_GET_STOCK_AREA = 73;
    private final int RC_GET_WASTE_AREA = 74;
    private final int RC_GET_PLANTATION_AREA = 75;
    private final int RC_GET_OFFICE_AREA = 76;
    private final int RC_GET_OTHER_FEATURE = 77;
    private final int RC_GET_WEIGH_BRIDGE = 78;


    /**
     * RC_GPS tags the location settings screen opened from the no-location dialog;
     * RC_GET_SELECTED_OFFICERS tags the officer picker.
     */
    public static final int RC_GPS = 40;
    public static final int RC_GET_SELECTED_OFFICERS = 94;
    /**
     * Kept in a field so checkLocationEnabled can avoid stacking a second dialog and can dismiss
     * it once location services come back.
     */
    private YesNoDialog noLocationDlg;
    //Google map objects
    private GoogleMap googleMap;
    /**
     * Board photo container used by setImageContainer and its remove handler; the handler
     * reassigns it from the view hierarchy before removing the photo.
     */
    private LinearLayout llDocumentPhotos = null;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private LeaseDetailTask taskDetail;
    /**
     * Path of the board photo currently attached; it becomes null after the user removes the
     * photo, and onSubmitClick then passes that null on as the board image path.
     */
    private String BoardImage;
    /**
     * Path most recently handed to setImageContainer, from the camera result or the draft;
     * setImageContainer copies it into BoardImage.
     */
    private String imagePath= "";
    private DecimalFormat df = new DecimalFormat("##.####");
     /**
      * While this is false, onLocationChanged stores every non-null fix in myLocation.
      */
     boolean isLocationUpdated;

    /**
     * Reads the optional extras, builds the location request and the Play services client, then
     * fills the screen; initControls comes last because it reads the title, myLocation and
     * leaseInspection set here.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_new_lease_inspection_form);
        Bundle vals = getIntent().getExtras();
        if (vals != null) {
            if (vals.containsKey("title")) {
                title = vals.getString("title", "");
            }
            if (vals.containsKey("location")) {
                // Read as a Parcelable Location; initControls may replace it with draft
                // coordinates.
                myLocation = (Location) vals.get("location");
            }
            if (vals.containsKey("is_from_draft_list")) {
                isFromDraftList = vals.getBoolean("is_from_draft_list");
            }
            // A serialized inspection marks this launch as a draft edit and requests a pillar
            // refresh once the screen is built.
            if (vals.containsKey("data")) {
                leaseInspection = (LeaseInspection) vals.getSerializable("data");
                requestPillarUpdate = true;
            }

        }


      
        // The request and the client must exist before onStart connects and before onResume checks
        // isConnected.
        setupLocationClient();
        buildGoogleApiClient();
        initControls();
   
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the location prompt reappears while services are
        // off. Updates removed in onPause restart here if the client is still connected; on first
        // start, onConnected starts them instead.
        checkLocationEnabled();
        if (mGoogleApiClient.isConnected())
            startLocationUpdates();
        // Lease selection and submit are hidden offline; onSubmitClick then skips the lease
        // requirement, because it checks this row's visibility.
        llSelectLease.setVisibility(EnvironmentUtils.isNetworkConnected() ? View.VISIBLE : View.GONE);
        tvSubmit.setVisibility(EnvironmentUtils.isNetworkConnected() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here leads to onConnected, which starts updates; onStop disconnects the
        // client again.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Sends fixes to onLocationChanged; it needs a connected client, which is why its callers
     * check isConnected or call it from onConnected.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Registers this activity for connection success and failure, and adds only the location
     * services API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * High-accuracy request with a 500 ms interval and a 1000 ms fastest interval.
     */
    private void setupLocationClient() {
        // Create the LocationRequest object
        mLocationRequest = new LocationRequest();
        // Use high accuracy
        mLocationRequest.setInterval(500);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop on pause and restart in onResume, so no fixes are delivered while the
        // screen is paused.
        stopLocationUpdates();
    }

    @Override
    public void onConnected(Bundle arg0) {
        startLocationUpdates();
    }

    protected void stopLocationUpdates() {
        // Guarded because removing updates needs a connected client, and onPause can run before a
        // connection is made or after one fails.
        if (mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
    }
    
    /**
     * Fills the screen from the fields set in onCreate. The draft's lease fields rebuild an
     * InnerLease. Its pitsInformation JSON is unpacked to restore the area lists, officers and
     * pillars. Stored coordinates and the board photo take priority over the extras. Pillar data
     * is refreshed last, once lease is known.
     */
    private void initControls() {

        tfTitle.setText(title);
        minningPhotoList = new ArrayList<>();
        // This is the only view wired to the activity's onClick, so that method needs no view id
        // check.
        llBoardItem.setOnClickListener(this);
        
        
        if (lease != null) {
            tvLeaseId.setText("Lease #: " + lease.getNumber());
        }

        // Reflects a lease set before restore; the draft branch below ticks it again when the
        // draft carries a lease id.
        cbLease.setChecked(lease != null ? true : false);

        if (myLocation != null) {
            cbLocation.setChecked(true);
            tvLatitude.setText(""+myLocation.getLatitude());
            tvLongitude.setText(""+myLocation.getLongitude());
        }

        // Guarantees a non-null inspection for all later handlers; with no draft it starts empty.
        if (leaseInspection == null) {
            leaseInspection = new LeaseInspection();
        }

            /*restore lease information
            * from the saved inspection*/
        if(leaseInspection!=null){
            // A lease id in the draft is enough to rebuild a lease holding id, number, village,
            // zone and ward; its pillar list is filled later from pitsInformation or from
            // updatePillarData.
            if(leaseInspection.getLease_id()!=null&&!leaseInspection.getLease_id().isEmpty()){

                if (lease == null) {
                    lease = new InnerLease();
                }

                lease.setId(leaseInspection.getLease_id());
                lease.setNumber(leaseInspection.getLeaseNo());
                lease.setVillage(leaseInspection.getVillage());
                lease.setZoneName(leaseInspection.getZone());
                lease.setWardName(leaseInspection.getWard());
                tvLeaseId.setText("Lease #: "+lease.getNumber());
                cbLease.setChecked(true);
            }

                /*restore area information
                * saved with a draft*/
            if(leaseInspection.getPitsInformation()!=null&&!leaseInspection.getPitsInformation().isEmpty()){
                // pitsInformation holds a JSON form of a LeaseInspection, which saveToDraft takes
                // from getPitString(). It is parsed into a second object, and its non-empty parts
                // are copied onto the draft.
                LeaseInspection leaseInspection1 =JSONParser.unmarshall(leaseInspection.getPitsInformation(), LeaseInspection.class);
                if(leaseInspection1.getPillarInformation()!=null && leaseInspection1.getPillarInformation().size()>0){
                    leaseInspection.setPillarInformation(leaseInspection1.getPillarInformation());
                    // Only the first PinInformation's pins become the lease's pillar list,
                    // matching the one-element list built when a lease is chosen.
                    lease.setPillarlist(leaseInspection1.getPillarInformation().get(0).getPins());
                }


                // Empty area lists are not copied and leave their checkbox unticked; for example,
                // a draft with three pits and no stock ticks only cbPitsArea.
                if(leaseInspection1.getPitInformation()!=null&&leaseInspection1.getPitInformation().size()>0){
                    leaseInspection.setPitInformation(leaseInspection1.getPitInformation());
                    cbPitsArea.setChecked(true);
                }

                if(leaseInspection1.getStockInformation()!=null&&leaseInspection1.getStockInformation().size()>0){
                    leaseInspection.setStockInformation(leaseInspection1.getStockInformation());
                    cbStockArea.setChecked(true);
                }

                if(leaseInspection1.getWasteInformation()!=null&&leaseInspection1.getWasteInformation().size()>0){
                    leaseInspection.setWasteInformation(leaseInspection1.getWasteInformation());
                    cbWasteArea.setChecked(true);
                }

                if(leaseInspection1.getPlantationInformation()!=null&&leaseInspection1.getPlantationInformation().size()>0){
                    leaseInspection.setPlantationInformation(leaseInspection1.getPlantationInformation());
                    cbPlantationArea.setChecked(true);
                }

                if(leaseInspection1.getOtherInformation()!=null&&leaseInspection1.getOtherInformation().size()>0){
                    leaseInspection.setOtherInformation(leaseInspection1.getOtherInformation());
                    cbOtherFeatures.setChecked(true);
                }

                // Office and weighbridge are single points, so a non-null check is the only test
                // applied.
                if(leaseInspection1.getOfficeInformation()!=null){
                    leaseInspection.setOfficeInformation(leaseInspection1.getOfficeInformation());
                    cbOfficeArea.setChecked(true);
                }

                if(leaseInspection1.getWeighInformation()!=null){
                    leaseInspection.setWeighInformation(leaseInspection1.getWeighInformation());
                    cbWeighBridgeArea.setChecked(true);
                }

                // Ids and officer objects are restored separately; the officer checkbox below is
                // ticked only when both lists are non-empty.
                if(leaseInspection1.getUserIds()!=null){
                    leaseInspection.setUserIds(leaseInspection1.getUserIds());
                }

                if(leaseInspection1.getOfficerslist()!=null){
                    leaseInspection.setOfficerslist(leaseInspection1.getOfficerslist());
                }

                if (leaseInspection.getOfficerslist()!=null && leaseInspection.getOfficerslist().size()>0 && leaseInspection.getUserIds()!=null && leaseInspection.getUserIds().size()>0) {
                    cbSelectOfficer.setChecked(true);
                    tvSelectOfficer.setText(leaseInspection.getOfficerslist().size()+" Officer selected");
                    tvSelectOfficerLabel.setText(R.string.selected_officer_);
                }
            }

            /*update Geographic
            * Info here*/
            if(leaseInspection.getLatitude()!=null&&!TextUtils.isEmpty(leaseInspection.getLatitude()) && leaseInspection.getLongitude()!=null&&!TextUtils.isEmpty(leaseInspection.getLongitude())){
                // Draft coordinates override any location extra, and the Location built here lets
                // saveToDraft and onSubmitClick treat the draft like a live fix. The stored
                // strings must parse as doubles, or Double.parseDouble throws
                // NumberFormatException.
                cbLocation.setChecked(true);
                myLocation = new Location("Draft Location");
                myLocation.setLatitude(Double.parseDouble(leaseInspection.getLatitude()));
                myLocation.setLongitude(Double.parseDouble(leaseInspection.getLongitude()));
                tvLatitude.setText(leaseInspection.getLatitude());
                tvLongitude.setText(leaseInspection.getLongitude());
            }

            /*update image
            * Info here*/
            if (leaseInspection.getBoardImagePath() != null&&!leaseInspection.getBoardImagePath().isEmpty()) {
                // Restoring the photo goes through the same setImageContainer path as a camera
                // result, so the preview and the remove button behave the same way.
                BoardImage = leaseInspection.getBoardImagePath();
                cbPhotoBoard.setChecked(true);
                imagePath = BoardImage;
                setImageContainer();
            }
            // The tick state comes from the draft's own flag rather than from whether form data is
            // present.
            cbReportForm.setChecked(leaseInspection.isOtherFormFilled());
        }

        // Runs after restore, so lease has already been rebuilt from the draft; updatePillarData
        // returns early when offline or when the lease has no id.
        if (requestPillarUpdate) {
            updatePillarData();
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the camera screen for the board photo; the extras are flags read by CamActivity,
        // and the path comes back under "extra.path" with RC_GET_IMAGE.
        Intent i = new Intent(CreateLeaseInspectionActivity.this,CamActivity.class);
        i.putExtra("type", "extras.createeditpiller");
        i.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
        startActivityForResult(i, RC_GET_IMAGE);

    }
    public void btnBackClick(View view) { finish(); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	System.out.println("onActivityResult");
        // A result without an Intent is ignored whatever the request code, and resultCode is not
        // consulted, so the presence of data alone decides whether anything changes.
        if(data == null) return;
        if (requestCode == RC_GET_IMAGE) {
            if (data == null) return;
            cbPhotoBoard.setChecked(true);
            // The camera screen returns the saved file path; setImageContainer shows it and makes
            // it the attached board image.
            imagePath = data.getExtras().getString("extra.path");
            setImageContainer();
        }

        if (requestCode == RC_GET_LEASE) {
        	// The selector returns the whole lease. Its pillar list is wrapped in a one-element
        	// PinInformation list, so the inspection carries the lease boundary pins.
        	lease = (InnerLease)data.getExtras().getSerializable("data");
        		
        	tvLeaseId.setText("Lease #: "+lease.getNumber());
            if (lease != null) {
            	tvLeaseIdError.setVisibility(View.GONE);
            }
            cbLease.setChecked(true);
            ArrayList<PinInformation> pinInformation = new ArrayList<>();
            PinInformation information = new PinInformation();
            information.setPins((ArrayList<Pillar>)lease.getPillarlist());
            pinInformation.add(information);
            leaseInspection.setPillarInformation(pinInformation);
        }

        
        if (requestCode == RC_GET_FORM) {
            // The form screen receives the whole inspection in onReportFromClicked and returns it.
            // This line therefore replaces leaseInspection with the edited copy, including every
            // section that copy carried in.
            leaseInspection = (LeaseInspection)data.getExtras().getSerializable("inspection_form");
            cbReportForm.setChecked(true);
        }

        if (requestCode == RC_GET_OFFICE_AREA || requestCode == RC_GET_WEIGH_BRIDGE) {
            // The GPS screen returns a Location, and only its latitude and longitude are kept.
            // They go into a new Pillar, stored as the office or weighbridge point depending on
            // the request code.
            Location location = (Location)data.getExtras().getParcelable("extra.location");
            Pillar pillar = new Pillar();
            pillar.setLatitude(location.getLatitude());
            pillar.setLongitude(location.getLongitude());

            if (requestCode == RC_GET_OFFICE_AREA) {
                leaseInspection.setOfficeInformation(pillar);
                cbOfficeArea.setChecked(true);
            }
            else if (requestCode == RC_GET_WEIGH_BRIDGE) {
                leaseInspection.setWeighInformation(pillar);
                cbWeighBridgeArea.setChecked(true);
            }
        }

        if (requestCode == RC_GET_SELECTED_OFFICERS) {
            // Officer objects and their ids come back as two separate lists and are passed to the
            // setters as raw ArrayLists.
            ArrayList officersList = (ArrayList)data.getExtras().getSerializable("selected_users");
            ArrayList ids = (ArrayList)data.getExtras().getSerializable("selected_ids");
            leaseInspection.setOfficerslist(officersList);
            leaseInspection.setUserIds(ids);

            // The text, label and checkbox all follow whether the officer list is non-empty; an
            // empty selection resets the text to the tap prompt.
            if (leaseInspection.getOfficerslist()!=null && leaseInspection.getOfficerslist().size()>0)
                tvSelectOfficer.setText(leaseInspection.getOfficerslist().size()+" Officer are selected");
            else
                tvSelectOfficer.setText(R.string.tap_select_officer);

            tvSelectOfficerLabel.setText((leaseInspection.getOfficerslist()!=null && leaseInspection.getOfficerslist().size()>0) ? R.string.selected_officer_ : R.string.select_officer_);
            cbSelectOfficer.setChecked((leaseInspection.getOfficerslist()!=null && leaseInspection.getOfficerslist().size()>0) ? true : false);
        }


        if (requestCode == RC_GET_PITS||requestCode==RC_GET_STOCK_AREA||requestCode==RC_GET_WASTE_AREA|| requestCode == RC_GET_PLANTATION_AREA || requestCode == RC_GET_OTHER_FEATURE) {


            Bundle bundle = data.getExtras();
            // All five list sections share the list screen and return their points under
            // "pit_information"; the request code decides which field receives them.
            if (bundle != null && bundle.containsKey("pit_information") && leaseInspection !=null) {
                ArrayList pitList = (ArrayList)bundle.getSerializable("pit_information");

                // An empty list is stored as null, so the map and restore code, which test for
                // null and size, treat that section as absent. For example, clearing all stock
                // points sets stockInformation to null and unticks cbStockArea.
                boolean isPitsAvailable = pitList!=null && pitList.size()>0;
                switch (requestCode) {
                    case RC_GET_PITS:
                        if (isPitsAvailable) {
                            leaseInspection.setPitInformation(pitList);
                        }
                        else {
                            leaseInspection.setPitInformation(null);
                        }
                        cbPitsArea.setChecked(isPitsAvailable ? true : false);
                        break;

                    case RC_GET_STOCK_AREA:
                        if (isPitsAvailable) {
                            leaseInspection.setStockInformation(pitList);
                        }
                        else {
                            leaseInspection.setStockInformation(null);
                        }
                        cbStockArea.setChecked(isPitsAvailable ? true : false);
                        break;

                    case RC_GET_WASTE_AREA:
                        if (isPitsAvailable) {
                            leaseInspection.setWasteInformation(pitList);
                        }
                        else {
                            leaseInspection.setWasteInformation(null);
                        }
                        cbWasteArea.setChecked(isPitsAvailable ? true : false);
                        break;

                    case RC_GET_PLANTATION_AREA:
                        if (isPitsAvailable) {
                            leaseInspection.setPlantationInformation(pitList);
                        }
                        else {
                            leaseInspection.setPlantationInformation(null);
                        }
                        cbPlantationArea.setChecked(isPitsAvailable ? true : false);
                        break;

                    case RC_GET_OTHER_FEATURE:
                        if (isPitsAvailable) {
                            leaseInspection.setOtherInformation(pitList);
                        }
                        else {
                            leaseInspection.setOtherInformation(null);
                        }
                        cbOtherFeatures.setChecked(isPitsAvailable ? true : false);
                    // The other-features case falls through into default, which only breaks, so
                    // nothing further runs.
                    default:
                        break;

                }

            }

        }

        
    }
    


    
    /**
     * Inflates one board photo item, hides its coordinate row and add button, and shows the
     * picture from imagePath with a remove button. The item goes in at index 1 of
     * llBoardPhotosContainer while the camera tile is hidden. Removing it deletes the file, clears
     * BoardImage and unticks the photo checkbox.
     */
    private void setImageContainer() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_lease_picture, null);
        final LinearLayout llCancleImage = ((LinearLayout)view.findViewById(R.id.llCancleImage));
        final LinearLayout llLatLngContainer = ((LinearLayout)view.findViewById(R.id.llLatLngContainer));
        llLatLngContainer.setVisibility(View.GONE);
        llDocumentPhotos = llBoardPhotosContainer;
        llBoardItem.setVisibility(View.GONE);
        // The tag holds the item's index; scanIndex rewrites it after every insert or removal.
        llCancleImage.setTag("0");
        llLatLngContainer.setVisibility(View.GONE);
        // From here on, BoardImage is the attached photo that both submit and draft save use.
        BoardImage = imagePath;
        
        tvBoardPicError.setVisibility(View.GONE);
        llCancleImage.setVisibility(View.VISIBLE);
        
        llCancleImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Climbs four parents from the remove button to the container, so the remove
                // button must stay at that depth inside item_lease_picture for this to reach the
                // right view.
                llDocumentPhotos = (LinearLayout)v.getParent().getParent().getParent().getParent();
                llBoardItem.setVisibility(View.VISIBLE);
                
                // Removes the child at index 1, the position where setImageContainer inserted the
                // photo item.
                llDocumentPhotos.removeViewAt(1);
                // The file is deleted as well as the view; the path is captured before BoardImage
                // is cleared.
                File file = new File(BoardImage);
                BoardImage = null;
                if (file.exists()) {
                    file.delete();
                }
                scanIndex(llDocumentPhotos);
                cbPhotoBoard.setChecked(false);
            }
        });

        ImageView ivDocumentPic = ((ImageView)view.findViewById(R.id.ivDocumentPic));
        // The preview loads from the path parsed as a Uri, and the tag keeps the path on the view.
        ivDocumentPic.setImageURI(Uri.parse(imagePath));
        ivDocumentPic.setTag(imagePath);
        ((LinearLayout)view.findViewById(R.id.llAddImage)).setVisibility(View.GONE);

        // Inserting at index 1 keeps whatever sits at index 0 of the container ahead of the photo.
        llDocumentPhotos.addView(view, 1);
        scanIndex(llDocumentPhotos);
    }

    /**
     * Tags each child's remove button and coordinate row with its position as text, starting at
     * index 1; index 0 is skipped. For a container with three children, the two items get "1" and
     * "2". Every child from index 1 up must contain both views, or findViewById returns null.
     */
    void scanIndex(LinearLayout parentContainer) {
        for (int i=1 ; i<parentContainer.getChildCount() ; i++) {
            View childView = parentContainer.getChildAt(i);
            ((LinearLayout)childView.findViewById(R.id.llCancleImage)).setTag(""+i);
            ((LinearLayout)childView.findViewById(R.id.llLatLngContainer)).setTag(""+i);
        }
    }
    
    /**
     * Delegates the check to CheckupUtils; true means there is no connection, and callers then
     * stop.
     */
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Shared by the draft and submit buttons, which are told apart by view id. Lease details are
     * copied into the inspection first, and so are the current coordinates when both stored values
     * are empty, so both paths store the same data.
     */
    public void onSubmitClick(View v) {

        // A lease without an id is not copied; the number is copied only when non-null, so an
        // earlier number is kept otherwise.
        if (lease != null && lease.getId() != null) {
            leaseInspection.setLease_id(lease.getId());

            if(lease.getNumber()!=null){
                leaseInspection.setLeaseNo(lease.getNumber());
            }
            leaseInspection.setVillage(lease.getVillage());
            leaseInspection.setZone(lease.getZoneName());
            leaseInspection.setWard(lease.getWardName());
        }

        // Coordinates come from myLocation only when both stored values are empty strings. Draft
        // coordinates therefore survive even though live fixes keep updating myLocation; a draft
        // saved at one spot and reopened elsewhere keeps the first spot.
        if(leaseInspection.getLatitude().isEmpty()&&leaseInspection.getLongitude().isEmpty()&&myLocation!=null){
            leaseInspection.setLongitude(myLocation.getLongitude()+"");
            leaseInspection.setLatitude(myLocation.getLatitude()+"");
        }


        // The draft path stores the board path only when a photo is attached, so a draft saved
        // without a photo keeps its earlier path.
        if(v.getId()==R.id.tvDraft){
            if(BoardImage!=null) {
                leaseInspection.setBoardImagePath(BoardImage);
            }
            saveToDraft();
        }else{
            // When offline, the submit path does nothing further.
            if (!noInternet()) {
                // A lease is required only while the selection row is visible, which onResume ties
                // to network state.
                if (llSelectLease.getVisibility() == View.VISIBLE && lease==null) {
                    tvLeaseIdError.setVisibility(View.VISIBLE);
                    scrollview.scrollTo(tvLeaseIdError.getScrollX(), tvLeaseIdError.getScrollY());
                    return;
                }

                // Unlike the draft path, this always sets the path, so a removed photo is sent as
                // null.
                leaseInspection.setBoardImagePath(BoardImage);
                createLeaseInspection();
            }
        }

    }

    /**
     * Needs a location first; without one it shows a wait message and saves nothing. Otherwise it
     * stamps the date, copies getPitString() into pitsInformation, writes the inspection and its
     * photos, and shows a confirmation.
     */
    private void saveToDraft() {
        if (myLocation == null) {
            AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
            dlg.setMessage("Please wait while your current location is load.");
            dlg.show();
            return;
        }

        // When the draft is submitted, geUTCFormattedDate parses this date with "dd-MMM-yyyy hh:mm
        // a". If the text does not match, the exception is caught and no offline date is set.
        leaseInspection.setDate(getCurrentDate());
        // pitsInformation is the field initControls unpacks to restore areas, officers and pillars
        // when the draft is reopened.
        if(leaseInspection.getPitString()!=null) {
            leaseInspection.setPitsInformation(leaseInspection.getPitString());
        }


        try {
            DBHelper dbHelper = UMApp.getApp().getDbHelper();
            // The inspection is written before its photos so that each photo can be linked to it.
            dbHelper.createOrUpdate(leaseInspection);

            // Each photo is pointed back at the inspection before it is stored, which links the
            // rows.
            if (leaseInspection.getMinningPhotos() != null && leaseInspection.getMinningPhotos().size()>0) {
                for (InnerImage image : leaseInspection.getMinningPhotos()) {
                    image.setLeaseInspection(leaseInspection);
                    dbHelper.fillObject(InnerImage.class, image);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
        dlg.setTitle("Lease Inspection");
        dlg.setMessage("Your inspection has been saved to draft.");
        dlg.setOkButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // When opened from the draft list, finishing returns there; otherwise the menu is
                // started with CLEAR_TOP, which removes activities above an existing menu
                // instance.
                if (!isFromDraftList) {
                    Intent newActivity = new Intent(CreateLeaseInspectionActivity.this, LeaseInspectionMenuActivity.class);
                    newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newActivity);
                }
                finish();
            }
        });
        dlg.show();
    }

    /**
     * Current device time formatted by UMApp.getStandardDate with false as its second argument;
     * geUTCFormattedDate later parses this result on submit.
     */
    public String getCurrentDate() {
        Date now = Calendar.getInstance().getTime();
        return UMApp.getApp().getStandardDate(now, false);
    }

    /**
     * Fetches the lease detail for the lease's id, replaces its pillar list, and stores the list
     * in the inspection as a single PinInformation. Returns silently when offline or when there is
     * no lease id. A non-cancelable progress dialog stays up until the listener runs. Error codes
     * 104, 302, 409 and 999 each get their own handling; other errors show the server message or a
     * generic text.
     */
    @SuppressLint("NewApi")
	private void updatePillarData() {
        if (!EnvironmentUtils.isNetworkConnected()) return;
        if (lease == null) return;
        if (lease.getId() == null) return;

        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.process_lease_detail));
        pd.show();

        taskDetail = new LeaseDetailTask(this);
        taskDetail.setListener(new NetworkTask.NetworkTaskListener() {

            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {

                // The dialog is dismissed before either outcome is handled.
                if(pd != null && pd.isShowing())
                    pd.dismiss();
                if (!success) {
                    if (taskDetail.getError() != null) {
                        if (taskDetail.getError().getCode() == 104) {
                            String url = taskDetail.getError().getMessage();
                            if (!(url.startsWith("http://") || url.startsWith("https://")))
                                url = "http://" + url;

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }
                        else if (taskDetail.getError().getCode() == 302) {
                            // No dialog is built for an activity that is already finishing.
                            if (isFinishing())	return;
                            final AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
                            dlg.setMessage(taskDetail.getError().getMessage());
                            dlg.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    // On confirmation, the logged-in flag is cleared and the field
                                    // app home opens with CLEAR_TOP, ending this screen.
                                    UMApp.getApp().getPrefs().setLogged(false);
                                    Intent iHome = new Intent(CreateLeaseInspectionActivity.this,FieldAppHomeScreenActivity.class);
                                    iHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(iHome);
                                    finish();
                                }
                            });
                            dlg.show();
                        }
                        else if (taskDetail.getError().getCode() == 409) {
                            // Code 409 clears the mobile-verified flag before the finishing check,
                            // so the flag is cleared even when no dialog appears; OK then opens
                            // profile editing.
                            UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                            if (isFinishing()) return;
                            final AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
                            dlg.setMessage(taskDetail.getError().getMessage());
                            dlg.setOkButtonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                    Intent iProfile = new Intent(CreateLeaseInspectionActivity.this,EditProfileActivity.class);
                                    startActivity(iProfile);
                                    finish();
                                }
                            });
                            dlg.show();
                        }
                        else if (taskDetail.getError().getCode() == 999) {
                            // Code 999 shows a fixed string resource instead of the server
                            // message.
                            AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
                            dlg.setMessage(R.string.no_issues_found);
                            dlg.show();
                        }
                        else if (taskDetail.getError().getMessage() != null) {
                            if (isFinishing()) return;
                            AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
                            dlg.setMessage(taskDetail.getError().getMessage());
                            dlg.show();
                        }
                        else {
                            if (isFinishing()) return;
                            AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
                            dlg.setMessage(getString(R.string.error_fetching_reports));
                            dlg.show();
                        }
                    }
                }
                // Success replaces the lease pillars with the fetched ones and rebuilds the
                // inspection's pillar information in the same one-element form used when a lease
                // is chosen.
                if(success && !canceled) {
                    if (lease != null)
                    	lease.setPillarlist(taskDetail.getResult().getLeases().getPillarlist());
                    ArrayList<PinInformation> pinInformation = new ArrayList<PinInformation>();
                    PinInformation information = new PinInformation();
                    information.setPins((ArrayList<Pillar>)lease.getPillarlist());
                    pinInformation.add(information);
                    if (leaseInspection != null) {
                        leaseInspection.setPillarInformation(pinInformation);
                    }
                }
            }
        });
        // The lease id is the key the task fetches by, and it is set before execution.
        taskDetail.setReportId(lease.getId());
        // Below Honeycomb execute() is used. From Honeycomb on, the thread pool executor lets the
        // task run alongside other AsyncTasks instead of waiting in the default serial queue.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            taskDetail.execute();
        else
            taskDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends leaseInspection to the server behind a non-cancelable progress dialog. On success, the
     * local draft row with the same id is deleted and a confirmation leads back as in saveToDraft.
     * Code 104 opens a URL, 302 logs out to the start screen, and other failures show the server
     * message or a generic error.
     */
    public void createLeaseInspection() {

        pd = new ProgressDialog(CreateLeaseInspectionActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_leaseinspectionformsubmit));
        pd.setCancelable(false);
        pd.show();

        createLeaseInspectionTask = new CreateLeaseInspectionTask(
                CreateLeaseInspectionActivity.this,
                new NetworkTask.NetworkTaskListener() {
					@Override
					public void OnTaskCompleted(boolean success, boolean canceled) {
						// A finishing activity or a cancelled task stops here, before the progress
						// dialog is touched.
						if (CreateLeaseInspectionActivity.this.isFinishing()) return;
		                if (canceled) return;
		                
	                    if(pd != null && pd.isShowing())
	                        pd.dismiss();
	                    SimpleResult result = createLeaseInspectionTask.getResult();
	
	                    if (success) {
	
	                        try {
	                            // Removes the draft by the inspection's id once the server has
	                            // accepted it; a database error is only printed, and the success
	                            // dialog still appears.
	                            UMApp.getApp().getDbHelper().deleteById(LeaseInspection.class, leaseInspection.getId());
	                        } catch (SQLException e) {
	                            e.printStackTrace();
	                        }
	
	                        final AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
	                        dlg.setTitle(getString(R.string.app_name));
	                        // The server message is shown when present, with report_submitted as
	                        // the fallback.
	                        dlg.setMessage((result.getMessage() != null) ? result.getMessage(): getResources().getString(R.string.report_submitted));
	                        dlg.setOkButtonListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    dlg.dismiss();
                                    if (!isFromDraftList) {
                                        Intent newActivity = new Intent(CreateLeaseInspectionActivity.this, LeaseInspectionMenuActivity.class);
                                        newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(newActivity);
                                    }
                                    finish();
                                }
                            });
	                        dlg.show();
	
	                    }
	                    else if (result != null && result.getError() != null && result.getError().getCode() == 104) {
	                        String url = result.getError().getMessage();
	                        if (!(url.startsWith("http://") || url.startsWith("https://")))
	                            url = "http://" + url;
	
	                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                        startActivity(i);
	                    }
	                    else if (result != null && result.getError() != null && result.getError().getCode() == 302) {
	                        if (CreateLeaseInspectionActivity.this.isFinishing()) return;
	                        final AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
	                        dlg.setMessage(result.getError().getMessage());
	                        dlg.setTitle(getString(R.string.app_name));
	                        dlg.setOkButtonListener(new View.OnClickListener() {
	
	                            @Override
	                            public void onClick(View v) {
	                                // Here the logout leads to StartActivity, whereas the same
	                                // code in updatePillarData goes to the field app home screen.
	                                UMApp.getApp().getPrefs().setLogged(false);
	                                Intent iHome = new Intent(CreateLeaseInspectionActivity.this,StartActivity.class);
	                                iHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                                startActivity(iHome);
	                                finish();
	                            }
	                        });
	
	                        dlg.show();
	                    }
	                    else if (result != null && result.getError() != null && result.getError().getMessage() != null) {
	                        if (CreateLeaseInspectionActivity.this.isFinishing()) return;
	                        final AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
	                        dlg.setMessage(result.getError().getMessage());
	                        dlg.setTitle(getString(R.string.app_name));
	                        dlg.show();
	                    }
	                    else {
	                        if (CreateLeaseInspectionActivity.this.isFinishing()) return;
	                        AlertDialog dlg = new AlertDialog(CreateLeaseInspectionActivity.this);
	                        dlg.setTitle(getString(R.string.app_name));
	                        dlg.setMessage(R.string.error_create_report);
	                        dlg.show();
	                    }
					}
				});

        // A stored draft date is converted to UTC and sent as the offline date; a date that fails
        // to parse is printed, and the task runs without one.
        if (leaseInspection.getDate() != null && !TextUtils.isEmpty(leaseInspection.getDate())) {
            try {
                createLeaseInspectionTask.setOfflineDate(geUTCFormattedDate(leaseInspection.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The task receives the live inspection object as onSubmitClick filled it.
        createLeaseInspectionTask.setLeaseInspection(leaseInspection);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            createLeaseInspectionTask.execute();
        else
            createLeaseInspectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the lease list in selection mode, and the chosen lease returns under "data" with
     * RC_GET_LEASE. Does nothing when offline.
     */
    public void onLeaseSelectClick(View v) {
        if (noInternet()) return;
        Intent i = new Intent(CreateLeaseInspectionActivity.this, ViewLeaseActivity.class);
        i.putExtra("title", "Select Lease");
        i.putExtra("type", "getLease");
        startActivityForResult(i, RC_GET_LEASE);
    }

    /**
     * Fixes update myLocation while isLocationUpdated is false. The coordinate labels and the
     * location checkbox change only when both stored coordinates are empty strings, so restored
     * draft coordinates stay on screen.
     */
    @Override
	public void onLocationChanged(Location location) {
		if(!isLocationUpdated && location!=null){
			myLocation = location;
			if(leaseInspection!=null && leaseInspection.getLatitude()!=null && leaseInspection.getLatitude().isEmpty() && leaseInspection.getLongitude()!=null && leaseInspection.getLongitude().isEmpty()){
				tvLatitude.setText(""+location.getLatitude());
				tvLongitude.setText(""+location.getLongitude());
				cbLocation.setChecked(true);
			}
		}
	}

    //Show Location Dialog
    private void checkLocationEnabled() {
        // Called from onResume. With location services off, it shows at most one yes/no dialog at
        // a time, whose OK opens the system location settings; once services are on again, a
        // dialog still open is dismissed.
        LocationMgr locMgr = LocationMgr.getInstance();
        if (!locMgr.isLocationServicesAvailable()) {
            if (noLocationDlg != null && noLocationDlg.isShowing())
                return;
            noLocationDlg = new YesNoDialog(this);
            noLocationDlg.setTitle(R.string.title_no_location);
            noLocationDlg.setMessage(R.string.msg_no_location);
            noLocationDlg.setLeftText(R.string.dont_allow);
            noLocationDlg.setRightText(R.string.ok);
            noLocationDlg.setRightButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    noLocationDlg.dismiss();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, RC_GPS);
                }
            });

            noLocationDlg.setLeftButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    noLocationDlg.dismiss();
                }
            });
            noLocationDlg.show();
        } else {
            if (noLocationDlg != null && noLocationDlg.isShowing()) {
                noLocationDlg.dismiss();

            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // If Play services offers a resolution, its screen is started with
        // CONNECTION_FAILURE_RESOLUTION_REQUEST; otherwise the error code is shown in the Play
        // services error dialog.
        if (connectionResult.hasResolution()) {
            try {

                connectionResult.startResolutionForResult(this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {

                e.printStackTrace();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    private void showErrorDialog(int errorCode) {
        // When getErrorDialog returns null, nothing is shown; otherwise the dialog is wrapped in
        // ErrorDialogFragment and shown through the support fragment manager under a fixed tag.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
                errorCode, this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
        if (errorDialog != null) {
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            errorFragment.setDialog(errorDialog);
            errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
        }
    }

    /**
     * Passes the current inspection and lease to the form screen; the edited inspection returns
     * under "inspection_form" with RC_GET_FORM and replaces the current one.
     */
    public void onReportFromClicked(View view) {
        Bundle bundle = new Bundle();
        Intent i = new Intent(CreateLeaseInspectionActivity.this, InspectionOtherDetailForm.class);
        if (leaseInspection != null) {
            bundle.putSerializable("inspection_form", leaseInspection);
        }

        if(lease!=null){
        	 bundle.putSerializable("lease", lease);
        }
        
        i.putExtras(bundle);
        startActivityForResult(i, RC_GET_FORM);
    }

    /**
     * The pit list screen is started without a "choice" extra, while stock, waste, plantation and
     * other features pass 1 to 4. Existing points are passed so that the list opens with them.
     */
    public void onPitAreaClicked(View view) {
        Intent intent = new Intent(this, InspectionPitListActivity.class);
        intent.putExtra("lease", lease);
        if (leaseInspection.getPitInformation() != null) intent.putExtra("pit_information", leaseInspection.getPitInformation());
        startActivityForResult(intent, RC_GET_PITS);
    }

    public void onStockAreaClicked(View view) {
        Intent intent = new Intent(this, InspectionPitListActivity.class);
        intent.putExtra("lease", lease);

        if (leaseInspection.getStockInformation() != null){
            intent.putExtra("pit_information", leaseInspection.getStockInformation());
        }

        intent.putExtra("choice", 1);
        startActivityForResult(intent, RC_GET_STOCK_AREA);
    }

    public void onWasteAreaClicked(View view) {
        Intent intent = new Intent(this, InspectionPitListActivity.class);
        intent.putExtra("lease", lease);

        if (leaseInspection.getWasteInformation() != null) {
            intent.putExtra("pit_information", leaseInspection.getWasteInformation());
        }

        intent.putExtra("choice", 2);
        startActivityForResult(intent, RC_GET_WASTE_AREA);
    }

    public void onPlantationAreaClicked(View view) {
        Intent intent = new Intent(this, InspectionPitListActivity.class);
        intent.putExtra("lease", lease);

        if (leaseInspection.getPlantationInformation() != null){
            intent.putExtra("pit_information", leaseInspection.getPlantationInformation());
        }

        intent.putExtra("choice", 3);
        startActivityForResult(intent, RC_GET_PLANTATION_AREA);
    }

    public void onOfficeAreaClicked(View view) {
        // An existing office point offers change or removal; otherwise the GPS screen opens
        // directly.
        if (leaseInspection!=null && leaseInspection.getOfficeInformation()!=null) {
            updatelocationDialog(RC_GET_OFFICE_AREA, "Office Location");
        }
        else {
            onGetLocationIntent(RC_GET_OFFICE_AREA, "Office Location");
        }

    }

    public void onWeighBridgeClicked(View view) {
        if (leaseInspection!=null && leaseInspection.getWeighInformation()!=null) {
            updatelocationDialog(RC_GET_WEIGH_BRIDGE, "WeighBridge Location");
        }
        else {
            onGetLocationIntent(RC_GET_WEIGH_BRIDGE, "WeighBridge Location");
        }

    }

    public void onOtherFeaturesClicked(View view) {
        Intent intent = new Intent(this, InspectionPitListActivity.class);

        if (leaseInspection.getOtherInformation() != null){
            intent.putExtra("pit_information", leaseInspection.getOtherInformation());
        }

        intent.putExtra("lease",lease);
        intent.putExtra("choice", 4);
        // Only the other-features launch adds the isOtherFeatures flag on top of choice 4.
        intent.putExtra("isOtherFeatures",true);
        startActivityForResult(intent, RC_GET_OTHER_FEATURE);
    }


    /**
     * Index of the last option picked in updatelocationDialog, shared by office and weighbridge.
     * It starts at 0, Change Location, and stays preselected for the next dialog.
     */
    private int updateLocationChoice = 0;

    /**
     * Lists Change Location and Remove Location; picking one only records its index, and OK acts
     * on it through updateSelectedLocation.
     */
    private void updatelocationDialog(final int requestCode, final String locationTitle) {

        CharSequence[] items = new CharSequence[] {"Change Location", "Remove Location"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(locationTitle);
        builder.setSingleChoiceItems(items, updateLocationChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateLocationChoice = which;
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateSelectedLocation(requestCode, locationTitle);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void updateSelectedLocation(final int requestCode, final String locationTitle) {

        // 0 relaunches GPS capture under the same request code, so the new point replaces the old
        // one in onActivityResult; 1 clears the point and unticks its checkbox.
        switch (updateLocationChoice) {
            case 0:
                onGetLocationIntent(requestCode, locationTitle);
                break;
            case 1:
                if (requestCode==RC_GET_OFFICE_AREA) {
                    leaseInspection.setOfficeInformation(null);
                    cbOfficeArea.setChecked(false);
                }
                else if (requestCode==RC_GET_WEIGH_BRIDGE) {
                    leaseInspection.setWeighInformation(null);
                    cbWeighBridgeArea.setChecked(false);
                }
                break;
        }

    }

    /**
     * Starts the GPS capture screen; it returns a Location under "extra.location" with the
     * caller's request code, which onActivityResult maps to office or weighbridge.
     */
    private void onGetLocationIntent(final int requestCode,final String locationTitle) {
        Intent intent;
        intent = new Intent(this, AcquiringGPSLocationActivity.class);
        intent.putExtra("type", "getLocation");
        intent.putExtra("title", locationTitle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Parses a draft date with "dd-MMM-yyyy hh:mm a" in the device's default zone and locale, then
     * rewrites it in ISO style in UTC. For example, 03:45 PM on a device set five hours ahead of
     * UTC becomes 10:45:00 in the time part. Throws ParseException when the text does not match.
     */
    private String geUTCFormattedDate(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
        Date d = sdf.parse(date);

        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The literal "+00:00" offset is correct because the formatter's zone was set to UTC just
        // above.
        date = sdf.format(d) + "+00:00";
        return date;
    }

    /**
     * Passes each non-empty area list, the lease pillars wrapped as one PinInformation, and the
     * office and weighbridge points converted to LatLng, so the map screen gets only what is
     * present; show_pit_marker is passed as false.
     */
    public void onMapViewClicked(View v) {
        Intent i = new Intent(this, ShowMapLocActivity.class);

        if (leaseInspection.getPitInformation()!=null && leaseInspection.getPitInformation().size()>0)
            i.putExtra("pin_information", leaseInspection.getPitInformation());

        if (leaseInspection.getStockInformation()!=null && leaseInspection.getStockInformation().size()>0)
            i.putExtra("stock_information",leaseInspection.getStockInformation());

        if (leaseInspection.getWasteInformation()!=null && leaseInspection.getWasteInformation().size()>0)
            i.putExtra("waste_information",leaseInspection.getWasteInformation());

        if (leaseInspection.getPlantationInformation()!=null && leaseInspection.getPlantationInformation().size()>0)
            i.putExtra("plan_information",leaseInspection.getPlantationInformation());

        if (leaseInspection.getOtherInformation()!=null && leaseInspection.getOtherInformation().size()>0)
            i.putExtra("features_Information",leaseInspection.getOtherInformation());

        if (lease!=null && lease.getPillarlist()!=null && lease.getPillarlist().size()>0) {
            PinInformation information = new PinInformation();
            information.setPins((ArrayList<Pillar>)lease.getPillarlist());
            ArrayList<PinInformation> pinInformation = new ArrayList<PinInformation>();
            pinInformation.add(information);
            i.putExtra("lease_pin_information",pinInformation);
        }

        if (leaseInspection.getOfficeInformation()!=null)
            i.putExtra("office_loc",new LatLng(leaseInspection.getOfficeInformation().getLatitude(), leaseInspection.getOfficeInformation().getLongitude()));

        if (leaseInspection.getWeighInformation()!=null)
            i.putExtra("weighbridge_loc",new LatLng(leaseInspection.getWeighInformation().getLatitude(), leaseInspection.getWeighInformation().getLongitude()));

        i.putExtra("show_pit_marker",false);
        startActivity(i);
    }

    /**
     * Passes the current officers and ids so the picker opens with them already selected; the
     * result returns with RC_GET_SELECTED_OFFICERS.
     */
    public void onAddOfficerClick(View v) {
        Intent i = new Intent(this, CreateFSOrderOfficerActivity.class);

        if (leaseInspection != null && leaseInspection.getOfficerslist()!=null)
            i.putExtra("selected_users",leaseInspection.getOfficerslist());

        if (leaseInspection != null && leaseInspection.getUserIds()!=null)
            i.putExtra("selected_ids", leaseInspection.getUserIds());

        startActivityForResult(i, RC_GET_SELECTED_OFFICERS);
    }


}
