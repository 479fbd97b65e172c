package com.fendevel.smartcity311.fieldapp.flyingsquad;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.fendevel.smartcity311.JobsTestSupport;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.model.FSOrder;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.tasks.CreateFSOrderTask;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers of the flying squad, road check-in, check post, project and road form job tests. */
public final class SquadJobs {

    private SquadJobs() {
    }

    /**
     * Creates Picasso's provider (the manifest declares it; Robolectric does not create providers
     * by itself), which hands Picasso.get() the application context.
     */
    public static void picasso() {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.fendevel.smartcity311.com.squareup.picasso");
    }

    /** Files a flying squad order with its photos and one officer (u3) as the signed-in user, through CreateFSOrderTask. */
    public static void fileOrder(String number) throws Exception {
        FSOrder order = new FSOrder();
        InnerImage photo = new InnerImage();
        photo.setOriginal(JobsTestSupport.photo().getPath());
        order.setPhotoOrderUrl(photo);
        order.setPhotoComplainUrl(photo);
        order.setOrder_number(number);
        order.setOrderdate(new Date());
        order.setUserIds(new ArrayList<String>(Arrays.asList("u3")));
        CreateFSOrderTask task = new CreateFSOrderTask(UMApp.getApp(), null);
        task.setFsOrder(order);
        assertTrue(JobsTestSupport.run(task));
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE...) of the platform alert dialog shown last; answers that dialog. */
    public static android.app.AlertDialog press(int which) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Types into the text box of the platform alert dialog shown last and taps its OK button. */
    public static void enter(String text) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText(text);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Lays the view out as on a phone screen (a list makes its rows). */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Types the text into the report list's search box, presses search and returns the list laid out once it has reloaded. */
    public static android.widget.ExpandableListView searched(android.app.Activity reports, String text) {
        android.widget.EditText search = (android.widget.EditText) reports.findViewById(com.fendevel.smartcity311.R.id.edSearch);
        search.setText(text);
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        JobsTestSupport.waitForTasks();
        android.widget.ExpandableListView list = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView)
                reports.findViewById(com.fendevel.smartcity311.R.id.elvIssues)).getExpandableListview();
        layOut(list);
        return list;
    }

    /** Lays the list out as on a phone screen, then taps the row that shows the text (its own click listener, else the list's). */
    public static void tapRow(AbsListView list, String text) {
        layOut(list);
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
