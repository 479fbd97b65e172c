/*
 * Lists the locally stored draft reports for one yojana id taken from the launch intent and opens
 * a tapped draft in ReportFormActivity. An edit mode shows a delete icon on each row. Each stored
 * row's phase detail is decoded from JSON bytes with Gson, and rows that fail to decode are
 * dropped before display. listYojanas is shared by the item click handler, the adapter and the
 * delete flow, so a list position indexes straight into it. A delete asks for confirmation and
 * slides the row out, then after the animation's length removes the record from the database and
 * from the list.
 */
package com.fendevel.smartcity311.fieldapp.yojana;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.YesNoDialog;
import com.fendevel.smartcity311.model.PhaseDetail;
import com.fendevel.smartcity311.model.Yojana;
import com.fendevel.smartcity311.utils.ImageCache;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class DraftYojanaReportsActivity extends Activity {
    /**
     * Stays null when the launch intent carries no extras.
     */
    private String yojanaId;
    private ListView lvYojanaReports;
    private List<Yojana> listYojanas;
    private TextView textDone;
    private YojanaReportAdapter yojanaReportAdapter;
    /**
     * While true, rows show the delete icon instead of the more icon; btnDoneClick flips it.
     */
    boolean isInEditMode = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_yojana_reports);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            yojanaId = bundle.getString("yojana_id");
        }

        InitControls();
    }

    void InitControls() {
        try {
            Gson gson = new Gson();
            // If the query or anything before the views are set up throws, listYojanas stays null
            // and the adapter reports zero rows.
            listYojanas = UMApp.getApp().getDbHelper().getDao(Yojana.class).queryBuilder().where().eq("yojana_id", yojanaId).query();
            // An explicit iterator lets rows be removed during the loop without a
            // ConcurrentModificationException.
            for (Iterator<Yojana> it = listYojanas.iterator(); it.hasNext(); ) {
                Yojana yojana = it.next();
                PhaseDetail detail = null;
                try {
                    // new String uses the platform default charset to turn the stored bytes into
                    // JSON text; the decoded detail is kept on the entity so the adapter and click
                    // handler don't parse it again.
                    detail = (PhaseDetail) gson.fromJson(new String(yojana.getPhaseDetailBytes()), new TypeToken<PhaseDetail>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A row whose bytes fail to parse, or parse to null, is removed, so getView never
                // meets a null phase detail.
                if (detail == null) {
                    it.remove();
                } else {
                    yojana.setPhaseDetail(detail);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        textDone = (TextView) findViewById(R.id.textDone);
        lvYojanaReports = (ListView) findViewById(R.id.lvYojanaReports);
        lvYojanaReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(DraftYojanaReportsActivity.this, ReportFormActivity.class);
                // The position maps directly into listYojanas because the adapter draws rows in
                // list order; finish() then removes this screen from the back stack.
                intent.putExtra("phase_detail", listYojanas.get(position).getPhaseDetail());
                intent.putExtra("yojana_db_id", listYojanas.get(position).getId());
                startActivity(intent);
                finish();
            }
        });
        yojanaReportAdapter = new YojanaReportAdapter();
        lvYojanaReports.setAdapter(yojanaReportAdapter);

    }

    // Done button click
    public void btnDoneClick(View v) {
        // The label shows the action the next tap takes: Delete while not editing, Done while
        // editing; notifyDataSetChanged redraws the rows so their icons switch.
        if (isInEditMode) {
            isInEditMode = false;
            textDone.setText(R.string.delete);
        } else {
            isInEditMode = true;
            textDone.setText(R.string.done);
        }
        yojanaReportAdapter.notifyDataSetChanged();
    }

    // Back button click
    public void btnBackClick(View v) {
        finish();
    }

    /**
     * position is the row index when the delete icon was tapped; it is used again after the delay
     * to find both the database id and the list entry.
     */
    private void DeleteDialog(final int position) {
        final YesNoDialog dlg = new YesNoDialog(this);
        dlg.setTitle(R.string.delete_yojana_report);
        dlg.setMessage(R.string.delete_this_yojana_message);
        dlg.setLeftText(R.string.no);
        dlg.setRightText(R.string.yes);
        dlg.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                Animation outToRightAnimation = AnimationUtils.loadAnimation(
                        DraftYojanaReportsActivity.this, android.R.anim.slide_out_right);
                outToRightAnimation.setDuration(500);

                // start animation
                View view = UMApp.getViewByPosition(position, lvYojanaReports);
                // When no view comes back for the position, the animation is skipped but the
                // delayed delete still runs.
                if (view != null)
                    view.startAnimation(outToRightAnimation);

                Handler handler = new Handler();
                // The delay equals the animation length, 500 ms, so the row leaves the list only
                // after it has slid out.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // delete the entry from local store once the
                        // animation is finished
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The database delete runs first; if it throws SQLException,
                                    // the list and screen are left unchanged.
                                    UMApp.getApp().getDbHelper().deleteById(Yojana.class, listYojanas.get(position).getId());
                                    listYojanas.remove(position);
                                    yojanaReportAdapter.notifyDataSetChanged();
                                    Toast.makeText(DraftYojanaReportsActivity.this, "Yojana Report has been deleted successfully.", Toast.LENGTH_SHORT).show();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, outToRightAnimation.getDuration());

            }
        });
        dlg.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    public class YojanaReportAdapter extends BaseAdapter {
        /**
         * The inflater is looked up once, when the adapter is created.
         */
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public int getCount() {
            // A null list, left by a failed load, shows as an empty screen instead of throwing.
            if (listYojanas == null) {
                return 0;
            } else {
                return listYojanas.size();
            }
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {


            ViewHolder holder = null;
            // Only a newly inflated row runs findViewById; a recycled row takes its ViewHolder
            // back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_yojana_draft_report, null);

                holder = new ViewHolder();
                holder.textYojanaName = (TextView) view.findViewById(R.id.textYojanaName);
                holder.textPhaseName = (TextView) view.findViewById(R.id.textPhaseName);
                holder.textCheckingDate = (TextView) view.findViewById(R.id.textCheckingDate);
                holder.imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
                holder.ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
                holder.imgMore = (ImageView) view.findViewById(R.id.imgMore);
                holder.flPhoto = (FrameLayout) view.findViewById(R.id.flPhoto);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every field is set again on each bind, because a recycled row still holds the
            // previous item's image, text and icon visibility.
            holder.flPhoto.setBackgroundResource(UMApp.getApp().getThumbnail());
            Yojana yojana = listYojanas.get(position);
            ImageCache.getInstance().loadDrawable(yojana.getPhaseDetail().getYojanaPhotoUrl(), holder.ivPhoto, UMApp.getApp().getPlaceHolder());
            holder.textYojanaName.setText(yojana.getPhaseDetail().getYojanaName());
            holder.textPhaseName.setText(yojana.getPhaseDetail().getPhase().getName());
            holder.textCheckingDate.setText(yojana.getCheckingDate());
            if (isInEditMode) {
                holder.imgDelete.setVisibility(View.VISIBLE);
                holder.imgMore.setVisibility(View.GONE);
            } else {
                holder.imgDelete.setVisibility(View.GONE);
                holder.imgMore.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on each bind so a recycled row deletes the position it now
            // shows, not the one it was first built for.
            holder.imgDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeleteDialog(position);
                }
            });
            return view;
        }

    }

    /**
     * Holds one row's child views and is stored as that row's tag.
     */
    private class ViewHolder {
        private TextView textPhaseName;
        private TextView textCheckingDate;
        private TextView textYojanaName;
        private ImageView imgDelete;
        private FrameLayout flPhoto;
        private ImageView ivPhoto;
        private ImageView imgMore;
    }

}
