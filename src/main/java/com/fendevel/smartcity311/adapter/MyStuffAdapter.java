/*
 * Shows the user's issues as image rows. Each row is first given the app's default thumbnail, and
 * then ImageCache loads the issue's image with the app placeholder, choosing the video thumbnail
 * for video posts and the picture for the rest. The row's image views are looked up once, when it
 * is inflated, and kept in a ViewHolder tag.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.utils.ImageCache;

import java.util.List;

public class MyStuffAdapter extends ArrayAdapter<Issue> {

	private Context context;
	private List<Issue> items;

	public MyStuffAdapter(Context context, List<Issue> items) {
		super(context, R.layout.item_stuff, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public Issue getItem(int position) {
		// Reads from the list passed to the constructor.
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_stuff, null);

			ViewHolder holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
			holder.ivCategory = (ImageView) convertView.findViewById(R.id.ivCategory);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Resetting first keeps a recycled row from showing the previous issue's image while the
		// new one loads.
		holder.ivPhoto.setImageResource(UMApp.getApp().getThumbnail());

		Issue issue = items.get(position);

		String picUrl = issue.isVideoPost() ? issue.getVideoThumb() : issue.getPicture();
		// For a video post this is the video thumbnail URL; otherwise it is the picture URL.
		String imageUrl = issue.isVideoPost() ? issue.getVideoThumb() : issue.getPicture();
		ImageCache.getInstance().loadDrawable(imageUrl, holder.ivPhoto, UMApp.getApp().getPlaceHolder());

		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		public ImageView ivPhoto;
		public ImageView ivCategory;
	}

}
