/*
 * Shows one issue loaded from the server. Details are fetched in a background task keyed by the
 * issue id from the launching intent. When they arrive, initControls fills the title, description,
 * author, rating, photo and comments, then embeds a map once its container has been laid out. The
 * map shows one pin, or for road-checking issues two pins and a driving route that a worker thread
 * fetches and decodes and a Handler draws on the UI thread. Rating, follow, comment and the more
 * menu start network tasks whose listeners dismiss the shared progress dialog and update the shown
 * issue. Handlers and the map callback read the issue field set when details load.
 */
package com.fendevel.smartcity311.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.MoreDialog;
import com.fendevel.smartcity311.dialogs.PleaseLoginDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerIssue;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.RateResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.roadwork.PointLocationActivity;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.DeleteIssuetask;
import com.fendevel.smartcity311.tasks.FollowIssueTask;
import com.fendevel.smartcity311.tasks.GetIssueDetailsTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.RateIssueTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.JSONParser;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class IssueActivity extends FragmentActivity implements OnMapReadyCallback {

	private static final String TAG = "IssueActivity";

	/**
	 * Extra keys read in onCreate: the issue id is required, and the notification id and local row
	 * id are optional.
	 */
	public static final String EXTRA_ISSUE_ID = "extra.issue.id";
	public static final String EXTRA_NOTIFICATION_ID = "extra.issue.notification.id";
	public static final String EXTRA_ID = "extra.id";

	/**
	 * Key under which searchLocationClick passes the issue's LatLng to MapActivity.
	 */
	public static final String EXTRA_ISSUE_LOCATION = "extra.issue_location";

	/**
	 * Request code that onActivityResult matches to append comments returned by
	 * AddCommentActivity.
	 */
	private static final int RC_COMMENTS = 401;

    private String ROUTE_URL="";
    /**
     * Filled by GetRoutecall on a worker thread and read by handlerRouteCall after message 1;
     * cleared at the start of each route fetch.
     */
    private List<LatLng> routeLatLngs = new ArrayList<>();

	/**
	 * Keys of the parallel string lists that AddCommentActivity returns; refreshComments pairs
	 * them by index.
	 */
	public static final String EXTRA_USERS = "extra.users";
	public static final String EXTRA_COMMENTS = "extra.comments";
	public static final String EXTRA_DATES = "extra.date";
	/**
	 * Extra carrying issuePictureURL to ShowPhotoActivity.
	 */
	public static final String EXTRA_PHOTO_URL = "extra.photo.url";

	private File fileDir;

	/**
	 * Server-side id string used for the details, follow, delete and abuse-report calls.
	 */
	private String issueId;
	/**
	 * Forwarded to GetIssueDetailsTask; stays null when the launching intent has no such extra.
	 */
	private String notificationId;
	/**
	 * Local database row id; stays 0 when neither the extra nor the lookup supplies one, and then
	 * no deletion broadcast is sent.
	 */
	private int dbIssueId;

	private TypefaceTextView tfTitle;
	private TypefaceTextView tfIssueTitle, tvAuthor;
	private TypefaceTextView tfDescription, tfCurrentLocation;
	private TypefaceTextView tfRaiting;
	private TypefaceTextView tfUsersCount;

	private ImageView ivPhoto;
	private ImageView ivCategory;

	private LinearLayout llComments;

	private FrameLayout flMap;
	private FrameLayout flPhoto;

	private ImageButton ibFollowButton;
	private ImageButton ibComment;
    private ImageButton ibRoadChecking;
	
	/**
	 * Null until onMapReady, so the route handler and mapTypeClick check it before use.
	 */
	private GoogleMap map;

	/**
	 * One progress dialog reference shared by every network call; each call overwrites it and each
	 * listener dismisses whatever it then points to.
	 */
	private ProgressDialog pd;

	private GetIssueDetailsTask getIssueDetailsTask;

	private ImageView ivStar1;
	private ImageView ivStar2;
	private ImageView ivStar3;
	private ImageView ivStar4;
	private ImageView ivStar5;

	private LinearLayout llRatigs;
	private TypefaceTextView tvYourRating;

	/**
	 * Null until a details load succeeds.
	 */
	private InnerIssue issue;

	/**
	 * Video thumbnail or medium image URL chosen in initControls and later handed to
	 * ShowPhotoActivity.
	 */
	String issuePictureURL ="";

    private CheckedTextView tvStandard;
    private CheckedTextView tvHybrid;
    private CheckedTextView tvSatellite;

    /**
     * Road-checking endpoints parsed in onMapReady; they stay null for other issues, which
     * searchLocationClick checks before adding them as extras.
     */
    private LatLng latlng1, latlng2;
    private int deltaX, deltaY;
	/**
	 * Static, so every instance shares it: set when the photo screen is launched and cleared in
	 * onResume, so repeated taps before this screen returns start only one photo screen.
	 */
	private static boolean isThumbClick;

    /**
     * Runs on the main looper and receives the outcome of GetRoutecall: what 1 means a route was
     * decoded, 0 means the request or parsing failed. Either way any showing progress dialog is
     * dismissed.
     */
    @SuppressLint("NewApi")
    Handler handlerRouteCall=new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(pd!=null&&pd.isShowing()) {
                pd.dismiss();
            }
            if(msg.what==1&&map!=null) {
                // The line starts at latlng1 and follows the decoded points; the worker has
                // already appended latlng2 when the last decoded point differed from it.
                PolylineOptions rectLine = new PolylineOptions().width(10).color(Color.RED);
                rectLine.add(latlng1);

                for(int i = 0 ; i < routeLatLngs.size() ; i++) {
                    rectLine.add(routeLatLngs.get(i));
                }

                map.addPolyline(rectLine);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_issue);

		fileDir = getFilesDir();
		
		// getExtras() must be non-null, so the launching intent has to carry at least the issue
		// id.
		issueId = getIntent().getExtras().getString(EXTRA_ISSUE_ID);
		if(getIntent().getExtras().containsKey(EXTRA_NOTIFICATION_ID))
			notificationId = getIntent().getExtras().getString(EXTRA_NOTIFICATION_ID);
		if(getIntent().getExtras().containsKey(EXTRA_ID))
			dbIssueId = getIntent().getExtras().getInt(EXTRA_ID);
		else
		try {
			// Falls back to the local Issue row whose issue_id matches; if no row exists
			// queryForFirst yields null, getId throws, the catch logs it and dbIssueId stays 0.
			dbIssueId = UMApp.getApp().getDbHelper().getDao(Issue.class).queryBuilder().where().eq("issue_id", issueId).queryForFirst().getId();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The fetch starts before the views below are bound; initControls runs later from the task
		// listener.
		loadIssueDetails(issueId);

        tvStandard = (CheckedTextView)findViewById(R.id.tvStandard);
        tvHybrid = (CheckedTextView)findViewById(R.id.tvHybrid);
        tvSatellite = (CheckedTextView)findViewById(R.id.tvSatellite);


		flPhoto = (FrameLayout)findViewById(R.id.flPhoto);
		flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

	}

	/**
	 * Returns at once when offline, leaving the screen unfilled. Otherwise shows a non-cancelable
	 * progress dialog and runs GetIssueDetailsTask with the id and notification id. On success it
	 * stores the issue and builds the views, rethrowing an SQLException unchecked. On failure, a
	 * missing result or error shows the not-found alert. Error code 104 treats the error message
	 * as a link and opens it in a viewer, code 999 shows the not-found alert, and any other code
	 * shows nothing.
	 */
	@SuppressLint("NewApi")
	private void loadIssueDetails(String issueID) {
		if(noInternet())
			return;
		
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(getString(R.string.progress_dialog_message));
		pd.show();

         getIssueDetailsTask = new GetIssueDetailsTask(this,
				new NetworkTask.NetworkTaskListener() {

			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
				if(pd!=null&&pd.isShowing()) {
					pd.dismiss();
				}
				IssueDetailsResult result = getIssueDetailsTask.getResult();
				if(success){
					issue = result.getIssue();
					try {
						initControls();
					} catch (SQLException e) {
						LogTag.e(e.getMessage());
						throw new RuntimeException(e);
					}
				} else {
					if (result == null || result.getError() == null) {
						AlertDialog alert = new AlertDialog(IssueActivity.this);
						alert.setMessage(R.string.no_issues_found);
						alert.show();
						return;
					}
					if(result.getError().getCode() == 104){
						String link = result.getError().getMessage();
						if (!link.startsWith("http://") && !link.startsWith("https://"))
							link = "http://" + link;
						Intent upgradeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						startActivity(upgradeIntent);
					} else if(result.getError().getCode() == 999){
						AlertDialog alert = new AlertDialog(IssueActivity.this);
						alert.setMessage(R.string.no_issues_found);
						alert.show();
					}
				}
			}
		});
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the pool executor
		// lets this fetch run beside other tasks; older versions use execute.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			getIssueDetailsTask.execute(issueID, notificationId);
		} else {
			getIssueDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueID, notificationId);
		}
	}

	/**
	 * Binds the detail views and fills them from issue, which must already be set. It also
	 * registers a one-time layout listener that starts the map and installs the star-row touch
	 * handling.
	 */
	@SuppressLint("NewApi")
	private void initControls() throws SQLException {

		tvAuthor = (TypefaceTextView) findViewById(R.id.tvAuthor);
		tfCurrentLocation = (TypefaceTextView) findViewById(R.id.tfCurrentLocation);
		tfTitle = (TypefaceTextView) findViewById(R.id.tfTitle);
		tfIssueTitle = (TypefaceTextView) findViewById(R.id.tfIssueTitle);
		tfDescription = (TypefaceTextView) findViewById(R.id.tfDescription);
		tfRaiting = (TypefaceTextView) findViewById(R.id.tfRating);
		tfUsersCount = (TypefaceTextView) findViewById(R.id.tfUsersCount);
		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		ivCategory = (ImageView) findViewById(R.id.ivCategory);

		llComments = (LinearLayout) findViewById(R.id.llComments);

		llRatigs = (LinearLayout) findViewById(R.id.llRatigs);

		ibFollowButton = (ImageButton) findViewById(R.id.ibFollow);

        ibRoadChecking = (ImageButton) findViewById(R.id.ibRoadChecking);

        // The road-checking report button appears only for issues carrying a road-checking form.
        if (issue.isRoadCheckingForm()) {
            ibRoadChecking.setVisibility(View.VISIBLE);
        } else {
            ibRoadChecking.setVisibility(View.GONE);
        }

		ibComment = (ImageButton) findViewById(R.id.ibComment);

		ibFollowButton.setImageResource(issue.isFollowing() ? R.drawable.issue_following
						: R.drawable.issue_follow);

		tfIssueTitle.setText(issue.getCatName() + " - "+ issue.getSubCatName());

		tfDescription.setText(issue.getDescription());
		tfCurrentLocation.setText(issue.getAddress());

		tfTitle.setText(issue.getCatName());

		// The handle joins first and last name and strips every space, so "Ann" and "Lee Ray"
		// become "@AnnLeeRay".
		tvAuthor.setText("Post by @"+ (issue.getUser().getFirst_name() + issue.getUser().getLast_name()).replace(" ", ""));
		// A missing average is stored as 0 so the label reads "0.0 / 5.0" and later reads of the
		// rating see a number; 3.5 prints as "3.5 / 5.0".
		if (issue.getRating() == null){
			issue.setRating(0f);
		}
		tfRaiting.setText(String.format("%.1f / 5.0", issue.getRating()));

		tfUsersCount.setText(String.format("%d %s", issue.getRateCount(), getString(R.string.users)));

		// Video posts show the video thumbnail; other posts show the medium-size image.
		if (issue.isVideoPost()){
			issuePictureURL = issue.getVideo_url().getThumb();
		} else {
			issuePictureURL = issue.getImage_url().getMedium();
		}

		ImageCache.getInstance().loadDrawable(issuePictureURL, ivPhoto,
				UMApp.getApp().getPlaceHolder());
		
		displayComments(issue.getComments());

		flMap = (FrameLayout) findViewById(R.id.flMap);
		// The listener removes itself on its first call, so initMap runs once with the frame's
		// measured size rather than the zero size it has before layout.
		flMap.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						flMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int mapWidth = flMap.getWidth();
						int mapHeight = flMap.getHeight();
						initMap(mapWidth, mapHeight);
					}
				});

		ivStar1 = (ImageView) findViewById(R.id.ivStar1);
		ivStar2 = (ImageView) findViewById(R.id.ivStar2);
		ivStar3 = (ImageView) findViewById(R.id.ivStar3);
		ivStar4 = (ImageView) findViewById(R.id.ivStar4);
		ivStar5 = (ImageView) findViewById(R.id.ivStar5);
		tvYourRating = (TypefaceTextView) findViewById(R.id.tvYourRating);

		llComments.setVisibility(View.VISIBLE);
		ibComment.setVisibility(View.VISIBLE);
		tfDescription.setVisibility(View.VISIBLE);
		llRatigs.setVisibility(View.VISIBLE);
		ibFollowButton.setVisibility(View.VISIBLE);

		// The user's own rating drives the initial stars; a missing one shows all five empty.
		Float rating = issue.getMy_rating();
		if (rating == null) {
			rating = 0f;
		}
		setStars(rating);

		final ViewGroup rate_line = (ViewGroup) findViewById(R.id.rate_line);
		// Tracks one pointer across the star row, lighting stars as the finger passes over them
		// and submitting the last star hit when the gesture ends.
		rate_line.setOnTouchListener(new View.OnTouchListener() {

			// Computed lazily on the first touch, when the stars have been laid out; getHitRect
			// gives each star's bounds in its parent's coordinates, which the event x and y are
			// compared against.
			private Rect[] starRects;
			/**
			 * The star currently selected by the touch
			 */
			private int selectedRate = 0;
			private int INVALID_POINTER_ID = -1;
			private int pointerId = INVALID_POINTER_ID;

			public boolean onTouch(View v, MotionEvent event) {

				// A closed issue shows a message and returns false, so the row takes no part in
				// the gesture.
				if((issue!=null)&&(issue.isClosed())) {
					AlertDialog alert = new AlertDialog(IssueActivity.this);
					alert.setMessage("You can't rate on closed issue.");
					alert.show();
					return false;
				}

                if (starRects == null){
                    starRects = calculateStarRects();
                }

                final int actionMasked = event.getActionMasked();

                switch (actionMasked) {
                    case MotionEvent.ACTION_DOWN: {
                        // A new down while a pointer is still tracked is ignored.
                        if (pointerId != INVALID_POINTER_ID){
                            break;
                        }

                        final int x = (int) event.getX(0);
                        final int y = (int) event.getY(0);

                        pointerId = event.getPointerId(0);

                        hitTest(x, y);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // Up and cancel both end tracking and submit selectedRate, which keeps the
                        // last star hit and is never reset to 0.
                        pointerId = INVALID_POINTER_ID;
                        rateIt(selectedRate);
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_UP: {
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // A second finger drops the tracked pointer, then falls through to the move handling
                        if (pointerId != INVALID_POINTER_ID) {
                            pointerId = INVALID_POINTER_ID;
                        }
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // After a second finger lands pointerId is -1, findPointerIndex returns -1
                        // and moves are ignored until tracking restarts on a new down.
                        final int pointerIndex = event.findPointerIndex(pointerId);

                        if (pointerIndex == -1) {
                            break;
                        }

                        final int x = (int) event.getX(pointerIndex);
                        final int y = (int) event.getY(pointerIndex);

                        hitTest(x, y);
                        break;
                    }
                }
                return true;
            }

            // A rate of 0 means no star was ever hit. Login and network are checked before the
            // confirmation dialog, and each check shows its own prompt.
            private void rateIt(int selectedRate) {
                if (selectedRate == 0){
                    return;
                }

                if(noLogged(R.string.please_login_to_rate)){
                    return;
                }

                if(noInternet()){
                    return;
                }

                showRateDialog(selectedRate);
            }

            // Checks all five rects; a hit on index i previews i + 1 stars, so a touch inside the
            // third star lights three and selects rate 3.
            private void hitTest(int x, int y) {
                for (int i = 0; i < starRects.length; i++) {
                    if (starRects[i].contains(x, y)) {
                        setStars(i + 1f);
                        selectedRate = (i + 1);
                    }
                }
            }

            private Rect[] calculateStarRects() {
                Rect[] rects = new Rect[5];

                for (int i = 0; i < 5; i++) {
                    rects[i] = new Rect();
                }
				ivStar1.getHitRect(rects[0]);
				ivStar2.getHitRect(rects[1]);
				ivStar3.getHitRect(rects[2]);
				ivStar4.getHitRect(rects[3]);
				ivStar5.getHitRect(rects[4]);

				return rects;
			}

		});

		// Shows the your-rating label only for a logged-in user who has rated; otherwise it
		// invites a rating.
		int message = R.string.rate_it;
		if (UMApp.getApp().getPrefs().isLogged() && rating > 0) {
			message = R.string.your_rating;
		}
		tvYourRating.setText(message);
	}

	/**
	 * The confirm button ensures a local Issue row with this issue_id exists, creating one when
	 * the query finds none or fails, because RateIssueTask takes that entity. It then runs the
	 * task under a progress dialog. On success the server's count, average and personal rating are
	 * copied into issue and both labels are redrawn. On failure only error code 104 gets handling,
	 * by opening the returned link; other failures just return.
	 */
	protected void showRateDialog(final Integer rating) {
		final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setMessage(getResources().getString(R.string.msg_rate, rating));
		dlg.setTitle(R.string.rate_issue);
		dlg.setLeftText(R.string.cancel);
		dlg.setRightText(R.string.rate);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                DBHelper dbHelper = UMApp.getApp().getDbHelper();
                Issue issue1 = null;
                try {
                    issue1 = dbHelper.queryFirst(Issue.class,
                            DBHelper.where("issue_id", issue.get_id()));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (issue1 == null) {
                    issue1 = new Issue();
                    issue1.setIssueId(issue.get_id());
                    try {
                        dbHelper.createOrUpdate(issue1);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                pd = new ProgressDialog(IssueActivity.this);
                pd.setCanceledOnTouchOutside(false);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.progress_dialog_message));
                pd.show();
                final RateIssueTask task = new RateIssueTask(
                        IssueActivity.this, issue1, (float) rating);
                task.setListener(new NetworkTask.NetworkTaskListener() {

                    @Override
                    public void OnTaskCompleted(boolean success,
                                                boolean cancelled) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        RateResult result = task.getResult();
                        if (!success) {
                            if (result.getError() != null
                                    && result.getError().getCode() == 104) {
                                String link = result.getError().getMessage();
                                if (!link.startsWith("http://")
                                        && !link.startsWith("https://"))
                                    link = "http://" + link;
                                Intent upgradeIntent = new Intent(
                                        Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(upgradeIntent);
                            }
                            return;
                        }

                        InnerIssue newIssue = task.getInnerIssue();
                        issue.setRateCount(newIssue.getRateCount());
                        issue.setRating(newIssue.getRating());
                        issue.setMy_rating(newIssue.getMy_rating());
                        tfRaiting.setText(String.format("%.1f/5",
                                issue.getRating()));
                        tfUsersCount.setText(String.format("%d %s",
                                issue.getRateCount(),
                                getString(R.string.users)));
                    }
                });
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    task.execute();
                } else {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
		// Cancel repaints the stars from the overall average in issue, replacing the preview the
		// touch left behind.
		dlg.setLeftButtonListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Float rating = issue.getRating();
				if (rating == null) {
					rating = 0f;
				}
				setStars(rating);
			}
		});
		dlg.show();
	}

	/**
	 * Star n is lit when rating > n - 1, so 2.5 lights stars 1 to 3 and 0 lights none.
	 */
	private void setStars(Float rating) {
		ivStar1.setImageResource(rating > 0 ? R.drawable.issue_star
				: R.drawable.issue_unstar);
		ivStar2.setImageResource(rating > 1 ? R.drawable.issue_star
				: R.drawable.issue_unstar);
		ivStar3.setImageResource(rating > 2 ? R.drawable.issue_star
				: R.drawable.issue_unstar);
		ivStar4.setImageResource(rating > 3 ? R.drawable.issue_star
				: R.drawable.issue_unstar);
		ivStar5.setImageResource(rating > 4 ? R.drawable.issue_star
				: R.drawable.issue_unstar);
	}

	private void displayComments(List<InnerComment> comments) {
		llComments.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		for (InnerComment comment : comments) {
			View commentContainer = inflater.inflate(
					R.layout.item_issue_comment, null);
			TypefaceTextView tfUser = (TypefaceTextView) commentContainer
					.findViewById(R.id.tfUser);
			TypefaceTextView tfComment = (TypefaceTextView) commentContainer
					.findViewById(R.id.tfComment);
			tfUser.setText(String.format("@%s%s", comment.getUser()
					.getFirst_name().trim(), comment.getUser().getLast_name()));
			tfComment.setText(comment.getContent());
			llComments.addView(commentContainer, 0);
		}
	}

	/**
	 * Opens the full title in a dialog only when the first line of the title view was ellipsized;
	 * an untruncated title does nothing.
	 */
	public void issueTitleClick(View v) {
		if (tfIssueTitle.getLayout().getEllipsisCount(0) == 0)
			return;
		AlertDialog alert = new AlertDialog(this);
		alert.setMessage(tfIssueTitle.getText().toString());
		alert.show();
	}

	/**
	 * Appends rows after the existing ones, unlike displayComments, which clears and inserts at
	 * the top. The two lists are read by the same index, so users must hold at least as many
	 * entries as comments.
	 */
	private void refreshComments(List<String> comments, List<String> users) {
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < comments.size(); i++) {

			View commentContainer = inflater.inflate(
					R.layout.item_issue_comment, null);
			TypefaceTextView tfUser = (TypefaceTextView) commentContainer
					.findViewById(R.id.tfUser);
			TypefaceTextView tfComment = (TypefaceTextView) commentContainer
					.findViewById(R.id.tfComment);
			tfUser.setText(String.format("@%s", users.get(i)));
			tfComment.setText(comments.get(i));
			llComments.addView(commentContainer);
		}
	}

	/**
	 * Sizes the map fragment's view and the transparent overlay to the frame's measured size, then
	 * requests the map asynchronously; onMapReady continues from there.
	 */
	private void initMap(int mapWidth, int mapHeight) {
		
		SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		
		View mapFragmentView = mapFragment.getView();

		mapFragmentView.getLayoutParams().width = mapWidth;
		mapFragmentView.getLayoutParams().height = mapHeight;
		mapFragmentView.requestLayout();

		initMapScroll(mapWidth, mapHeight);
		
		mapFragment.getMapAsync(this);
	}

	/**
	 * Centers the camera on the issue's location at zoom 18. Road-checking issues parse both
	 * endpoints from the form's coordinate strings, place two fixed pins and start a route fetch;
	 * other issues get one pin. A tap on the map opens the same location screen as
	 * searchLocationClick.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		
		LatLng location = new LatLng(issue.getLatitude(), issue.getLongitude());
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 18f);

		if(issue.isRoadCheckingForm()) {
			latlng1 = new LatLng(Double.parseDouble(issue.getRoadcheckingform().getCheckingLocationPoint1Latitude()),
					Double.parseDouble(issue.getRoadcheckingform().getCheckingLocationPoint1Longitude()));
			latlng2 = new LatLng(Double.parseDouble(issue.getRoadcheckingform().getCheckingLocationPoint2Latitude()),
					Double.parseDouble(issue.getRoadcheckingform().getCheckingLocationPoint2Longitude()));
			map.addMarker(new MarkerOptions()
					.position(latlng1)
					.title("Point1")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin1))).setDraggable(false);

			map.addMarker(new MarkerOptions()
					.position(latlng2)
					.title("Point2")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin2))).setDraggable(false);

            GetRoutecall getRoutecall=new GetRoutecall();
            getRoutecall.start();
        } else {
			map.addMarker(new MarkerOptions().position(location)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_map_pin_everythingcivic)));
		}
		
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				searchLocationClick(null);
			}
		});
		
		map.animateCamera(cameraUpdate);

	}

    /**
     * Builds a driving Directions request from latlng1 to latlng2 and takes the first route. It
     * concatenates the decoded polyline of every step of every leg into routeLatLngs. A null
     * response or any exception, such as an empty routes array or a missing key, posts message 0;
     * a parsed response posts 1.
     */
    class GetRoutecall extends Thread {

        @Override
        public void run() {
            try {
                routeLatLngs.clear();

                ROUTE_URL = "https://maps.googleapis.com/maps/api/directions/json?origin=" + latlng1.latitude +
                        "," + latlng1.longitude + "&destination=" + latlng2.latitude + "," + latlng2.longitude +
                        "&sensor=false&units=metric&mode=driving&key=" + getString(R.string.google_direction_key);

                String response = JSONParser.getJSONResponseFromUrl(ROUTE_URL);

                if (response != null) {

                    JSONObject jObject = new JSONObject(response);
                    JSONArray jRoutes = new JSONArray(jObject.getString("routes"));
                    JSONObject jrotes = jRoutes.getJSONObject(0);
                    JSONArray jlegs = new JSONArray(jrotes.getString("legs"));
                    for (int i = 0; i < jlegs.length(); i++) {
                        JSONObject jstep = jlegs.getJSONObject(i);
                        JSONArray jsteps = new JSONArray(jstep.getString("steps"));
                        for (int j = 0; j < jsteps.length(); j++) {
                            JSONObject jstepchild = jsteps.getJSONObject(j);
                            JSONObject jpolyline = new JSONObject(jstepchild.getString("polyline"));
                            List<LatLng> slist = decodePoly(jpolyline.getString("points"));
                            routeLatLngs.addAll(slist);
                        }
                    }
                    // With more than one point, the destination is appended unless the last
                    // decoded point already equals it exactly, so the line reaches the second pin.
                    if (routeLatLngs.size() > 1) {
                        int index = routeLatLngs.size() - 1;
                        if (routeLatLngs.get(index).latitude != latlng2.latitude || routeLatLngs.get(index).longitude != latlng2.longitude) {
                            routeLatLngs.add(new LatLng(latlng2.latitude, latlng2.longitude));
                        }
                    }
                    handlerRouteCall.sendEmptyMessage(1);
                } else
                    handlerRouteCall.sendEmptyMessage(0);
            } catch (Exception e) {
                handlerRouteCall.sendEmptyMessage(0);
            }
        }


    }

    /**
     * Decodes the encoded polyline format. Each character minus 63 gives a 6-bit chunk: the low 5
     * bits add to the value and 0x20 marks that another chunk follows. The lowest bit of the
     * assembled value is the sign, so 4 decodes to 2 and 3 to ~1, which is -2. Values are deltas
     * added to running latitude and longitude totals, then divided by 1e5, so a running total of
     * 3850000 becomes 38.5.
     */
    private List<LatLng> decodePoly(String encodedPoly) {

        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encodedPoly.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encodedPoly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedPoly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            double newLat = lat;
            double newLng = lng;
            newLat /= 1E5;
            newLng /= 1E5;
            LatLng p = new LatLng(newLat, newLng);
            poly.add(p);
        }
        return poly;
    }

	/**
	 * Sizes the transparent overlay to the map and attaches a touch listener to it. On down and
	 * move the listener stops the outer ScrollView from intercepting, so a drag that starts on the
	 * map is not taken as a page scroll. Returning false on those actions leaves the event to the
	 * views beneath. Up releases the ScrollView; up and every other action return true.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initMapScroll(int mapWidth, int mapHeight) {

		final ImageView ivTransparent = (ImageView) findViewById(R.id.ivTransparent);
		final ScrollView svContent = (ScrollView) findViewById(R.id.svContent);
		ivTransparent.getLayoutParams().width = mapWidth;
		ivTransparent.getLayoutParams().height = mapHeight;
		ivTransparent.requestLayout();

		ivTransparent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				int action = ev.getAction();
				switch (action) {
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
					return true;
				}
			}
		});
	}

	/**
	 * Road-checking issues open PointLocationActivity for two non-manual points, passing whichever
	 * endpoints onMapReady has set; other issues open MapActivity with the category id and the
	 * issue's location.
	 */
	public void searchLocationClick(View v) {

		if (noInternet())
			return;
		
		if (issue.isRoadCheckingForm()) {
			Intent intent = new Intent(IssueActivity.this,
                    PointLocationActivity.class);
			intent.putExtra(PointLocationActivity.EXTRA_POINT, 2);
			intent.putExtra(PointLocationActivity.EXTRA_MANUAL, false);
			if (latlng1 != null) {
				intent.putExtra(PointLocationActivity.EXTRA_LOCATION1, latlng1);
			}
			if (latlng2 != null) {
				intent.putExtra(PointLocationActivity.EXTRA_LOCATION2, latlng2);
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(IssueActivity.this, MapActivity.class);
			LatLng issueLocation = new LatLng(issue.getLatitude(),
					issue.getLongitude());
			intent.putExtra("extra.category", issue.getCatId());
			intent.putExtra(EXTRA_ISSUE_LOCATION, issueLocation);
			startActivity(intent);
		}
	}

	/**
	 * Network is checked before login; the new comments come back through onActivityResult under
	 * RC_COMMENTS.
	 */
	public void commentsClick(View v) {
		if (noInternet())
			return;
		
		if(noLogged(R.string.please_login_to_comment))
			return;
		
		Intent intent = new Intent(IssueActivity.this, AddCommentActivity.class);
		intent.putExtra("extra.issue.id", issue.get_id());
		startActivityForResult(intent, RC_COMMENTS);
		
	}
	
	/**
	 * The closed check runs first and shows a message without touching the network. The local
	 * issue inside declares a new Issue that carries only the id and hides the field of the same
	 * name, so the listener reaches the shown issue through IssueActivity.this.
	 */
	@SuppressLint("NewApi")
	public void followClick(View v) {

		if ((issue != null) && (issue.isClosed())) {
			AlertDialog alert = new AlertDialog(IssueActivity.this);
			alert.setMessage("You can't follow on closed issue.");
			alert.show();
		} else {

			if (noInternet())
				return;
			
			if(noLogged(R.string.please_login_to_follow))
				return;
			

			pd = new ProgressDialog(IssueActivity.this);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(getString(R.string.progress_dialog_message));
			pd.show();
			final Issue issue = new Issue();
			issue.setIssueId(issueId);
			final FollowIssueTask task = new FollowIssueTask(
					IssueActivity.this, issue);
			task.setListener(new NetworkTask.NetworkTaskListener() {

				@Override
				public void OnTaskCompleted(boolean success, boolean cancelled) {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					SimpleResult result = task.getResult();
					if (!success) {
						if (result.getError() != null
								&& result.getError().getCode() == 104) {
							String link = result.getError().getMessage();
							if (!link.startsWith("http://")
									&& !link.startsWith("https://"))
								link = "http://" + link;
							Intent upgradeIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(link));
							startActivity(upgradeIntent);
						}
						return;
					}
					// Success flips the shown state locally rather than reading it back from the
					// server, then mirrors it into the request entity that picks the button image.
					IssueActivity.this.issue.setFollowing(!IssueActivity.this.issue.isFollowing());
					issue.setFollow(IssueActivity.this.issue.isFollowing());
					ibFollowButton.setImageResource(issue.isFollow() ? R.drawable.issue_following
							: R.drawable.issue_follow);
				}
			});
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				task.execute();
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

    /**
     * Opens the PDF viewer for the road-checking form's id; the button is visible only when the
     * form exists.
     */
    public void ViewRoadCheckingClick(View v) {
        Intent intent = new Intent(IssueActivity.this,
                ViewReportPDFActivity.class);
        intent.putExtra(ViewReportPDFActivity.EXTRA_REPORT_ID,
                issue.getRoadcheckingform().getID());
        startActivity(intent);
    }

	/**
	 * Owners see delete and others see report-abuse. The share rows appear only when the stored
	 * user role equals 6. Report abuse repeats the closed, network and login checks before opening
	 * ReportAbuseActivity. Shares 1 and 2 log a Flurry event after the network check, and delete
	 * opens a confirmation.
	 */
	public void moreClick(View v) {

		final MoreDialog md = new MoreDialog(IssueActivity.this);
		if (issue.getUser().getId().equals(UMApp.getApp().getPrefs().getUserID())) {
			md.setVisibility(R.id.llDeleteIssue, View.VISIBLE);
			md.setVisibility(R.id.llAbuse, View.GONE);
		} else {
			md.setVisibility(R.id.llDeleteIssue, View.GONE);
			md.setVisibility(R.id.llAbuse, View.VISIBLE);
		}
		if (UMApp.getApp().getPrefs().getUserRole() == 6) {
			md.setVisibility(R.id.llFacebook, View.VISIBLE);
			md.setVisibility(R.id.llTwitter, View.VISIBLE);
		} else {
			md.setVisibility(R.id.llFacebook, View.GONE);
			md.setVisibility(R.id.llTwitter, View.GONE);
		}
		md.setDialogListener(new MoreDialog.IDialogResultListener() {

			@Override
			public void onResult(int result) {

				// 1 = facebook, 2 = twitter, 3 = report abuse, 4 = delete issue
				switch (result) {
				case 3:

					if ((issue != null) && (issue.isClosed())) {
						AlertDialog alert = new AlertDialog(IssueActivity.this);
						alert.setMessage("You can't report on closed issue.");
						alert.show();
						return;
					}

					if (noInternet())
						return;
					
					if(noLogged(R.string.please_login_to_report_abuse))
						return;
					
					Intent intent = new Intent(IssueActivity.this, ReportAbuseActivity.class);
					intent.putExtra("extra.issueId", issueId);
					startActivity(intent);
					break;
				case 2:
					if (noInternet())
						return;
					FlurryAgent.logEvent("Issue shared to twitter");
					break;
				case 1:
					if (noInternet())
						return;
					FlurryAgent.logEvent("Issue shared to facebook");
					break;
				case 4:
					if (noInternet())
						return;
					DeleteDialog();
					break;
				}
			}

		});
		md.show();
	}

	/**
	 * On yes, the issue_deleted broadcast goes out before the server answers, and only when a
	 * local row id is known. The delete task then starts and the activity finishes at once, so the
	 * listener can run after the screen is gone. Of the failures, only error code 104 gets
	 * handling, by opening the returned link.
	 */
	private void DeleteDialog() {
		final YesNoDialog dlg = new YesNoDialog(this);
		dlg.setTitle(R.string.delete_issue);
		dlg.setMessage(R.string.delete_this_issue_message);
		dlg.setLeftText(R.string.no);
		dlg.setRightText(R.string.yes);
		dlg.setLeftButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();

			}
		});
		
		dlg.setRightButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();

                if (dbIssueId != 0) {
					Intent intent = new Intent("issue_deleted");
					intent.putExtra(EXTRA_ID, dbIssueId);
					intent.putExtra(EXTRA_ISSUE_ID, issueId);
					LocalBroadcastManager.getInstance(IssueActivity.this).sendBroadcast(intent);
				}

				final DeleteIssuetask task = new DeleteIssuetask(IssueActivity.this);
	

				task.setListener(new NetworkTask.NetworkTaskListener() {

					@Override
					public void OnTaskCompleted(boolean success, boolean cancelled) {
						IssueDetailsResult result = task.getResult();
						if (!success){
							if(result.getError() != null) {
								if (result.getError().getCode() == 104){
									String link = result.getError().getMessage();
									if (!link.startsWith("http://") && !link.startsWith("https://"))
										link = "http://" + link;
									Intent upgradeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
									startActivity(upgradeIntent);
								}
							}
						}
					}

				});
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
					task.execute(issueId);
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId);
				}
				finish();
			}
		});
		dlg.show();
	}

	/**
	 * Does nothing while isThumbClick is set, so taps before onResume clears it cannot start a
	 * second photo screen.
	 */
	public void photoThumbClick(View v) {

		if(!isThumbClick){
			Intent intent = new Intent(this, ShowPhotoActivity.class);
			intent.putExtra(EXTRA_PHOTO_URL,
					issuePictureURL);
			// The title extra carries the original image URL whenever image data exists.
			intent.putExtra("extra.title", issue != null && issue.getImage_url() != null
					? issue.getImage_url().getOriginal() : null);
			startActivity(intent);
			isThumbClick = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isThumbClick = false;
	}
	
	public void btnBackClick(View v) {
		finish();
	}

	/**
	 * Results without data are ignored, and only the comment request is handled, by appending the
	 * returned comments.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null)
			return;
		if (requestCode == RC_COMMENTS) {
			refreshComments(
					data.getStringArrayListExtra(EXTRA_COMMENTS),
					data.getStringArrayListExtra(EXTRA_USERS));

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns false for a logged-in user. Otherwise it shows the login prompt with the given
	 * message and returns true so the caller stops; the prompt's button opens StartActivity and
	 * closes this screen.
	 */
	private boolean noLogged(int id){
		if(UMApp.getApp().getPrefs().isLogged())
			return false;
		
		PleaseLoginDialog dialog = new PleaseLoginDialog(this);
		dialog.setMessage(id);
		dialog.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
				
			}
		});
		dialog.show();
		return true;
	}
	
	public void goLogin() {
		
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shows the no-internet alert and returns true when offline so callers can return early.
	 */
	protected boolean noInternet() {
		if (!EnvironmentUtils.isNetworkConnected()) {
			AlertDialog ad = new AlertDialog(this);
			ad.setMessage(R.string.msg_no_internet);
			ad.show();
			return true;
		}
		return false;
	}
	
	/**
	 * Keeps the three checkmarks mutually exclusive; an unrecognized id leaves the normal type.
	 * Before the map is ready only the checkmarks change.
	 */
	public void mapTypeClick(View v) {
        int mapType = GoogleMap.MAP_TYPE_NORMAL;
        switch (v.getId()) {
            case R.id.tvHybrid:
                mapType = GoogleMap.MAP_TYPE_HYBRID;
                tvStandard.setChecked(false);
                tvHybrid.setChecked(true);
                tvSatellite.setChecked(false);
                break;
            case R.id.tvSatellite:
                mapType = GoogleMap.MAP_TYPE_SATELLITE;
                tvStandard.setChecked(false);
                tvHybrid.setChecked(false);
                tvSatellite.setChecked(true);
                break;
            case R.id.tvStandard:
                tvStandard.setChecked(true);
                tvHybrid.setChecked(false);
                tvSatellite.setChecked(false);
                break;
            default:
                break;
        }
		if (map != null) {
			map.setMapType(mapType);
		}
	}
}
