/*
 * Turns the incoming list of other-photo entries into the plain image list that the base photo
 * pager reads, copying each entry's title onto its image. It then lets the base class build the
 * pager and moves the pager to the requested page.
 */
package com.fendevel.smartcity311.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.fieldapp.projectmonitoring.ViewMultiplePhotosActivity;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.network.result.InnerOtherImage;

import java.util.ArrayList;

/**
 * The photo pager for a lease's other photos: "image_urls" holds InnerOtherImage entries, which
 * are handed to the pager as their photos with their titles, opened at "position".
 */
public class ViewMultipleOtherPhotosActivity extends ViewMultiplePhotosActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArrayList<InnerImage> images = new ArrayList<>();
        ArrayList<InnerOtherImage> others = (ArrayList<InnerOtherImage>) getIntent().getSerializableExtra("image_urls");
        if (others != null) {
            for (InnerOtherImage other : others) {
                if (other != null && other.getPhotoOtherUrl() != null) {
                    InnerImage image = other.getPhotoOtherUrl();
                    image.setImageTitle(other.getImageTitle());
                    images.add(image);
                }
            }
        }
        // The extra is replaced before super.onCreate runs, so the pager is built from the
        // converted list. Null entries and entries without a photo are dropped, so indexes can
        // shift: [a, null, c] becomes [a, c].
        getIntent().putExtra("image_urls", images);

        super.onCreate(savedInstanceState);

        int position = getIntent().getIntExtra("position", 0);
        // Position 0 is already the pager's first page, and an out-of-range value is ignored. For
        // example, with two images left, position 2 leaves the pager on the first page.
        if (position > 0 && position < images.size())
            ((ViewPager) findViewById(R.id.viewpager)).setCurrentItem(position);
    }
}
