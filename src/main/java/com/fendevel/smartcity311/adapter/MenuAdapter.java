/*
 * Shows a fixed array of menu labels in item_menu, one label per row.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.view.TypefaceTextView;

public class MenuAdapter extends ArrayAdapter<String>{
	
	private Context mContext;
	private String[] mItems;

	public MenuAdapter(Context context, String[] items) {
		super(context, R.layout.item_menu, items);
		this.mContext = context;
		this.mItems = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; a recycled row just receives new text.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_menu, null);
		}
		// There is no holder here, so the text view is looked up again on every call.
		TypefaceTextView tf = (TypefaceTextView)convertView.findViewById(R.id.tfMenuItem);
		tf.setText(mItems[position]);
		
		return convertView;
	}

}
