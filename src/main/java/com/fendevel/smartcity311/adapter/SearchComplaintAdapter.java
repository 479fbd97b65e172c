/*
 * Declares a RecyclerView adapter with a nested view holder; getItemCount reports zero items, so a
 * RecyclerView using it shows no rows.
 */
package com.fendevel.smartcity311.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SearchComplaintAdapter extends RecyclerView.Adapter<SearchComplaintAdapter.MyViewHolder>
{
    @NonNull
    @Override
    public SearchComplaintAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hands the row view to RecyclerView.ViewHolder, which keeps it as itemView.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
