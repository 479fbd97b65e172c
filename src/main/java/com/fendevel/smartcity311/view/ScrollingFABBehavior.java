/*
 * Moves a floating action button up or down as a CoordinatorLayout it depends on moves. The
 * distance is scaled by the toolbar height, read once in the constructor.
 */
package com.fendevel.smartcity311.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendevel.smartcity311.UMApp;

public class ScrollingFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    private int toolbarHeight;

    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when a behavior is named in
     * layout XML.
     */
    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        UMApp.getApp();
        toolbarHeight = UMApp.getToolbarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        // Besides the default dependencies, any CoordinatorLayout counts, so its moves trigger
        // onDependentViewChanged.
        return super.layoutDependsOn(parent, child, dependency) || (dependency instanceof CoordinatorLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        boolean b = super.onDependentViewChanged(parent, child, dependency);
        if (dependency instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams lp =
                    (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            int distanceToScroll = child.getHeight() + fabBottomMargin;
            // Translation is -(button height + bottom margin) × dependency Y / toolbar height.
            // With toolbar 56, button 56, margin 16 and Y -28, the ratio is -0.5 and the button
            // moves down 36. At Y -56 it moves down by its full height plus margin.
            float ratio = dependency.getY()/(float)toolbarHeight;
            child.setTranslationY(-distanceToScroll * ratio);
        }
        return b;
    }
}
