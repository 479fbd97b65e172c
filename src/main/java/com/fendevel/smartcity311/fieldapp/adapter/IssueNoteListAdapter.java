/*
 * Binds note rows for an issue, each showing the author as an @handle, the note text, its date and
 * the author's avatar, with views cached in a ViewHolder. A listener set through
 * setLastPageHandler is told when the last row is bound. The owner can then fetch more notes and
 * hand the longer list to setIssues.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.Date;
import java.util.List;

public class IssueNoteListAdapter extends ArrayAdapter<InnerComment> {

	private Context context;
	private List<InnerComment> items;
	private IEndlessAdapter lastPageHandler;
	/**
	 * Starts at -1, below any valid index, so even a one-item list fires the last-row callback on
	 * its first bind.
	 */
	private int lastShownIssue = -1;

	public IssueNoteListAdapter(Context context,
			List<InnerComment> innerComments) {
		super(context, R.layout.item_citizen_notes, innerComments);
		this.context = context;
		this.items = innerComments;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public InnerComment getItem(int location) {
		return items.get(location);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int lastIndex = items.size() - 1;
		IEndlessAdapter handler = lastPageHandler;
		if (handler != null && lastShownIssue != lastIndex
				&& position == lastIndex) {
			handler.onLastRowShown();
		}
		// Only the last index itself is recorded here, not a running maximum. Example: with 10
		// items, binding row 9 fires once and records 9. After setIssues grows the list to 20, the
		// new last index 19 differs, so row 19 fires again.
		if (position == lastIndex) {
			lastShownIssue = lastIndex;
		}

		final InnerComment data = getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.item_citizen_notes, null);

			holder = new ViewHolder();

			holder.tvComment1Author = (TypefaceTextView) convertView
					.findViewById(R.id.tvAuthor);
			holder.tvComment1Text = (TypefaceTextView) convertView
					.findViewById(R.id.tvCommentText);
			holder.tfDate = (TypefaceTextView) convertView.findViewById(R.id.tfDate);

			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivAvatar);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The placeholder is set before the cache call, so a recycled row does not keep the
		// previous author's avatar.
		holder.ivPhoto.setImageResource(UMApp.getApp()
				.getPlaceHolder());
		// First and last names are joined with no separator, then every space is removed. For
		// example, a first name "A B" and last name "C" give "@ABC".
		String name = data.getUserInfo().getFirst_name()
				+ data.getUserInfo().getLast_name();

		name = name.replace(" ", "");
		holder.tvComment1Author.setText("@" + name);
		holder.tvComment1Text.setText(data.getContent());

		// created_at is in seconds. The 1000l multiplier gives milliseconds in long arithmetic.
		String printDate = UMApp.getApp().getStandardDate(new Date(data.getCreated_at() * 1000l), false);
		
		holder.tfDate.setText(printDate);

		// User info with an avatar URL object is required here, since both are read without a null
		// check.
		ImageCache.getInstance().loadDrawable(data.getUserInfo().getAvatar_url().getThumb(), holder.ivPhoto); 

		return convertView;
	}

	public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
		this.lastPageHandler = lastPageHandler;
	}
	
	/**
	 * Replaces the list read by getCount and getItem and redraws. lastShownIssue keeps its value,
	 * so the callback fires again only when the new last index differs from it.
	 */
	@SuppressLint("NewApi")
	public void setIssues(List<InnerComment> comments) {
		this.items = comments;
		notifyDataSetChanged();
	}
	
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int lastReceivedPage = prefs.getLastReceivedPage();
		int pagesCount = prefs.getPagesCount();
		return pagesCount != 0 && lastReceivedPage < pagesCount;
	}

	private static class ViewHolder {
		private TextView tvComment1Author;
		private TextView tvComment1Text;		
		private TextView tfDate;
		private ImageView ivPhoto;
		private ViewGroup loadingItems;
	}

	public  interface  IEndlessAdapter {
		void onLastRowShown();
	}
}
