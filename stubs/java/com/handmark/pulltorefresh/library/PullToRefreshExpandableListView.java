// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshExpandableListView of the
// Android-PullToRefresh library (the project used a modified build that no registry serves): an
// ExpandableListView under a pull-to-refresh header. Only what the project calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView list = new ExpandableListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ExpandableListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    /** The list under the header (the modified build's name for getRefreshableView). */
    public ExpandableListView getExpandableListview() {
        return getRefreshableView();
    }
}
