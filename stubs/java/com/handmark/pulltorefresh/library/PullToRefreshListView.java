// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView of the Android-PullToRefresh
// library (the project used a modified build that no registry serves): a ListView under a pull-to-refresh
// header. Only what the project calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        // The library puts its refreshing header into the list as the first, unselectable row, so
        // list positions count it (the project's item listeners take 1 off).
        list.addHeaderView(new View(context), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    /** The list under the header (the modified build's name for getRefreshableView). */
    public ListView getListview() {
        return getRefreshableView();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
