/*
 * Backs an expandable list of quarry permits: each group is a heading string from
 * listIssueCategory, and its rows are the Quarrypermits list stored in mapIssues under the group's
 * position written as a decimal string ("0", "1", …). The list widget calls getGroupView and
 * getChildView to fill recycled rows through a shared ViewHolder. Child rows also drive paging:
 * drawing the last child of the last group fires IAdapterEvent.onLastRowShown, and a loading
 * footer appears while Prefs reports pages not yet received. setIssues replaces the data, and
 * singleSelectChild/setChild track one selected permit across all groups.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.network.result.Quarrypermits;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuarryPermitAdapter extends BaseExpandableListAdapter {
    /**
     * Group headings; index i here pairs with the key String.valueOf(i) in mapIssues, so the two
     * must be kept in step.
     */
    private List<String> listIssueCategory = new ArrayList<>();
    private Context mContext;
    /**
     * Children per group, keyed by group position as text, not by heading; a missing key counts as
     * zero children in getChildrenCount.
     */
    private HashMap<String, List<Quarrypermits>> mapIssues = new HashMap<>();
    private IAdapterEvent iAdapterEvent;
    private int lastShownIssue = 0;
    private boolean isMyReport;
    /**
     * Chooses the sub-heading shown on header rows: 1 zone name, 2 creation date, 3 ward name; any
     * other value leaves that text as it was.
     */
    private int sortType = 0;
    /**
     * Formats header dates as two-digit day, full month name and four-digit year in the default
     * locale.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat(("dd MMMM yyyy"));
    private int selectedGroupPosition = 0, selectedChildPosition = 0;
    private boolean isSelection;
    private Quarrypermits selectedReport;

    public QuarryPermitAdapter(Context mContext, List<String> listIssueCategory, HashMap<String, List<Quarrypermits>> mapIssues, boolean isMyReport) {
        super();
        this.mContext = mContext;
        this.listIssueCategory = listIssueCategory;
        this.mapIssues = mapIssues;
        this.isMyReport = isMyReport;
        // The sort type is read once here, so a later change to the preference needs a new adapter
        // before headers follow it.
        sortType = UMApp.getApp().getPrefs().getIssueSortType();
    }

    /**
     * Replaces one permit in place and makes it the selected report. The group key must already
     * hold a list with childPosition in range, or get/set throw. notifyDataSetChanged redraws the
     * rows with the new object.
     */
    public void setChild(int groupPosition, int childPosition, Quarrypermits childObject) {
        List<Quarrypermits> quarrypermits = mapIssues.get(groupPosition + "");
        quarrypermits.set(childPosition, childObject);
        mapIssues.put(groupPosition + "", quarrypermits);
        this.selectedReport = childObject;
        notifyDataSetChanged();
    }

    /**
     * Walks every group and marks only permits whose id equals reportId as selected, clearing all
     * others, so at most the matching entries keep the flag across the whole map. reportId must be
     * non-null because equals is called on it. The positions are stored as given, not looked up,
     * and this method does not call notifyDataSetChanged, so rows show the new marks on their next
     * redraw.
     */
    public void singleSelectChild(int groupPosition, int childPosition, String reportId) {
        for (Map.Entry<String, List<Quarrypermits>> quarrypermitsEntry : mapIssues.entrySet()) {
            List<Quarrypermits> value = quarrypermitsEntry.getValue();
            for (int i = 0; i < value.size(); i++) {
                if (reportId.equals(value.get(i).get_id())) {
                    selectedReport = value.get(i);
                    value.get(i).setSelected(true);
                } else {
                    value.get(i).setSelected(false);
                }
            }
            quarrypermitsEntry.setValue(value);
            mapIssues.put(quarrypermitsEntry.getKey().toString(), quarrypermitsEntry.getValue());
        }
        this.selectedGroupPosition = groupPosition;
        this.selectedChildPosition = childPosition;
    }

    public Quarrypermits getSelectedReport() {
        return selectedReport;
    }

    public void setSelectedReport(Quarrypermits selectedReport) {
        this.selectedReport = selectedReport;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Index of the last group; used both for the paging callback and for the loading footer
        // below.
        int lastPositionszie = listIssueCategory.size() - 1;
        // The callback fires only for the last child of the last group, which the list reports
        // through isLastChild; with no groups the index is -1 and nothing fires.
        if (iAdapterEvent != null && isLastChild && lastPositionszie == groupPosition)
            iAdapterEvent.onLastRowShown();
        lastShownIssue = Math.max(lastShownIssue, groupPosition);

        final ViewHolder holder;
        // A new row is inflated only when there is no recycled one; otherwise the views found
        // earlier are reused from the tag, which saves repeating findViewById on every scroll.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = infalInflater.inflate(R.layout.item_stokiest, null);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
            holder.tvIssueSubCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCatLabel);
            holder.tvIssueSubCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCat);
            holder.tvSurvey = (TypefaceTextView) convertView.findViewById(R.id.tvSurvey);
            holder.tvIssueIndex = (TypefaceTextView) convertView.findViewById(R.id.tvIssueIndex);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.imgCommentIcon = (ImageView) convertView.findViewById(R.id.imgCommentIcon);
            holder.llIssueZoneName = (LinearLayout) convertView.findViewById(R.id.llIssueZoneName);
            holder.tvPostyBy = (TypefaceTextView) convertView.findViewById(R.id.tvPostyBy);
            holder.tvSurvey = (TypefaceTextView) convertView.findViewById(R.id.tvSurvey);
            holder.tvDistrictName = (TypefaceTextView) convertView.findViewById(R.id.tvDistrictName);
            holder.tvTalukaName = (TypefaceTextView) convertView.findViewById(R.id.tvTalukaName);
            holder.tvMinerals = (TypefaceTextView) convertView.findViewById(R.id.tvMinerals);
            holder.tvAppliedArea = (TypefaceTextView) convertView.findViewById(R.id.tvAppliedArea);
            holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);
            holder.tfRemarks = (TypefaceTextView) convertView.findViewById(R.id.tfRemarks);
            holder.tvReportNumber = (TypefaceTextView) convertView.findViewById(R.id.tvReportNumber);
            holder.imgMore = (ImageView) convertView.findViewById(R.id.imgMore);
            holder.imgInfo = (ImageView) convertView.findViewById(R.id.imgInfo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Skips binding when the group has no list, returning the row unchanged.
        if (getChildrenCount(groupPosition) > 0) {
            final Quarrypermits quarrypermits = mapIssues.get(groupPosition + "").get(childPosition);

            // User and both names must be non-null. A name empty after trimming stays empty.
            String firstName = quarrypermits.getUser().getFirst_name().trim();
            String lastName = quarrypermits.getUser().getLast_name().trim();

            //Setting Posted by name
            if (!isMyReport) {
                // The author line is shown only when the list is not the user's own reports.
                holder.tvPostyBy.setText("" + UMApp.capitalize(firstName) + " " + UMApp.capitalize(lastName));
            } else {
                holder.tvPostyBy.setVisibility(View.GONE);
            }

            if (quarrypermits.getSurvey_number() != null) {
                holder.tvSurvey.setText("Survey. #: " + quarrypermits.getSurvey_number());
            } else {
                holder.tvSurvey.setText("Survey #: N/A");
            }

            holder.tvAppliedArea.setVisibility(View.GONE);

            if (quarrypermits.getName_of_permit_holder() != null) {
                holder.tvMinerals.setText("Permit Holder Name: " +
                        quarrypermits.getName_of_permit_holder());
            } else {
                holder.tvMinerals.setText("");
            }

            // Loads the thumbnail through the shared image cache, showing the placeholder until it
            // arrives; the photo URL object must be non-null.
            ImageCache.getInstance().loadDrawable(quarrypermits.getPhoto_quarrypermitsite_url().getThumb(), holder.ivPhoto, R.drawable.img_place_holder);

            if (quarrypermits.getLatest_comments() != null && quarrypermits.getLatest_comments().size() > 0) {
                holder.imgCommentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.imgCommentIcon.setVisibility(View.GONE);
            }

            // In selection mode the overflow icon gives way to the info icon, and a selected
            // permit then shows the check mark in that overflow slot instead.
            if (isSelection) {
                holder.imgMore.setVisibility(View.GONE);
                holder.imgInfo.setVisibility(View.VISIBLE);
            }

            if (quarrypermits.isSelected()) {
                holder.imgMore.setVisibility(View.VISIBLE);
                holder.imgMore.setImageResource(R.drawable.check_mark);
            }
            if (quarrypermits.getReport_number() != null && !quarrypermits.getReport_number().isEmpty()) {
                holder.tvReportNumber.setVisibility(View.VISIBLE);
                holder.tvReportNumber.setText("Report Number : " + quarrypermits.getReport_number());
            } else
                holder.tvReportNumber.setVisibility(View.GONE);
            // created_at is in seconds while Date takes milliseconds; 1000L keeps the product a
            // long, so 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
            Date date = new Date(quarrypermits.getCreated_at() * 1000L);
            String tempDate = UMApp.getApp().getStandardDate(date, false);
            holder.tvPosted.setText(tempDate);
            // Only rows flagged as headers show the zone/date/ward band above them. A name of
            // "00-Others" or null is shown as "Other".
            if (quarrypermits.isHeader()) {
                holder.llIssueZoneName.setVisibility(View.VISIBLE);
                if (sortType == 1) {
                    holder.tvIssueSubCat.setText(!"00-Others".equals(quarrypermits.getZone_name()) && quarrypermits.getZone_name() != null ? quarrypermits.getZone_name() : "Other");
                    holder.tvIssueSubCatLabel.setText(mContext.getResources().getString(R.string.zone_));
                } else if (sortType == 2) {
                    holder.tvIssueSubCat.setText(formatter.format(date));
                    holder.tvIssueSubCatLabel.setVisibility(View.GONE);

                } else if (sortType == 3) {
                    holder.tvIssueSubCat.setText(!"00-Others".equals(quarrypermits.getWard_name()) && quarrypermits.getWard_name() != null ? quarrypermits.getWard_name() : "Other");
                    holder.tvIssueSubCatLabel.setText(mContext.getResources().getString(R.string.ward_));
                }
            } else {
                holder.llIssueZoneName.setVisibility(View.GONE);
            }

            // The loading footer goes on the last child of the last group while more pages remain,
            // the same row that triggers onLastRowShown.
            boolean loadItems = (groupPosition == lastPositionszie && hasMoreItems() && isLastChild) ? true : false;
            holder.loadingItems.setVisibility(loadItems ? View.VISIBLE : View.GONE);

            // Listeners are set on each bind so they capture the permit now in this row rather
            // than the one the recycled view showed before.
            holder.imgInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iAdapterEvent != null) {
                        iAdapterEvent.onInfoClick(quarrypermits);
                    }
                }
            });

            holder.tvPostyBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iAdapterEvent != null) {
                        iAdapterEvent.onLeaseAuthorClick(quarrypermits);
                    }
                }
            });

            // Shows the row's running number across all groups, such as "4.", from getIndex.
            StringBuffer aSB = new StringBuffer("")
                    .append(getIndex(groupPosition, childPosition))
                    .append(".");
            holder.tvIssueIndex.setText(aSB.toString());
        }
        return convertView;
    }

    /**
     * Counts the children of every earlier group and adds the one-based child position. With
     * groups of 3 and 2 rows, group 1 child 0 gives 3 + 0 + 1 = 4.
     */
    private int getIndex(int groupPosition, int childPosition) {
        int index = 0;

        for (int index2 = 0; index2 < groupPosition; index2++) {
            index = index + getChildrenCount(index2);
        }
        return index + childPosition + 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up by the group position text; a group with no entry reports 0 rows instead of
        // failing.
        if (mapIssues.get(groupPosition + "") != null) {
            return mapIssues.get(groupPosition + "").size();
        }
        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return listIssueCategory.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listIssueCategory.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, which is consistent with hasStableIds returning
        // false.
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Typeface tfLight;
        int lastPositionszie = listIssueCategory.size() - 1;

        lastShownIssue = Math.max(lastShownIssue, groupPosition);

        // The typeface is loaded from assets only when a header view is first inflated; recycled
        // headers keep the one already set.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_issue_header, null);

            holder = new ViewHolder();
            holder.tvIssueCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCatLabel);
            holder.tvIssueCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCat);
            holder.tfIssueDateCount = (TypefaceTextView) convertView.findViewById(R.id.tfIssueDateCount);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

            tfLight = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
            holder.tvIssueCat.setTypeface(tfLight);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        if (isExpanded) {
            holder.ivArrow.setImageResource(R.drawable.arrow_expand);
        } else {
            holder.ivArrow.setImageResource(R.drawable.arrow_collapse);
        }

        if (listIssueCategory.size() > 0) {
            String headerText = listIssueCategory.get(groupPosition);
            // Sort types 0 and 1 hide the label before the heading; other types show the zone
            // label text.
            if (sortType == 0 || sortType == 1) {
                holder.tvIssueCatLabel.setVisibility(View.GONE);
            } else {
                holder.tvIssueCatLabel.setText(mContext.getString(R.string.zone_));
                holder.tvIssueCatLabel.setVisibility(View.VISIBLE);
            }
            holder.tvIssueCat.setText(headerText);
            // Builds a "(n Post)" count, but the view is hidden right after, so the count is not
            // visible.
            StringBuffer aSB = new StringBuffer("")
                    .append("(")
                    .append(getChildrenCount(groupPosition))
                    .append(" Post" + ")");
            holder.tfIssueDateCount.setText(aSB.toString());
            holder.tfIssueDateCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Quarrypermits getChild(int groupPosition, int childPosititon) {
        // Throws if the group has no entry in the map or the position is out of range, unlike
        // getChildrenCount.
        return mapIssues.get("" + groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public void setHandler(IAdapterEvent iAdapterEvent) {
        this.iAdapterEvent = iAdapterEvent;
    }

    @SuppressLint("NewApi")
    public void setIssues(List<String> listIssueCategory, HashMap<String, List<Quarrypermits>> mapIssues) {
        this.mapIssues.clear();
        this.listIssueCategory.clear();
        this.mapIssues.putAll(mapIssues);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.listIssueCategory.addAll(listIssueCategory);
        } else {
            for (int i = 0; i < listIssueCategory.size(); i++) {
                this.listIssueCategory.add(listIssueCategory.get(i));
            }
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TypefaceTextView tvIssueSubCatLabel, tvIssueSubCat, tvIssueIndex, tvPostyBy, tvPosted, tvDate, tfRemarks, tvIssueCatLabel, tvIssueCat, tfIssueDateCount, tvSurvey, tvDistrictName, tvTalukaName,
                tvMinerals, tvAppliedArea, tvLeaseNumber, tvReportNumber;
        ImageView ivPhoto, ivArrow, imgCommentIcon, imgMore, imgInfo;
        LinearLayout llIssueZoneName;
        ViewGroup loadingItems;
    }

    /**
     * More pages remain when a page count is known (non-zero) and the last page received is below
     * it: page 2 of 5 gives true, 5 of 5 or a count of 0 gives false.
     */
    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int lastReceivedPage = prefs.getLastReceivedPage();
        int pagesCount = prefs.getPagesCount();

        return pagesCount != 0 && lastReceivedPage < pagesCount;
    }

    public boolean isSelection() {
        return isSelection;
    }

    public void setIsSelection(boolean isSelection) {
        this.isSelection = isSelection;
    }

    /**
     * Callbacks to the host: paging when the final row is drawn, and taps on a row's info icon or
     * author name.
     */
    public interface IAdapterEvent {
        void onLastRowShown();

        void onInfoClick(Quarrypermits aQuarryPermits);

        void onLeaseAuthorClick(Quarrypermits aQuarryPermits);
    }
}
