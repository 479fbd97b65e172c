/*
 * Binds a list of Issue records to list rows and wires each row's actions. getView fills a
 * recycled row through a ViewHolder and attaches click and touch listeners that capture the row's
 * issue. Those listeners check connectivity and login, then either start an activity or run a
 * network task (follow, rate, delete) behind a progress dialog. On success the task updates the
 * issue and the row. When the last row is first shown, the optional IEndlessAdapter callback fires
 * so the host can fetch the next page. hasMoreItems reads the page counters from Prefs to choose
 * the footer.
 */
package com.fendevel.smartcity311.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.AddCommentActivity;
import com.fendevel.smartcity311.activity.HomeActivity;
import com.fendevel.smartcity311.activity.IssueActivity;
import com.fendevel.smartcity311.activity.PlayVideoActivity;
import com.fendevel.smartcity311.activity.ReportAbuseActivity;
import com.fendevel.smartcity311.db.DBHelper;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.dialogs.MoreDialog;
import com.fendevel.smartcity311.dialogs.PleaseLoginDialog;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.Comment;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.model.SettingsFilter;
import com.fendevel.smartcity311.network.result.IssueDetailsResult;
import com.fendevel.smartcity311.network.result.RateResult;
import com.fendevel.smartcity311.network.result.SimpleResult;
import com.fendevel.smartcity311.tasks.DeleteIssuetask;
import com.fendevel.smartcity311.tasks.FollowIssueTask;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.tasks.RateIssueTask;
import com.fendevel.smartcity311.utils.EnvironmentUtils;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.j256.ormlite.dao.CloseableIterator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Array adapter whose rows each show one issue with its photo, up to three comments, a five-star
 * rating line and follow, comment and more buttons.
 */
public class IssueAdapter extends ArrayAdapter<Issue> {

    /**
     * Kept as an Activity rather than a plain Context because rows call startActivityForResult and
     * runOnUiThread on it.
     */
    private Activity context;
    /**
     * The list getView and getItem read from. After construction it is the same object handed to
     * ArrayAdapter; setIssues repoints it to the list it is given.
     */
    private List<Issue> items;
    /**
     * Optional callback told when the last row is shown; null means no paging callback is made.
     */
    private IEndlessAdapter lastPageHandler;
    /**
     * Highest position bound so far. getView uses it so the last-row callback fires once per list
     * length, not on every redraw of that row.
     */
    private int lastShownIssue = 0;
    /**
     * User roles whose issues get the launcher icon as the rating background instead of the normal
     * rating image.
     */
    Integer[] arrShowCitizen = {2, 3, 4, 5};
    /**
     * When false, the last row of a fully loaded list also shows the show-all-issues text; the
     * host sets it through setDefault.
     */
    private boolean isDefault = true;

    public IssueAdapter(Activity context, List<Issue> items) {
        super(context, R.layout.item_issue, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public Issue getItem(int position) {
        // Reads the adapter's own items field, so it follows setIssues even when items and the
        // ArrayAdapter list are different objects.
        return items.get(position);
    }

    /**
     * Builds or reuses a row, then rebinds every view for the issue at this position. Each
     * listener is attached again on each bind, so it always captures the current issue and
     * position rather than those of an earlier use of the row.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View retval = view;
        int lastpos = items.size() - 1;

        // Fires only when the last row is bound and lastShownIssue is not already that index.
        // Example: with 20 items and lastShownIssue 12, binding row 19 fires the callback and
        // lastShownIssue becomes 19. Scrolling back to row 19 then does nothing until more items
        // make lastpos 39.
        if (lastPageHandler != null && lastShownIssue != lastpos && position == lastpos) {
            lastPageHandler.onLastRowShown();
        }
        lastShownIssue = Math.max(lastShownIssue, position);

        ViewHolder holder;
        
        // A null view means no row is available for reuse: inflate one and cache its child views.
        // Otherwise the holder stored in the tag by assignViews is reused.
        if (retval == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            retval = inflater.inflate(R.layout.item_issue, null);
            holder = assignViews(retval);
        } else {
            holder = (ViewHolder) retval.getTag();
        }

        // Rows are recycled, so every visibility set in one branch below is also set in the other.
        // Otherwise a reused row would keep the previous issue's state.
        // The display settings say which of the comments, rating and follow controls show.
        SettingsFilter settings = UMApp.getApp().getSettingsFilter();
        holder.llComments.setVisibility(settings.isDisplayComment() ? View.VISIBLE : View.GONE);
        holder.ibComment.setVisibility(settings.isDisplayComment() ? View.VISIBLE : View.GONE);
        holder.llRatigs.setVisibility(settings.isDisplayRating() ? View.VISIBLE : View.GONE);
        holder.ibFollow.setVisibility(settings.isDisplayFollow() ? View.VISIBLE : View.GONE);

        // Everything below indexes items, so it runs only when the list has entries.
        if (items.size() > 0) {

        	// Sets the default thumbnail first so a reused row does not show the previous author's
        	// avatar while the image cache loads the new one.
        	holder.ivAvatar.setImageResource(UMApp.getApp().getThumbnail());

            final Issue issue = items.get(position);
            
            // The Integer roles are boxed, so contains compares them by value with the issue's
            // user role.
            if (Arrays.asList(arrShowCitizen).contains(issue.getUserRole())) {
				holder.imgRatingBG.setImageResource(R.mipmap.ic_launcher);
			} else{
				holder.imgRatingBG.setImageResource(R.drawable.issue_rating);
			}

            // Road checking form icon
            if (issue.isRoadCheckingForm()) {
                holder.imgRoadCheckingForm.setVisibility(View.VISIBLE);
            } else {
                holder.imgRoadCheckingForm.setVisibility(View.GONE);
            }

            // Video icon
            if (issue.isVideoPost()) {
                holder.imgVideoIcon.setVisibility(View.VISIBLE);
                // Set each time the icon is shown so the click plays this issue's video, not the
                // one bound earlier to the recycled row.
                holder.imgVideoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent playIntent = new Intent(context, PlayVideoActivity.class);
                        playIntent.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL, issue.getVideoOriginalUrl());
                        context.startActivity(playIntent);
                    }
                });
            } else {
                holder.imgVideoIcon.setVisibility(View.GONE);
            }

            // INVISIBLE keeps the spacer's height below the last row; GONE removes it from every
            // other row.
            holder.ivSpacer.setVisibility(position == items.size() - 1 ? View.INVISIBLE : View.GONE);
            holder.tvTitle.setText(issue.getCategory() + " - " + issue.getSubCategory());
            
            // The tag marks the title as expanded. A null tag means collapsed, so a click shows up
            // to 10 lines and sets the tag; the next click clears it and returns to one line.
            holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            	
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
                    if (tv.getTag() == null) {
                        tv.setTag(1);
                        tv.setMaxLines(10);
                        
                    } else {
                    	tv.setTag(null);
                        tv.setMaxLines(1);
                  
                    }
					
				}
            });
            // A blank or whitespace-only description hides the field rather than leaving an empty
            // gap.
            if (issue.getDescription().trim().equals("")) {
            	holder.tfDescription.setVisibility(View.GONE);
			}else{
				holder.tfDescription.setVisibility(View.VISIBLE);
			}
            holder.tfDescription.setText(issue.getDescription());
            holder.tvAuthor.setText("Post by @" + issue.getAuthor());
            holder.tvAddress.setText(issue.getAddress());
            String desc  = UMApp.getApp().getStandardDate(issue.getDate(),true);
            holder.tvPosted.setText(desc);
            fillComments(holder, issue);
            // For video posts the video's original URL is handed to the image cache in place of a
            // picture URL.
            String photo = issue.isVideoPost() ? issue.getVideoOriginalUrl() : issue.getPicture();
            ImageCache.getInstance().loadDrawable(photo, holder.ivPhoto, UMApp.getApp().getPlaceHolder());

            ImageCache.getInstance().loadDrawable(issue.getAvatar(), holder.ivAvatar);
            setRating(holder, issue);

            // Builds the more menu per click: share rows depend on the current user's role, and
            // delete or report depends on whether the current user owns the issue.
            holder.ibMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MoreDialog dialog = new MoreDialog(context);

                    // Facebook and Twitter rows show only for stored user roles of 6 or higher.
                    if (UMApp.getApp().getPrefs().getUserRole() >= 6) {
                        dialog.setVisibility(R.id.llFacebook, View.VISIBLE);
                        dialog.setVisibility(R.id.llTwitter, View.VISIBLE);
                    }else{
                    	dialog.setVisibility(R.id.llFacebook, View.GONE);
                        dialog.setVisibility(R.id.llTwitter, View.GONE);
                    }

                    // Owners see delete and not report-abuse; everyone else sees the reverse. The
                    // two rows never show together.
                    if(issue.getUserId().equals(UMApp.getApp().getPrefs().getUserID())){
                        dialog.setVisibility(R.id.llDeleteIssue, View.VISIBLE);
                        dialog.setVisibility(R.id.llAbuse, View.GONE);
                    }else{
                        dialog.setVisibility(R.id.llDeleteIssue, View.GONE);
                        dialog.setVisibility(R.id.llAbuse, View.VISIBLE);
                    }
                    
                    dialog.setDialogListener(new MoreDialog.IDialogResultListener() {

                        @Override
                        public void onResult(int result) {
                        	
                        	 String photo = (issue.isVideoPost()) ? issue.getVideoThumb() : issue.getPicture();
                        	
                            switch (result) {
                                case 1:
                                	if(noInternet())
                                        return;
                                    break;
                                case 2:
                                	if(noInternet())
                                        return;
                                    break;
                                // Reporting is refused on closed issues before the connectivity
                                // and login checks, so the closed message wins even offline.
                                case 3:
                                    if(issue != null && issue.isClosed()){
                                        AlertDialog dlg = new AlertDialog(getContext());
                                        dlg.setMessage("You can't report on closed issue.");
                                        dlg.show();
                                        return;
                                    }
                                	if(noInternet())
                                        return;
                                	
                                	if (noLogged(R.string.please_login_to_report_abuse)) {
                                        return;
                                    }

                                    Intent reportAbuseIntent = new Intent(context, ReportAbuseActivity.class);
                                    reportAbuseIntent.putExtra("extra.issueId", issue.getIssueId());
                                    context.startActivity(reportAbuseIntent);
                                    break;
                                // Deletion asks for confirmation first; position and both issue
                                // ids are captured now for use after the user confirms.
                                case 4:
                                	if(noInternet())
                                        return;
                                	
                                	DeleteDialog(position , issue.getId() , issue.getIssueId());
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
            });

            // The icon follows the issue's stored follow flag each time the row is bound.
            holder.ibFollow.setImageResource(issue.isFollow() ? R.drawable.issue_following : R.drawable.issue_follow);
            holder.ibFollow.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("NewApi")
				@Override
                public void onClick(final View view) {
                	
                	if(issue != null && issue.isClosed()){
                        AlertDialog dlg = new AlertDialog(getContext());
                        dlg.setMessage("You can't follow on closed issue.");
                        dlg.show();
                        return;
                    }
                	
                	if(noInternet())
                        return;
                	
                    if (noLogged(R.string.please_login_to_follow)) {
                        return;
                    }

                    // A non-cancellable progress dialog blocks further taps until the follow task
                    // reports back; the task listener dismisses it.
                    ProgressDialog pd = new ProgressDialog(context);
	        		pd.setCanceledOnTouchOutside(false);
	        		pd.setCancelable(false);
	    			pd.setMessage(context.getString(R.string.progress_dialog_message));
	    			pd.show();
                    
	    			FollowIssueTask task = new FollowIssueTask(getContext(), issue);
	                task.setListener(new NetworkTask.NetworkTaskListener() {
						
						@Override
						public void OnTaskCompleted(boolean success, boolean canceled) {
							
							if (pd != null && pd.isShowing()) {
				    			pd.dismiss();
				    		}
							
							// success == false means the call failed. The follow state and icon are
							// left unchanged in that case.
							if (success == false) {
								
								SimpleResult result = task.getResult();
								// On failure with error code 104, the error message is treated as
								// a link and opened in a viewer activity. Any other failure only
								// closes the progress dialog.
								if(result.getError() != null && (result.getError().getCode() == 104)){
									
									String link = result.getError().getMessage();
									
						            if(!(link.startsWith("http://") || link.startsWith("https://")))
						            	link = "http://" + link;
					                
						            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					                context.startActivity(i);
					                
								}
								
							}else {
								
								// The flag is flipped only after the server accepts the change,
								// and the clicked view, which is ibFollow, is updated directly
								// without rebinding the list.
								issue.setFollow(!issue.isFollow());
			                    ((ImageButton) view).setImageResource(issue.isFollow() ? R.drawable.issue_following : R.drawable.issue_follow);

			                    if (issue.isFollow()) {
			    					// Add Flurry
			    					FlurryAgent.logEvent("Follow issue");
			    				} else {
			    					// Add Flurry
			    					FlurryAgent.logEvent("Unfollow issue");
			    				}
							}
							
						}
					});
	                
	                // executeOnExecutor exists only from API 11. The thread pool lets this task
	                // run alongside other AsyncTasks instead of queuing behind them, as plain
	                // execute does from API 11 on.
	                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						task.execute();
					} else {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
                }
            });
            // Comment entry needs both a connection and a login; the connection is checked first,
            // so offline users see that message even when logged out.
            holder.ibComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	if(noInternet())
                        return;
                	
                    if (noLogged(R.string.please_login_to_comment)) {
                        return;
                    }

                    addComment(issue);
                }
            });

            // The detail screen gets both the local id and the server issue id. It is started for
            // a result with HomeActivity's request code so the host activity can react when it
            // returns.
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	
                	if(noInternet())
                        return;
                	
                    Intent intent = new Intent(context, IssueActivity.class);
                    intent.putExtra("extra.id", issue.getId());
                    intent.putExtra("extra.issue.id", issue.getIssueId());
                    
                    context.startActivityForResult(intent, HomeActivity.RC_ISSUE_DETAIL);
                }
            });

            // Only the last row carries the footer: a loading indicator while pages remain,
            // otherwise the no-more-issues text. All three footer views are hidden on every other
            // row, since rows are reused.
            if (position == lastpos) {
                if (hasMoreItems()) {
                    holder.loadingItems.setVisibility(View.VISIBLE);
                    holder.tvNoMoreIssues.setVisibility(View.GONE);
                    holder.tvShowAllIssues.setVisibility(View.GONE);
                } else {
                    holder.loadingItems.setVisibility(View.GONE);
                    holder.tvNoMoreIssues.setVisibility(View.VISIBLE);

                    // The show-all-issues text appears only when the list is not in its default
                    // mode.
                    if(isDefault){
                        holder.tvShowAllIssues.setVisibility(View.GONE);
                    }else{
                        holder.tvShowAllIssues.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                holder.loadingItems.setVisibility(View.GONE);
                holder.tvShowAllIssues.setVisibility(View.GONE);
                holder.tvNoMoreIssues.setVisibility(View.GONE);
            }

        }

        return retval;
    }

    /**
     * True while the last received page is below the stored page count. Example: last 2 of 5 gives
     * true, 5 of 5 gives false. A count of 0 is treated as no more pages, whatever the last page
     * is.
     */
    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int last = prefs.getLastReceivedPage();
        int count = prefs.getPagesCount();
        return count == 0 ? false : last < count;
    }
    
    /**
     * Returns true and shows a no-internet alert when offline, so callers can simply return;
     * returns false with no dialog when connected.
     */
    protected boolean noInternet() {
    	
    	boolean isOnline = EnvironmentUtils.isNetworkConnected();
    	if (!isOnline) {
    		AlertDialog dlg = new AlertDialog(getContext());
    		dlg.setMessage(R.string.msg_no_internet);
    		dlg.show();
    		
    		return true;
    	}
    	
		return false;
	}
    
    /**
     * Shows a yes/no confirmation. Yes removes the issue from the list and the local database,
     * then asks the server to delete it by its server id.
     */
    private void DeleteDialog(final int position , final int Id , final String issueId) {
    	
    	YesNoDialog dlg = new YesNoDialog(getContext());
		dlg.setTitle(R.string.delete_issue);
		dlg.setMessage(R.string.delete_this_issue_message);
		
		dlg.setLeftText(R.string.no);
		dlg.setRightText(R.string.yes);
		
		dlg.setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// position was captured when the row was bound, so it indexes items as
						// they were then.
						items.remove(position);
						// A copy is passed because setIssues clears the adapter's backing list.
						// That list is the same object as items after construction, so passing
						// items itself would empty it before addAll copied it back.
						setIssues(new ArrayList<Issue>(items));
						
						// The local record goes before the server replies. A SQLException is only
						// printed, and the list change above stays in place.
						DBHelper dbHelper = UMApp.getApp().getDbHelper();
						try {
							dbHelper.deleteById(Issue.class, Id);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						// The server id is passed as the task argument. On failure only the
						// code-104 link is opened; the removed issue is not restored to the list
						// or the database.
						DeleteIssuetask task = new DeleteIssuetask(context);
				        task.setListener(new NetworkTask.NetworkTaskListener() {
							
							@Override
							public void OnTaskCompleted(boolean success, boolean canceled) {
								
								IssueDetailsResult result = task.getResult();
								if (success == false) {
									
									if(result.getError() != null && (result.getError().getCode() == 104)){
										
										String link = result.getError().getMessage();
										
							            if(!(link.startsWith("http://") || link.startsWith("https://")))
							            	link = "http://" + link;
						                
							            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							            context.startActivity(i);
						                
									}
									
								}
							}
						});
				        
				        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				        	task.execute(issueId);
						} else {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId);
						}
					}
				});
				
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
     * Returns true, after showing a login prompt with the given message, when no user is logged
     * in. The prompt's login button casts the adapter's context to HomeActivity, so it needs the
     * adapter to be hosted there.
     */
    private boolean noLogged(int messageId) {
        boolean result = UMApp.getApp().getPrefs().isLogged();

        if (!result) {
            PleaseLoginDialog dlg = new PleaseLoginDialog(getContext());
            dlg.setMessage(messageId);
            dlg.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity activity = (HomeActivity) getContext();
                    activity.goLogin();
                }
            });
            dlg.show();
        }

        return !result;
    }

    /**
     * Started for a result with the comments request code so the host activity can handle the new
     * comment when it returns.
     */
    private void addComment(Issue issue) {
        Intent intent = new Intent(context, AddCommentActivity.class);
        intent.putExtra("extra.issue.id", issue.getIssueId());
        context.startActivityForResult(intent, HomeActivity.RC_GET_COMMENTS);
    }

    /**
     * Draws the user's own rating in the stars and attaches a touch handler that lets the user
     * drag across the stars to pick 1 to 5. The label and the average rating and count texts are
     * set last.
     */
    @SuppressWarnings("deprecation")
	private void setRating(final ViewHolder holder, final Issue issue) {

        boolean isLogged = UMApp.getApp().getPrefs().isLogged();

        // A missing own rating counts as 0, so all five stars draw empty.
        Float rating = issue.getMyRating() == null ? 0 : issue.getMyRating();
        setStars(holder, rating);

        // A new listener is made on each bind, so its cached star rectangles and its selection
        // start fresh for the issue bound now.
        holder.rateLine.setOnTouchListener(new View.OnTouchListener() {

            // Filled on the first touch, when the stars have been laid out; rectangles taken
            // earlier could be empty.
            private Rect[] starRects;
            // Star picked by the current gesture, from 1 to 5; 0 means no star has been hit yet,
            // and rateIt then does nothing.
            private int selectedRate = 0;

            // The ‘active pointer’ is the one currently moving our object.
            private int INVALID_POINTER_ID = -1;
            private int pointerId = INVALID_POINTER_ID;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
               
                if(issue != null && issue.isClosed()){
                    AlertDialog dlg = new AlertDialog(getContext());
                    dlg.setMessage("You can't rate on closed issue.");
                    dlg.show();
                    return false;
                }
                
                // getHitRect gives each star's bounds in its parent's coordinates, while event
                // coordinates are relative to rate_line, so the test matches only if the stars sit
                // directly inside rate_line.
                if (starRects == null) {
                    starRects = calculateStarRects();
                }

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Remember where we started (for dragging)
                        if (pointerId == INVALID_POINTER_ID) {
                            // If there is no touched star, use this pointer
                            int x = (int) event.getX(0);
                            int y = (int) event.getY(0);
                            pointerId = event.getPointerId(0);

                            hitTest(x, y);
                        }
                        break;
                    // There is no break here: after the active pointer is dropped, control falls
                    // into the move case, where findPointerIndex(-1) returns -1, so a second
                    // finger stops the selection from changing.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Another pointer went down: drop the active one
                        if (pointerId != INVALID_POINTER_ID) {
                            pointerId = INVALID_POINTER_ID;
                        }
                    case MotionEvent.ACTION_MOVE:
                        // Find the index of the active pointer and fetch its position
                        int pointerIndex = event.findPointerIndex(pointerId);
                        if (pointerIndex != -1) {
                            int x = (int) event.getX(pointerIndex);
                            int y = (int) event.getY(pointerIndex);

                            hitTest(x, y);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Up and cancel both end the gesture and submit the current selection; a
                    // cancelled gesture still rates.
                    case MotionEvent.ACTION_UP:
                        // Gesture finished: rate with the last selected star
                        pointerId = INVALID_POINTER_ID;

                        rateIt(selectedRate);
                        break;

                }
                return true;
            }

            // Ignores 0. Login is checked before connectivity, so a logged-out user offline sees
            // only the login prompt, then the rate confirmation.
            private void rateIt(int rate) {
                if (rate == 0) {
                    return;
                }

                if (noLogged(R.string.please_login_to_rate)) {
                    return;
                }

                if (noInternet()) {
                    return;
                }

                showRateDialog(issue, rate, holder);
            }

            // Checks all five rectangles and fills the stars up to the one hit. Example: a point
            // inside star 4's rectangle gives i = 3, so setStars draws four filled stars and
            // selectedRate becomes 4. If rectangles overlapped, the later star would win.
            private void hitTest(int x, int y) {
                for (int i = 0; i < starRects.length; i++) {
                    Rect rect = starRects[i];
                    if (rect.contains(x, y)) {
                        setStars(holder, 1f + i);
                        selectedRate = i + 1;
                    }
                }
            }

            // Order matters: index i holds star i + 1, which hitTest relies on to turn an index
            // into a rating.
            private Rect[] calculateStarRects() {
                Rect[] starRects = new Rect[5];
                for (int i = 0; i < 5; i++) {
                    starRects[i] = new Rect();
                }
                holder.ivStar1.getHitRect(starRects[0]);
                holder.ivStar2.getHitRect(starRects[1]);
                holder.ivStar3.getHitRect(starRects[2]);
                holder.ivStar4.getHitRect(starRects[3]);
                holder.ivStar5.getHitRect(starRects[4]);
                return starRects;
            }
        });

        // The your-rating label needs both a login and a positive own rating; otherwise the
        // rate-it prompt shows.
        int labelId = isLogged && rating > 0 ? R.string.your_rating : R.string.rate_it;
        holder.tvYourRating.setText(labelId);

        float globalRating = issue.getRating() == null ? 0 : issue.getRating();
        int globalRatingCount = issue.getRatingCount();
        // One decimal place, so an average of 3.46 shows as 3.5 / 5.0; a null average shows 0.0.
        // The default locale decides the decimal mark.
        holder.tvRating.setText(String.format("%.1f / 5.0", globalRating));
        holder.tvRatingCount.setText(Integer.toString(globalRatingCount));
    }

    /**
     * Confirms a rating of 1 to 5 before sending it. Cancelling rebinds the list, which redraws
     * the stored rating over the stars chosen by dragging.
     */
    protected void showRateDialog(final Issue issue, final int rate, final ViewHolder holder) {

        final YesNoDialog dlg = new YesNoDialog(getContext());
        dlg.setMessage(getContext().getResources().getString(R.string.msg_rate, rate));
        dlg.setTitle(R.string.rate_issue);
        dlg.setLeftText(R.string.cancel);
        dlg.setRightText(R.string.rate);
        dlg.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                // Without this rebind the stars would keep showing the dragged choice, which was
                // never sent.
                notifyDataSetChanged();
            }
        });
        dlg.setRightButtonListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
			@Override
            public void onClick(View v) {
                dlg.dismiss();
                // Blocks input until the rate task reports back; the listener dismisses it
                // whatever the outcome.
                ProgressDialog pd = new ProgressDialog(context);
        		pd.setCanceledOnTouchOutside(false);
        		pd.setCancelable(false);
    			pd.setMessage(context.getString(R.string.progress_dialog_message));
    			pd.show();
                
                RateIssueTask task = new RateIssueTask(getContext(), issue, (float) rate);
    			task.setListener(new NetworkTask.NetworkTaskListener() {
					
					@Override
					public void OnTaskCompleted(boolean success, boolean canceled) {
						
						if (pd != null && pd.isShowing()) {
			    			pd.dismiss();
			    		}
						
						RateResult result = task.getResult();
                        if(success){
                        	
                            // The own rating is stored on the issue only after the server accepts
                            // it, so a later rebind through setRating draws the new value.
                            issue.setMyRating((float) rate);
                            setStars(holder, (float) rate);

                            FlurryAgent.logEvent("Rated issue");

                            // The rebind switches the label to your-rating now that the own rating
                            // is above 0.
                            notifyDataSetChanged();

                        }else{
                        	
                        	if(result.getError() != null && (result.getError().getCode() == 104)){
								
								String link = result.getError().getMessage();
								
					            if(!(link.startsWith("http://") || link.startsWith("https://")))
					            	link = "http://" + link;
				                
					            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					            context.startActivity(i);
				                
							}
                        }
						
					}
				});
    			
    			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    				task.execute();
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
            }
        });

        dlg.show();
    }

    /**
     * Star n is filled when the rating exceeds n - 1. Example: 3.0 fills stars 1 to 3, and 2.5
     * also fills stars 1 to 3 because 2.5 > 2.
     */
    private void setStars(ViewHolder holder, Float rating) {
        holder.ivStar1.setImageResource(rating > 0 ? R.drawable.issue_star : R.drawable.issue_unstar);
        holder.ivStar2.setImageResource(rating > 1 ? R.drawable.issue_star : R.drawable.issue_unstar);
        holder.ivStar3.setImageResource(rating > 2 ? R.drawable.issue_star : R.drawable.issue_unstar);
        holder.ivStar4.setImageResource(rating > 3 ? R.drawable.issue_star : R.drawable.issue_unstar);
        holder.ivStar5.setImageResource(rating > 4 ? R.drawable.issue_star : R.drawable.issue_unstar);
    }

    /**
     * Looks each child view up once, when the row is inflated, so rebinding a reused row does no
     * searches. Comment author and text views are searched inside their own comment group.
     */
    private ViewHolder assignViews(View view) {
        ViewHolder holder = new ViewHolder();
        holder.tfDescription = (TextView) view.findViewById(R.id.tfDescription);
        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        holder.tvAuthor = (TextView) view.findViewById(R.id.tvAuthor);
        holder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        holder.tvPosted = (TextView) view.findViewById(R.id.tvPosted);

        holder.ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        holder.ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        holder.ibMore = (ImageButton) view.findViewById(R.id.ibMore);
        holder.ibFollow = (ImageButton) view.findViewById(R.id.ibFollow);
        holder.ibComment = (ImageButton) view.findViewById(R.id.ibComment);

        holder.tvComment1 = (ViewGroup) view.findViewById(R.id.comment1);
        holder.tvComment1Author = (TextView) holder.tvComment1.findViewById(R.id.tvCommentAuthor1);
        holder.tvComment1Text = (TextView) holder.tvComment1.findViewById(R.id.tvComment1);

        holder.tvComment2 = (ViewGroup) view.findViewById(R.id.comment2);
        holder.tvComment2Author = (TextView) holder.tvComment2.findViewById(R.id.tvCommentAuthor2);
        holder.tvComment2Text = (TextView) holder.tvComment2.findViewById(R.id.tvComment2);

        holder.tvComment3 = (ViewGroup) view.findViewById(R.id.comment3);
        holder.tvComment3Author = (TextView) holder.tvComment3.findViewById(R.id.tvCommentAuthor3);
        holder.tvComment3Text = (TextView) holder.tvComment3.findViewById(R.id.tvComment3);

        holder.rateLine = (ViewGroup) view.findViewById(R.id.rate_line);

        holder.ivStar1 = (ImageView) view.findViewById(R.id.ivStar1);
        holder.ivStar2 = (ImageView) view.findViewById(R.id.ivStar2);
        holder.ivStar3 = (ImageView) view.findViewById(R.id.ivStar3);
        holder.ivStar4 = (ImageView) view.findViewById(R.id.ivStar4);
        holder.ivStar5 = (ImageView) view.findViewById(R.id.ivStar5);

        holder.tvRating = (TextView) view.findViewById(R.id.tvRating);
        holder.tvRatingCount = (TextView) view.findViewById(R.id.tvRatingCount);
        holder.tvYourRating = (TextView) view.findViewById(R.id.tvYourRating);

        holder.loadingItems = (ViewGroup) view.findViewById(R.id.loadingItems);
        holder.ivSpacer = (ImageView) view.findViewById(R.id.ivSpacer);

        holder.llComments = (LinearLayout) view.findViewById(R.id.llComments);
        holder.llRatigs = (LinearLayout) view.findViewById(R.id.llRatigs);

        holder.imgRatingBG = (ImageView) view.findViewById(R.id.imgRatingBG);
        holder.imgRoadCheckingForm = (ImageView) view.findViewById(R.id.imgRoadCheckingForm);
        holder.imgVideoIcon = (ImageView) view.findViewById(R.id.imgVideoIcon);
        holder.tvNoMoreIssues = (TextView) view.findViewById(R.id.tvNoMoreIssues);
        holder.tvShowAllIssues = (TextView) view.findViewById(R.id.tvShowAllIssues);
        
        // getView reads the holder back from this tag whenever the row is reused.
        view.setTag(holder);
        return holder;
    }

    /**
     * Shows up to three of the issue's comments in reverse slot order and hides any slot with no
     * comment. Example: with two comments, slot 1 is hidden, slot 2 shows the second and slot 3
     * the first.
     */
    private void fillComments(ViewHolder holder, Issue issue) {
        Comment comment1 = null;
        Comment comment2 = null;
        Comment comment3 = null;

        CloseableIterator<Comment> iterator = null;

        // The first comment goes to the third slot, the third one to the first slot
        int index = 0;
        // The loop walks every comment, although only the first three are kept; later ones fall to
        // the default case.
        try {
            iterator = issue.getComments().closeableIterator();
            while (iterator.hasNext()) {
                Comment item = iterator.next();
                switch (index++) {
                    case 0:
                        comment3 = item;
                        break;
                    case 1:
                        comment2 = item;
                        break;
                    case 2:
                        comment1 = item;
                        break;
                    default:
                        break;
                }
            }
        } finally {
            // Closing in finally releases the iterator's database resources even when reading a
            // comment throws; a close failure is only printed.
            try {
                if (iterator != null)
                    iterator.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Each slot sets its own visibility either way, so a reused row never keeps a comment from
        // its previous issue.
        if (comment1 != null) {
            holder.tvComment1Author.setText("@" + comment1.getAuthor());
            holder.tvComment1Text.setText(comment1.getComment());
            holder.tvComment1.setVisibility(View.VISIBLE);
        } else {
            holder.tvComment1.setVisibility(View.GONE);
        }

        if (comment2 != null) {
            holder.tvComment2Author.setText("@" + comment2.getAuthor());
            holder.tvComment2Text.setText(comment2.getComment());
            holder.tvComment2.setVisibility(View.VISIBLE);
        } else {
            holder.tvComment2.setVisibility(View.GONE);
        }

        if (comment3 != null) {
            holder.tvComment3Author.setText("@" + comment3.getAuthor());
            holder.tvComment3Text.setText(comment3.getComment());
            holder.tvComment3.setVisibility(View.VISIBLE);
        } else {
            holder.tvComment3.setVisibility(View.GONE);
        }
    }

    /**
     * Passing null stops the last-row callback.
     */
    public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
        this.lastPageHandler = lastPageHandler;
    }

    /**
     * Implemented by the host to load the next page when the list's last row is first shown.
     */
    public interface IEndlessAdapter {
        void onLastRowShown();
    }

    /**
     * Replaces the shown issues: items is repointed to the new list, and the adapter's backing
     * list is cleared and refilled from it. Callers that pass the current items must pass a copy,
     * as DeleteDialog does.
     */
    @SuppressLint("NewApi")
	public void setIssues(List<Issue> issues) {
        items = issues;

        clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(issues); // API 11
        } else {
            // Before API 11 add the items one by one
            setNotifyOnChange(false);
            for (Issue issue : issues) {
                add(issue);
            }
            // ArrayAdapter's notifyDataSetChanged also turns notify-on-change back on, so later
            // add or remove calls refresh the list again.
            notifyDataSetChanged();
        }
    }
    
    /**
     * Read by the host to learn whether the list is in its default mode.
     */
    public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * Cache of one row's child views, stored in the row's tag by assignViews and filled again by
	 * getView for each issue bound to that row.
	 */
	private static class ViewHolder {
        ImageView ivPhoto;
        ImageView ivAvatar;
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvYourRating;
        TextView tvAddress;
        TextView tvPosted;
        TextView tfDescription;

        ImageButton ibMore;
        ImageButton ibFollow;
        ImageButton ibComment;

        public ViewGroup loadingItems;
        ViewGroup tvComment1;
        ViewGroup tvComment2;
        ViewGroup tvComment3;
        ViewGroup rateLine;

        TextView tvComment1Text;
        TextView tvComment2Text;
        TextView tvComment3Text;

        ImageView ivSpacer;

        TextView tvComment1Author;
        TextView tvComment2Author;
        TextView tvComment3Author;

        ImageView ivStar1;
        ImageView ivStar2;
        ImageView ivStar3;
        ImageView ivStar4;
        ImageView ivStar5;

        TextView tvRating;
        TextView tvRatingCount;

        LinearLayout llComments;
        LinearLayout llRatigs;
        
        ImageView imgRatingBG;
        ImageView imgRoadCheckingForm;
        ImageView imgVideoIcon;
        TextView tvNoMoreIssues;
        TextView tvShowAllIssues;
    }

}
