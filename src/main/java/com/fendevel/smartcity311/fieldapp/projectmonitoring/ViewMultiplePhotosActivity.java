/*
 * Shows a swipeable pager of photos that the caller passes in as a serializable list, with a dot
 * indicator and a title that follows the current page. Each page is a detail fragment built on
 * demand from the photo at that position. The page count is fixed when the activity is created,
 * and the pager is wired to the indicator last.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

import roboguice.activity.RoboFragmentActivity;

public class ViewMultiplePhotosActivity extends RoboFragmentActivity {

    /**
     * Starts empty, so count is 0 when the caller passes no image_urls extra.
     */
    ArrayList<InnerImage> mImages = new ArrayList<>();

    private ImagePagerAdapter mAdapter;
    private ViewPager mPager;
    PageIndicator mIndicator;
    private TextView tvTitle;
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_multiple_photos);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("image_urls")) {
                mImages = (ArrayList<InnerImage>) extras.getSerializable("image_urls");
            }
        }

        count = mImages.size();

        // The adapter gets the size once, so later changes to mImages do not change the number of
        // pages.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), count);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        tvTitle = (TextView) findViewById(R.id.tfTitle);

        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent views not to intercept touches, so horizontal swipes reach the
                // pager instead of an enclosing scroll container.
                mPager.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        if (mImages != null && mImages.size() > 0) {

            // Uses the first photo's title, or "View Photos" when the title is null or empty;
            // onPageSelected applies the same rule to each later page.
            tvTitle.setText((mImages.get(0).getImageTitle() != null && !mImages.get(0).getImageTitle().equalsIgnoreCase("")) ? mImages.get(0).getImageTitle() : "View Photos");

            // The page listener is set on the indicator, not the pager, and only when there are
            // photos; it updates the title whenever a page is selected.
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    tvTitle.setText((mImages.get(position).getImageTitle() != null && !mImages.get(position).getImageTitle().equalsIgnoreCase("")) ? mImages.get(position).getImageTitle() : "View Photos");
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {


                }

                @Override
                public void onPageScrollStateChanged(int arg0) {


                }
            });
        }

        // Binds the indicator to the pager after the adapter is set, so the indicator can read the
        // page count.
        mIndicator.setViewPager(mPager);
    }

    public void onBackClick(View view) {
        finish();
    }

    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the original image, its title and its id to the fragment. When the id is
            // empty, the current time in milliseconds, as a string, is used instead.
            return ImageDetailFragment.newInstance(mImages.get(position).getOriginal(), mImages.get(position).getImageTitle(), TextUtils.isEmpty(mImages.get(position).get_id()) ? (System.currentTimeMillis() + "") : mImages.get(position).get_id());
        }

    }
}
