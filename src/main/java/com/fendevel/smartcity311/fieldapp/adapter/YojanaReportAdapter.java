/*
 * Lists yojana reports as rows with author name, yojana and phase names, posted date, photo and a
 * more icon. The constructor keeps the caller's list without copying, and setReports swaps the
 * field to a new list. getCount and getItem are overridden to read that field, so the row count
 * follows the swapped list. getView requests the next page once per last index through
 * IEndlessAdapter and shows a loading footer on the last row while Prefs report pages left.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerYojanaReport;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.Date;
import java.util.List;

public class YojanaReportAdapter extends ArrayAdapter<InnerYojanaReport> {

	public interface IEndlessAdapter {
		public void onLastRowShown();
	};

	private class ViewHolder {
		private ViewGroup loadingItems;
		private ImageView ivPhoto, imgMore;
		private TextView textYojanaName;
		private TextView textPostBy;
		private TextView textCheckingDate;
		private FrameLayout flPhoto;
		private TextView textPhaseName;
	}

	private List<InnerYojanaReport> items;
	private int lastShownIssue = 0;
	private IEndlessAdapter lastPageHandler;
	private Context context;

	public YojanaReportAdapter(Context context, List<InnerYojanaReport> items) {
		// The caller's list becomes both the field and ArrayAdapter's list until setReports
		// replaces the field.
		super(context, R.layout.item_yojana_report, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public InnerYojanaReport getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int lastIndex = items.size() - 1;

		// Calls the handler only on the first bind of the current last index; lastShownIssue then
		// equals it, so scrolling back to that row does not repeat the request.
		if (lastPageHandler != null && lastShownIssue != lastIndex
				&& position == lastIndex) {
			lastPageHandler.onLastRowShown();
		}

		lastShownIssue = Math.max(lastShownIssue, position);

		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.item_yojana_report,
					null);
			holder = new ViewHolder();
			holder.textPostBy = (TextView) convertView.findViewById(R.id.textPostBy);
			holder.textYojanaName = (TextView) convertView.findViewById(R.id.textYojanaName);
			holder.textPhaseName = (TextView) convertView.findViewById(R.id.textPhaseName);
			holder.textCheckingDate = (TextView) convertView.findViewById(R.id.textCheckingDate);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			holder.imgMore = (ImageView) convertView.findViewById(R.id.imgMore);
			holder.flPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);
			holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
		final InnerYojanaReport yojanaReport = items.get(position);
		
		// Expects each report to carry a user, whose author name fills the posted-by line.
		holder.textPostBy.setText(yojanaReport.getUser().getAuthorName());
		holder.textPhaseName.setText(yojanaReport.getYojanaPhaseName());
		holder.textYojanaName.setText(yojanaReport.getYojanaName());
		
		// createdAt is in seconds
		int time = yojanaReport.getCreatedAt();
		  
		// Casting before multiplying keeps the milliseconds in long arithmetic: 3,000,000 seconds
		// times 1000 is 3,000,000,000, beyond the int maximum of 2,147,483,647.
		final Date postedDate = new Date((long)time*1000);
		
		
		final String posted = UMApp.getApp().getStandardDate(postedDate,false);
		holder.textCheckingDate.setText(posted);
		
		String imagePath = yojanaReport.getPhoto();
		// The thumbnail resource doubles as the placeholder for the photo load.
		ImageCache.getInstance().loadDrawable(imagePath, holder.ivPhoto,
		UMApp.getApp().getThumbnail());

		holder.imgMore.setVisibility(View.VISIBLE);
		
		// The footer shows only on the final row while more pages remain.
		boolean showLoadingItems = (position == lastIndex && hasMoreItems());
		holder.loadingItems.setVisibility(showLoadingItems ? View.VISIBLE
				: View.GONE);
		return convertView;
	}

	public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
		this.lastPageHandler = lastPageHandler;
	}

	@SuppressLint("NewApi")
	public void setReports(List<InnerYojanaReport> items) {
		// Swaps in the new list and redraws. getCount, getView and getItem read this field.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * More pages remain when pagesCount is non-zero and lastReceivedPage is below it: 4 of 4 gives
	 * false.
	 */
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int lastReceivedPage = prefs.getLastReceivedPage();
		int pagesCount = prefs.getPagesCount();
		return (pagesCount != 0 && lastReceivedPage < pagesCount);
	}
}
