/*
 * Lists issues as flat rows showing photo, category - subcategory title, posted date and
 * description. The constructor copies the given list and hands that same copy to ArrayAdapter, so
 * items is the list that clear, add and addAll in setIssues change and that getView reads. getView
 * asks the IEndlessAdapter handler for the next page the first time the current last row is bound,
 * and shows a loading footer there while Prefs report pages left.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

public class ViewWomenReportAdapter extends ArrayAdapter<Issue> {

	public interface IEndlessAdapter {
		public void onLastRowShown();
	};

	private static class ViewHolder {
		private ViewGroup loadingItems;
		private ImageView ivPhoto, ivCategory;
		private TypefaceTextView tvPosted,tfIssueTitle,tfDescription; 
		private FrameLayout flPhoto;
	}

	private List<Issue> items;
	private int lastShownIssue = 0;
	private IEndlessAdapter lastPageHandler;
	private Context context;

	public ViewWomenReportAdapter(Context context, List<Issue> items) {
		// items is reassigned to the copy inside the super call so the field and ArrayAdapter
		// share one list.
		super(context, R.layout.item_stuff, items = new ArrayList<Issue>(items));
		this.context = context;
		this.items = items;
	}

	@Override
	public Issue getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int lastIndex = items.size() - 1;

		// Fires once per last index: with 20 rows, binding position 19 calls the handler and
		// raises lastShownIssue to 19, so rebinding it does not; once the list grows to 40,
		// position 39 fires again.
		if (lastPageHandler != null && lastShownIssue != lastIndex
				&& position == lastIndex) {
			lastPageHandler.onLastRowShown();
		}

		lastShownIssue = Math.max(lastShownIssue, position);

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.item_view_women_report, null);
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			holder.ivCategory = (ImageView) convertView
					.findViewById(R.id.ivCategory);
			holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);
			holder.tfIssueTitle = (TypefaceTextView) convertView.findViewById(R.id.tfIssueTitle);
			holder.tfDescription = (TypefaceTextView) convertView.findViewById(R.id.tfDescription);
			holder.loadingItems = (ViewGroup) convertView
					.findViewById(R.id.loadingItems);
			holder.flPhoto = (FrameLayout) convertView
					.findViewById(R.id.flPhoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
		// Resets the photo to the thumbnail before loading so a recycled row drops the previous
		// issue's image.
		holder.ivPhoto.setImageResource(UMApp.getApp().getThumbnail());
		final Issue issue = items.get(position);
		// Expects a non-null description; an empty or blank one shows "No Description" in italics.
		if (!issue.getDescription().trim().equals("")) {
			holder.tfDescription.setText(issue.getDescription());
			holder.tfDescription.setAssetFromString("OpenSans-Regular");
		} else {
			holder.tfDescription.setText("No Description");
			holder.tfDescription.setAssetFromString("OpenSans-Italic");
		}	
		holder.tfIssueTitle.setText(issue.getCategory() + " - "+ issue.getSubCategory());
		final String posted = UMApp.getApp().getStandardDate(issue.getDate(),
				false);
		holder.tvPosted.setText(posted);
		String imagePath =  issue.isVideoPost() ? issue.getVideoThumb() : issue.getPicture();
		ImageCache.getInstance().loadDrawable(imagePath, holder.ivPhoto,
				UMApp.getApp().getPlaceHolder());
		
		boolean showLoadingItems = (position == lastIndex && hasMoreItems());
		holder.loadingItems.setVisibility(showLoadingItems ? View.VISIBLE
				: View.GONE);
		return convertView;
	}

	public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
		this.lastPageHandler = lastPageHandler;
	}

	@SuppressLint("NewApi")
	public void setIssues(List<Issue> items) {
		// Copies first so clear() cannot empty the source when the caller passes the adapter's own
		// list.
		items = new ArrayList<Issue>(items);
		clear();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			addAll(items);
		} else {
			// Suspends per-add notifications and sends a single refresh after the loop.
			setNotifyOnChange(false);
			for (Issue issue : items) {
				add(issue);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * True when pagesCount is non-zero and lastReceivedPage is below it, e.g. 2 of 4; a count of 0
	 * gives false.
	 */
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int lastReceivedPage = prefs.getLastReceivedPage();
		int pagesCount = prefs.getPagesCount();
		return (pagesCount != 0 && lastReceivedPage < pagesCount);
	}
}
