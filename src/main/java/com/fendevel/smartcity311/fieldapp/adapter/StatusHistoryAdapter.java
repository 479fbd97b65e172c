/*
 * Renders a list of InnerHistory entries into item_status_history rows and reuses row views
 * through a ViewHolder stored in each view's tag. While rendering, getView tells an optional
 * IEndlessAdapter when the last row is first reached, so the caller can load another page. The
 * last row also shows a loading indicator while the page counters in Prefs report more pages.
 * setStatusHistories swaps in a new list and triggers a redraw. Each row shows who made the
 * change, the old and new values for the history type, optional remarks and a timestamp.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.InnerHistory;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.Date;
import java.util.List;

/**
 * Adapter class for status history rows
 */
public class StatusHistoryAdapter extends ArrayAdapter<InnerHistory> {

    private Context context;
    /**
     * Kept apart from the superclass storage so that setStatusHistories can replace it, and
     * getItem and getCount read from it.
     */
    private List<InnerHistory> items;
    /**
     * This is the highest position rendered so far; it only grows because of the Math.max update
     * below.
     */
    private int lastShownIssue = 0;
    /**
     * The handler is optional; while it is null, no last-row callback fires.
     */
    private IEndlessAdapter lastPageHandler;

    public StatusHistoryAdapter(Context context, List<InnerHistory> items) {
        super(context, R.layout.item_status_history, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public InnerHistory getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemsCount = items.size();
        int lastIndex = itemsCount - 1;

        // The callback fires when the last row renders and the last row was not the highest shown
        // before. For example, with 10 items and rows 0–8 seen, rendering row 9 fires once;
        // re-rendering row 9 does not fire again. If the list grows to 20, the new last index 19
        // can fire again.
        if (lastPageHandler != null) {
            if (lastShownIssue != lastIndex) {
                if (position == lastIndex) {
                    lastPageHandler.onLastRowShown();
                }
            }
        }
        // The update runs after the check, so the first render of the last row still triggers the
        // callback.
        lastShownIssue = Math.max(lastShownIssue, position);

        InnerHistory item = getItem(position);
        View itemView;
        ViewHolder holder;

        // On a new row, the child views are found once and cached in the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.item_status_history, null);
            holder = new ViewHolder();
            holder.loadingItems = (ViewGroup) itemView.findViewById(R.id.loadingItems);
            holder.tvFrom = (TypefaceTextView) itemView.findViewById(R.id.tvFrom);
            holder.tvTo = (TypefaceTextView) itemView.findViewById(R.id.tvTo);
            holder.tvChangeBy = (TypefaceTextView) itemView.findViewById(R.id.tvChangeBy);
            holder.tvRemarks = (TypefaceTextView) itemView.findViewById(R.id.tvRemarks);
            holder.tvPosted = (TypefaceTextView) itemView.findViewById(R.id.tvPosted);
            holder.llRemarks = (LinearLayout) itemView.findViewById(R.id.llRemarks);

            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }


        holder.tvPosted.setText(item.getStatusName());
        String role;
        // A role code of 6 is labelled Citizen, and any other code is labelled Officer.
        if (item.getUserInfo().getUserRole() == 6) {
            role = " (Citizen)";
        } else {
            role = " (Officer)";
        }

        String fullName = UMApp.capitalize(item.getUserInfo().getFirst_name()) + "" + UMApp.capitalize(item.getUserInfo().getLast_name());
        // Spaces are stripped so the handle after "@" reads as one token.
        holder.tvChangeBy.setText("@" + fullName.replace(" ", "") + role);
        setIssueStatus(holder.tvFrom, holder.tvTo, item);
        // Null or empty remarks hide the whole remarks block, so a recycled row does not show
        // another entry's remark.
        if (item.getRemark() != null && !item.getRemark().isEmpty()) {
            holder.tvRemarks.setText(item.getRemark());
            holder.llRemarks.setVisibility(View.VISIBLE);
        } else {
            holder.llRemarks.setVisibility(View.GONE);
        }

        // createdAt is treated as seconds since the epoch. It is cast to long before multiplying,
        // because a value like 1,700,000,000 × 1000 would overflow int.
        String date = UMApp.getApp().getStandardDate(new Date(((long) item.getCreatedAt()) * 1000), true);
        holder.tvPosted.setText(date);
        // The loading indicator appears only on the final row, and only while more pages remain.
        boolean showLoading = position == lastIndex && hasMoreItems();
        holder.loadingItems.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        return itemView;
    }

    /**
     * Chooses the before and after text by history type, with each missing name shown as "Other".
     * A zone change shows as "Zone (Ward)". Types not listed leave both views untouched.
     */
    private void setIssueStatus(TypefaceTextView tvFrom, TypefaceTextView tvTo, InnerHistory item) {
        switch (item.getHistoryType()) {
            case "statushistory":
                tvFrom.setText(UMApp.getApp().getDefualtValue(item.getOldStatusName(), "Other"));
                tvTo.setText(UMApp.getApp().getDefualtValue(item.getStatusName(), "Other"));
                break;
            case "categoryHistory":
                tvFrom.setText(UMApp.getApp().getDefualtValue(item.getOldCategoryInfo().getSubcategoryName(), "Other"));
                tvTo.setText(UMApp.getApp().getDefualtValue(item.getCategoryInfo().getSubcategoryName(), "Other"));
                break;
            case "zonewardHistory":
                tvFrom.setText(UMApp.getApp().getDefualtValue(item.getOldZoneName(), "Other") + " (" + UMApp.getApp().getDefualtValue(item.getOldWardName(), "Other") + ")");
                tvTo.setText(UMApp.getApp().getDefualtValue(item.getZoneName(), "Other") + " (" + UMApp.getApp().getDefualtValue(item.getWardName(), "Other") + ")");
                break;
        }
    }

    public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
        this.lastPageHandler = lastPageHandler;
    }

    @SuppressLint("NewApi")
    public void setStatusHistories(List<InnerHistory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Reports more pages when a page count is known and the last received page is below it. For
     * example, page 2 of 5 gives true, page 5 of 5 gives false, and a count of 0 gives false.
     */
    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int lastReceivedPage = prefs.getLastReceivedPage();
        int pagesCount = prefs.getPagesCount();
        return pagesCount != 0 && lastReceivedPage < pagesCount;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        private TypefaceTextView tvFrom;
        private TypefaceTextView tvTo;
        private TypefaceTextView tvChangeBy;
        private TypefaceTextView tvPosted;
        private TypefaceTextView tvRemarks;
        private ViewGroup loadingItems;
        private LinearLayout llRemarks;

        private ViewHolder() {
        }
    }

    public interface IEndlessAdapter {

        // called when requested the last issue to be shown at the list
        void onLastRowShown();
    }
}
