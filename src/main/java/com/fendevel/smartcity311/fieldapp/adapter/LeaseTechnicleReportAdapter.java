/*
 * Feeds an expandable list of lease technical reports. Each group is a label from
 * listIssueCategory, and its children are the reports stored in mapIssues under that group's
 * position written as a decimal string ("0", "1", ...). getGroupView draws the group row with an
 * expand arrow and the label. getChildView fills a recycled row for each report and numbers it
 * across all groups through getIndex. Both view methods read sortType, which the constructor takes
 * from preferences, to choose the header text and labels. The owning screen registers an
 * IAdapterEvent with setHandler to hear about taps and about the last row being bound, and swaps
 * the data with setIssues, which makes the list rebind.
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
import com.fendevel.smartcity311.model.Leasetechnicalreports;
import com.fendevel.smartcity311.utils.ImageCache;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LeaseTechnicleReportAdapter extends BaseExpandableListAdapter {

    /**
     * Caches the views of one inflated row so that rebinding skips findViewById. Group rows fill
     * the category, label, count, arrow and loading fields; child rows fill the report fields and
     * their own loading view.
     */
    private static class ViewHolder{
        public TypefaceTextView tvIssueCat, tvIssueIndex, tfIssueDateCount, tvIssueCatLabel, tvIssueSubCatLabel, tvIssueSubCat, tvPostyBy, tvDate, tvLeaseNumber, tvDistrictName, tvTalukaName, tvMinerals, tvAppliedArea,tvSurvey, tvPosted,tvReportNumber;
        public ImageView ivArrow,ivPhoto,imgCommentIcon;
        public ViewGroup loadingItems;
        public LinearLayout llIssueZoneName;
    }

    /**
     * Callbacks to the owning screen. The handler is read when a row is bound or clicked, so while
     * it is null these events are simply dropped.
     */
    public interface IAdapterEvent{
        void onLastRowShown();
        void onLeaseAuthorClick(Leasetechnicalreports issues);
        void onLeaseNameClick(Leasetechnicalreports issues);
    }
    /**
     * Formats the created date for the header shown under sortType 2. SimpleDateFormat is not
     * thread-safe, so this shared instance must only be used on the thread that binds rows.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat(
            "dd MMMM yyyy");


    private Context mContext;



    private List<String> listIssueCategory = new ArrayList<>();
    /**
     * Reports for each group, keyed by the group position as a string, so group 2 uses key "2". A
     * missing key counts as zero children in getChildrenCount, but it makes getChild and
     * getGroupView throw.
     */
    private HashMap<String, List<Leasetechnicalreports>> mapIssues = new HashMap<>();

    private IAdapterEvent iAdapterEvent;
    /**
     * Highest group position that either view method has bound so far.
     */
    private int lastShownIssue = 0;
    /**
     * Read once when the adapter is built, so a sort type saved later is not seen by this adapter.
     */
    private int sortType = 0;
    private boolean isMyReport;


    /**
     * Stores the given list and map objects themselves, not copies. setIssues later clears and
     * refills those same objects that the caller passed in.
     */
    public LeaseTechnicleReportAdapter(Context mContext,List<String> listIssueCategory,HashMap<String, List<Leasetechnicalreports>> mapIssues,boolean isMyReport) {
        this.mContext = mContext;
        this.listIssueCategory = listIssueCategory;
        this.mapIssues = mapIssues;
        this.isMyReport = isMyReport;
        sortType = UMApp.getApp().getPrefs().getIssueSortType();
    }

    @Override
    public Leasetechnicalreports getChild(int groupPosition, int childPosition) {

        // Throws if mapIssues has no entry for the group, unlike getChildrenCount.
        return mapIssues.get("" + groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Every child and group reports id 0, which matches hasStableIds returning false.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        int size = listIssueCategory.size();
        int lastItem = size - 1;

        // Fires on every bind of the final child of the final group, including rebinds after
        // scrolling back, so the handler must tolerate repeated calls. For example, with three
        // groups lastItem is 2, and only the last child of group 2 triggers it.
        if (iAdapterEvent != null && isLastChild && lastItem == groupPosition) {
            iAdapterEvent.onLastRowShown();
        }

        lastShownIssue = Math.max(lastShownIssue,groupPosition);
        // Only a freshly inflated row looks its views up. A recycled row reuses the holder in its
        // tag, so any field left unset below keeps whatever an earlier report put there.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = infalInflater.inflate(R.layout.item_techniclelease, null);
            //issue image
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
            //issue category label
            holder.tvIssueSubCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCatLabel);
            //issue sub category
            holder.tvIssueSubCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueSubCat);
            holder.tvSurvey = (TypefaceTextView) convertView.findViewById(R.id.tvSurvey);
            holder.tvReportNumber = (TypefaceTextView) convertView.findViewById(R.id.tvReportNumber);
            //issue index
            holder.tvIssueIndex = (TypefaceTextView) convertView.findViewById(R.id.tvIssueIndex);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            //Comment Icon
            holder.imgCommentIcon = (ImageView) convertView.findViewById(R.id.imgCommentIcon);

            holder.llIssueZoneName = (LinearLayout) convertView.findViewById(R.id.llIssueZoneName);
            holder.tvPostyBy = (TypefaceTextView) convertView.findViewById(R.id.tvPostyBy);
            holder.tvDistrictName = (TypefaceTextView) convertView.findViewById(R.id.tvDistrictName);
            holder.tvTalukaName = (TypefaceTextView) convertView.findViewById(R.id.tvTalukaName);
            holder.tvMinerals = (TypefaceTextView) convertView.findViewById(R.id.tvMinerals);
            holder.tvAppliedArea = (TypefaceTextView) convertView.findViewById(R.id.tvAppliedArea);
            holder.tvPosted = (TypefaceTextView) convertView.findViewById(R.id.tvPosted);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        int childCount = getChildrenCount(groupPosition);

        // When the group has no entry in mapIssues, the row is returned without being filled.
        if (childCount > 0) {

            final Leasetechnicalreports issue = mapIssues.get("" + groupPosition).get(childPosition);
            // Precondition: the user and both names are non-null. A name empty after trimming
            // stays empty.
            String f_name = issue.getUser().getFirst_name().trim();
            String l_name = issue.getUser().getLast_name().trim();
            // isMyReport is fixed for the adapter's lifetime, so the author line is either shown
            // for every row or hidden for every row.
            if(!isMyReport) {
                holder.tvPostyBy.setText(
                        new StringBuilder()
                                .append(UMApp.capitalize(f_name)).append(" ")
                                .append(UMApp.capitalize(l_name))
                );
            }else{
                holder.tvPostyBy.setVisibility(View.GONE);
            }

            // The survey and applicant lines appear only for reports linked to a lease
            // application. They are made visible again here because a recycled row may have hidden
            // them.
            if (issue.getLeaseapplication() != null) {
                holder.tvSurvey.setVisibility(View.VISIBLE);
                holder.tvAppliedArea.setVisibility(View.VISIBLE);
                if(issue.getLeaseapplication().getSurvey_number() != null){
                holder.tvSurvey.setText("Survey #: "+issue.getLeaseapplication().getSurvey_number());}
                else{
                    holder.tvSurvey.setText("Survey #: N/A");
                }
                holder.tvAppliedArea.setText("Applicant: "+ issue.getLeaseapplication().getName_of_applicant());
            }else {
                holder.tvSurvey.setVisibility(View.GONE);
                holder.tvAppliedArea.setVisibility(View.GONE);

            }

            // A null or empty report number hides the line instead of showing a bare label.
            if (issue.getReport_number() != null && !issue.getReport_number().isEmpty()){
                holder.tvReportNumber.setVisibility(View.VISIBLE);
                holder.tvReportNumber.setText("Report Number : " + issue.getReport_number());
            }else {
                holder.tvReportNumber.setVisibility(View.GONE);
            }

            if (issue.getLatestComments() != null && issue.getLatestComments().size() > 0){
                holder.imgCommentIcon.setVisibility(View.VISIBLE);
            }else {
                holder.imgCommentIcon.setVisibility(View.GONE);
            }

            if (issue.getLease_type() != null ){
                holder.tvMinerals.setText("Lease Type: " + issue.getLease_type());
            } else {
                holder.tvMinerals.setText("");
            }

            // created_at holds whole seconds since the epoch, and Date expects milliseconds. For
            // example, "1500" becomes 1,500,000 ms. Null or non-numeric text makes Long.parseLong
            // throw.
            Date d= new Date(Long.parseLong(issue.getCreated_at())* 1000L);
            String date = UMApp.getApp().getStandardDate(d, false);
            holder.tvPosted.setText(date);

            // getPhoto_area_url() must not return null. The thumbnail URL and the placeholder
            // drawable are both handed to ImageCache for ivPhoto.
            String icon_Url = issue.getPhoto_area_url().getThumb();
            ImageCache.getInstance().loadDrawable(icon_Url, holder.ivPhoto, R.drawable.img_place_holder);

            // Rows flagged isHeader show the sub-section strip above the report; all other rows
            // hide it.
            if (issue.isHeader()) {
                holder.llIssueZoneName.setVisibility(View.VISIBLE);

                //sub-category header according to the sort type (zone, date, ward).
                if (sortType == 1) {
                    // A zone named "00-Others" and a null zone both display as "Other"; the ward
                    // branch below applies the same rule.
                    holder.tvIssueSubCat.setText(
                            ("00-Others".equals(issue.getZone_name()) || issue.getZone_name() == null)
                                    ? "Other" : issue.getZone_name()
                    );
                    holder.tvIssueSubCatLabel.setText(
                            mContext.getResources().getString(R.string.zone_)
                    );
                } else if (sortType == 2) {
                    // Reuses the same created date d as the posted line, shown in the day, full
                    // month name, year pattern.
                    holder.tvIssueSubCat.setText(formatter.format(d));
                    holder.tvIssueSubCatLabel.setVisibility(View.GONE);
                } else if (sortType == 3) {
                    holder.tvIssueSubCat.setText(
                            ("00-Others".equals(issue.getWard_name()) || issue.getWard_name() == null)
                                    ? "Other" : issue.getWard_name()
                    );
                    holder.tvIssueSubCatLabel.setText(
                            mContext.getResources().getString(R.string.ward_)
                    );
                }

            } else {
                holder.llIssueZoneName.setVisibility(View.GONE);
            }

            // The spinner shows only on the final child of the final group while more pages
            // remain. For example, with last received page 2 of 5, it shows on that one row.
            boolean loading = groupPosition == lastItem && hasMoreItems() && isLastChild;

            holder.loadingItems.setVisibility(loading ? View.VISIBLE : View.GONE);

            // The listeners are replaced on every bind and capture this row's issue, so a recycled
            // row reports its current report. The handler is checked at click time.
            holder.tvPostyBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(iAdapterEvent != null)
                        iAdapterEvent.onLeaseAuthorClick(issue);
                }
            });

            holder.tvSurvey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(iAdapterEvent != null)
                        iAdapterEvent.onLeaseNameClick(issue);
                }
            });

            // calculating index
            StringBuffer indexBuffer = new StringBuffer();
            // A running number across all groups. With groups of 3 and 2 children, child 0 of
            // group 1 shows "4.".
            indexBuffer.append("").append(getIndex(groupPosition, childPosition)).append(".");

            holder.tvIssueIndex.setText(indexBuffer.toString());

        }

        return convertView;
    }

    /**
     * Adds up the children of every earlier group, then adds the child position plus 1 for
     * one-based numbering. Each call loops over all earlier groups.
     */
    private int getIndex(int groupPosition, int childPosition){
        int index = 0;

        for(int i = 0; i < groupPosition; i++){
            index += getChildrenCount(i);
        }

        return index + childPosition + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry counts as empty instead of throwing.
        if(mapIssues.get("" + groupPosition)!=null){
            return mapIssues.get("" + groupPosition).size();
        }
        else {
            return 0;
        }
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

        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ViewHolder holder;

        lastShownIssue = Math.max(lastShownIssue,groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(
                    R.layout.item_issue_header, null);
            holder = new ViewHolder();
            holder.tvIssueCatLabel = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCatLabel);
            holder.tvIssueCat = (TypefaceTextView) convertView.findViewById(R.id.tvIssueCat);
            holder.tfIssueDateCount = (TypefaceTextView) convertView.findViewById(R.id.tfIssueDateCount);
            holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

            // The font is loaded from assets once for each newly inflated header, and recycled
            // headers keep it.
            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),
                    String.format("fonts/%s.ttf", "OpenSans-Regular"));
            holder.tvIssueCat.setTypeface(typeface);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The arrow is set on every bind so that it tracks the current expand state.
        if (isExpanded) {
            holder.ivArrow.setImageResource(R.drawable.arrow_expand);
        } else {
            holder.ivArrow.setImageResource(R.drawable.arrow_collapse);
        }

        int groupCount = getGroupCount();

        if (groupCount > 0) {
            String name = listIssueCategory.get(groupPosition);
            //hiding category label for sort types 0 and 1.
            if(sortType == 0 || sortType == 1){
                holder.tvIssueCatLabel.setVisibility(View.GONE);
            } else {
                holder.tvIssueCatLabel.setText(
                        mContext.getString(R.string.zone_)
                );
                holder.tvIssueCatLabel.setVisibility(View.VISIBLE);
            }

            holder.tvIssueCat.setText(name);

            String pluraLabel = "Post";
            // Builds a count such as "(3 Post)", but the view is hidden right after and so never
            // shows it. The map lookup still throws if the group has no entry.
            String cntBuffer = "(" + mapIssues.get("" + groupPosition).size() + " "
                    + pluraLabel + ")";
            holder.tfIssueDateCount.setText(cntBuffer);
            holder.tfIssueDateCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Can be called before or after rows are bound, because listeners read the field when an event
     * happens.
     */
    public void setHandler(IAdapterEvent iAdapterEvent){
        this.iAdapterEvent = iAdapterEvent;
    }

    @SuppressLint("NewApi")
    public void setIssues(List<String> listIssues,
                          HashMap<String, List<Leasetechnicalreports>> mapIssues) {

        // Clears both collections before copying, so the adapter ends up holding exactly the new
        // labels and reports.
        this.mapIssues.clear();
        this.listIssueCategory.clear();
        this.mapIssues.putAll(mapIssues);
        // Both branches copy every label in order; the SDK check only picks addAll over an element
        // loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.listIssueCategory.addAll(listIssues);
        } else {
            for (int i = 0; i < listIssues.size(); i++) {
                this.listIssueCategory.add(listIssues.get(i));
            }
        }

        // Makes the list rebuild every group and child row from the new data.
        notifyDataSetChanged();
    }

    private boolean hasMoreItems() {

        Prefs prefs = UMApp.getApp().getPrefs();
        int total = prefs.getLastReceivedPage();
        int count = prefs.getPagesCount();


        // Reads paging state saved in preferences. More items exist while the last received page
        // is below the page count, so 2 of 5 gives true and 5 of 5 gives false. A page count of 0
        // always gives false.
        return count != 0 && total < count;
    }
}
