/*
 * Supplies the contents of Google Maps info windows. For a tapped marker it finds the Issue in the
 * shared marker map and fills map_popup with an image and the address. getInfoWindow returns null,
 * so the map keeps its default window frame and asks getInfoContents for the inside.
 */
package com.fendevel.smartcity311.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.Issue;
import com.fendevel.smartcity311.utils.ImageCache;

import java.util.HashMap;

public class IssueContentAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater = null;
    private HashMap<Marker, Issue> markerMap;

    public IssueContentAdapter(HashMap<Marker, Issue> markerMap) {
        this.markerMap = markerMap;
        // The inflater comes from the application context, so the adapter needs no activity.
        inflater = (LayoutInflater) UMApp.getApp().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View popUp = inflater.inflate(R.layout.map_popup, null);

        // The marker must be in the map; otherwise this lookup yields null.
        Issue myMarker = markerMap.get(marker);

        ImageView ivPhoto = (ImageView) popUp.findViewById(R.id.ivPhoto);
        TextView tvAddress = (TextView) popUp.findViewById(R.id.tvAddress);

        // The app's default thumbnail is shown until ImageCache supplies the image.
        ivPhoto.setImageResource(UMApp.getApp().getThumbnail());

        // Video posts show their video thumbnail and other posts their picture.
        String imageUrl = myMarker.isVideoPost() ? myMarker.getVideoThumb() : myMarker.getPicture();
        ImageCache.getInstance().loadDrawable(imageUrl, ivPhoto);

        tvAddress.setText(myMarker.getAddress());

        return popUp;
    }
}
