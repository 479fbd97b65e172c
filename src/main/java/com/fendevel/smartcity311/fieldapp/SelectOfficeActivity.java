package com.fendevel.smartcity311.fieldapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.adapter.OfficeAdapter;
import com.fendevel.smartcity311.fieldapp.gps.WhosInActivity;
import com.fendevel.smartcity311.model.Office;
import com.fendevel.smartcity311.utils.LogTag;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Representation of a UI controller of 'Select Office' screen.
 */
public class SelectOfficeActivity extends RoboActivity {
    //<editor-fold desc="Constants">

    /**
     * Logging tag to be used by application logger.
     */
    private static final String TAG = "SelectOfficeActivity";

    /**
     * Name of the intent extra for the selected offices.
     */
    public static final String EXTRA_REQUEST = "extra_request";

    //</editor-fold>

    //<editor-fold desc="Private Fields">

    /**
     * List adapter.
     */
    private OfficeAdapter adapter;

    //</editor-fold>

    //<editor-fold desc="UI Fields">

    /**
     * Button 'Back'.
     */
    @InjectView(R.id.ivBack)
    private ImageButton ibBack;

    /**
     * ListView component.
     */
    @InjectView(R.id.lvOffices)
    private ExpandableListView lvOffices;

    //</editor-fold>

    //<editor-fold desc="Overridden Methods">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_office);

        // Initialize layout elements.
        try {
            initList();
        } catch (SQLException e) {
            LogTag.e(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    //</editor-fold>

    //<editor-fold desc="Private Methods">

    /**
     * Initialize list of offices and populate appopriate list.
     *
     * @throws SQLException In case of exceptions with the database.
     */
    private void initList() throws SQLException {
        // Each office gets a key "1" to "n", plus "0", all mapped to null. For three offices the
        // keys are "0" to "3".
        HashMap<String, List<Office>> officeMap = new HashMap<>();
        List<Office> officeList = UMApp.getApp().getDbHelper().getAll(Office.class);

        // Populate map with all offices.
        int i = 1;
        while (i < officeList.size() + 1) {
            officeMap.put("" + i, null);
            i++;
        }
        officeMap.put("0", null);

        adapter = new OfficeAdapter(this, officeList, officeMap);
        // The adapter must be attached before groups can be expanded.
        lvOffices.setAdapter(adapter);

        // Expand groups.
        for (i = 0; i < officeList.size(); i++)
            lvOffices.expandGroup(i);
    }

    //</editor-fold>

    //<editor-fold desc="Public Methods">

    /**
     * Action for 'Back' button.
     *
     * @param v A {@link android.view.View} instance.
     */
    public void backClick(View v) {
        finish();
    }

    /**
     * Action for 'Done' button.
     *
     * @param v A {@link android.view.View} instance.
     */
    public void onDoneClick(View v) {
        // Create or update persist storage
        for (int i = 1; i < adapter.getGroupCount(); i++) {
            try {
                UMApp.getApp().getDbHelper().createOrUpdate(adapter.getGroup(i));
                for(int j = 0; j < adapter.getChildrenCount(i); j++)
                    UMApp.getApp().getDbHelper().createOrUpdate(adapter.getChild(i, j));
            } catch (SQLException e) {
                LogTag.e(e.getMessage());
                // A database failure is rethrown, so the activity never returns a result based on
                // a partial save.
                throw new RuntimeException(e);
            }
        }

        if (!TextUtils.isEmpty(adapter.getString())) {
            Intent data = new Intent();
            data.putExtra(EXTRA_REQUEST, adapter.getString());
            // The result code is 70, not RESULT_OK, so callers must check for 70.
            setResult(WhosInActivity.RC_GET_OFFICES, data);
            finish();
        } else {
            final AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.setMessage(R.string.alert_select_office);
            alertDialog.show();
        }
    }

    //</editor-fold>

    //<editor-fold desc="Overridden Methods">

    @Override
    public void onBackPressed() {
        // The system Back key runs whatever the on-screen back button is wired to.
        ibBack.performClick();
    }

    //</editor-fold>
}
