/*
 * Lists the pin groups (PinInformation entries) recorded for a lease and draws them on a satellite
 * map, where they can be added, edited or deleted. onCreate reads the intent extras and
 * initControls fills the header views and list, but it waits for flMap's first layout before
 * asking for the map; onMapReady then stores the map and calls drawPolygon. Adding and editing
 * both go through InspectionPitsActivity with RC_ADD_PINS, and onActivityResult changes listPit,
 * refreshes the adapter, clears the map and redraws it. listPit is the shared state read by the
 * adapter, the drawing methods and onSubmitClick, which hands it back to the caller whenever the
 * screen closes. The builder field collects map points across the drawing methods and is reset at
 * the start of each drawPolygon.
 */
package com.fendevel.smartcity311.fieldapp.leaseinspection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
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
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.ShowMapLocActivity;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class InspectionPitListActivity extends RoboFragmentActivity implements View.OnClickListener,
		OnMapReadyCallback {

	@InjectView(R.id.tvArea)
	private TextView tvArea;
	@InjectView(R.id.llAreaLocation)
	private LinearLayout llAreaLocation;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.btnAddPillar)
	private TextView btnAddPillar;
	@InjectView(R.id.listView)
	private SwipeMenuListView mListView;
	@InjectView(R.id.tfCurrentLocation)
	private TextView tfCurrentLocation;
	@InjectView(R.id.tfLeaseArea)
	private TextView tfLeaseArea;
	@InjectView(R.id.tvTalukaDistVillage)
	private TextView tvTalukaDistVillage;
	@InjectView(R.id.flMap)
	private FrameLayout flMap;
	public int RC_GPS = 40;
	private String title;
	private InnerLease lease;
	/**
	 * Working list, one entry per group of pins, each drawn as its own polygon; initControls makes
	 * sure it is non-null and onSubmitClick returns it under "pit_information".
	 */
	private ArrayList<PinInformation> listPit;
	/**
	 * RC_ADD_PINS is the request code both launches of InspectionPitsActivity use and the one
	 * onActivityResult acts on.
	 */
	public static int RC_ADD_PITS = 41, RC_ADD_PINS = 42;
	private List<List<Marker>> pillarMarkers;
	private List<List<LatLng>> pillarLatLng;
	private List<Polygon> pillarPolygon;
	private PolygonOptions pillarPolygonOptions;
	private Polygon polygon;
	/**
	 * Index into the Pit_Button_Add_Title, Pin_Information_Title, Pin_Information_Item and
	 * PIN_INTENT_KEY arrays and the switch in getPitPolygonColor, so it must be within those
	 * arrays' bounds or an ArrayIndexOutOfBoundsException follows; value 4 also shows the feature
	 * line in each row.
	 */
	private int choice = 0;
	private PitListAdapter mAdapter;
	/**
	 * Null until onMapReady runs, and every drawing method calls into it.
	 */
	private GoogleMap googleMap;
	private String btnAddPitText;
	private String moduleListingText;
	private boolean isOtherFetures;
	private String fromActivity;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lease_inspection_pit_list);

		Bundle extras = getIntent().getExtras();

		// get intent data
		if (extras != null) {

			if (extras.containsKey("title")) {
				title = extras.getString("title");
			}

			if (extras.containsKey("lease")) {
				lease = (InnerLease) extras.getSerializable("lease");
			}

			if (extras.containsKey("pit_information"))
				listPit = (ArrayList<PinInformation>) extras
						.getSerializable("pit_information");

			if (extras.containsKey("choice"))
				choice = extras.getInt("choice");

			// Only the key's presence matters: any value, even false, sets the flag to true.
			if (extras.containsKey("isOtherFeatures"))
				isOtherFetures = true;

			if (extras.containsKey("btnAddPitText")) {
				btnAddPitText = extras.getString("btnAddPitText");
			}

			if (extras.containsKey("moduleListingText")) {
				moduleListingText = extras.getString("moduleListingText");
			}

			if (extras.containsKey("fromActivity"))
				fromActivity = extras.getString("fromActivity");
		}
		initControls();
	}

	@Override
	public void onClick(View v) {

	}

	private void initControls() {

		// The map fragment is only looked up once flMap has been laid out; the listener removes
		// itself first so initMap runs a single time even though global layout fires repeatedly.
		flMap.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						flMap.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						initMap();
					}
				});

		// A button text passed by the caller wins; otherwise the text for the current choice comes
		// from the string array.
		if (btnAddPitText != null) {
			btnAddPillar.setText(btnAddPitText);
		} else {
			btnAddPillar
					.setText(getResources().getStringArray(
							R.array.Pit_Button_Add_Title)[choice]);
		}

		// set title
		if (title != null && !title.isEmpty()) {
			tfTitle.setText(title);
		} else
			tfTitle.setText(getResources().getStringArray(
					R.array.Pin_Information_Title)[choice]);

		// initialize objects
		pillarMarkers = new ArrayList<List<Marker>>();
		pillarLatLng = new ArrayList<List<LatLng>>();
		pillarPolygon = new ArrayList<Polygon>();

		// set lease information
		if (lease != null) {

			// set summary information into view
			tvTalukaDistVillage.setText("Dist. " + getValue(lease.getZoneName())
					+ ", Tal. " + getValue(lease.getWardName()) + ", Village. "
					+ getValue(lease.getVillage()));
			tfCurrentLocation.setText(lease.getPostalAddress());
		} else {

			tfCurrentLocation.setVisibility(View.GONE);
			tvTalukaDistVillage.setVisibility(View.GONE);
		}

		// A non-null list lets the adapter, the drawing methods and onSubmitClick use listPit
		// without further checks.
		if (listPit == null)
			listPit = new ArrayList<PinInformation>();

		initPitList();
	}

	private void initPitList() {
		mAdapter = new PitListAdapter();
		mListView.setAdapter(mAdapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// The edit item is built but only the delete item is added, so delete is the menu's
			// sole item at index 0.
			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item (not added to the menu)
				SwipeMenuItem editItem = new SwipeMenuItem(
						getApplicationContext());
				editItem.setBackground(new ColorDrawable(Color.parseColor("#32A54C")));
				editItem.setWidth(dp2px(90));
				editItem.setIcon(R.drawable.edit_white);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.delete_white);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);

		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {

						if (index == 0) {
							// delete
							onDeletePillar(position);
						}
						// false : close the menu; true : not close the menu
						return false;
					}
				});

		// Tapping a row opens the editor for that entry and sends its position, which the editor
		// returns so onActivityResult replaces or removes that same entry.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(InspectionPitListActivity.this,
						InspectionPitsActivity.class);
				intent.putExtra("lease", lease);
				intent.putExtra("isOtherFeatures", isOtherFetures);
				intent.putExtra("position", position);
				intent.putExtra("choice", choice);
				// The cast selects the Serializable overload of putExtra.
				intent.putExtra("pits", (Serializable) listPit.get(position));
				if (fromActivity != null) {
					intent.putExtra("fromActivity", fromActivity);
				}

				if (moduleListingText != null) {
					intent.putExtra("title", "Pin of " + moduleListingText);
					intent.putExtra("moduleListingText", moduleListingText);
				}
				startActivityForResult(intent, RC_ADD_PINS);
			}
		});
	}

	/**
	 * Asks for confirmation before deleting; on yes the entry is removed, the list refreshed,
	 * every map overlay cleared and everything redrawn from the lease and the remaining entries.
	 */
	private void onDeletePillar(final int position) {
		final YesNoDialog askForDelete = new YesNoDialog(
				InspectionPitListActivity.this);
		askForDelete.setTitle(UMApp.getApp()
				.getResources().getString(R.string.app_name));
		askForDelete.setMessage("Are you sure you want to delete this Pins?");
		askForDelete.setRightText(R.string.yes);
		askForDelete.setLeftText(R.string.no);
		askForDelete.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askForDelete.dismiss();

				listPit.remove(position);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				googleMap.clear();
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

	private void initMap() {
		SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFrag.getMapAsync(this);
	}

	/**
	 * A fresh builder keeps points from earlier draws out of the camera fit. Lease pillars take
	 * precedence (DrawLeasePolygon then draws the pits too), then pits alone, and with neither the
	 * camera goes to the gujratLatitude/gujratLongitude point at zoom 6.
	 */
	private void drawPolygon() {
		builder = new LatLngBounds.Builder();
		if (lease != null && lease.getPillarlist() != null
				&& lease.getPillarlist().size() > 0) {

			DrawLeasePolygon();
		} else if (listPit != null && listPit.size() > 0) {

			DrawPitPolygon();
		} else {

			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(
					gujratLatitude, gujratLongitude), 6);
			googleMap.animateCamera(update);
		}
	}

	/**
	 * Returns "Unknown" for null or empty text, so a lease with no zone name shows "Dist. Unknown,
	 * ...".
	 */
	private String getValue(String cont) {
		if (cont == null || TextUtils.isEmpty(cont)) {
			return "Unknown";
		} else {
			return cont;
		}
	}

	/**
	 * Centres on the point at zoom 18 without animation, and does nothing before the map is ready.
	 */
	private void moveCamera(LatLng latLng) {

		if (googleMap != null) {
			// move camera at map center
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 18);
			googleMap.moveCamera(update);
		}
	}

	/**
	 * Back behaves like submit, so the caller always gets RESULT_OK with the current list.
	 */
	@Override
	public void onBackPressed() {
		onSubmitClick(null);
	}

	public void btnBackClick(View v) {
		onSubmitClick(v);
	}

	/**
	 * No "position" extra is sent, so the returned group takes the append branch in
	 * onActivityResult.
	 */
	public void onAddPits(View v) {
		// create and open Lease Inspection Pins information activity
		Intent intent = new Intent(this, InspectionPitsActivity.class);
		intent.putExtra("lease", lease);
		intent.putExtra("choice", choice);
		intent.putExtra("isOtherFeatures", isOtherFetures);
		if (fromActivity != null)
			intent.putExtra("fromActivity", fromActivity);

		if (moduleListingText != null) {
			intent.putExtra("title", "Pin of " + moduleListingText);
			intent.putExtra("moduleListingText", moduleListingText);
		}
		startActivityForResult(intent, RC_ADD_PINS);

	}

	/**
	 * The pin groups travel under the key chosen by PIN_INTENT_KEY[choice]; when the lease has
	 * pillars they are wrapped into a single PinInformation in a one-entry list under
	 * "lease_pin_information".
	 */
	public void showMapLocation(View v) {

		Intent intent = new Intent(this, ShowMapLocActivity.class);
		intent.putExtra(getResources().getStringArray(R.array.PIN_INTENT_KEY)[choice],
				listPit);
		intent.putExtra("choice", choice);
		if (fromActivity != null)
			intent.putExtra("fromActivity", fromActivity);

		if (lease != null && lease.getPillarlist() != null
				&& lease.getPillarlist().size() > 0) {

			PinInformation mPinInformation = new PinInformation();
			mPinInformation
					.setPins((ArrayList<Pillar>) lease.getPillarlist());
			ArrayList<PinInformation> listTemp = new ArrayList<PinInformation>();
			listTemp.add(mPinInformation);
			intent.putExtra("lease_pin_information", listTemp);
		}
		startActivity(intent);
	}

	private double gujratLatitude = 22.258652;
	private double gujratLongitude = 71.1923805;
	private DecimalFormat df = new DecimalFormat("##.####");

	/**
	 * Builds a marker icon from the map_marker layout labelled "number/index"; DrawPitPolygon
	 * passes (j + 1, i + 1), so the third pin of the second group reads "2/3".
	 */
	private BitmapDescriptor getMarker(int index, int number) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.map_marker, null);

		TypefaceTextView tvNumber = (TypefaceTextView) customView
				.findViewById(R.id.tfMarkerText);

		tvNumber.setText(String.valueOf(number + "/" + index));

		customView.setDrawingCacheEnabled(true);
		customView.buildDrawingCache();
		Bitmap bmp = createDrawableFromView(this, customView);

		return BitmapDescriptorFactory.fromBitmap(bmp);
	}

	/**
	 * Lays the view out at the screen size and draws it into an ARGB_8888 bitmap sized to the
	 * view's measured width and height.
	 */
	public Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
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
	 * Returns without a data intent. With a "position" extra, a group that still has pins replaces
	 * that entry and an empty one removes it; without it, only a non-empty group is appended.
	 * Removing entry 2 of 4 shifts the later rows up, and their labels renumber because getView
	 * numbers by position + 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data == null) {
			return;
		}

		if (requestCode == RC_ADD_PINS) {
			PinInformation mPinInformation = (PinInformation) data.getExtras()
					.getSerializable("pits");
			if (data.getExtras().containsKey("position")) {
				int position = data.getExtras().getInt("position");
				if (mPinInformation.getPins() != null
						&& mPinInformation.getPins().size() > 0) {

					listPit.set(position, mPinInformation);
				} else {
					listPit.remove(position);
				}
			} else {
				if (mPinInformation.getPins() != null
						&& mPinInformation.getPins().size() > 0) {
					listPit.add(mPinInformation);
				}
			}

			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
			
			// Clearing first keeps removed or edited groups from leaving their old polygons and
			// markers on the map.
			googleMap.clear();
			drawPolygon();
		}
	}

	/**
	 * Shared across DrawLeasePolygon and DrawPitPolygon so a camera fit covers both the lease
	 * outline and the pit pins.
	 */
	LatLngBounds.Builder builder = new LatLngBounds.Builder();

	/**
	 * Only entries with three or more pins become polygons, each with one numbered marker per pin;
	 * area and count add up just the drawn ones. With pin counts 4, 2 and 3, entries 1 and 3 are
	 * drawn and the header reads "Area of 2 Pits".
	 */
	public void DrawPitPolygon() {
		if (listPit.size() > 0) {
			int[] polygonColor = getPitPolygonColor();
			double total = 0;
			final int N = listPit.size();
			int iconCount = 0;
			for (int i = 0; i < N; i++) {
				PinInformation mPinInformation = listPit.get(i);
				ArrayList<Pillar> listPillar = mPinInformation.getPins();

				if (listPillar.size() >= 3) {
					pillarPolygonOptions = new PolygonOptions();
					for (int j = 0; j < listPillar.size(); j++) {
						LatLng latLng = new LatLng(
								listPillar.get(j).getLatitude(), listPillar
										.get(j).getLongitude());
						// set polygon options
						pillarPolygonOptions.add(latLng);
						googleMap
								.addMarker(
										new MarkerOptions().position(latLng)
												.icon(getMarker(j + 1, i + 1)));
						builder.include(latLng);
					}
					polygon = googleMap.addPolygon(pillarPolygonOptions);
					// getPitPolygonColor returns the stroke colour at index 0 and the fill colour
					// at index 1.
					polygon.setFillColor(getResources().getColor(
							polygonColor[1]));
					polygon.setStrokeColor(getResources().getColor(
							polygonColor[0]));
					polygon.setStrokeWidth(2);

					total += listPit.get(i).getArea();
					iconCount++;
				}
			}
			// A zero total hides the area row even when polygons were drawn.
			if (total != 0) {
				tfLeaseArea.setText(String.format("Area of %s Pits", iconCount));

				tvArea.setText(df.format(total) + " m\u00B2");

				llAreaLocation.setVisibility(View.VISIBLE);
			} else {
				llAreaLocation.setVisibility(View.GONE);
			}

			LatLngBounds mCenterBound = null;
			// build throws IllegalStateException when no point was included, e.g. every entry has
			// fewer than three pins and the lease had no pillars; the camera then stays where it
			// is.
			try {
				mCenterBound = builder.build();
			} catch (IllegalStateException e) {
				mCenterBound = null;
			}
			if (mCenterBound != null) {
				// The second argument is padding in pixels around the bounds, not a zoom level.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
						mCenterBound, 18));
			}
		} else {

			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(
					gujratLatitude, gujratLongitude), 6);
			googleMap.animateCamera(update);
		}
	}

	/**
	 * Outlines the lease pillars in the lease colours, without markers, and adds their points to
	 * builder so a later pit fit includes the boundary. Without pits the camera goes to the
	 * fallback point at zoom 6 rather than to the lease.
	 */
	public void DrawLeasePolygon() {

		if (lease == null) {
			return;
		}

		if (lease.getPillarlist() == null) {
			return;
		}

		if (lease.getPillarlist().size() == 0) {
			return;
		}

		// set lease information
		ArrayList<Pillar> listPillar = (ArrayList<Pillar>) lease
				.getPillarlist();

		if (listPillar.size() > 0) {
			pillarPolygonOptions = new PolygonOptions();
			for (int j = 0; j < listPillar.size(); j++) {
				LatLng latLng = new LatLng(listPillar.get(j).getLatitude(),
						listPillar.get(j).getLongitude());
				// set polygon options
				pillarPolygonOptions.add(latLng);

				builder.include(latLng);
			}
			polygon = googleMap.addPolygon(pillarPolygonOptions);
			polygon.setFillColor(getResources().getColor(R.color.lease_line_trans));
			polygon.setStrokeColor(getResources().getColor(R.color.lease_line));
			polygon.setStrokeWidth(2);
			builder.build();
			if (listPit != null && listPit.size() > 0) {
				DrawPitPolygon();
			} else {
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
						new LatLng(gujratLatitude, gujratLongitude), 6);
				googleMap.animateCamera(update);
			}
		}
	}

	/**
	 * v is not read, which lets onBackPressed pass null.
	 */
	public void onSubmitClick(View v) {

		Intent intent = new Intent();
		intent.putExtra("pit_information", listPit);
		setResult(RESULT_OK, intent);
		finish();
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Satellite view and the my-location button are set before the first draw; this is the first
	 * point where drawing methods can use googleMap.
	 */
	@Override
	public void onMapReady(GoogleMap arg0) {
		googleMap = arg0;

		// set map type
		googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

		// Enable MyLocation Button in the Map
		googleMap.setMyLocationEnabled(true);

		drawPolygon();
	}

	/**
	 * Converts density-independent pixels to whole pixels, e.g. 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Reads listPit directly, so every change to the list must be followed by
	 * notifyDataSetChanged; item ids are just positions.
	 */
	class PitListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (listPit != null)
				return listPit.size();
			return 0;
		}

		@Override
		public PinInformation getItem(int position) {
			return listPit.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_add_pit, null);
				new ViewHolder(convertView);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			ArrayList<Pillar> listPin = getItem(position).getPins();
			String strPinItem;

			// Builds a label such as "Pit 1 (5 Pins)" for the first entry holding five pins when
			// moduleListingText is "Pit".
			if (moduleListingText != null)
				strPinItem = moduleListingText + " %s (%s Pins)";
			else
				strPinItem = getResources().getStringArray(
						R.array.Pin_Information_Item)[choice] + " %s (%s Pins)";

			holder.tvPitInfo.setText(String.format(strPinItem, position + 1,
					listPin.size()));
			// Only choice 4 shows the entry's feature text, through getValue so a missing feature
			// reads "Unknown".
			if (choice == 4) {
				holder.tvOtherFeatures.setText(getValue(listPit
						.get(position).getFeature()));
				holder.tvOtherFeatures.setVisibility(View.VISIBLE);
			} else {
				holder.tvOtherFeatures.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * The constructor stores itself as the view's tag, which is why getView discards the new
		 * object and reads it back with getTag.
		 */
		class ViewHolder {

			TextView tvPitInfo;
			TextView tvOtherFeatures;

			public ViewHolder(View view) {
				tvPitInfo = (TextView) view.findViewById(R.id.tvPitInfo);
				tvOtherFeatures = (TextView) view.findViewById(R.id.tvOtherFeatures);
				view.setTag(this);
			}
		}
	}

	public String getPitMessage() {
		return "Please add alteast ONE Pit information";
	}
	/**
	 * Maps choice to a pair of colour resource ids; 0 and any value outside 1 to 4 fall to the
	 * default pit colours.
	 */
	public int[] getPitPolygonColor() {
		int[] polygonColor = new int[2];
		switch (choice) {
			default: {
				polygonColor[0] = R.color.lease_line_pit;
				polygonColor[1] = R.color.lease_line_pit_trans;
			}
			break;
			case 1:
				polygonColor[0] = R.color.lease_line_stock;
				polygonColor[1] = R.color.lease_line_stock_trans;
				break;
			case 2:
				polygonColor[0] = R.color.lease_line_waste;
				polygonColor[1] = R.color.lease_line_waste_trans;
				break;
			case 3:
				polygonColor[0] = R.color.lease_line_plant;
				polygonColor[1] = R.color.lease_line_plant_trans;
				break;
			case 4: {
				polygonColor[0] = R.color.lease_line_features;
				polygonColor[1] = R.color.lease_line_features_trans;
			}
		break;
		}
		return polygonColor;
	}
}
