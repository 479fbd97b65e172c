// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of the Android-PullToRefresh library
// (the project used a modified build that no registry serves). A working view: it hosts the refreshable
// view under a header; pulling the list down from its top past a threshold, or setRefreshing(), shows the
// header with the refreshing label and calls the OnRefreshListener; onRefreshComplete hides it again.
// Only what the project calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinearLayout header;
    private final TextView label;
    private final TextView lastUpdated;
    private final T refreshableView;
    private final int pullThreshold;
    private OnRefreshListener<T> onRefreshListener;
    /**
     * These labels are fixed English text in this stub; the library takes them from its string
     * resources.
     */
    private CharSequence pullLabel = "Pull to refresh...";
    private CharSequence releaseLabel = "Release to refresh...";
    private CharSequence refreshingLabel = "Loading...";
    private boolean refreshing;
    private float downY = -1;
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads its own styled attributes (such as the pull mode) from
     * attrs, this stub passes attrs only to LinearLayout and to createRefreshableView.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        pullThreshold = Math.round(64 * density);

        header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * density);
        header.setPadding(pad, pad, pad, pad);
        ProgressBar progress = new ProgressBar(context);
        header.addView(progress, new LayoutParams(Math.round(24 * density), Math.round(24 * density)));
        LinearLayout labels = new LinearLayout(context);
        labels.setOrientation(VERTICAL);
        labels.setPadding(pad, 0, 0, 0);
        label = new TextView(context);
        lastUpdated = new TextView(context);
        lastUpdated.setVisibility(GONE);
        labels.addView(label);
        labels.addView(lastUpdated);
        header.addView(labels);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** The view that scrolls under the header (a ListView, an ExpandableListView). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its top, so a pull down refreshes. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing state and calls the refresh listener (on the main thread, as after the header's scroll). */
    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        showHeader(refreshingLabel);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshing && onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    /** Ends the refreshing state and hides the header. */
    public final void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        // The header is hidden at once here; the library scrolls it back out of view with an
        // animation.
        header.setVisibility(GONE);
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        if (refreshing) {
            label.setText(refreshingLabel);
        }
    }

    public void setLastUpdatedLabel(CharSequence text) {
        lastUpdated.setText(text);
        lastUpdated.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    private void showHeader(CharSequence text) {
        label.setText(text);
        header.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = isReadyForPull() ? event.getY() : -1;
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        boolean past = event.getY() - downY >= pullThreshold;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showHeader(past ? releaseLabel : pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (past) {
                    setRefreshing();
                } else {
                    header.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                header.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }
}
