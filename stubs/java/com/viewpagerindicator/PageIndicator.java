// Stand-in for com.viewpagerindicator.PageIndicator of the ViewPagerIndicator library (no registry serves
// a build for AndroidX): an indicator bound to a ViewPager that forwards its page changes. Only what the
// project calls.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
