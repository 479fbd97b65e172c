/*
 * Binds check-post reports to rows of the check-post layout and formats each field, with fallbacks
 * for missing values. The report list is held by reference. An optional IAdapterEvent handler is
 * called from getView whenever the last position is bound. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.result.InnerCheckPost;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row per check-post report: its number, vehicle, date, the verification of its royalty pass
 * and delivery challan, and its remarks. Showing the last row asks the handler for the next page.
 */
public class ViewCheckPostAdapter extends BaseAdapter {

    /**
     * Called from getView each time the last position is bound. Scrolling back and forth can bind
     * that position repeatedly, so an implementation has to tolerate repeated calls for the same
     * list.
     */
    public interface IAdapterEvent {
        void onLastRowShown();
    }

    /**
     * A single static instance is shared by all adapters. It uses the default locale, so the month
     * name follows the device language.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");

    private Context context;
    private List<InnerCheckPost> reports;
    private IAdapterEvent handler;

    public ViewCheckPostAdapter(Context context, List<InnerCheckPost> reports) {
        this.context = context;
        this.reports = reports;
    }

    public void setHandler(IAdapterEvent handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public InnerCheckPost getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This check runs before the row is bound. With an empty list, size() - 1 is -1, so no
        // call is made.
        if (handler != null && position == reports.size() - 1)
            handler.onLastRowShown();

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_post, null);
            holder = new ViewHolder();
            holder.tvReportNumber = (TypefaceTextView) convertView.findViewById(R.id.tvReportNumber);
            holder.tvVehicleNumber = (TypefaceTextView) convertView.findViewById(R.id.tvVehicleNumber);
            holder.tvDate = (TypefaceTextView) convertView.findViewById(R.id.tvDate);
            holder.tvRoyaltyPassStatus = (TypefaceTextView) convertView.findViewById(R.id.tvRoyaltyPassStatus);
            holder.tvDeliveryChallanStatus = (TypefaceTextView) convertView.findViewById(R.id.tvDeliveryChallanStatus);
            holder.tfRemarks = (TypefaceTextView) convertView.findViewById(R.id.tfRemarks);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InnerCheckPost report = reports.get(position);
        holder.tvReportNumber.setText("Report Number : " + (report.getReportNumber() != null ? report.getReportNumber() : ""));
        // Falls back to getDcVehicalNo only when getVehicalNo is null; an empty string is shown as
        // it is.
        holder.tvVehicleNumber.setText(report.getVehicalNo() != null ? report.getVehicalNo() : report.getDcVehicalNo());
        // created_at is in seconds since the epoch.
        holder.tvDate.setText(formatter.format(new Date(report.getCreatedAt() * 1000L)));
        holder.tvRoyaltyPassStatus.setText(status(report.getRoyaltyPasscode(), report.isRpVerified()));
        holder.tvDeliveryChallanStatus.setText(status(report.getDcPasscode(), report.isDcVerified()));
        // A null remark and an empty one both show "No Remarks".
        holder.tfRemarks.setText("Remarks: " + (report.getRemark() != null && !report.getRemark().isEmpty() ? report.getRemark() : "No Remarks"));
        return convertView;
    }

    /**
     * Formats one pass for display: a null or empty code gives "-", otherwise the code plus its
     * verification state; for example, code "A1" verified gives "A1 (Verified)".
     */
    private String status(String code, boolean verified) {
        if (code == null || code.isEmpty())
            return "-";
        return code + (verified ? " (Verified)" : " (Not Verified)");
    }

    private class ViewHolder {
        TypefaceTextView tvReportNumber, tvVehicleNumber, tvDate, tvRoyaltyPassStatus,
                tvDeliveryChallanStatus, tfRemarks;
    }
}
