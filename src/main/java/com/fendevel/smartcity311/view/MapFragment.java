/*
 * Puts a transparent, full-size overlay on top of the map view from SupportMapFragment. The
 * overlay tells an optional listener when a touch goes down and when it comes up. It then passes
 * each event on, so the map still handles its gestures.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class MapFragment extends SupportMapFragment {
	private OnTouchListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, parent, savedInstanceState);
		// The overlay is added last to the map's root view, so it sits above the map and sees
		// touches before the map does.
		TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
		frameLayout.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}

	public void setListener(OnTouchListener listener) {
		mListener = listener;
	}

	public class TouchableWrapper extends FrameLayout {
		public TouchableWrapper(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {

			// Down and up both call onTouch, so one tap fires it twice; moves and other actions do
			// not fire it.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mListener != null) {
					mListener.onTouch();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mListener != null) {
					mListener.onTouch();
				}
				break;

			}
			// Every event is passed on here, so the listener can only observe touches and cannot
			// consume them.
			return super.dispatchTouchEvent(event);
		}
	}

	public interface OnTouchListener {
		public abstract void onTouch();
	}

}
