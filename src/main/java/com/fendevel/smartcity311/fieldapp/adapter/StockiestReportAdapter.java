/*
 * Supplies an expandable list with stock reports grouped by category. Group titles come from a
 * list, and each group's reports come from a map keyed by the group index written as a decimal
 * string ("0", "1", …). getGroupView draws the header rows and getChildView fills each report row,
 * reporting taps and the reaching of the last row through IAdapterEvent. Single selection is kept
 * as a flag on each report plus a selectedReport reference, which setChild, singleSelectChild and
 * checkSelectedOrNot all update. The sort type, read once from preferences in the constructor,
 * decides which sub-header label each row shows.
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
import com.fendevel.smartcity311.network.result.Stockiestreport;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockiestReportAdapter extends BaseExpandableListAdapter{

    /**
     * Receives row events; it may be null, and every call on it is null-checked.
     */
    private IAdapterEvent iAdapterEvent;
    /**
     * The constructor replaces these empty collections with the caller's own list and map, so
     * setIssues later clears and refills those same objects.
     */
    private List<String> listIssueCategory = new ArrayList<String>();
    private HashMap<String, List<Stockiestreport>> mapIssues = new HashMap<String, List<Stockiestreport>>();
    private Context mContext;

    /**
     * Highest group position drawn so far by either view method; it only ever grows.
     */
    private int lastShownIssue = 0;
    /**
     * Day digits, full month name and four-digit year, used for the date sub-header when sortType
     * is 2.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
    /**
     * Read from preferences in the constructor: 1 shows zone sub-headers, 2 date sub-headers, 3
     * ward sub-headers. Group labels are shown for 2 and 3 only.
     */
    private int sortType = 0;
    /**
     * Picker mode: rows show the info icon instead of the more icon, and lease-name taps are not
     * wired.
     */
    private boolean isSelection;
    /**
     * Stores the positions passed to singleSelectChild.
     */
    private int selectedGroupPosition = 0;
    private int selectedChildPosition = 0;
    /**
     * Set by setChild, singleSelectChild and setSelectedReport; checkSelectedOrNot sets it back to
     * null when no report is flagged.
     */
    private Stockiestreport selectedReport;
    private boolean isMyReport;

    /**
     * Shared by header and report rows; each layout fills only its own fields and leaves the rest
     * null.
     */
    private static class ViewHolder {
        public TypefaceTextView tvIssueCatLabel;
        public TypefaceTextView tvIssueCat;
        public ImageView ivArrow;
        public TypefaceTextView tfIssueDateCount;
        public ImageView ivPhoto;
        public TypefaceTextView tvIssueSubCatLabel;
        public ImageView imgMore;
        public TypefaceTextView tvIssueSubCat;
        public TypefaceTextView tvSurvey,tvReportNumber;
        public TypefaceTextView tvDate;
        public TypefaceTextView tvIssueIndex;
        public TypefaceTextView tfRemarks;
        public TypefaceTextView tvPosted;
        public ViewGroup loadingItems;
        public LinearLayout llIssueZoneName;
        public ImageView imgCommentIcon;
        public ImageView imgInfo;
        public TypefaceTextView tvLeaseNumber;
        public TypefaceTextView tvPostyBy;
        public TypefaceTextView tvDistrictName;
        public TypefaceTextView tvTalukaName;
        public TypefaceTextView tvMinerals;
        public TypefaceTextView tvAppliedArea;
    }

    public StockiestReportAdapter(Context context, List<String> issueCategories, HashMap<String, List<Stockiestreport>> issues, boolean isMyReport) {
        this.mContext = context;
        this.listIssueCategory = issueCategories;
        this.mapIssues = issues;
        this.isMyReport = isMyReport;
        sortType = UMApp.getApp().getPrefs().getIssueSortType();
    }

    /**
     * Replaces one report and makes it the selected report, whatever its own selected flag says.
     * If the group has no list, get returns null and the set call throws. The put writes back the
     * same list, and notifyDataSetChanged redraws the rows.
     */
    public void setChild(int groupPosition, int childPosition, Stockiestreport stockiestreport) {
        List<Stockiestreport> listIssues = mapIssues.get("" + groupPosition);
        listIssues.set(childPosition, stockiestreport);
        mapIssues.put("" + groupPosition, listIssues);
        selectedReport = stockiestreport;

        notifyDataSetChanged();
    }

    /**
     * Flags every report whose id equals lease_id and unflags all others across all groups;
     * lease_id must be non-null because equals is called on it. If several reports share the id,
     * all are flagged and selectedReport ends up as the last one visited. The rows are not
     * refreshed here, so the caller must notify.
     */
    public void singleSelectChild(int groupPosition, int childPosition, String lease_id) {
        for (Map.Entry<String, List<Stockiestreport>> entry : mapIssues.entrySet()) {
            List<Stockiestreport> listIssues = entry.getValue();
            for (int i = 0; i < listIssues.size(); i++) {

                if (lease_id.equals(listIssues.get(i).get_id())) {
                    selectedReport = listIssues.get(i);
                    listIssues.get(i).setSelected(true);
                } else {
                    listIssues.get(i).setSelected(false);
                }
            }
            entry.setValue(listIssues);
            // put on a key that is already present only replaces its value, so it does not disturb
            // the entrySet iteration in progress.
            mapIssues.put(entry.getKey().toString(), entry.getValue());
        }
        this.selectedGroupPosition = groupPosition;
        this.selectedChildPosition = childPosition;
    }

    public Stockiestreport getSelectedReport() {
        return selectedReport;
    }

    public void setSelectedReport(Stockiestreport selectedReport) {
        this.selectedReport = selectedReport;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        int issuesCount = listIssueCategory.size();
        int lastIssuePosition = issuesCount - 1;

        // Fires every time the last child of the last group is bound, so scrolling back to it can
        // fire the event again.
        if (iAdapterEvent != null) {
            if (isLastChild && lastIssuePosition == groupPosition) {
                iAdapterEvent.onLastRowShown();
            }
        }
        lastShownIssue = Math.max(lastShownIssue, groupPosition);

        ViewHolder mHolder = null;
        View hView = convertView;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mHolder = new ViewHolder();
            // Inflated with no parent. The holder caches the view lookups so that recycled rows
            // skip findViewById.
            hView = vi.inflate(R.layout.item_stokiest, null);

            mHolder.ivPhoto = (ImageView) hView.findViewById(R.id.ivPhoto);
            mHolder.tvIssueSubCatLabel = (TypefaceTextView) hView.findViewById(R.id.tvIssueSubCatLabel);
            mHolder.tvIssueSubCat = (TypefaceTextView) hView.findViewById(R.id.tvIssueSubCat);
            mHolder.tvReportNumber = (TypefaceTextView) hView.findViewById(R.id.tvReportNumber);
            mHolder.tvSurvey = (TypefaceTextView) hView.findViewById(R.id.tvSurvey);
            mHolder.tvIssueIndex = (TypefaceTextView) hView.findViewById(R.id.tvIssueIndex);

            mHolder.loadingItems = (ViewGroup) hView.findViewById(R.id.loadingItems);

            mHolder.imgCommentIcon = (ImageView) hView.findViewById(R.id.imgCommentIcon);

            mHolder.llIssueZoneName = (LinearLayout) hView.findViewById(R.id.llIssueZoneName);
            mHolder.tvPostyBy = (TypefaceTextView) hView.findViewById(R.id.tvPostyBy);
            mHolder.tvSurvey = (TypefaceTextView) hView.findViewById(R.id.tvSurvey);
            mHolder.tvDistrictName = (TypefaceTextView) hView.findViewById(R.id.tvDistrictName);
            mHolder.tvTalukaName = (TypefaceTextView) hView.findViewById(R.id.tvTalukaName);
            mHolder.tvMinerals = (TypefaceTextView) hView.findViewById(R.id.tvMinerals);
            mHolder.tvAppliedArea = (TypefaceTextView) hView.findViewById(R.id.tvAppliedArea);
            mHolder.tvPosted = (TypefaceTextView) hView.findViewById(R.id.tvPosted);
            mHolder.tfRemarks = (TypefaceTextView) hView.findViewById(R.id.tfRemarks);
            mHolder.imgMore = (ImageView) hView.findViewById(R.id.imgMore);
            mHolder.imgInfo = (ImageView) hView.findViewById(R.id.imgInfo);
            hView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Skips binding when the group has no list or an empty one, which leaves the recycled row
        // as it was.
        if (getChildrenCount(groupPosition) > 0) {
            final Stockiestreport spot = mapIssues.get("" + groupPosition).get(childPosition);

            //set created by and survey

            String firstName = spot.getUser().getFirst_name().trim();
            // Both the user and the names are expected to be non-null here.
            String lastName = spot.getUser().getLast_name().trim();
            // Only the first letter of each name is upper-cased, e.g. "jane" and "doe" become
            // "Jane Doe". A name that is empty after trim stays empty.
            String userName = new StringBuilder(UMApp.capitalize(firstName)).append(" ").append(UMApp.capitalize(lastName)).toString();
            mHolder.tvPostyBy.setText(userName);
            // When there is no lease, both the registration number and the lease number show
            // "N/A".
            if (spot.getLease() != null) {
                if (spot.getLease().getStockiest_reg_order_no() != null) {
                    mHolder.tvSurvey.setText("Stockiest Reg. #" + ": " + spot.getLease().getStockiest_reg_order_no());
                } else {
                    mHolder.tvSurvey.setText("Stockiest Reg. #" + ": N/A");
                }

                if (spot.getLease().getNumber() != null) {
                    mHolder.tfRemarks.setText(("Lease #") + ": " + spot.getLease().getNumber());
                } else {
                    mHolder.tfRemarks.setText(("Lease #") + ": N/A");
                }

            } else {
                mHolder.tvSurvey.setText("Stockiest Reg. #" + ": N/A");
                mHolder.tfRemarks.setText(("Lease #") + ": N/A");
            }

            //End create By

            mHolder.tvAppliedArea.setVisibility(View.GONE);

            if (spot.getReport_number() != null && !spot.getReport_number().isEmpty()) {
                mHolder.tvReportNumber.setText("Report Number : " + spot.getReport_number());
                mHolder.tvReportNumber.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvReportNumber.setVisibility(View.GONE);
            }

            // Cleared first because the row may be recycled; without this, a report whose lease
            // has no lessee name would keep the previous row's name.
            mHolder.tvMinerals.setText("");
            if (spot.getLease() != null) {
                if (spot.getLease().getNameOfLessee() != null) {
                    mHolder.tvMinerals.setText("Stokiest Name: " + spot.getLease().getNameOfLessee());
                }
            }
            // The thumbnail URL object must be non-null. The placeholder shows until the image
            // loads.
            ImageCache.getInstance().loadDrawable(spot.getPhoto_site_image_url().getThumb(), mHolder.ivPhoto, R.drawable.img_place_holder);

            // The comment icon shows only when the comments list exists and has at least one
            // entry.
            if (spot.getLatestComments() != null) {
                if (spot.getLatestComments().size() > 0) {
                    mHolder.imgCommentIcon.setVisibility(View.VISIBLE);
                } else {
                    mHolder.imgCommentIcon.setVisibility(View.GONE);
                }
            } else {
                mHolder.imgCommentIcon.setVisibility(View.GONE);
            }

            // These visibilities are set only in picker mode, and the check mark is set only for a
            // flagged report; otherwise the row's earlier state is left as it was.
            if (isSelection) {
                mHolder.imgMore.setVisibility(View.GONE);
                mHolder.imgInfo.setVisibility(View.VISIBLE);
            }

            if (spot.isSelected()) {
                mHolder.imgMore.setVisibility(View.VISIBLE);
                mHolder.imgMore.setImageResource(R.drawable.check_mark);
            }

            // created_at is in seconds. Multiplying by the long 1000L gives milliseconds in long
            // arithmetic, so 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
            Date myDate = new Date(spot.getCreated_at() * 1000L);
            String date3 = UMApp.getApp().getStandardDate(myDate, false);
            mHolder.tvPosted.setText(date3);

            // Only reports marked as headers show the sub-header block. A zone or ward that is
            // null or equal to "00-Others" is shown as "Other". With sortType 0 the block is shown
            // but its text is not set.
            if (spot.isHeader()) {
                mHolder.llIssueZoneName.setVisibility(View.VISIBLE);

                if (sortType == 1) {
                    mHolder.tvIssueSubCat.setText(!"00-Others".equals(spot.getZone_name()) && spot.getZone_name() != null ? spot.getZone_name() : "Other");
                    mHolder.tvIssueSubCatLabel.setText(mContext.getResources().getString(R.string.zone_));
                } else if (sortType == 2) {
                    mHolder.tvIssueSubCat.setText(formatter.format(myDate));
                    mHolder.tvIssueSubCatLabel.setVisibility(View.GONE);
                } else if (sortType == 3) {
                    mHolder.tvIssueSubCat.setText(!"00-Others".equals(spot.getWard_name()) && spot.getWard_name() != null ? spot.getWard_name() : "Other");
                    mHolder.tvIssueSubCatLabel.setText(mContext.getResources().getString(R.string.ward_));
                }
            } else {
                mHolder.llIssueZoneName.setVisibility(View.GONE);
            }

            // The loading indicator appears only on the last child of the last group, and only
            // while hasMoreItems reports further pages.
            boolean isLastIssueShown = (groupPosition == lastIssuePosition) && hasMoreItems() && isLastChild;
            mHolder.loadingItems.setVisibility((isLastIssueShown) ? View.VISIBLE : View.GONE);

            // New listeners are made on each bind, and each captures this row's spot, so a tap on
            // a recycled view reports the report currently shown in it.
            mHolder.imgInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iAdapterEvent != null) {
                        iAdapterEvent.onInfoClick(spot);
                    }
                }
            });

            mHolder.tvPostyBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iAdapterEvent != null) {
                        iAdapterEvent.onLeaseAuthorClick(spot);
                    }
                }
            });

            // In picker mode no new listener is set, so a listener attached in an earlier bind of
            // this view stays in place.
            if (!isSelection) {
                mHolder.tvSurvey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iAdapterEvent != null) {
                            iAdapterEvent.onLeaseNameClick(spot);
                        }
                    }
                });
            }

            // Number shown before each row, counted across all groups. For example, with groups of
            // 3 and 2 reports, group 1, child 0 gives 3 + 0 + 1 = 4, shown as "4.".
            StringBuffer indexStr = new StringBuffer("").append(getIndex(groupPosition, childPosition)).append(".");
            mHolder.tvIssueIndex.setText(indexStr.toString());
        }
        return hView;
    }

    // 1-based position of the child across all groups
    private int getIndex(int groupPosition, int childPosition) {
        // Adds up the sizes of all earlier groups, so the cost grows with the group position.
        int sum = 0;
        for (int i = 0; i < groupPosition; i++) {
            sum += getChildrenCount(i);
        }

        sum += childPosition + 1;

        return sum;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group index with no entry in the map counts as having no children.
        if (mapIssues.get("" + groupPosition) != null) {
            return mapIssues.get("" + groupPosition).size();
        } else {
            return 0;
        }
    }

    @Override
    public Stockiestreport getChild(int groupPosition, int childPosititon) {
        // Throws if the group has no list or the child index is out of range.
        return mapIssues.get("" + groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;

        lastShownIssue = Math.max(lastShownIssue, groupPosition);

        // The font is loaded from assets each time a new header view is inflated; recycled headers
        // reuse the one already set.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_issue_header, null);
            mHolder = new ViewHolder();
            mHolder.tvIssueCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCatLabel);
            mHolder.tvIssueCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCat);
            mHolder.tfIssueDateCount = (TypefaceTextView) convertView.findViewById(R.id.tfIssueDateCount);
            mHolder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);

            mHolder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);


            Typeface face = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
            mHolder.tvIssueCat.setTypeface(face);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        if (isExpanded) {
            mHolder.ivArrow.setImageResource(R.drawable.arrow_expand);
        } else {
            mHolder.ivArrow.setImageResource(R.drawable.arrow_collapse);
        }

        String categoryName = "";

        // With an empty category list nothing is bound, so a recycled header keeps its old text.
        if (listIssueCategory.size() > 0) {
            categoryName = listIssueCategory.get(groupPosition);

            // Sort types 0 and 1 hide the group label; the others show the zone label text.
            if (sortType == 0 || sortType == 1) {
                mHolder.tvIssueCatLabel.setVisibility(View.GONE);
            } else {
                mHolder.tvIssueCatLabel.setText(mContext.getString(R.string.zone_));
                mHolder.tvIssueCatLabel.setVisibility(View.VISIBLE);
            }

            mHolder.tvIssueCat.setText(categoryName);

            // Requires a map entry for this group, or size() throws.
            String countStr = "(" + mapIssues.get("" + groupPosition).size() + " Post)";
            mHolder.tfIssueDateCount.setText(countStr);
            mHolder.tfIssueDateCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        return listIssueCategory.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return listIssueCategory.get(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setHandler(IAdapterEvent handler) {
        iAdapterEvent = handler;
    }

    @SuppressLint("NewApi")
    public void setIssues(List<String> keys, HashMap<String, List<Stockiestreport>> issues) {
        mapIssues.clear();
        listIssueCategory.clear();

        mapIssues.putAll(issues);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listIssueCategory.addAll(keys);
        } else {
            for (int i = 0; i < keys.size(); i++) {
                listIssueCategory.add(keys.get(i));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * True only while pages are known and not all have arrived. For example, page 2 of 5 gives
     * true; a page count of 0 gives false.
     */
    private boolean hasMoreItems() {
        Prefs prefs = UMApp.getApp().getPrefs();
        int lastReceivedPage = prefs.getLastReceivedPage();
        int pageCount = prefs.getPagesCount();
        return pageCount != 0 && lastReceivedPage < pageCount;
    }

    public boolean isSelection() {
        return isSelection;
    }

    public void setIsSelection(boolean isSelection) {
        this.isSelection = isSelection;
    }

    /**
     * Expects the map keys to run from "0" to size-1, otherwise the lookup throws. It returns true
     * at the first flagged report; if none is flagged, it clears selectedReport and returns false.
     */
    public boolean checkSelectedOrNot(){
        boolean isSelected = false;
        for (int i = 0; i < mapIssues.size(); i++) {
            for (int j = 0; j < mapIssues.get("" + i).size(); j++) {
                if (getChild(i, j).isSelected()) {
                    return true;
                }
            }
        }
        selectedReport = null;
        return isSelected;
    }

    /**
     * Implemented by the screen hosting the list. Every call comes from getChildView or from click
     * listeners set up there.
     */
    public interface IAdapterEvent {
        public void onLastRowShown();

        public void onInfoClick(Stockiestreport mStockiestreport);

        public void onLeaseAuthorClick(Stockiestreport mStockiestreport);

        public void onLeaseNameClick(Stockiestreport mStockiestreport);

    }


}
