/*
 * Lists leases or stockist records as rows that show the number, survey, lessee, location and
 * minerals. Tapping the info icon opens LeaseDetailsActivity for that row. getView asks for the
 * next page through IEndlessAdapter when the last row comes into view, and shows a loading footer
 * while Prefs reports more pages. Toogle keeps a single selection across items, whose selection
 * flags checkForSelectedLease later reads. The type string given in the constructor decides
 * whether the info icon and the selection check are shown.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.fieldapp.approvedlease.LeaseDetailsActivity;
import com.fendevel.smartcity311.network.result.InnerLease;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.List;

public class ViewLeaseAdapter extends ArrayAdapter<InnerLease> {

    /**
     * getItem and getView read this field, while the inherited row count comes from the list that
     * was passed to super.
     */
    private List<InnerLease> items = null;

    public interface IEndlessAdapter {
        void onLastRowShown();
    }

    private IEndlessAdapter lastPageHandler;
    private Context context;
    private int lastShownIssue = 0;
    private boolean isCategoryIconEnable = false;
    /**
     * Prefix of the number line; setIsStokiest(true) changes it to "Stockiest".
     */
    private String textModule = "Lease";
    private boolean isStokiest = false;

    private String type;
    /**
     * The lease chosen by the last Toogle; checkForSelectedLease resets it to null when no item is
     * flagged.
     */
    private InnerLease innerLease;

    public ViewLeaseAdapter(Context context, List<InnerLease> items, String type) {
        super(context, R.layout.item_view_lease, items);
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public InnerLease getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int size = items.size();
        boolean lastRow = position == size - 1;

        // Signals only once for each list size: with 20 items, binding row 19 fires and sets
        // lastShownIssue to 19, so binding it again is silent until the list grows and a new last
        // index is reached.
        if (lastPageHandler != null && lastShownIssue != size - 1) {
            if (lastRow) {
                lastPageHandler.onLastRowShown();
            }
        }

        lastShownIssue = Math.max(lastShownIssue, position);

        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_view_lease, null);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.tvLeaseNumber = (TypefaceTextView) convertView.findViewById(R.id.tvLeaseNumber);
            holder.tvSurvey = (TypefaceTextView) convertView.findViewById(R.id.tvSurvey);
            holder.tvLesseName = (TypefaceTextView) convertView.findViewById(R.id.tvLesseName);
            holder.tvTalukaDist = (TypefaceTextView) convertView.findViewById(R.id.tvTalukaDist);
            holder.tvVillage = (TypefaceTextView) convertView.findViewById(R.id.tvVillage);
            holder.tvMinerals = (TypefaceTextView) convertView.findViewById(R.id.tvMinerals);
            holder.imgMore = (ImageView) convertView.findViewById(R.id.imgMore);
            holder.ivInfo = (ImageView) convertView.findViewById(R.id.ivInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InnerLease issue = items.get(position);

        holder.tvLeaseNumber.setText(textModule + " #: " + issue.getNumber());

        if (issue.getSurveyNumber() != null) {
            holder.tvSurvey.setVisibility(View.VISIBLE);
            holder.tvSurvey.setText("Survey #: " + issue.getSurveyNumber());
        } else {
            holder.tvSurvey.setVisibility(View.GONE);
        }

        if (!isStokiest)
            holder.tvLesseName.setText("Lessee: " + issue.getNameOfLessee());
        else
            holder.tvLesseName.setText("Stokiest Name: " + issue.getNameOfLessee());

        holder.tvTalukaDist.setText("Dist. " + getValue(issue.getZoneName()) + ", Tal. " + getValue(issue.getWardName()));
        holder.tvVillage.setText("Village: " + issue.getVillage());

        // Removes the square brackets from the minerals' string form, so "[Sand, Gravel]" becomes
        // "Sand, Gravel"; a null value shows "Unknown".
        holder.tvMinerals.setText("Minearls: " + (issue.getMinerals() != null ? issue.getMinerals().toString().replace("[", "").replace("]", "") : "Unknown"));

        boolean hasMoreItems = (position == (size - 1)) && hasMoreItems();
        holder.loadingItems.setVisibility(hasMoreItems ? View.VISIBLE : View.GONE);

        // The info icon and the selection tick appear only for the create/edit, getLease and
        // lease_draft flows; the first is compared ignoring case, the other two exactly.
        if (type.equalsIgnoreCase("extras.createeditpiller") || type.equals("getLease") || type.equals("lease_draft")) {
            holder.ivInfo.setVisibility(View.VISIBLE);
            if (issue.isSelected()) {
                holder.imgMore.setImageResource(R.drawable.check_mark);
                holder.imgMore.setVisibility(View.VISIBLE);
            } else {
                holder.imgMore.setVisibility(View.GONE);
            }
        } else {
            holder.ivInfo.setVisibility(View.GONE);
        }


        // The listener reads the item at click time through getItem(position) and sends the
        // position on, so the details screen can tell which row it came from.
        holder.ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InnerLease issue = getItem(position);
                Intent i = new Intent(context, LeaseDetailsActivity.class);
                i.putExtra("data", issue);
                i.putExtra("type", type);
                i.putExtra("isStockiest", isStokiest);
                i.putExtra(LeaseDetailsActivity.EXTRA_ISSUE_POSITION, position);
                context.startActivity(i);
            }
        });

        return convertView;
    }

    private String getValue(String value) {
        // Null and empty strings both become "Unknown".
        return value != null && !TextUtils.isEmpty(value) ? value : "Unknown";
    }

    private static class ViewHolder {
        public ViewGroup loadingItems;
        public TypefaceTextView tvLeaseNumber;
        public TypefaceTextView tvSurvey;
        public TypefaceTextView tvLesseName;
        public TypefaceTextView tvTalukaDist;
        public TypefaceTextView tvVillage;
        public TypefaceTextView tvMinerals;
        public ImageView imgMore, ivInfo;
    }

    /**
     * Stays null until set, which turns off the last-row callback in getView.
     */
    public void setLastPageHandler(IEndlessAdapter handler) {
        this.lastPageHandler = handler;
    }

    @SuppressLint("NewApi")
    public void setIssues(List<InnerLease> issues) {
        items = issues;
    }

    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int page = prefs.getLastReceivedPage();
        int pagesCount = prefs.getPagesCount();
        return pagesCount != 0 && page < pagesCount;
    }

    /**
     * Flags only the item at position as selected and clears every other flag, so at most one item
     * stays selected; it also remembers the item and refreshes the list. An index outside the list
     * makes items.get throw.
     */
    public void Toogle(int position) {

        innerLease = items.get(position);
        for (int i = 0; i < items.size(); i++) {
            if (position == i) {
                items.get(i).setIsSelected(true);
            } else {
                items.get(i).setIsSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    public InnerLease getInnerLease() {
        return innerLease;
    }

    public void setInnerLease(InnerLease innerLease) {
        this.innerLease = innerLease;
    }

    /**
     * Returns true as soon as any item is flagged; if none is, it also drops the remembered lease
     * so that getInnerLease returns null.
     */
    public boolean checkForSelectedLease() {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected())
                return true;
        }
        innerLease = null;
        return false;
    }

    public boolean isStokiest() {
        return isStokiest;
    }

    /**
     * Only true changes the label; setting false later leaves textModule at whatever value it
     * already had.
     */
    public void setIsStokiest(boolean isStokiest) {
        this.isStokiest = isStokiest;
        if (isStokiest)
            textModule = "Stockiest";
    }
}
