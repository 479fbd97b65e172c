/*
 * Collects one Stokiest model across several child screens and then sends it or stores it.
 * onCreate reads the extras and builds the location client, and initControls unpacks a restored
 * draft's JSON lists, redraws its photos and sets each section's checkbox from the model. Each
 * section opens another activity with its own request code, and onActivityResult writes the
 * returned data into stokiest and refreshes that section. Location updates run from onConnected
 * until onPause; the latest fix fills the on-screen coordinates and is copied into the model on
 * submit. onSubmitClick then either writes a draft to the local database or runs the upload and
 * handles its result codes.
 */
package com.fendevel.smartcity311.fieldapp.stockiest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.ShowPhotoActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.StockiestMenuActivity;
import com.fendevel.smartcity311.fieldapp.approvedlease.ViewLeaseActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.CreateFSOrderOfficerActivity;
import com.fendevel.smartcity311.fieldapp.leaseinspection.InspectionPitListActivity;
import com.fendevel.smartcity311.model.Stokiest;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.InnerUser;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.network.result.Stockiestreport;
import com.fendevel.smartcity311.tasks.CreateStokiestInspectionTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.JSONParser;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Fills a stockiest inspection or, with "forNoticeForm", a stockiest notice. An inspection takes
 * the stockiest (picked from the approved stockiests), a site photo, the stock yard boundary and
 * mineral stacks, the StokiestForm details and the officers; a notice takes the inspection report
 * it follows, titled photos, the StokiestForm notice details and the officers. Both take the
 * current location, then are saved as a local draft (the "data" extra, with
 * "is_from_draft_list", brings one back) or sent with CreateStokiestInspectionTask.
 */
public class CreateNewStokiestInspection extends RoboFragmentActivity implements OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * RoboGuice fills these views from the layout once setContentView runs in onCreate, so they
	 * are usable in initControls but not before.
	 */
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.tvLatitude)
	private TextView tvLatitude;
	@InjectView(R.id.tvLongitude)
	private TextView tvLongitude;
	@InjectView(R.id.cbLocation)
	private CheckBox cbLocation;
	@InjectView(R.id.llForInspectionContainer)
	private LinearLayout llForInspectionContainer;
	@InjectView(R.id.tvSelectStockiest)
	private TextView tvSelectStockiest;
	@InjectView(R.id.cbSelectStockiest)
	private CheckBox cbSelectStockiest;
	@InjectView(R.id.llBoardItem)
	private LinearLayout llBoardItem;
	@InjectView(R.id.llBoardPhotosContainer)
	private LinearLayout llBoardPhotosContainer;
	@InjectView(R.id.cbPhotoBoard)
	private CheckBox cbPhotoBoard;
	@InjectView(R.id.cbStockYardArea)
	private CheckBox cbStockYardArea;
	@InjectView(R.id.cbStockArea)
	private CheckBox cbStockArea;
	@InjectView(R.id.llSelectStockiestReport)
	private LinearLayout llSelectStockiestReport;
	@InjectView(R.id.tvSelectStockiestReportId)
	private TextView tvSelectStockiestReportId;
	@InjectView(R.id.cbSelectStockiestReport)
	private CheckBox cbSelectStockiestReport;
	@InjectView(R.id.llMainOtherPhotoContainer)
	private LinearLayout llMainOtherPhotoContainer;
	@InjectView(R.id.llOtherPhotosContainer)
	private LinearLayout llOtherPhotosContainer;
	@InjectView(R.id.llOtherItem)
	private LinearLayout llOtherItem;
	@InjectView(R.id.cbPhotoOther)
	private CheckBox cbPhotoOther;
	@InjectView(R.id.tvReportForm)
	private TextView tvReportForm;
	@InjectView(R.id.cbReportForm)
	private CheckBox cbReportForm;
	@InjectView(R.id.cbSelectOfficer)
	private CheckBox cbSelectOfficer;
	@InjectView(R.id.tvSelectOfficer)
	private TextView tvSelectOfficer;
	@InjectView(R.id.tvSelectOfficerLabel)
	private TextView tvSelectOfficerLabel;
	@InjectView(R.id.tvSubmit)
	private TextView tvSubmit;

	/**
	 * Each child screen gets its own request code so onActivityResult can tell which section's
	 * data came back; the values only need to differ from one another.
	 */
	private final int RC_GET_IMAGE = 87;
	private final int RC_GET_FORM = 71;
	private final int RC_GET_STOCK_YARD = 41;
	private final int RC_GET_STOCK_AREA = 73;
	private final int RC_GET_LEASE = 90;
	private final int RC_GET_STOKIEST_REPORT = 94;
	private final int RC_GET_SELECTED_OFFICERS = 95;

	/**
	 * The one model that every section edits. It may be a restored draft, and on RC_GET_FORM it is
	 * replaced by the copy StokiestForm sends back.
	 */
	private Stokiest stokiest;
	private String title = "";
	/**
	 * Chooses between the inspection layout and the notice layout, and decides which fields submit
	 * requires.
	 */
	private boolean forNoticeForm;
	/**
	 * True whenever the "is_from_draft_list" key is present, whatever its value; backToMenu uses
	 * it to decide where to go.
	 */
	private boolean isFromDraft = false;
	/**
	 * The newest fix from onLocationChanged. It stays null until the first fix arrives, and while
	 * it is null, both draft and submit are blocked for a model that has no coordinates.
	 */
	private Location myLocation;
	/**
	 * Hands a photo path to setImageContainer or setOtherImageContainer, both for a new camera
	 * result and while initControls redraws a draft.
	 */
	private String imagePath;
	/**
	 * Set in onClick just before the camera opens, so the camera result is routed either to the
	 * site photo or to the notice photos.
	 */
	private String pictureType;
	/**
	 * Asked for before the camera opens and read by setOtherImageContainer when the photo comes
	 * back, so a new notice photo always arrives with a title.
	 */
	private String noticeTitle;
	// Parallel lists; new photos go in at index 0, matching the child order of
	// llOtherPhotosContainer.
	private ArrayList<String> noticeImageList = new ArrayList<String>();
	private ArrayList<String> noticeImageTitleList = new ArrayList<String>();
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private ProgressDialog pd;
	private CreateStokiestInspectionTask createStokiestInspectionTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_stokiest_inspection_form);
		Bundle extra = getIntent().getExtras();
		// Missing extras leave the defaults: an empty title, a new model, an inspection rather
		// than a notice, and not from a draft.
		if (extra != null) {
			title = extra.getString("title", "");
			if (extra.containsKey("data")) {
				// A draft arrives here as a serialized Stokiest; initControls later fills in the
				// lists kept in its JSON.
				stokiest = (Stokiest) extra.getSerializable("data");
			}
			forNoticeForm = extra.getBoolean("forNoticeForm", false);
			isFromDraft = extra.containsKey("is_from_draft_list");
		}
		// High-accuracy updates; they start only once the client connects after onStart.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(500);
		mLocationRequest.setFastestInterval(1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
		// initControls runs last because it needs the injected views and the extras read above.
		initControls();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sending needs the network; a draft can be saved without it.
		tvSubmit.setVisibility(EnvironmentUtils.isNetworkConnected() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting leads to onConnected, which starts the updates; onStop disconnects again.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGoogleApiClient.isConnected()) {
			// Updates stop while the screen is paused. removeLocationUpdates needs a connected
			// client, which is why the check comes first.
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Skips empty callbacks so that myLocation keeps the last real fix.
		if (location == null) {
			return;
		}
		myLocation = location;
		// Coordinates restored from a draft stay on screen.
		if (TextUtils.isEmpty(stokiest.getLatitude())) {
			cbLocation.setChecked(true);
			tvLatitude.setText(location.getLatitude() + "");
			tvLongitude.setText(location.getLongitude() + "");
		}
	}

	private void initControls() {
		// An empty title keeps the layout's own text.
		if (title != null && !title.isEmpty()) {
			tfTitle.setText(title);
		}
		// A new form starts from an empty model. From here on stokiest is not null, which
		// onLocationChanged and the click handlers rely on.
		if (stokiest == null) {
			stokiest = new Stokiest();
		}
		stokiest.setForNoticeForm(forNoticeForm);
		// Inspection and notice show different sections: either the stockiest, site photo, yard
		// and stack sections, or the report picker and notice photos.
		if (forNoticeForm) {
			llForInspectionContainer.setVisibility(View.GONE);
			llSelectStockiestReport.setVisibility(View.VISIBLE);
			llMainOtherPhotoContainer.setVisibility(View.VISIBLE);
			tvReportForm.setText("Notice Form");
		} else {
			llForInspectionContainer.setVisibility(View.VISIBLE);
			llSelectStockiestReport.setVisibility(View.GONE);
			llMainOtherPhotoContainer.setVisibility(View.GONE);
			tvReportForm.setText("Inspection Form");
		}
		// A draft keeps its lists as JSON in extraInfoLatLongs (written in saveToDraft).
		if (stokiest.getExtraInfoLatLongs() != null && !stokiest.getExtraInfoLatLongs().isEmpty()) {
			// The JSON is read as a second Stokiest, and each list is copied only when present
			// (and, for the two pit lists, non-empty), so a draft without them keeps the model's
			// own values.
			Stokiest extra = JSONParser.unmarshall(stokiest.getExtraInfoLatLongs(), Stokiest.class);
			if (extra != null) {
				if (extra.getPitInformation() != null && extra.getPitInformation().size() > 0) {
					stokiest.setPitInformation(extra.getPitInformation());
				}
				if (extra.getMinningstock() != null && extra.getMinningstock().size() > 0) {
					stokiest.setMinningstock(extra.getMinningstock());
				}
				// The photo paths and titles are taken only as a pair, because they are parallel
				// lists read together by index.
				if (extra.getNoticeImagesList() != null && extra.getNoticeImagesListTitles() != null) {
					stokiest.setNoticeImagesList(extra.getNoticeImagesList());
					stokiest.setNoticeImagesListTitles(extra.getNoticeImagesListTitles());
				}
				if (extra.getUserIds() != null) {
					stokiest.setUserIds(extra.getUserIds());
				}
				if (extra.getOfficerslist() != null) {
					stokiest.setOfficerslist(extra.getOfficerslist());
				}
			}
		}
		// Saved coordinates win over live ones: once they are shown here, onLocationChanged no
		// longer overwrites them.
		if (!TextUtils.isEmpty(stokiest.getLatitude()) && !TextUtils.isEmpty(stokiest.getLongitude())) {
			cbLocation.setChecked(true);
			tvLatitude.setText(stokiest.getLatitude());
			tvLongitude.setText(stokiest.getLongitude());
		}
		// Only an inspection has a site photo. Its path is redrawn through setImageContainer,
		// which also writes it back into the model.
		if (!forNoticeForm && stokiest.getImagePath() != null) {
			imagePath = stokiest.getImagePath();
			setImageContainer();
		}
		if (forNoticeForm && stokiest.getNoticeImagesList() != null && stokiest.getNoticeImagesListTitles() != null) {
			// Added oldest first, so the newest ends up at index 0 again.
			for (int i = stokiest.getNoticeImagesList().size() - 1; i >= 0; i--) {
				noticeTitle = stokiest.getNoticeImagesListTitles().get(i);
				imagePath = stokiest.getNoticeImagesList().get(i);
				setOtherImageContainer();
			}
		}
		// Each section's text and checkbox are set from the model, so a restored draft shows which
		// parts are already done.
		showStockiest();
		showStockiestReport();
		cbStockYardArea.setChecked(stokiest.getPitInformation() != null && stokiest.getPitInformation().size() > 0);
		cbStockArea.setChecked(stokiest.getMinningstock() != null && stokiest.getMinningstock().size() > 0);
		cbReportForm.setChecked(stokiest.isOtherFormFilled());
		showOfficers();
		llBoardItem.setOnClickListener(this);
		llOtherItem.setOnClickListener(this);
	}

	private void showStockiest() {
		// The stockiest counts as chosen only when its number is non-empty; otherwise the prompt
		// shows and the checkbox clears.
		if (stokiest.getLeaseNo() != null && !stokiest.getLeaseNo().isEmpty()) {
			tvSelectStockiest.setText("Stockiest No: " + stokiest.getLeaseNo());
			cbSelectStockiest.setChecked(true);
		} else {
			tvSelectStockiest.setText("Click to select Stockiest");
			cbSelectStockiest.setChecked(false);
		}
	}

	private void showStockiestReport() {
		if (stokiest.getStokiestReportId() != null && !stokiest.getStokiestReportId().isEmpty()) {
			String text = "Stokiest Report #: " + stokiest.getStockiestRegOrderNo();
			if (stokiest.getLeaseName() != null) {
				text += "\nStockiest Name: " + stokiest.getLeaseName();
			}
			if (stokiest.getStockiestReportDate() != null) {
				// The report date is stored as whole seconds since the epoch (see
				// RC_GET_STOKIEST_REPORT), so it is multiplied by 1000 for Date; for example, 1000
				// becomes 1000000 milliseconds.
				text += "\nReport Date: " + UMApp.getApp().getStandardDate(
						new Date(Long.parseLong(stokiest.getStockiestReportDate()) * 1000), false);
			}
			tvSelectStockiestReportId.setText(text);
			cbSelectStockiestReport.setChecked(true);
		} else {
			tvSelectStockiestReportId.setText("Click to select Stockiest Report.");
			cbSelectStockiestReport.setChecked(false);
		}
	}

	private void showOfficers() {
		// An empty list counts as no officers, the same as null.
		boolean selected = stokiest.getOfficerslist() != null && stokiest.getOfficerslist().size() > 0;
		cbSelectOfficer.setChecked(selected);
		tvSelectOfficerLabel.setText(selected ? R.string.selected_officer_ : R.string.select_officer_);
		if (selected) {
			tvSelectOfficer.setText(stokiest.getOfficerslist().size() + " Officers selected");
		} else {
			tvSelectOfficer.setText(R.string.tap_select_quarry_officer);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the site photo row and the notice add row are given this listener, so anything
		// other than llBoardItem is the notice row.
		if (v.getId() == R.id.llBoardItem) {
			pictureType = "boardImage";
			openCamera();
		} else {
			pictureType = "noticeImage";
			// -1 means a new photo: the title is asked first, and the camera opens only after a
			// non-blank one is entered.
			askNoticeTitle(-1);
		}
	}

	private void openCamera() {
		Intent intent = new Intent(this, CamActivity.class);
		intent.putExtra("type", "extras.createeditpiller");
		intent.putExtra(CamActivity.EXTRA_ISMINEGUARD_ROADCHECKING, true);
		startActivityForResult(intent, RC_GET_IMAGE);
	}

	/**
	 * Asks for a notice photo's title: for a new photo (index -1) before the camera opens, or to
	 * rename the photo at index.
	 */
	private void askNoticeTitle(final int index) {
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
		alert.setTitle("Enter Photo Title");
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// A blank title is refused in both cases, so neither a new photo nor a renamed one
				// is left untitled.
				if (input.getText().toString().length() == 0) {
					alertMessage("Title of photo can't be blank");
				} else if (index < 0) {
					noticeTitle = input.getText().toString();
					openCamera();
				} else {
					// The index comes from the view's position, which matches the list order
					// because both the lists and the container insert at 0 and remove the same
					// index.
					noticeImageTitleList.set(index, input.getText().toString());
					// The photo row reuses its latitude text view as the title label.
					TextView tvTitle = (TextView) llOtherPhotosContainer.getChildAt(index).findViewById(R.id.tvLatitude);
					tvTitle.setText(input.getText().toString());
				}
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	private void alertMessage(String message) {
		AlertDialog alert = new AlertDialog(this);
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setMessage(message);
		alert.show();
	}

	// The single site photo sits at child 1 of its container, after the add item.
	private void setImageContainer() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the view is added to the container at the end.
		View view = li.inflate(R.layout.item_lease_picture, null);
		LinearLayout llCancleImage = (LinearLayout) view.findViewById(R.id.llCancleImage);
		view.findViewById(R.id.llLatLngContainer).setVisibility(View.GONE);
		view.findViewById(R.id.llAddImage).setVisibility(View.GONE);
		llBoardItem.setVisibility(View.GONE);
		// Writing the path into the model here covers both a new photo and one restored from a
		// draft.
		stokiest.setImagePath(imagePath);
		cbPhotoBoard.setChecked(true);
		llCancleImage.setVisibility(View.VISIBLE);
		llCancleImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing child 1 drops the photo view, and showing llBoardItem again lets a new
				// photo be taken.
				llBoardPhotosContainer.removeViewAt(1);
				llBoardItem.setVisibility(View.VISIBLE);
				if (stokiest.getImagePath() != null) {
					File file = new File(stokiest.getImagePath());
					if (file.exists()) {
						// The file is deleted from storage and the model's path is cleared, so a
						// draft saved afterwards has no site photo.
						file.delete();
					}
				}
				stokiest.setImagePath(null);
				cbPhotoBoard.setChecked(false);
			}
		});
		showPhoto((ImageView) view.findViewById(R.id.ivDocumentPic), imagePath, "Site Photo");
		llBoardPhotosContainer.addView(view, 1);
	}

	// Notice photos go in at child 0; the add item stays last and hides at five photos.
	private void setOtherImageContainer() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = li.inflate(R.layout.item_lease_picture, null);
		LinearLayout llCancleImage = (LinearLayout) view.findViewById(R.id.llCancleImage);
		LinearLayout llLatLngContainer = (LinearLayout) view.findViewById(R.id.llLatLngContainer);
		llLatLngContainer.setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tvLatitude)).setText(noticeTitle);
		view.findViewById(R.id.tvLogitutde).setVisibility(View.GONE);
		view.findViewById(R.id.llAddImage).setVisibility(View.GONE);
		llCancleImage.setVisibility(View.VISIBLE);
		// Path and title go in at index 0, the same position the view takes below, so list index
		// and child index stay equal.
		noticeImageList.add(0, imagePath);
		noticeImageTitleList.add(0, noticeTitle);
		cbPhotoOther.setChecked(true);
		llCancleImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read at click time, because earlier removals shift each row's
				// position.
				int childIndex = llOtherPhotosContainer.indexOfChild(view);
				llOtherPhotosContainer.removeViewAt(childIndex);
				// The path is fetched before the lists are trimmed, while childIndex still points
				// at this photo.
				File file = new File(noticeImageList.get(childIndex));
				if (file.exists()) {
					file.delete();
				}
				noticeImageList.remove(childIndex);
				noticeImageTitleList.remove(childIndex);
				// Any removal brings the count below five, so the add row is shown again.
				llOtherItem.setVisibility(View.VISIBLE);
				cbPhotoOther.setChecked(noticeImageList.size() > 0);
			}
		});
		llLatLngContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title row renames this photo; its current position is passed so that
				// askNoticeTitle changes the matching list entry.
				askNoticeTitle(llOtherPhotosContainer.indexOfChild(view));
			}
		});
		showPhoto((ImageView) view.findViewById(R.id.ivDocumentPic), imagePath, "Notice Photos");
		llOtherPhotosContainer.addView(view, 0);
		// Five photos is the cap: for instance, a fifth photo brings the size to 5 and hides the
		// add row until one is removed.
		if (noticeImageList.size() >= 5) {
			llOtherItem.setVisibility(View.GONE);
		}
	}

	private void showPhoto(ImageView imageView, final String path, final String photoTitle) {
		// The stored path is shown directly as a URI; tapping the image opens it full screen with
		// the given title.
		imageView.setImageURI(Uri.parse(path));
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateNewStokiestInspection.this, ShowPhotoActivity.class);
				intent.putExtra("extra.photo.url", path);
				intent.putExtra("extra.title", photoTitle);
				startActivity(intent);
			}
		});
	}

	public void btnBackClick(View v) {
		finish();
	}

	public void onStockiestSelectClick(View v) {
		// Selecting needs the server list, so without a connection the click goes no further.
		if (CheckupUtils.noInternet(this)) {
			return;
		}
		Intent intent = new Intent(this, ViewLeaseActivity.class);
		intent.putExtra("title", "Select Stockiest");
		intent.putExtra("type", "getLease");
		intent.putExtra("searchType", "Stockiest");
		// The current choice is passed along so the list can mark it.
		if (stokiest.getLease_id() != null && !TextUtils.isEmpty(stokiest.getLease_id())) {
			intent.putExtra("selectedLease", stokiest.getLease_id());
		}
		startActivityForResult(intent, RC_GET_LEASE);
	}

	public void onStockiestReportClick(View v) {
		if (CheckupUtils.noInternet(this)) {
			return;
		}
		Intent intent = new Intent(this, ViewStockiestInspections.class);
		intent.putExtra("title", "Select Stokiest Report");
		intent.putExtra("type", "getReport");
		intent.putExtra("forSelection", true);
		if (stokiest.getStokiestReportId() != null && !TextUtils.isEmpty(stokiest.getStokiestReportId())) {
			intent.putExtra("seletedReportId", stokiest.getStokiestReportId());
		}
		startActivityForResult(intent, RC_GET_STOKIEST_REPORT);
	}

	/**
	 * The stock yard and the mineral stacks both use the pit list screen; only the extras differ,
	 * and the result is told apart by request code.
	 */
	public void onStockYardAreaClicked(View v) {
		Intent intent = new Intent(this, InspectionPitListActivity.class);
		if (stokiest.getPitInformation() != null) {
			intent.putExtra("pit_information", stokiest.getPitInformation());
		}
		intent.putExtra("btnAddPitText", "Add New Stock Yard Boundary");
		intent.putExtra("title", "Stock Yard Boundary");
		intent.putExtra("moduleListingText", "Stock Yard Boundary");
		startActivityForResult(intent, RC_GET_STOCK_YARD);
	}

	public void onStockAreaClicked(View v) {
		Intent intent = new Intent(this, InspectionPitListActivity.class);
		if (stokiest.getMinningstock() != null) {
			intent.putExtra("pit_information", stokiest.getMinningstock());
		}
		intent.putExtra("btnAddPitText", "Add New Mineral Stacks");
		intent.putExtra("title", "Mineral Stack");
		intent.putExtra("moduleListingText", "Mineral Stack");
		// "choice" is set only for the mineral stacks.
		intent.putExtra("choice", 1);
		startActivityForResult(intent, RC_GET_STOCK_AREA);
	}

	public void onReportFromClicked(View v) {
		Intent intent = new Intent(this, StokiestForm.class);
		// The whole model goes to the form screen and comes back under RC_GET_FORM, where it
		// replaces this one.
		intent.putExtra("inspection_form", stokiest);
		intent.putExtra("forNoticeForm", forNoticeForm);
		startActivityForResult(intent, RC_GET_FORM);
	}

	public void onAddOfficerClick(View v) {
		Intent intent = new Intent(this, CreateFSOrderOfficerActivity.class);
		// Both the chosen officers and their ids are sent, so the picker can show the existing
		// choice.
		if (stokiest.getOfficerslist() != null)
			intent.putExtra("selected_users", stokiest.getOfficerslist());
		if (stokiest.getUserIds() != null)
			intent.putExtra("selected_ids", stokiest.getUserIds());
		startActivityForResult(intent, RC_GET_SELECTED_OFFICERS);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that returns no extras changes nothing, because every branch below reads
		// them.
		if (data == null || data.getExtras() == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (requestCode == RC_GET_FORM && bundle.containsKey("inspection_form")) {
			// Whatever StokiestForm returns replaces the model, including the lists and
			// coordinates it carried, so that screen must send back the full object it received.
			stokiest = (Stokiest) bundle.getSerializable("inspection_form");
			cbReportForm.setChecked(stokiest.isOtherFormFilled());
		} else if ((requestCode == RC_GET_STOCK_YARD || requestCode == RC_GET_STOCK_AREA) && bundle.containsKey("pit_information")) {
			ArrayList pits = (ArrayList) bundle.getSerializable("pit_information");
			// An empty returned list is stored as null, so the checkbox and a later draft treat
			// "none" the same way.
			boolean isAdded = pits != null && pits.size() > 0;
			if (requestCode == RC_GET_STOCK_YARD) {
				stokiest.setPitInformation(isAdded ? pits : null);
				cbStockYardArea.setChecked(isAdded);
			} else {
				stokiest.setMinningstock(isAdded ? pits : null);
				cbStockArea.setChecked(isAdded);
			}
		} else if (requestCode == RC_GET_IMAGE && bundle.containsKey(CamActivity.EXTRA_IMAGE_PATH)) {
			// pictureType, set before the camera opened, decides whether this is the one site
			// photo or another notice photo.
			imagePath = bundle.getString(CamActivity.EXTRA_IMAGE_PATH);
			if ("boardImage".equals(pictureType)) {
				setImageContainer();
			} else if ("noticeImage".equals(pictureType)) {
				setOtherImageContainer();
			}
		} else if (requestCode == RC_GET_LEASE) {
			// "delete" clears every stockiest field that the branch below sets, so the section
			// goes back to its prompt.
			if (bundle.containsKey("action") && "delete".equals(bundle.getString("action"))) {
				stokiest.setLease_id(null);
				stokiest.setLeaseNo(null);
				stokiest.setRegistrationDate(null);
				stokiest.setRegistrationNo(null);
				stokiest.setMinerals(null);
			} else if (bundle.containsKey("data")) {
				InnerLease lease = (InnerLease) bundle.getSerializable("data");
				stokiest.setLease_id(lease.getId());
				stokiest.setLeaseNo(lease.getNumber());
				stokiest.setRegistrationDate(lease.getStockiest_reg_order_date());
				stokiest.setRegistrationNo(lease.getStockiest_reg_order_no());
				if (lease.getMinerals() != null) {
					// The brackets are stripped from the list text to leave just the names, so
					// "[Sand, Gravel]" becomes "Sand, Gravel".
					stokiest.setMinerals(lease.getMinerals().toString().replace("[", "").replace("]", ""));
				}
			}
			showStockiest();
		} else if (requestCode == RC_GET_STOKIEST_REPORT) {
			if (bundle.containsKey("data")) {
				Stockiestreport report = (Stockiestreport) bundle.getSerializable("data");
				stokiest.setStokiestReportId(report.get_id());
				stokiest.setStockiestRegOrderNo(report.getLease().getStockiest_reg_order_no());
				stokiest.setLeaseName(report.getLease().getNameOfLessee());
				// created_at is kept as the text of its whole-second value; showStockiestReport
				// multiplies it by 1000.
				stokiest.setStockiestReportDate("" + report.getCreated_at());
			}
			showStockiestReport();
		} else if (requestCode == RC_GET_SELECTED_OFFICERS) {
			// Replaces both lists, even with null when the picker returns none; showOfficers
			// treats null and empty alike.
			stokiest.setOfficerslist((ArrayList<InnerUser>) bundle.getSerializable("selected_users"));
			stokiest.setUserIds((ArrayList<String>) bundle.getSerializable("selected_ids"));
			showOfficers();
		}
	}

	/**
	 * Draft and submit share this handler; both wait for a location fix. Sending also needs the
	 * stockiest (or, for a notice, the inspection report) and the network.
	 */
	public void onSubmitClick(View v) {
		// The live fix fills the model only when it has no coordinates yet, so a draft keeps the
		// place where it was started.
		if (TextUtils.isEmpty(stokiest.getLatitude()) || TextUtils.isEmpty(stokiest.getLongitude())) {
			if (myLocation == null) {
				alertMessage("Please wait while your current location is load.");
				return;
			}
			stokiest.setLatitude(myLocation.getLatitude() + "");
			stokiest.setLongitude(myLocation.getLongitude() + "");
		}
		// Notice forms copy the coordinates into the notice fields and take the photo lists from
		// the screen, so what is sent or saved matches what is shown.
		stokiest.setForNoticeForm(forNoticeForm);
		if (forNoticeForm) {
			stokiest.setNoticelatitude(stokiest.getLatitude());
			stokiest.setNoticelongitude(stokiest.getLongitude());
			stokiest.setNoticeImagesList(noticeImageList);
			stokiest.setNoticeImagesListTitles(noticeImageTitleList);
		}
		// A draft is saved before the stockiest and report checks, so an unfinished form can still
		// be stored.
		if (v.getId() == R.id.tvDraft) {
			saveToDraft();
			return;
		}
		if (!forNoticeForm && TextUtils.isEmpty(stokiest.getLease_id())) {
			alertMessage("Please select Stockiest.");
			return;
		}
		if (forNoticeForm && TextUtils.isEmpty(stokiest.getStokiestReportId())) {
			alertMessage("Please select Stockiest Report.");
			return;
		}
		// Sending goes ahead only when CheckupUtils.noInternet reports a connection.
		if (!CheckupUtils.noInternet(this)) {
			createStokiestInspection();
		}
	}

	private void saveToDraft() {
		// The draft date uses the standard date text; geUTCFormattedDate later reads it back with
		// the pattern dd-MMM-yyyy hh:mm a.
		stokiest.setDate(UMApp.getApp().getStandardDate(Calendar.getInstance().getTime(), false));
		stokiest.setUserId(UMApp.getApp().getPrefs().getUserID());
		// getPitString supplies the JSON that initControls unpacks again when the draft is opened.
		stokiest.setExtraInfoLatLongs(stokiest.getPitString());
		try {
			// createOrUpdate inserts a new draft or updates the row of a reopened one. A database
			// failure is only printed, and no message is shown.
			UMApp.getApp().getDbHelper().createOrUpdate(stokiest);
			FlurryAgent.logEvent("Stockiest Inspection - Report saved to draft");
			final AlertDialog alert = new AlertDialog(this);
			alert.setTitle(getResources().getString(R.string.app_name));
			alert.setMessage("Your inspection has been saved to draft.");
			alert.setOkButtonListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					backToMenu();
				}
			});
			alert.show();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// From the draft list the screen just closes back to it; otherwise it returns to the menu.
	private void backToMenu() {
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing menu screen and drops the screens above
		// it.
		if (!isFromDraft) {
			Intent intent = new Intent(this, StockiestMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	private void createStokiestInspection() {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.msg_please_wait));
		pd.show();
		// The callback reads the result back from this field, so the task must be stored here
		// before it is executed.
		createStokiestInspectionTask = new CreateStokiestInspectionTask(this, new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
				// Nothing is shown if the screen is closing or the task was cancelled.
				if (isFinishing() || cancelled) {
					return;
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				SimpleResult result = createStokiestInspectionTask.getResult();
				if (success) {
					FlurryAgent.logEvent("Stockiest Inspection - Report Submitted");
					// A sent draft leaves the draft list.
					try {
						// Sending succeeded, so the local draft row of this model is removed by
						// its id; a database error here is only printed, and the success message
						// still shows.
						UMApp.getApp().getDbHelper().deleteById(Stokiest.class, stokiest.getId());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					final AlertDialog alert = new AlertDialog(CreateNewStokiestInspection.this);
					alert.setTitle(getString(R.string.app_name));
					// The server's message is preferred, with the built-in text as a fallback.
					alert.setMessage(result.getMessage() != null ? result.getMessage() : getResources().getString(R.string.report_submitted));
					alert.setOkButtonListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							backToMenu();
						}
					});
					alert.show();
				} else if (result != null && result.getError() != null && result.getError().getCode() == 104) {
					String url = result.getError().getMessage();
					if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
						url = "http://" + url;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else if (result != null && result.getError() != null && result.getError().getCode() == 302) {
					AlertDialog dialog = new AlertDialog(CreateNewStokiestInspection.this);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setMessage(result.getError().getMessage());
					dialog.setOkButtonListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							UMApp.getApp().getPrefs().setLogged(false);
							Intent intent = new Intent(CreateNewStokiestInspection.this, StartActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
					dialog.show();
				} else {
					// Any other failure, including no result at all, shows the server's error text
					// or else the generic create-report message.
					AlertDialog dialog = new AlertDialog(CreateNewStokiestInspection.this);
					dialog.setTitle(getString(R.string.app_name));
					if (result != null && result.getError() != null && result.getError().getMessage() != null) {
						dialog.setMessage(result.getError().getMessage());
					} else {
						dialog.setMessage(R.string.error_create_report);
					}
					dialog.show();
				}
			}
		});
		// A draft sends the time it was made, in UTC.
		if (stokiest.getDate() != null && !TextUtils.isEmpty(stokiest.getDate())) {
			// A draft date that does not match the expected pattern throws ParseException, which
			// is printed, and the task is then sent with no offline date.
			try {
				createStokiestInspectionTask.setOfflineDate(geUTCFormattedDate(stokiest.getDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		createStokiestInspectionTask.setStokiestInspection(stokiest);
		// THREAD_POOL_EXECUTOR lets this upload run alongside other AsyncTasks instead of waiting
		// behind them on the serial default.
		createStokiestInspectionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The text is parsed in the device's default time zone and written in UTC, so the time shifts
	 * by the zone offset: 02:30 PM on a device five and a half hours ahead of UTC becomes
	 * 09:00:00, and then "+00:00" is appended.
	 */
	private String geUTCFormattedDate(String dateString) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
		Date date = sdf.parse(dateString);
		SimpleDateFormat sdfUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdfUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdfUtc.format(date) + "+00:00";
	}
}
