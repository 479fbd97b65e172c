/*
 * Binds a list of designation report entries to rows of the ward-count layout, one row per entry
 * in list order. Recycled rows are reused through a ViewHolder kept as the view's tag, so each
 * row's text views are looked up only once.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.result.StatisticsDesignationResult;

import java.util.List;

/**
 * One row per designation, showing its name and total.
 */
public class StatisticsDesignationAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is held by reference, not copied. It must not be null, since getCount
     * calls size() on it, and later changes to it show only after notifyDataSetChanged.
     */
    private List<StatisticsDesignationResult.ReportDataBean> data;

    public StatisticsDesignationAdapter(Context context, List<StatisticsDesignationResult.ReportDataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public StatisticsDesignationResult.ReportDataBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ward_count, null);
            holder = new ViewHolder();
            holder.textWard = (TextView) convertView.findViewById(R.id.textWard);
            holder.textWardAttendaceCount = (TextView) convertView.findViewById(R.id.textWardAttendaceCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textWard.setText(data.get(position).getDesignationName());
        // Appending "" turns the total into a String, so setText shows it as text; for example, 12
        // becomes "12".
        holder.textWardAttendaceCount.setText(data.get(position).getTotal() + "");
        return convertView;
    }

    private class ViewHolder {
        TextView textWard;
        TextView textWardAttendaceCount;
    }
}
