/*
 * Shows one truck-checking spot report in detail and lets the viewer bookmark it, comment on it,
 * delete their own comments or the whole report, share it and open its location. onCreate reads
 * the report and list-state flags from intent extras. initControls fills the views from the
 * SpotReport and, once the map frame is laid out, sizes the map and places a marker through
 * onMapReady. When only an id arrives, updateIssues fetches the report and reruns initControls.
 * Bookmark, comment and delete actions run network tasks that share one ProgressDialog field,
 * update spotReportDetail and set change flags that onBackPressed turns into a result for the
 * opening list.
 */
package com.fendevel.smartcity311.fieldapp.roadcheckin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.AddCommentActivity;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.MapActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.ProfileDetailActivity;
import com.fendevel.smartcity311.fieldapp.flyingsquad.ViewFSOrderOfficerActivity;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.ViewMultiplePhotosActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.BookmarkIssueTask;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.DeleteCommentTask;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerMenu;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.network.result.SpotReport;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.DeleteReportTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.RoadCheckinDetailTask;
import com.fendevel.smartcity311.utils.ImageCache;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Implements OnMapReadyCallback so initMap can pass this activity to getMapAsync and receive the
 * ready map in onMapReady.
 */
public class RoadDetailActivity extends RoboFragmentActivity implements
		OnMapReadyCallback {
	/**
	 * The same text "extra.issue.id" is also written as a literal in onCreate and onCommentClick,
	 * so changing the value here alone would break those lookups.
	 */
	public static String EXTRA_ISSUE_ID = "extra.issue.id";
	/**
	 * Holds the bookmark state the opening list knew. onCreate copies it into both isBookmarked
	 * and isSeverBookmarked, and onBackPressed sends the current state back under this same key.
	 */
	public static String EXTRA_LEASE_IS_BOOKMARK = "extra.lease.is.bookmarked";
	public static String EXTRA_IS_MY_REPORT = "extra.is.my.report";
	/**
	 * Carries the report's latest comments into the activity and, when comments changed, back out
	 * again in onBackPressed.
	 */
	public static String EXTRA_LEASE_COMMENT = "extra.lease.comments";

	public static String EXTRA_ISSUE = "extra.issue";
	public static final String EXTRA_PHOTO_URL = "extra.photo.url";
	public static final int RC_INNER_DETIALS = 88;
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	/**
	 * Key for the report id in the launching intent and in every result intent, including the one
	 * built after a report is deleted.
	 */
	public static String EXTRA_LEASE_REPORT_ID = "extra.lease.report.id";
	private static final SimpleDateFormat formatter = new SimpleDateFormat(
			"dd MMMM yyyy");

	@InjectView(R.id.ibBack)
	private ImageButton ibBack;
	@InjectView(R.id.tvZoneName)
	private TextView tvZoneName;
	@InjectView(R.id.tvWardName)
	private TextView tvWardName;
	@InjectView(R.id.tvPostUsername)
	private TextView tvPostUsername;
	@InjectView(R.id.ivPostImage)
	private ImageView ivPostImage;
	@InjectView(R.id.tfTitle)
	private TextView tfTitle;
	@InjectView(R.id.tfDescription)
	private TextView tfDescription;
	@InjectView(R.id.tfCurrentLocation)
	private TextView tfCurrentLocation;
	@InjectView(R.id.tfPenalty)
	private TextView tfPenalty;
	@InjectView(R.id.btnBookmark)
	private ImageView btnBookmark;
	@InjectView(R.id.btnComment)
	private ImageView btnComment;
	@InjectView(R.id.flMap)
	private FrameLayout flMap;
	@InjectView(R.id.tvDate)
	private TextView tvDate;
	@InjectView(R.id.llCommentContainer)
	private LinearLayout llCommentContainer;
	@InjectView(R.id.tvTotalImages)
	private TextView tvTotalImages;
	@InjectView(R.id.fabDelete)
	private ImageView fabDelete;
	@InjectView(R.id.tvSelectedOfficer)
	private TextView tvSelectedOfficer;
	@InjectView(R.id.llPicBadgeCount)
	private LinearLayout llPicBadgeCount;
	@InjectView(R.id.ivRoute)
	private ImageView ivRoute;
	@InjectView(R.id.llPenaltyRoot)
	private LinearLayout llPenaltyRoot;

	private ProgressDialog pd;

	@InjectView(R.id.ivMore)
	private ImageView ivMore;
	@InjectView(R.id.tvDeliveryChallanStatus)
	private TextView tvDeliveryChallanStatus;
	@InjectView(R.id.tvDeliveryChallanReason)
	private TextView tvDeliveryChallanReason;
	@InjectView(R.id.tvDeliveryChallanStatusLabel)
	private TextView tvDeliveryChallanStatusLabel;
	@InjectView(R.id.tvRoyaltyPassStatus)
	private TextView tvRoyaltyPassStatus;
	@InjectView(R.id.tvRoyaltyPassReason)
	private TextView tvRoyaltyPassReason;
	@InjectView(R.id.tvRoyaltyPassStatusLabel)
	private TextView tvRoyaltyPassStatusLabel;
	@InjectView(R.id.llOverloadedContainer)
	private LinearLayout llOverloadedContainer;
	@InjectView(R.id.tvOverloadedStatus)
	private TextView tvOverloadedStatus;
	@InjectView(R.id.tvActualWeight)
	private TextView tvActualWeight;
	@InjectView(R.id.llRoyaltyPassContainer)
	private LinearLayout llRoyaltyPassContainer;
	private Boolean isMyReport;

	/**
	 * Null until onMapReady runs; moveCamera checks it, so a call made before the map is ready
	 * does nothing.
	 */
	private GoogleMap googleMap;
	private String title;
	private boolean isMine = false;
	/**
	 * The list type from the "type" extra. onBackPressed checks whether it contains "bookmarked"
	 * or "commented" to decide whether to report the row as deleted.
	 */
	private String type;
	/**
	 * The report being shown. It comes from the "data" extra or from updateIssues, and most click
	 * handlers read it without a null check, so they rely on one of those two having set it.
	 */
	private SpotReport spotReportDetail;
	/**
	 * Mirror of the report's latest comments that onBackPressed returns and checkEmptyData tests.
	 * It is reassigned after each comment add, comment delete or fetch, and then points at the
	 * report's own list.
	 */
	private ArrayList<InnerComment> innerComments;
	private BookmarkIssueTask bookmarkIssueTask;
	/**
	 * Copied from the report in initControls before the layout listener fires, so that onMapReady,
	 * which runs later, can place the marker.
	 */
	private double lat = 0;
	private double lng = 0;
	/**
	 * Request code for AddCommentActivity; onActivityResult acts only on this code.
	 */
	private final int RC_COMMENT = 84;
	private RoadCheckinDetailTask taskDetail;
	/**
	 * Passed to RoadCheckinDetailTask together with the report id when the report is fetched; it
	 * stays null when the extra is absent.
	 */
	private String notificationId;

	int inspectionPosition;
	private DeleteCommentTask deleteCommentTask;
	private GoogleApiClient mGoogleApiClient;
	public boolean contentChanged = false;
	/**
	 * Index into the report's latest comments, taken from the tapped row's tag. deleteCommentTask
	 * reads the comment id at this index and, after success, removes the same index.
	 */
	private int lastCommentDeleteid = 0;
	private boolean isCommentDataChanged = false;
	/**
	 * isBookmarked is the state shown now, and isSeverBookmarked is the state when the report was
	 * opened or fetched. isBookmarkedChanged compares the two.
	 */
	private Boolean isBookmarked = false;
	private Boolean isSeverBookmarked = false;
	/**
	 * Starts as "" so that the isEmpty check in onCreate is true when no id extra is given, and no
	 * fetch is started.
	 */
	private String setIdToFindDetails = "";

	/**
	 * Opens a report from a road check-in list with the extras onCreate reads. Ownership compares the
	 * author id with the logged-in id, ignoring case.
	 */
	public static Intent newIntent(Context context, SpotReport report, String type) {
		Intent i = new Intent(context, RoadDetailActivity.class);
		i.putExtra(EXTRA_LEASE_REPORT_ID, report.get_id());
		i.putExtra(EXTRA_LEASE_IS_BOOKMARK, report.isBookmarked());
		i.putExtra(EXTRA_LEASE_COMMENT, report.getLatestComments());
		i.putExtra(EXTRA_IS_MY_REPORT, report.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID()));
		// The SpotReport travels as a Serializable under "data", which onCreate casts back. "type"
		// later decides which action onBackPressed reports.
		i.putExtra("data", report);
		i.putExtra("type", type);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_detail);

		// Every extra is optional; a missing key leaves its field at the default declared above.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("title"))
				title = bundle.getString("title");
			if (bundle.containsKey("mine"))
				isMine = bundle.getBoolean("mine", false);

			if (bundle.containsKey("type"))
				type = bundle.getString("type");

			if (bundle.containsKey("data"))
				spotReportDetail = (SpotReport) bundle.getSerializable("data");

			if (bundle.containsKey(RoadDetailActivity.EXTRA_LEASE_IS_BOOKMARK)) {
				// Both fields start equal, so isBookmarkedChanged is false until the user toggles
				// the bookmark.
				isBookmarked = bundle
						.getBoolean(RoadDetailActivity.EXTRA_LEASE_IS_BOOKMARK);
				this.isSeverBookmarked = this.isBookmarked;
			}

			if (bundle.containsKey(RoadDetailActivity.EXTRA_LEASE_COMMENT)) {
				// An unchecked cast: the list is read back as whatever Serializable was stored
				// under this key.
				innerComments = (ArrayList<InnerComment>) bundle
						.getSerializable(RoadDetailActivity.EXTRA_LEASE_COMMENT);
			}

			if (bundle.containsKey(RoadDetailActivity.EXTRA_IS_MY_REPORT)) {
				isMyReport = bundle
						.getBoolean(RoadDetailActivity.EXTRA_IS_MY_REPORT);
			}

			if (bundle.containsKey("extra.issue.id")) {
				setIdToFindDetails = bundle.getString("extra.issue.id");
			}

			if (bundle.containsKey("extra.issue.notification.id")) {
				notificationId = getIntent().getExtras().getString(
						"extra.issue.notification.id");
			}
		}

		// initControls runs even when no report was passed. In that case it only sets the title
		// and logs "No Data Passed".
		initControls();

		// A report that was passed in is shown as it is. Only when none came and an id did is the
		// report fetched, and the fetch callback then calls initControls again with the fetched
		// data.
		if (spotReportDetail == null)
			if (!setIdToFindDetails.isEmpty())
				updateIssues();
	}

	private void initControls() {

		tfTitle.setText(getResources().getString(R.string.detail));
		if (spotReportDetail != null) {
			// Only the user who posted the report may delete it.
			if (spotReportDetail.getUser() != null) {
				if (spotReportDetail
						.getUser()
						.getId()
						.equals(UMApp.getApp().getPrefs().getUserID()))
					fabDelete.setVisibility(View.VISIBLE);
				else
					fabDelete.setVisibility(View.GONE);
			}

			// The officer count line and its arrow are shown only when at least one officer is
			// listed. For example, 3 officers gives "Selected Officers: 3".
			if (spotReportDetail.getOfficerslist() != null
					&& (spotReportDetail.getOfficerslist().size() > 0))
				tvSelectedOfficer.setText("Selected Officers: "
						+ spotReportDetail.getOfficerslist().size());
			else {
				tvSelectedOfficer.setVisibility(View.GONE);
				ivMore.setVisibility(View.GONE);
			}

			// A null penalty hides the whole penalty row rather than showing empty text.
			if (spotReportDetail.getPenalty() != null)
				tfPenalty.setText(spotReportDetail.getPenalty());
			else
				llPenaltyRoot.setVisibility(View.GONE);

			// A raw list that collects every photo shown. It ends up as the tag of ivPostImage,
			// the form photoThumbClick expects to pass on to the photo viewer.
			final ArrayList photos = new ArrayList();
			if (spotReportDetail.getUser() != null) {
			String firstName = spotReportDetail.getUser().getFirst_name();
			String lastName = spotReportDetail.getUser().getLast_name();
			System.out.println("Spot id:" + spotReportDetail.get_id());
			// This capitalises the first letter of each name; an empty name stays empty.
			tvPostUsername.setText(UMApp.capitalize(firstName) + " "
					+ UMApp.capitalize(lastName));

			// Opens the poster's profile by user id. This listener is set only when the report has
			// a user.
			tvPostUsername.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(RoadDetailActivity.this,
							ProfileDetailActivity.class);
					intent.putExtra(ProfileDetailActivity.EXTRA_USERID,
							spotReportDetail.getUser().getId());
					startActivity(intent);
				}
			});
			}

			// created_at is a string of seconds; multiplying by 1000 gives the milliseconds Date
			// needs, so "60" becomes 60000. A null or non-numeric value makes Long.parseLong throw
			// NumberFormatException.
			Date Postcommentdatetime = new Date(
					Long.parseLong(spotReportDetail.getCreated_at()) * 1000);
			String finalDate = UMApp.getApp().getStandardDate(
					Postcommentdatetime, false);
			tvDate.setText(finalDate);
			// check the verifing status of royalty pass and delivery challan
			if ((spotReportDetail.getDelivery_challan_code() == null && spotReportDetail
					.getRoyalty_pass_code() == null)
					|| (spotReportDetail.getDelivery_challan_code() != null && spotReportDetail
							.getRoyalty_pass_code() != null)) {

				// Royalty pass verifying status
				if (spotReportDetail.getRoyalty_pass_code() != null
						&& (!spotReportDetail.getRoyalty_pass_code().isEmpty())) {
					// This branch runs when both codes are null or both are set. Here a missing or
					// empty royalty code still shows "Not Verified" in red instead of hiding the
					// row. For example, when both codes are empty strings, both rows read "Not
					// Verified".
					tvRoyaltyPassStatus
							.setText(spotReportDetail
									.isIs_verify_royaltypass() ? "Verified"
									: "Not Verified");
					tvRoyaltyPassStatus
							.setTextColor(spotReportDetail
									.isIs_verify_royaltypass() ? getResources()
									.getColor(R.color.green) : getResources()
									.getColor(R.color.delete_color));
				} else {
					tvRoyaltyPassStatus.setText("Not Verified");
					tvRoyaltyPassStatus.setTextColor(getResources().getColor(
							R.color.delete_color));
				}
				// End

				// Delivery challan pass verifying status
				if (spotReportDetail.getDelivery_challan_code() != null
						&& (!spotReportDetail.getDelivery_challan_code()
								.isEmpty())) {
					tvDeliveryChallanStatus
							.setText(spotReportDetail
									.is_verify_delivery_challan() ? "Verified"
									: "Not Verified");
					tvDeliveryChallanStatus
							.setTextColor(spotReportDetail
									.is_verify_delivery_challan() ? getResources()
									.getColor(R.color.green) : getResources()
									.getColor(R.color.delete_color));
				} else {
					tvDeliveryChallanStatus.setText("Not Verified");
					tvDeliveryChallanStatus.setTextColor(getResources()
							.getColor(R.color.delete_color));
				}
				// End
			} else {
				// Royalty pass verifying status
				if (spotReportDetail.getRoyalty_pass_code() != null
						&& (!spotReportDetail.getRoyalty_pass_code().isEmpty())) {
					// Reached when exactly one code is non-null, for example a royalty code with a
					// null challan code. The present side shows its verified state, and the absent
					// side's status and label are hidden.
					tvRoyaltyPassStatus
							.setText(spotReportDetail
									.isIs_verify_royaltypass() ? "Verified"
									: "Not Verified");
					tvRoyaltyPassStatus
							.setTextColor(spotReportDetail
									.isIs_verify_royaltypass() ? getResources()
									.getColor(R.color.green) : getResources()
									.getColor(R.color.delete_color));
				} else {
					tvRoyaltyPassStatus.setVisibility(View.GONE);
					tvRoyaltyPassStatusLabel.setVisibility(View.GONE);
				}
				// End

				// Delivery challan pass verifying status
				if (spotReportDetail.getDelivery_challan_code() != null
						&& (!spotReportDetail.getDelivery_challan_code()
								.isEmpty())) {
					tvDeliveryChallanStatus
							.setText(spotReportDetail
									.is_verify_delivery_challan() ? "Verified"
									: "Not Verified");
					tvDeliveryChallanStatus
							.setTextColor(spotReportDetail
									.is_verify_delivery_challan() ? getResources()
									.getColor(R.color.green) : getResources()
									.getColor(R.color.delete_color));
				} else {
					tvDeliveryChallanStatus.setVisibility(View.GONE);
					tvDeliveryChallanStatusLabel.setVisibility(View.GONE);
				}
				// End
			}

			// Overloaded uses the opposite colours to verification: "Yes" appears in the delete
			// colour and "No" in green.
			tvOverloadedStatus.setText(spotReportDetail.isOverloaded() ? "Yes"
					: "No");
			tvOverloadedStatus
					.setTextColor(spotReportDetail.isOverloaded() ? UMApp
							.getApp().getResources()
							.getColor(R.color.delete_color) : UMApp.getApp()
							.getResources().getColor(R.color.green));

			lat = spotReportDetail.getLatitude();
			lng = spotReportDetail.getLongitude();

			// The front vehicle thumbnail loads into the main image, with a placeholder shown
			// until it arrives.
			if (spotReportDetail.getPhoto_front_side_vehicle_url() != null) {

				ImageCache.getInstance().loadDrawable(
						spotReportDetail.getPhoto_front_side_vehicle_url()
								.getThumb(), ivPostImage,
						R.drawable.img_place_holder);
			}
			// Every increment below is paired with an add to photos, so totalImages always equals
			// photos.size() once the loading is done.
			int totalImages = 0;
			if (spotReportDetail.getPhoto_front_side_vehicle_url() != null) {
				totalImages = totalImages + 1;
				// Each photo gets a display title before it is added. The up to four vehicle
				// photos share one title.
				spotReportDetail.getPhoto_front_side_vehicle_url()
						.setImageTitle(
								getResources().getString(
										R.string.phototitle_vehicle_photo));
				photos.add(spotReportDetail
						.getPhoto_front_side_vehicle_url());
			}

			if (spotReportDetail.getFrontUrl2() != null) {
				totalImages = totalImages + 1;
				spotReportDetail.getFrontUrl2().setImageTitle(
						getResources().getString(
								R.string.phototitle_vehicle_photo));
				photos.add(spotReportDetail.getFrontUrl2());
			}

			if (spotReportDetail.getFrontUrl3() != null) {
				totalImages = totalImages + 1;
				spotReportDetail.getFrontUrl3().setImageTitle(
						getResources().getString(
								R.string.phototitle_vehicle_photo));
				photos.add(spotReportDetail.getFrontUrl3());
			}

			if (spotReportDetail.getFrontUrl4() != null) {
				totalImages = totalImages + 1;
				spotReportDetail.getFrontUrl4().setImageTitle(
						getResources().getString(
								R.string.phototitle_vehicle_photo));
				photos.add(spotReportDetail.getFrontUrl4());
			}

			// Document photos whose thumbnail path contains "missing_img.png" are left out of both
			// the count and the list, while the four vehicle photos are added without that check.
			if (spotReportDetail.getPhoto_weigh_bridge_copy_url() != null
					&& (!spotReportDetail.getPhoto_weigh_bridge_copy_url()
							.getThumb().contains("missing_img.png"))) {
				totalImages = totalImages + 1;
				spotReportDetail.getPhoto_weigh_bridge_copy_url().setImageTitle(
						getResources().getString(
								R.string.phototitle_weigh_bridge_copy));
				photos.add(spotReportDetail.getPhoto_weigh_bridge_copy_url());
			}
			if (spotReportDetail.getPhoto_delivery_challan_pass_url() != null
					&& (!spotReportDetail.getPhoto_delivery_challan_pass_url()
							.getThumb().contains("missing_img.png"))) {
				totalImages = totalImages + 1;
				spotReportDetail.getPhoto_delivery_challan_pass_url()
						.setImageTitle(
								getResources().getString(
										R.string.phototitle_delivery_challan_pass));
				photos.add(spotReportDetail
						.getPhoto_delivery_challan_pass_url());
			}
			if (spotReportDetail.getPhoto_royalty_pass_url() != null
					&& (!spotReportDetail.getPhoto_royalty_pass_url()
							.getThumb().contains("missing_img.png"))) {
				totalImages = totalImages + 1;
				spotReportDetail.getPhoto_royalty_pass_url().setImageTitle(
						getResources().getString(
								R.string.phototitle_royalty_pass_url));
				photos.add(spotReportDetail.getPhoto_royalty_pass_url());
			}

			// Photos from the photo list skip null entries, null image urls and missing-image
			// thumbnails. Each one kept is titled as an other document.
			if (spotReportDetail.getPhotolist() != null) {
				for (int i = 0; i < spotReportDetail.getPhotolist().size(); i++) {
					if (spotReportDetail.getPhotolist().get(i) != null) {
						if (spotReportDetail.getPhotolist().get(i)
								.getImage_url() != null
								&& (!spotReportDetail.getPhotolist().get(i)
										.getImage_url().getThumb()
										.contains("missing_img.png"))) {
							totalImages = totalImages + 1;
							spotReportDetail.getPhotolist().get(i)
									.getImage_url()
									.setImageTitle(
											getResources().getString(
													R.string.phototitle_other_documents));
							photos.add(spotReportDetail.getPhotolist().get(i)
									.getImage_url());
						}
					}
				}

			}

			// The badge shows the count unless it is exactly 1. For example, 4 photos shows "4", 1
			// photo hides the badge, and 0 photos shows "0".
			if (totalImages != 1)
				tvTotalImages.setText(totalImages + "");
			else
				llPicBadgeCount.setVisibility(View.GONE);
			if (spotReportDetail.getPhoto_front_side_vehicle_url() != null) {
				ImageCache
						.getInstance()
						.loadDrawable(
								spotReportDetail
										.getPhoto_front_side_vehicle_url()
										.getThumb(), ivPostImage,
								R.drawable.img_place_holder);
				System.out.println("UImageUrl:"
						+ spotReportDetail.getPhoto_front_side_vehicle_url()
								.getThumb().toString());
			}

			// A null or empty remark shows the fixed text "No Remarks." so the field is never
			// blank.
			if (spotReportDetail.getRemarks() != null
					&& (!spotReportDetail.getRemarks().isEmpty()))
				tfDescription.setText(spotReportDetail.getRemarks());
			else
				tfDescription.setText("No Remarks.");

			// Only the active icon is set here; a report that is not bookmarked leaves the icon as
			// it is.
			if (spotReportDetail.isBookmarked()) {
				btnBookmark.setImageResource(R.drawable.bookmark_active);
			}

			// Address, zone and ward are each left unchanged when null.
			if (spotReportDetail.getAddress() != null) {
				tfCurrentLocation.setText(spotReportDetail.getAddress());
			}

			if (spotReportDetail.getZone_name() != null)
				tvZoneName.setText(spotReportDetail.getZone_name());

			if (spotReportDetail.getWard_name() != null)
				tvWardName.setText(spotReportDetail.getWard_name());

			// Show reason for verifying delivery challan and royalty pass;
			if (spotReportDetail.getDelivery_challan_reason() != null
					&& (!spotReportDetail.getDelivery_challan_reason()
							.isEmpty()))
				tvDeliveryChallanReason
						.setText("Reason:\n"
								+ spotReportDetail.getDelivery_challan_reason());
			else
				tvDeliveryChallanReason.setVisibility(View.GONE);

			if (spotReportDetail.getRoyalty_pass_reason() != null
					&& (!spotReportDetail.getRoyalty_pass_reason().isEmpty()))
				tvRoyaltyPassReason.setText("Reason:\n"
						+ spotReportDetail.getRoyalty_pass_reason());

			else
				tvRoyaltyPassReason.setVisibility(View.GONE);
			// Show actual weight
			if (spotReportDetail.getActualweight() != null
					&& (!spotReportDetail.getActualweight().isEmpty()))
				tvActualWeight.setText("Actual Weight: "
						+ spotReportDetail.getActualweight());
			else
				tvActualWeight.setVisibility(View.GONE);

			System.out.println("Detail Pics:" + photos.toString());

			// The photo list travels as the view's tag; photoThumbClick reads a tapped view's tag
			// as this kind of list.
			ivPostImage.setTag(photos);

			// addCommentViews dereferences spotReportDetail, so it must run after the report is
			// set, as it does inside this null-checked block.
			addCommentViews();

			// Map sizing waits for the first layout pass, when flMap has a real width and height;
			// before that both read 0. The listener removes itself, so initMap runs once for each
			// registration.
			flMap.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							// Remove the Listener
							flMap.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							// Calculate the map dimensions
							int width = flMap.getWidth();
							int height = flMap.getHeight();

							initMap(width, height);
						}
					});

			// Builds a "google.navigation:q=lat,lng" URI; latitude 12.5 and longitude 77.25 give
			// "google.navigation:q=12.5,77.25". If no app handles it, startActivity throws
			// ActivityNotFoundException, and the catch shows a dialog instead.
			ivRoute.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Creating an intent with action as ACTION_VIEW
						String uri = "google.navigation:q="
								+ spotReportDetail.getLatitude() + ","
								+ spotReportDetail.getLongitude();
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(uri));

						// Starting the Activity by calling startActivity method
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						AlertDialog dialog = new AlertDialog(
								RoadDetailActivity.this);
						dialog.setMessage(getString(R.string.google_map_not_found));
						dialog.show();
					}

				}
			});
		} else
			System.out.println("No Data Passed");
	}

	private void addCommentViews() {
		// Clears the old rows first, so calling this again after an add or delete rebuilds the
		// whole list instead of appending duplicates.
		llCommentContainer.removeAllViews();
		if (spotReportDetail.getLatestComments() == null) {
			// no comment data available
			return;
		}

		for (int i = 0; i < spotReportDetail.getLatestComments().size(); i++) {
			final InnerComment com = spotReportDetail
					.getLatestComments().get(i);
			// A null entry returns from the method, so no rows after it are added.
			if (com == null)
				return;
			String userFName = com.getUser().getFirst_name();
			String userLName = com.getUser().getLast_name();
			LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View convertView = mInflater.inflate(
					R.layout.item_report_comment, null);

			TextView tfUser = (TextView) convertView.findViewById(R.id.tfUser);
			tfUser.setText(userFName + " " + userLName);

			TextView tfDate = (TextView) convertView.findViewById(R.id.tfDate);
			// created_at is numeric seconds here. The L suffix keeps the multiplication in long
			// arithmetic before Date receives milliseconds.
			tfDate.setText(UMApp.getApp().getStandardDate(
					new Date(com.getCreated_at() * 1000L), false));

			final TextView tvPhototCount = (TextView) convertView
					.findViewById(R.id.textPhotoCount);
			final ImageView ivCommentPhoto = (ImageView) convertView
					.findViewById(R.id.ivCommentPhoto);
			final FrameLayout flPhoto = (FrameLayout) convertView
					.findViewById(R.id.flPhoto);

			final LinearLayout llDeleteComment = (LinearLayout) convertView
					.findViewById(R.id.llDeleteComment);

			final ImageView tvDeleteComment = (ImageView) convertView
					.findViewById(R.id.ivDeleteComment);

			TextView tfComment = (TextView) convertView
					.findViewById(R.id.tfComment);

			ArrayList commentPictures = new ArrayList();

			if (com.getContent() != null)
				tfComment.setText(com.getContent());

			if (com.getPhotoUrl() != null) {
				ImageCache.getInstance().loadDrawable(
						com.getPhotoUrl().getThumb(), ivCommentPhoto,
						R.drawable.img_place_holder);
			}

			// Up to five comment photos are collected in order. Only the first is loaded as the
			// thumbnail, and the count text shows how many were found, for example 3.
			if (com.getPhotoUrl() != null) {
				com.getPhotoUrl().setImageTitle(getString(R.string.phototitle_comment));
				commentPictures.add(com.getPhotoUrl());
			}
			if (com.getPhotoUrl2() != null) {
				com.getPhotoUrl2().setImageTitle(getString(R.string.phototitle_comment));
				commentPictures.add(com.getPhotoUrl2());
			}
			if (com.getPhotoUrl3() != null) {
				com.getPhotoUrl3().setImageTitle(getString(R.string.phototitle_comment));
				commentPictures.add(com.getPhotoUrl3());
			}
			if (com.getPhotoUrl4() != null) {
				com.getPhotoUrl4().setImageTitle(getString(R.string.phototitle_comment));
				commentPictures.add(com.getPhotoUrl4());
			}
			if (com.getPhotoUrl5() != null) {
				com.getPhotoUrl5().setImageTitle(getString(R.string.phototitle_comment));
				commentPictures.add(com.getPhotoUrl5());
			}

			tvPhototCount.setText(commentPictures.size() + "");

			// A comment with no photos hides the whole photo frame, count included.
			if (commentPictures.size() == 0)
				flPhoto.setVisibility(View.GONE);

			ivCommentPhoto.setTag(commentPictures);
			ivCommentPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoThumbClick(view);
				}
			});

			// The delete control appears only on the current user's own comments. The row index i
			// is stored as a tag so the click handler knows which comment to delete.
			if (com.getUser().getId()
					.equals(UMApp.getApp().getPrefs().getUserID())) {
				llDeleteComment.setVisibility(View.VISIBLE);
				llDeleteComment.setTag(i);
				tvDeleteComment.setTag(i);
				llDeleteComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The tag holds the boxed row index, read back through toString and
						// parseInt. It is stored before onCommentDelte shows the confirmation that
						// later uses it.
						lastCommentDeleteid = Integer.parseInt(view.getTag()
								.toString());
						onCommentDelte(view);
					}
				});
			} else {
				llDeleteComment.setVisibility(View.GONE);
			}

			// Looks up the same container as llCommentContainer and appends at the current child
			// count, which keeps the rows in list order.
			ViewGroup queueContainer = (ViewGroup) findViewById(R.id.llCommentContainer);
			queueContainer.addView(
					convertView,
					queueContainer.getChildCount(),
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

		}

	}

	/**
	 * Returns the nav name of the menu entry named "road_checking_detail", matched ignoring case.
	 * It returns "" when no menu list is stored or no entry matches.
	 */
	private String getHeader() {
		List<InnerMenu> menus = UMApp.getApp().getPrefs().getMenuList();

		if (menus != null) {
			for (InnerMenu menu : menus) {
				if (menu.getName()
						.equalsIgnoreCase("road_checking_detail")) {
					return menu.getNavName();
				}
			}
		}
		return "";
	}

	/**
	 * Gives the map fragment's view the measured frame size and sizes the touch overlay to match,
	 * then requests the map. onMapReady is called back once the map is ready.
	 */
	private void initMap(int width, int height) {

		SupportMapFragment fragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		View view = fragment.getView();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.requestLayout();
		initMapScroll(width, height);

		fragment.getMapAsync(this);
	}

	/**
	 * The transparent image sits over the map so its touch listener can stop the ScrollView from
	 * taking drags meant to pan the map.
	 */
	private void initMapScroll(int width, int height) {

		// Set up the transparent image to be on top of the map
		final ImageView transparentImageView = (ImageView) findViewById(R.id.ivTransparent);
		final ScrollView svContent = (ScrollView) findViewById(R.id.svContent);

		ViewGroup.LayoutParams parames = transparentImageView.getLayoutParams();
		parames.width = width;
		parames.height = height;
		transparentImageView.requestLayout();

		// Keep the ScrollView from taking over touches meant for the map
		transparentImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				// Returning false on down and move leaves the event unconsumed, so it reaches the
				// map underneath while the ScrollView is told not to intercept.
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					svContent.requestDisallowInterceptTouchEvent(true);
					// Disable touch on transparent view
					return false;

				// Up lets the ScrollView intercept again and consumes the event; any other action
				// is consumed too.
				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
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

	/**
	 * Zoom 15 centres the map closely on the point. This does nothing until onMapReady has stored
	 * the map.
	 */
	private void moveCamera(LatLng latLng) {
		if (googleMap != null) {
			CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng,
					15.0f);

			googleMap.moveCamera(center);
		}
	}

	/**
	 * Removing an existing bookmark asks for confirmation first, while adding one starts the
	 * request right away. removeBookmarkedTask handles both directions.
	 */
	public void onBookmarksClick(View v) {

		if (isBookmarked) {
			final YesNoDialog dlg = new YesNoDialog(RoadDetailActivity.this);
			dlg.setTitle(R.string.delete_bookmark_issue);
			dlg.setMessage(R.string.delete_bookmark_issue_msg);
			dlg.setLeftText(R.string.no);
			dlg.setRightText(R.string.yes);
			dlg.setRightButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeBookmarkedTask();
					dlg.dismiss();
				}
			});
			dlg.setLeftButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();

		} else
			removeBookmarkedTask();

	}

	/**
	 * Shows the shared progress dialog, then toggles the bookmark on the server. The listener
	 * below closes that dialog on every outcome before checking anything else.
	 */
	private void removeBookmarkedTask() {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

		bookmarkIssueTask = new BookmarkIssueTask(this);
		bookmarkIssueTask
				.setListener(new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean success,
							boolean canceled) {
						if (RoadDetailActivity.this.pd != null
								&& RoadDetailActivity.this.pd.isShowing()) {
							RoadDetailActivity.this.pd.dismiss();
						}

						// A cancelled task returns after the dialog closes, with no alert and no
						// state change.
						if (canceled)
							return;

						IssueDetailsResult result = bookmarkIssueTask
								.getResult();
						// A failure or a missing result shows an alert, carrying the server's
						// message when one exists.
						if (!success || bookmarkIssueTask.getResult() == null) {
							AlertDialog dialog = new AlertDialog(
									RoadDetailActivity.this);
							dialog.setTitle("MineGuard");
							if (result != null && result.getError() != null)
								dialog.setMessage(""
										+ result.getError().getMessage());
							dialog.show();
						}

						if (bookmarkIssueTask.getResult() == null)
							return;
						// On success, the report flag and isBookmarked both flip, for example from
						// false to true, so isBookmarked now differs from isSeverBookmarked and
						// onBackPressed will report it. A second toggle makes them equal again.
						if (success) {

							spotReportDetail.setBookmarked(!spotReportDetail
									.isBookmarked());
							if (spotReportDetail.isBookmarked())
								FlurryAgent
										.logEvent("Truck Checking - Report Bookmarked");
							else
								FlurryAgent
										.logEvent("Truck Checking - Report Bookmark deleted");

							btnBookmark
									.setImageResource(spotReportDetail
											.isBookmarked() ? R.drawable.bookmark_active
											: R.drawable.btn_report_bookmark);
							isBookmarked=!isBookmarked;
							contentChanged = true;
						}
						System.out.println("Result:"
								+ bookmarkIssueTask.getResult());
					}
				});

		// setForCreate receives true when the report is not bookmarked yet, meaning add, and false
		// to remove. The report id is the task's only parameter.
		bookmarkIssueTask.setForCreate(!spotReportDetail.isBookmarked());
		bookmarkIssueTask.setType("spotreport");
		// Before Honeycomb plain execute is used. From Honeycomb on, executeOnExecutor with the
		// thread pool lets this task run alongside others instead of waiting in the serial queue.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			bookmarkIssueTask.execute(spotReportDetail.get_id());

		} else {
			bookmarkIssueTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, spotReportDetail.get_id());
		}
	}

	public void onPostDetailClick(View v) {
	}

	/**
	 * Opens the PDF report screen with the spot report type string and this report's id.
	 */
	public void onEmailClick(View v) {
		FlurryAgent.logEvent("Truck Checking - Send Email Button Clicked");
		Intent intent = new Intent(this, ViewReportPDFActivity.class);
		intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, getResources()
				.getString(R.string.spot_report_type));
		intent.putExtra(ViewReportPDFActivity.EXTRA_ISSUE_ID,
				spotReportDetail.get_id());
		startActivity(intent);

	}

	/**
	 * Opens the comment editor for this report. The new comment comes back through
	 * onActivityResult under RC_COMMENT.
	 */
	public void onCommentClick(View v) {

		Intent intent = new Intent(RoadDetailActivity.this,
				AddCommentActivity.class);
		intent.putExtra("extra.issue.id", spotReportDetail.get_id());

		intent.putExtra("extra.type",
				getResources().getString(R.string.spot_report_type));
		startActivityForResult(intent, RC_COMMENT);

	}

	/**
	 * Expects the view's tag to be a list of photo objects, as set in initControls and
	 * addCommentViews. The list is passed on under "image_urls".
	 */
	public void photoThumbClick(View v) {
		Intent intent = new Intent(RoadDetailActivity.this,
				ViewMultiplePhotosActivity.class);
		intent.putExtra("image_urls", (Serializable) v.getTag());
		startActivity(intent);
	}

	public void btnBackClick(View pView) {
		onBackPressed();
	}

	/**
	 * A result is built only when comments or the bookmark changed. Otherwise the activity
	 * finishes without setting any result.
	 */
	@Override
	public void onBackPressed() {

		Intent result = new Intent();
		if (isCommentDataChanged || isBookmarkedChanged()) {
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_LEASE_REPORT_ID, spotReportDetail.get_id());

			/**
			 * Report the item as deleted when it no longer belongs to the
			 * bookmarked or commented list it was opened from.
			 */
			if (type != null
					&& ((type.contains("bookmarked") && isBookmarkedChanged()) || type
							.contains("commented") && isCommentDataChanged
							&& checkEmptyData())) {
				// Because && binds tighter than ||, the test reads as (bookmarked list and
				// bookmark changed) or (commented list and comments changed and no comments left).
				// Opened from a "commented" list, deleting the only comment gives "deleted", while
				// deleting one of two gives "onDataChange".
				bundle.putString("action", "deleted");

			} else if (isCommentDataChanged || isBookmarkedChanged()) {
				// Inside the outer if this condition always holds, so any change not reported as
				// deleted becomes onDataChange. It carries the current bookmark state and, when
				// comments changed, the comment list.
				bundle.putString("action", "onDataChange");
				bundle.putBoolean(EXTRA_LEASE_IS_BOOKMARK, isBookmarked);

				if (isCommentDataChanged)
					bundle.putSerializable(EXTRA_LEASE_COMMENT, innerComments);
			}
			result.putExtras(bundle);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns early when there is no result intent, so a comment screen closed without data
		// changes nothing.
		if (data == null)
			return;
		System.out.println("OnActivityResult:" + requestCode + ","
				+ resultCode);

		// The new comment is appended to the end of the list, which is created first when the
		// report has no comments yet. The rows are rebuilt from the updated list.
		if (requestCode == RC_COMMENT) {
			Bundle bundle = data.getExtras();
			if (spotReportDetail.getLatestComments() == null)
				spotReportDetail.setLatestComments(new ArrayList<InnerComment>());
			// The returned extra is cast to InnerComment. Assigning innerComments afterwards makes
			// it the same list object as the report's comments.
			spotReportDetail.getLatestComments().add(
					(InnerComment) bundle.get("extra.comment"));
			innerComments = spotReportDetail.getLatestComments();
			contentChanged = true;
			isCommentDataChanged = true;
			addCommentViews();
		}

	}

	private void onCommentDelte(View view) {
		// Yes dismisses the dialog and then starts the delete; No only dismisses it.
		final YesNoDialog askForDelete = new YesNoDialog(this);
		askForDelete.setLeftText(R.string.no);
		askForDelete.setRightText(R.string.yes);
		askForDelete.setTitle(R.string.delete_comment);
		askForDelete.setMessage(R.string.delete_this_comment);
		askForDelete
				.setRightButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						askForDelete.dismiss();
						deleteCommentTask(v);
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
	 * The comment id is read at lastCommentDeleteid when the task is set up, and the same index is
	 * removed on success, so the comment list must stay unchanged between those two points.
	 */
	private void deleteCommentTask(final View view) {

		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

		deleteCommentTask = new DeleteCommentTask(this);
		deleteCommentTask
				.setListener(new NetworkTask.NetworkTaskListener() {
					@Override
					public void OnTaskCompleted(boolean success, boolean canceled) {
						if (RoadDetailActivity.this.pd != null
								&& RoadDetailActivity.this.pd.isShowing()) {
							RoadDetailActivity.this.pd.dismiss();
						}

						if (canceled)
							return;

						CommentResult result = deleteCommentTask.getResult();
						if (!success || result == null) {
							AlertDialog dialog = new AlertDialog(
									RoadDetailActivity.this);
							dialog.setTitle("MineGuard");
							if (result != null && result.getError() != null)
								dialog.setMessage(""
										+ result.getError().getMessage());
							dialog.show();
						}

						if (result == null)
							return;
						if (success) {
							contentChanged = true;
							isCommentDataChanged = true;
							// lastCommentDeleteid is an int, so List.remove(int) removes by
							// position, not by value.
							spotReportDetail.getLatestComments().remove(
									lastCommentDeleteid);
							innerComments = spotReportDetail
									.getLatestComments();
							addCommentViews();
						}
					}
				});
		deleteCommentTask.setType(getResources().getString(
				R.string.spot_report_type));
		// The comment id is turned into a string by concatenating it with "".
		deleteCommentTask
				.setCommentId(""
						+ spotReportDetail.getLatestComments()
								.get(lastCommentDeleteid).getId());
		deleteCommentTask.setReportId(spotReportDetail.get_id());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			deleteCommentTask.execute();

		} else {
			deleteCommentTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void onLeaseReportDelete(View v) {
		// Asks for confirmation before deleting the whole report. Yes dismisses the dialog and
		// starts the delete; No only dismisses it.
		final YesNoDialog askForDelete = new YesNoDialog(this);
		askForDelete.setLeftText(R.string.no);
		askForDelete.setRightText(R.string.yes);
		askForDelete.setTitle(R.string.delete_report);
		askForDelete.setMessage(R.string.delete_this_report_message);
		askForDelete.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askForDelete.dismiss();
				onReportDeleteAction();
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
	 * Deletes the report with no progress dialog. On success it returns action "deleted" with the
	 * report id and finishes, so the list can drop the row.
	 */
	private void onReportDeleteAction() {
		final DeleteReportTask task = new DeleteReportTask(this);
		task.setListener(new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean canceled) {

				SimpleResult result = task.getResult();
				if (!success && result != null) {
					if (result.getError() != null
							&& result.getError().getCode() == 104) {
						String urlLink = result.getError().getMessage();
						if (!urlLink.startsWith("http://")
								&& !urlLink.startsWith("https://"))
							urlLink = "http://" + urlLink;
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(urlLink));
						startActivity(i);
					}
				}

				if (success) {
					FlurryAgent.logEvent("Truck Checking - Report deleted");
					Intent result1 = new Intent();
					result1.putExtra("action", "deleted");
					result1.putExtra(RoadDetailActivity.EXTRA_LEASE_REPORT_ID,
							spotReportDetail.get_id());
					FlurryAgent.logEvent("Lease report Deleted");
					setResult(RESULT_OK, result1);
					finish();
				}
			}
		});
		// The task type sent here is "roadinspection", while the bookmark and comment tasks use
		// other type strings.
		task.setType("roadinspection");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute(spotReportDetail.get_id());

		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					spotReportDetail.get_id());
		}
	}

	/**
	 * Boolean.compareTo returns 0 only for equal values, so this is true exactly when the shown
	 * state differs from the loaded one, for example true against false.
	 */
	private boolean isBookmarkedChanged() {
		return this.isBookmarked.compareTo(this.isSeverBookmarked) != 0 ? true
				: false;
	}

	/**
	 * True when the comment mirror is null or empty, and false when it holds at least one comment.
	 */
	private boolean checkEmptyData() {

		if (innerComments == null)
			return true;
		else if (innerComments.size() > 0)
			return false;
		else
			return true;
	}

	/**
	 * Creates a dialog that cannot be cancelled only if pd is still null, then fetches the report
	 * by notification id and report id.
	 */
	@SuppressLint("NewApi")
	private void updateIssues() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.process_roadcheckingdetail));
			pd.show();
		}

		taskDetail = new RoadCheckinDetailTask(this);
		taskDetail
				.setListener(new NetworkTask.NetworkTaskListener() {
					@Override
					public void OnTaskCompleted(boolean success, boolean canceled) {
						if (RoadDetailActivity.this.pd != null
								&& RoadDetailActivity.this.pd.isShowing()) {
							RoadDetailActivity.this.pd.dismiss();
						}

						// Errors are handled only when the task reports one; a failure with a null
						// error shows nothing.
						if (!success && taskDetail.getError() != null) {

							if (taskDetail.getError().getCode() == 104) {
								String urlLink = taskDetail.getError()
										.getMessage();
								if (!urlLink.startsWith("http://")
										&& !urlLink.startsWith("https://"))
									urlLink = "http://" + urlLink;
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse(urlLink));
								startActivity(i);
							} else if (taskDetail.getError().getCode() == 302) {
								if (RoadDetailActivity.this.isFinishing())
									return;
								final AlertDialog alert = new AlertDialog(
										RoadDetailActivity.this);
								alert.setMessage(taskDetail.getError()
										.getMessage());
								alert.setOkButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();

										UMApp.getApp().getPrefs()
												.setLogged(false);
										Intent intent = new Intent(
												RoadDetailActivity.this,
												FieldAppHomeScreenActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										finish();
									}
								});
								alert.show();
							} else if (taskDetail.getError().getCode() == 409) {
								UMApp.getApp().getPrefs()
										.setUserMobileNumberVerified(false);

								if (RoadDetailActivity.this.isFinishing())
									return;
								final AlertDialog alert = new AlertDialog(
										RoadDetailActivity.this);
								alert.setMessage(taskDetail.getError()
										.getMessage());
								alert.setOkButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alert.dismiss();

										Intent intent = new Intent(
												RoadDetailActivity.this,
												EditProfileActivity.class);
										startActivity(intent);
										finish();
									}
								});
								alert.show();
							} else {
								// Any other error shows the server message, or the no-issues
								// string when that message is null or empty, and OK closes the
								// activity.
								final AlertDialog alert = new AlertDialog(
										RoadDetailActivity.this);
								String message = taskDetail.getError() != null
										&& taskDetail.getError().getMessage() != null
										&& !TextUtils.isEmpty(taskDetail
												.getError().getMessage()) ? taskDetail
										.getError().getMessage()
										: getResources().getString(R.string.no_issues_found);
								alert.setMessage(message);
								alert.setOkButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										finish();
									}
								});
								alert.show();
							}

						}

						// Success replaces the report and resets both bookmark fields to the
						// fetched value, so nothing counts as changed. It then refills the screen
						// through initControls. A null result or a null report leaves the screen
						// as it was.
						if (success && !canceled) {
							FlurryAgent.logEvent("Truck Checking - Notified Report opened");
							if (taskDetail.getResult() != null
									&& taskDetail.getResult().getSpotreports() != null) {
								spotReportDetail = taskDetail.getResult()
										.getSpotreports();
								innerComments = spotReportDetail
										.getLatestComments();
								isBookmarked = spotReportDetail.isBookmarked();
								isSeverBookmarked = spotReportDetail
										.isBookmarked();

								initControls();
							}
						}
					}
				});

		// Both ids are set before execution. The notification id may be null when the activity was
		// not opened with that extra.
		taskDetail.setNotificationId(notificationId);
		taskDetail.setSpotReportId(setIdToFindDetails);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			taskDetail.execute();
		} else {
			taskDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Opens the officer list only when the report has at least one officer, passing the list under
	 * "selected_users".
	 */
	public void viewSelectedOfficer(View V) {
		if (spotReportDetail != null) {
			if (spotReportDetail.getOfficerslist() != null
					&& spotReportDetail.getOfficerslist().size() > 0) {
				Intent i = new Intent(RoadDetailActivity.this,
						ViewFSOrderOfficerActivity.class);
				i.putExtra("selected_users",
						spotReportDetail.getOfficerslist());
				startActivity(i);
			}
		}
	}

	/**
	 * Passes the report's coordinates as a LatLng to the full-screen map.
	 */
	public void showMapLocation(View v) {
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("extra.issue_location", new LatLng(
				spotReportDetail.getLatitude(), spotReportDetail.getLongitude()));
		startActivity(intent);
	}

	public void onShareReportClick(View v) {

		if (spotReportDetail == null) {
			return;
		}

		// The share-link string resource is used as a format string, and the report id fills its
		// placeholder.
		String reportLink = String.format(getString(R.string.roadinspection_sharelink),
				spotReportDetail.get_id());
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Geomine TruckChecking Report");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, reportLink);
		startActivity(Intent.createChooser(sharingIntent, getResources()
				.getString(R.string.app_name)));

	}

	/**
	 * Called after getMapAsync in initMap. It adds one marker at the stored coordinates and
	 * centres the map on it at zoom 15 through moveCamera.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		LatLng latLng = new LatLng(lat, lng);
		googleMap.addMarker(new MarkerOptions().position(latLng));
		moveCamera(latLng);

	}

}
