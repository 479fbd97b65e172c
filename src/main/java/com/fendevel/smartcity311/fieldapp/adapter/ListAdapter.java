/*
 * Binds a list of LandList records into item_lease rows for a RecyclerView. Every row gets survey,
 * TP, district, taluka and village text. listClass, set in the constructor, then picks one of four
 * variants: encroachment, land inspection, allocated land, or a default that shows encroachment
 * and reservation as coloured yes/no values.
 */
package com.fendevel.smartcity311.fieldapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.model.Constants;
import com.fendevel.smartcity311.model.LandList;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.viewHolder> {

    /**
     * Held by reference and read on every bind and count, so the owner must call a notify method
     * after changing the list.
     */
    ArrayList<LandList> landLists;
    Context mContext;
    /**
     * Compared with the list types in Constants on each bind to choose which containers a row
     * shows.
     */
    int listClass=0;

    public ListAdapter(Context mContext, ArrayList<LandList> landLists,int listClass) {
        this.mContext = mContext;
        this.landLists = landLists;
        this.listClass=listClass;
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the row gets the parent's layout
        // params while RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lease, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {
        // These fields are set for every listClass. The district text gets a trailing " , "
        // separator.
        holder.tvSurvayNo.setText(landLists.get(position).getSurvayNo());
        holder.tvTpNo.setText(landLists.get(position).getTpNo());
        holder.tvDist.setText(landLists.get(position).getDist() + " , ");
        holder.tvTaluko.setText(landLists.get(position).getTaluka());
        holder.tvVillage.setText(landLists.get(position).getVillage());

        // Each branch turns only some containers on or off and leaves the rest at their layout
        // defaults. Because listClass is assigned only in the constructor here, every row of one
        // adapter takes the same branch.
        if(listClass==Constants.encroachmentList){

            holder.ivItemImage.setVisibility(View.VISIBLE);
            holder.llEncroachReservedContainer.setVisibility(View.GONE);
            holder.llEncroachDateContainer.setVisibility(View.VISIBLE);
            holder.tfEncroachmentDate.setText(landLists.get(position).getLandDate());

        }
        else if(listClass==Constants.landInspectionList){

            // Inspection rows swap the district/taluka/village block for posted-by and block
            // number, and put the land date in the date container.
            holder.ivItemImage.setVisibility(View.VISIBLE);
            holder.llPostedByContainer.setVisibility(View.VISIBLE);
            holder.tvPostedBy.setText(landLists.get(position).getPostedBy());
            holder.llBlockNoContainer.setVisibility(View.VISIBLE);
            holder.tvBlockNo.setText(landLists.get(position).getBlockNo());

            holder.llLandDistTalVil.setVisibility(View.GONE);
            holder.llEncroachReservedContainer.setVisibility(View.GONE);
            holder.llEncroachDateContainer.setVisibility(View.VISIBLE);
            holder.tfEncroachmentDate.setText(landLists.get(position).getLandDate());

        }

        else if(listClass==Constants.allocatedLand){

            // Allocated rows show the land date in both the allocation and encroachment date
            // fields, together with the allocated area.
            holder.llEncroachReservedContainer.setVisibility(View.GONE);
            holder.llEncroachDateContainer.setVisibility(View.VISIBLE);
            holder.llAllocatedDateContainer.setVisibility(View.VISIBLE);
            holder.tvAllocationDate.setText(landLists.get(position).getLandDate());
            holder.tvAllocatedArea.setText(landLists.get(position).getArea());

            holder.llLandDistTalVil.setVisibility(View.GONE);
            holder.tfEncroachmentDate.setText(landLists.get(position).getLandDate());

        }
        else {

            // In the default variant, each flag chooses both text and colour. For example, true
            // gives the yes string in green_button and false gives the no string in delete_color.
            holder.tvEncroachmentStatus.setText(landLists.get(position).getEncroachment() ? mContext.getResources().getString(R.string.yes) : mContext.getResources().getString(R.string.no));
            holder.tvEncroachmentStatus.setTextColor(landLists.get(position).getEncroachment() ?
                    mContext.getResources().getColor(R.color.green_button) : mContext.getResources().getColor(R.color.delete_color));
            holder.tvLandReservedStatus.setText(landLists.get(position).getLandReservation() ? mContext.getResources().getString(R.string.yes) : mContext.getResources().getString(R.string.no));
            holder.tvLandReservedStatus.setTextColor(landLists.get(position).getLandReservation() ?
                    mContext.getResources().getColor(R.color.green_button) : mContext.getResources().getColor(R.color.delete_color));

        }

    }

    @Override
    public int getItemCount() {
        // The count follows the live list size at each call.
        return landLists.size();
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter. Its view lookups run once
     * for each inflated row and are reused across binds.
     */
    class viewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView ivItemImage;
        TypefaceTextView tvSurvayNo, tfEncroachmentDate,tvAllocationDate,tvAllocatedArea;
        LinearLayout llEncroachReservedContainer,llEncroachDateContainer,llAllocatedDateContainer,llPostedByContainer,llBlockNoContainer;
        LinearLayout llLandDistTalVil;
        TypefaceTextView tvTpNo, tvPostedBy, tvDist, tvTaluko, tvVillage, tvBlockNo, tvEncroachmentStatus, tvLandReservedStatus;

        public viewHolder(View itemView) {
            super(itemView);

            ivItemImage=itemView.findViewById(R.id.ivItemImage);
            tvSurvayNo =itemView.findViewById(R.id.tvSurvayNo);
            tfEncroachmentDate=itemView.findViewById(R.id.tfEncroachmentDate);
            tvAllocationDate=itemView.findViewById(R.id.tvAllocationDate);
            tvAllocatedArea=itemView.findViewById(R.id.tvAllocatedArea);
            llEncroachReservedContainer=itemView.findViewById(R.id.llEncroachReservedContainer);
            llEncroachDateContainer=itemView.findViewById(R.id.llEncroachDateContainer);
            llAllocatedDateContainer=itemView.findViewById(R.id.llAllocatedDateContainer);


            llPostedByContainer=itemView.findViewById(R.id.llPostedByContainer);
            llBlockNoContainer=itemView.findViewById(R.id.llBlockNoContainer);

            llLandDistTalVil=itemView.findViewById(R.id.llLandDistTalVil);
            tvTpNo =itemView.findViewById(R.id.tvTpNo);
            tvPostedBy=itemView.findViewById(R.id.tvPostedBy);
            tvDist=itemView.findViewById(R.id.tvDist);
            tvTaluko=itemView.findViewById(R.id.tvTaluko);
            tvVillage=itemView.findViewById(R.id.tvVillage);
            tvBlockNo=itemView.findViewById(R.id.tvBlockNo);
            tvEncroachmentStatus=itemView.findViewById(R.id.tvEncroachmentStatus);
            tvLandReservedStatus=itemView.findViewById(R.id.tvLandReservedStatus);
            view = itemView;


        }
    }
}
