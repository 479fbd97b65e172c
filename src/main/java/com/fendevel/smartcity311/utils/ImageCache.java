package com.fendevel.smartcity311.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fendevel.smartcity311.UMApp;
import com.squareup.picasso.Picasso;

/**
 * Loads remote pictures into image views, through one Picasso instance that keeps them in its
 * memory and disk caches. A placeholder shows while loading and stays when there is no URL.
 */
public class ImageCache {

    private static ImageCache instance;

    private final Picasso picasso;

    private ImageCache() {
        picasso = new Picasso.Builder(UMApp.getApp()).build();
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public void loadDrawable(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        picasso.load(url).into(imageView);
    }

    public void loadDrawable(String url, ImageView imageView, int placeHolderResId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeHolderResId);
            return;
        }
        if (placeHolderResId == 0) {
            picasso.load(url).into(imageView);
            return;
        }
        picasso.load(url).placeholder(placeHolderResId).error(placeHolderResId).into(imageView);
    }

    public void loadDrawable(String url, ImageView imageView, Drawable placeHolder) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(placeHolder);
            return;
        }
        if (placeHolder == null) {
            picasso.load(url).into(imageView);
        } else {
            picasso.load(url).placeholder(placeHolder).error(placeHolder).into(imageView);
        }
    }
}
