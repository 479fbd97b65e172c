/*
 * Binds comment rows for an issue: author name, text, date, avatar, and up to five attached photos
 * shown as one thumbnail with a count badge. Tapping the thumbnail opens a multi-photo viewer with
 * the full image list. A delete icon appears only for comments whose author id matches the stored
 * user id, and only when the adapter type is the mining comment type. Last-row detection and
 * delete taps both go to the IAdapterEvent listener. onDeleteItem receives the row position, so
 * the owner can drop the item and pass the new list to setIssues.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.ViewMultiplePhotosActivity;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IssueCommentListAdapter extends ArrayAdapter<InnerComment> {

	private Context context;
	/**
	 * getCount and getItem are overridden to read this field, so setIssues only has to replace it
	 * and notify.
	 */
	private List<InnerComment> items;
	private IAdapterEvent iAdapterEvent;
	private int lastShownIssue = 0;

	private ProgressDialog pd;
	/**
	 * This comment type string is compared case-insensitively with R.string.type_commment_mining
	 * to decide whether delete is offered.
	 */
	private String type;

	public IssueCommentListAdapter(Context context,
			List<InnerComment> innerComments, String type) {
		super(context, R.layout.item_citizen_comment_list, innerComments);
		this.context = context;
		this.items = innerComments;
		this.type = type;
	}

	@Override
	public InnerComment getItem(int location) {
		return items.get(location);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The listener's onLastRowShown runs when the last index is bound and the highest bound
		// position has not yet reached it. lastShownIssue then keeps the running maximum.
		final int lastIndex = items.size() - 1;
		IAdapterEvent handler = iAdapterEvent;
		if (handler != null && lastShownIssue != lastIndex
				&& position == lastIndex) {
			handler.onLastRowShown();
		}
		lastShownIssue = Math.max(lastShownIssue, position);

		final InnerComment data = getItem(position);
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.item_citizen_comment_list, null);

			holder = new ViewHolder();

			holder.tvComment1Author = (TypefaceTextView) convertView
					.findViewById(R.id.tvAuthor);
			holder.tvComment1Text = (TypefaceTextView) convertView
					.findViewById(R.id.tvCommentText);
			holder.tfDate = (TypefaceTextView) convertView.findViewById(R.id.tfDate);
			holder.textPhotoCount = (TypefaceTextView) convertView.findViewById(R.id.textPhotoCount);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivAvatar);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			holder.ivCommentPhoto = (ImageView) convertView.findViewById(R.id.ivCommentPhoto);
			holder.flPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background and avatar are reset on every bind, because recycled rows would otherwise
		// keep the previous comment's images.
		holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
		
		holder.ivPhoto.setImageResource(UMApp.getApp().getPlaceHolder());
		// Both name parts go through UMApp.capitalize and are joined with one space. The comment
		// must have a user with an avatar URL object, since both are read here and below without a
		// null check.
		String name = String.format(
				"%s %s",
				UMApp.capitalize(data.getUser().getFirst_name()),
				UMApp.capitalize(data.getUser().getLast_name()));
		holder.tvComment1Author.setText(name);
		
		holder.tvComment1Text.setText(data.getContent());
		

		// created_at is in seconds. The 1000l multiplier converts it to milliseconds in long
		// arithmetic.
		String printDate = UMApp.getApp().getStandardDate(new Date(data.getCreated_at() * 1000l), false);
		
		holder.tfDate.setText(printDate);

		ImageCache.getInstance().loadDrawable(data.getUser().getAvatar_url().getThumb(), holder.ivPhoto); 
		
		// The photo list drives the frame. An empty list hides it, one photo shows only the
		// thumbnail, and two or more also show the count badge, e.g. three photos show "3".
		ArrayList<InnerImage> commentPhotoUrlList =  getCommentPhotoUrl(data);
		
		if(commentPhotoUrlList.size()>0) {
			holder.flPhoto.setVisibility(View.VISIBLE);
			
			if(commentPhotoUrlList.size()>1) {
				holder.textPhotoCount.setVisibility(View.VISIBLE);
				holder.textPhotoCount.setText(commentPhotoUrlList.size()+"");
			} else {
				holder.textPhotoCount.setVisibility(View.GONE);
			}
			
			// Only the first photo's thumbnail is displayed, and the placeholder resource is
			// passed to the cache call.
			ImageCache.getInstance().loadDrawable(commentPhotoUrlList.get(0).getThumb(), holder.ivCommentPhoto, UMApp.getApp().getPlaceHolder());
			
			// The whole list is stored on the image view, so the click handler reads it back from
			// the clicked view instead of capturing this row's data. This keeps it right after the
			// view is rebound.
			holder.ivCommentPhoto.setTag(commentPhotoUrlList);
			
			holder.ivCommentPhoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					viewMultiplePhotos(view);
					
				}
			});
			
		} else {
			holder.flPhoto.setVisibility(View.GONE);
		}
		
		// Visibility and the listener are set on every bind. The listener captures this bind's
		// position, so a recycled row reports the position it currently shows.
		holder.ivDelete.setVisibility(isDeleteVisible(items.get(position).getUser().getId()) ? View.VISIBLE : View.GONE);
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delete taps are ignored until a listener has been set.
				if(iAdapterEvent != null)
					iAdapterEvent.onDeleteItem(position);
				
			}
		});

		return convertView;
	}

	/**
	 * Returns true only when the adapter type equals the mining comment type and the passed id
	 * equals the stored user id, both ignoring case. Any other type returns false without reading
	 * preferences.
	 */
	private boolean isDeleteVisible(String currentUserID) {
		
			
		if(!type.equalsIgnoreCase(UMApp.getApp().getString(R.string.type_commment_mining)))
			return false;
		else {
			String userId = UMApp.getApp().getPrefs().getUserID();
			
			if(currentUserID.equalsIgnoreCase(userId))
				return true;
		}
		
		return false;
	}

	/**
	 * Expects a view whose tag holds an ArrayList<InnerImage>, as set in getView. That list is
	 * passed as the image_urls extra to ViewMultiplePhotosActivity.
	 */
	public void viewMultiplePhotos(View v) {
		ArrayList<InnerImage> commentPhotoUrlUrl = (ArrayList<InnerImage>) v.getTag();
		
		Intent i = new Intent(context, ViewMultiplePhotosActivity.class);
		i.putExtra("image_urls", commentPhotoUrlUrl);
		context.startActivity(i);
		
	}
	
	public void setiAdapterEvent(IAdapterEvent iAdapterEvent) {
		this.iAdapterEvent = iAdapterEvent;
	}

	/**
	 * Replaces the list read by getCount and getItem and redraws the rows. lastShownIssue keeps
	 * its value.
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
		TextView tvComment1Author;
		TextView tvComment1Text;		
		TextView tfDate;
		TextView textPhotoCount;
		ImageView ivPhoto;
		ImageView ivDelete;
		ImageView ivCommentPhoto;
		FrameLayout flPhoto;
		public ViewGroup loadingItems;
	}

	/**
	 * The owner's callbacks: one for paging when the last row is bound, and one that receives the
	 * position of the comment whose delete icon was tapped.
	 */
	public  interface  IAdapterEvent {
		void onLastRowShown();
		void onDeleteItem(int position);
	}
	
	/**
	 * Checks the five photo slots in order and keeps a slot only if it and its thumbnail are
	 * non-null, so gaps are skipped. For example, photos in slots 1 and 3 give a two-item list
	 * with slot 1 first.
	 */
	private ArrayList<InnerImage> getCommentPhotoUrl(InnerComment data)
	{
		ArrayList<InnerImage> innerImagesList = new ArrayList<InnerImage>();
		
		if(data.getPhotoUrl()!=null && data.getPhotoUrl().getThumb()!=null) {
			innerImagesList.add(data.getPhotoUrl());
		}
		
		if(data.getPhotoUrl2()!=null && data.getPhotoUrl2().getThumb()!=null) {
			innerImagesList.add(data.getPhotoUrl2());
		}
		
		if(data.getPhotoUrl3()!=null && data.getPhotoUrl3().getThumb()!=null) {
			innerImagesList.add(data.getPhotoUrl3());
		}
		
		if(data.getPhotoUrl4()!=null && data.getPhotoUrl4().getThumb()!=null) {
			innerImagesList.add(data.getPhotoUrl4());
		}
		
		if(data.getPhotoUrl5()!=null && data.getPhotoUrl5().getThumb()!=null) {
			innerImagesList.add(data.getPhotoUrl5());
		}
		return innerImagesList;
	}

}
