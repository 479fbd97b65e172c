/*
 * Collects new pillars for a lease in an on-screen list. Adding opens the GPS screen with the
 * current pillars. When that screen comes back with RC_GET_IMAGE as its result code, an image path
 * and a Location, a Pillar is built and appended to listPillar. FormAdapter draws each pillar with
 * its photo, coordinates and a number starting at 1, and its delete button removes the entry and
 * refreshes the list. listPillar is the one store that both the activity and the adapter read and
 * change.
 */
package com.fendevel.smartcity311.fieldapp.approvedlease;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.fieldapp.AcquiringGPSLocationActivity;
import com.fendevel.smartcity311.model.Pillar;
import com.fendevel.smartcity311.network.result.InnerImage;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class PillarListActivity extends RoboActivity {

    @InjectView(R.id.lvPillars)
    private ListView lvPillar;

    private List<Pillar> listPillar;
    /**
     * Serves as the request code for the GPS screen and also as the result code that marks a
     * returned pillar.
     */
    public static final int RC_GET_IMAGE = 0x5a;
    private FormAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pillars);

        initControls();
    }

    private void initControls() {
        // Created as an ArrayList so onAddPillarClicked can pass it to the GPS screen as the
        // "locations" ArrayList extra.
        listPillar = new ArrayList<Pillar>();
        adapter = new FormAdapter();
        lvPillar.setAdapter(adapter);
    }

    public void onAddPillarClicked(View v) {
        Intent intent = new Intent(this, AcquiringGPSLocationActivity.class);
        intent.putExtra("title", "Select Location");
        intent.putExtra("type", "add_pillar");
        intent.putExtra("locations", (ArrayList<Pillar>) listPillar);
        startActivityForResult(intent, RC_GET_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked. A result with this code adds a pillar when both an
        // image path and a Location are present, and is ignored otherwise.
        if (resultCode == RC_GET_IMAGE) {
            Intent intent = new Intent();
            // The image path is read under ManuallyPillarActivity.EXTRA_IMAGE_PATH, which is the
            // string "extra.path".
            String image_path = data.getExtras().getString(
                    ManuallyPillarActivity.EXTRA_IMAGE_PATH);

            if (data.getExtras().containsKey("extra.location")) {
                Location location = (Location) data.getExtras().getParcelable("extra.location");
                if (location != null && image_path != null) {
                    Pillar pillar = new Pillar();
                    InnerImage i = new InnerImage();
                    i.setOriginal(image_path);
                    pillar.setImagePath(i);
                    pillar.setLatitude(location.getLatitude());
                    pillar.setLongitude(location.getLongitude());
                    listPillar.add(pillar);
                    // notifyDataSetChanged makes the ListView redraw with the new pillar as the
                    // last row.
                    if(adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }

    }

    public class FormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (listPillar == null)
                return 0;

            return listPillar.size();
        }

        @Override
        public Object getItem(int location) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once, with its views cached in a ViewHolder on the tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_add_pillar, null);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                holder.textLocation = (TypefaceTextView) convertView.findViewById(R.id.textLocation);
                holder.textIndex = (TypefaceTextView) convertView.findViewById(R.id.textIndex);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Pillar pillar = listPillar.get(position);
            // The original path is parsed and set as a URI directly, with no remote loading.
            String path = pillar.getImagePath().getOriginal();
            holder.ivPhoto.setImageURI(Uri.parse(path));
            holder.textLocation.setText("Lat: " + pillar.getLatitude() + ", Lng: " + pillar.getLongitude());
            // Evaluated left to right: for position 0, 0 + 1 gives 1 and + "" gives "1", so rows
            // are numbered from 1.
            holder.textIndex.setText(position + 1 + "");
            // A new listener is attached on each bind, so a recycled row deletes the position it
            // is now showing.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing shifts later pillars down by one; notifyDataSetChanged rebinds the
                    // rows so the numbers and listeners follow.
                    listPillar.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public ImageView ivPhoto;
            public ImageView ivDelete;

            private TypefaceTextView textLocation;
            private TypefaceTextView textIndex;
        }
    }
}
