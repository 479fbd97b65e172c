/*
 * Backs a list of feedback entries, where each row shows the author's name, avatar, email, text
 * and creation date, and view holders are reused across rows. getView also drives endless
 * scrolling: when the last row of the current list is bound and has not been reached before, it
 * calls the registered IEndlessAdapter. While the stored page counters say more pages remain, it
 * shows a loading footer on that last row. Owners hand in a new or longer list through
 * setFeedbackList, which resets the last-row tracking.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerFeedback;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.LogTag;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.Date;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

	private Context context;
	private List<InnerFeedback> innerFeedbackList;
	/**
	 * Highest position bound so far. It is compared with the last index so onLastRowShown fires
	 * once per list length, not on every redraw of the last row.
	 */
	private int lastShownIssue = 0;
	private IEndlessAdapter lastPageHandler;

	public FeedbackAdapter(Context context, List<InnerFeedback> innerFeedbackList) {
		this.context = context;
		this.innerFeedbackList = innerFeedbackList;
	}

	/**
	 * The list is kept by reference. Resetting the highest shown position to 0 lets the last-row
	 * callback fire for the new list's last index.
	 */
	public void setFeedbackList(List<InnerFeedback> innerFeedbackList) {
		this.innerFeedbackList = innerFeedbackList;
		lastShownIssue = 0;
		notifyDataSetChanged();
	}

	public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
		this.lastPageHandler = lastPageHandler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		if (innerFeedbackList == null) {
			LogTag.v("Size " + 0);
			return 0;
		}
		LogTag.v("Size " + innerFeedbackList.size());
		return innerFeedbackList.size();
	}

	@Override
	public InnerFeedback getItem(int location) {
		return innerFeedbackList.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id 0, so ids carry no row identity.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: with 20 items lastIndex is 19. The first time position 19 is bound while
		// lastShownIssue is below 19, the handler is asked for more. lastShownIssue then becomes
		// 19, so redrawing that row does not ask again.
		final int lastIndex = innerFeedbackList.size() - 1;
		IEndlessAdapter handler = lastPageHandler;
		if (handler != null && lastShownIssue != lastIndex
				&& position == lastIndex) {
			handler.onLastRowShown();
		}
		lastShownIssue = Math.max(lastShownIssue, position);

		final InnerFeedback data = getItem(position);

		final ViewHolder holder;
		// convertView is null only when no recycled row is available. The row is then inflated
		// once and its child views are cached in a ViewHolder tag, so later binds skip
		// findViewById.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_feedback, null);

			holder = new ViewHolder();

			holder.tvUserEmail = ((TypefaceTextView) convertView
					.findViewById(R.id.tvUserEmail));
			holder.tvUserName = ((TypefaceTextView) convertView
					.findViewById(R.id.tvUserName));
			holder.tvContent = ((TypefaceTextView) convertView
					.findViewById(R.id.tvContent));
			holder.tfDate = (TypefaceTextView) convertView
					.findViewById(R.id.tfDate);
			holder.ivUserAvatar = (ImageView) convertView
					.findViewById(R.id.ivUserAvatar);
			holder.loadingItems = (ViewGroup) convertView
					.findViewById(R.id.loadingItems);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar is reset to the placeholder first, because a recycled row may still show the
		// previous user's picture.
		holder.ivUserAvatar.setImageResource(UMApp.getApp().getPlaceHolder());

		// This is the fallback author label when the feedback has no user. In both cases the name
		// is shown with a leading @.
		String givenName = "Unknown";

		if (data.getUser() != null) {
			givenName = data.getUser().getFirst_name() + " "
					+ data.getUser().getLast_name();
			// The thumbnail is loaded through the shared image cache only when an avatar URL
			// object exists; otherwise the placeholder stays.
			if(data.getUser().getAvatar_url()!=null)
				ImageCache.getInstance().loadDrawable(
						data.getUser().getAvatar_url().getThumb(),
						holder.ivUserAvatar);
			else
				holder.ivUserAvatar.setImageResource(UMApp.getApp()
						.getPlaceHolder());

		} else {
			holder.ivUserAvatar.setImageResource(UMApp.getApp()
					.getPlaceHolder());
		}

		holder.tvUserName.setText("@" + givenName);

		holder.tvContent.setText(data.getContent());
		holder.tvUserEmail.setText(data.getEmail());

		// created_at is treated as seconds since the epoch. Multiplying by 1000L makes the product
		// a long in milliseconds, e.g. 1500000000 becomes 1500000000000.
		String printDate = UMApp.getApp().getStandardDate(
				new Date(data.getCreated_at() * 1000L), false);

		holder.tfDate.setText(printDate);

		// The loading footer appears only on the final row and only while more pages remain, so it
		// disappears once the last page has arrived.
		boolean showItemLoading = hasMoreItems()
				&& position == innerFeedbackList.size() - 1;

		holder.loadingItems
				.setVisibility(showItemLoading ? View.VISIBLE : View.GONE);

		return convertView;
	}

	/**
	 * Paging state comes from stored preferences. The result is true when a page count is known
	 * (non-zero) and the last received page is below it. For example, page 2 of 5 gives true,
	 * while page 5 of 5 or a count of 0 gives false.
	 */
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int lastReceivedPage = prefs.getLastReceivedPage();
		int pagesCount = prefs.getPagesCount();
		return pagesCount != 0 && lastReceivedPage < pagesCount;
	}

	private static class ViewHolder {
		TextView tvUserEmail;
		TextView tvUserName;
		TextView tvContent;
		TextView tfDate;
		ImageView ivUserAvatar;
		public ViewGroup loadingItems;
	}

	/**
	 * The owning screen sets this callback to load the next page when the last row is bound.
	 */
	public interface IEndlessAdapter {
		void onLastRowShown();
	}

}
