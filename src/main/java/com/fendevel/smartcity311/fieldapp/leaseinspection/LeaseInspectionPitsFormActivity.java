/*
 * Runs the pit step of a lease inspection: the user takes geotagged photos of mining pits, and
 * each photo becomes a numbered pit on a map drawn over the lease's pillar outline. Extras from
 * the previous step seed the lease, board photo, location and any earlier pit photos. The map is
 * requested only after the map frame is laid out, and onMapReady then draws the lease and replays
 * the received photos through addPitInformation. minningPhotoList and pitLatLng grow at the end,
 * while each photo row is inserted at index 1 of the photo container, so row index i matches list
 * index size - i. Submit forwards the photos to the next form, and back returns them to the
 * caller.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Serves as the click listener for the add-photo row and as the callback that receives the map
 * from the map fragment.
 */
public class LeaseInspectionPitsFormActivity extends RoboFragmentActivity implements
        View.OnClickListener, OnMapReadyCallback {

    /**
     * Null until onMapReady runs; refreshLeaseLine and refreshPitLine call it without a check, so
     * they may only run after that callback.
     */
    private GoogleMap googleMap;
    private String title = "";
    /**
     * Read from the extras and only passed back unchanged by btnBackClick.
     */
    private Location myLocation;

    //region Variables
    private final int RC_GET_IMAGE = 90;
    private final int RC_GET_LOCATION = 91;
    /**
     * Sent back as the result code, not as a request code, when btnBackClick finishes the screen.
     */
    private final int RC_PIT_DETAILS = 60;
    public int RC_GPS = 40;
    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    /**
     * Path of the latest camera image, read from the extra.path key in onActivityResult.
     */
    private String imagePath = "";
    /**
     * Board photo path from the previous step; it is kept only to be returned by btnBackClick.
     */
    private String BoardImage;
    /**
     * Pit photos in capture order, oldest first; each entry's index matches the same pit's point
     * in pitLatLng, and its coordinates are kept as strings that onMapReady parses back with
     * Double.parseDouble.
     */
    private ArrayList<InnerImage> minningPhotoList;
    private final int boardClick = 1;
    private final int minningPhoto = 2;
    private InnerLease lease;
    /**
     * Row that opens the camera on click; the delete handler makes it visible again.
     */
    @InjectView(R.id.llMinePhotoItem)
    private LinearLayout llMinePhotoItem;
    /**
     * Holds the pit photo rows; child 0 is not a photo row, so the photo count is getChildCount()
     * - 1 and new rows go in at index 1, newest first.
     */
    @InjectView(R.id.llMinePhotoContainer)
    private LinearLayout llMinePhotoContainer;
    /**
     * Shown by onSubmitClick when pits are required and fewer than three photos exist.
     */
    @InjectView(R.id.tvMinningPicError)
    private TextView tvMinningPicError;
    /**
     * Set to llMinePhotoContainer by addPitInformation, so it stays null until the first pit is
     * added and code reading it must run after that.
     */
    private LinearLayout llDocumentPhotos = null;

    // gps start
    // A request to connect to Location Services
    private LocationRequest mLocationRequest;
    /**
     * Zero-based position of the row whose location is being changed, counted from the newest row
     * as its tag minus one; onActivityResult turns it into child index pos + 1 and list index size
     * - 1 - pos.
     */
    private int LocationChangeClickedPos = 0;
    /**
     * Formats coordinates with at most four decimals and no trailing zeros: for example 12.345678
     * gives 12.3457 and 12.5 stays 12.5.
     */
    private DecimalFormat df = new DecimalFormat("##.####");

    @InjectView(R.id.scrollview)
    private ScrollView scrollview;
    //endregion

    @InjectView(R.id.ivPitInfoYes)
    private ImageView ivPitInfoYes;
    @InjectView(R.id.ivPitInfoNo)
    private ImageView ivPitInfoNo;

    @InjectView(R.id.llPitInfo)
    private LinearLayout llPitInfo;

    /**
     * True while Yes is selected; it decides whether submit enforces the three-photo minimum and
     * forwards the photos.
     */
    private boolean isRequiredPit = true;

    /**
     * Lease outline built from the pillar coordinates in onMapReady; it is redrawn whenever the
     * pits change because refreshLeaseLine clears the whole map.
     */
    private List<LatLng> LeaseLatlng;
    private List<Marker> pitMarkers;
    private List<Marker> pillerMarkers;
    private PolygonOptions leasePolygonOptions;
    private PolygonOptions pitPolygonOptions;

    private List<Marker> markerList;
    private Polygon leasePolygon;
    /**
     * Handle of the pit polygon currently on the map, removed by refreshPitLine before it draws a
     * new one.
     */
    private Polygon pitPolygon;
    /**
     * Pit points in capture order; an ArrayList so it can be put into a Bundle as a parcelable
     * list for the location picker.
     */
    private ArrayList<LatLng> pitLatLng;

    /**
     * Frame whose laid-out size is copied onto the map fragment view and onto the transparent
     * touch overlay.
     */
    @InjectView(R.id.flMap) private FrameLayout flMap;
    /**
     * Shows the photo count as Total: n, where n is the container's children minus one.
     */
    @InjectView(R.id.totalPics) private TextView totalPics ;
    private YesNoDialog noLocationDlg;

    /**
     * Reads the extras passed by the previous step; each key is optional and leaves its field at
     * its default when absent.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lease_inspection_pit_form);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("title"))
                this.title = extras.getString("title", "");/*default value if not found*/

            if (extras.containsKey("location")) {
                myLocation = (Location) extras.get("location");
            }

            if (extras.containsKey("boardPhoto")) {
                BoardImage = extras.getString("boardPhoto");
            }

            if (extras.containsKey("minephoto")) {
                minningPhotoList = (ArrayList<InnerImage>) extras.getSerializable("minephoto");
            }

            if (extras.containsKey("lease")) {
                lease = (InnerLease) extras.getSerializable("lease");
            }

            // Reads location a second time with getParcelable, replacing the value read above.
            if (extras.containsKey("location")) {
                myLocation = extras.getParcelable("location");
            }
        }
        setupLocationClient();
        initControls();
    }

    private void initControls() {

        // Pits start as required, matching isRequiredPit's initial true.
        ivPitInfoYes.setSelected(true);
        ivPitInfoNo.setSelected(false);

        ivPitInfoYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivPitInfoYes.setSelected(true);
                ivPitInfoNo.setSelected(false);
                onMapToogle(true);
            }
        });

        ivPitInfoNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ivPitInfoYes.setSelected(false);
                ivPitInfoNo.setSelected(true);
                onMapToogle(false);
            }
        });

        // Keeps any list received under "minephoto": onMapReady puts its photos back through
        // addPitInformation, so the photo list and the pit list start again from empty, aligned.
        if (minningPhotoList == null)
            minningPhotoList = new ArrayList<InnerImage>();
        markerList = new ArrayList<Marker>();
        pitLatLng = new ArrayList<LatLng>();
        LeaseLatlng = new ArrayList<LatLng>();

        pitMarkers = new ArrayList<Marker>();
        pillerMarkers = new ArrayList<Marker>();
        llMinePhotoItem.setOnClickListener(LeaseInspectionPitsFormActivity.this);

        // The map is only requested inside this listener, so onMapReady and every map drawing
        // happen after the first layout pass.
        flMap.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        // Remove global layout listener
                        flMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        /*
        With the ViewTreeObserver you can wait until the layout was completed or you can react to any change in the layout. We need the height and width of the fragment. Now when onGlobalLayout is called we know that the layout was completed and we can resize now the fragment.
        */
                        int width = flMap.getWidth();
                        int height = flMap.getHeight();
                        initMap(width, height);
                    }
                });
    }

    /**
     * Yes shows the pit section and makes photos required; No hides it, and submit then skips the
     * minimum and does not forward photos.
     */
    private void onMapToogle(boolean isPitInfo) {
        isRequiredPit = isPitInfo;
        llPitInfo.setVisibility(isPitInfo?View.VISIBLE:View.GONE);
    }

    /**
     * Expects the map fragment to be in the layout already; gives its view and the overlay the
     * frame's size, then requests the map, which arrives in onMapReady.
     */
    private void initMap(int width, int height) {
        SupportMapFragment frag = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

        View view = frag.getView();
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        view.requestLayout();

        initMapScroll(width, height);
        frag.getMapAsync(this);
    }

    /**
     * Appends each pillar coordinate of the lease in list order, then draws the lease polygon; a
     * lease without pillars draws nothing because refreshLeaseLine returns null for an empty list.
     * A second call would append the pillars again.
     */
    private void fillLeaseLatLog(){
        if(lease.getPillarlist() != null) {
            for (Pillar pillar : lease.getPillarlist()) {
                LeaseLatlng.add(new LatLng(pillar.getLatitude(), pillar.getLongitude()));
            }
        }

         leasePolygon = refreshLeaseLine(LeaseLatlng, leasePolygonOptions, leasePolygon);
    }

    /**
     * The overlay sits over the map inside the scroll view: on touch down and move it stops the
     * scroll view from taking the gesture and returns false so the map beneath receives it, and on
     * touch up it lets the scroll view intercept again.
     */
    private void initMapScroll(int width, int height) {
        final ImageView transparentView = (ImageView) findViewById(R.id.ivTransparent);
        final ScrollView svContent = (ScrollView) findViewById(R.id.scrollview);
        transparentView .getLayoutParams().width = width ;
        transparentView .getLayoutParams().height = height;
        transparentView.requestLayout();

        transparentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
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
                        // Other actions are consumed and leave the scroll view's interception
                        // setting as it was.
                        return true;
                }
            }
        });
    }


    //region Map
    private void moveCamera(LatLng latLng) {
        // Centres on the point at zoom level 18, and does nothing before the map is ready.
        if(googleMap!=null) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.moveCamera(update);
        }
    }

    /**
     * Only builds the request object held in mLocationRequest; no updates are requested here.
     */
    private void setupLocationClient() {
        // Create the LocationRequest object
        mLocationRequest = new LocationRequest();
        // Set the update interval to 5 seconds
        mLocationRequest.setInterval(5000);
        // Set the fastest update interval to 1 second
        mLocationRequest.setFastestInterval(1000);
        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
    //endregion

    @Override
    public void onClick(View view) {
        // Opens the camera only when the mock-location setting reads exactly "0", GPS services are
        // available and location mode is high accuracy; if any check fails, LocationDialog is
        // shown, and its OK result opens the camera from onActivityResult.
        int mode = CheckupUtils.getLocationMode(this);
        if (!"0".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))
                || !LocationMgr.getInstance().isGpsServicesAvailable() || mode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            Intent locationIntent = new Intent(this, LocationDialog.class);
            startActivityForResult(locationIntent, RC_PITACTIVITYCLICK);
        } else {
            // The camera is asked to attach a location, which onActivityResult needs to place the
            // pit.
            Intent intent = new Intent(this, CamActivity.class);
            intent.putExtra("type", "getImage");
            intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
            intent.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION, true);
            startActivityForResult(intent, RC_GET_IMAGE);
        }
    }

    /**
     * Although declared after onClick, this instance field is set before any click can read it.
     */
    private int RC_PITACTIVITYCLICK = 99;

    /**
     * Dispatches on request code: the location dialog's OK starts the camera, the camera's result
     * adds a pit, and the location picker's result moves an existing pit. Every branch after the
     * dialog check needs a result intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        if (requestCode == RC_PITACTIVITYCLICK && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, CamActivity.class);
            intent.putExtra("type", "getImage");
            intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
            intent.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION, true);
            startActivityForResult(intent, RC_GET_IMAGE);
        }
        else if (requestCode == RC_PITACTIVITYCLICK && resultCode == RESULT_CANCELED) {
            return;
        }

        if (result == null) {
            return;
        }

        if (requestCode == RC_GET_IMAGE) {

            if (result == null) {
                return;
            }

            // The camera returns the image path under extra.path and its fix under location; the
            // fix becomes the pit's point.
            imagePath = result.getExtras().getString("extra.path");
            Location location = result.getExtras().getParcelable("location");

            final LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());

            addPitInformation(imagePath, pos);
            // addPitInformation leaves temporary tags on the new row, so scanIndex renumbers every
            // row right after.
            scanIndex(llDocumentPhotos);
            totalPics.setText("Total: " +
                    (llDocumentPhotos.getChildCount() - 1));

        } else if (requestCode == RC_GET_LOCATION) {

            if (result == null) {
                return;
            }
            //action for changing the lat log from marker
            Location location = result.getExtras().getParcelable("extra.location");

            // to avoid crash when user click on change location from pin info from map
            // without choose any new location just came back
            if (location == null)
                return;

            // if location chack comand come here
            View view =  llMinePhotoContainer.getChildAt(LocationChangeClickedPos + 1);
            // Example: tag 2 gives pos 1, so the row is child 2 and, with three pits, the list
            // entry is 3 - 1 - 1 = 1, the second-oldest pit.
            TextView tvLatitude = (TextView) view.findViewById(R.id.tvLatitude);
            TextView tvLogitutde = (TextView) view.findViewById(R.id.tvLogitutde);
            tvLatitude.setText("Lat.:" + df.format(location.getLatitude()));
            tvLogitutde.setText("Long.:" + df.format(location.getLongitude()));

            int pitIndex = pitLatLng.size() - 1 - LocationChangeClickedPos;
            // Both lists change at the same index so the photo and its pit stay paired.
            pitLatLng.set(pitIndex,new LatLng(location.getLatitude(), location.getLongitude()));
            minningPhotoList.get(pitIndex).setLatitude("" + location.getLatitude());
            minningPhotoList.get(pitIndex).setLongitude("" + location.getLongitude());

            // The lease redraw comes first because it clears the map; the pit redraw then puts
            // markers and polygon back with the moved point.
            leasePolygon = refreshLeaseLine(LeaseLatlng, leasePolygonOptions, leasePolygon);
            pitPolygon = refreshPitLine(pitLatLng, pitPolygonOptions, pitPolygon);
        }
    }

    /**
     * Adds one pit: a row at the top of the container, a photo entry and a point at the end of the
     * lists, then a map redraw. Needs the map to be ready, because the redraws call googleMap
     * directly.
     */
    private void addPitInformation(final String imagePath, final LatLng location) {

        // A null point adds nothing, so rows and list entries only grow together.
        if (location == null)
            return;

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = layoutInflater.inflate(R.layout.item_lease_picture_small, null);
        LinearLayout llCancleImage = (LinearLayout) addView.findViewById(R.id.llCancleImage);

        LinearLayout llPillerNo = (LinearLayout) addView.findViewById(R.id.llPillerNo);
        LinearLayout llLatLngContainer = (LinearLayout) addView.findViewById(R.id.llLatLngContainer);
        llLatLngContainer.setVisibility(View.VISIBLE);
        llPillerNo.setVisibility(View.VISIBLE);

        TextView tvLatitude = (TextView) addView.findViewById(R.id.tvLatitude);
        TextView tvLogitutde = (TextView) addView.findViewById(R.id.tvLogitutde);
        TextView tvPillarNo = (TextView) addView.findViewById(R.id.tvPillarNo);

        if(location!=null) {
            tvLogitutde.setText("Lng:. " + df.format(location.longitude));
            tvLatitude.setText("Lat:. " + df.format(location.latitude));
        }
        tvPillarNo.setText("");

        llDocumentPhotos = llMinePhotoContainer;
        // Temporary tag from the count before insertion; scanIndex later replaces it with the
        // row's real index.
        llCancleImage.setTag("" + (llDocumentPhotos.getChildCount() - 1));

        InnerImage innerImage = new InnerImage();
        innerImage.setOriginal(imagePath);
        innerImage.setLatitude("" +location.latitude);
        innerImage.setLongitude("" +location.longitude);
        // Entries are appended oldest first while the row goes in at index 1, newest first; this
        // reversal is why positions elsewhere are computed as size - index.
        minningPhotoList.add(innerImage);

        pitLatLng.add(location);

        leasePolygon = refreshLeaseLine(LeaseLatlng, leasePolygonOptions, leasePolygon);
        pitPolygon = refreshPitLine(pitLatLng, pitPolygonOptions, pitPolygon);

        llLatLngContainer.setTag("" + (llDocumentPhotos.getChildCount() - 1));
        llCancleImage.setVisibility(View.VISIBLE);
        // Deletes this pit: removes the row at its tag index, the list entries at size - tag and
        // the image file, then redraws and renumbers. Example with three pits: tag 1 is the newest
        // row, so index 2 is removed from both lists.
        llCancleImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View delView) {
                int integer = Integer.parseInt(delView.getTag().toString());

                // Finds the container by walking four parents up from the cancel button, which
                // depends on the nesting of the row layout.
                llDocumentPhotos = (LinearLayout) delView.getParent()
                        .getParent().getParent().getParent();

                int position = Integer.parseInt(delView.getTag().toString());
                llMinePhotoItem.setVisibility(View.VISIBLE);
                llDocumentPhotos.removeViewAt(position);

                // pitLatLng shrinks first, but the photo list below still uses its own unchanged
                // size, so both remove the same index.
                pitLatLng.remove(pitLatLng.size() - integer);

                // remove image from directory
                File file = new File(minningPhotoList.get(minningPhotoList.size() - integer).getOriginal());
                if (file.exists()) {
                    file.delete();
                }

                minningPhotoList.remove(minningPhotoList.size() - integer);
                leasePolygon = refreshLeaseLine(LeaseLatlng, leasePolygonOptions, leasePolygon);
                pitPolygon = refreshPitLine(pitLatLng, pitPolygonOptions, pitPolygon);

                totalPics.setText("Total: " +
                        (llDocumentPhotos.getChildCount() - 1));
                // Renumbering after removal keeps tags equal to child indexes, so later deletes
                // and moves reach the right entries.
                scanIndex(llDocumentPhotos);
            }
        });

        // Starts the location picker for this pit, passing all pit points so it can draw them with
        // markers; the answer comes back under RC_GET_LOCATION.
        llLatLngContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View docdel) {
                // Tag minus one, so the newest row, tag 1, gives 0.
                LocationChangeClickedPos = Integer.parseInt(""
                        + (Integer.parseInt("" + docdel.getTag()) - 1));

                Intent intent = new Intent(LeaseInspectionPitsFormActivity.this, AcquiringGPSLocationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "Acquire Location");
                bundle.putString("type", "getLocation");
                bundle.putParcelableArrayList("drawpolygon", pitLatLng);
                bundle.putBoolean("polygonwithmarker", true);

                intent.putExtras(bundle);

                startActivityForResult(intent, RC_GET_LOCATION);

            }
        });

        ImageView imgNewImage = (ImageView) addView.findViewById(R.id.ivDocumentPic);
        // Shows the image from its file path, which is also kept as the view's tag.
        imgNewImage.setImageURI(Uri.parse(imagePath));
        imgNewImage.setTag(imagePath);

        LinearLayout llAddImage = (LinearLayout) addView.findViewById(R.id.llAddImage);
        // Hides the add-image part of the shared row layout, since this row shows a taken photo.
        llAddImage.setVisibility(View.GONE);

        // Index 1 puts the newest pit right after the container's first child.
        llDocumentPhotos.addView(addView, 1);
    }

    /**
     * Clears every shape and marker from the map, then, if there are points, draws a new blue
     * filled polygon through them in order and animates the camera to their bounds with 14 pixels
     * of padding. Returns the new polygon or null for an empty list. Because it clears everything,
     * callers follow it with refreshPitLine.
     */
    private Polygon refreshLeaseLine(List<LatLng> latLngs, PolygonOptions polygonOptions, Polygon latestPolygon) {
        googleMap.clear();
        if(latLngs.size()>0) {
            PolygonOptions polygonOptions_New = new PolygonOptions();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngs.size(); i++) {
                polygonOptions_New.add(latLngs.get(i));
                builder.include(latLngs.get(i));
            }

            Polygon polygon = googleMap.addPolygon(polygonOptions_New);
            polygon.setFillColor(getResources().getColor(R.color.lease_line_blue_trans));
            polygon.setStrokeColor(getResources().getColor(R.color.lease_line_blue));

            LatLngBounds bounds = builder.build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));

            return polygon;
        }
        return null;
    }

    /**
     * Removes only the previous pit polygon, then adds for each point a marker titled Pit n,
     * counting from the oldest pit, with both coordinates as snippet and a numbered icon, and
     * draws an orange polygon through the points. The camera then moves to the pit bounds,
     * replacing the move made by refreshLeaseLine. Returns the polygon or null when there are no
     * pits.
     */
    private Polygon refreshPitLine(List<LatLng> latLngs, PolygonOptions polygonOptions, Polygon latestPolygon) {
        if(latestPolygon!=null){
            latestPolygon.remove();
        }
        if(latLngs.size()>0) {
            PolygonOptions polygonOptions_New = new PolygonOptions();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngs.size(); i++) {
                polygonOptions_New.add(latLngs.get(i));

                googleMap.addMarker(new MarkerOptions()
                        .position(latLngs.get(i))
                        .title("Pit " + (i + 1))
                        .snippet("Lat: " + df.format(latLngs.get(i).latitude) +
                                "\n" + "Lng:. " + df.format(latLngs.get(i).longitude))
                        .icon(getMarker(null, i+1)));
                builder.include(latLngs.get(i));
            }

            Polygon pitPolygon = googleMap.addPolygon(polygonOptions_New);
            pitPolygon.setFillColor(getResources().getColor(R.color.lease_line_orange_trans));
            pitPolygon.setStrokeColor(getResources().getColor(R.color.lease_line_orange));

            LatLngBounds bounds = builder.build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 14));

            return pitPolygon;
        }

        return null;
    }

    // stringLocation is not necessory
    private BitmapDescriptor getMarker(String stringLocation, int position) {
        // Renders the map_marker layout with the given number as its text into a marker icon, so
        // pit n's marker shows n.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = layoutInflater.inflate(R.layout.map_marker, null);
        TypefaceTextView textView = (TypefaceTextView) addView.findViewById(R.id.tfMarkerText);
        textView.setText(String.valueOf(position));

        addView.setDrawingCacheEnabled(true);
        addView.buildDrawingCache();
        Bitmap bm = createDrawableFromView(LeaseInspectionPitsFormActivity.this, addView);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    /**
     * Measures and lays out the detached view against the display size, then draws it onto an
     * ARGB_8888 bitmap. Measuring must come first, since the bitmap takes its size from
     * getMeasuredWidth and getMeasuredHeight.
     */
    public Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Expects every child from index 1 on to be a photo row; sets its delete and location tags to
     * the child index and its pit number to childCount - index. Example with three rows, four
     * children: child 1, the newest, gets tag 1 and number 3, while child 3, the oldest, gets tag
     * 3 and number 1, matching the Pit 1 marker.
     */
    void scanIndex(LinearLayout container) {
        for (int index = 1; index < container.getChildCount(); index++) {
            View v = container.getChildAt(index);
            LinearLayout llCancleImage = (LinearLayout) v.findViewById(R.id.llCancleImage);
            llCancleImage.setTag("" + index);
            TextView tvPillarNo = (TextView) v.findViewById(R.id.tvPillarNo);
            tvPillarNo.setText("" +(container.getChildCount() - index));

            LinearLayout llLatLngContainer = (LinearLayout) v.findViewById(R.id.llLatLngContainer);
            llLatLngContainer.setTag("" + index);
        }
    }

    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * With pits required, fewer than three photos stops here and shows the error. Otherwise the
     * next form opens with the lease, plus the photos only when pits are required, and finish
     * removes this screen from the back stack.
     */
    public void onSubmitClick(View button) {

        if (isRequiredPit) {
            if (minningPhotoList.size() < 3) {
                tvMinningPicError.setVisibility(View.VISIBLE);
                scrollview.scrollTo(tvMinningPicError.getScrollX(),tvMinningPicError.getScrollY());
                return;
            }
        }

        Intent i = new Intent(this, InspectionOtherDetailForm.class);
        Bundle bundle = new Bundle();
        if (isRequiredPit) {
            if (minningPhotoList.size() > 2) {
                bundle.putSerializable("minephoto", minningPhotoList);
            }
        }
        bundle.putSerializable("lease", lease);

        i.putExtras(bundle);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Sets the result and finishes through btnBackClick before the default handling, so the
        // caller receives the current photos.
        btnBackClick(null);
        super.onBackPressed();
    }

    /**
     * Returns the received extras under the same keys, with minephoto holding the current photo
     * list; the result code is RC_PIT_DETAILS, 60, not RESULT_OK.
     */
    public void btnBackClick(View v) {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("minephoto", minningPhotoList);
        bundle.putSerializable("lease", lease);
        bundle.putString("boardPhoto", BoardImage);
        bundle.putParcelable("location", myLocation);
        returnIntent.putExtras(bundle);
        setResult(RC_PIT_DETAILS, returnIntent);
        finish();
    }

    // Map ready callback
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map first because every redraw reads the field.
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // With a lease, draws its pillar outline before any pits.
        if(lease!=null) {
            fillLeaseLatLog();
            refreshPitLine(pitLatLng, pitPolygonOptions, pitPolygon);
        }

        // Replays received photos: the old list is set aside and the field restarted empty,
        // because addPitInformation appends a fresh entry for each photo and keeping the old list
        // would double them. A non-numeric stored coordinate makes Double.parseDouble throw
        // NumberFormatException.
        if(minningPhotoList!=null && minningPhotoList.size()>0){
            List<InnerImage> receivedPhotos = minningPhotoList;
            minningPhotoList = new ArrayList<InnerImage>();
            for (InnerImage innerImage : receivedPhotos){

                LatLng latLng = new LatLng(Double.parseDouble(innerImage.getLatitude()),Double.parseDouble(innerImage.getLongitude()));
                addPitInformation(innerImage.getOriginal(),latLng);
            }

            // Rows were added with temporary tags, so they are numbered once after the loop, and
            // then the count is shown.
            scanIndex(llDocumentPhotos);
            totalPics.setText("Total: " +
                    (llDocumentPhotos.getChildCount() - 1));
            pitPolygon = refreshPitLine(pitLatLng, pitPolygonOptions, pitPolygon);
        }
    }
}
