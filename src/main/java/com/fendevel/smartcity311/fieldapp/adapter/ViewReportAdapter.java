/*
 * Feeds an expandable list of issue reports: group headers come from a list of strings, and each
 * group's issues are looked up in a map keyed by the group position written as a decimal string
 * ("0", "1", ...). getGroupView draws a header with an expand/collapse arrow, while getChildView
 * binds one Issue to a recycled row through ViewHolder. That includes an optional mail checkbox, a
 * video button, a section header chosen by the sort type and a running number across groups.
 * Binding the last child of the last group tells the IEndlessAdapter handler so the owner can load
 * another page. Callbacks are set through setters and may stay null, and setIssues swaps the data
 * in place.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.PlayVideoActivity;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewReportAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> listIssueCategory = new ArrayList<String>();
    /**
     * Keys must be the group position as a string, because getChild, getChildrenCount and
     * getChildView all build the key with groupPosition + "". The constructor keeps the caller's
     * map and list by reference, so setIssues clears and refills the caller's own collections too.
     */
    private HashMap<String, List<Issue>> mapIssues = new HashMap<String, List<Issue>>();
    /**
     * Holds the highest group position passed to either view method so far; it only ever grows.
     */
    private int lastShownIssue = 0;
    private IEndlessAdapter lastPageHandler;
    private IUserWiseSortAdapter userWiseSortPageHandler;
    private IRequestTypeWiseSortAdapter requestWiseSortPageHandler;
    private String reportType;
    /**
     * Read once from preferences in the constructor, so changing the stored sort type later does
     * not affect an existing adapter. 1, 2 and 3 pick zone, date or ward section headers in child
     * rows; 0 and 1 hide the label in group headers.
     */
    private int sortType = 0;
    private boolean isCategoryIconEnable = false;
    /**
     * Overwritten on every child bind, so it reflects only the row bound most recently.
     */
    private boolean showProgress = false;
    /**
     * Shared by every instance; SimpleDateFormat is not thread-safe, so it should only be used
     * from the thread that binds views.
     */
    private static final SimpleDateFormat formatter2 = new SimpleDateFormat("dd MMMM yyyy");
    private boolean isMyReport;

    public ViewReportAdapter(Context mContext, List<String> listIssueCategory, HashMap<String, List<Issue>> mapIssues,
                             boolean isMyReport, String reportType) {
        this.mContext = mContext;
        this.listIssueCategory = listIssueCategory;
        this.mapIssues = mapIssues;
        this.reportType = reportType;
        this.isMyReport = isMyReport;
        sortType = UMApp.getApp().getPrefs().getIssueSortType();
    }

    /**
     * Used for both group and child rows; each kind fills only its own subset of fields and leaves
     * the rest null, so a holder must only be read by the row type that created it.
     */
    private static class ViewHolder {
        TypefaceTextView tfDescription, tfIssueDateCount;
        TypefaceTextView tvIssueCatLabel, tvIssueCat, tvPosted, tvAuthor, tfIssueTitle;
        TypefaceTextView tvDesignation, tvIssueSubCatLabel, tvIssueSubCat, tvIssueIndex;
        private ImageView ivPhoto, ivCategory, ivArrow, imgVideoIcon, imgCommentIcon;
        private ViewGroup loadingItems;
        private LinearLayout llIssueZoneName;
        private FrameLayout flPhoto;
        private CheckBox cbSendMail;
    }

    /**
     * onLastRowShown fires when the final child of the final group is bound; onReportSelected
     * fires after the user taps a row's mail checkbox, with its new checked state.
     */
    public interface IEndlessAdapter {
        void onLastRowShown();

        void onReportSelected(int group, int child, boolean flag);
    }

    public interface IUserWiseSortAdapter {
        void onIssueAuthorClick(Issue issue);
    }

    public interface IRequestTypeWiseSortAdapter {
        void onIssueRequestClick(Issue issue);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Issue getChild(int groupPosition, int childPosititon) {
        // Precondition: the group must have an entry in the map, since a missing key makes get
        // return null and the chained get fails, whereas getChildrenCount reports 0 for the same
        // case.
        return this.mapIssues.get(groupPosition + "").get(childPosititon);
    }

    /**
     * Clears the selected flag on every issue of every group, skipping groups with no map entry.
     * It does not notify the list, so visible checkboxes change only when their rows are bound
     * again.
     */
    public void resetListSelection() {
        int grpCount = listIssueCategory.size();
        for (int groupPosition = 0; groupPosition < grpCount; groupPosition++) {
            int childCount = 0;
            if (this.mapIssues.get(groupPosition + "") != null)
                childCount = this.mapIssues.get(groupPosition + "").size();
            else childCount = 0;
            for (int childPosition = 0; childPosition < childCount; childPosition++)
                mapIssues.get(groupPosition + "").get(childPosition).setIsSelected(false);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder = null;
        // This is the index of the last group, not a count: 3 groups give 2, and an empty list
        // gives -1.
        int groupCount = listIssueCategory.size() - 1;

        // Runs on every bind of that row, including re-binds while scrolling back and forth, so
        // the handler must tolerate repeated calls.
        if (lastPageHandler != null && isLastChild && groupCount == groupPosition) {
            lastPageHandler.onLastRowShown();
        }

        lastShownIssue = Math.max(lastShownIssue, groupPosition);
        // A new row is inflated only when there is no recycled view; its looked-up children are
        // cached in the tag so later binds skip findViewById.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.item_view_report, null);

            holder.ivPhoto = (ImageView) rowView.findViewById(R.id.ivPhoto);
            holder.ivCategory = (ImageView) rowView.findViewById(R.id.ivCategory);
            holder.tvPosted = (TypefaceTextView) rowView.findViewById(R.id.tvPosted);
            holder.tvIssueSubCatLabel = (TypefaceTextView) rowView.findViewById(R.id.tvIssueSubCatLabel);
            holder.tvIssueSubCat = (TypefaceTextView) rowView.findViewById(R.id.tvIssueSubCat);
            holder.tfIssueTitle = (TypefaceTextView) rowView.findViewById(R.id.tfIssueTitle);
            holder.tvAuthor = (TypefaceTextView) rowView.findViewById(R.id.tvAuthor);
            holder.tvDesignation = (TypefaceTextView) rowView.findViewById(R.id.tvDesignation);
            holder.tfDescription = (TypefaceTextView) rowView.findViewById(R.id.tfDescription);
            holder.tvIssueIndex = (TypefaceTextView) rowView.findViewById(R.id.tvIssueIndex);
            holder.loadingItems = (ViewGroup) rowView.findViewById(R.id.loadingItems);
            holder.imgVideoIcon = (ImageView) rowView.findViewById(R.id.imgVideoIcon);
            holder.imgCommentIcon = (ImageView) rowView.findViewById(R.id.imgCommentIcon);
            holder.llIssueZoneName = (LinearLayout) rowView.findViewById(R.id.llIssueZoneName);
            holder.flPhoto = (FrameLayout) rowView.findViewById(R.id.flPhoto);
            holder.cbSendMail = (CheckBox) rowView.findViewById(R.id.cbSendMail);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guard so a group without issues leaves the row unbound instead of reading a missing map
        // entry.
        if (getChildrenCount(groupPosition) > 0) {
            holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());

            final Issue issue = mapIssues.get(groupPosition + "").get(childPosition);

            if (isMyReport) {
                holder.tvAuthor.setVisibility(View.GONE);
                holder.tvDesignation.setVisibility(View.GONE);
                holder.tfDescription.setMaxLines(2);
                holder.tfDescription.setMinLines(2);
            } else {
                holder.tvAuthor.setText(issue.getAuthor());
                holder.tvDesignation.setVisibility(View.VISIBLE);
                holder.tvDesignation.setText(UMApp.getApp().getDefualtValue(issue.getDesignation(), "Unknown Designation"));
                holder.tfDescription.setMaxLines(1);
                holder.tfDescription.setMinLines(1);
            }

            if (reportType != null && reportType.equals("send_mail_reports")) {
                holder.cbSendMail.setVisibility(View.VISIBLE);
            } else {
                holder.cbSendMail.setVisibility(View.GONE);
            }

            // Rows are recycled, so the check state must be set from the model on every bind or a
            // row would keep the previous issue's tick.
            if (mapIssues.get(groupPosition + "").get(childPosition).isSelected()) {
                holder.cbSendMail.setChecked(true);
            } else {
                holder.cbSendMail.setChecked(false);
            }

            final ViewHolder finalHolder = holder;
            // A click listener rather than a checked-change listener, so the setChecked call above
            // does not trigger it. It is re-registered on each bind so it captures the current
            // group and child positions.
            holder.cbSendMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mapIssues.get(groupPosition + "").get(childPosition)
                            .setIsSelected(finalHolder.cbSendMail.isChecked());

                    if (lastPageHandler != null) {
                        lastPageHandler.onReportSelected(groupPosition, childPosition,
                                finalHolder.cbSendMail.isChecked());
                    }
                }
            });

            // Null or whitespace-only descriptions show a placeholder in italics; real text
            // switches back to the regular face, which recycled rows need.
            if (issue.getDescription() == null || issue.getDescription().trim().equals("")) {
                holder.tfDescription.setText("No Description");
                holder.tfDescription.setAssetFromString("OpenSans-Italic");
            } else {
                holder.tfDescription.setText(issue.getDescription());
                holder.tfDescription.setAssetFromString("OpenSans-Regular");
            }

            if (issue.isVideoPost()) {
                holder.imgVideoIcon.setVisibility(View.VISIBLE);

                holder.imgVideoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent videoIntent = new Intent(mContext, PlayVideoActivity.class);
                        videoIntent.putExtra(PlayVideoActivity.EXTRA_VIDEO_URL, issue.getVideoOriginalUrl());
                        mContext.startActivity(videoIntent);
                    }
                });
            } else {
                holder.imgVideoIcon.setVisibility(View.GONE);
            }

            if (issue.getCommentSize() > 0) {
                holder.imgCommentIcon.setVisibility(View.VISIBLE);
            } else {
                holder.imgCommentIcon.setVisibility(View.GONE);
            }

            holder.tfIssueTitle.setText(issue.getCategory() + " - " + issue.getSubCategory());

            String strDate = UMApp.getApp().getStandardDate(issue.getDate(), false);
            holder.tvPosted.setText(strDate);

            // Video posts show their thumbnail image; other posts show their picture.
            String Imageurl = issue.isVideoPost() ? issue.getVideoThumb() : issue.getPicture();
            ImageCache.getInstance().loadDrawable(Imageurl, holder.ivPhoto, UMApp.getApp().getPlaceHolder());

            if (!isCategoryIconEnable) {
                holder.ivCategory.setVisibility(View.GONE);
            }

            // A header issue opens a section. Zone and ward names equal to "00-Others" are shown
            // as "Other", and the date sort shows the issue date with the label hidden.
            if (issue.isHeader()) {
                holder.llIssueZoneName.setVisibility(View.VISIBLE);
                if (sortType == 1) {
                    holder.tvIssueSubCat.setText(!"00-Others".equals(issue.getZoneName()) ? issue.getZoneName() : "Other");
                    holder.tvIssueSubCatLabel.setText(mContext.getString(R.string.zone_));
                } else if (sortType == 2) {
                    holder.tvIssueSubCat.setText(formatter2.format(issue.getDate()));
                    holder.tvIssueSubCatLabel.setVisibility(View.GONE);
                } else if (sortType == 3) {
                    holder.tvIssueSubCat.setText(!"00-Others".equals(issue.getWardName()) ? issue.getWardName() : "Other");
                    holder.tvIssueSubCatLabel.setText(mContext.getString(R.string.ward_));
                }
            } else {
                holder.llIssueZoneName.setVisibility(View.GONE);
            }

            // Example: with 3 groups, groupCount is 2; binding the last child of group 2 while
            // preferences hold page 1 of 4 shows the loading row, while any other row hides it.
            showProgress = groupPosition == groupCount && hasMoreItems() && isLastChild;
            holder.loadingItems.setVisibility(showProgress ? View.VISIBLE : View.GONE);

            holder.tvAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userWiseSortPageHandler != null)
                        userWiseSortPageHandler.onIssueAuthorClick(issue);
                }
            });

            holder.tfIssueTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (requestWiseSortPageHandler != null)
                        requestWiseSortPageHandler.onIssueRequestClick(issue);
                }
            });

            // Shows the row's 1-based position across all groups, such as "4.".
            StringBuffer sb = new StringBuffer("");
            int postCount = getIndex(groupPosition, childPosition);
            sb.append(postCount).append(".");
            holder.tvIssueIndex.setText(sb.toString());
        }
        return rowView;
    }

    /**
     * Adds up the children of every earlier group, then the child position, then 1. With groups of
     * 3 and 2 issues, group 1 child 0 gives 3 + 0 + 1 = 4. The cost grows with the group position
     * because every earlier group is counted on each bind.
     */
    private int getIndex(int groupPosition, int childPosition) {
        int index = 0;
        for (int i = 0; i < groupPosition; i++) {
            index += getChildrenCount(i);
        }
        index += childPosition;
        index += 1;
        return index;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mapIssues.get(groupPosition + "") != null) {
            return this.mapIssues.get(groupPosition + "").size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.listIssueCategory.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listIssueCategory.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder = null;

        String headerTitle = "";
        int groupCount = listIssueCategory.size() - 1;
        IEndlessAdapter pageHandler = lastPageHandler;

        lastShownIssue = Math.max(lastShownIssue, groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_issue_header, null);

            holder = new ViewHolder();

            holder.tvIssueCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCatLabel);
            holder.tvIssueCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCat);
            holder.tfIssueDateCount = (TypefaceTextView) convertView.findViewById(R.id.tfIssueDateCount);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

            // The font asset is loaded only when a new header view is inflated; recycled headers
            // keep the typeface already set.
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), String.format("fonts/%s.ttf", "OpenSans-Regular"));
            holder.tvIssueCat.setTypeface(tf);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The arrow is reset on every bind because recycled headers may carry the other group's
        // state.
        if (isExpanded) {
            holder.ivArrow.setImageResource(R.drawable.arrow_expand);
        } else {
            holder.ivArrow.setImageResource(R.drawable.arrow_collapse);
        }

        if (listIssueCategory.size() > 0) {
            headerTitle = listIssueCategory.get(groupPosition);

            // Sort types 0 and 1 hide the label; every other value shows the zone label.
            if (sortType == 0 || sortType == 1) {
                holder.tvIssueCatLabel.setVisibility(View.GONE);
            } else {
                holder.tvIssueCatLabel.setText(mContext.getString(R.string.zone_));
                holder.tvIssueCatLabel.setVisibility(View.VISIBLE);
            }

            holder.tvIssueCat.setText(headerTitle);
            // Requires a map entry for this group. The post count text is built and then hidden,
            // so it never appears.
            String showTotal = "(" + mapIssues.get(groupPosition + "").size() + " Post)";
            holder.tfIssueDateCount.setText(showTotal);
            holder.tfIssueDateCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setLastPageHandler(IEndlessAdapter p) {
        lastPageHandler = p;
    }

    public void setUserWisePageHandler(IUserWiseSortAdapter p) {
        userWiseSortPageHandler = p;
    }

    public void setRequestTypeWisePageHandler(IRequestTypeWiseSortAdapter p) {
        requestWiseSortPageHandler = p;
    }

    /**
     * Clears both collections before copying, so headers and issues must not be the adapter's own
     * collections, or the copy would start from already-emptied data. Callers may pass any map
     * whose keys follow the position-string rule.
     */
    @SuppressLint("NewApi")
    public void setIssues(List<String> headers, HashMap<String, List<Issue>> issues) {
        mapIssues.clear();
        listIssueCategory.clear();

        mapIssues.putAll(issues);

        // Both branches copy the headers in the same order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            listIssueCategory.addAll(headers);
        } else {
            for (int i = 0; i < headers.size(); i++) {
                listIssueCategory.add(headers.get(i));
            }
        }
        // Makes the list re-bind its visible rows against the new data.
        notifyDataSetChanged();
    }

    /**
     * A stored page count of 0 means there is nothing to page, so this returns false. Otherwise,
     * for example, last page 2 of 5 gives true and last page 5 of 5 gives false.
     */
    private boolean hasMoreItems() {
        Prefs mPrefs = UMApp.getApp().getPrefs();
        int lastReceivedPage = mPrefs.getLastReceivedPage();
        int pagesCount = mPrefs.getPagesCount();
        return pagesCount == 0 ? false : lastReceivedPage < pagesCount;
    }

    /**
     * Reports whether the most recently bound child row showed the loading indicator.
     */
    public boolean isShowingProgress() {
        return showProgress;
    }
}
