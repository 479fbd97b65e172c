// Stand-in for com.google.android.gms.maps.SupportMapFragment of the Google Maps API of Google Play
// services (a host app that cannot be had here): a fragment that shows the plain map view and hands its
// GoogleMap to onMapReady. Only what the project calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(inflater.getContext().getApplicationContext());
        }
        MapSurface surface = new MapSurface(inflater.getContext(), map);
        map.attach(surface);
        return surface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    /** The callback gets the map on the main thread once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null && getView() != null) {
            deliver();
        }
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> ready = new ArrayList<OnMapReadyCallback>(waiting);
                waiting.clear();
                for (OnMapReadyCallback callback : ready) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
