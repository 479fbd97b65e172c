/*
 * Shows issues as an expandable list: each group is a category string from listIssueCategory, and
 * its children are the Issue objects stored in mapIssues under that group's position written as a
 * decimal string ("0", "1", ...). getGroupView draws a header with the category and an
 * expand/collapse arrow. getChildView fills an issue row with photo, title, date, description, a
 * running index and optional video and comment icons. Paging is driven from getChildView: binding
 * the last child of the last group calls the IEndlessAdapter handler, and that row shows a loading
 * footer while the page counters in Prefs say more pages remain. setIssues refills both
 * collections and refreshes the list, and taps on the author and title go to optional handlers.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.PlayVideoActivity;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewStatisticReportAdapter extends BaseExpandableListAdapter {

	/**
	 * Callback for endless scrolling; getChildView invokes it whenever it binds the last child of
	 * the last group.
	 */
	public interface IEndlessAdapter {
		public void onLastRowShown();
	};

	/**
	 * Receives the issue whose author label was tapped in a child row.
	 */
	public interface IUserWiseSortAdapter {
		public void onIssueAuthorClick(Issue issue);
	};

	/**
	 * Receives the issue whose title (category - subcategory) was tapped in a child row.
	 */
	public interface IRequestTypeWiseSortAdapter {
		public void onIssueRequestClick(Issue issue);
	};

	/**
	 * Holder shared by both row kinds: child rows fill the photo, text and icon fields, group
	 * headers fill only the category, count, loading and arrow fields, and each inflated view
	 * keeps its holder as its tag.
	 */
	private static class ViewHolder {
		private ViewGroup loadingItems;
		private ImageView ivPhoto, ivCategory, imgVideoIcon, imgCommentIcon,
				ivArrow;
		private LinearLayout llIssueZoneName;
		TypefaceTextView tvPosted, tvIssueSubCatLabel, tvIssueSubCat,
				tfIssueTitle, tvAuthor, tfDescription, tvIssueIndex,
				tvIssueCatLabel, tvIssueCat, tfIssueDateCount;
		private FrameLayout flPhoto;
	}

	private List<String> listIssueCategory = new ArrayList<String>();
	/**
	 * Children per group, keyed by the group position as a string, so group 2's issues live under
	 * "2"; getChildrenCount, getChild and getChildView all look up with that key.
	 */
	private HashMap<String, List<Issue>> mapIssues = new HashMap<String, List<Issue>>();
	private int lastShownIssue = 0;
	private IEndlessAdapter lastPageHandler;
	private IUserWiseSortAdapter userWiseSortPageHandler;
	private IRequestTypeWiseSortAdapter requestWiseSortPageHandler;
	private boolean isCategoryIconEnable = false;
	private static final SimpleDateFormat formatter = new SimpleDateFormat(
			"dd MMMM yyyy");
	private Context mContext;

	private boolean isMyReport;

	/**
	 * Keeps the given list and map as the adapter's collections; setIssues later clears and
	 * refills these same objects rather than replacing them.
	 */
	public ViewStatisticReportAdapter(Context mContext,
			List<String> listIssueCategory,
			HashMap<String, List<Issue>> mapIssues, boolean isMyReport) {
		this.mContext = mContext;
		this.listIssueCategory = listIssueCategory;
		this.mapIssues = mapIssues;
		this.isMyReport = isMyReport;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, ViewGroup parent) {

		int groupsCount = listIssueCategory.size();
		int lastGroupIndex = groupsCount - 1;

		// Only the last child of the last group triggers the next-page callback, and nothing here
		// records an earlier call, so every rebind of that row calls the handler again and the
		// handler must tolerate repeats.
		if (lastPageHandler != null && isLastChild
				&& lastGroupIndex == groupPosition) {
			lastPageHandler.onLastRowShown();
		}

		lastShownIssue = Math.max(lastShownIssue, groupPosition);

		ViewHolder holder = null;
		// Views are looked up only when a new row is inflated; a recycled row reuses the holder in
		// its tag, so every field set below has to be set again on each bind.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_view_report,
					null);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			holder.ivCategory = (ImageView) convertView
					.findViewById(R.id.ivCategory);
			holder.tvPosted = (TypefaceTextView) convertView
					.findViewById(R.id.tvPosted);
			holder.tvIssueSubCatLabel = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueSubCatLabel);
			holder.tvIssueSubCat = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueSubCat);
			holder.tfIssueTitle = (TypefaceTextView) convertView
					.findViewById(R.id.tfIssueTitle);
			holder.tvAuthor = (TypefaceTextView) convertView
					.findViewById(R.id.tvAuthor);
			holder.tfDescription = (TypefaceTextView) convertView
					.findViewById(R.id.tfDescription);
			holder.tvIssueIndex = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueIndex);
			holder.loadingItems = (ViewGroup) convertView
					.findViewById(R.id.loadingItems);
			holder.imgVideoIcon = (ImageView) convertView
					.findViewById(R.id.imgVideoIcon);
			holder.imgCommentIcon = (ImageView) convertView
					.findViewById(R.id.imgCommentIcon);
			holder.llIssueZoneName = (LinearLayout) convertView
					.findViewById(R.id.llIssueZoneName);
			holder.flPhoto = (FrameLayout) convertView
					.findViewById(R.id.flPhoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When the group has no issue list nothing is bound and the view is returned as inflated
		// or recycled.
		if (getChildrenCount(groupPosition) > 0) {
			holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
			final Issue issue = mapIssues.get("" + groupPosition).get(
					childPosition);

			LogTag.d("getAuthor " + issue.getAuthor());

			if (isMyReport) {
				holder.tvAuthor.setVisibility(View.GONE);

				holder.tfDescription.setMaxLines(2);
				holder.tfDescription.setMinLines(2);

			} else {
				holder.tvAuthor.setText("@" + issue.getAuthor());
				holder.tfDescription.setMaxLines(1);
				holder.tfDescription.setMinLines(1);
			}
			// A null, empty or whitespace-only description shows "No Description" in the italic
			// font instead.
			if (issue.getDescription() != null
					&& !issue.getDescription().trim().equals("")) {
				holder.tfDescription.setText(issue.getDescription());
				holder.tfDescription.setAssetFromString("OpenSans-Regular");
			} else {
				holder.tfDescription.setText("No Description");
				holder.tfDescription.setAssetFromString("OpenSans-Italic");
			}

			if (issue.isVideoPost()) {
				holder.imgVideoIcon.setVisibility(View.VISIBLE);

				// The listener is replaced on each bind so a recycled row plays the video of the
				// issue it now shows, passed to PlayVideoActivity as the original video URL.
				holder.imgVideoIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								PlayVideoActivity.class);
						intent.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL,
								issue.getVideoOriginalUrl());
						mContext.startActivity(intent);
					}
				});

			} else {
				holder.imgVideoIcon.setVisibility(View.GONE);
			}

			if (issue.getCommentSize() > 0) {
				holder.imgCommentIcon.setVisibility(View.VISIBLE);
			} else {
				holder.imgCommentIcon.setVisibility(View.GONE);
			}

			holder.tfIssueTitle.setText(issue.getCategory() + " - "+ issue.getSubCategory());
			final String posted = UMApp.getApp().getStandardDate(
					issue.getDate(), false);

			holder.tvPosted.setText(posted);
			// Video posts show their thumbnail and other posts their picture, with the app
			// placeholder handed to the cache for the load.
			String imagePath = issue.isVideoPost() ? issue.getVideoThumb()
					: issue.getPicture();
			ImageCache.getInstance().loadDrawable(imagePath, holder.ivPhoto,
					UMApp.getApp().getPlaceHolder());

			if (!isCategoryIconEnable) {
				holder.ivCategory.setVisibility(View.GONE);
			}

			holder.llIssueZoneName.setVisibility(View.GONE);

			// The loading footer appears only on the last child of the last group, and only while
			// hasMoreItems reports pages left to fetch.
			boolean showLoadingItems = (groupPosition == lastGroupIndex
					&& hasMoreItems() && isLastChild);
			holder.loadingItems.setVisibility(showLoadingItems ? View.VISIBLE
					: View.GONE);

			// Set on each bind to capture the current issue; the handler field is read at tap
			// time, so a handler set after binding still receives the click.
			holder.tvAuthor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (userWiseSortPageHandler != null) {
						userWiseSortPageHandler.onIssueAuthorClick(issue);
					}
				}
			});

			holder.tfIssueTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (requestWiseSortPageHandler != null) {
						requestWiseSortPageHandler.onIssueRequestClick(issue);
					}
				}
			});

			// Numbers rows continuously across groups, so the first child of group 1 after a
			// three-issue group 0 shows "4.".
			StringBuffer sbIndex = new StringBuffer("");
			sbIndex.append(getIndex(groupPosition, childPosition)).append(".");

			holder.tvIssueIndex.setText(sbIndex.toString());
		}

		return convertView;
	}

	// 1-based position of the child across all groups
	private int getIndex(final int groupPosition, final int childPosition) {
		// Adds the child counts of all earlier groups, then the child offset: with groups of 3 and
		// 2 issues, group 1 child 1 gives 3 + 1 + 1 = 5.
		int index = 0;
		for (int i = 0; i < groupPosition; i++) {
			index = index + getChildrenCount(i);
		}
		index = index + childPosition + 1;
		return index;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no entry in the map counts as empty rather than failing.
		if (mapIssues.get("" + groupPosition) != null)
			return mapIssues.get("" + groupPosition).size();

		return 0;
	}

	/**
	 * Ids are all 0 and hasStableIds returns false, so the list does not rely on ids to tell rows
	 * apart.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public String getGroup(int groupPosition) {
		return listIssueCategory.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listIssueCategory.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Expects an entry under the group's key and childPosition below
	 * getChildrenCount(groupPosition).
	 */
	@Override
	public Issue getChild(int groupPosition, int childPosition) {
		return mapIssues.get("" + groupPosition).get(childPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		lastShownIssue = Math.max(lastShownIssue, groupPosition);

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_issue_header,
					null);
			holder = new ViewHolder();

			holder.tvIssueCatLabel = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueCatLabel);
			holder.tvIssueCat = (TypefaceTextView) convertView
					.findViewById(R.id.tvIssueCat);
			holder.tfIssueDateCount = (TypefaceTextView) convertView
					.findViewById(R.id.tfIssueDateCount);
			holder.loadingItems = (ViewGroup) convertView
					.findViewById(R.id.loadingItems);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			// The header font is read from assets/fonts/OpenSans-Regular.ttf once per inflated
			// header, not on every bind.
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
					String.format("fonts/%s.ttf", "OpenSans-Regular"));
			holder.tvIssueCat.setTypeface(typeFace);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The arrow follows the expanded state on every bind because headers are recycled between
		// groups.
		if (isExpanded) {
			holder.ivArrow.setImageResource(R.drawable.arrow_expand);
		} else {
			holder.ivArrow.setImageResource(R.drawable.arrow_collapse);
		}
		// The post count is built as, e.g., "(3 Post)", but the count view, like the category
		// label, is hidden.
		if (listIssueCategory.size() > 0) {
			final String category = listIssueCategory.get(groupPosition);
			holder.tvIssueCatLabel.setVisibility(View.GONE);
			holder.tvIssueCat.setText(category);
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			sb.append(getChildrenCount(groupPosition));
			sb.append(" Post)");
			holder.tfIssueDateCount.setText(sb.toString());
			holder.tfIssueDateCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
		this.lastPageHandler = lastPageHandler;
	}

	public void setUserWisePageHandler(
			IUserWiseSortAdapter userWisePageHandler) {
		this.userWiseSortPageHandler = userWisePageHandler;
	}

	public void setRequestTypeWisePageHandler(
			IRequestTypeWiseSortAdapter requestWisePageHandler) {
		this.requestWiseSortPageHandler = requestWisePageHandler;
	}

	@SuppressLint("NewApi")
	public void setIssues(List<String> listIssueCategory,
			HashMap<String, List<Issue>> mapIssues) {
		// Both collections are emptied and refilled in place, so the adapter keeps the same list
		// and map objects and one notifyDataSetChanged redraws everything.
		this.mapIssues.clear();
		this.listIssueCategory.clear();

		this.mapIssues.putAll(mapIssues);

		// Older platforms copy the categories one at a time; both branches leave the same list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.listIssueCategory.addAll(listIssueCategory);
		} else {
			for (int i = 0; i < listIssueCategory.size(); i++) {
				this.listIssueCategory.add(listIssueCategory.get(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * More pages remain when a page count is known and the last received page is below it: 3 of 5
	 * gives true, 5 of 5 false, and a count of 0 false.
	 */
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int lastReceivedPage = prefs.getLastReceivedPage();
		int pagesCount = prefs.getPagesCount();
		return (pagesCount != 0 && lastReceivedPage < pagesCount);
	}

}
