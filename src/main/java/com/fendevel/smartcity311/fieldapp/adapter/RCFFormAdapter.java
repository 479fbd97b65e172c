/*
 * Shows road checking form records in a flat list, one Issue per row, with the form number,
 * location, project code, checking date, a photo or video thumbnail and a running index. getView
 * fills recycled rows through a ViewHolder and also drives endless paging: reaching the last row
 * calls IEndlessAdapter.onLastRowShown, and a loading footer shows there while Prefs reports
 * unreceived pages. getItem and getCount read the adapter's own items field, which setIssues swaps
 * for a new list.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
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
import com.fendevel.smartcity311.activity.PlayVideoActivity;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;

import java.util.List;

public class RCFFormAdapter extends ArrayAdapter<Issue> {
    private Context context;
    private List<Issue> items;
    private IEndlessAdapter lastPageHandler;
    private int lastShownIssue = 0;

    public RCFFormAdapter(Context context, List<Issue> items) {
        super(context, R.layout.item_road_checking_form, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Reads from the field rather than the superclass storage, so it follows the list given to
     * setIssues.
     */
    public Issue getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Binds one Issue into a recycled or new row and may request the next page.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int lastPositionszie = items.size() - 1;
        // Fires once per new last position: lastShownIssue remembers the furthest row drawn, so
        // redrawing the same last row does not call again until the list grows. With 10 items,
        // showing row 9 fires; after growing to 20, row 19 fires. A one-item list starts with both
        // values at 0, so the callback does not fire there.
        if (lastPageHandler != null && lastShownIssue != lastPositionszie && position == lastPositionszie) {
            lastPageHandler.onLastRowShown();
        }
        lastShownIssue = Math.max(lastShownIssue, position);

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_road_checking_form, null);

            holder = new ViewHolder();
            holder.textFormRefID = (TextView) convertView.findViewById(R.id.textFormRefID);
            holder.textFormProjectCode = (TextView) convertView.findViewById(R.id.textFormProjectCode);
            holder.textFormName = (TextView) convertView.findViewById(R.id.textFormName);
            holder.textCheckingDate = (TextView) convertView.findViewById(R.id.textCheckingDate);
            holder.tvIssueIndex = (TextView) convertView.findViewById(R.id.tvIssueIndex);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
            holder.imgMore = (ImageView) convertView.findViewById(R.id.imgMore);
            holder.imgVideoIcon = (ImageView) convertView.findViewById(R.id.imgVideoIcon);
            holder.flPhoto = (FrameLayout) convertView.findViewById(R.id.flPhoto);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        //Set thumbnail image
        holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

        final Issue issue = items.get(position);

        //Check if video or image
        String imgURL = "";
        // Video posts use the video's thumbnail; other posts use the picture URL.
        if (issue.isVideoPost()) {
            imgURL = issue.getVideoThumb();
        } else {
            imgURL = issue.getPicture();
        }


        if (issue.isVideoPost()) {
            holder.imgVideoIcon.setVisibility(View.VISIBLE);
            // Tapping the video icon opens the player screen with the video's original URL as an
            // extra.
            holder.imgVideoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlayVideoActivity.class);
                    intent.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL, issue.getVideoOriginalUrl());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.imgVideoIcon.setVisibility(View.GONE);
        }

        holder.tvIssueIndex.setVisibility(View.VISIBLE);
        holder.tvIssueIndex.setText("" + (position + 1));

        holder.textFormRefID.setVisibility(View.VISIBLE);
        // The form and its lookup values must be non-null, and each lookup list needs at least one
        // entry because only the first is read.
        holder.textFormRefID.setText("No.: " + issue.getRoadcheckingform().getRcffilenumber());
        holder.textFormName.setText("L: " + issue.getRoadcheckingform().getLookupValues().getCheckingLocationLookups().get(0).getLookupValue().getCheckingLocation());
        holder.textFormProjectCode.setText("PC: " + issue.getRoadcheckingform().getLookupValues().getProjectCodeLookups().get(0).getLookupValue().getProjectCode());
        holder.textCheckingDate.setText("Dt: " + issue.getRoadcheckingform().getCheckingDate());


        // With no URL the image is cleared so a recycled row does not keep the previous issue's
        // photo.
        if (imgURL != null && !imgURL.equals("")) {
            ImageCache imageCache = ImageCache.getInstance();
            imageCache.loadDrawable(imgURL, holder.ivPhoto, UMApp.getApp().getThumbnail());
        } else {
            holder.ivPhoto.setImageDrawable(null);
        }


        holder.imgDelete.setVisibility(View.GONE);
        holder.imgMore.setVisibility(View.VISIBLE);
        // Only the last row shows the loading footer, and only while more pages remain.
        boolean loadItems = (position == lastPositionszie && hasMoreItems()) ? true : false;
        holder.loadingItems.setVisibility(loadItems ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private static class ViewHolder {
        private FrameLayout flPhoto;
        private ViewGroup loadingItems;
        private TextView textFormRefID, textFormProjectCode, textFormName, textCheckingDate,
                tvIssueIndex;
        private ImageView ivPhoto, imgMore, imgDelete, imgVideoIcon;
    }

    public interface IEndlessAdapter {
        void onLastRowShown();
    }

    public void setLastPageHandler(IEndlessAdapter aLastPageHandler) {
        this.lastPageHandler = aLastPageHandler;
    }

    /**
     * Swaps the reference rather than copying, so later changes to the caller's list show up here
     * after the next notifyDataSetChanged.
     */
    @SuppressLint("NewApi")
    public void setIssues(List<Issue> issues) {
        this.items = issues;
        notifyDataSetChanged();
    }

    /**
     * True while a page count is known and the last received page is below it: 3 of 4 gives true,
     * 4 of 4 or a count of 0 gives false.
     */
    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int lastReceivedPage = prefs.getLastReceivedPage();
        int pagesCount = prefs.getPagesCount();

        return pagesCount != 0 && lastReceivedPage < pagesCount;
    }
}
