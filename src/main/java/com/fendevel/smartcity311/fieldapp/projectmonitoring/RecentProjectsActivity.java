/*
 * Lists the projects saved as RecentProject rows in the local database and lets the user start
 * progress tracking on one of them. initControls loads every row, and if there are none the screen
 * finishes at once with result code 200. Tapping a row opens CamActivity for a picture and
 * remembers the row; onActivityResult then opens AddProgressTrackingActivity with that project and
 * the returned image path. The favourite icon handler deletes a row from both the database and the
 * in-memory list.
 */
package com.fendevel.smartcity311.fieldapp.projectmonitoring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.activity.CamActivity;
import com.fendevel.smartcity311.activity.IssueDescriptionActivity;
import com.fendevel.smartcity311.model.RecentProject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public  class RecentProjectsActivity extends RoboActivity {

    private String EXTRA_IS_REPORT = "extra.is.report";
    @InjectView(R.id.lvRecentProjects)
    private ListView lvRecentProjects;
    private ProjectAdapter projectAdapter;
    private List<RecentProject> listRecentProjects = new ArrayList<RecentProject>();
	 public static String EXTRA_IS_PROJECT_TRACKING = "extra.is.project.tracking";

    
    public static final int RC_GET_IMAGE = 90;
    public static final String EXTRA_IMAGE_PATH = "extra.path";
    
  /**
   * Row whose camera result is awaited. onSaveInstanceState saves it and onCreate restores it, so
   * it survives the activity being recreated while the camera is in front. It indexes the list
   * reloaded from the database, so it relies on getAll returning rows in the same order.
   */
  private int selectedPosition = -1;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_position", -1);
        }
        setContentView(R.layout.activity_recent_projects);

        initControls();

    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("selected_position", selectedPosition);
	}

	public void initControls() {

		projectAdapter = new ProjectAdapter();
		try {
			// A database error is printed and leaves the initial empty list, which then takes the
			// finish-with-200 branch below.
			listRecentProjects = UMApp.getApp().getDbHelper().getAll(RecentProject.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		lvRecentProjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				Intent intent = new Intent(RecentProjectsActivity.this, CamActivity.class);
				intent.putExtra(EXTRA_IS_PROJECT_TRACKING, true);
				intent.putExtra("type", EXTRA_IS_PROJECT_TRACKING);
				startActivityForResult(intent, RC_GET_IMAGE);
				selectedPosition = i;
			}
		});

		// With nothing to show, the screen reports result code 200 to its caller and closes; the
		// adapter is still attached afterwards, since finish does not stop this method.
		if(listRecentProjects == null || listRecentProjects.size() == 0){
			setResult(200,new Intent());
			finish();
		}
		lvRecentProjects.setAdapter(projectAdapter);
    	 

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}

		// Only a result code equal to RC_GET_IMAGE continues. The tracking screen receives the
		// stored recent project under recent_project_data, and any failure, such as a position of
		// -1, is printed and ignored.
		switch (resultCode) {
			case RC_GET_IMAGE:
				try {

					Intent i = new Intent(this, AddProgressTrackingActivity.class);
					i.putExtra("recent_project_data", listRecentProjects.get(selectedPosition));
					i.putExtra(EXTRA_IMAGE_PATH, data.getExtras()
							.getString(EXTRA_IMAGE_PATH));
					startActivity(i);


				} catch (Exception ex)
				{ ex.printStackTrace();}


				break;
		}

	}
    
    
    
    
    
    public void onBackClick(View v) {
    	finish();
    }
	

    /**
     * Opens IssueDescriptionActivity directly in project tracking mode, with an empty image path
     * and category and subcategory set to 0.
     */
    public void onShowAllClick(View v) {
    	Intent i = new Intent(this, IssueDescriptionActivity.class);
		i.putExtra(EXTRA_IS_REPORT, true);
		i.putExtra("type", IssueDescriptionActivity.EXTRA_IS_PROJECT_TRACKING);
        i.putExtra(IssueDescriptionActivity.EXTRA_IS_PROJECT_TRACKING, true);
        i.putExtra(EXTRA_IMAGE_PATH, "");
    	i.putExtra("extra.category",0);
		i.putExtra("extra.sub.category", 0);
		startActivity(i);
    }
    
    /**
     * Binds each recent project's code and name into item_project rows; the edit, export and
     * favourite views are set hidden at inflation.
     */
    public class ProjectAdapter extends BaseAdapter {
 

        @Override
        public int getCount() {
            if(listRecentProjects == null)
                return 0;
            return listRecentProjects.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }




        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {



            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_project, null);
                holder = new ViewHolder();

                holder.textProjectCode = (TextView) convertView.findViewById(R.id.textProjectCode);
                holder.textWorkName = (TextView) convertView.findViewById(R.id.textWorkName);
                holder.textEdit = (TextView) convertView.findViewById(R.id.textEdit);
                holder.loadingItems = (ViewGroup) convertView.findViewById(R.id.loadingItems);
                holder.btnExportReport = (ImageView) convertView.findViewById(R.id.btnExportReport);
                holder.ivFav = (ImageView) convertView.findViewById(R.id.ibFav);
                holder.ivFav.setVisibility(View.GONE);
                holder.textEdit.setVisibility(View.GONE);

                holder.btnExportReport.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RecentProject project = listRecentProjects.get(position);
            holder.textProjectCode.setText(project.getCode());
            holder.textWorkName.setText(project.getName());


            holder.ivFav.setImageResource(R.drawable.ic_fav_act);

            // Deletes by the row's stored id, then removes the same position from the list and
            // redraws; the list entry is removed even when the database delete fails. The position
            // comes from the last bind, and notifyDataSetChanged rebinds the rows below so their
            // positions shift down by one.
            holder.ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        UMApp.getApp().getDbHelper()
                                .deleteById(RecentProject.class, listRecentProjects.get(position).getId());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }



                    listRecentProjects.remove(position);
                    notifyDataSetChanged();

                }
            });


            return convertView;

        }


        private class ViewHolder {
            TextView textProjectCode;
            TextView textWorkName;
            TextView textEdit;
            ViewGroup loadingItems;
            ImageView btnExportReport;
            ImageView ivFav;
        }
    }

}
