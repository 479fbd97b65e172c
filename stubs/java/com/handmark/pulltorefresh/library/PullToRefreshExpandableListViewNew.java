// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshExpandableListViewNew of the project's
// modified Android-PullToRefresh build (no registry serves it): the same view as
// PullToRefreshExpandableListView under the second name the project uses.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshExpandableListViewNew extends PullToRefreshExpandableListView {

    public PullToRefreshExpandableListViewNew(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
