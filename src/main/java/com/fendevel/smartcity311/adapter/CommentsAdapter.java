/*
 * Shows comments in a list, each row giving the author's first name after an "@", the comment
 * text, the creation time as dd/MM/yyyy HH:mm, and the author's thumbnail avatar through the
 * shared ImageCache. A row's views are looked up once, when it is inflated, and kept in a
 * ViewHolder tag for reuse. add inserts at the front of the backing list, so a comment added later
 * appears above the existing ones.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.result.InnerComment;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentsAdapter extends ArrayAdapter<InnerComment> {

	private static final String TAG = "CommentsAdapter";
	private Context context;
	private List<InnerComment> items;
	/**
	 * Pattern for the date column, applied in the device's default time zone; it is used from
	 * getView, which the list calls on the UI thread.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public CommentsAdapter(Context context, List<InnerComment> items) {
		super(context, R.layout.item_comment, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public InnerComment getItem(int position) {
		// Reads straight from the list given to the constructor, the same list that add changes.
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_comment, null);

			ViewHolder holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			holder.tfUsername = (TypefaceTextView) convertView.findViewById(R.id.tfUsername);
			holder.tfComment = (TypefaceTextView) convertView.findViewById(R.id.tfComment);
			holder.tfDate = (TypefaceTextView) convertView.findViewById(R.id.tfDate);
			convertView.setTag(holder);
		}

		// Read after the null check so that fresh and recycled rows both get their holder from the
		// tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		InnerComment comment = getItem(position);

		// For a first name of "Ana" this shows "@Ana".
		holder.tfUsername.setText(String.format("@%s", comment.getUser().getFirst_name()));
		holder.tfComment.setText(comment.getContent());

		// created_at is in seconds
		String stringDate = formatter.format(new Date(comment.getCreated_at() * 1000L));
		holder.tfDate.setText(stringDate);

		// The avatar comes from the shared ImageCache using the user's thumb URL.
		loadBitmapFromCache(comment.getUser().getAvatar_url().getThumb(), holder.ivAvatar);

		return convertView;
	}

	/**
	 * Loads the image through ImageCache with no placeholder drawable.
	 */
	private void loadBitmapFromCache(String url, ImageView imageView){
		ImageCache.getInstance().loadDrawable(url, imageView, (Drawable) null);
	}

	private class GetAvatarTask extends AsyncTask<ViewHolder, Void, ViewHolder>{

		@Override
		protected ViewHolder doInBackground(ViewHolder... params) {
			ViewHolder holder = params[0];

			Bitmap bitmap = null;
			try {
				URL url = new URL(holder.avatarUrl);
				bitmap = BitmapFactory.decodeStream(url.openStream());
			} catch (MalformedURLException e) {
				LogTag.e(e.getMessage());
			} catch (IOException e) {
				LogTag.e(e.getMessage());
			}

			holder.avatar = bitmap;
			return holder;
		}

		@Override
		protected void onPostExecute(ViewHolder result) {
			if(result.avatar != null){
				result.ivAvatar.setImageBitmap(result.avatar);
			}
		}
	}

	private class ViewHolder {
		public ImageView ivAvatar;
		public TypefaceTextView tfUsername;
		public TypefaceTextView tfComment;
		public TypefaceTextView tfDate;
		public String avatarUrl;
		public Bitmap avatar;
	}

	@Override
	public void add(InnerComment comment) {
		// Index 0 puts the new comment first; notifyDataSetChanged then redraws the list with it
		// included.
		items.add(0, comment);
		notifyDataSetChanged();
	}
}
