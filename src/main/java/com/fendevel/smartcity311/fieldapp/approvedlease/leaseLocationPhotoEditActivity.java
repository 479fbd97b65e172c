/*
 * Lets a user edit one pillar of an approved lease: its location, its Common or Personal type and
 * its photo, shown next to a satellite map. Values arrive as intent extras and are copied into
 * fields. initControls fills the views and waits for the first layout before asking for the map,
 * and onMapReady then draws the pillar marker and any lease polygons. Location and photo changes
 * are made in other activities and come back through onActivityResult, which updates the fields
 * and the map. onSubmitClick returns the current fields to the caller under the same keys they
 * arrived with.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * The activity registers itself as the map callback, so the map only exists after onMapReady runs.
 */
public class leaseLocationPhotoEditActivity extends RoboFragmentActivity implements
        OnMapReadyCallback {

    @InjectView(R.id.ivCurrentPillarImage)
    private ImageView ivCurrentPillarImage;
    @InjectView(R.id.tvPillarType)
    private TextView tvPillarType;
    @InjectView(R.id.tvCommonPillarType)
    private TextView tvCommonPillarType;
    @InjectView(R.id.tvPersonalPillars)
    private TextView tvPersonalPillars;
    @InjectView(R.id.tvLat)
    private TextView tvLat;
    @InjectView(R.id.tvLng)
    private TextView tvLng;
    @InjectView(R.id.flMap)
    private FrameLayout flMap;

    public int RC_GPS = 40;
    private GoogleMap map;
    private Location location;
    private LocationRequest mLocationRequest;
    private String pillarType;
    private String ImagePath;
    private ArrayList<PinInformation> leasePinInformation;
    /**
     * Request codes for the activities started here; onActivityResult tells their results apart by
     * these values.
     */
    private final int RC_GET_LOCATION = 87;
    private final int RC_GET_IMAGE = 88;
    private final int RC_DROP_PILLAR = 70;
    private final int RC_MANUAL_LOC = 80;
    /**
     * Used when LocationDialog is shown because GPS conditions are not met; an OK result from that
     * dialog then starts the GPS screen.
     */
    private int RC_ADD_PILLAR_BY = 99;
    private YesNoDialog noLocationDlg;
    /**
     * Index of the chosen option in the change-location dialog, where 0 is GPS, 1 is manual entry
     * and 2 is pin drop. It is kept between dialog openings, so the last choice is preselected
     * next time.
     */
    private int addPillarBy = 0;
    private int position;
    /**
     * The single pillar marker; showPillarLocation removes it before adding a new one, so only one
     * pillar marker is shown at a time.
     */
    private Marker m;
    private PolygonOptions pillarPolygonOptions;
    private Polygon polygon;
    /**
     * Collects every pin point of every lease entry, so the final camera bounds frame all polygons
     * together.
     */
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lease_location_photo_edit);
        // Each extra is optional and read only if present, but initControls and onMapReady read
        // location directly, so callers are expected to supply it.
        Bundle getdata = getIntent().getExtras();
        if (getdata != null) {
            if (getdata.containsKey("location"))
                location = (Location) getdata.getParcelable("location");
            if (getdata.containsKey("pillarType"))
                pillarType = getdata.getString("pillarType");
            if (getdata.containsKey("imagePath"))
                ImagePath = getdata.getString("imagePath");
            if (getdata.containsKey("position"))
                position = getdata.getInt("position");
            if (getdata.containsKey("lease_pin_information")) {
                // The list arrives as a Serializable and is cast back to the concrete list type.
                leasePinInformation = (ArrayList<PinInformation>) getdata.getSerializable("lease_pin_information");
            }
        }
        // Controls are set up after all extras are read, because initControls reads location,
        // pillarType and ImagePath.
        setupLocationClient();
        initControls();
    }

    /***
     * initializing controls
     */
    private void initControls() {
        // Coordinates are shown in degrees-minutes-seconds form, and the second argument selects
        // the latitude or longitude style.
        tvLat.setText("" + UMApp.getApp().getDMSLatLng(location.getLatitude(), "lat"));
        tvLng.setText("" + UMApp.getApp().getDMSLatLng(location.getLongitude(), "lng"));
        // The button of the current type gets the grey frame. For "Common", the Common button is
        // grey and Personal keeps the normal frame. Any other value makes both buttons normal.
        if (pillarType != null) {
            tvCommonPillarType
                    .setBackgroundResource(pillarType
                            .equals("Common") ? R.drawable.frame_road_work_grey
                            : R.drawable.frame_road_work);
            tvPersonalPillars
                    .setBackgroundResource(pillarType
                            .equals("Personal") ? R.drawable.frame_road_work_grey
                            : R.drawable.frame_road_work);
        }
        if (ImagePath != null) {
            // Paths containing "http" load through the image cache with a placeholder shown
            // meanwhile, and any other path is treated as a local URI.
            if (ImagePath.contains("http")) {
                ImageCache.getInstance().loadDrawable(ImagePath, ivCurrentPillarImage,
                        R.drawable.img_place_holder);
            } else {
                ivCurrentPillarImage.setImageURI(Uri.parse(ImagePath));
            }
        }
        // map view setup
        flMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flMap
                        .getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                initMap();
            }
        });
    }

    /**
     * set up Map
     */
    private void initMap() {
        // Getting reference to SupportMapFragment
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Getting Map for the SupportMapFragment
        fm.getMapAsync(this);
    }

    /**
     * move camera to the given position
     *
     * @param latLng
     */
    private void moveCamera(LatLng latLng) {
        if (map != null) {
            // Zoom level 18 is a close street-level view, used for the single pillar.
            CameraUpdate cu = CameraUpdateFactory
                    .newLatLngZoom(latLng, 18);
            map.moveCamera(cu);
        }
    }

    /**
     * draw polygon with  lease pillar infomration
     */
    public void DrawLeasePolygon(){

        // Each lease entry with at least one pin becomes its own polygon, and entries with no pins
        // are skipped. Its pins get numbered markers starting at 1, so a four-pin entry shows
        // markers 1 to 4.
        for (int j = 0; j < leasePinInformation.size(); j++) {
            ArrayList<Pillar> pillarData = leasePinInformation.get(j).getPins();
            if (pillarData.size() > 0) {
                pillarPolygonOptions = new PolygonOptions();
                for (int i = 0; i < pillarData.size(); i++) {
                    LatLng latLng = new LatLng(pillarData.get(i).getLatitude(), pillarData.get(i).getLongitude());
                    pillarPolygonOptions.add(latLng);
                    map.addMarker(new MarkerOptions().position(latLng).icon(getMarker(i+1)));
                    builder.include(latLng);
                }

                // The polygon is added after the loop so it contains all of this entry's points in
                // list order.
                polygon = map.addPolygon(pillarPolygonOptions);
                polygon.setFillColor(getResources().getColor(R.color.lease_line_trans));
                polygon.setStrokeColor(getResources().getColor(R.color.lease_line));
                polygon.setStrokeWidth(2);

                // The camera fits the collected bounds only while handling the last entry, so it
                // sees every point from earlier entries. If that last entry has no pins, this
                // block is skipped. Here 18 is padding in pixels, not a zoom level as in
                // moveCamera.
                if (j == leasePinInformation.size() - 1) {
                    LatLngBounds bounds = builder.build();
                    if (bounds != null)
                        map.animateCamera(
                                CameraUpdateFactory.newLatLngBounds(bounds, 18));
                }
            }
        }
    }

    /**
     * map marker
     *
     * @param data
     * @return
     */
    private BitmapDescriptor getMarker(int data) {
        // Builds the marker icon from a layout whose text shows the given number. For the third
        // pin it shows "3" and is turned into a bitmap.
        LayoutInflater mInflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View markerView = mInflater.inflate(R.layout.map_marker, null);

        TypefaceTextView tvMarker = (TypefaceTextView) markerView.findViewById(R.id.tfMarkerText);
        String marker = "" + data;
        tvMarker.setText(String.valueOf(marker));
        markerView.setDrawingCacheEnabled(true);
        markerView.buildDrawingCache();
        return BitmapDescriptorFactory.fromBitmap(createDrawableFromView(
                this, markerView));
    }

    /**
     * create map marker
     *
     * @param context
     * @param view
     * @return
     */
    public Bitmap createDrawableFromView(Context context, View view) {
        // The view has no parent, so it is measured and laid out against the display size by hand.
        // The bitmap takes the measured size, and the view is then drawn onto it through a Canvas.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * set up location client
     */
    private void setupLocationClient() {
        /***
         * Create high accuracy location request
         */
        mLocationRequest = new LocationRequest();
        // A high-accuracy request with a 5 second normal interval and updates no faster than 1
        // second apart.
        mLocationRequest.setInterval(5000); // Update location every 5 seconds
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * on click of back button
     *
     * @param v
     */
    public void btnBackClick(View v) {
        finish();
    }

    /***
     * on click of submit button
     * @param v
     */
    public void onSubmitClick(View v) {
        // Extras use the same keys this activity reads in onCreate, and result code 93 lets the
        // caller recognise the edited pillar at its original position.
        Intent intent = new Intent();
        intent.putExtra("pillarType", pillarType);
        intent.putExtra("imagePath", ImagePath);
        intent.putExtra("location", location);
        intent.putExtra("position", position);
        setResult(93, intent);
        finish();
    }

    /***
     * on click of common or peronal button
     *
     * @param v
     */
    public void onPillarTypeChange(View v) {
        // Only the two type buttons change state; the tapped one turns grey, the other resets, and
        // pillarType takes the matching string.
        switch (v.getId()) {
            case R.id.tvCommonPillarType:
                tvCommonPillarType.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvPersonalPillars.setBackgroundResource(R.drawable.frame_road_work);
                pillarType = "Common";
                break;
            case R.id.tvPersonalPillars:
                tvPersonalPillars.setBackgroundResource(R.drawable.frame_road_work_grey);
                tvCommonPillarType.setBackgroundResource(R.drawable.frame_road_work);
                pillarType = "Personal";
                break;
        }

    }

    /***
     * "Change Location" button click
     *
     * @param v
     */
    public void onLocationChangeclick(View v) {
        EditLocation();
    }

    /***
     * on click of image
     *
     * @param view
     */
    public void onImageClicked(View view) {
        // The full-size viewer opens only for a non-null, non-empty path.
        if (ImagePath != null && (ImagePath == null || !TextUtils.isEmpty(ImagePath))) {
            Intent showPhoto = new Intent(this, ShowPhotoActivity.class);
            showPhoto.putExtra("extra.title", "Pillar Photo");
            showPhoto.putExtra("extra.photo.url", ImagePath);
            startActivity(showPhoto);
        }
    }

    /***
     * "Change Image" button click
     *
     * @param v
     */
    public void onPillarImagechangeClick(View v) {
        // The camera screen is started in "getImage" mode; its path comes back under "extra.path"
        // with RC_GET_IMAGE.
        Intent getImage = new Intent(this, CamActivity.class);
        getImage.putExtra("type", "getImage");
        startActivityForResult(getImage, RC_GET_IMAGE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * getting result from location settings dialog
         */
        if (requestCode == RC_ADD_PILLAR_BY) {
            if (resultCode == Activity.RESULT_OK) {
                Intent getLocationIntent = new Intent(this, AcquiringGPSLocationActivity.class);
                getLocationIntent.putExtra("type", "getLocation");
                startActivityForResult(getLocationIntent, RC_GET_LOCATION);
                return;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
        }

        if (data == null)
            return;

        // The GPS screen returns a Location under "extra.location".
        if (requestCode == RC_GET_LOCATION) {
            location = data.getExtras().getParcelable(
                    "extra.location");
            showPillarLocation();
        } else if (requestCode == RC_MANUAL_LOC || requestCode == RC_DROP_PILLAR) {
            // Manual entry and pin drop return a LatLng under "location". It is wrapped in a new
            // Location with an empty provider so the rest of the code works with one type.
            LatLng latlng = (LatLng) data.getExtras().getParcelable("location");
            location = new Location("");
            location.setLatitude(latlng.latitude);
            location.setLongitude(latlng.longitude);
            showPillarLocation();
        }
        /**
         * getting result from image capture
         */
        if (requestCode == RC_GET_IMAGE) {
            if (data.getExtras().containsKey("extra.path")) {
                ImagePath = data.getExtras().getString("extra.path");
                ivCurrentPillarImage.setImageURI(Uri.parse(ImagePath));
            }
        }
    }

    /**
     * on getting location change or add
     */
    public void showPillarLocation() {
        // Refreshes the coordinate text, swaps the pillar marker and re-centres the camera. It
        // uses map directly, so it relies on onMapReady having already run.
        tvLat.setText("" + UMApp.getApp().getDMSLatLng(location.getLatitude(), "lat"));
        tvLng.setText("" + UMApp.getApp().getDMSLatLng(location.getLongitude(), "lng"));
        if (m != null)
            m.remove();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        m = map.addMarker(new MarkerOptions().position(latLng).title("Pillar"));
        moveCamera(latLng);
    }


    /**
     * change location
     */
    private void EditLocation() {
        // The order of these options must match the case numbers in EditLocation(int), since the
        // chosen index is passed straight through.
        CharSequence[] sequence = {"Capture Current GPS Location", "Enter Co-ordinates Manually", "Drop/Drag Pin Manually"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Selecting an item only records its index and does not close the dialog. The choice stays
        // recorded even if the user then cancels.
        builder.setSingleChoiceItems(sequence, addPillarBy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                addPillarBy = which;
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK acts on the last recorded index, so with no new selection the preselected
                // option runs.
                EditLocation(addPillarBy);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * change location by manually ,gps  and drop
     *
     * @param addPillarBy
     */
    private void EditLocation(int addPillarBy) {
        // Each option starts a different screen, and its result returns to onActivityResult with
        // its own request code.
        switch (addPillarBy) {
            case 0:
                // The location mode is compared with LOCATION_MODE_HIGH_ACCURACY, which is the
                // value 3.
                int locationMode = CheckupUtils.getLocationMode(this);
                // The GPS screen opens directly only when the mock location setting is "0", GPS
                // services are available and the location mode is 3; otherwise LocationDialog runs, and
                // its OK result starts the GPS screen from onActivityResult.
                if ("0".equals(Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION))
                        && LocationMgr.getInstance().isGpsServicesAvailable() && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    Intent getLocationIntent = new Intent(this,
                            AcquiringGPSLocationActivity.class);
                    getLocationIntent.putExtra("type", "getLocation");
                    startActivityForResult(getLocationIntent, RC_GET_LOCATION);

                } else {
                    startActivityForResult(new Intent(this, LocationDialog.class), RC_ADD_PILLAR_BY);
                }
                break;
            // Manual coordinate entry returns a LatLng with RC_MANUAL_LOC.
            case 1:
                startActivityForResult(new Intent(this,
                        ManuallyPillarActivity.class), RC_MANUAL_LOC);
                break;
            case 2:
                Intent dropPillar = new Intent(this, DropPillarLocActivity.class);
                // The lease pins are passed along so the drop screen can show the existing lease
                // shapes while the user places the pin.
                dropPillar.putExtra("lease_pin_information", leasePinInformation);
                startActivityForResult(dropPillar, RC_DROP_PILLAR);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for later marker and camera calls, then shows satellite imagery and the
        // device's own location layer.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        map.setMyLocationEnabled(true);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The marker is kept in m so a later location change can replace it.
        m = map.addMarker(new MarkerOptions().position(latLng).title("Pillar"));

        // Lease polygons are drawn only when pin data was passed in and is non-empty.
        if (leasePinInformation != null && leasePinInformation.size() > 0) {
            DrawLeasePolygon();
        }
        // The camera centres on the pillar at zoom 18 after any polygons are drawn.
        moveCamera(latLng);
    }
}
