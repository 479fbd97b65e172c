/*
 * Lists attachment names in a RecyclerView, one string per row, each with a delete icon. A tap on
 * the icon only reports the row's position through ClickInterface; the adapter never removes
 * anything itself, so the list and the refresh are left to whoever implements the callback.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;

public class ComplaintAttachmentAdapter extends RecyclerView.Adapter<ComplaintAttachmentAdapter.ViewHolder> {

	/**
	 * Replaced by the constructor's list, so the adapter shows and indexes that caller-owned list.
	 */
	private ArrayList<String> items = new ArrayList<String>();

	private Context context;

	/**
	 * May be null, in which case delete taps are ignored.
	 */
	private ClickInterface clickInterface;

	public ComplaintAttachmentAdapter(Context context, ArrayList<String> data,ClickInterface clickInterface) {
		this.context = context;
		this.items = data;
		this.clickInterface = clickInterface;
	}
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complaint_attachments, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

		holder.tvAttachmentTitle.setText(items.get(position));

		// The listener keeps the position from bind time, so once the list changes, rows must be
		// rebound for the reported positions to match the items again.
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickInterface != null){
					clickInterface.onDeleteClick(position);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private TypefaceTextView tvAttachmentTitle;
		private ImageView ivDelete;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);

			tvAttachmentTitle = (TypefaceTextView) itemView.findViewById(R.id.tvAttachmentTitle);
			ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);

		}
	}

	/**
	 * Callback for a tap on a row's delete icon, given that row's adapter position.
	 */
	public interface ClickInterface {
		 void onDeleteClick(int postion);
	}
}
