/*
 * Shows one row per report entry from a statistics result, each with its zone name and total
 * count. Rows are inflated from item_ward_count and recycled through a ViewHolder kept in the
 * view's tag. The row count follows the list given to the constructor.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.result.StaticsDataResult;

import java.util.List;

public class StatisticsDataAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes to this list appear after notifyDataSetChanged.
     */
    private List<StaticsDataResult.ReportDataBean> data;

    public StatisticsDataAdapter(Context context, List<StaticsDataResult.ReportDataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // Only new rows inflate and look up their TextViews; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ward_count, null);
            holder = new ViewHolder();
            holder.textWard = (TextView) convertView.findViewById(R.id.textWard);
            holder.textWardAttendaceCount = (TextView) convertView.findViewById(R.id.textWardAttendaceCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.textWard.setText(data.get(position).getZoneName());
        // Appending "" turns the total into a String for setText.
        holder.textWardAttendaceCount.setText(data.get(position).getTotal()+"");
        return convertView;

    }

    private class ViewHolder {
        TextView  textWard;
        TextView textWardAttendaceCount;

    }
}
