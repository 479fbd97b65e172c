/*
 * Lets a field user build and edit the boundary pillars of one lease on a satellite map, then
 * submit them to the server. The lease arrives as the "data" extra. Its pillar list drives the
 * list view, and pillarLatLng holds the same points in the same order for drawing markers and the
 * polygon. New pillars come back through onActivityResult from the camera, manual-entry or
 * pin-drop screens. They are appended to both lists and redrawn by addNewPoint and
 * refreshPolyLine, which also recompute the area. Swipe actions edit or delete a pillar by list
 * position, and submit sends the lease, its pillars and the area through CreateLeaseTask.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.flurry.android.FlurryAgent;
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
import com.google.maps.android.SphericalUtil;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.ShowPhotoActivity;
import com.fendevel.smartcity311.dialogs.LocationDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.ApprovedLeaseMenuActivity;
import com.fendevel.smartcity311.fieldapp.ShowMapLocActivity;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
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

/**
 * Implements OnClickListener for the photo-item click and OnMapReadyCallback so the map fragment
 * can hand back its GoogleMap.
 */
public class CreateEditPillarActivity extends RoboFragmentActivity implements OnClickListener, OnMapReadyCallback {

	/**
	 * Map container; its first layout pass starts map loading.
	 */
	@InjectView(R.id.flMap)
	private FrameLayout flMap;
	/**
	 * Null until onMapReady. moveCamera checks for that, while addNewPoint and refreshPolyLine use
	 * the map directly.
	 */
	private GoogleMap googleMap;
	/**
	 * Built in setupLocationClient with high-accuracy settings.
	 */
	private LocationRequest mLocationRequest;

	/** Result code - Get Lease */
	public static final int RC_GET_LEASE = 91;
	@InjectView(R.id.listView)
	private SwipeMenuListView mListView;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.tvTalukaDistVillage)
	private TextView tvTalukaDistVillage;
	@InjectView(R.id.tfCurrentLocation)
	private TextView tfCurrentLocation;
	@InjectView(R.id.tvArea)
	private TextView tvArea;
	@InjectView(R.id.llAreaLocation)
	private LinearLayout llAreaLocation;
	/**
	 * Taken from the "extra.location" extra when present, otherwise left null.
	 */
	private Location myLocation;
	/**
	 * Lease being edited. Its pillar list backs the list view and is sent on submit. initControls
	 * reads it without a null check, so the "data" extra must be present.
	 */
	private InnerLease lease;
	private String title = "";
	public static final int RC_DROP_PILLAR = 70;
	public static final int RC_MANUAL_LOC = 80;
	/**
	 * Request code for the location-settings prompt started from the add-pillar method dialog. A
	 * RESULT_OK reply opens the camera without asking the pillar type again.
	 */
	private int RC_ADDPILLARBY0 = 99;
	/**
	 * Request code for the location-settings prompt started from the photo-item click. A RESULT_OK
	 * reply asks the pillar type before opening the camera.
	 */
	private int RC_CLICKEVENT = 98;
	public int RC_GPS = 40;
	private String imagePath = "";
	public static final int RC_GET_IMAGE = 90;
	public static final int RC_EDIT_PILLAR = 93;
	private List<String> minningPhotoList;
	private final int minningPhoto = 2;
	private int lastCaptureLocation = 0;
	private ProgressDialog pd;
	private YesNoDialog noLocationDlg;
	private LinearLayout llDocumentPhotos = null;
	private YesNoDialog PillarTypeDlg;
	private Canvas canvas1;
	private Bitmap.Config conf;
	private View.OnClickListener askForTypelistener;
	/**
	 * Type given to the next new pillar. It becomes "Common" or "Personal" after a dialog choice,
	 * and "" after a cancelled type dialog, which stops the branches that test isEmpty from
	 * continuing.
	 */
	private String lastPillerType = "C";
	/**
	 * Up to four decimals and no grouping; for example 1234.56789 is shown as 1234.5679.
	 */
	private DecimalFormat df = new DecimalFormat("##.####");
	private CreateLeaseTask createLeaseTask;
	/**
	 * Map points in the same order as lease.getPillarlist(). refreshPolyLine reads each pillar's
	 * type by the same index, so both lists must grow and shrink together.
	 */
	private List<LatLng> pillarLatLng;
	/**
	 * Markers now on the map; refreshPolyLine empties and rebuilds this list after each map clear.
	 */
	private List<Marker> pillarMarkers;
	private Polygon pillarPolygon;
	/**
	 * Null until the first addNewPoint call. While it is null, addNewPoint draws the point itself
	 * instead of calling refreshPolyLine.
	 */
	private PolygonOptions pillarPolygonOptions;
	/**
	 * Index of the last choice in the add-pillar method dialog: 0 camera, 1 manual coordinates, 2
	 * drop pin. It is kept so the dialog reopens with that choice checked.
	 */
	private int addPillarBy = 0;
	private List<Pillar> addedPillars;
	private PillarListAdapter mAdapter;
	/**
	 * Kept as a field so the completion listener can read this task's result.
	 */
	private DeleteLeaseTask deletePillarTask;
	/**
	 * Square metres from the last refreshPolyLine call that drew pillars; 0.0 when that call had
	 * fewer than three points, or before any call. Sent as-is on submit.
	 */
	private double area = 0.0;
	private Bitmap pinbitmap;
	private int LocationChangeClickedPos;
	private String BoardImage;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_edit_lease_pillar_new);
		// Reads "title", "data" (the lease) and "extra.location". Any missing key leaves that
		// field at its default.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("title")) {
				title = extras.getString("title", "");
			}

			if (extras.containsKey("data")) {
				lease = (InnerLease) extras.getSerializable("data");
			}
			if (extras.containsKey("extra.location")) {
				myLocation = (Location) extras.get("extra.location");
			}
		}

		// initControls uses the injected views, which are only filled after setContentView.
		setupLocationClient();
		initControls();
	}

	/**
	 * Fills the header texts, creates the working lists and defers map setup until the map
	 * container has been laid out.
	 */
	private void initControls() {
		tfTitle.setText(title);
		// An empty title falls back to the nav name found by getHeader.
		if (title.toString().trim().equalsIgnoreCase("")) {
			tfTitle.setText(getHeader());
		}
		minningPhotoList = new ArrayList<String>();
		pillarLatLng = new ArrayList<LatLng>();
		pillarMarkers = new ArrayList<Marker>();
		addedPillars = new ArrayList<Pillar>();
		flMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first means map loading starts once, even though layout
				// passes repeat.
				flMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int width = flMap.getWidth();
				int height = flMap.getHeight();
				initMap(width, height);
			}
		});
		// Missing zone, ward or village names show as Unknown through getValue.
		tvTalukaDistVillage.setText("Dist. " + getValue(lease.getZoneName()) + ", " + "Tal. " + getValue(lease.getWardName()) + ", " + "Village. "
				+ getValue((lease.getVillage())));
		tfCurrentLocation.setText(getValue(lease.getPostalAddress()));

		initPillarList();
	}

	/**
	 * Opens the read-only map with all current pillars, wrapped as one PinInformation in a list
	 * under "lease_pin_information". The cast requires the lease's list to be an ArrayList at
	 * runtime.
	 */
	public void showMapLocation(View view) {
		PinInformation pin = new PinInformation();
		if (lease != null && lease.getPillarlist() != null && lease.getPillarlist().size() > 0) {
			pin.setPins((ArrayList<Pillar>) lease.getPillarlist());
		} else {
			pin.setPins(new ArrayList<Pillar>());
		}

		ArrayList<PinInformation> pinList = new ArrayList<PinInformation>();
		pinList.add(pin);

		Intent i = new Intent(this, ShowMapLocActivity.class);
		i.putExtra("lease_pin_information", pinList);
		startActivity(i);
	}

	/**
	 * Binds the adapter and gives each row a swipe menu. Menu index 0 is edit and 1 is delete,
	 * matching the order the items are added below.
	 */
	private void initPillarList() {
		mAdapter = new PillarListAdapter();
		mListView.setAdapter(mAdapter);

		// swipe menu with an edit and a delete item
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				editItem.setBackground(new ColorDrawable(Color.parseColor("#32A54C")));
				// set item width
				editItem.setWidth(dp2px(90));
				// set a icon
				editItem.setIcon(R.drawable.edit_white);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.delete_white);
				// add to menu
				menu.addMenuItem(editItem);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					onEditPillar(position);
					break;
				case 1:
					onDeletePillar(position);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Sends the pillar's type, location, list position, all pins and, if present, its original
	 * image path to the edit screen. The position comes back in the result so the RC_EDIT_PILLAR
	 * branch updates the same entry.
	 */
	private void onEditPillar(final int position) {
		Intent intent = new Intent(this, leaseLocationPhotoEditActivity.class);
		intent.putExtra("pillarType", lease.getPillarlist().get(position).getPillarType());
		// Empty provider name; only latitude and longitude are filled for the editor.
		Location loc = new Location("");
		loc.setLatitude(lease.getPillarlist().get(position).getLatitude());
		loc.setLongitude(lease.getPillarlist().get(position).getLongitude());
		intent.putExtra("location", loc);
		intent.putExtra("position", position);
		PinInformation pin = new PinInformation();
		if (lease != null && lease.getPillarlist() != null && lease.getPillarlist().size() > 0) {
			pin.setPins((ArrayList<Pillar>) lease.getPillarlist());
		} else {
			pin.setPins(new ArrayList<Pillar>());
		}

		ArrayList<PinInformation> pinList = new ArrayList<PinInformation>();
		pinList.add(pin);
		intent.putExtra("lease_pin_information", pinList);
		if (lease.getPillarlist().get(position).getImagePath() != null) {
			intent.putExtra("imagePath", lease.getPillarlist().get(position).getImagePath().getOriginal());
		}
		startActivityForResult(intent, RC_EDIT_PILLAR);
	}

	/**
	 * Confirms with a yes/no dialog before deleting the pillar at the given list position.
	 */
	private void onDeletePillar(final int position) {
		final YesNoDialog askForDelete = new YesNoDialog(this);
		askForDelete.setTitle(UMApp.getApp().getResources().getString(R.string.app_name));
		askForDelete.setMessage("Are you sure you want to delete this pillar?");
		askForDelete.setRightText(R.string.yes);
		askForDelete.setLeftText(R.string.no);
		askForDelete.setRightButtonListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				askForDelete.dismiss();
				String leaseId = lease.getId();
				String pillarId = lease.getPillarlist().get(position).getId();
				// A null id, or the text "null", marks a pillar not yet saved on the server. Such
				// a pillar is removed only locally, and its photo file is deleted when the path is
				// local rather than an http URL.
				if (pillarId == null || pillarId.equals("null")) {
					pillarLatLng.remove(position);
					if (lease.getPillarlist().get(position).getImagePath() != null) {
						if (!lease.getPillarlist().get(position).getImagePath().getOriginal().contains("http")) {
							File file = new File(lease.getPillarlist().get(position).getImagePath().getOriginal());
							if (file.exists()) {
								file.delete();
							}
						}
					}
					// Removing from both lists at the same position keeps pillarLatLng aligned
					// with the pillar list before the redraw.
					lease.getPillarlist().remove(position);
					mAdapter.notifyDataSetChanged();
					pillarPolygon = refreshPolyLine(pillarLatLng, pillarPolygonOptions, pillarPolygon);
				} else {
					// Saved pillars leave the local lists only after the server confirms the
					// delete.
					DeletePillarTask(pillarId, leaseId, position);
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

	private void initMap(int width, int height) {
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives later through onMapReady.
		mapFragment.getMapAsync(this);
	}

	/**
	 * Returns the value unless it is null or empty, otherwise "Unknown".
	 */
	private String getValue(String value) {
		if (value != null && !TextUtils.isEmpty(value)) {
			return value;
		}

		return "Unknown";
	}

	/**
	 * Centres on the point at zoom 18. Does nothing before onMapReady has set the map.
	 */
	private void moveCamera(LatLng latlng) {
		if (googleMap != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 18);
			googleMap.moveCamera(cameraUpdate);
		}
	}

	/**
	 * Updates every 5 seconds, accepts them as often as every second, at high accuracy.
	 */
	private void setupLocationClient() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(5000);
		mLocationRequest.setFastestInterval(1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Returns the nav name of the menu entry named new_road_checking, matched without regard to
	 * case. Returns "" when the menu list is null or has no such entry.
	 */
	private String getHeader() {
		List<InnerMenu> menuList = UMApp.getApp().getPrefs().getMenuList();
		if (menuList != null) {
			for (InnerMenu menu : menuList) {
				if (menu.getName().equalsIgnoreCase("new_road_checking")) {
					return menu.getNavName();
				}
			}
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// Only llPhotoItem is handled; other views fall to the empty default.
		int resId = v.getId();
		switch (resId) {
		case R.id.llPhotoItem:
			int locationMode = CheckupUtils.getLocationMode(this);
			String mockLocation = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
			// Capture requires mock locations off, GPS services available and high-accuracy
			// location mode. Otherwise LocationDialog is shown, and its answer returns under
			// RC_CLICKEVENT.
			if ("0".equals(mockLocation) && LocationMgr.getInstance().isGpsServicesAvailable()
					&& locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {

				askForPillarType(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PillarTypeDlg.dismiss();
						if (v.getId() == R.id.btnLeft) {
							lastPillerType = "Common";
						} else if (v.getId() == R.id.btnRight) {
							lastPillerType = "Personal";
						}
						lastCaptureLocation = minningPhoto;

						if (!lastPillerType.isEmpty()) {
							Intent intent = new Intent(CreateEditPillarActivity.this, CamActivity.class);
							intent.putExtra("type", "getImage");
							intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
							intent.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION, true);
							startActivityForResult(intent, RC_GET_IMAGE);
						}

					}
				});

			} else {
				startActivityForResult(new Intent(this, LocationDialog.class), RC_CLICKEVENT);
			}

			break;

		default:
			break;
		}
	}

	public void btnBackClick(View v) {
		finish();
	}

	/**
	 * Changes the type of an existing pillar at pos. The choice is stored as isCommon, true when
	 * it starts with C, and its first letter is shown in tv. Returns early while a type dialog is
	 * already showing.
	 */
	private void askForPillarType(final int pos, final TextView tv) {
		if (PillarTypeDlg != null && PillarTypeDlg.isShowing()) {
			return;
		}

		askForTypelistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty type, left by a cancel, makes both buttons do nothing, so the dialog
				// stays open.
				if (lastPillerType.isEmpty()) {
					return;
				}
				if (PillarTypeDlg != null) {
					PillarTypeDlg.dismiss();
				}
				if (v.getId() == R.id.btnLeft) {
					lastPillerType = "Common";
				} else if (v.getId() == R.id.btnRight) {
					lastPillerType = "Personal";

				}
				if (!lastPillerType.isEmpty()) {
					// For example, "Personal" gives isCommon false and the label "P".
					lease.getPillarlist().get(pos).setIsCommon(lastPillerType.substring(0, 1).equals("C"));
					tv.setText(lastPillerType.substring(0, 1));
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
			@Override
			public void onCancel(DialogInterface dialog) {
				// Clearing the type here makes the later isEmpty checks skip their action.
				lastPillerType = "";
			}
		});
		PillarTypeDlg.show();
	}

	/**
	 * Routes results by request code. The two location-prompt codes are handled first and need no
	 * data. Every other code returns early when data is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On this path the type was chosen before the method dialog, so RESULT_OK goes straight to
		// the camera.
		if (requestCode == RC_ADDPILLARBY0) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, CamActivity.class);
				intent.putExtra("type", "getImage");
				intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
				intent.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION, true);
				startActivityForResult(intent, RC_GET_IMAGE);
				return;
			} else if (resultCode == RESULT_CANCELED) {
				return;
			}

		}

		// On this path the type is still unknown, so it is asked for before the camera opens.
		if (requestCode == RC_CLICKEVENT) {
			if (resultCode == RESULT_OK) {

				askForPillarType(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PillarTypeDlg.dismiss();
						if (v.getId() == R.id.btnLeft) {
							lastPillerType = "Common";
						} else if (v.getId() == R.id.btnRight) {
							lastPillerType = "Personal";
						}
						lastCaptureLocation = minningPhoto;

						if (!lastPillerType.isEmpty()) {
							Intent intent = new Intent(CreateEditPillarActivity.this, CamActivity.class);
							intent.putExtra("type", "getImage");
							intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
							intent.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION, true);
							startActivityForResult(intent, RC_GET_IMAGE);
						}

					}
				});
				return;
			} else if (resultCode == RESULT_CANCELED) {
				return;
			}

		}

		if (data == null) {
			return;
		} else {
			// Manual and dropped pins return a LatLng under "location". The pillar is added to the
			// lease list before addNewPoint so the redraw can read its type at the same index.
			if ((requestCode == RC_MANUAL_LOC || requestCode == RC_DROP_PILLAR)) {
				com.google.android.gms.maps.model.LatLng point = data.getExtras().getParcelable("location");
				Pillar pillarinfo = new Pillar();
				pillarinfo.setPillarType(lastPillerType);
				pillarinfo.setLatitude(point.latitude);
				pillarinfo.setLongitude(point.longitude);
				lease.getPillarlist().add(pillarinfo);
				addNewPoint(new LatLng(point.latitude, point.longitude), pillarinfo.getPillarType());
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == RC_GET_LEASE) {
				// The lease picked in ViewLeaseActivity: the editor starts again with it.
				startActivity(new Intent(this, CreateEditPillarActivity.class).putExtras(data));
				finish();
			} else if (requestCode == RC_GET_IMAGE) {
				// The camera returns the photo path under "extra.path" and the capture location
				// under "location". The photo becomes the pillar's original image.
				imagePath = data.getExtras().getString("extra.path");
				Location location = data.getExtras().getParcelable("location");
				System.out.println("onActivityResult ImagePath:" + imagePath);
				Pillar item = new Pillar();
				InnerImage image = new InnerImage();
				image.setOriginal(imagePath);
				item.setImagePath(image);
				item.setPillarType(lastPillerType);
				item.setLatitude(location.getLatitude());
				item.setLongitude(location.getLongitude());
				lease.getPillarlist().add(item);
				addNewPoint(new LatLng(item.getLatitude(), item.getLongitude()), item.getPillarType());

				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == RC_EDIT_PILLAR) {
				Location location = data.getExtras().getParcelable("location");
				String editedImagePath = data.getExtras().getString("imagePath");
				String editedPillarType = data.getExtras().getString("pillarType");
				int position = data.getExtras().getInt("position");
				// A path containing http means the remote photo was kept, so only a new local path
				// replaces the image.
				if (editedImagePath != null && !editedImagePath.contains("http")) {
					InnerImage image = new InnerImage();
					image.setOriginal(editedImagePath);
					lease.getPillarlist().get(position).setImagePath(image);
				}
				lease.getPillarlist().get(position).setLatitude(location.getLatitude());
				lease.getPillarlist().get(position).setLongitude(location.getLongitude());
				lease.getPillarlist().get(position).setPillarType(editedPillarType);
				// The point is replaced in place, keeping the order, and then the whole map is
				// redrawn.
				pillarLatLng.set(position, new LatLng(location.getLatitude(), location.getLongitude()));
				pillarPolygon = refreshPolyLine(pillarLatLng, pillarPolygonOptions, pillarPolygon);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	/**
	 * Renders the map_marker layout, labelled with the given number, into a bitmap icon. For
	 * example, position 3 yields a marker reading 3.
	 */
	private BitmapDescriptor getMarker(String pillarType, int position) {
		LayoutInflater inflaterOO = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflaterOO.inflate(R.layout.map_marker, null);
		TypefaceTextView tvMarker = (TypefaceTextView) view.findViewById(R.id.tfMarkerText);
		tvMarker.setText(String.valueOf(position));
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap pinbitmap = createDrawableFromView(this, view);
		return BitmapDescriptorFactory.fromBitmap(pinbitmap);
	}

	/**
	 * Lays the view out off-screen and draws it onto an ARGB_8888 bitmap of its measured size.
	 */
	public Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The raw pixel counts carry no MeasureSpec mode bits, so they act as UNSPECIFIED and the
		// view measures to its content size.
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}

	/**
	 * Appends a point and redraws. On the first call pillarPolygonOptions is null, so the marker
	 * and polygon are drawn here. Later calls hand off to refreshPolyLine, which clears and
	 * redraws all points. For example, loading pillars A, B and C draws A here as Pillar1, then B
	 * and C through refreshPolyLine, with the area appearing once C makes three points.
	 */
	private void addNewPoint(LatLng latLng, String pillarType) {
		pillarLatLng.add(latLng);
		if (pillarPolygonOptions == null) {
			pillarPolygonOptions = new PolygonOptions();
			for (int i = 0; i < pillarLatLng.size(); i++) {
				pillarPolygonOptions.add(pillarLatLng.get(i));
				Marker marker = googleMap
						.addMarker(new MarkerOptions().position(pillarLatLng.get(i)).title("Pillar" + (i + 1)).icon(getMarker(pillarType, (i + 1))));
				pillarMarkers.add(marker);
				// The camera follows each marker, ending on the last one at zoom 18.
				moveCamera(marker.getPosition());
			}

			pillarPolygon = googleMap.addPolygon(pillarPolygonOptions);
			pillarPolygon.setStrokeWidth(2);
			pillarPolygon.setFillColor(getResources().getColor(R.color.lease_line_trans));
			pillarPolygon.setStrokeColor(getResources().getColor(R.color.lease_line));
		} else {
			pillarPolygon = refreshPolyLine(pillarLatLng, pillarPolygonOptions, pillarPolygon);
		}

	}

	/**
	 * Clears the map and redraws numbered markers and the polygon from pillarLatLng, fits the
	 * camera to all points, and updates the area. Returns the new polygon, or null when there are
	 * no points; callers store the result as pillarPolygon.
	 */
	private Polygon refreshPolyLine(List<LatLng> points, PolygonOptions polyOptions, Polygon polygon) {
		Polygon polygon2 = null;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (polygon != null) {
			polygon.remove();
		}

		// clear removes every marker and shape, so the marker list is emptied to match before
		// rebuilding.
		googleMap.clear();
		pillarMarkers.clear();

		if (pillarLatLng.size() == 0) {
			return null;
		}

		if (pillarLatLng.size() > 0) {
			PolygonOptions p = new PolygonOptions();
			for (int i = 0; i < pillarLatLng.size(); i++) {
				p.add(pillarLatLng.get(i));
				// The type is read from the pillar list by the same index, so that list needs at
				// least as many entries as pillarLatLng.
				Marker marker = googleMap.addMarker(new MarkerOptions().position(pillarLatLng.get(i)).title("Pillar" + (i + 1) ).icon(getMarker(lease.getPillarlist().get(i).getPillarType(), (i + 1) )));
				pillarMarkers.add(marker);
				builder.include(pillarLatLng.get(i));
			}

			polygon2 = googleMap.addPolygon(p);
			polygon2.setFillColor(getResources().getColor(R.color.lease_line_trans));
			polygon2.setStrokeColor(getResources().getColor(R.color.lease_line));
			polygon2.setStrokeWidth(2);

			LatLngBounds bounds = builder.build();
			if (bounds != null) {
				// Here 18 is padding in pixels around the bounds, not a zoom level.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 18));
			}

			// Area needs at least three points. For example, a 10 m by 20 m rectangle of four
			// pillars shows about 200 m².
			if (pillarLatLng.size() > 2) {
				area = SphericalUtil.computeArea(points);
				tvArea.setText(df.format(area) + " m\u00b2");
				llAreaLocation.setVisibility(View.VISIBLE);
			} else {
				area = 0.0;
				llAreaLocation.setVisibility(View.GONE);
			}
		} else {
			llAreaLocation.setVisibility(View.GONE);
		}

		return polygon2;
	}

	/**
	 * Shows the lease's pillar list directly, so every change to that list must be followed by
	 * notifyDataSetChanged. Row ids are the positions.
	 */
	class PillarListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (lease != null && lease.getPillarlist() != null) {
				return lease.getPillarlist().size();
			}
			return 0;
		}

		@Override
		public Pillar getItem(int position) {
			return lease.getPillarlist().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row gets a ViewHolder, which tags itself onto the row so recycled rows can
			// find it.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_add_pillar_new, null);
				new ViewHolder(convertView);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			final Pillar item = getItem(position);
			// Rows are numbered from 1; position 0 shows "1.".
			holder.tvIndex.setText(((position + 1) + "."));
			String lat = UMApp.getApp().getDMSLatLng(item.getLatitude(), "lat");
			String lng = UMApp.getApp().getDMSLatLng(item.getLongitude(), "lng");
			holder.tvLat.setText(lat);
			holder.tvLng.setText(lng);
			holder.tvPillarType.setText(item.getPillarType());

			if (item.getImagePath() != null) {
				// An http original means a server image, loaded from its thumbnail through
				// ImageCache with a placeholder. Otherwise the original is a local path shown
				// directly.
				if (item.getImagePath().getOriginal().contains("http")) {
					ImageCache.getInstance().loadDrawable(item.getImagePath().getThumb(), holder.ivPhoto, R.drawable.img_place_holder);
				} else {
					holder.ivPhoto.setImageURI(Uri.parse(item.getImagePath().getOriginal()));
				}
			} else {
				holder.ivPhoto.setImageResource(R.drawable.img_place_holder);
			}

			// The listener is replaced on every bind because recycled rows still hold the previous
			// pillar's listener.
			holder.ivPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows without a photo ignore the tap.
					if (item.getImagePath() != null) {
						Intent intent = new Intent(CreateEditPillarActivity.this, ShowPhotoActivity.class);
						intent.putExtra("extra.title", "Pillar Photo");
						intent.putExtra("extra.photo.url", item.getImagePath().getOriginal());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView ivPhoto;
			TextView tvIndex;
			TextView tvLat;
			TextView tvLng;
			TextView tvPillarType;

			public ViewHolder(View view) {
				ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
				tvIndex = (TextView) view.findViewById(R.id.tvIndex);
				tvLat = (TextView) view.findViewById(R.id.tvLat);
				tvLng = (TextView) view.findViewById(R.id.tvLng);
				tvPillarType = (TextView) view.findViewById(R.id.tvPillarType);
				view.setTag(this);
			}
		}
	}

	/**
	 * Renumbers photo rows in a layout, skipping the first child. Child i gets tag i and pillar
	 * number childCount - i, with its type read from the pillar list counted from the end. For
	 * example, with 4 children and 3 pillars, child 1 shows 3 and the last pillar's type.
	 */
	void scanIndex(LinearLayout layout) {
		int photoCount = layout.getChildCount();
		for (int i = 1; i < photoCount; i++) {
			View vImage = layout.getChildAt(i);
			LinearLayout llCancleImage = (LinearLayout) vImage.findViewById(R.id.llCancleImage);
			llCancleImage.setTag("" + i);
			LinearLayout llLatLngContainer = (LinearLayout) vImage.findViewById(R.id.llLatLngContainer);
			llLatLngContainer.setTag("" + i);
			TextView txt = (TextView) vImage.findViewById(R.id.tvPillerNo);
			txt.setText("" + (layout.getChildCount() - i));
			TextView tvPillarText = (TextView) vImage.findViewById(R.id.tvPillarTypeText);
			tvPillarText.setVisibility(View.VISIBLE);
			tvPillarText.setText(lease.getPillarlist().get(lease.getPillarlist().size() - i).getPillarType());
			LinearLayout llPhotoItem = (LinearLayout) vImage.findViewById(R.id.llPhotoItem);
			llPhotoItem.setTag("" + i);
		}
	}

	/**
	 * Refuses to submit an empty pillar list, stops when there is no connection, and otherwise
	 * starts the upload.
	 */
	public void onSubmitClick(View v) {

		if (lease.getPillarlist().size() == 0) {
			com.fendevel.smartcity311.dialogs.AlertDialog alert = new com.fendevel.smartcity311.dialogs.AlertDialog(this);
			alert.setMessage("Please add new pillar.");
			alert.show();
			return;
		}

		if (noInternet()) {
			return;
		}
		UpdatePillarTask();

	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Uploads the lease with its pillars and the current area as type "pillar". A progress dialog
	 * that outside touches do not close is shown meanwhile.
	 */
	private void UpdatePillarTask() {

		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.process_pillarssubmit));

		if (lease.getPillarlist().size() > 0) {

			pd.show();

			createLeaseTask = new CreateLeaseTask(this, new NetworkTask.NetworkTaskListener() {
				@Override
				public void OnTaskCompleted(boolean success, boolean isCancelled) {
					// The dialog is closed first in every outcome, including cancel and a null
					// result.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					if (isCancelled) {
						return;
					}
					SimpleResult result = createLeaseTask.getResult();
					// A null result ends here without any message.
					if (result == null)
						return;
					if (success) {
						FlurryAgent.logEvent("Approved Lease - Report Create/Update Pillar Submitted");

						final com.fendevel.smartcity311.dialogs.AlertDialog alert = new com.fendevel.smartcity311.dialogs.AlertDialog(CreateEditPillarActivity.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage("Pillar Information Saved.");
						alert.setOkButtonListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
								Intent i = new Intent(CreateEditPillarActivity.this, ApprovedLeaseMenuActivity.class);
								// CLEAR_TOP returns to an existing menu instance and removes the
								// screens above it.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}
						});
						alert.show();
					} else {
						// Server error text is shown when present, otherwise a generic message.
						if (result.getError() != null && result.getError().getMessage() != null) {

							final com.fendevel.smartcity311.dialogs.AlertDialog alert = new com.fendevel.smartcity311.dialogs.AlertDialog(CreateEditPillarActivity.this);
							alert.setTitle(getString(R.string.app_name));
							alert.setMessage(result.getError().getMessage());
							alert.setOkButtonListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
							alert.show();
						} else {
							final com.fendevel.smartcity311.dialogs.AlertDialog alert = new com.fendevel.smartcity311.dialogs.AlertDialog(CreateEditPillarActivity.this);
							alert.setTitle(getString(R.string.app_name));
							alert.setMessage(R.string.error_update_pillar_information);
							alert.setOkButtonListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									alert.dismiss();
								}
							});
							alert.show();
						}
					}
				}
			});
			createLeaseTask.setType("pillar");
			createLeaseTask.setArea(area);
			createLeaseTask.setInnerLease(lease);
			createLeaseTask.setPillars(lease.getPillarlist());
			// From Honeycomb on, the thread-pool executor lets this task run alongside other
			// AsyncTasks instead of queuing behind them.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				createLeaseTask.execute();
			} else {
				createLeaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Asks the server to delete one saved pillar. On success, the pillar, point and marker at the
	 * same position are removed and the map is redrawn.
	 */
	private void DeletePillarTask(String pillerId, String leaseId, final int position) {

		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.process_pillardelete));

		pd.show();

		deletePillarTask = new DeleteLeaseTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean isCancelled) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (isCancelled) {
					return;
				}
				SimpleResult result = deletePillarTask.getResult();

				if (success) {
					FlurryAgent.logEvent("Approved Lease - Report Pillar deleted");
					// The position was captured when the swipe action ran, so the lists must not
					// change while the request is running.
					pillarLatLng.remove(position);
					lease.getPillarlist().remove(position);
					pillarMarkers.get(position).remove();
					pillarMarkers.remove(position);
					pillarPolygon = refreshPolyLine(pillarLatLng, pillarPolygonOptions, pillarPolygon);
					if(mAdapter!=null)
						mAdapter.notifyDataSetChanged();
					final com.fendevel.smartcity311.dialogs.AlertDialog alert = new com.fendevel.smartcity311.dialogs.AlertDialog(CreateEditPillarActivity.this);
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage("Pillar Deleted");
					alert.setOkButtonListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					alert.show();
				} else {
					// Unlike the submit path, a null result here still shows the generic error.
					if (result != null && result.getError() != null && result.getError().getMessage() != null) {

						final com.fendevel.smartcity311.dialogs.AlertDialog alert = new com.fendevel.smartcity311.dialogs.AlertDialog(CreateEditPillarActivity.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(result.getError().getMessage());
						alert.setOkButtonListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}
						});
						alert.show();
					} else {
						final com.fendevel.smartcity311.dialogs.AlertDialog alert = new com.fendevel.smartcity311.dialogs.AlertDialog(CreateEditPillarActivity.this);
						alert.setTitle(getString(R.string.app_name));
						alert.setMessage(R.string.error_update_pillar_information);
						alert.setOkButtonListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alert.dismiss();
							}
						});
						alert.show();
					}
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
	 * Opens the lease picker. Its answer returns under RC_GET_LEASE, which restarts this screen
	 * with the chosen lease.
	 */
	public void onLeaseSelectClick(View v) {
		Intent i = new Intent(this, ViewLeaseActivity.class);
		i.putExtra("title", "Select Lease");
		i.putExtra("type", "extras.createeditpiller");
		startActivityForResult(i, RC_GET_LEASE);
	}

	/**
	 * Entry point for adding a pillar: asks Common or Personal, then shows the method dialog
	 * through AddPillar.
	 */
	public void askPillarType(View v) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PillarTypeDlg.dismiss();
				if (v.getId() == R.id.btnLeft) {
					lastPillerType = "Common";
				} else if (v.getId() == R.id.btnRight) {
					lastPillerType = "Personal";
				}

				lastCaptureLocation = minningPhoto;

				if (!lastPillerType.isEmpty()) {
					AddPillar();
				}
			}
		};

		if (PillarTypeDlg != null && PillarTypeDlg.isShowing()) {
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
			@Override
			public void onCancel(DialogInterface dialog) {
				lastPillerType = "";
			}
		});
		PillarTypeDlg.show();
	}

	/**
	 * Shows a single-choice dialog of three methods. A click only records addPillarBy, and Ok
	 * starts the recorded method, so pressing Ok straight away reuses the previous choice.
	 */
	private void AddPillar() {

		CharSequence[] addPillarByList = { "Capture GPS Photo/Pillar", "Enter Co-ordinates Manually", "Drop/Drag Pin Manually" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(addPillarByList, addPillarBy, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				addPillarBy = item;

			}

		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				AddPillar(addPillarBy);

			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts the screen for the chosen method. Each result lands in onActivityResult under its
	 * request code, where the pillar is added with lastPillerType.
	 */
	private void AddPillar(int addBy) {

		switch (addBy) {
		case 0:
			int locationMode = CheckupUtils.getLocationMode(this);
			String mockLocation = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
			// Same location check as in onClick; failing it shows LocationDialog under
			// RC_ADDPILLARBY0.
			if ("0".equals(mockLocation) && LocationMgr.getInstance().isGpsServicesAvailable()
					&& locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {

				Intent intent = new Intent(this, CamActivity.class);
				intent.putExtra("type", "getImage");
				intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
				intent.putExtra(CamActivity.EXTRA_REQUIRE_LOCATION, true);
				startActivityForResult(intent, RC_GET_IMAGE);

			} else {
				startActivityForResult(new Intent(this, LocationDialog.class), RC_ADDPILLARBY0);
			}
			break;
		case 1:
			Intent intent1 = new Intent(this, ManuallyPillarActivity.class);
			startActivityForResult(intent1, RC_MANUAL_LOC);
			break;
		case 2:
			Intent i = new Intent(this, DropPillarLocActivity.class);
			PinInformation pin = new PinInformation();
			// The drop screen receives the existing pillars in the same wrapped form as
			// showMapLocation.
			if (lease != null && lease.getPillarlist() != null && lease.getPillarlist().size() > 0) {
				pin.setPins((ArrayList<Pillar>) lease.getPillarlist());
			} else {
				pin.setPins(new ArrayList<Pillar>());
			}

			ArrayList<PinInformation> pinList = new ArrayList<PinInformation>();
			pinList.add(pin);
			i.putExtra("lease_pin_information", pinList);

			startActivityForResult(i, RC_DROP_PILLAR);
			break;

		default:
			break;
		}

	}

	/**
	 * Stores the map and replays the lease's existing pillars through addNewPoint. This fills
	 * pillarLatLng in list order, so later edits and deletes line up by index.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		this.googleMap = map;
		googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		googleMap.setMyLocationEnabled(true);

		if (lease != null && lease.getPillarlist() != null) {
			for (Pillar item : lease.getPillarlist()) {
				addNewPoint(new LatLng(item.getLatitude(), item.getLongitude()), item.getPillarType());
			}
		}

	}

	/**
	 * For example, 90 dp at a density of 2.0 gives 180 px; any fraction is truncated.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Shows the type dialog with the given listener on both buttons. Unlike the other type dialogs
	 * it sets no cancel listener, so cancelling leaves lastPillerType unchanged.
	 */
	private void askForPillarType(OnClickListener listener) {
		if (PillarTypeDlg != null && PillarTypeDlg.isShowing()) {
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
		PillarTypeDlg.show();
	}

}
