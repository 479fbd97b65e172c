/*
 * Lets a field user build an ordered list of map pins for one inspection category, chosen by the
 * "choice" extra, and return it to the caller. The pins are drawn as a numbered, colored polygon
 * over the lease boundary on a satellite map. A pin comes from a fused-location fix, a
 * manual-coordinates screen or a drag-and-drop map screen. Each path appends a Pillar to pits,
 * redraws the map and refreshes the swipe list, so pits is the one source for the adapter, the
 * drawing and the submitted result. The Google API client is built in onCreate before onStart
 * connects it, and location updates start only in onConnected.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.ShowMapLocActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.DropPillarLocActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.ManuallyPillarActivity;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.tasks.CreateLeaseTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.ErrorDialogFragment;
import com.fendevel.smartcity311.utils.LocationMgr;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Implements the click, Play services connection, location and map-ready callbacks itself, so the
 * activity is passed as the listener to each of those APIs.
 */
public class InspectionPitsActivity extends RoboFragmentActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {
    /**
     * Sent back by submitInfo as the result code, not as a request code, so the caller has to
     * compare resultCode against this value rather than against RESULT_OK.
     */
    public static final int RC_ADD_PINS = 42;
    public static final int RC_MANUAL_LOC = 80;
    public static final int RC_DROP_PILLAR = 70;
    public static final int RC_EDIT_PILLAR = 93;
    public static final int RC_GET_LEASE = 91;
    /**
     * Request code passed to Play services for its resolution activity and error dialog.
     * onActivityResult has no branch for it, so such a result reaches the final branch and adds no
     * pin.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    @InjectView(R.id.tfTitle)
    private TextView tfTitle;
    @InjectView(R.id.flMap)
    private FrameLayout flMap;
    @InjectView(R.id.editFeature)
    private EditText editFeature;
    public int RC_GPS = 40;
    @InjectView(R.id.llAreaLocation)
    private LinearLayout llAreaLocation;
    @InjectView(R.id.tvArea)
    private TextView tvArea;
    @InjectView(R.id.listView)
    private SwipeMenuListView mListView;
    /**
     * Pins being edited. They are filled from the "pits" extra or created empty in initControls,
     * and handed back whole on submit.
     */
    private PinInformation pits;
    GoogleApiClient mGoogleApiClient;
    @InjectView(R.id.llLocation)
    private LinearLayout llLocation;
    @InjectView(R.id.tfCurrentLocation)
    private TextView tfCurrentLocation;
    @InjectView(R.id.tvTalukaDistVillage)
    private TextView tvTalukaDistVillage;
    /**
     * Set while waiting for a GPS fix to turn into a pin. onLocationChanged consumes it once, and
     * the progress dialog's Cancel button clears it.
     */
    boolean reqCurrentLoc;
    @InjectView(R.id.llOtherFeature)
    private LinearLayout llOtherFeature;
    private Location myLocation;
    // lease intent
    private InnerLease lease;
    private CreateLeaseTask createLeaseTask;
    /**
     * Formats the area with at most four decimals, e.g. 1234.56789 becomes "1234.5679".
     */
    private DecimalFormat df = new DecimalFormat("##.####");
    private String title = "";

    private String imagePath = "";
    private String BoardImage;
    /**
     * Index of the last source picked in the add-pin dialog: 0 is GPS, 1 is manual entry and 2 is
     * drop pin. It is preselected the next time the dialog opens.
     */
    private int addPillarBy;
    private int position;
    /**
     * Category index from the caller. It selects the fallback title, the intent key for the map
     * screen and the polygon colors.
     */
    private int choice;
    /**
     * True only when the caller sent a "position" extra. That position is echoed back on submit so
     * the caller knows which entry was edited.
     */
    private boolean isForEdit;
    private LocationRequest mLocationRequest;
    private PinListAdapter mAdapter;
    private Polygon pillarPolygon;
    private Polygon pitPolygon;
    /**
     * Collects every drawn point for the camera bounds. drawPolygon replaces it on each redraw so
     * that deleted pins no longer widen the view.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    /**
     * RC_ADDPIT is used when the location-settings dialog stands between the user and a GPS pin.
     * RC_CHECKLOCATION is used for the same dialog opened from onClick, and its result is ignored.
     */
    private int RC_ADDPIT = 99, RC_CHECKLOCATION = 98;
    boolean isOtherFetures;
    private PolygonOptions pillarPolygonOptions;
    private PolygonOptions pitPolygonOptions;
    /**
     * Last area in square meters computed by drawPitPolygon. It is stored in pits on submit only
     * when three or more pins exist.
     */
    private double area;
    private YesNoDialog PillarTypeDlg;
    private String moduleListingText;
    private View.OnClickListener askForTypelistener;
    private Bitmap pinbitmap;
    private int LocationChangeClickedPos;
    private Bitmap.Config conf;
    private Canvas canvas1;
    private String fromActivity;
    private int lastCaptureLocation = 0;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lease_inspection_pits);

        Bundle extras = getIntent().getExtras();

            if (extras != null) {
                if (extras.containsKey("title")) {
                    this.title = extras.getString("title", "");
                }
                if (extras.containsKey("lease")) {
                    this.lease = (InnerLease) extras.getSerializable("lease");
                }
                if (extras.containsKey("pits")) {
                    this.pits = (PinInformation) extras.getSerializable("pits");
                }
                if (extras.containsKey("position")) {
                    this.position = extras.getInt("position");
                    // Any "position" extra, whatever its value, switches the screen into edit
                    // mode.
                    isForEdit = true;
                }
                if (extras.containsKey("choice")) {
                    this.choice = extras.getInt("choice");
                }
                if (extras.containsKey("isOtherFeatures")) {
                    this.isOtherFetures = extras.getBoolean("isOtherFeatures");
                }
                if (extras.containsKey("moduleListingText")) {
                    this.moduleListingText = extras.getString("moduleListingText");
                }
                if (extras.containsKey("fromActivity")) {
                    this.fromActivity = extras.getString("fromActivity");
                }
            }

        // setupLocationClient has to run before the client can connect, because onConnected passes
        // mLocationRequest to the fused provider.
        setupLocationClient();
        buildGoogleApiClient();
        initControls();
    }

    private void initControls() {

        if (title != null && !title.isEmpty()) {
            tfTitle.setText(title);
        } else {
            // Without a title extra the heading comes from a resource array indexed by choice, so
            // choice must lie within that array's bounds.
            tfTitle.setText(getResources().getStringArray(R.array.Pin_Information_Detail_Title)[choice]);
        }

        // An empty list lets the adapter, the drawing code and submit treat a new entry the same
        // way as an edited one.
        if (pits == null) {
            pits = new PinInformation();
            pits.setPins(new ArrayList<Pillar>());
        }

        // The map fragment is asked for its map only after the container has been laid out. The
        // listener removes itself first so that initMap runs exactly once.
        flMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flMap.getViewTreeObserver().
                        removeGlobalOnLayoutListener(this);

                initMap();

            }
        });

        // Missing zone, ward or village names are shown as "Unknown" through getValue.
        if (lease != null) {
            tvTalukaDistVillage.setText("Dist. "+getValue(lease.getZoneName()) + ", Tal. " + getValue(lease.getWardName())
                    + ", Village. " + getValue(lease.getVillage()));
            tfCurrentLocation.setText(lease.getPostalAddress());
        } else {
            tfCurrentLocation.setVisibility(View.GONE);
            tvTalukaDistVillage.setVisibility(View.GONE);
        }

        // The feature-name box appears only in the other-features flow. In that flow submitInfo
        // requires the box to be filled whenever pins exist.
        if (isOtherFetures) {
            llOtherFeature.setVisibility(View.VISIBLE);
            if (pits != null && pits.getFeature() != null) {
                editFeature.setText(pits.getFeature());
            }
        }
        initPinList();
    }

    /**
     * Attaches the pin adapter and a swipe menu to the list. Only the delete item is added to each
     * row's menu, so menu index 0 always means delete.
     */
    private void initPinList() {
        mAdapter = new PinListAdapter();
        mListView.setAdapter(mAdapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item (not added to the menu)
                SwipeMenuItem editItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                editItem.setBackground(new ColorDrawable(Color
                        .parseColor("#32A54C")));
                // set item width
                editItem.setWidth(dp2px(90));
                editItem.setIcon(R.drawable.edit_white);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.delete_white);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        onDeletePillar(position);
                        break;
                }
                // Returning false lets the swipe library close the open menu after the click.
                return false;
            }
        });
    }

    /**
     * Asks for confirmation before removing the pin at the given list index. On yes it removes the
     * pin from the shared list, refreshes the rows and redraws the map, so marker numbers and the
     * area follow the new list.
     */
    private void onDeletePillar(final int position) {

        final YesNoDialog askForDelete = new YesNoDialog(this);

        askForDelete.setTitle(UMApp.getApp().getResources().getString(R.string.app_name));
        askForDelete.setMessage("Are you sure you want to delete this Pin?");
        askForDelete.setRightText(R.string.yes);
        askForDelete.setLeftText(R.string.no);
        askForDelete.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                askForDelete.dismiss();
                // Every later pin shifts down by one, e.g. after deleting the second of four pins
                // the old third pin becomes marker 2.
                pits.getPins().remove(position);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                drawPolygon();
            }
        });

        askForDelete.setLeftButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                askForDelete.dismiss();

            }
        });
        askForDelete.show();
    }


    /**
     * Requests the map asynchronously. onMapReady receives it and performs the first draw.
     */
    private void initMap() {
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(this);
    }

    /**
     * Returns "Unknown" for null or empty input, otherwise the input unchanged.
     */
    private String getValue(String str) {
        String result = "Unknown";
        if (str != null && !TextUtils.isEmpty(str))
            result = str;

        return result;
    }

    /**
     * Centers on the point at zoom level 18 without animation. It does nothing until onMapReady
     * has stored the map.
     */
    private void moveCamera(LatLng latlng) {
        if (googleMap != null) {
            // Showing the current location in Google Map
            CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 18);
            googleMap.moveCamera(camUpdate);
        }
    }


    /*
 * Called when the Activity becomes visible.
 */
    @Override
    protected void onStart() {
        // Each successful connection calls onConnected, which requests location updates again.
        super.onStart();
        // Connect the client.
        mGoogleApiClient.connect();
    }

    /*
     * Called when the Activity is no longer visible.
	 */
    @Override
    protected void onStop() {
        super.onStop();

        // Paired with the connect in onStart, so the client is connected only while the activity
        // is visible.
        mGoogleApiClient.disconnect();
    }

    /*
     * Called by Location Services when the request to connect the client
	 * finishes successfully. At this point, you can request the current
	 * location or start periodic updates
	 */
    @Override
    public void onConnected(Bundle dataBundle) {
        startLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location location) {

        // A null update keeps the previous fix.
        if (location != null) {
            myLocation = location;
        }

        // Only the first fix after a request becomes a pin. The flag is cleared before the pin is
        // added so that later updates add nothing.
        if (reqCurrentLoc && myLocation != null) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            reqCurrentLoc = false;
            addCurrentLocation();
        }
    }

    /**
     * Appends a pin at the latest fix with the current pin type, then redraws and refreshes the
     * list. myLocation must be non-null, which onLocationChanged checks before calling this.
     */
    private void addCurrentLocation() {
        Pillar pillar = new Pillar();
        pillar.setPillarType(lastPillerType);
        pillar.setLatitude(myLocation.getLatitude());
        pillar.setLongitude(myLocation.getLongitude());
        pits.getPins().add(pillar);
        drawPolygon();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Guarded by isConnected, so it does nothing while the client is disconnected.
     */
    protected void stopLocationUpdates() {
        // If the client is connected
        if (mGoogleApiClient.isConnected()) {
            /*
			 * Remove location updates for a listener. The current Activity is
			 * the listener, so the argument is "this".
			 */
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    public void onClick(View v) {

        // Opens the location-settings dialog when the mock-location setting is anything other than
        // exactly "0" (null included), when GPS services are unavailable, or when the mode is not
        // high accuracy. Otherwise the click has no effect.
        int mode = CheckupUtils.getLocationMode(InspectionPitsActivity.this);
        String mockLocation = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        if (!"0".equals(mockLocation) || !LocationMgr.getInstance().isGpsServicesAvailable() || mode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
            startActivityForResult(new Intent(InspectionPitsActivity.this, LocationDialog.class), RC_CHECKLOCATION);
        }

    }


    @Override
    public void onBackPressed() {
        // Back only finishes without setting a result, so the caller receives the default canceled
        // result and no pins.
        btnBackClick(null);
    }

    public void btnBackClick(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After the settings dialog reports OK, the same GPS wait starts as in onAddPits, and the
        // next location fix becomes the pin.
        if (requestCode == RC_ADDPIT && resultCode == Activity.RESULT_OK) {
            myLocation = null;
            reqCurrentLoc = true;
            ShowProgress();
        } else if (requestCode == RC_ADDPIT && resultCode == Activity.RESULT_CANCELED) {
            // Canceling the settings dialog adds nothing.
            return;
        } else if (requestCode == RC_CHECKLOCATION) {
            return;
        } else {
            // For manual and drop-pin requests, only the presence of returned data decides whether
            // a pin is added. The returned intent must carry a LatLng under "location".
            if (data == null)
                return;
            if (requestCode == RC_MANUAL_LOC || requestCode == RC_DROP_PILLAR) {
                LatLng latlng = data.getExtras().getParcelable("location");

                Pillar pillar = new Pillar();
                pillar.setPillarType(lastPillerType);
                pillar.setLatitude(latlng.latitude);
                pillar.setLongitude(latlng.longitude);
                pits.getPins().add(pillar);
                drawPolygon();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Shows each pin of pits as a numbered row with latitude and longitude formatted by
     * UMApp.getDMSLatLng. It reads the shared list directly, so notifyDataSetChanged after each
     * change is enough to update it.
     */
    class PinListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // When pits is absent the list is empty.
            if(pits != null)
                return pits.getPins().size();
            else
                return 0;
        }

        @Override
        public Pillar getItem(int position) {
            return pits.getPins().get(position);
        }



        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the index serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_add_pin, null);
                // The holder tags itself onto the view in its constructor, so the new instance
                // does not need to be kept here.
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Pillar item = getItem(position);
            // Numbers are one-based: index 0 shows "1.", matching the marker text drawn by
            // drawPitPolygon.
            holder.tvIndex.setText(1 + position + ".");
            String lat= UMApp.getApp().getDMSLatLng(item.getLatitude(),"lat");
            String lng= UMApp.getApp().getDMSLatLng(item.getLongitude(),"lng");
            holder.tvLat.setText(lat);
            holder.tvLng.setText(lng);

            return convertView;
        }

        class ViewHolder {
            TextView tvIndex;
            TextView tvLat;
            TextView tvLng;

            public ViewHolder(View view) {
                tvIndex = (TextView) view.findViewById(R.id.tvIndex);
                tvLat = (TextView) view.findViewById(R.id.tvLat);
                tvLng = (TextView) view.findViewById(R.id.tvLng);
                view.setTag(this);
            }
        }

    }

    /**
     * Builds a map marker icon by inflating the marker layout, setting pos as its text and
     * rendering it to a bitmap. drawPitPolygon passes i + 1, so marker numbers match the list
     * rows.
     */
    private BitmapDescriptor getMarker(int pos) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerLayout = inflater.inflate(R.layout.map_marker, null);
        TypefaceTextView tvMark = (TypefaceTextView) markerLayout.findViewById(R.id.tfMarkerText);
        tvMark.setText(String.valueOf(pos));
        markerLayout.setDrawingCacheEnabled(true);
        markerLayout.buildDrawingCache();

        Bitmap bitmap = createDrawableFromView(this, markerLayout);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Renders a detached view into a new ARGB_8888 bitmap. The view gets wrap-content params and
     * is measured and laid out against the screen size, but the bitmap takes the measured width
     * and height. The context has to be an Activity because of the cast.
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
     * Redraws everything from scratch. It clears the map, starts new bounds, then draws the lease
     * boundary (which in turn draws the pins) or only the pins. With neither it animates to the
     * fallback point at zoom 6. googleMap has to be set by onMapReady first.
     */
    private void drawPolygon() {

        // clear removes every marker and polygon, so all pin markers are added again below.
        googleMap.clear();
        builder = new LatLngBounds.Builder();
        if (pillarPolygon != null)
            pillarPolygon.remove();

        if (pitPolygon != null)
            pitPolygon.remove();

        if (lease != null && lease.getPillarlist() != null && lease.getPillarlist().size() > 0) {
            drawLeasePolygon();
        } else {
            if (pits != null && pits.getPins().size() > 0) {
                drawPitPolygon();
            } else {
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(gujratLatitude, gujratLongitude), 6);
                googleMap.animateCamera(cu);
            }

        }

    }

    /**
     * Adds a numbered marker for each pin and joins the pins, in list order, into a polygon with
     * the category colors. It then fits the camera to every point collected in builder, and shows
     * the area when there are three or more pins.
     */
    private void drawPitPolygon() {
        if (pits.getPins().size() > 0) {

            List<LatLng> pinLatLngList = new ArrayList<LatLng>();
            int pitcolor[] = getPitPolygonColor();
            pitPolygonOptions = new PolygonOptions();
            for (int i = 0; i < pits.getPins().size(); i++) {

                LatLng pinLatLng = new LatLng(pits.getPins().get(i).getLatitude(), pits.getPins().get(i).getLongitude());
                pitPolygonOptions.add(pinLatLng);
                pinLatLngList.add(pinLatLng);
                googleMap.addMarker(new MarkerOptions().position(pinLatLng).
                        title("Pin " + (i + 1)).icon(getMarker(i + 1)));
                // builder may already hold the lease corners from drawLeasePolygon, so the camera
                // fits both shapes together.
                builder.include(pinLatLng);
            }
            pitPolygon = googleMap.addPolygon(pitPolygonOptions);
            pitPolygon.setFillColor(getResources().getColor(pitcolor[1]));
            pitPolygon.setStrokeColor(getResources().getColor(pitcolor[0]));
            pitPolygon.setStrokeWidth(2);

            LatLngBounds bounds = builder.build();

            if (bounds != null) {
                // Here 18 is the padding in pixels around the bounds, not a zoom level.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 18));
            }

            // Fewer than three points enclose no area. With two pins, for example, the area row is
            // hidden and area keeps its previous value.
            if (pinLatLngList.size() > 2) {
                area = SphericalUtil.computeArea(pinLatLngList);
                tvArea.setText(df.format(area) + " m\u00b2");
                llAreaLocation.setVisibility(View.VISIBLE);
            } else {
                llAreaLocation.setVisibility(View.GONE);
            }

        } else {
            llAreaLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the lease boundary from its pillar list in the lease colors and adds each corner to
     * builder. It then draws the pins on top, or falls back to the default view when there are
     * none. With no lease, or a null or empty pillar list, it returns without drawing.
     */
    public void drawLeasePolygon() {
        if (lease == null)
            return;
        if (lease.getPillarlist() == null)
            return;
        if (lease.getPillarlist().size() == 0)
            return;

        // The cast needs getPillarlist to return an ArrayList at runtime.
        ArrayList<Pillar> pillarList = (ArrayList<Pillar>) lease.getPillarlist();

        if (pillarList.size() > 0) {
            pillarPolygonOptions = new PolygonOptions();
            for (int i = 0; i < pillarList.size(); i++) {
                LatLng pillarLatLng = new LatLng(pillarList.get(i).getLatitude(), pillarList.get(i).getLongitude());
                pillarPolygonOptions.add(pillarLatLng);
                builder.include(pillarLatLng);
            }
            Polygon polygon = googleMap.addPolygon(pillarPolygonOptions);
            polygon.setFillColor(getResources().getColor(R.color.lease_line_trans));
            polygon.setStrokeColor(getResources().getColor(R.color.lease_line));
            polygon.setStrokeWidth(2);
            builder.build();

            if (pits != null && pits.getPins() != null && pits.getPins().size() > 0) {
                drawPitPolygon();
            } else {
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(gujratLatitude, gujratLongitude), 6);
                googleMap.animateCamera(cu);
            }
        }
    }


    public void onSubmitClick(View v) {
        submitInfo();
    }

    /**
     * Validates the pins and returns them. One or two pins are rejected, while zero pins, or three
     * or more, pass. When pins exist in the other-features flow, a non-blank feature name is also
     * required.
     */
    public void submitInfo() {

        if (pits.getPins().size() > 0 && pits.getPins().size() < 3) {
            AlertDialog dlg = new AlertDialog(this);
            dlg.setTitle(getString(R.string.app_name));
            dlg.setMessage(R.string.alert_please_add_three_pin);
            dlg.show();
        } else if (pits.getPins().size() > 0 && isOtherFetures && TextUtils.isEmpty(editFeature.getText().toString().trim())) {
            AlertDialog dlg = new AlertDialog(this);
            dlg.setTitle(getString(R.string.app_name));
            dlg.setMessage("Please enter other feature Name.");
            dlg.show();
        } else {
            // A typed feature name is stored even outside the other-features flow. A blank box
            // leaves any earlier name unchanged.
            if (!TextUtils.isEmpty(editFeature.getText().toString().trim())) {
                pits.setFeature(editFeature.getText().toString());
            }

            if (pits.getPins() != null && pits.getPins().size() > 2) {
                // area comes from the last drawPitPolygon call. It matches the current pins
                // because every add and delete redraws.
                pits.setArea(area);
            }

            Intent data = new Intent();
            data.putExtra("pits", pits);

            if (isForEdit) {
                data.putExtra("position", position);
            }

            setResult(RC_ADD_PINS, data);
            finish();
        }
    }

    /**
     * Connectivity Checker
     *
     ***/
    protected boolean noInternet() {
        return CheckupUtils.noInternet(this);
    }

    /**
     * Opens ShowMapLocActivity with the pins wrapped as a one-element list of PinInformation. The
     * extra key is taken from PIN_INTENT_KEY at index choice. The lease pillars go under
     * "lease_pin_information" when present.
     */
    public void showMapLocation(View v) {

        PinInformation pitsInfo = new PinInformation();
        pitsInfo.setPins(pits.getPins());
        ArrayList<PinInformation> piList = new ArrayList<PinInformation>();
        piList.add(pitsInfo);

        Intent showMapLoc = new Intent(InspectionPitsActivity.this, ShowMapLocActivity.class);
        showMapLoc.putExtra(getResources().getStringArray(R.array.PIN_INTENT_KEY)[choice], piList);

        if (fromActivity != null) {
            showMapLoc.putExtra("fromActivity", fromActivity);
        }

        if (lease != null && lease.getPillarlist() != null && lease.getPillarlist().size() > 0) {
            PinInformation pillarInfo = new PinInformation();
            pillarInfo.setPins((ArrayList<Pillar>) lease.getPillarlist());
            ArrayList<PinInformation> list = new ArrayList<PinInformation>();
            list.add(pillarInfo);
            showMapLoc.putExtra("lease_pin_information", list);
        }

        startActivity(showMapLoc);
    }

    public void onAddPits(View v) {
        onAddPits();
    }

    /**
     * Shows a single-choice dialog of the three pin sources, ordered to match the cases in
     * onAddPits(int).
     */
    @SuppressWarnings("deprecation")
    private void onAddPits() {
        final CharSequence[] items = {"Capture Current GPS Location",
                "Enter Co-ordinates Manually", "Drop/Drag Pin Manually"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, addPillarBy,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The pick is stored on each tap but acted on only when Ok is pressed, so
                        // a canceled pick is still preselected next time.
                        addPillarBy = item;
                    }
                });
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        onAddPits(addPillarBy);

                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }

                });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void onAddPits(int selectedType) {
        switch (selectedType) {
            case 0:
                int mode = CheckupUtils.getLocationMode(InspectionPitsActivity.this);
                String mockLocation = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                // GPS is used directly only when mock locations are off, GPS services are
                // available and the mode is high accuracy. If any check fails, the flow goes
                // through LocationDialog, and onActivityResult starts the wait on OK.
                if ("0".equals(mockLocation) && LocationMgr.getInstance().isGpsServicesAvailable() && mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    // Clearing myLocation makes the pin come from a fresh fix rather than one
                    // received earlier.
                    myLocation = null;
                    reqCurrentLoc = true;
                    ShowProgress();
                } else {
                    startActivityForResult(new Intent(InspectionPitsActivity.this, LocationDialog.class), RC_ADDPIT);
                }

                break;
            case 1:
                Intent manual = new Intent(InspectionPitsActivity.this, ManuallyPillarActivity.class);

                if (moduleListingText != null)
                    manual.putExtra("title", moduleListingText + " Location");

                startActivityForResult(manual, RC_MANUAL_LOC);
                break;
            case 2:
                Intent dropPillar = new Intent(InspectionPitsActivity.this, DropPillarLocActivity.class);

                // The drop-pin screen receives the existing pins, the category index and, when
                // present, the lease pillars.
                PinInformation pitsInfo = new PinInformation();
                pitsInfo.setPins(pits.getPins());
                ArrayList<PinInformation> piList = new ArrayList<PinInformation>();
                piList.add(pitsInfo);

                dropPillar.putExtra("pin_information", piList);

                if (moduleListingText != null)
                    dropPillar.putExtra("title", moduleListingText + " Location");
                dropPillar.putExtra("choice", choice);

                if (lease != null && lease.getPillarlist() != null && lease.getPillarlist().size() > 0) {
                    PinInformation pillarInfo = new PinInformation();
                    pillarInfo.setPins((ArrayList<Pillar>) lease.getPillarlist());
                    ArrayList<PinInformation> list = new ArrayList<PinInformation>();
                    list.add(pillarInfo);
                    dropPillar.putExtra("lease_pin_information", list);
                }

                startActivityForResult(dropPillar, RC_DROP_PILLAR);
                break;
        }

    }


    /**
     * Fallback camera target, shown at zoom 6 when there is nothing to fit.
     */
    private double gujratLatitude = 22.258652, gujratLongitude = 71.1923805;
    private GoogleMap googleMap;
    private LinearLayout llDocumentPhotos;
    /**
     * Registers this activity for fixes using mLocationRequest. It is called from onConnected.
     */
    protected void startLocationUpdates() {

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * A single progress dialog, reused for every GPS wait.
     */
    private ProgressDialog pd;
    private final int minningPhoto = 2;

    /**
     * Requests high-accuracy fixes every 5000 ms and accepts them as often as every 1000 ms.
     */
    private void setupLocationClient() {
        // Create the LocationRequest object
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000 * 5);
        mLocationRequest.setFastestInterval(1000 * 1);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Builds a client for the location API with this activity as both connection and failure
     * callback. onStart connects it.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /*
         * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
			/*
			 * If no resolution is available, display a dialog to the user with
			 * the error.
			 */
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    private void showErrorDialog(int errorCode) {
        // Get the error dialog from Google Play services
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
        // If Google Play services can provide an error dialog
        if (errorDialog != null) {
            // Create a new DialogFragment in which to show the error dialog
            ErrorDialogFragment errorFragment = new ErrorDialogFragment();
            // Set the dialog in the DialogFragment
            errorFragment.setDialog(errorDialog);
            // Show the error dialog in the DialogFragment
            errorFragment.show(getSupportFragmentManager(), "Smartcity-311");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Shows the blocking location wait. The dialog is created once and reused, and dismissed first
     * if it is already showing. Only its Cancel button can close it.
     */
    public void ShowProgress() {
        if (pd == null) {
            pd = new ProgressDialog(InspectionPitsActivity.this);
        } else if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_loading_location));
        pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Ending the wait here means a fix arriving later adds no pin.
                        reqCurrentLoc = false;
                    }
                });
        pd.show();
    }

    /**
     * Stores the map, switches to satellite view and the my-location layer, then draws the pins
     * and lease already loaded.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        this.googleMap.setMyLocationEnabled(true);
        drawPolygon();

    }

    /**
     * Converts dp to pixels for this screen, truncating. For example, 90 dp at density 2.0 gives
     * 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Pin type given to each new pin. It is assigned only here, so every added pin gets "C".
     */
    private String lastPillerType = "C";

    /**
     * Returns color resource ids for the current choice: index 0 is the stroke and index 1 the
     * fill, as drawPitPolygon uses them. Choices outside 0 to 4 get the pit colors.
     */
    public int[] getPitPolygonColor() {
        int colors[] = new int[2];
        switch (choice) {
            case 0:
                // Pit
                colors[0] = R.color.lease_line_pit;
                colors[1] = R.color.lease_line_pit_trans;
                break;
            case 1:
                // Stock
                colors[0] = R.color.lease_line_stock;
                colors[1] = R.color.lease_line_stock_trans;
                break;
            case 2:
                // Waste
                colors[0] = R.color.lease_line_waste;
                colors[1] = R.color.lease_line_waste_trans;
                break;
            case 3:
                // Plant
                colors[0] = R.color.lease_line_plant;
                colors[1] = R.color.lease_line_plant_trans;
                break;
            case 4:
                // Features
                colors[0] = R.color.lease_line_features;
                colors[1] = R.color.lease_line_features_trans;

                break;
            default:
                colors[0] = R.color.lease_line_pit;
                colors[1] = R.color.lease_line_pit_trans;
                break;
        }
        return colors;
    }
}
