/*
 * Lets a field user place and edit numbered boundary pillars for one lease, each made from a
 * located camera photo. Each pillar appears as a row in a photo list and as a numbered marker
 * joined into a filled polygon on a Google map. The lease arrives as the "data" extra; onCreate
 * builds the view and asks for the map, and onMapReady draws the lease's saved pillars through
 * addPillar. Three lists move together: the lease's pillar list, pillarLatLng in the same order,
 * and the rows of llMinePhotoContainer, where the newest pillar sits at child 1, so row i maps to
 * pillar index size - i. Photos come back through onActivityResult, edits and deletes go through
 * PillarDialog, and submit sends the whole pillar list in a CreateLeaseTask.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.ShowPhotoActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.PillarDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.ApprovedLeaseMenuActivity;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.CreateLeaseTask;
import com.fendevel.smartcity311.tasks.DeleteLeaseTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

@SuppressWarnings("ucd")
public class CreateEditPillerActivity extends RoboFragmentActivity implements OnClickListener, OnMapReadyCallback {

    /* constants */
    public static final int    RC_DROP_PILLAR		    = 70;
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on RC_GET_LEASE,
     * RC_GET_IMAGE and RC_EDIT_PILLAR, plus RC_CLICKEVENT below for the location-settings dialog.
     */
    public static final int    RC_MANUAL_LOC			= 80;
    public static final int    RC_GET_IMAGE		    = 90;
    public static final int    RC_GET_LEASE		    = 91;
    public static final int    RC_GET_UPDATE		    = 92;
    public static final int    RC_EDIT_PILLAR		    = 93;

    /**
     * Header text from the "title" extra; when it is blank after trimming, initControls shows the
     * menu name from getHeader instead.
     */
    private String title = "";

    /**
     * Request code for LocationDialog; a RESULT_OK answer leads to the same pillar-type question
     * and camera launch as a direct tap on the photo item.
     */
    private int RC_CLICKEVENT = 99;
    public int RC_GPS = 40;

    private String imagePath = "";
    private LocationRequest mLocationRequest;
    /**
     * Map coordinates of the pillars, kept in the same order as lease.getPillarlist(), so index i
     * here and in the lease list are the same pillar; refreshPolyLine relies on this to pick each
     * marker's type.
     */
    private List<LatLng> pillarLatLng;
    private InnerLease lease;
    private PolygonOptions pillarPolygonOptions;
    private Location myLocation;
    private CreateLeaseTask createLeaseTask;
    private GoogleMap googleMap;
    @SuppressWarnings("unused")
	private Canvas canvas1;
    @SuppressWarnings("unused")
	private Bitmap pinbitmap;
    private final int minningPhoto = 2;
    private ProgressDialog pd;
    /**
     * Set to minningPhoto whenever a pillar photo is requested.
     */
    private int lastCaptureLocation = 0;
    /**
     * Holds "Common" or "Personal" after a type button is pressed, and "" after the type dialog is
     * cancelled; only its first letter is shown on rows and used to decide isCommon.
     */
    private String lastPillerType = "C";
    private YesNoDialog PillarTypeDlg;
    /**
     * Listener built by the position-based askForPillarType and shared by both buttons of that
     * dialog.
     */
    private OnClickListener askForTypelistener;
    private DeleteLeaseTask deletePillarTask;
    private LinearLayout llDocumentPhotos=null;
    /**
     * Formats coordinates with at most four decimals, e.g. 12.345678 becomes "12.3457" and 12.5
     * stays "12.5".
     */
    private DecimalFormat df = new DecimalFormat("##.####");
    /**
     * Row index (the row's tag) of the pillar last tapped; pillar list index is size - this value,
     * e.g. with 3 pillars, row 1 is pillar index 2, the newest.
     */
    private int LocationChangeClickedPos;
    private YesNoDialog noLocationDlg;
    private List<Pillar> addedPillars;
    private String BoardImage;
    private Polygon pillarPolygon;
    @InjectView(R.id.flMap) private FrameLayout flMap;
    @InjectView(R.id.tfTitle)       private TextView tfTitle;
    @InjectView(R.id.tvLeaseId)     private TextView tvLeaseId;
    @InjectView(R.id.llPhotoItem)   private LinearLayout llPhotoItem;
    @InjectView(R.id.llMinePhotoContainer)  private LinearLayout llMinePhotoContainer;
    /**
     * Gets the current imagePath appended once for each pillar row added.
     */
    private List<String> minningPhotoList;
    /**
     * Markers drawn for the pillars; refreshPolyLine clears and refills it each time it redraws
     * the map.
     */
    private List<Marker> pillarMarkers;
    private Bitmap.Config conf;


    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the injected views are used by initControls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createedit_lease_pillar);

        // Reads the caller's extras: an optional title, the InnerLease under "data" and an
        // optional starting Location.
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            if ( extras.containsKey("title") ) {
                this.title = extras.getString( "title", "");
            }
            if ( extras.containsKey("data") ) {
                this.lease = (InnerLease)extras.getSerializable("data");
            }
            if ( extras.containsKey("extra.location") ) {
                this.myLocation = (Location)extras.get("extra.location");
            }
        }

        // Builds the high-accuracy request before the controls and map are set up.
        setupLocationClient();

        initControls();

    }

    
    /**
     * Fills the header and lease number, creates the empty working lists and starts async map
     * loading; the lists must exist before onMapReady calls addPillar. Requires lease to have been
     * passed, as lease.getNumber() is read here.
     */
    private void initControls() {
        tfTitle.setText(title);
        if(title.toString().trim().equalsIgnoreCase("")){
        	tfTitle.setText(getHeader());
        }
        minningPhotoList = new ArrayList<String>();
        pillarLatLng = new ArrayList<LatLng>();
        pillarMarkers = new ArrayList<Marker>();
        addedPillars = new ArrayList<Pillar>();
        llPhotoItem.setOnClickListener(this);

        initMap();
        if(lease.getNumber()!=null){
        	tvLeaseId.setText("Lease #: "+lease.getNumber());
        }
    }
    
    private void initMap() {
		// Map loading is asynchronous; pillars are drawn only once onMapReady supplies the
		// GoogleMap.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}
    
    private void moveCamera(LatLng latLng) {
        // Does nothing before the map is ready; otherwise jumps, without animation, to the point
        // at zoom level 18.
        if(googleMap != null){
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.moveCamera(update);
        }
    }
    
    private void setupLocationClient() {

        // Asks for updates every 5 seconds, accepting them as often as every second, at high
        // accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }
    
    /**
     * Returns the navigation name of the first saved menu entry whose name equals
     * "new_road_checking" ignoring case, or "" when there is no menu or no match.
     */
    private String getHeader(){
    	List<InnerMenu> menu = UMApp.getApp().getPrefs().getMenuList();
    	if(menu!=null){
    		for(InnerMenu item :  menu){
				if(item.getName().equalsIgnoreCase("new_road_checking")){
					return item.getNavName();
				}
			}
    	}
    	return "";
    }

    @Override
    public void onClick(View v) {

        // Only the photo item is handled; every other view that routes its clicks here is ignored.
        if( v.getId() == R.id.llPhotoItem ) {

        	int locationMode = CheckupUtils.getLocationMode(this);
        	String isMock = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);

        	// The camera opens only when the mock location setting reads "0", GPS services are
        	// available and getLocationMode returns 3. Otherwise LocationDialog opens first.
        	if("0".equals(isMock) && LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){

        		// The type dialog comes first; its listener records the type and opens
        		// CamActivity, whose result returns as RC_GET_IMAGE.
        		askForPillarType(new View.OnClickListener() {
	           		 @Override
	           		 public void onClick(View v) {
	           			 PillarTypeDlg.dismiss();
	           			 if(v.getId() == R.id.btnLeft){
	           				 lastPillerType="Common";
	           			 }else if(v.getId() == R.id.btnRight){
	           				 lastPillerType="Personal";
	           			 }
				       	 lastCaptureLocation = minningPhoto;
				       	if(!lastPillerType.isEmpty()){
		           			 Intent _shot = new Intent(CreateEditPillerActivity.this, CamActivity.class);
		    	    			_shot.putExtra("type", "getImage");
		    	    			_shot.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
		    	    			_shot.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION, true);
		    	    			startActivityForResult(_shot, RC_GET_IMAGE);
	           			 }
	                 }
	            });
        	}else{
        		// The dialog's answer returns as RC_CLICKEVENT and is handled at the top of
        		// onActivityResult.
        		Intent intent = new Intent(CreateEditPillerActivity.this, LocationDialog.class);
                startActivityForResult(intent, RC_CLICKEVENT);
        	}
            
        }
        
    }

    /**
     * Closes the editor without submitting; pillars added or edited locally are not sent.
     */
    public void btnBackClick(View v) {
        finish();
    }

    /**
     * Shows the Common/Personal question with the given listener on both buttons, unless a type
     * dialog is already on screen, in which case the call is dropped. Cancelling empties
     * lastPillerType; the listener then reads the pressed button id to choose the type.
     */
    private void askForPillarType(View.OnClickListener listener) {
    	if(PillarTypeDlg != null && PillarTypeDlg.isShowing()){
            return;
        }
    	PillarTypeDlg = new YesNoDialog(this);
    	PillarTypeDlg.setCancelable(true);
    	PillarTypeDlg.setTitle(R.string.pillar_type);
    	PillarTypeDlg.setMessage(R.string.pillar_type_que);
    	PillarTypeDlg.setLeftText(R.string.Common_pillar_type);
    	PillarTypeDlg.setRightText(R.string.personal_pillar_type);
    	PillarTypeDlg.setLeftButtonListener(listener);
    	PillarTypeDlg.setRightButtonListener(listener);
    	PillarTypeDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            	lastPillerType = "";
            }
        });
    	PillarTypeDlg.show();
    
    }
    
    /**
     * Variant that changes the type of an existing pillar: the pillar at list index pos gets
     * isCommon true when the chosen type starts with "C", and tv shows the first letter. Its
     * listener acts only while lastPillerType is non-empty.
     */
    private void askForPillarType(final int pos,final TextView tv) {
    	if(PillarTypeDlg != null && PillarTypeDlg.isShowing()){
            return;
        }
    	 askForTypelistener = new OnClickListener() {
        	 @Override
        	 public void onClick(View v) {
        		 if(!lastPillerType.isEmpty()){
        			 if(PillarTypeDlg!=null){
        				 PillarTypeDlg.dismiss();
        			 }
        			 if(v.getId() == R.id.btnLeft){
        				 lastPillerType="Common";
        			 }else if(v.getId() == R.id.btnRight){
        				 lastPillerType="Personal";
        			 }
        			if(!lastPillerType.isEmpty()){
        				// Maps the type to a boolean: "Common" gives true, "Personal" gives false.
        				lease.getPillarlist().get(pos).setIsCommon(lastPillerType.substring(0, 1).equals("C"));
        				tv.setText(lastPillerType.substring(0, 1));
              		 
        			}
        		 }
             }
        };
    	
    	PillarTypeDlg = new YesNoDialog(this);
    	PillarTypeDlg.setCancelable(true);
    	PillarTypeDlg.setTitle(UMApp.getApp().getResources().getString(R.string.app_name));
    	PillarTypeDlg.setMessage(R.string.pillar_type_que);
    	PillarTypeDlg.setLeftText(R.string.Common_pillar_type);
    	PillarTypeDlg.setRightText(R.string.personal_pillar_type);
    	PillarTypeDlg.setLeftButtonListener(askForTypelistener);
    	PillarTypeDlg.setRightButtonListener(askForTypelistener);
    	PillarTypeDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            	lastPillerType = "";
            }
        });
    	PillarTypeDlg.show();
    
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Reply from LocationDialog: OK continues to the type question and camera; cancel stops;
        // any other result code falls through to the checks below.
        if( requestCode == RC_CLICKEVENT ) {

            if (resultCode == RESULT_OK) {

            	askForPillarType(new View.OnClickListener() {
		           		 @Override
		           		 public void onClick(View v) {
		           			 PillarTypeDlg.dismiss();
		           			 if(v.getId() == R.id.btnLeft){
		           				 lastPillerType="Common";
		           			 }else if(v.getId() == R.id.btnRight){
		           				 lastPillerType="Personal";
		           			 }
					       	 lastCaptureLocation = minningPhoto;
					       	if(!lastPillerType.isEmpty()){
			           			 Intent _shot = new Intent(CreateEditPillerActivity.this, CamActivity.class);
			    	    			_shot.putExtra("type", "getImage");
			    	    			_shot.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
			    	    			_shot.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION, true);
			    	    			startActivityForResult(_shot, RC_GET_IMAGE);
		           			 }
		                 }
		            });
            	return;
            }else if(resultCode == RESULT_CANCELED){
            	return;
            }
        }
        
    	// Every remaining branch reads extras, so a missing reply intent ends handling here.
    	if(data == null){
    		return;
    	}
        
        if( requestCode == RC_GET_LEASE ){
            // The lease picked in ViewLeaseActivity: the editor starts again with it and its pillars.
            startActivity(new Intent(this, CreateEditPillerActivity.class).putExtras(data));
            finish();
            return;
        }
        
        // A captured photo: the path and its capture Location become a new pillar, appended to the
        // lease list first, then drawn as a row and a map point by addPillar.
        if(requestCode == RC_GET_IMAGE){
        	if(data == null){
        		return;
        	}
			imagePath = data.getExtras().getString("extra.path");
			Location loc = (Location) data.getExtras().getParcelable("location");
			System.out.println("onActivityResult ImagePath:"+imagePath);	
			Pillar pillar = new Pillar();
			InnerImage img = new InnerImage();
			img.setOriginal(imagePath);
			pillar.setImagePath(img);
			// Stores the full word ("Common" or "Personal"); rows show its first letter.
			pillar.setPillarType(lastPillerType);
			pillar.setLatitude(loc.getLatitude());
			pillar.setLongitude(loc.getLongitude());
			lease.getPillarlist().add(pillar);
			addPillar(pillar);
        }else if(requestCode == RC_EDIT_PILLAR){
        	// Reply from the edit screen: "position" is the row index in llMinePhotoContainer, and
        	// the matching pillar is found with LocationChangeClickedPos as size - value.
        	Location loc = (Location) data.getExtras().getParcelable("location");
        	String imgPath = data.getExtras().getString("imagePath");
        	String pillarType = data.getExtras().getString("pillarType");
        	final int pos = data.getExtras().getInt("position");
        	
        	final View v =  llMinePhotoContainer.getChildAt(pos);
        	// The local names are crossed, but each view gets the same text addPillar gave it:
        	// tvLatitude shows "Lat.:" and tvLogitutde shows "Long.:".
        	final TextView Latitude = (TextView) v.findViewById(R.id.tvLogitutde);
			final TextView Longitude = (TextView)v.findViewById(R.id.tvLatitude);
			Longitude.setText("Lat.:" + df.format(loc.getLatitude()));
			Latitude.setText("Long.:" + df.format(loc.getLongitude()));
        	 lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).setLatitude(loc.getLatitude());
        	 lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).setLongitude(loc.getLongitude());
        	 lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).setPillarType(pillarType);
             // Keeps pillarLatLng aligned with the lease list, then redraws all markers and the
             // polygon from it.
             pillarLatLng.set(pillarLatLng.size()-LocationChangeClickedPos, new LatLng(loc.getLatitude(),loc.getLongitude()));
             pillarPolygon = refreshPolyLine(pillarLatLng, pillarPolygonOptions,pillarPolygon);
			final ImageView ivPhoto = (ImageView)v.findViewById(R.id.ivDocumentPic);
			if(imgPath != null){
				 // A local file path is shown directly and replaces the pillar's image; a path
				 // containing "http" is loaded through ImageCache and the pillar keeps its image.
				 if (!imgPath.contains("http")) {
					ivPhoto.setImageURI(Uri.parse(imgPath));
					InnerImage editedImage = new InnerImage();
					editedImage.setOriginal(imgPath);
					lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).setImagePath(editedImage);
				} else {
					ImageCache.getInstance().loadDrawable(imgPath, ivPhoto, R.drawable.img_place_holder);
				}
		
			}
			// Refreshes tags, numbers and type labels of every row.
			scanIndex(llMinePhotoContainer);
        }
        
    }
    
    /**
     * Inflates one list row for the pillar, fills its type letter, coordinates and photo, adds its
     * point to the map, and inserts it at child index 1, just under the fixed first child. Because
     * of that insert position, the last pillar added is the top row. Needs googleMap set, since
     * addNewPoint draws on it.
     */
    private void addPillar(Pillar pillar) {
		final View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lease_picture, null);
		LinearLayout llPillarTypeContainer = (LinearLayout)v.findViewById(R.id.llPillarTypeContainer);
		llPillarTypeContainer.setVisibility(View.VISIBLE);
		LinearLayout llPillerNo = (LinearLayout)v.findViewById(R.id.llPillerNo);
		TextView tvPillarTypeText = (TextView) v.findViewById(R.id.tvPillarTypeText);
		llPillerNo.setVisibility(View.VISIBLE);
		TextView tvPillerNo = (TextView)v.findViewById(R.id.tvPillerNo);
		LinearLayout llCancleImage = (LinearLayout)v.findViewById(R.id.llCancleImage);
		LinearLayout llLatLngContainer = (LinearLayout)v.findViewById(R.id.llLatLngContainer);
		llLatLngContainer.setVisibility(View.VISIBLE);
		final TextView Latitude = (TextView) v.findViewById(R.id.tvLatitude);
		final TextView pillerType = (TextView) v.findViewById(R.id.tvPillerType);
		// First letter of the type, e.g. "Common" gives "C"; an empty type string would make
		// substring throw.
		String type = pillar.getPillarType().substring(0, 1);
		pillerType.setText(type);
		final TextView Longitude = (TextView)v.findViewById(R.id.tvLogitutde);
		Latitude .setText("Lat.:" + df.format(pillar.getLatitude()));
		Longitude.setText("Long.:" + df.format(pillar.getLongitude()));
		tvPillarTypeText.setText(pillar.getPillarType());
		LinearLayout llPhotoItem = (LinearLayout)v.findViewById(R.id.llPhotoItem);
		minningPhotoList.add(imagePath);
		llCancleImage.setVisibility(View.INVISIBLE);
		LatLng latLng = new LatLng(pillar.getLatitude(), pillar.getLongitude());
		addNewPoint(latLng, pillar.getPillarType());
		// Counted before the row is inserted, e.g. with 2 rows (3 children) this shows 2;
		// scanIndex at the end sets the final number, 3.
		tvPillerNo.setText(""+(llMinePhotoContainer.getChildCount() - 1));
		llPhotoItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the row index set by scanIndex; pillar list index is size - position.
				final int position = Integer.parseInt(v.getTag().toString());
				LocationChangeClickedPos = position;
				final PillarDialog pillarDlg = new PillarDialog(CreateEditPillerActivity.this);
				pillarDlg.setZoomButtonListener(new OnClickListener() {
		           		 @Override
		           		 public void onClick(View v) {
		           			 pillarDlg.dismiss();
		           			 // Zoom opens the pillar's photo full screen, skipping pillars without
		           			 // an image.
		           			 if (lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).getImagePath() == null) { return; }
		           			 Intent intent = new Intent(CreateEditPillerActivity.this, ShowPhotoActivity.class);
					           intent.putExtra("extra.title", "Pillar Photo");
					           intent.putExtra("extra.photo.url", lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).getImagePath().getOriginal());
					           startActivity(intent);
		                 }
		            });
				// Edit opens leaseLocationPhotoEditActivity with the pillar's type, location, row
				// position and image path; the reply comes back as RC_EDIT_PILLAR.
				pillarDlg.setEditButtonListener(new OnClickListener() {
					@Override
		       		 public void onClick(View v) {
		       			 pillarDlg.dismiss();
			       			 Intent intent = new Intent(CreateEditPillerActivity.this, leaseLocationPhotoEditActivity.class);
				    	    	intent.putExtra("pillarType", lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).getPillarType());
				       			// A Location with an empty provider name is used only to carry the
				       			// pillar's coordinates.
				       			Location location = new Location("");
				       			location.setLatitude(lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).getLatitude());
				       			location.setLongitude(lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).getLongitude());
				       			intent.putExtra("location", location);
				    	    	intent.putExtra("position",  LocationChangeClickedPos);
				    	    	InnerImage pillarImage = lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).getImagePath();
				    	    	intent.putExtra("imagePath",  pillarImage == null ? null : pillarImage.getOriginal());
				    	    	startActivityForResult(intent, RC_EDIT_PILLAR);
		       	        }
		       		 });
				// Delete asks for confirmation; pillars with a server id are removed through
				// DeletePillerTask, others only locally.
				pillarDlg.setDeleteButtonListener(new OnClickListener() {
					@Override
		       		 public void onClick(View v) {
						pillarDlg.dismiss();
		       			final YesNoDialog askForDelete = new YesNoDialog(CreateEditPillerActivity.this);
		       			askForDelete.setTitle(UMApp.getApp().getResources().getString(R.string.app_name));
		       			askForDelete.setMessage("Are you sure you want to delete this pillar?");
		       			askForDelete.setRightText(R.string.yes);
					   	askForDelete.setLeftText(R.string.no);
					   	askForDelete.setRightButtonListener(new OnClickListener() {
				           		 @Override
				           		 public void onClick(View v) {
				           			askForDelete.dismiss();
				           			String leaseId = lease.getId();
				           			String pillerId = lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).getId();
				           			// An id of null or the text "null" marks a pillar not yet
				           			// stored on the server.
				           			if(pillerId!=null && !pillerId.equals("null")){
				           				DeletePillerTask(pillerId, leaseId,LocationChangeClickedPos);
				           			}else{
				           				// Local removal: row, coordinate and pillar go by the same
				           				// index rule, e.g. with 3 pillars and row 1, index 2 in
				           				// both lists; the photo file is deleted only for a local
				           				// path.
				           				llMinePhotoContainer.removeViewAt(LocationChangeClickedPos);
				           				pillarLatLng.remove(pillarLatLng.size()-LocationChangeClickedPos);
				           				if(!lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).getImagePath().getOriginal().contains("http")){
				           					File fileToDelete = new File(lease.getPillarlist().get((lease.getPillarlist().size() - LocationChangeClickedPos)).getImagePath().getOriginal());
				           					if (fileToDelete.exists()) {
				           						fileToDelete.delete();
				           					}
				           				}
				           				// The pillar is removed last because the file deletion
				           				// above still reads its image path.
				           				lease.getPillarlist().remove(lease.getPillarlist().size() - LocationChangeClickedPos);
				           				pillarPolygon = refreshPolyLine(pillarLatLng, pillarPolygonOptions,pillarPolygon);
				           				scanIndex(llMinePhotoContainer);
				           			}
				           		
				           	
				           		  }
				           		});
				           		 askForDelete.setLeftButtonListener(new OnClickListener() {
				           		@Override
				           		public void onClick(View v) {
				   				askForDelete.dismiss();
				           		}
				           		 });
				           		askForDelete.show();
					    	 }
				    	   });
				    	
				pillarDlg.show();
				
				}
			});
		
			
		
        // Delete and type controls end hidden; the type is shown through tvPillarTypeText instead.
        llCancleImage.setVisibility(View.GONE);
        llPillarTypeContainer.setVisibility(View.GONE);
        ImageView ivDocumentPic = (ImageView)v.findViewById(R.id.ivDocumentPic);
		if(pillar.getImagePath() != null){
            if(!pillar.getImagePath().getOriginal().contains("http")){
               ivDocumentPic.setImageURI(Uri.parse(pillar.getImagePath().getOriginal()));
            }else{
               ImageCache.getInstance().loadDrawable(pillar.getImagePath().getOriginal(), ivDocumentPic, R.drawable.img_place_holder);
            }
	
		}
		// The photo view is tagged with the last captured path, not necessarily this pillar's own
		// image.
		ivDocumentPic.setTag(imagePath);
		LinearLayout llAddImage = (LinearLayout)v.findViewById(R.id.llAddImage);
		llAddImage.setVisibility(View.GONE);
		// Index 1 keeps child 0 in place above the pillar rows.
		llMinePhotoContainer.addView(v,1);
		scanIndex(llMinePhotoContainer);
	}
    
    @SuppressWarnings("deprecation")
	private BitmapDescriptor getMarker(String type, int value){
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View marker = null;
	     marker = inflater.inflate(R.layout.map_marker, null);
	     TypefaceTextView tv = (TypefaceTextView) marker.findViewById(R.id.tfMarkerText);
	     tv.setText(String.valueOf(value));
	     marker.setDrawingCacheEnabled(true);
	     marker.buildDrawingCache();
	     return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(this, marker));
    }

	/**
	 * Draws a detached view into an ARGB_8888 bitmap at its measured size. The raw pixel counts
	 * passed to measure have no mode bits, so they act as UNSPECIFIED specs and the view takes its
	 * wrap-content size.
	 */
	public Bitmap createDrawableFromView(Context context, View view) {
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
	    view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
	    view.buildDrawingCache();
	    Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	    view.draw(new Canvas(bitmap));
	    return bitmap;
	}
    
    /**
     * Appends a point; on the first call it creates the polygon options and draws the marker and
     * polygon directly, and on later calls it redraws everything through refreshPolyLine.
     */
    private void addNewPoint(LatLng newLatLon, String pillarType) {
    	
    	pillarLatLng.add(newLatLon);
    	if(pillarPolygonOptions == null){
    		pillarPolygonOptions = new PolygonOptions();
        	
    		for (int i = 0; i < pillarLatLng.size(); i++) {
				pillarPolygonOptions.add(pillarLatLng.get(i));
				// Numbers start at 1, so the first pillar's marker reads "1" and its title
				// "Pillar1".
				Marker marker = googleMap.addMarker(new MarkerOptions().position(pillarLatLng.get(i))
						.title("Pillar"+(i+1))
						.icon(getMarker(pillarType,i+1)));
    			pillarMarkers.add(marker);
    			moveCamera(marker.getPosition());
			}
    		
            pillarPolygon =  googleMap.addPolygon(pillarPolygonOptions);
            pillarPolygon.setFillColor(getResources().getColor(R.color.lease_line_blue_trans));
            pillarPolygon.setStrokeColor(getResources().getColor(R.color.lease_line_blue));
    	}else{
    		 pillarPolygon = refreshPolyLine(pillarLatLng, pillarPolygonOptions,pillarPolygon);
    	}
    }
    
    /**
     * Clears the whole map and draws every point again as a numbered marker plus one filled
     * polygon, returning the new polygon or null when there are no points. The caller must store
     * the result, as the parameters shadow the fields of the same names.
     */
    private Polygon refreshPolyLine(List<LatLng> pillarLatLng, PolygonOptions pillarPolygonOptions,Polygon pillarPolygon) {
    	
    	if(pillarPolygon != null){
    		pillarPolygon.remove();
    		
    	}
    	// clear removes all markers as well, so the marker list is emptied to match.
    	googleMap.clear();
    	pillarMarkers.clear();
    	if(pillarLatLng.size()==0){
    		return null;
    	}
    	
    	if(pillarLatLng.size()>0){
    		pillarPolygonOptions = new PolygonOptions();
    		LatLngBounds.Builder builder = new LatLngBounds.Builder();
    		for (int i = 0; i < pillarLatLng.size(); i++) {
				pillarPolygonOptions.add(pillarLatLng.get(i));
				Marker mMarker = googleMap.addMarker(new MarkerOptions().position(pillarLatLng.get(i))
						.title("Pillar"+(i+1))
						.icon(getMarker(lease.getPillarlist().get(i).getPillarType(),(i+1))));
				pillarMarkers.add(mMarker);
				builder.include(pillarLatLng.get(i));
			}
    		pillarPolygon = googleMap.addPolygon(pillarPolygonOptions);
    		pillarPolygon.setFillColor(getResources().getColor(R.color.lease_line_blue_trans));
    		pillarPolygon.setStrokeColor(getResources().getColor(R.color.lease_line_blue));
    		LatLngBounds bounds = builder.build();
    		// The camera goes to the first pillar at zoom 18 rather than fitting all pillars.
    		moveCamera(pillarLatLng.get(0));
    	}
        return pillarPolygon;
	}
    
    /**
     * Numbers rows 1..childCount-1 top down: each row's tags get i, its shown number is childCount
     * - i, and its type label comes from pillar index size - i. Example: 3 rows (4 children) gives
     * child 1 number 3 and pillar index 2, child 3 number 1 and pillar index 0.
     */
    void scanIndex(LinearLayout container) {
        for (int i=1; i<container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            ((LinearLayout)v.findViewById(R.id.llCancleImage)).setTag(""+i);
            ((LinearLayout)v.findViewById(R.id.llLatLngContainer)).setTag(""+i);
            ((TextView)v.findViewById(R.id.tvPillerNo)).setText(""+(container.getChildCount() - i));
            TextView llPillarTypeText = (TextView)v.findViewById(R.id.tvPillarTypeText);
            llPillarTypeText.setVisibility(View.VISIBLE);
            llPillarTypeText.setText(lease.getPillarlist().get((lease.getPillarlist().size() - i)).getPillarType());
           
            ((LinearLayout)v.findViewById(R.id.llPhotoItem)).setTag(""+i);
        }
    }
    
    /**
     * Submitting stops at once without a connection; otherwise the whole pillar list is sent.
     */
    public void onSubmitClick(View v) {
        if (noInternet()) { return; }
        	 UpdatePillarTask();
    }
    
 protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }
  
    /**
     * Sends the lease with all its pillars as a "pillar" CreateLeaseTask while a progress dialog
     * blocks the screen. With no pillars nothing is shown or sent.
     */
    private void UpdatePillarTask() {

        pd = new ProgressDialog(CreateEditPillerActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_pillarssubmit));
        if(lease.getPillarlist().size()>0){
        	pd.show();
        	 createLeaseTask = new CreateLeaseTask( CreateEditPillerActivity.this, new NetworkTask.NetworkTaskListener() {
				@Override
				public void OnTaskCompleted(boolean success, final boolean cancelled) {

				    // The activity may have closed while the request ran, so the UI is left alone.
				    if (isFinishing()) { return; }
				    
				    if (pd!=null && pd.isShowing()) {
					pd.dismiss();
				    }
				    
				 
				    if (cancelled) { return; }
				    
				    final SimpleResult result = createLeaseTask.getResult();
				    
				    if (result==null) { return; }
					
						// Success returns to ApprovedLeaseMenuActivity with the task cleared above
						// it; failure shows the server's error message and keeps the editor open.
						if (success) {
						    final AlertDialog msg = new AlertDialog(CreateEditPillerActivity.this);
						    msg.setTitle(getString(R.string.app_name));
						    msg.setMessage("Pillar Information Saved.");
						    msg.setOkButtonListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							    msg.dismiss();
							    
							    Intent intent = new Intent(CreateEditPillerActivity.this, ApprovedLeaseMenuActivity.class);
							    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    startActivity(intent);
							    finish();
							}
						    });
						    msg.show();
						} else {
						    final AlertDialog msg = new AlertDialog(CreateEditPillerActivity.this);
						    msg.setTitle(getString(R.string.app_name));
						    msg.setMessage(result.getError().getMessage());
						    msg.setOkButtonListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							    msg.dismiss();
							}
						    });
						    msg.show();
						}
			    }
		    });
	    	    createLeaseTask.setType("pillar");
	    	    createLeaseTask.setInnerLease(lease);
	    	    createLeaseTask.setPillars(lease.getPillarlist());
	    	    // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
	    	    // executor is chosen explicitly.
	    	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    	    	createLeaseTask.execute();
	    	    } else {
	    	    	createLeaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	    	    }
        }
	    }
    
    /**
     * Deletes one stored pillar on the server; pos is the row index, used with the same size - pos
     * rule as the other list updates.
     */
    private void DeletePillerTask(String pillerId,String leaseId,final int pos) {

        pd = new ProgressDialog(CreateEditPillerActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.process_pillardelete));
        pd.show();
        	 deletePillarTask = new DeleteLeaseTask( CreateEditPillerActivity.this, new NetworkTask.NetworkTaskListener() {

				@Override
				public void OnTaskCompleted(boolean success, final boolean cancelled) {

				    if (pd!=null && pd.isShowing()) {
				    	pd.dismiss();
				    }

				    if (cancelled) { return; }

				    SimpleResult result = deletePillarTask.getResult();
			    
				    if (result==null) { return; }
			    
				    // Any server message is shown as a toast, whether or not the delete succeeded.
				    if (result.getMessage() != null) {
					Toast.makeText(CreateEditPillerActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				    }
			    
				    if (success) {
						// On success the row, coordinate, pillar and marker at the same index are
						// removed; refreshPolyLine then redraws the map from the remaining points
						// and scanIndex renumbers the rows.
						llMinePhotoContainer.removeViewAt(pos);
						pillarLatLng.remove(pillarLatLng.size()-pos);
						lease.getPillarlist().remove(lease.getPillarlist().size() - pos);
		           		pillarMarkers.get(pillarMarkers.size()-pos).remove();
		           		pillarMarkers.remove(pillarMarkers.size()-pos);
						pillarPolygon = refreshPolyLine(pillarLatLng, pillarPolygonOptions,pillarPolygon);
						scanIndex(llMinePhotoContainer);
						final AlertDialog msg = new AlertDialog(CreateEditPillerActivity.this);
				    msg.setTitle(getString(R.string.app_name));
				    msg.setMessage("Pillar deleted.");
				    msg.setOkButtonListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    msg.dismiss();
					}
				    });
				    msg.show();
				}
			    }
		    });

		    deletePillarTask.setType("pillar");
		    deletePillarTask.setPillarId(pillerId);
		    deletePillarTask.setLeaseId(leaseId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    	deletePillarTask.execute();
	    } else {
	    	deletePillarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	    }
	    }
    /**
     * Opens the lease picker; the chosen lease returns as RC_GET_LEASE and restarts this editor
     * with it.
     */
    public void onLeaseSelectClick(View v) {
        Intent intent = new Intent(this, ViewLeaseActivity.class);
        intent.putExtra("title", "Select Lease");
        intent.putExtra("type", "extras.createeditpiller");
        startActivityForResult(intent, RC_GET_LEASE);
    }
    @Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap; 
		// Both the map and the lease must be set before the loop, since addPillar draws markers
		// and reads lease data.
		this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// The saved pillars are drawn once the map is ready; lease must have been passed as "data".
		for (int i = 0; i < lease.getPillarlist().size(); i++) {
			addPillar(lease.getPillarlist().get(i));
		}
	}

}
