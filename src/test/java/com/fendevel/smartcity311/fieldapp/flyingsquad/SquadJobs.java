package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.fendevel.smartcity311.JobsTestSupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers of the flying squad, road check-in, check post, project and road form job tests. */
public final class SquadJobs {

    private SquadJobs() {
    }

    /** Lays the list out as on a phone screen, then taps the row that shows the text (its own click listener, else the list's). */
    public static void tapRow(AbsListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (JobsTestSupport.findByText(row, text) != null) {
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row shows \"" + text + "\"");
    }
}
