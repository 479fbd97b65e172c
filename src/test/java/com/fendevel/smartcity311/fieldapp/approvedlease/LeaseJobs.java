package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendevel.smartcity311.JobsTestSupport;
import com.google.gson.JsonObject;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers of the lease, inspection, permit and stockiest job tests. */
public final class LeaseJobs {

    private LeaseJobs() {
    }

    /** Taps the list row whose view (as its adapter makes it) shows the text, laid out or not. */
    public static void clickRow(AbsListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null && JobsTestSupport.findByText(row, text) != null) {
                list.performItemClick(row, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row shows \"" + text + "\"");
    }

    public static boolean rowShows(AbsListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (JobsTestSupport.findByText(adapter.getView(i, null, list), text) != null)
                return true;
        return false;
    }

    /** Taps the view of a list row (as its adapter makes it) that shows the text. */
    public static void clickInRow(AbsListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View found = JobsTestSupport.findByText(adapter.getView(i, null, list), text);
            if (found != null) {
                found.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row shows \"" + text + "\"");
    }

    /** Taps the child row of the expandable list that shows the text (its group is expanded first). */
    public static void clickChild(ExpandableListView list, String text) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                if (JobsTestSupport.findByText(row, text) != null) {
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(row, flat, adapter.getChildId(g, c));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        fail("no row shows \"" + text + "\"");
    }

    public static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first label or hint under the view that reads as the view id it was made from, or null. */
    public static String idMadeText(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText(), hint = ((TextView) view).getHint();
            if (text != null && text.toString().matches("(Tv|Tvqp|Textqp)[ a-z].*|.*Lab(el|le)"))
                return text.toString();
            if (hint != null && hint.toString().matches("(Edit|Editqp|Ed)[ a-z].*"))
                return hint.toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = idMadeText(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** The row of the server's table whose key holds the value. */
    public static JsonObject row(StubServer server, String table, String key, String value) {
        for (JsonObject o : server.getStore().rows(table))
            if (o.has(key) && value.equals(o.get(key).getAsString()))
                return o;
        throw new AssertionError("no " + table + " row with " + key + " = " + value);
    }
}
