/*
 * Shows one lease or stockiest record in detail: its fields, a map with numbered boundary pillars,
 * attached photos and comments, plus edit, delete and photo-replacement actions for the owner. The
 * record arrives either serialized under the "data" extra or, when that is absent, is fetched by
 * id through LeaseDetailTask, after which initControls runs again with the loaded lease.
 * initControls fills the views and waits for the first layout pass to size the map fragment and a
 * touch overlay. getMapAsync then leads to onMapReady and drawPolyLine. Comment, bookmark and
 * photo actions each run a network task behind the shared progress dialog pd and change the
 * in-memory lease. contentChanged records those changes so onBackPressed can broadcast the updated
 * lease with its list position.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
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
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.AddCommentActivity;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.EditProfileActivity;
import com.fendevel.smartcity311.activity.ShowPhotoActivity;
import com.fendevel.smartcity311.activity.StartActivity;
import com.fendevel.smartcity311.activity.ViewMultipleOtherPhotosActivity;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.fieldapp.ApprovedLeaseMenuActivity;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.ProfileDetailActivity;
import com.fendevel.smartcity311.fieldapp.ShowMapLocActivity;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.ViewMultiplePhotosActivity;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.BookmarkIssueTask;
import com.fendevel.smartcity311.fieldapp.roadcheckin.tasks.DeleteCommentTask;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.model.PinInformation;
import com.fendevel.smartcity311.network.result.CommentResult;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.network.result.InnerOtherImage;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.CreateLeaseTask;
import com.fendevel.smartcity311.tasks.DeleteLeaseTask;
import com.fendevel.smartcity311.tasks.LeaseDetailTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.BmpUtils;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.Date;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

/**
 * Views are injected by RoboGuice once setContentView has run in onCreate. The lease field feeds
 * every view, and comment, bookmark and photo actions change it in place rather than reloading it.
 */
public class LeaseDetailsActivity extends RoboFragmentActivity implements OnMapReadyCallback {

    @InjectView(R.id.flMap)
    private FrameLayout flMap;

    @InjectView(R.id.ibBookmark)
    private ImageView ibBookmark;

    /**
     * Position of this lease in the caller's list, read from EXTRA_ISSUE_POSITION and 0 when that
     * extra is absent. It is sent back unchanged in both the lease_detail and the lease_delete
     * broadcasts.
     */
    private int listPosition;

    @InjectView(R.id.btnDelete)
    private ImageButton btnDelete;

    @InjectView(R.id.btnEdit)
    private ImageButton btnEdit;

    @InjectView(R.id.ivBack)
    private ImageButton ivBack;

    /**
     * Extra keys: EXTRA_ISSUE carries the updated lease and EXTRA_ISSUE_POSITION its list position
     * in the back-press broadcast. EXTRA_ISSUE_ID carries the id to fetch on open, or the lease id
     * handed to the comment screen.
     */
    public static String EXTRA_ISSUE = "extra.issue";
    public static String EXTRA_ISSUE_POSITION = "extra.issue.position";
    public static final String EXTRA_ISSUE_ID = "extra.issue.id";

    /**
     * photoThumbClick writes the same literal key when it passes the lease map photo to
     * ShowPhotoActivity.
     */
    public static final String EXTRA_PHOTO_URL = "extra.photo.url";

    /**
     * Shared by the comment-delete, bookmark, photo-update and detail-fetch flows. Each creates a
     * new dialog here before starting its task, and its listener dismisses whichever dialog the
     * field holds when the task completes.
     */
    private ProgressDialog pd;
    private GoogleMap map;
    /**
     * Both are built by drawPolyLine from the pillar list, and only after onMapReady has stored
     * the map.
     */
    private PolygonOptions polygonOptions;
    private Polygon polygon;

    /**
     * Request codes matched in onActivityResult: RC_GET_IMAGE for the lease map photo chosen in
     * CamActivity, and RC_GET_AVATAR and RC_GET_CAMERA for square thumbnails shown in ivPhoto.
     */
    public static final int RC_GET_IMAGE = 90;

    private static final int RC_GET_AVATAR = 101;
    protected static final int RC_GET_CAMERA = 102;

    @InjectView(R.id.llLeaseExecutionDate)
    private LinearLayout llLeaseExecutionDate;

    @InjectView(R.id.ivPhoto)
    private ImageView ivPhoto;

    @InjectView(R.id.tvLeaseNumber)
    private TextView tvLeaseNumber;

    @InjectView(R.id.tvManagerNameLabel)
    private TextView tvManagerNameLabel;

    @InjectView(R.id.tvLesseNameLabel)
    private TextView tvLesseNameLabel;

    @InjectView(R.id.tvSurvey)
    private TextView tvSurvey;

    @InjectView(R.id.tvLesseName)
    private TextView tvLesseName;

    @InjectView(R.id.tfLeaseManager)
    private TextView tfLeaseManager;

    @InjectView(R.id.tvTalukaDistVillage)
    private TextView tvTalukaDistVillage;

    @InjectView(R.id.tfLeaseArea)
    private TextView tfLeaseArea;

    @InjectView(R.id.tfMinerals)
    private TextView tfMinerals;

    @InjectView(R.id.tvLesseLandlineNo)
    private TextView tvLesseLandlineNo;

    @InjectView(R.id.tvLesseMobileNo)
    private TextView tvLesseMobileNo;

    @InjectView(R.id.tfCurrentLocation)
    private TextView tfCurrentLocation;

    @InjectView(R.id.tfLeaseGeologist)
    private TextView tfLeaseGeologist;

    @InjectView(R.id.tfLeaseGrantDate)
    private TextView tfLeaseGrantDate;

    @InjectView(R.id.tfLeaseExecutionDate)
    private TextView tfLeaseExecutionDate;

    @InjectView(R.id.tfGrantNo)
    private TextView tfGrantNo;

    @InjectView(R.id.tfGrantRenewalNo)
    private TextView tfGrantRenewalNo;

    @InjectView(R.id.tfLeaseGrantRenewalDate)
    private TextView tfLeaseGrantRenewalDate;

    @InjectView(R.id.tfLocation)
    private TextView tfLocation;

    @InjectView(R.id.tvAuthor)
    private TextView tvAuthor;

    @InjectView(R.id.tvDate)
    private TextView tvDate;

    @InjectView(R.id.ivLeasePhotoEdit)
    private ImageView ivLeasePhotoEdit;

    @InjectView(R.id.llCommentContainer)
    private LinearLayout llCommentContainer;

    @InjectView(R.id.textLeaseRegistrationNo)
    private TextView textLeaseRegistrationNo;

    /**
     * The tasks are kept in fields so each completion listener can call getResult() on the task it
     * was attached to.
     */
    private DeleteCommentTask deleteCommentTask;
    private CreateLeaseTask createLeaseTask;
    /**
     * The record on screen. It is null until the "data" extra or updateIssues supplies it, and
     * everything in initControls after the first null check relies on it being set.
     */
    private InnerLease lease;
    /**
     * Every image added to llOtherDocPhoto, in display order. Its size just before each add
     * becomes the click tag of the new thumbnail, which is the position handed to the photo
     * viewer.
     */
    private ArrayList<InnerOtherImage> listImagePaths = new ArrayList<>();
    /**
     * Set when a photo viewer is launched and cleared in onResume. Several quick taps before the
     * viewer covers this screen therefore start it only once.
     */
    private boolean isThumbClick = false;
    private Bitmap avatar;
    /**
     * Set by adding a comment, deleting a comment and toggling the bookmark. onBackPressed sends
     * the lease_detail broadcast only when it is true.
     */
    private boolean contentChanged;
    /**
     * Optional id from the extra.issue.notification.id extra, passed to LeaseDetailTask together
     * with the lease id.
     */
    private String notificationId;
    @InjectView(R.id.llRenewalDate)
    private LinearLayout llRenewalDate;
    private BookmarkIssueTask bookmarkIssueTask;
    @InjectView(R.id.llStockiestcontainer)
    private LinearLayout llStockiestcontainer;
    @InjectView(R.id.llNonStockiestContainer)
    private LinearLayout llNonStockiestContainer;
    @InjectView(R.id.textRegistrationDate)
    private TextView textRegistrationDate;
    @InjectView(R.id.llOtherDocPhoto)
    LinearLayout llOtherDocPhoto;
    @InjectView(R.id.llOtherPhotoView)
    LinearLayout llOtherPhotoView;

    @InjectView(R.id.llRenewalNo)
    private LinearLayout llRenewalNo;
    private String avatarPath;
    private Bitmap pinbitmap;
    private Canvas canvas;
    private Bitmap.Config conf;
    /**
     * Optional "type" extra, forwarded unchanged to CreateLeaseActivity when the lease is edited.
     */
    private String type;
    private LeaseDetailTask taskDetail;
    /**
     * Id of the lease to fetch when none was passed. It starts empty, so updateIssues skips the
     * fetch only when the extra itself held null.
     */
    private String setIdToFindDetails = "";
    /**
     * Selects stockiest or lease wording and which of the two detail containers is visible. It is
     * derived from the lease type, overridden by an isStockiest extra if present, and derived
     * again after a fetch.
     */
    private boolean isStockiest = false;

    /**
     * Camera target used at zoom 6 by drawPolyLine when the lease has no pillars.
     */
    private double gujratLatitude=22.258652;
    private double gujratLongitude=71.1923805;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lease_detail);
        // Each extra is optional and read only when its key is present. With no bundle at all,
        // every field keeps its default and initControls falls through to the fetch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("data")) {
            lease = (InnerLease) bundle.getSerializable("data");
            // The comparison ignores case, so "stockiest", "Stockiest" and "STOCKIEST" all switch
            // to stockiest mode.
            if (lease != null && lease.getLease_type() != null && lease.getLease_type().equalsIgnoreCase("stockiest"))
                isStockiest = true;
        }

        if (bundle != null && bundle.containsKey("type")) {
            type = bundle.getString("type");
        }
        if (bundle != null && bundle.containsKey(EXTRA_ISSUE_POSITION))
            listPosition = bundle.getInt(EXTRA_ISSUE_POSITION);
        if (bundle != null && bundle.containsKey(EXTRA_ISSUE_ID))
            setIdToFindDetails = bundle.getString(EXTRA_ISSUE_ID);
        if (bundle != null && bundle.containsKey("extra.issue.notification.id"))
            notificationId = bundle.getString("extra.issue.notification.id");
        // This is read after the lease type check, so an explicit isStockiest extra wins over the
        // type of the passed lease.
        if (bundle != null && bundle.containsKey("isStockiest"))
            isStockiest = bundle.getBoolean("isStockiest");

        // With no lease passed, initControls only starts the fetch and returns. The views are
        // filled later, when the fetch listener calls initControls again.
        initControls();




    }


    /**
     * Fills every view from lease and wires the map, comments and photos. It runs once from
     * onCreate and again after updateIssues loads a lease. With lease null it does nothing but
     * start that fetch.
     */
    private void initControls() {

        // Edit and delete start hidden and become visible only when the lease's user id equals the
        // signed-in user id from prefs.
        btnDelete.setVisibility(View.GONE);
        btnEdit.setVisibility(View.GONE);
        if (lease == null) {
            updateIssues();
            return;
        } else if (lease.getUser() != null) {
            ivLeasePhotoEdit.setVisibility(lease.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID()) ? View.VISIBLE : View.GONE);
            if (lease.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
                btnDelete.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
            }

            tvAuthor.setText(String.format("%s", (lease.getUser().getFirst_name() + "" + lease.getUser().getLast_name())).replace(" ", ""));
        }
        // created_at is in seconds. Multiplying by 1000L widens to long before the product is
        // formed: 1,700,000,000 times 1000 is far beyond the int limit of 2,147,483,647 and would
        // wrap if done in int.
        int created_at = lease.getCreated_at();
        Date date = new Date(created_at * 1000L);
        String s = UMApp.getApp().getStandardDate(date, false);
        tvDate.setText(s);
        if (lease != null && lease.getUser() != null) {
            // Replaces the author text set above with the capitalized, trimmed first and last
            // names joined by a single space.
            tvAuthor.setText(String.format("%s %s",
                    UMApp.capitalize(lease.getUser().getFirst_name().toString().trim()),
                    UMApp.capitalize(lease.getUser().getLast_name().toString().trim())));
        }
        // The listener reads lease.getUser() only when tapped, and passes that user id to
        // ProfileDetailActivity.
        tvAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LeaseDetailsActivity.this, ProfileDetailActivity.class);
                intent.putExtra(ProfileDetailActivity.EXTRA_USERID, lease.getUser().getId());
                startActivity(intent);
            }
        });

        // Stockiest records are numbered by their registration order number instead of the lease
        // number, and the manager label switches to the stockiest wording.
        if (!isStockiest)
            tvLeaseNumber.setText("Lease #: " + lease.getNumber());
        else {
            tvLeaseNumber.setText("Stockiest #: " + lease.getStockiest_reg_order_no());
            tvManagerNameLabel.setText(getResources().getString(R.string.name_of_manager_stockiest));
        }
        tvSurvey.setText("Survey #: " + lease.getSurveyNumber());
        // The same TextView serves both record kinds, so only its label changes between "Stockiest
        // Name:" and "Lessee:".
        tvLesseNameLabel.setText(isStockiest ? "Stockiest Name:" : "Lessee:");
        tvLesseName.setText(lease.getNameOfLessee());
        tfLeaseManager.setText(UMApp.getApp().getDefualtValue(lease.getNameOfManager(), "-"));
        tfLeaseGeologist.setText(UMApp.getApp().getDefualtValue(lease.getNameOfGeologist(), "-"));
        tfLeaseGrantDate.setText(UMApp.getApp().getDefualtValue(lease.getGrantDate(), "-"));
        tfGrantNo.setText(UMApp.getApp().getDefualtValue(lease.getGrantNumber(), "-"));
        tfLeaseExecutionDate.setText(UMApp.getApp().getDefualtValue(lease.getExecutionDate(), "-"));
        tfLeaseManager.setText(UMApp.getApp().getDefualtValue(lease.getNameOfManager(), "-"));
        tvTalukaDistVillage.setText("Dist. " + UMApp.getApp().getDefualtValue(lease.getZoneName(), "-") + ", "
                + "Tal. " + UMApp.getApp().getDefualtValue(lease.getWardName(), "-") + ", "
                + "Village. " + UMApp.getApp().getDefualtValue(lease.getVillage(), "-"));
        // Shows the minerals in their string form with the square brackets removed, so a
        // collection printing as [A, B] appears as A, B. A null value shows "-".
        tfMinerals.setText(lease.getMinerals() != null ? lease.getMinerals().toString().replace("[", "").replace("]", "") : "-");
        tfLeaseArea.setText(lease.getArea());
        // The bookmark icon mirrors lease.isBookmarked(). removeBookmarkedTask swaps it again
        // after a successful toggle.
        ibBookmark.setImageResource(lease.isBookmarked() ? R.drawable.bookmark_active : R.drawable.btn_report_bookmark);
        tvLesseLandlineNo.setText(UMApp.getApp().getDefualtValue(lease.getLandline_of_lesee(), "-"));
        tvLesseMobileNo.setText(UMApp.getApp().getDefualtValue(lease.getMobile_of_lesee(), "-"));
        tfCurrentLocation.setText(lease.getPostalAddress());

        // Only the thumbnail URL is loaded, with the placeholder shown until ImageCache delivers
        // the image. With no photo object, ivPhoto keeps whatever the layout gives it.
        if (lease.getPhotoLeaseMapUrl() != null) {
            ImageCache.getInstance().loadDrawable(lease.getPhotoLeaseMapUrl().getThumb(), ivPhoto, R.drawable.img_place_holder);
        }

        // Exactly one of the two containers is visible: stockiest records show registration date
        // and number, while leases show the non-stockiest block.
        llNonStockiestContainer.setVisibility(isStockiest ? View.GONE : View.VISIBLE);
        llStockiestcontainer.setVisibility(isStockiest ? View.VISIBLE : View.GONE);

        if (isStockiest) {
            textRegistrationDate.setText(UMApp.getApp().getDefualtValue(lease.getStockiest_reg_order_date(), "-"));
            textLeaseRegistrationNo.setText(UMApp.getApp().getDefualtValue(lease.getStockiest_reg_order_no(), "-"));
        }


        // The renewal number, renewal date and execution date rows are made visible only when
        // their value is non-null. Otherwise their visibility is not changed here.
        if (lease != null && lease.getRenewalNumber() != null) {
            llRenewalNo.setVisibility(View.VISIBLE);
            tfGrantRenewalNo.setText(UMApp.getApp().getDefualtValue(lease.getRenewalNumber(), "-"));
        }
        if (lease != null && lease.getRenewalDate() != null) {
            llRenewalDate.setVisibility(View.VISIBLE);
            tfLeaseGrantRenewalDate.setText(UMApp.getApp().getDefualtValue(lease.getRenewalDate(), "-"));
        }

        if (lease != null && lease.getExecutionDate() != null) {
            llLeaseExecutionDate.setVisibility(View.VISIBLE);
            tfLeaseExecutionDate.setText(UMApp.getApp().getDefualtValue(lease.getExecutionDate(), "-"));
        }


        // Before the first layout pass, flMap reports 0 by 0. The listener waits for real sizes
        // and removes itself on its first call, so initMap runs once per listener added.
        flMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                final int width = flMap.getWidth();
                final int height = flMap.getHeight();
                initMap(width, height);
            }
        });

        // Rebuilds the comment rows from lease.getLatest_comments().
        addCommentViews();

        // Clears the photo strip first, so the rows below start from an empty container.
        llOtherDocPhoto.removeAllViews();
        if (lease.getPhoto_leasevillage_url() != null) {
            llOtherPhotoView.setVisibility(View.VISIBLE);
            if (lease.getPhoto_leasevillage_url().getOriginal() != null || lease.getPhoto_leasevillage_url().getThumb() != null) {
                InnerOtherImage otherImage = new InnerOtherImage();
                otherImage.setPhotoOtherUrl(lease.getPhoto_leasevillage_url());
                otherImage.setLeaseId(lease.getId());
                // Inserting at index 0 makes the village photo the first entry
                // ViewMultipleOtherPhotosActivity receives. onEditLeaseClick strips it again
                // before the lease is passed to the edit screen.
                lease.getPhotolist().add(0, otherImage);

                // When the village photo is the only entry, it is added here. The loop below skips
                // lists of exactly one entry, so the photo is not added twice.
                if (lease.getPhotolist().size() == 1)
                    addImages(otherImage);
            }
        }

        // Other photos are laid out only when the village photo object exists and the list holds
        // other than one entry. Each entry needs an original or a thumb URL to get a cell.
        if (lease.getPhoto_leasevillage_url() != null && lease.getPhotolist().size() != 1) {
            if (lease.getPhotolist() != null && lease.getPhotolist().size() > 0) {
                llOtherPhotoView.setVisibility(View.VISIBLE);
                for (InnerOtherImage otherImage : lease.getPhotolist()) {
                    if (otherImage.getPhotoOtherUrl().getOriginal() != null || otherImage.getPhotoOtherUrl().getThumb() != null) {
                        addImages(otherImage);
                    }
                }
            }
        }


    }

    /**
     * Hands the pillar list to ShowMapLocActivity as a one-element list of PinInformation, using
     * an empty pillar list when the lease has none. The cast requires the stored pillar list to be
     * an ArrayList at runtime.
     */
    public void showMapLocation(View view) {

        PinInformation pinInformation = new PinInformation();
        if (lease != null && lease.getPillarlist()!=null && lease.getPillarlist().size()>0){
            pinInformation.setPins((ArrayList<Pillar>) lease.getPillarlist());
        }else{
            pinInformation.setPins(new ArrayList<Pillar>());
        }

        ArrayList<PinInformation> list = new ArrayList<>();
        list.add(pinInformation);

        Intent intent = new Intent(LeaseDetailsActivity.this, ShowMapLocActivity.class);
        intent.putExtra("lease_pin_information", list);
        startActivity(intent);
    }


    /**
     * Inflates one 190 by 190 pixel thumbnail cell, appends it to llOtherDocPhoto and records the
     * image in listImagePaths. The cell's cancel and add controls are hidden, so the strip only
     * displays photos here.
     */
    public void addImages(InnerOtherImage addImage) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_lease_picture, null);
        final LinearLayout llCancleImage = (LinearLayout) view.findViewById(R.id.llCancleImage);
        LinearLayout llAddImage = (LinearLayout) view.findViewById(R.id.llAddImage);
        LinearLayout llMain = (LinearLayout) view.findViewById(R.id.llMain);
        LinearLayout llPhotoItem = (LinearLayout) view.findViewById(R.id.llPhotoItem);
        final ImageView ivDocumentPic = (ImageView) view.findViewById(R.id.ivDocumentPic);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(190, 190);
        llMain.setLayoutParams(lp);

        FrameLayout.LayoutParams linearparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        llPhotoItem.setLayoutParams(linearparam);


        ivDocumentPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivDocumentPic.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // An original URL containing "http" is treated as remote, and its thumb is loaded through
        // ImageCache. Anything else is taken to be a local URI and shown directly from the
        // original path.
        if (addImage.getPhotoOtherUrl().getOriginal().contains("http")) {
            ImageCache.getInstance().loadDrawable(addImage.getPhotoOtherUrl().getThumb(), ivDocumentPic, R.drawable.img_place_holder);
        } else {
            ivDocumentPic.setImageURI(Uri.parse(addImage.getPhotoOtherUrl().getOriginal()));
        }


        // The tag is the index the image gets in listImagePaths. For the first image, the picture
        // tag is "0", the list grows to 1, the cancel tag becomes "1", and scanIndex then resets
        // the cancel tag to "0".
        ivDocumentPic.setTag("" + listImagePaths.size());
        listImagePaths.add(addImage);
        llCancleImage.setTag("" + listImagePaths.size());
        llCancleImage.setVisibility(View.GONE);
        llAddImage.setVisibility(View.GONE);

        llOtherDocPhoto.addView(view, llOtherDocPhoto.getChildCount());

        // On tap, the tag string is parsed back into the start position for the viewer, which
        // receives the whole photo list of the lease.
        ivDocumentPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(LeaseDetailsActivity.this, ViewMultipleOtherPhotosActivity.class);
                intent.putExtra("image_urls", lease.getPhotolist());
                intent.putExtra("position", Integer.parseInt(String.valueOf(v.getTag())));
                startActivity(intent);
            }
        });
        // Renumbers the cancel tags after each insert so they match the child positions.
        scanIndex();
    }

    /**
     * Sets the llCancleImage tag of each cell in llOtherDocPhoto to its child index, "0" through
     * count minus one. Each cell is expected to contain an llCancleImage view.
     */
    void scanIndex() {

        for (int i = 0; i < llOtherDocPhoto.getChildCount(); i++) {
            View view = llOtherDocPhoto.getChildAt(i);
            LinearLayout llCancleImage = (LinearLayout) view.findViewById(R.id.llCancleImage);
            llCancleImage.setTag("" + i);
        }
    }

    /**
     * Renders the map_marker layout with the pillar number as its text into a bitmap descriptor
     * for a map marker. The pillar type argument does not affect the result.
     */
    private BitmapDescriptor getMarker(String type, int pillarNumber) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.map_marker, null);
        TypefaceTextView tfMarkerText = (TypefaceTextView) markerView.findViewById(R.id.tfMarkerText);
        tfMarkerText.setText(String.valueOf(pillarNumber));
        markerView.setDrawingCacheEnabled(true);
        markerView.buildDrawingCache();
        Bitmap bp = createDrawableFromView(this, markerView);
        return BitmapDescriptorFactory.fromBitmap(bp);
    }

    /**
     * The inflated view is never attached to a window, so it is measured and laid out by hand
     * against the display size before being drawn. The result is an ARGB_8888 bitmap sized to the
     * measured width and height.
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


    @Override
    protected void onResume() {
        super.onResume();
        // Clears the guard set by photoThumbClick and viewMultiplePhotos once the user returns
        // from a viewer.
        isThumbClick = false;
    }

    public void btnBackClick(View v) {
        onBackPressed();
    }

    /**
     * super runs first, so the activity is already finishing when the broadcast goes out. Local
     * receivers of lease_detail get the changed lease and its list position only if something was
     * changed here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (contentChanged) {
            Intent intent = new Intent("lease_detail");
            intent.putExtra(EXTRA_ISSUE, lease);
            intent.putExtra(EXTRA_ISSUE_POSITION, listPosition);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Sizes the map fragment's view and the transparent touch overlay to flMap's measured size,
     * then requests the map. onMapReady fires after this and draws the pillars.
     */
    private void initMap(int width, int height) {
        SupportMapFragment supportMapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        View view = supportMapFragment.getView();
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        view.requestLayout();
        initMapScroll(width, height);
        supportMapFragment.getMapAsync(this);

    }

    /**
     * The overlay sits over the map area inside svContent. Without it, the scroll view would take
     * vertical drags meant for panning the map.
     */
    private void initMapScroll(int width, int height) {
        ImageView transparentImageView = (ImageView) findViewById(R.id.ivTransparent);
        final ScrollView svContent = (ScrollView) findViewById(R.id.svContent);
        transparentImageView.getLayoutParams().width = width;
        transparentImageView.getLayoutParams().height = height;
        transparentImageView.requestLayout();
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    // Down and move stop svContent from intercepting and return false, so the
                    // touch passes on to the view under the overlay.
                    case MotionEvent.ACTION_DOWN:
                        svContent.requestDisallowInterceptTouchEvent(true);
                        return false;
                    // Up hands intercepting back to the scroll view and consumes the event.
                    case MotionEvent.ACTION_UP:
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
     * Only the lease owner can replace the map photo. CamActivity is opened with the gallery
     * enabled, and its path comes back under RC_GET_IMAGE.
     */
    public void selectLeasePhoto(View view) {

        if (lease.getUser().getId().equalsIgnoreCase(UMApp.getApp().getPrefs().getUserID())) {
            Intent intent = new Intent(this, CamActivity.class);
            intent.putExtra("type", CamActivity.EXTRA_FOR_IS_COMMENT_ATTACHMENT);
            intent.putExtra(CamActivity.EXTRA_ENABLE_GALLERY, true);
            startActivityForResult(intent, RC_GET_IMAGE);
        }
    }

    private static final int RC_COMMENTS = 401;

    /**
     * Requires a connection, then opens AddCommentActivity for this lease. The new comment returns
     * under RC_COMMENTS.
     */
    public void onCommentClick(View view) {
        if (noInternet()) return;
        Intent intent = new Intent(this, AddCommentActivity.class);
        intent.putExtra(EXTRA_ISSUE_ID, lease.getId());
        intent.putExtra("extra.type", getResources().getString(R.string.type_lease));
        startActivityForResult(intent, RC_COMMENTS);
    }

    // shows an alert and returns true when the network is not connected
    protected boolean noInternet() {
        if (!EnvironmentUtils.isNetworkConnected()) {
            AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.setMessage(R.string.msg_no_internet);
            alertDialog.show();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data, such as a cancelled pick, are ignored for every request code.
        if (data == null) return;
        System.out.println("OnActivityResult:" + requestCode + "," + resultCode);

        // The picked path is stored only as the original of a fresh InnerImage, so the lease has
        // no thumb for it. It is shown locally at once, then uploaded by updateLeasePhoto.
        if (requestCode == RC_GET_IMAGE) {
            if (lease != null) {
                InnerImage innerImage = new InnerImage();
                innerImage.setOriginal(data.getExtras().getString("extra.path"));
                lease.setPhotoLeaseMapUrl(innerImage);
                ivPhoto.setImageURI(Uri.parse(innerImage.getOriginal()));
                updateLeasePhoto();
            }
        } else if (requestCode == RC_GET_AVATAR && resultCode == Activity.RESULT_OK) {
            Uri currImageURI = data.getData();
            try {
                avatar = BmpUtils.getResizedBitmap(getContentResolver(), currImageURI, 120);
                avatar = BmpUtils.cropBitmapToSquare(avatar);
                ivPhoto.setImageBitmap(avatar);

            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

        } else if (requestCode == RC_GET_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera returns its bitmap under the "data" extra. It is then scaled and cropped
            // the same way as the gallery image.
            Bundle extras = data.getExtras();
            avatar = (Bitmap) extras.get("data");
            avatar = BmpUtils.getResizedBitmap(avatar, 120);
            avatar = BmpUtils.cropBitmapToSquare(avatar);
            ivPhoto.setImageBitmap(avatar);
        } else if (requestCode == RC_COMMENTS) {

            Bundle extras = data.getExtras();
            // Appends to the lease's own comment list (made when the lease had none), so the list
            // broadcast on back includes it.
            if (lease.getLatest_comments() == null) lease.setLatest_comments(new ArrayList<InnerComment>());
            lease.getLatest_comments().add((InnerComment) extras.get("extra.comment"));

            // Marks the lease changed for the back broadcast, and redraws all rows so the new
            // comment appears last.
            contentChanged = true;
            addCommentViews();
        }
    }

    /**
     * Rebuilds llCommentContainer from scratch, one row per comment in list order. Row i always
     * corresponds to comment i, which onDeleteLeaseComment relies on when it removes both at the
     * same index.
     */
    private void addCommentViews() {

        llCommentContainer.removeAllViews();
        if (lease.getLatest_comments() == null) return;
        for (int i = 0; i < lease.getLatest_comments().size(); i++) {
            final InnerComment comment = lease.getLatest_comments().get(i);
            // A null entry stops the rebuild at that point, and the rows already added stay.
            if (comment == null) return;
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_report_comment, null);
            TextView tvUser= (TextView) view.findViewById(R.id.tfUser);
            // Each comment is expected to carry a user with first and last names, which are
            // capitalized for display.
            tvUser.setText(String.format("%s %s", UMApp.capitalize(comment.getUser().getFirst_name().trim()), UMApp.capitalize(comment.getUser().getLast_name())));
            ((TextView) view.findViewById(R.id.tfDate))
                    .setText(UMApp.getApp().getStandardDate(new Date(comment.getCreated_at() * 1000L), false));
            final TextView textPhotoCount = (TextView) view.findViewById(R.id.textPhotoCount);
            ImageView icCommentPhoto = (ImageView) view.findViewById(R.id.ivCommentPhoto);
            final FrameLayout flPhoto = (FrameLayout) view.findViewById(R.id.flPhoto);
            final LinearLayout llDeleteComment = (LinearLayout) view.findViewById(R.id.llDeleteComment);
            final ImageView ivDeleteComment = (ImageView) view.findViewById(R.id.ivDeleteComment);
            TextView tfComment = (TextView) view.findViewById(R.id.tfComment);
            final ArrayList<InnerImage> photoURLs = new ArrayList<>();

            if (comment.getContent() != null) {
                tfComment.setText(comment.getContent());
            }

            // The thumbnail shows only the first photo slot. The count label below covers all five
            // slots.
            if (comment.getPhotoUrl() != null) {
                ImageCache.getInstance().loadDrawable(comment.getPhotoUrl().getThumb(), icCommentPhoto, R.drawable.img_place_holder);
            }

            // Up to five photo slots are gathered, each titled with the comment photo title. For
            // example, slots 1 and 3 set give a list of two and a count of "2".
            if (comment.getPhotoUrl() != null) {
                comment.getPhotoUrl().setImageTitle(getString(R.string.phototitle_comment));
                photoURLs.add(comment.getPhotoUrl());
            }
            if (comment.getPhotoUrl2() != null) {
                comment.getPhotoUrl2().setImageTitle(getString(R.string.phototitle_comment));
                photoURLs.add(comment.getPhotoUrl2());

            }
            if (comment.getPhotoUrl3() != null) {
                comment.getPhotoUrl3().setImageTitle(getString(R.string.phototitle_comment));
                photoURLs.add(comment.getPhotoUrl3());
            }

            if (comment.getPhotoUrl4() != null) {
                comment.getPhotoUrl4().setImageTitle(getString(R.string.phototitle_comment));
                photoURLs.add(comment.getPhotoUrl4());
            }

            if (comment.getPhotoUrl5() != null) {
                comment.getPhotoUrl5().setImageTitle(getString(R.string.phototitle_comment));
                photoURLs.add(comment.getPhotoUrl5());
            }

            // With no photos the photo frame is hidden. Otherwise the list rides on the
            // thumbnail's tag for viewMultiplePhotos.
            textPhotoCount.setText("" + photoURLs.size());

            if (photoURLs.size() == 0) {
                flPhoto.setVisibility(View.GONE);
            }
            icCommentPhoto.setTag(photoURLs);
            icCommentPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewMultiplePhotos(v);
                }
            });

            // Only the author sees the delete control. Its tag holds the comment id, which
            // onDeleteLeaseComment matches against the list after the server confirms.
            if (comment.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
                llDeleteComment.setVisibility(View.VISIBLE);
                llDeleteComment.setTag(comment.getId());
                ivDeleteComment.setTag(Integer.valueOf(i));
                llDeleteComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCommentDelete(view);
                    }
                });
            } else {
                llDeleteComment.setVisibility(View.GONE);
            }

            // This is the same llCommentContainer cleared above. Appending at getChildCount()
            // keeps row order equal to list order.
            ViewGroup insertPoint = (ViewGroup) findViewById(R.id.llCommentContainer);
            insertPoint.addView(view, insertPoint.getChildCount(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Opens the full-size lease map photo, titled with the lease name. When there is no photo it
     * returns before setting isThumbClick, so later taps are not blocked.
     */
    public void photoThumbClick(View view) {
        if (!isThumbClick) {
            Intent intent = new Intent(LeaseDetailsActivity.this, ShowPhotoActivity.class);
            if (lease == null || lease.getPhotoLeaseMapUrl() == null) return;
            intent.putExtra("extra.photo.url", lease.getPhotoLeaseMapUrl().getOriginal());
            intent.putExtra("extra.title", lease.getName());
            startActivity(intent);
            isThumbClick = true;
        }
    }

    /**
     * Reads the photo list from the tapped thumbnail's tag and drops entries without an original
     * URL before opening the viewer.
     */
    public void viewMultiplePhotos(View view) {
        if (!isThumbClick) {
            Intent intent = new Intent(LeaseDetailsActivity.this, ViewMultiplePhotosActivity.class);
            ArrayList<InnerImage> photos = getImageURL((ArrayList<InnerImage>) view.getTag());
            intent.putExtra("image_urls", photos);
            startActivity(intent);
            isThumbClick = true;
        }
    }

    /**
     * Returns a new list holding only the non-null images with a non-null original URL, keeping
     * their order. An empty input gives an empty list.
     */
    public ArrayList<InnerImage> getImageURL(ArrayList<InnerImage> imageUrls) {
        ArrayList<InnerImage> photoUrls = new ArrayList<InnerImage>();
        for (InnerImage innerImage : imageUrls) {
            if (innerImage != null && innerImage.getOriginal() != null) {
                photoUrls.add(innerImage);
            }
        }
        return photoUrls;
    }

    /**
     * Needs a connection, then asks for confirmation. On yes, the tapped view, whose tag is the
     * comment id, goes to onDeleteLeaseComment.
     */
    private void onCommentDelete(final View view) {
        if (noInternet()) return;
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_comment);
        dlg.setMessage(R.string.delete_this_comment);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteLeaseComment(view);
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
    }

    /**
     * Deletes the comment on the server, and only on success removes it locally from both the
     * comment list and the container.
     */
    private void onDeleteLeaseComment(final View view) {

        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        deleteCommentTask = new DeleteCommentTask(this);
        deleteCommentTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
                if (pd != null && pd.isShowing()) pd.dismiss();

                // A cancelled task leaves everything as it was and shows nothing.
                if (isCancelled) return;

                CommentResult commentResult = deleteCommentTask.getResult();
                // A failed or empty result shows an alert, with the server's error text when there
                // is one.
                if (!isSuccess || commentResult == null) {
                    AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                    alert.setTitle("MineGuard");
                    if (commentResult != null && commentResult.getError() != null)
                        alert.setMessage("" + commentResult.getError().getMessage());
                    alert.show();
                }
                if (commentResult == null) return;

                if (isSuccess) {
                    contentChanged = true;
                    FlurryAgent.logEvent("Approved Lease - Report Comment Deleted");
                    // Finds the comment by id and removes the row at the same index. This relies
                    // on addCommentViews having kept rows and comments in the same order.
                    for (int i = 0; i < lease.getLatest_comments().size(); i++) {
                        if (lease.getLatest_comments().get(i).getId().equals(view.getTag())) {
                            lease.getLatest_comments().remove(i);
                            llCommentContainer.removeViewAt(i);
                            break;
                        }
                    }
                }
            }

        });

        deleteCommentTask.setType(getResources().getString(R.string.type_lease));
        deleteCommentTask.setCommentId("" + view.getTag().toString());
        deleteCommentTask.setReportId(lease.getId());

        // Before Honeycomb, execute() is used. From Honeycomb on, the thread pool executor lets
        // this task run alongside other AsyncTasks instead of queueing behind them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            deleteCommentTask.execute();
        else
            deleteCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the village photo that initControls put at index 0, but only when the first entry's
     * original URL matches it. The edit screen thus gets the photo list without that entry. The
     * lease travels under "data", with forStockiest for stockiest records.
     */
    public void onEditLeaseClick(View view) {
        if (lease.getPhoto_leasevillage_url() != null && lease.getPhotolist() != null && lease.getPhotolist().size() > 0 && lease.getPhotolist().get(0).getPhotoOtherUrl().getOriginal().equals(lease.getPhoto_leasevillage_url().getOriginal()))
            lease.getPhotolist().remove(0);

        Intent intent = new Intent(this, CreateLeaseActivity.class);
        intent.putExtra("title", "Update Lease");
        intent.putExtra("data", lease);

        if ("stockiest".equalsIgnoreCase(lease.getLease_type()))
            intent.putExtra("forStockiest", true);

        if (type != null && !TextUtils.isEmpty(type))
            intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * After connection check and confirmation, announces the deletion locally, starts the server
     * delete and closes this screen at once.
     */
    public void onDeleteLeaseClick(View view) {
        if (noInternet()) return;
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_lease);
        dlg.setMessage("stockiest".equalsIgnoreCase(lease.getLease_type()) ? R.string.delete_this_stockiest : R.string.delete_this_lease);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lease_delete broadcast goes out before the server answers, carrying the list
                // position and the lease id.
                Intent intent = new Intent("lease_delete");
                intent.putExtra(EXTRA_ISSUE_POSITION, listPosition);
                intent.putExtra("issueId", lease.getId());
                LocalBroadcastManager.getInstance(LeaseDetailsActivity.this).sendBroadcast(intent);
                final DeleteLeaseTask task = new DeleteLeaseTask(LeaseDetailsActivity.this);
                task.setListener(new NetworkTask.NetworkTaskListener() {
                    @Override
                    public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
                        SimpleResult result = task.getResult();
                        // Error code 104 carries a URL in its message, which is opened in an
                        // external view. Any other result only logs an analytics event on success.
                        if (!isSuccess && result != null
                                && result.getError() != null
                                && result.getError().getCode() == 104) {
                            String url = result.getError().getMessage();
                            url = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
                            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(updateIntent);
                        }
                        if (isSuccess) {
                            FlurryAgent.logEvent("Approved Lease - Report deleted");
                        }
                    }
                });
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) task.execute(lease.getId());
                else task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lease.getId());
                // The activity finishes while the task still runs, so the listener can still start
                // the URL view but cannot update this screen.
                finish();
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
    }


    /**
     * Opens the PDF report screen with the report type "lease" and this lease's id.
     */
    public void onEmailClick(View view) {
        FlurryAgent.logEvent("Approved Lease - Send Email Button Clicked");
        Intent intent = new Intent(this, ViewReportPDFActivity.class);
        intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_TYPE, "lease");
        intent.putExtra(ViewReportPDFActivity.EXTRA_ISSUE_ID, lease.getId());
        startActivity(intent);
    }

    /**
     * Removing an existing bookmark needs confirmation, while adding one runs straight away. Both
     * paths go through removeBookmarkedTask, which handles either direction.
     */
    public void onBookmarkIssue(View view) {
        if (lease.isBookmarked()) {
            final YesNoDialog dlg = new YesNoDialog(this);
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
        } else {
            removeBookmarkedTask();
        }
    }

    /**
     * Toggles the bookmark on the server. The task creates a bookmark when the lease is not yet
     * bookmarked and deletes it otherwise.
     */
    private void removeBookmarkedTask() {

        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(getString(R.string.progress_dialog_message));
        pd.show();

        bookmarkIssueTask = new BookmarkIssueTask(this);
        bookmarkIssueTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                if (isCancelled) return;

                IssueDetailsResult bookmarkIssueResult = bookmarkIssueTask.getResult();
                // A failure or missing result shows an alert with the server's error text when
                // present. No result ends the listener without changing state.
                if (!isSuccess || bookmarkIssueTask.getResult() == null) {
                    AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                    alert.setTitle("MineGuard");
                    if (bookmarkIssueResult != null && bookmarkIssueResult.getError() != null)
                        alert.setMessage("" + bookmarkIssueResult.getError().getMessage());
                    alert.show();
                }
                if (bookmarkIssueTask.getResult() == null) return;
                if (isSuccess) {
                    // On success the local flag is flipped, then the icon and the analytics event
                    // follow the new value. For example, false becomes true, the active icon is
                    // shown and "Bookmarked" is logged.
                    lease.setIsBookmarked(!lease.isBookmarked());
                    FlurryAgent.logEvent("Approved Lease - Report " + (lease.isBookmarked() ? "Bookmarked" : "Bookmark deleted"));
                    ibBookmark.setImageResource(lease.isBookmarked() ? R.drawable.bookmark_active : R.drawable.btn_report_bookmark);
                    contentChanged = true;
                }
                System.out.println("Result:" + bookmarkIssueTask.getResult());
            }
        });
        // Reads the flag before the task runs. The flip above happens only after the server
        // confirms.
        bookmarkIssueTask.setForCreate(!lease.isBookmarked());
        bookmarkIssueTask.setType("lease");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            bookmarkIssueTask.execute(lease.getId());
        else
            bookmarkIssueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lease.getId());
    }

    /**
     * Draws the lease boundary and moves the camera to it. It needs map to be set, so it runs only
     * from onMapReady.
     */
    private void drawPolyLine() {

        if (lease.getPillarlist() != null && lease.getPillarlist().size() > 0) {

            polygonOptions = new PolygonOptions();
            LatLngBounds.Builder bc = new LatLngBounds.Builder();
            // Pillars become polygon vertices in list order, each with a marker titled "Pillar1",
            // "Pillar2" and so on, and a bounds builder that takes in every point.
            for (int i = 0; i < lease.getPillarlist().size(); i++) {
                LatLng deviceLatLng = new LatLng(lease.getPillarlist().get(i).getLatitude(), lease.getPillarlist().get(i).getLongitude());
                polygonOptions.add(deviceLatLng);
                map.addMarker(new MarkerOptions()
                        .position(deviceLatLng).title("Pillar" + (i + 1)).icon(getMarker(lease.getPillarlist().get(i).getPillarType(), (i + 1))));
                bc.include(deviceLatLng);

            }

            // The polygon closes back to the first pillar on its own. It is filled with a
            // translucent color and outlined with a 2 pixel stroke.
            polygon = map.addPolygon(polygonOptions);
            polygon.setFillColor(getResources().getColor(R.color.lease_line_trans));
            polygon.setStrokeColor(getResources().getColor(R.color.lease_line));
            polygon.setStrokeWidth(2);


            // The builder has at least one point here because of the size check above.
            // newLatLngBounds with 18 pixels of padding needs a laid-out map, which the layout
            // listener ensured before the map was requested.
            LatLngBounds bounds = bc.build();
            if (bounds != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 18));
            }
        } else {

            // With no pillars, the camera goes to the fallback point at zoom 6 instead.
            LatLng deviceLatLng = new LatLng(gujratLatitude,gujratLongitude);
            CameraUpdate cameraZoom = CameraUpdateFactory.newLatLngZoom(deviceLatLng, 6);
            map.animateCamera(cameraZoom);
        }


    }

    /**
     * Jumps the camera without animation to the point at zoom 14, and does nothing when the map is
     * not ready yet.
     */
    private void moveCamera(LatLng deviceLatLng) {
        if (map != null) {
            CameraUpdate cameraZoom = CameraUpdateFactory.newLatLngZoom(deviceLatLng, 14);
            map.moveCamera(cameraZoom);
        }
    }

    /**
     * Uploads the lease with its new map photo through CreateLeaseTask of type update_lease_photo.
     * The dialog cannot be cancelled, so the user waits for the outcome.
     */
    private void updateLeasePhoto() {

        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_message_updating_lease));
        pd.setCancelable(false);
        pd.show();

        createLeaseTask = new CreateLeaseTask(this, new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {
                SimpleResult result = createLeaseTask.getResult();
                if (pd != null && pd.isShowing()) pd.dismiss();
                // On success the alert's OK button reopens ApprovedLeaseMenuActivity with NEW_TASK
                // and CLEAR_TOP set, then closes this screen. Dialogs are skipped once the
                // activity is finishing.
                if (result != null && result.isSuccess()) {
                    FlurryAgent.logEvent("Approved Lease - Report Photo Updated");
                    if (isFinishing()) return;
                    final AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(result.getMessage() != null ? result.getMessage() : getResources().getString(R.string.lease_submitted));
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            Intent intent = new Intent(LeaseDetailsActivity.this, ApprovedLeaseMenuActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alert.show();
                } else if (result != null && result.getError() != null
                        && result.getError().getCode() == 104) {
                    String url = result.getError().getMessage();
                    url = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
                    Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(updateIntent);
                } else if (result != null && result.getError() != null
                        && result.getError().getCode() == 302) {
                    // Code 302 marks the user logged out, and its OK button restarts from
                    // StartActivity.
                    if (isFinishing()) return;
                    final AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                    alert.setMessage(result.getError().getMessage());
                    alert.setTitle(getString(R.string.app_name));
                    alert.setOkButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setLogged(false) runs before StartActivity opens, so that screen
                            // sees the user as logged out.
                            UMApp.getApp().getPrefs().setLogged(false);
                            Intent intent = new Intent(LeaseDetailsActivity.this, StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    alert.show();
                } else if (result != null && result.getError() != null && result.getError().getMessage() != null) {
                    if (isFinishing()) return;
                    AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                    alert.setMessage(result.getError().getMessage());
                    alert.setTitle(getString(R.string.app_name));
                    alert.show();
                } else {
                    if (isFinishing()) return;
                    AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                    alert.setTitle(getString(R.string.app_name));
                    alert.setMessage(R.string.error_create_lease);
                    alert.show();
                }
            }
        });
        createLeaseTask.setInnerLease(lease);
        createLeaseTask.setType("update_lease_photo");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            createLeaseTask.execute();
        else
            createLeaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the lease by setIdToFindDetails when none was passed in, and fills the screen or
     * handles the error.
     */
    @SuppressLint("NewApi")
    private void updateIssues() {
        // An empty id still starts the fetch. Only a null id skips it.
        if (setIdToFindDetails == null)
            return;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.process_lease_detail));
        pd.show();

        taskDetail = new LeaseDetailTask(this);
        taskDetail.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean isSuccess, boolean isCancelled) {

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // Errors are handled by code. 104 opens the URL in the message, 302 logs the user
                // out and goes to the home screen, and 409 clears mobile verification and opens
                // profile editing. 999 and 401 show an alert whose OK closes this screen, and any
                // other error shows its message or a generic fetch error.
                if (!isSuccess && taskDetail.getError() != null) {
                    if (taskDetail.getError().getCode() == 104) {
                        String url = taskDetail.getError().getMessage();
                        url = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(updateIntent);
                    } else if (taskDetail.getError().getCode() == 302) {
                        if (isFinishing()) return;
                        final AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                        alert.setMessage(taskDetail.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(LeaseDetailsActivity.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    } else if (taskDetail.getError().getCode() == 409) {
                        // The verification flag is cleared even when the activity is finishing and
                        // no alert is shown.
                        UMApp.getApp().getPrefs().setUserMobileNumberVerified(false);
                        if (isFinishing()) return;
                        final AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                        alert.setMessage(taskDetail.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                Intent intent = new Intent(LeaseDetailsActivity.this, EditProfileActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();
                    } else if (taskDetail.getError().getCode() == 999) {
                        // Code 999 shows the fixed no-issues message instead of the server text.
                        AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                        alert.setMessage(R.string.no_issues_found);
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        alert.show();
                    } else if (taskDetail.getError().getCode() == 401) {

                        AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                        alert.setMessage(taskDetail.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        alert.show();
                    } else if (taskDetail.getError().getMessage() != null) {
                        if (isFinishing()) return;
                        AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                        alert.setMessage(taskDetail.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        alert.show();
                    } else {
                        if (isFinishing()) return;
                        AlertDialog alert = new AlertDialog(LeaseDetailsActivity.this);
                        alert.setMessage(getString(R.string.error_fetching_reports));
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        alert.show();
                    }
                }
                // Only a successful, uncancelled fetch with a lease in it fills the screen.
                // Because lease is no longer null, initControls now takes the full path instead of
                // fetching again.
                if (isSuccess && !isCancelled && taskDetail.getResult() != null && taskDetail.getResult().getLeases() != null) {
                    lease = taskDetail.getResult().getLeases();
                    // Derived again from the fetched lease, so the isStockiest extra no longer
                    // applies after a fetch.
                    isStockiest = lease.getLease_type() != null && lease.getLease_type().equalsIgnoreCase("stockiest");
                    initControls();
                }
            }
        });
        // The notification id may be null when the screen was not opened with one.
        taskDetail.setNotificationId(notificationId);
        taskDetail.setReportId(setIdToFindDetails);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            taskDetail.execute();
        else
            taskDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shares a text link built from the approvedlease_sharelink format string with the lease id,
     * through the system chooser. Nothing happens while the lease is still loading.
     */
    public void onShareReportClick(View view) {
        if (lease == null)
            return;

        String shareBody = String.format(getString(R.string.approvedlease_sharelink), lease.getId());

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Geomine Approved Lease Report");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
    }

    /**
     * Stores the map for drawPolyLine and moveCamera, turns on the my-location layer and satellite
     * imagery, then draws the lease boundary.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The my-location layer needs location permission to have been granted at this point.
        map.setMyLocationEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        drawPolyLine();
    }
}
