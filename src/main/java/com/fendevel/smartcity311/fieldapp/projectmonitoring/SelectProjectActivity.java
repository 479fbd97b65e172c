/*
 * Lets the user tick one or more projects and returns the ticked ones to the calling screen. The
 * list comes from the "project_data" extra or, when that is absent, from a SearchProjectTask
 * request. In both cases a synthetic "All Projects" row with id "0" sits at index 0. Checkbox
 * clicks in ProjectAdapter go to setAllSelected or toogle, which keep that row in step with the
 * others. On the back button or system back, the screen stays open until some row is ticked, then
 * drops the synthetic row and sets the result.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.tasks.SearchProjectTask;
import com.fendevel.smartcity311.model.Project;
import com.fendevel.smartcity311.network.result.InnerProject;
import com.fendevel.smartcity311.network.result.ProjectListResult;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class SelectProjectActivity extends RoboActivity

{

    @InjectView(R.id.lvProject)
    private ListView lvProject;
    @InjectView(R.id.ivBack)
    private ImageButton ibBack;

    /**
     * Reads mProjects directly by position, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private ProjectAdapter projectAdapter;

    /**
     * Shared list behind the adapter. Once loaded, index 0 always holds the "All Projects" row,
     * which is removed before the list is returned.
     */
    private ArrayList<Project> mProjects;

    /**
     * When set, a network load pre-ticks only the project with this id. When null, every loaded
     * project starts ticked.
     */
    String projectId;

    /**
     * Starting tick state of the "All Projects" row. It defaults to true when the caller passes no
     * value.
     */
    private boolean isAllselected = true;

    private ProgressDialog pd;

    private ProjectListResult projectListResult;
    private List<InnerProject> listProjects;


    private SearchProjectTask searchProjectTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("project_data")) {
                mProjects = (ArrayList<Project>) extras.getSerializable("project_data");
            }
            if (extras.containsKey("project_id")) {
                projectId = extras.getString("project_id");
            }
            if (extras.containsKey("is_all_selected")) {
                isAllselected = extras.getBoolean("is_all_selected");
            }
        }


        initControls();
    }

    void initControls() {

        projectAdapter = new ProjectAdapter();
        lvProject.setAdapter(projectAdapter);


        // With no list passed in, the list starts empty and is filled asynchronously. The "All
        // Projects" row is only added in the task listener, so until then the list is empty and
        // onBackClick just finishes.
        if (mProjects == null) {
            mProjects = new ArrayList<Project>();
            getProjects();
        } else {
            Project project = new Project();
            project.setCode("All Projects");
            project.setId("0");
            project.setFiltered(isAllselected);

            // The passed projects keep their own flags. The "All Projects" row takes isAllselected
            // as given and is not recomputed from them.
            mProjects.add(0, project);

        }
    }

    public void onBackClick(View view) {

        // With nothing loaded there is nothing to choose, so the screen closes without a result.
        if (mProjects.isEmpty()) {
            finish();
            return;
        }

        // The loop also counts row 0, so a ticked "All Projects" row alone is enough to pass this
        // check.
        boolean isError = true;

        for (Project project : mProjects) {
            if (project.isFiltered()) {
                isError = false;
                break;
            }
        }

        if (isError) {
            final AlertDialog dialog = new AlertDialog(this);
            String msg = new StringBuilder()
                    .append("You can't leave this empty. Please select at least")
                    .append(" ")
                    .append("ONE")
                    .append(" ")
                    .append("Project.")
                    .toString();
            dialog.setMessage(msg);
            dialog.show();

            return;

        }

        // Index 0 is always the synthetic row here, because every non-empty list got it inserted
        // first. Only the real projects are returned.
        mProjects.remove(0);

        Intent i = new Intent();
        i.putExtra("project_data", mProjects);

        // The result code is RC_GET_PROJECTS rather than RESULT_OK, so the caller must match on
        // that value.
        setResult(ViewProjectTrackingReportsActivity.RC_GET_PROJECTS, i);

        finish();
    }


    /**
     * Sets every row, including row 0, to the same state.
     */
    public void setAllSelected(boolean value) {
        for (Project project : mProjects) {
            project.setFiltered(value);
        }
        projectAdapter.notifyDataSetChanged();
    }

    /**
     * Flips one project, then recomputes row 0: it is ticked only when every other row is ticked.
     * For example, with three projects all ticked, unticking the second unticks row 0, and ticking
     * it again re-ticks row 0.
     */
    public void toogle(int index) {
        Project project = mProjects.get(index);
        project.setFiltered(!project.isFiltered());

        boolean allSelected = true;

        for (Project p : mProjects) {
            // The synthetic row is skipped by its id "0", not by its index.
            if (p.getId().equals("0"))
                continue;

            if (!p.isFiltered()) {
                allSelected = false;
                break;
            }
        }
        mProjects.get(0).setFiltered(allSelected);
        projectAdapter.notifyDataSetChanged();
    }


    protected boolean noInternet() {

        return CheckupUtils.noInternet(this);

    }

    public class ProjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards the short window before initControls assigns the list.
            if (mProjects == null)
                return 0;

            return mProjects.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Recycles row views through ViewHolder. Findings and the font load happen only when a
            // new row is inflated.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_request_type, null);
                holder = new ViewHolder();

                ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
                TypefaceTextView tfRequestTitle = (TypefaceTextView) view.findViewById(R.id.tfRequestTitle);
                CheckBox cbChecked = (CheckBox) view.findViewById(R.id.cbChecked);
                LinearLayout llParentDivider = (LinearLayout) view.findViewById(R.id.llParentDivider);
                LinearLayout llChildDivider = (LinearLayout) view.findViewById(R.id.llChildDivider);


                holder.ivIcon = ivIcon;
                holder.tfRequestTitle = tfRequestTitle;
                holder.cbChecked = cbChecked;
                holder.llParentDivider = llParentDivider;
                holder.llChildDivider = llChildDivider;


                Typeface openSansRegular = Typeface.createFromAsset(getAssets(),
                        String.format("fonts/%s.ttf", "OpenSans-Regular"));
                holder.tfRequestTitle.setTypeface(openSansRegular);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Project project = mProjects.get(position);

            holder.ivIcon.setVisibility(View.INVISIBLE);
            holder.tfRequestTitle.setText(project.getCode());
            holder.cbChecked.setChecked(project.isFiltered());


            // The listener is replaced on every bind so that it captures this row's current
            // position and project.
            holder.cbChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Row 0 sets every row to the opposite of its own current state. Other rows
                    // toggle only themselves.
                    if (position == 0) {
                        setAllSelected(!project.isFiltered());

                    } else {
                        toogle(position);
                    }

                    // Every checkbox click marks the app-wide search filter as changed, even if
                    // the screen is later left without a result.
                    UMApp.getApp().getSearchFilter().setChanged(true);
                }
            });

            holder.llChildDivider.setVisibility(View.VISIBLE);
            holder.llParentDivider.setVisibility(View.GONE);

            return view;
        }

        private class ViewHolder {

            ImageView ivIcon;
            TypefaceTextView tfRequestTitle;
            public CheckBox cbChecked;
            LinearLayout llParentDivider;
            LinearLayout llChildDivider;
        }

    }


    public void getProjects() {

        // Without a connection it returns silently, leaving the list empty, so back simply closes
        // the screen.
        if (noInternet())
            return;

        // The dialog cannot be dismissed by the user. Only the task listener closes it.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);

        pd.setMessage("Please wait...\n"
                + "Loading Project List.");
        pd.show();


        searchProjectTask = new SearchProjectTask(this);
        // The page number is taken from the last query stored in preferences.
        int lastQueriedPage = UMApp.getApp().getPrefs().getLastQueriedPage();
        searchProjectTask.setPage(lastQueriedPage);

        List<String> nameParams = new ArrayList<String>();
        List<String> valueParams = new ArrayList<String>();


        // Sends the single pair options[all_project]=1 with the request.
        nameParams.add("options[all_project]");

        valueParams.add("1");


        searchProjectTask.setNameParams(nameParams);
        searchProjectTask.setValueParams(valueParams);

        searchProjectTask.setNameParams(nameParams);
        searchProjectTask.setValueParams(valueParams);

        searchProjectTask.setListener(new NetworkTask.NetworkTaskListener() {
            @Override
            public void OnTaskCompleted(boolean success, boolean canceled) {
                // The dialog is closed before the outcome is checked, so it goes away on success
                // and on failure alike.
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                // The result may be null. It is only dereferenced on success or after the null
                // check below.
                ProjectListResult result = searchProjectTask.getResult();

                if (success) {

                    listProjects = result.getProjects();

                    projectAdapter.notifyDataSetChanged();

                    for (InnerProject project : listProjects) {
                        com.fendevel.smartcity311.model.Project p = new Project();
                        p.setCode(project.getCode());
                        p.setId(project.getId());


                        // Pre-selection rule. With projectId "12", only the project whose id is
                        // "12" starts ticked. With no projectId, all start ticked.
                        if (projectId == null) {
                            p.setFiltered(true);
                        } else if (projectId.equals(p.getId())) {
                            p.setFiltered(true);

                        } else {
                            p.setFiltered(false);
                        }

                        mProjects.add(p);
                    }

                    // Added after the loop so it ends up first. Its flag comes from isAllselected,
                    // not from the rows ticked above.
                    Project project = new Project();
                    project.setCode("All Projects");
                    project.setId("0");
                    project.setFiltered(isAllselected);
                    mProjects.add(0, project);
                    projectAdapter.notifyDataSetChanged();

                } else if (result != null
                        && result.getError() != null) {

                    if (result.getError().getCode() == 104) {
                        String link = result.getError().getMessage();

                        if (!link.startsWith("http://") && !link.startsWith("https://"))
                            link = "http://" + link;

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);
                    } else if (result.getError().getCode() == 302) {
                        final AlertDialog alert = new AlertDialog(SelectProjectActivity.this);
                        alert.setMessage(result.getError().getMessage());
                        alert.setOkButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();

                                UMApp.getApp().getPrefs().setLogged(false);
                                Intent intent = new Intent(SelectProjectActivity.this, FieldAppHomeScreenActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alert.show();

                    }
                }

            }
        });


        // From Honeycomb on, AsyncTask.execute runs tasks one at a time. The thread pool executor
        // lets this load run without waiting behind other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            searchProjectTask.execute();
        else
            searchProjectTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onBackPressed() {
        // performClick fires the back button's own click handling, so system back follows the same
        // path as tapping it.
        ibBack.performClick();
    }

}
