package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.utils.ImageCache;

/**
 * One page of ViewMultiplePhotosActivity: shows a single photo, downloaded when its address is a
 * web URL, otherwise read from the local path. The pager shows the title itself, and the id only
 * tells the pages apart there.
 */
public class ImageDetailFragment extends Fragment {

    private static final String EXTRA_IMAGE_URL = "extra_image_url";

    private String mImageUrl;

    public static ImageDetailFragment newInstance(String imageUrl, String title, String id) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString(EXTRA_IMAGE_URL) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        if (mImageUrl != null && mImageUrl.contains("http")) {
            ImageCache.getInstance().loadDrawable(mImageUrl, ivPhoto, UMApp.getApp().getPlaceHolder());
        } else if (mImageUrl != null && mImageUrl.length() > 0) {
            ivPhoto.setImageURI(Uri.parse(mImageUrl));
        }
        return view;
    }
}
